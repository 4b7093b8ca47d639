/*
 * Robolectric tests of MainActivity's search screen, run against the HTTPS services that
 * StandInServices starts. Terms go in through the toolbar's SearchView, and results are read as
 * row text from the ListView with id android.R.id.list. openSearch runs before each test and
 * builds a fresh activity switched to nav_search. Tests wait with App.waitFor before reading
 * results, answer the latest AlertDialog, and check outcomes by toast text and by reading
 * NotamDB's adhps table.
 */
package com.daldetia.notamapps;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

import standin.StandInServices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Searching the stand-in service and adding aerodromes (jobs 4 and 5). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private MainActivity activity;
    private ListView results;

    @Before
    public void openSearch() throws Exception {
        // After its first call, start returns at once, so later tests reuse the server that is
        // already running.
        StandInServices.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        App.pick(activity, R.id.nav_search);
        results = activity.findViewById(android.R.id.list);
    }

    private void submit(String term) {
        SearchView field = (SearchView) App.toolbar(activity).getMenu().findItem(R.id.action_search).getActionView();
        // Passing true submits the query, as the keyboard's search key would.
        field.setQuery(term, true);
    }

    private String row(int position) {
        return App.rowText(results.getAdapter().getView(position, null, results));
    }

    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        App.idle();
    }

    @Test
    public void searchListsMatchesNotStoredAndAddStoresEveryField() throws Exception {
        // EGKK is stored before searching, so the list is checked while one aerodrome is already
        // held.
        App.storeAdhp("EGKK", "LONDON GATWICK", "AD");
        submit("lond");
        // Reading the count straight after submit could still see the list empty.
        App.waitFor(() -> results.getAdapter().getCount() > 0);
        assertEquals(2, results.getAdapter().getCount());
        assertEquals("LONDON HEATHROW / EGLL - AD", row(0));
        assertEquals("LONDON CITY / EGLC - AD", row(1));

        // Row 0 is EGLL, and confirming the dialog that follows adds it.
        results.performItemClick(null, 0, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Record Added.", ShadowToast.getTextOfLatestToast());

        // Expected values come from the same data.json the server answers from. Every adhps column
        // other than _id needs a key of the same name in the EGLL entry, or expected.get gives
        // null and the check throws.
        JsonObject expected = null;
        for (JsonElement adhp : new Gson().fromJson(new String(Files.readAllBytes(Paths.get("stubs/services/data.json"))),
                JsonObject.class).getAsJsonArray("adhps")) {
            if (adhp.getAsJsonObject().get("codeId").getAsString().equals("EGLL")) {
                expected = adhp.getAsJsonObject();
            }
        }
        SQLiteDatabase db = new NotamDB(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor stored = db.rawQuery("SELECT * FROM adhps WHERE codeId = 'EGLL'", null);
        assertTrue(stored.moveToFirst());
        for (String column : stored.getColumnNames()) {
            if (!column.equals("_id")) {
                // The column name is the failure message, so a failure names the field that
                // differs.
                assertEquals(column, expected.get(column).getAsString(), stored.getString(stored.getColumnIndex(column)));
            }
        }
        stored.close();
        db.close();

        // The list still shows it: a second tap finds it stored.
        results.performItemClick(null, 0, 0);
        assertEquals("Looks like that ADHP is already in your list.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noThanksStoresNothing() throws Exception {
        // Four characters are enough to send, and EGLC matches by its code.
        submit("EGLC");
        App.waitFor(() -> results.getAdapter().getCount() > 0);
        results.performItemClick(null, 0, 0);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, App.count("adhps"));
    }

    @Test
    public void shortTermsAndFullListsSendNothingAndNoMatchSaysSo() throws Exception {
        // Three characters, one under the minimum, raise only the warning toast.
        submit("EGL");
        assertEquals("Please enter at least four characters in the Search Field.", ShadowToast.getTextOfLatestToast());

        submit("ZZZZ");
        // The no-match toast comes only after the empty answer arrives, so the test waits for it.
        App.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("No ADHPs"));
        assertEquals("No ADHPs using the search string 'ZZZZ'. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, results.getAdapter().getCount());

        // Five stored aerodromes reach the limit named in the toast checked below.
        for (String code : new String[]{"AAAA", "BBBB", "CCCC", "DDDD", "EEEE"}) {
            App.storeAdhp(code, code, "AD");
        }
        // Cleared so that the toast read next can only come from this submit.
        ShadowToast.reset();
        submit("LOND");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This App is limited to 5 ADHPs"));
        assertFalse("no request is sent", ShadowDialog.getLatestDialog().isShowing());
    }
}
