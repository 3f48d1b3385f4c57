/*
 * Robolectric tests of the children grid shown inside CubsActivity. Children are entered through
 * EditChildActivityTest.add; launch then builds the activity once per test and waits until the
 * grid holds the expected number of item views. Touches are sent as DOWN and UP MotionEvents, with
 * the main looper advanced between and after them, so taps, long presses and the action mode
 * behave as on a device. One test covers item binding, the default picture, the help overlay over
 * the add button, tap navigation and the span count per orientation. The other covers action-mode
 * selection, editing and confirmed deletion, including the register rows.
 */
package com.bratador.cubs.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bratador.cubs.Host;
import com.bratador.cubs.R;
import com.bratador.cubs.content.CubsProvider;
import com.bratador.cubs.engine.ConciseChild;
import com.github.amlcurran.showcaseview.ShowcaseView;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChildrenFragmentTest {
    /**
     * Start of today minus seven months, shared by every child entered in a test.
     */
    private final DateTime birthday = DateTime.now().withTimeAtStartOfDay().minusMonths(7);
    /**
     * Built lazily by launch and kept for the rest of the test, so configurationChange and later
     * lookups act on the same activity.
     */
    private ActivityController<CubsActivity> controller;

    @Before
    public void setUp() {
        Host.startProvider();
    }

    @Test
    public void gridShowsTheChildrenHelpOnFirstRunATapOpensOneAndLandscapeHasThreeColumns() throws Exception {
        EditChildActivityTest.add("Ann", birthday, 0, true);
        ConciseChild bob = EditChildActivityTest.add("Bob", birthday, 0, true);
        // Removing the second child's picture file makes its item fall back to child_default,
        // while the first keeps its own picture.
        new File(bob.picture).delete();
        RecyclerView grid = launch(2);
        assertEquals("Ann", text(grid, 0, R.id.child_name));
        assertEquals(ConciseChild.DATE_FORMAT.print(birthday), text(grid, 0, R.id.child_birthday));
        assertEquals("Bob", text(grid, 1, R.id.child_name));
        assertNotEquals(R.drawable.child_default, picture(grid, 0));
        assertEquals(R.drawable.child_default, picture(grid, 1));
        // Portrait shows two columns; after the landscape change below, three are expected.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        // The help overlay should centre on the add button: its window location plus half its
        // width and height.
        View fab = controller.get().findViewById(R.id.fab);
        int[] at = new int[2];
        fab.getLocationInWindow(at);
        ShowcaseView help = help();
        assertEquals(at[0] + fab.getWidth() / 2, help.getShowcaseX());
        assertEquals(at[1] + fab.getHeight() / 2, help.getShowcaseY());

        // Clearing earlier started activities lets the null check see only what the next touch
        // starts.
        shadowOf(controller.get()).clearNextStartedActivities();
        touch(grid, grid.getWidth() / 2f, grid.getHeight() - 1, false); // below the children
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // Tapping the second item must open ChildActivity for that child.
        touch(grid, 1, false);
        Intent open = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ChildActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(bob.id, ((ConciseChild) open.getParcelableExtra("child")).id);

        // "+land" adds the landscape qualifier; configurationChange recreates the activity, so the
        // grid must be looked up again after settling.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        Host.settle(() -> controller.get().findViewById(R.id.children) != null);
        grid = controller.get().findViewById(R.id.children);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The help overlay is not shown again after the recreation.
        assertNull(help());
    }

    @Test
    public void actionModeEditsOneAndDeletesTheSelectedAfterConfirmation() throws Exception {
        ConciseChild ann = EditChildActivityTest.add("Ann", birthday, 0, false);
        ConciseChild bob = EditChildActivityTest.add("Bob", birthday, 0, false);
        EditChildActivityTest.add("Cid", birthday, 0, false);
        // Register rows for two of the three children; after the delete, only the surviving
        // child's row may remain.
        vaccinate(bob);
        vaccinate(ann);
        RecyclerView grid = launch(3);
        ChildrenFragment fragment = (ChildrenFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.container);

        touch(grid, 0, true); // a long press starts the action mode
        assertEquals("1 selected", fragment.actionMode.getTitle());
        // With one child selected, edit starts the EDIT action for that child and also ends the
        // action mode.
        fragment.actionMode.getMenu().performIdentifierAction(R.id.action_edit, 0);
        Intent edit = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("com.bratador.cubs.EDIT", edit.getAction());
        assertEquals(ann.id, ((ConciseChild) edit.getParcelableExtra("child")).id);
        assertNull(fragment.actionMode);

        // Selecting items 0 and 2 gives "2 selected" and hides edit; toggling 2 off brings edit
        // back, and toggling it on again leaves the first and third children selected.
        touch(grid, 0, true);
        touch(grid, 2, false);
        Menu menu = fragment.actionMode.getMenu();
        assertEquals("2 selected", fragment.actionMode.getTitle());
        assertNull(menu.findItem(R.id.action_edit));
        touch(grid, 2, false);
        assertEquals("1 selected", fragment.actionMode.getTitle());
        assertNotNull(menu.findItem(R.id.action_edit));
        touch(grid, 2, false);
        menu.performIdentifierAction(R.id.action_delete, 0);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete 2 selected children?", confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        // Running the main looper lets the deletion finish and post its toast before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("2 deleted", ShadowToast.getTextOfLatestToast());
        assertNull(fragment.actionMode);
        // Only the middle child is left in the adapter, now at position 0.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("Bob", text(grid, 0, R.id.child_name));
        assertNull(EditChildActivityTest.row(ann.id, "name"));
        assertEquals("Bob", EditChildActivityTest.row(bob.id, "name"));
        // The delete must also remove the register rows of deleted children, so exactly one row,
        // belonging to the survivor, is expected.
        Cursor register = controller.get().getContentResolver()
                .query(CubsProvider.REGISTER_URI, new String[]{"child_id"}, null, null, null);
        assertEquals(1, register.getCount());
        register.moveToFirst();
        assertEquals(bob.id, register.getLong(0));
    }

    /** Stores a register row for the child, as the child screen's vaccinate does. */
    private static void vaccinate(ConciseChild child) {
        // Only child_id is set; any other register columns are left to the provider.
        ContentValues values = new ContentValues();
        values.put("child_id", child.id);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CubsProvider.REGISTER_URI, values);
    }

    /**
     * Builds the activity on the first call only; settle then waits until the grid exists and has
     * exactly the given number of attached item views.
     */
    private RecyclerView launch(int children) throws Exception {
        if (controller == null) {
            controller = Robolectric.buildActivity(CubsActivity.class).setup();
        }
        Host.settle(() -> {
            RecyclerView grid = controller.get().findViewById(R.id.children);
            return grid != null && grid.getChildCount() == children;
        });
        return controller.get().findViewById(R.id.children);
    }

    /**
     * Returns the help overlay only if it is the last child of the content frame; otherwise
     * returns null, which the landscape check relies on.
     */
    private ShowcaseView help() {
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof ShowcaseView ? (ShowcaseView) last : null;
    }

    private static String text(RecyclerView grid, int position, int id) {
        return ((TextView) grid.getChildAt(position).findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the item's picture was created from; a picture loaded from a file
     * gives a different value than child_default.
     */
    private static int picture(RecyclerView grid, int position) {
        ImageView view = grid.getChildAt(position).findViewById(R.id.child_picture);
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** A tap, or a long press when held. */
    private static void touch(RecyclerView grid, int position, boolean hold) {
        // getX and getY are relative to the grid, which is what dispatching to the grid expects,
        // so the item's centre is used as the touch point.
        View item = grid.getChildAt(position);
        touch(grid, item.getX() + item.getWidth() / 2f, item.getY() + item.getHeight() / 2f, hold);
    }

    private static void touch(RecyclerView grid, float x, float y, boolean hold) {
        // Both events share the same down time t, so the UP is read as ending this gesture.
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for 1000 ms passes the platform's long-press timeout and starts the action mode;
        // 10 ms stays a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold ? 1000 : 10));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Waiting past the double-tap timeout lets a pending single tap complete before the next
        // touch begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 10));
    }
}
