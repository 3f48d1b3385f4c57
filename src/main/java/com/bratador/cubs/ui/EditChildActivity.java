/*
 * Adds a new child or edits an existing one, depending on the intent action that startAdd or
 * startEdit sets and onCreate stores in action. onCreate fills the form, using the passed child
 * when editing, and starts a loader for the schedule list; onLoadFinished then fills the schedule
 * spinner. The photo flow runs a pick and then a square crop through onActivityResult, keeping the
 * cropped file's path in picturePath. onSupportNavigateUp saves by inserting or updating through
 * the content provider. The saved flag and originalPicturePath decide which image files are
 * deleted on save, cancel or destroy.
 */
package com.bratador.cubs.ui;

import org.joda.time.DateTime;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.soundcloud.android.crop.CropImageActivity;
import com.bratador.cubs.R;
import com.bratador.cubs.app.CubsService;
import com.bratador.cubs.content.CubsProvider;
import com.bratador.cubs.engine.BaseChild;
import com.bratador.cubs.engine.Child;
import com.bratador.cubs.engine.ConciseChild;
import com.bratador.cubs.engine.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Adds or edits a child, depending on the intent action. In edit mode the birthday and
 * schedule are shown but locked, and only the name, gender and picture are written back.
 */
public class EditChildActivity extends AbstractCubsActivity implements
        LoaderManager.LoaderCallbacks, View.OnClickListener,
        AdapterView.OnItemSelectedListener, DateSelectedListener {
    // Activity result codes
    private static final int CROP_IMAGE = 6709;
    /**
     * Request code for the image picker; CROP_IMAGE above is the cropper's, and onActivityResult
     * tells the two results apart by them.
     */
    private static final int PICK_IMAGE = 9162;
    /**
     * Holds the intent action, either "com.bratador.cubs.ADD" or "com.bratador.cubs.EDIT"; any
     * other value makes saving throw.
     */
    private String action;
    private long childId;
    private EditText nameField;
    private Spinner genderSpinner;
    private EditText birthdayField;
    /**
     * Null in add mode until a date is picked, and saving refuses to proceed while it is null.
     */
    private DateTime birthday;
    /**
     * Index of the selected gender spinner entry, stored as-is and used again as the spinner
     * position when editing.
     */
    private int gender;
    private ImageView photoView;
    private String originalName;
    /**
     * Picture path the child had when editing started; a newly cropped picture never causes this
     * file to be deleted until the edit is saved.
     */
    private String originalPicturePath;
    /**
     * Current picture, either the original or a freshly cropped file. A cropped file that differs
     * from the original is deleted if it is replaced, cancelled, or left unsaved when the activity
     * is destroyed.
     */
    private String picturePath;
    private long scheduleId;
    private Spinner scheduleSpinner;
    /**
     * Sorted CountryOption list backing the schedule spinner, so a spinner position indexes it
     * directly.
     */
    private ArrayList schedules;
    /**
     * Set once a save completes, so that onDestroy keeps the newly cropped picture.
     */
    private boolean saved;

    public static void startAdd(Activity activity) {
        Intent addIntent = new Intent(activity,
                EditChildActivity.class);
        addIntent.setAction("com.bratador.cubs.ADD");
        // Request code 101 is what CubsActivity's onActivityResult checks before opening the added
        // child.
        activity.startActivityForResult(addIntent,
                101);
    }

    /**
     * Starts this activity as
     * an intent to edit a child.
     *
     * @param child   A reference to the current child
     * @param context The context is used to start the activity to edit a child
     */
    public static void startEdit(Context context, ConciseChild child) {
        Intent intent = new Intent(context, EditChildActivity.class);
        intent.setAction("com.bratador.cubs.EDIT");
        intent.putExtra("child", child);
        // Started without requesting a result, so the edit outcome is not reported back to the
        // caller.
        context.startActivity(intent);
    }

    private void setupSpinner(Spinner spinner, ArrayAdapter adapter) {
        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Both spinners share this activity as listener, and onItemSelected tells them apart by
        // view id.
        spinner.setOnItemSelectedListener(this);
    }

    @Override
    public final void onDateSelected(DateTime calendarDate) {
        // Save the date
        this.birthday = calendarDate;
        // Shows the full month name, a two-digit day and a four-digit year.
        org.joda.time.format.DateTimeFormatter formatter =
                org.joda.time.format.DateTimeFormat.forPattern("MMMM dd, yyyy");
        birthdayField.setText(formatter.print(calendarDate));
    }

    /**
     * Validates the input, saves the child and navigates up.
     *
     * @return A boolean value of success or failure
     */
    @Override
    public final boolean onSupportNavigateUp() {
        boolean result = false;
        Intent resultIntent = new Intent();
        String name = nameField.getText().toString();
        // matches needs the whole string to be whitespace, so a name of only spaces or tabs is
        // rejected along with the empty one; returning false keeps the user on the form.
        if (name.equals("") || name.matches("\\s+")) {
            nameField.setError(getString(
                    R.string.warning_name_should_not_be_empty));
            return false;
        } else {
            switch (action) {
                case "com.bratador.cubs.ADD":
                    if (birthday == null) {
                        birthdayField.setError(getString(
                                R.string.warning_select_birthday));
                        return false;
                    } else {
                        ContentValues values = new ContentValues();
                        // Trimmed again here so that surrounding whitespace is not stored.
                        name = nameField.getText().toString().trim();
                        values.put("name", name);
                        values.put("birthday", birthday.toString());
                        values.put("gender", gender);
                        values.put("picture", picturePath);
                        values.put("main_schedule_id", scheduleId);
                        Uri uri = getContentResolver().
                                insert(CubsProvider.CHILDREN_URI,
                                        values);
                        // The provider returns the new row's URI, and its last path segment is the
                        // generated id used for the returned child and the notification check.
                        long id = Long.valueOf(uri.getLastPathSegment());
                        final BaseChild child = new ConciseChild(id,
                                name,
                                birthday,
                                gender,
                                scheduleId,
                                picturePath);
                        id = child.id;
                        resultIntent.putExtra("child", child);

                        // Schedule notifications
                        SharedPreferences preferences
                                = PreferenceManager.
                                getDefaultSharedPreferences(this);
                        // Notifications count as enabled unless the preference was explicitly
                        // turned off.
                        if (preferences.getBoolean(
                                "notifications_enabled",
                                true)) {
                            CubsService.startCheck(id, this);
                        }
                    }
                    break;
                case "com.bratador.cubs.EDIT":
                    final ContentValues values = new ContentValues();
                    values.put("name", nameField.getText().toString().trim());
                    values.put("gender", gender);
                    values.put("picture", picturePath);
                    // The update targets the child's row by appending childId to the children URI,
                    // with no further selection.
                    getContentResolver().update(Uri.
                            withAppendedPath(CubsProvider.CHILDREN_URI,
                                    String.valueOf(childId)),
                            values,
                            null,
                            null);
                    // The old file is removed only once the row has been updated to the new path;
                    // an unchanged or absent original is kept.
                    if (originalPicturePath != null && !originalPicturePath.
                            equals(picturePath)) {
                        // Delete the original picture
                        new File(originalPicturePath).delete();
                    }
                    break;
                default:
                    throw new UnsupportedOperationException();
            }
            // Set before navigating up so that onDestroy does not delete the picture just saved.
            saved = true;
            // In add mode the result carries the new child under "child"; in edit mode the intent
            // has no extras.
            setResult(RESULT_OK, resultIntent);
            result = super.onSupportNavigateUp();
        }
        return result;
    }

    @Override
    final int getLayoutId() {
        return R.layout.activity_edit_child;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
            // The crop output goes to a new file in the app's external pictures directory, named
            // by the current time in milliseconds with a .jpg suffix.
            File fileDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            assert fileDir != null;
            Uri destination = Uri.fromFile(new File(fileDir.getAbsolutePath(),
                    System.currentTimeMillis() + ".jpg"));
            // Crop the picked image to a square
            com.soundcloud.android.crop.Crop crop =
                    com.soundcloud.android.crop.Crop.of(data.getData(), destination);
            crop.asSquare();
            startActivityForResult(crop.getIntent(this), CROP_IMAGE);
        } else if (requestCode == CROP_IMAGE && resultCode == RESULT_OK) {
            // The cropper reports the written file under the "output" extra.
            Uri result = (Uri) data.getParcelableExtra("output");
            // A previous crop from this session is deleted before it is replaced, but the original
            // picture is kept until a save.
            if (picturePath != null && !picturePath.equals(originalPicturePath)) {
                // Delete old image
                new File(picturePath).delete();
            }
            picturePath = result.getEncodedPath();
            // photoView shows the new picture at once, though nothing is stored until the form is
            // saved.
            Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
            photoView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_child_photo:
                // Any app that can return an image may be picked; if none exists, a toast is shown
                // instead.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).
                        setType("image/*");
                try {
                    startActivityForResult(intent, PICK_IMAGE);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, com.soundcloud.android.crop.R.string.crop__pick_error,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.edit_child_birthday:
                DatePickerFragment dialog = new DatePickerFragment();
                // Seeds the picker with the current birthday, which is still null in add mode
                // until one is picked.
                dialog.calendarDate = birthday;
                dialog.show(getSupportFragmentManager(),
                        "datePicker");
                break;
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        android.support.v7.app.ActionBar actionBar =
                getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        // Initialize the UI
        nameField = (EditText) findViewById(R.id.edit_child_name);
        genderSpinner = (Spinner) findViewById(R.id.edit_child_gender);
        birthdayField = (EditText) findViewById(R.id.edit_child_birthday);
        photoView = (ImageView) findViewById(R.id.edit_child_photo);
        scheduleSpinner = (Spinner) findViewById(R.id.edit_child_schedule);

        photoView.setOnClickListener(this);
        birthdayField.setOnClickListener(this);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.
                createFromResource(this,
                        R.array.gender_picker_array,
                        android.R.layout.simple_spinner_item);
        setupSpinner(genderSpinner, adapter);

        // Kept disabled until onLoadFinished has filled it with schedules.
        scheduleSpinner.setEnabled(false);

        // Query for available schedules
        getLoaderManager().
                initLoader(101, null, this);
        saved = false;
        // Defaults the result to cancelled, so leaving without saving reports RESULT_CANCELED;
        // onSupportNavigateUp replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);

        // From intent
        Intent intent = getIntent();
        action = intent.getAction();
        if (action.equals("com.bratador.cubs.EDIT")) {
            final ConciseChild child =
                    intent.getParcelableExtra("child");

            childId = child.id;
            originalName = child.name;
            gender = child.gender;
            birthday = child.birthday;
            // Both start out equal, which is how the picture cleanup tells an unchanged picture
            // from a new crop.
            picturePath = originalPicturePath = child.picture;
            scheduleId = child.scheduleId;

            final String title = getString(R.string.title_edit_child,
                    originalName);
            actionBar.setTitle(title);
            nameField.setText(originalName);
            birthdayField.setText(Child.DATE_FORMAT.print(birthday));
            // The birthday cannot be changed when editing.
            birthdayField.setEnabled(false);

            // The spinner position and the stored gender value are the same index.
            genderSpinner.setSelection(gender);
            // Falls back to the default drawable when no picture is set or its file no longer
            // exists.
            if (picturePath != null && new File(picturePath).exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
                photoView.setImageBitmap(bitmap);
            } else {
                photoView.setImageResource(R.drawable.child_default);
            }
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        String[] columns = new String[]{
                "id",
                "name",
                "country"
        };
        // Loads every schedule with no selection or sort order; sorting happens in onLoadFinished.
        return new CursorLoader(this,
                CubsProvider.SCHEDULES_URI, columns, null, null, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_child, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers every way of leaving other than a save: a crop made in this session and not saved
        // is removed.
        if (picturePath != null && !picturePath.equals(originalPicturePath) &&
                !saved) {
            // Delete the abandoned image
            new File(picturePath).delete();
        }
    }

    @Override
    public void onItemSelected(AdapterView parent,
            View view,
            int position,
            long id) {
        switch (parent.getId()) {
            case R.id.edit_child_gender:
                // Selected gender
                gender = position;
                break;
            case R.id.edit_child_schedule:
                // Selected schedule
                CountryOption option = (CountryOption) schedules.get(position);
                scheduleId = option.id;
                break;
            default:
                throw new UnsupportedOperationException("Invalid parent view");
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Retrieve all available schedules
        Cursor c = (Cursor) data;
        ArrayList<CountryOption> daccines = new ArrayList<>();
        // An empty cursor leaves the list empty, and the spinner then has no entries.
        if (c.moveToFirst()) {
            do {
                long scheduleId = c.getLong(c.getColumnIndex("id"));
                String description = c.getString(c.getColumnIndex("name"));
                String country = c.getString(c.getColumnIndex("country"));
                CountryOption option =
                        new CountryOption(this,
                                scheduleId,
                                description,
                                country);
                daccines.add(option);
            } while (c.moveToNext());
        }

        // Sort and display the schedules in the spinner
        Collections.sort(daccines);
        this.schedules = daccines;
        CountrySpinnerAdapter spinnerAdapter = new
                CountrySpinnerAdapter(this,
                this,
                daccines);
        setupSpinner(scheduleSpinner, spinnerAdapter);

        if (action.equals("com.bratador.cubs.EDIT")) {
            boolean disabled = true;
            // Selects the entry whose id matches the child's stored schedule; here the spinner
            // only displays it, since edits never write scheduleId.
            for (int i = 0; i < daccines.size(); i++) {
                CountryOption option = daccines.get(i);
                if (scheduleId == option.id) {
                    disabled = false;
                    scheduleSpinner.setSelection(i);
                    break;
                }
            }

            if (disabled) {
                // No matching schedule, fall back to the first one
                scheduleSpinner.setSelection(0);
            }
        }
        // The spinner is enabled only when the action is add.
        DateUtils.setSpinnerEnabled(scheduleSpinner,
                action.equals("com.bratador.cubs.ADD"));
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onNothingSelected(AdapterView view) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_cancel:
                // Does the same cleanup as onDestroy, but before leaving, so the unsaved crop is
                // removed at once.
                if (picturePath != null && !picturePath.equals(
                        originalPicturePath) && !saved) {
                    // Delete the abandoned image
                    new File(picturePath).delete();
                }

                // Goes up without saving, so the RESULT_CANCELED set in onCreate stands.
                NavUtils.navigateUpFromSameTask(this);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
