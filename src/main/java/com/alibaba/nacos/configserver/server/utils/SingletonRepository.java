/*
 * Interns objects in one process-wide concurrent map in which each key maps to itself, so equal
 * objects collapse into one shared instance; equality follows the objects' equals and hashCode.
 */
package com.alibaba.nacos.configserver.server.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SingletonRepository {

    private static final ConcurrentHashMap<Object, Object> SHARED = new ConcurrentHashMap<Object, Object>(65536);

    // 存入SHARED，若SHARED存在重复的key，就返回已有的value，若不存在，就放入并且返回本身放入的值
    public static <T> T getSingleton(T obj) {
        // putIfAbsent lets the first stored instance win even under races: for equal a and b,
        // getSingleton(a) returns a and a later getSingleton(b) also returns a; a null argument
        // throws from the map.
        Object previous = SHARED.putIfAbsent(obj, obj);
        return (null == previous) ? obj : (T) previous;
    }

    // 返回SHARED所有value中 全部targetClass类型的实体
    public static <T> List<T> getAllSingletom(Class targetClass) {
        // Filters a copied snapshot so concurrent puts do not affect the pass; targetClass Object
        // would return every entry, in no defined order.
        Map<Object, Object> snapshot = new HashMap<Object, Object>(SHARED);
        List<T> list = new LinkedList<T>();
        for (Object value : snapshot.values()) {
            if (targetClass.isAssignableFrom(value.getClass())) {
                list.add((T) value);
            }
        }
        return list;
    }

    public static int size() {
        return SHARED.size();
    }

    // 只读集合ReadonlyIterator
    public static Iterator<Object> readonlyIterator() {
        return ReadonlyIterator.wrap(SHARED.keySet().iterator());
    }

    public static void remove(Object obj) {
        SHARED.remove(obj);
    }
}
