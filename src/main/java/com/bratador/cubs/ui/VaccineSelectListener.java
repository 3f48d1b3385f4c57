/*
 * Callback that VaccinesFragment's host activity implements to receive the vaccine a user taps.
 */
package com.bratador.cubs.ui;

import com.bratador.cubs.engine.Vaccine;

public interface VaccineSelectListener {
    void onVaccineSelected(Vaccine vaccine);
}
