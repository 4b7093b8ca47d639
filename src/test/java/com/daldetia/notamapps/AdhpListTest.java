/*
 * Robolectric tests of the stored-aerodrome screen. Each test seeds rows with App.storeAdhp and
 * App.storeNotam, then builds MainActivity and picks the list from the drawer. The asserts read
 * the rows' text, the table counts, and the visibility of the list and its empty view. Swipes are
 * driven as real touch events through the RecyclerView, and the confirmation dialog is then
 * answered. Seeding must come before openList, because the list reads the database when it is
 * shown.
 */
package com.daldetia.notamapps;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The stored aerodromes: list, swipe to delete, tap for NOTAMs (jobs 6, 7 and 8's way in). */
@RunWith(RobolectricTestRunner.class)
public class AdhpListTest {

    /**
     * The frames after picking let the drawer close and the list lay out, so view holders exist
     * for findViewHolderForAdapterPosition.
     */
    private MainActivity openList() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        App.pick(activity, R.id.nav_adhp_list);
        App.frames(activity);
        return activity;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so only
     * positions on screen are asked for.
     */
    private static String row(RecyclerView list, int position) {
        return App.rowText(list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** Answering with BACK dismisses the dialog with the back key instead of a button. */
    private static final int BACK = 0;

    /** A finger drags the row to the left across the list, then the dialog is answered. */
    private static void swipeLeftAndAnswer(MainActivity activity, RecyclerView list, int position, int button) {
        // The finger lands 10 px inside the right edge at the row's vertical centre. It moves left
        // in ten steps of a tenth of the width, 10 ms apart. For a 480 px list, x goes 470, 422
        // and so on down to -10, and the finger lifts at x 0.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    list.getWidth() - 10 - i * list.getWidth() / 10f, y, 0));
            // Each move is followed by a draw, because App.draw is when the dragged row follows
            // the finger; the frames after the release let the dialog open.
            App.draw(activity);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, 0, y, 0));
        App.frames(activity);
        // The latest dialog is taken as the delete confirmation. button is a
        // DialogInterface.BUTTON_ constant, or BACK, whose value 0 matches none of those
        // constants.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (button == BACK) {
            dialog.onBackPressed();
        } else {
            dialog.getButton(button).performClick();
        }
        App.frames(activity);
    }

    @Test
    public void listsStoredAdhpsAndShowsTheEmptyTextWithNone() {
        // Nothing is stored yet in this test, so the first activity shows the empty text in place
        // of the list.
        MainActivity empty = openList();
        assertEquals(View.VISIBLE, empty.findViewById(android.R.id.empty).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.list).getVisibility());

        App.storeAdhp("EGLL", "LONDON HEATHROW", "AD");
        App.storeAdhp("EGHL", "LASHAM", "HP");
        // A second activity is built after storing, because the first one read the empty table
        // when its list was shown.
        MainActivity activity = openList();
        RecyclerView list = activity.findViewById(R.id.list);
        assertEquals(View.GONE, activity.findViewById(android.R.id.empty).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        // Rows come out in the order they were stored, with EGLL first.
        assertEquals("LONDON HEATHROW / EGLL - AD", row(list, 0));
        assertEquals("LASHAM / EGHL - HP", row(list, 1));
    }

    @Test
    public void swipeAndDeleteRemovesTheAdhpAndItsNotamsAndCancelKeepsIt() {
        App.storeAdhp("EGLL", "LONDON HEATHROW", "AD");
        App.storeAdhp("EGHL", "LASHAM", "HP");
        App.storeNotam("EGLL", "A", "1", "2026", "N", "KEPT WITH EGLL");
        App.storeNotam("EGHL", "A", "2", "2026", "N", "GONE WITH EGHL");
        MainActivity activity = openList();
        RecyclerView list = activity.findViewById(R.id.list);

        // Backing out of the dialog must spring the swiped row back to a translation of 0, rather
        // than leave it partly off screen.
        swipeLeftAndAnswer(activity, list, 1, BACK);
        assertEquals(0f, list.findViewHolderForAdapterPosition(1).itemView.getTranslationX(), 0f);
        swipeLeftAndAnswer(activity, list, 1, DialogInterface.BUTTON_NEGATIVE);
        // The list is looked up again after cancelling; the row and both table rows must survive a
        // cancel just as they survive back.
        list = activity.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("LASHAM / EGHL - HP", row(list, 1));
        assertEquals(2, App.count("adhps"));

        // Confirming on EGHL removes that row and its NOTAM while EGLL's NOTAM stays, so a delete
        // reaches only the chosen aerodrome's NOTAMs.
        swipeLeftAndAnswer(activity, list, 1, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("LONDON HEATHROW / EGLL - AD", row(list, 0));
        assertEquals(1, App.count("adhps"));
        assertEquals(1, App.count("notams"));

        // Deleting the last aerodrome empties the notams table, and RecyclerViewWithEmptyView
        // swaps the list for the empty view.
        swipeLeftAndAnswer(activity, list, 0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, App.count("notams"));
        assertEquals(View.VISIBLE, activity.findViewById(android.R.id.empty).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void tapOpensItsNotamsAndUpGoesBackToTheList() {
        App.storeAdhp("EGLL", "LONDON HEATHROW", "AD");
        MainActivity activity = openList();
        RecyclerView list = activity.findViewById(R.id.list);
        // A tap opens NotamListFragment, titled "ICAO - name", with the drawer locked closed so
        // that the toolbar button acts as up.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        App.idle();
        assertTrue(App.screen(activity) instanceof NotamListFragment);
        assertEquals("EGLL - LONDON HEATHROW", activity.getTitle().toString());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));

        // Up must return to ADHPFragment and undo everything the NOTAM screen changed: the title,
        // the drawer lock, the floating button and the banner.
        App.clickNavigationButton(activity);
        App.frames(activity);
        assertTrue(App.screen(activity) instanceof ADHPFragment);
        assertEquals("NotamApps", activity.getTitle().toString());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_view).getVisibility());
    }

    @Test
    public void afterRecreationOnItsNotamsTheDrawerLeadsBackToTheList() {
        App.storeAdhp("EGLL", "LONDON HEATHROW", "AD");
        // With an aerodrome stored, the app opens on the list itself, so no drawer pick is needed
        // before the tap.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        App.frames(controller.get());
        RecyclerView list = controller.get().findViewById(R.id.list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        App.idle();

        // After recreation the NOTAM screen is restored, and the drawer pick must still lead back
        // to the list.
        MainActivity again = controller.recreate().get();
        App.idle();
        assertTrue(App.screen(again) instanceof NotamListFragment);
        App.pick(again, R.id.nav_adhp_list);
        assertTrue(App.screen(again) instanceof ADHPFragment);
    }
}
