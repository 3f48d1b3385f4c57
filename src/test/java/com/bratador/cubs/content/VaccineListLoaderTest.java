/*
 * Checks that VaccineListLoader turns a vaccine row with an empty protects column into a vaccine
 * that protects against no diseases, while shipped rows keep their diseases. The provider is
 * started first so that the inserted row and the loader read the same store.
 */
package com.bratador.cubs.content;

import android.content.ContentValues;
import android.content.Context;

import com.bratador.cubs.Host;
import com.bratador.cubs.engine.Vaccine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VaccineListLoaderTest {
    @Test
    public void loadGivesNoDiseasesForAnEmptyProtectsList() {
        Host.startProvider();
        Context context = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put("id", 99);
        values.put("name", "Zz");
        // An empty string, not a missing column, is the edge case under test.
        values.put("protects", "");
        values.put("side_effects", "");
        context.getContentResolver().insert(CubsProvider.VACCINES_URI, values);

        List<Vaccine> vaccines = (List<Vaccine>) new VaccineListLoader(context).loadInBackground();
        // The new row is expected at index 23, after the 23 shipped vaccines that BrowsingTest
        // counts.
        assertEquals("Zz", vaccines.get(23).getName());
        assertEquals(0, vaccines.get(23).protects.length);
        assertEquals(3, vaccines.get(1).protects.length);
    }
}
