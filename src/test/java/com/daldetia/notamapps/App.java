/*
 * Helpers shared by the Robolectric tests. They drive MainActivity through its navigation menu and
 * toolbar, find the fragment in main_container, advance the main looper and draw frames, and write
 * rows straight into the NotamDB tables. Time only moves when idle, frames or waitFor run, so
 * tests call one of them after each action whose effect is posted or animated. The storing helpers
 * open and close their own database on every call, so rows must be stored before the screen that
 * reads them is built or shown.
 */
package com.daldetia.notamapps;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests do as a user would: pick drawer items, find the screen, wait for replies. */
final class App {

    private App() {
    }

    /**
     * performIdentifierAction runs the menu item as a tap would, with flags 0; idle then lets the
     * screen change that the pick posts take effect.
     */
    static void pick(MainActivity activity, int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /**
     * Returns null when main_container holds no fragment.
     */
    static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** An aerodrome row's two lines, as "name / ICAO - type". */
    static String rowText(View row) {
        return ((TextView) row.findViewById(android.R.id.text1)).getText() + " / "
                + ((TextView) row.findViewById(android.R.id.text2)).getText();
    }

    static Toolbar toolbar(MainActivity activity) {
        return activity.findViewById(R.id.toolbar);
    }

    /** The toolbar's navigation button: the drawer button, or the up arrow. */
    static void clickNavigationButton(MainActivity activity) {
        // Every ImageButton child of the toolbar is clicked, not just the first one found.
        Toolbar toolbar = toolbar(activity);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle();
    }

    /** Runs what is due on the main looper, and the animations of the next second. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Draws the window frame by frame for a second, as the device would, so that what moves on
     * drawing (the drawer) comes to rest.
     */
    static void frames(MainActivity activity) {
        // Sixty steps of 16 ms, each followed by a draw, make 0.96 s, about one second at 60
        // frames per second.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            draw(activity);
        }
    }

    /** Draws the window once, which is when a dragged row follows the finger. */
    static void draw(MainActivity activity) {
        // A 1 by 1 bitmap is enough, since only the drawing pass matters, not the pixels it
        // produces.
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
    }

    /** Idles the main looper until done holds, as a reply from the stand-in services lands. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of a 50 ms sleep and an idle. The sleep gives the reply time to come
        // in, and the idle delivers it on the main looper. After about 10 s of sleeping plus the
        // idled time, the assertion fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue("no reply in time", done.getAsBoolean());
    }

    /** Idles the main looper for a second as a reply that nothing waits for any more lands. */
    static void letReplyLand() throws InterruptedException {
        // Twenty rounds of a 50 ms sleep with the looper idled each round, and no check; the
        // caller asserts afterwards that nothing changed.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /**
     * codeIcao gets the same code as codeId, so one string serves as both; storeNotam's adhpId
     * refers to it.
     */
    static void storeAdhp(String codeId, String txtName, String codeType) {
        ContentValues cv = new ContentValues();
        cv.put("codeId", codeId);
        cv.put("codeIcao", codeId);
        cv.put("codeType", codeType);
        cv.put("txtName", txtName);
        insert("adhps", cv);
    }

    static void storeNotam(String adhpId, String series, String number, String year, String type, String itemE) {
        ContentValues cv = new ContentValues();
        cv.put("adhp_id", adhpId);
        cv.put("series", series);
        cv.put("number", number);
        cv.put("year", year);
        cv.put("type", type);
        // Every other notams column is set to an empty string rather than left null; NotamListTest
        // expects empty items to be left out of the row.
        for (String empty : new String[]{"referredSeries", "referredNumber", "referredYear", "fir", "code23",
                "code45", "traffic", "purpose", "scope", "lower", "upper", "coordinates", "radius", "itemA",
                "startValidity", "endValidity", "estimation", "itemD", "itemF", "itemG", "itemX"}) {
            cv.put(empty, "");
        }
        cv.put("itemE", itemE);
        insert("notams", cv);
    }

    static long count(String table) {
        SQLiteDatabase db = new NotamDB(RuntimeEnvironment.getApplication()).getReadableDatabase();
        // A new NotamDB helper is opened and closed on each call, so the count sees the rows the
        // app has written.
        long n = DatabaseUtils.queryNumEntries(db, table);
        db.close();
        return n;
    }

    private static void insert(String table, ContentValues cv) {
        SQLiteDatabase db = new NotamDB(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.insert(table, null, cv);
        db.close();
    }
}
