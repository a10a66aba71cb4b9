/*
 * Checks that Event instances, whatever their subclass, draw increasing sequence numbers in
 * creation order from one shared counter, and that IdentityContext returns the caller's default
 * both for a key never set and for one set to null, while the one-argument getter returns null for
 * it.
 */
package com.alibaba.nacos.common.notify;

import com.alibaba.nacos.plugin.auth.api.IdentityContext;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EventTest {

    /**
     * Two empty subclasses suffice, since only the numbering shared across subclasses is under
     * test.
     */
    static class OneEvent extends Event {
    }

    static class OtherEvent extends Event {
    }

    @Test
    void eventsOfAnySubclassTakeTheNextNumberOfOneCounter() {
        Event first = new OneEvent();
        Event second = new OtherEvent();
        Event third = new OneEvent();
        assertTrue(first.sequence() < second.sequence());
        assertTrue(second.sequence() < third.sequence());
    }

    @Test
    void identityContextGivesTheDefaultForAbsentOrNullValues() {
        IdentityContext context = new IdentityContext();
        assertEquals("none", context.getParameter("user", "none"));
        context.setParameter("user", null);
        assertEquals("none", context.getParameter("user", "none"));
        assertNull(context.getParameter("user"));
        context.setParameter("user", "alice");
        assertEquals("alice", context.getParameter("user", "none"));
    }
}
