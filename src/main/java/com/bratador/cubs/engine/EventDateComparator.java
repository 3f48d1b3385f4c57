package com.bratador.cubs.engine;

import java.util.Comparator;

/**
 * Orders events by the child's birthday, not by any event date. Elements must be ConciseEvent, or
 * the cast throws ClassCastException.
 */
public final class EventDateComparator implements Comparator {
    @Override
    public final int compare(Object leftObject, Object rightObject) {
        final ConciseEvent left = (ConciseEvent) leftObject;
        final ConciseEvent right = (ConciseEvent) rightObject;

        return left.getChild().getBirthday().compareTo(right.getChild().getBirthday());
    }
}
