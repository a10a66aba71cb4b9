/*
 * Checks how EventDispatcher.fireEvent delivers an event and the events it implies to listeners by
 * the exact classes they name in interest(). Each listener records what it gets and then throws,
 * so the test also needs that failure to neither stop the other listener nor escape fireEvent.
 */
package com.alibaba.nacos.configserver.server.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class EventDispatcherTest {

    static class Parent extends Event {
    }

    /**
     * A Child fired through the dispatcher implies one new Parent instance, so a Parent listener
     * is reached by that instance and not by the child itself.
     */
    static class Child extends Parent {
        @Override
        protected List<Event> implyEvents() {
            return Collections.singletonList(new Parent());
        }
    }

    static class Recorder extends AbstractEventListener {
        final List<Event> received = new ArrayList<>();

        final Class<? extends Event> type;

        Recorder(Class<? extends Event> type) {
            this.type = type;
        }

        @Override
        public List<Class<? extends Event>> interest() {
            return Collections.singletonList(type);
        }

        @Override
        public void onEvent(Event event) {
            received.add(event);
            throw new IllegalStateException("a failing listener stops no other");
        }
    }

    @Test
    void eachListenerGetsTheEventsOfTheClassesItIsInterestedIn() {
        Recorder parents = new Recorder(Parent.class);
        Recorder children = new Recorder(Child.class);
        Child child = new Child();

        EventDispatcher.fireEvent(child);

        assertEquals(List.of(child), children.received);
        // Exactly one event, of class Parent, shows that matching is by exact class: the Child
        // itself does not count as a Parent here.
        assertEquals(1, parents.received.size());
        assertEquals(Parent.class, parents.received.get(0).getClass());
    }
}
