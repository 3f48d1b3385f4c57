/*
 * Checks how vaccine ids are resolved: VaccineLoader.loadVaccines turns id strings into concise
 * vaccines, and Vaccine.loadById turns a vaccine's protects list into diseases. The provider is
 * started before each test, and the tests use the shipped rows plus one inserted vaccine whose
 * lists are empty.
 */
package com.bratador.cubs.engine;

import android.content.ContentValues;
import android.content.Context;

import com.bratador.cubs.Host;
import com.bratador.cubs.content.CubsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class VaccineLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.startProvider();
    }

    @Test
    public void loadVaccinesTakesSingleOrSlashJoinedIdsAndRejectsOthers() {
        // Splitting on ';' gives one plain id and one slash-joined pair, and the pair resolves to
        // a single vaccine, here the hexavalent one.
        ConciseVaccine[] vaccines = VaccineLoader.loadVaccines("20;6/5".split(";"), context);
        assertEquals("DTaP-IPV", vaccines[0].getName());
        assertEquals("Hexavalent (DTaP-IPV-Hib-HepB)", vaccines[1].getName());
        // A comma-joined pair is not an accepted form, so the call throws.
        assertThrows(UnsupportedOperationException.class,
                () -> VaccineLoader.loadVaccines(new String[]{"6,5"}, context));
    }

    @Test
    public void fullVaccineResolvesProtectsInOrderOrNone() {
        Disease[] diseases = Vaccine.loadById(5, context).protects;
        assertEquals(5, diseases.length);
        // Two loads of the same id are equal, so equality compares values rather than identity.
        assertEquals(Vaccine.loadById(5, context), Vaccine.loadById(5, context));
        // Diseases follow the order of the protects column, so indexes 3 and 4 have fixed names.
        assertEquals("Hepatitis B", diseases[3].name);
        assertEquals("Hib disease", diseases[4].name);

        ContentValues values = new ContentValues();
        values.put("id", 99);
        values.put("protects", "");
        values.put("side_effects", "");
        context.getContentResolver().insert(CubsProvider.VACCINES_URI, values);
        // An empty protects string gives an empty array, not one blank entry.
        assertEquals(0, Vaccine.loadById(99, context).protects.length);
        // An id with no row throws instead of returning null.
        assertThrows(IllegalArgumentException.class, () -> Vaccine.loadById(98, context));
    }
}
