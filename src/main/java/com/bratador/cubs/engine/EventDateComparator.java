package com.bratador.cubs.engine;

import java.util.Comparator;

/**
 * Orders events by their date, the end of the age interval. Elements must be ConciseEvent, or
 * the cast throws ClassCastException.
 */
public final class EventDateComparator implements Comparator {
    @Override
    public final int compare(Object leftObject, Object rightObject) {
        final ConciseEvent left = (ConciseEvent) leftObject;
        final ConciseEvent right = (ConciseEvent) rightObject;

        return left.getChild().getEnd().compareTo(right.getChild().getEnd());
    }
}
