/*
 * Robolectric tests of the add and edit child screen. The static helpers are shared with the other
 * screen tests: open, add to enter a child, row to read stored columns, save through Up, and crop
 * to produce a picture. crop answers both external steps itself. It returns an image content Uri
 * for the pick, then writes a small JPEG to the output path named by the crop request, so the
 * screen sees a finished crop. The tests cover adding from the list through to opening the child
 * and the check service, name and birthday validation with notifications off, and editing with
 * birthday and schedule locked, including picture file cleanup on cancel, on leaving and on save.
 */
package com.bratador.cubs.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bratador.cubs.Host;
import com.bratador.cubs.R;
import com.bratador.cubs.app.CubsService;
import com.bratador.cubs.content.CubsProvider;
import com.bratador.cubs.engine.ConciseChild;
import com.soundcloud.android.crop.CropImageActivity;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditChildActivityTest {
    /**
     * Start of today minus seven months, used as the picked and stored birthday.
     */
    private final DateTime birthday = DateTime.now().withTimeAtStartOfDay().minusMonths(7);

    @Before
    public void setUp() {
        Host.startProvider();
    }

    @Test
    public void addFromTheListStoresTheChildThenOpensAndChecksIt() throws Exception {
        CubsActivity cubs = Robolectric.buildActivity(CubsActivity.class).setup().get();
        // The add button only exists once the children section is in place, hence the settle
        // before clicking it.
        Host.settle(() -> cubs.findViewById(R.id.fab) != null);
        cubs.findViewById(R.id.fab).performClick();
        // The add screen is started for a result; its intent is kept so the result can be fed back
        // later.
        Intent add = shadowOf(cubs).getNextStartedActivityForResult().intent;
        EditChildActivity edit = open(add);
        Spinner schedule = edit.findViewById(R.id.edit_child_schedule);
        assertTrue(schedule.isEnabled());
        // Seventeen schedules, listed in spinner order with the labels checked at positions 0 and
        // 1.
        assertEquals(17, schedule.getCount());
        assertEquals("DHA (United Arab Emirates)", text(schedule, 0));
        assertEquals("NIP (Australia)", text(schedule, 1));

        ((EditText) edit.findViewById(R.id.edit_child_name)).setText(" Ann ");
        ((Spinner) edit.findViewById(R.id.edit_child_gender)).setSelection(1);
        schedule.setSelection(1);
        // Clicking the birthday field shows a DatePickerFragment tagged "datePicker"; the looper
        // must run before the fragment's dialog can be looked up.
        edit.findViewById(R.id.edit_child_birthday).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ((DatePickerFragment) edit.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        // DatePickerDialog months are zero-based and Joda months run 1 to 12, hence the minus one.
        picker.updateDate(birthday.getYear(), birthday.getMonthOfYear() - 1, birthday.getDayOfMonth());
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String picture = crop(edit);
        assertTrue(save(edit));

        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        Intent result = shadowOf(edit).getResultIntent();
        long id = ((ConciseChild) result.getParcelableExtra("child")).id;
        // Stored as "Ann" trimmed from " Ann ", gender 1, main_schedule_id 2 for spinner position
        // 1, and the cropped file's path.
        assertEquals("Ann|1|2|" + picture, row(id, "name", "gender", "main_schedule_id", "picture"));
        // The birthday column is parsed back and compared by date only, so the time of day stored
        // with it does not matter.
        assertEquals(birthday.toLocalDate(), DateTime.parse(row(id, "birthday")).toLocalDate());
        // Saving starts CubsService with ACTION_CHECK and the new child's id.
        Intent check = shadowOf(edit).getNextStartedService();
        assertEquals(CubsService.ACTION_CHECK, check.getAction());
        assertEquals(id, check.getLongExtra(CubsService.EXTRA_ID, -1));

        // Handing the add result back to CubsActivity must open ChildActivity for the new child.
        shadowOf(cubs).receiveResult(add, Activity.RESULT_OK, result);
        Intent open = shadowOf(cubs).getNextStartedActivity();
        assertEquals(ChildActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(id, ((ConciseChild) open.getParcelableExtra("child")).id);
    }

    @Test
    public void blankNameOrNoBirthdaySavesNothingAndNotificationsOffChecksNothing() throws Exception {
        EditChildActivity edit = open(new Intent("com.bratador.cubs.ADD"));
        EditText name = edit.findViewById(R.id.edit_child_name);
        // Both the empty and the whitespace-only name are rejected; clearing the error first
        // ensures each check sees an error set by that save.
        for (String blank : new String[]{"", "  "}) {
            name.setText(blank);
            name.setError(null);
            assertFalse(save(edit));
            assertEquals("Name should not be empty", name.getError().toString());
        }
        name.setText("Ann");
        // A valid name without a birthday still fails, and the error moves to the birthday field.
        assertFalse(save(edit));
        assertEquals("Select a birthday",
                ((EditText) edit.findViewById(R.id.edit_child_birthday)).getError().toString());
        // Nothing was stored; the later lookups rely on the first stored child getting id 1.
        assertNull(row(1, "name"));

        // With notifications_enabled false, a successful save starts no service.
        PreferenceManager.getDefaultSharedPreferences(edit).edit()
                .putBoolean("notifications_enabled", false).commit();
        // onDateSelected sets the birthday directly, without the picker dialog.
        edit.onDateSelected(birthday);
        assertTrue(save(edit));
        assertEquals("Ann", row(1, "name"));
        assertNull(shadowOf(edit).getNextStartedService());
    }

    @Test
    public void editFromTheChildScreenWritesNameGenderAndPictureAndCleansUpPictures() throws Exception {
        ConciseChild ann = add("Ann", birthday, 1, true);
        // Snapshot of the columns the edit screen must not change.
        String locked = row(ann.id, "birthday", "main_schedule_id");
        ChildActivity screen = Robolectric.buildActivity(ChildActivity.class,
                new Intent().putExtra("child", ann)).setup().get();
        // The child screen's button starts the edit screen; its intent is reused for every edit
        // screen opened below.
        screen.findViewById(R.id.fab).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        EditChildActivity edit = open(intent);
        EditText birthdayField = edit.findViewById(R.id.edit_child_birthday);
        // When editing, birthday and schedule are shown but disabled, while gender stays editable.
        assertFalse(birthdayField.isEnabled());
        assertEquals(ConciseChild.DATE_FORMAT.print(birthday), birthdayField.getText().toString());
        Spinner schedule = edit.findViewById(R.id.edit_child_schedule);
        assertFalse(schedule.isEnabled());
        assertEquals(1, schedule.getSelectedItemPosition());
        Spinner gender = edit.findViewById(R.id.edit_child_gender);
        assertTrue(gender.isEnabled());

        // A crop left unsaved goes on cancel or on leaving; the stored picture stays.
        String cancelled = crop(edit);
        shadowOf(edit).clickMenuItem(R.id.action_cancel);
        // A second edit screen crops and is then destroyed without saving.
        ActivityController<EditChildActivity> left = Robolectric.buildActivity(EditChildActivity.class, intent).setup();
        String abandoned = crop(left.get());
        left.pause().stop().destroy();
        // Neither unsaved crop file may remain, while the child's stored picture must still exist.
        assertFalse(new File(cancelled).exists() || new File(abandoned).exists());
        assertTrue(new File(ann.picture).exists());

        // A second crop replaces the first; the save replaces the stored picture.
        edit = open(intent);
        ((EditText) edit.findViewById(R.id.edit_child_name)).setText("Anna");
        ((Spinner) edit.findViewById(R.id.edit_child_gender)).setSelection(1);
        // Two crops in one screen; only the second is saved.
        String first = crop(edit);
        String picture = crop(edit);
        assertTrue(save(edit));
        // Name and gender come from the form, and the picture column now holds the second crop's
        // path.
        assertEquals("Anna|1|" + picture, row(ann.id, "name", "gender", "picture"));
        assertEquals(locked, row(ann.id, "birthday", "main_schedule_id"));
        assertTrue(new File(picture).exists());
        // By the end, both the superseded crop and the previously stored picture are deleted.
        assertFalse(new File(first).exists() || new File(ann.picture).exists());
    }

    /**
     * Renders the adapter's view for a position to read its label without changing the selection.
     */
    private static String text(Spinner spinner, int position) {
        return ((TextView) spinner.getAdapter().getView(position, null, spinner)).getText().toString();
    }

    /**
     * The schedule spinner gets its adapter only after loading, so settle waits for it before the
     * screen is used.
     */
    static EditChildActivity open(Intent intent) throws Exception {
        EditChildActivity edit = Robolectric.buildActivity(EditChildActivity.class, intent).setup().get();
        Host.settle(() -> ((Spinner) edit.findViewById(R.id.edit_child_schedule)).getAdapter() != null);
        return edit;
    }

    /** Enters a child through the add screen. */
    static ConciseChild add(String name, DateTime birthday, int schedule, boolean picture) throws Exception {
        EditChildActivity edit = open(new Intent("com.bratador.cubs.ADD"));
        ((EditText) edit.findViewById(R.id.edit_child_name)).setText(name);
        ((Spinner) edit.findViewById(R.id.edit_child_schedule)).setSelection(schedule);
        edit.onDateSelected(birthday);
        if (picture) {
            crop(edit);
        }
        save(edit);
        return shadowOf(edit).getResultIntent().getParcelableExtra("child");
    }

    /** The Up button, which saves. */
    static boolean save(EditChildActivity edit) {
        // Returns what the menu click reports; the tests expect true when the child is stored and
        // false when validation stops the save.
        return shadowOf(edit).clickMenuItem(android.R.id.home);
    }

    /** The child's stored columns joined by "|", or null without a row. */
    static String row(long id, String... columns) {
        // Queries the child's URI with the id appended; the values are read as strings in the
        // order the columns were requested.
        Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.withAppendedPath(CubsProvider.CHILDREN_URI, "" + id), columns, null, null, null);
        // An empty cursor means no stored row for the id.
        if (!row.moveToFirst()) {
            return null;
        }
        StringBuilder values = new StringBuilder(row.getString(0));
        for (int i = 1; i < columns.length; i++) {
            values.append('|').append(row.getString(i));
        }
        return values.toString();
    }

    /** Picks an image and returns the path of its square crop, handed back as android-crop does. */
    static String crop(EditChildActivity edit) throws Exception {
        // The photo button starts an image pick for a result, which is answered with an image
        // content Uri.
        edit.findViewById(R.id.edit_child_photo).performClick();
        ShadowActivity shadow = shadowOf(edit);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/1")));
        // The next request started for a result must be the crop.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The aspect extras must sum to 2, as a 1:1 request gives.
        assertEquals(2, crop.getIntExtra("aspect_x", 0) + crop.getIntExtra("aspect_y", 0));
        Uri output = crop.getParcelableExtra("output");
        // Writes an 8×8 JPEG at quality 90 to the requested output path; try-with-resources closes
        // the file before the result is delivered.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The crop result carries the output Uri back to the screen, which takes it as the new
        // picture.
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("output", output));
        return output.getPath();
    }
}
