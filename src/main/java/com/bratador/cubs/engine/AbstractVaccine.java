/*
 * Base for vaccine types, holding an id, name, notes, dosage and side-effect list that the
 * package-private constructor sets once and getters read.
 */
package com.bratador.cubs.engine;

abstract class AbstractVaccine {
    private final long id;
    private final String name;
    private final String notes;
    private final Dosage dosage;
    private final String[] sideEffects;

    AbstractVaccine(long id, String name, String notes, Dosage dosage, String[] sideEffects) {
        this.id = id;
        this.name = name;
        this.notes = notes;
        this.dosage = dosage;
        this.sideEffects = sideEffects;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNotes() {
        return notes;
    }

    public Dosage getDosage() {
        return dosage;
    }

    /**
     * Returns the stored array itself, so changes a caller makes show in this object.
     */
    public String[] getSideEffects() {
        return sideEffects;
    }
}
