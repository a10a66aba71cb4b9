/*
 * The static wrap factory wraps another iterator. hasNext and next pass straight through, while
 * remove always throws UnsupportedOperationException, so callers can walk a collection without
 * deleting from it.
 */
package com.alibaba.nacos.configserver.server.utils;

import java.util.Iterator;

/**
 * An iterator whose remove() is refused.
 */
public class ReadonlyIterator<T> implements Iterator<T> {

    private final Iterator<T> iterator;

    private ReadonlyIterator(Iterator<T> iterator) {
        this.iterator = iterator;
    }

    public static <T> Iterator<T> wrap(Iterator<T> iterator) {
        return new ReadonlyIterator<T>(iterator);
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public T next() {
        return iterator.next();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("read only");
    }
}
