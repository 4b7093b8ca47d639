/*
 * Robolectric tests of an aerodrome's NOTAM list and the preferences that style it. Each test
 * starts StandInServices, stores two aerodromes and opens the activity, which lands on the list.
 * open taps a row, and each NOTAM row is checked through the HTML its WebView was loaded with.
 * Refresh is fired through the toolbar menu, and its reply is awaited with App.waitFor.
 */
package com.daldetia.notamapps;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.preference.ListPreference;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An aerodrome's NOTAMs, their refresh, and the preferences they are shown with (jobs 8, 9, 10). */
@RunWith(RobolectricTestRunner.class)
public class NotamListTest {

    private MainActivity activity;

    @Before
    public void start() throws Exception {
        StandInServices.start();
        App.storeAdhp("EGLL", "LONDON HEATHROW", "AD");
        App.storeAdhp("EGHL", "LASHAM", "HP");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        App.frames(activity);
    }

    /**
     * android.R.id.list is the NOTAM screen's ListView, not the aerodrome RecyclerView (R.id.list)
     * that is tapped first.
     */
    private ListView open(int position) {
        RecyclerView adhps = activity.findViewById(R.id.list);
        adhps.findViewHolderForAdapterPosition(position).itemView.performClick();
        App.idle();
        return activity.findViewById(android.R.id.list);
    }

    private void refresh() {
        // Fires the menu action directly, without opening the overflow.
        App.toolbar(activity).getMenu().performIdentifierAction(R.id.refresh_adhp, 0);
    }

    private static String html(ListView list, int position) {
        // getView with no recycled view builds the row afresh, so its WebView holds the HTML for
        // that position.
        WebView row = list.getAdapter().getView(position, null, list).findViewById(R.id.notam_row_webview);
        return shadowOf(row).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void showsStoredNotamsNewestFirstWithTheirItems() {
        // Stored out of order on purpose. The expected order, A0012, A0011, A0007, B0042, puts the
        // later year and then the higher number first within series A, with series B last. EGHL's
        // NOTAM must not appear.
        App.storeNotam("EGLL", "B", "0042", "2025", "N", "B SERIES");
        App.storeNotam("EGLL", "A", "0007", "2025", "N", "OLDER YEAR");
        App.storeNotam("EGLL", "A", "0012", "2026", "R", "REPLACES A0010");
        App.storeNotam("EGLL", "A", "0011", "2026", "N", "LOWER NUMBER");
        App.storeNotam("EGHL", "A", "0099", "2026", "N", "OTHER AERODROME");
        ListView list = open(0);

        assertEquals(4, list.getAdapter().getCount());
        // Runs of &nbsp; separate the number, the type word and the reference. Type R is followed
        // by the reference's slash even with empty reference fields, while the type N cell ends
        // right after NOTAMN.
        assertTrue(html(list, 0).contains("A0012/2026&nbsp;&nbsp;&nbsp;NOTAMR&nbsp;&nbsp;&nbsp;/"));
        assertTrue(html(list, 0).contains("REPLACES A0010"));
        assertTrue(html(list, 1).contains("A0011/2026&nbsp;&nbsp;&nbsp;NOTAMN</td>"));
        assertTrue(html(list, 2).contains("OLDER YEAR"));
        assertTrue(html(list, 3).contains("B SERIES"));
        // Empty items D, F, G and X are left out; E is always there.
        assertFalse(html(list, 1).contains("D)"));
        assertTrue(html(list, 1).contains("E)</td>"));
    }

    @Test
    public void refreshReplacesTheStoredNotamsAndShowsThemAtOnce() throws Exception {
        // A NOTAM in series Z is stored first, so the count of 3 afterwards shows that the refresh
        // replaced what was stored instead of adding to it.
        App.storeNotam("EGLL", "Z", "0001", "2020", "N", "STALE");
        ListView list = open(0);
        assertEquals(1, list.getAdapter().getCount());

        refresh();
        // waitFor polls the adapter of this same ListView, so the reply must update the shown list
        // in place.
        App.waitFor(() -> list.getAdapter().getCount() == 3);
        assertTrue(html(list, 0).contains("A1301/2026&nbsp;&nbsp;&nbsp;NOTAMR&nbsp;&nbsp;&nbsp;A1100/2026"));
        assertTrue(html(list, 0).contains("EGTT/QOBCE/IV/M/A/000/005/5128N00027W001"));
        assertTrue(html(list, 0).contains("G)</td><td>120FT AMSL"));
        assertTrue(html(list, 1).contains("D)</td><td>DAILY 0600-2200"));
        assertTrue(html(list, 1).contains("C)2612312200EST"));
        assertTrue(html(list, 2).contains("X)</td><td>REF AIP AD 2.3"));

        // Every row stored from the reply must carry localStatus "new".
        SQLiteDatabase db = new NotamDB(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor stored = db.rawQuery("SELECT localStatus FROM notams", null);
        assertEquals(3, stored.getCount());
        while (stored.moveToNext()) {
            assertEquals("new", stored.getString(0));
        }
        stored.close();
        db.close();

        // Going back before the next reply lands: the reply is dropped with the screen.
        refresh();
        App.clickNavigationButton(activity);
        App.letReplyLand();
        assertTrue(App.screen(activity) instanceof ADHPFragment);
    }

    @Test
    public void refreshOfAnAdhpWithoutNotamsSaysSo() throws Exception {
        // Position 1 is EGHL, stored second; its refresh ends with the none-found toast and an
        // empty list.
        ListView list = open(1);
        refresh();
        App.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No NOTAMs were found for this ADHP.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void preferencesShowTheirChoiceAndColourTheList() {
        App.pick(activity, R.id.nav_show_prefs);
        PreferencesFragment prefs = (PreferencesFragment) App.screen(activity);
        ListPreference colours = (ListPreference) prefs.findPreference(PreferencesFragment.PREF_KEY_COLOUR_MODE_LIST);
        ListPreference sizes = (ListPreference) prefs.findPreference(PreferencesFragment.PREF_KEY_TEXT_SIZE_LIST);
        // The summaries show the chosen entry's text, here the defaults, rather than its stored
        // value.
        assertEquals("Black on White", colours.getSummary().toString());
        assertEquals("Medium", sizes.getSummary().toString());

        // What choosing an entry in the list's dialog does.
        colours.setValue("3");
        // Values are set as strings, and the summaries follow them to their entries: "3" to White
        // on Dark Blue and "4" to Extra Large.
        sizes.setValue("4");
        assertEquals("White on Dark Blue", colours.getSummary().toString());
        assertEquals("Extra Large", sizes.getSummary().toString());

        App.storeNotam("EGLL", "A", "0001", "2026", "N", "COLOURED");
        // Picking the list again and drawing frames rebuilds it, so the tap can open EGLL with the
        // NOTAM stored after start.
        App.pick(activity, R.id.nav_adhp_list);
        App.frames(activity);
        ListView list = open(0);
        assertTrue(html(list, 0).contains("background-color: DarkBlue; color: White; font-size: x-large"));
        View screen = App.screen(activity).getView();
        // 0xFF00008B is the opaque form of CSS DarkBlue, the colour named in the row's style, so
        // the screen background and the rows share one colour.
        assertEquals(0xFF00008B, ((ColorDrawable) screen.getBackground()).getColor());
    }
}
