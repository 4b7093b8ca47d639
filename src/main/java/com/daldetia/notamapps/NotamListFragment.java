/*
 * Shows the stored NOTAMs of one aerodrome and can replace them with a fresh set from the server.
 * onViewCreated opens a writable database, queries the notams rows whose adhp_id matches the
 * argument, and binds the resulting cursor to the list. The refresh item deletes those rows and
 * posts the aerodrome code with Ion. addNotams then inserts the parsed results and swaps in a new
 * cursor. The database, cursor and progress dialog are fields shared by these steps and are
 * released in onDestroyView.
 */
package com.daldetia.notamapps;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class NotamListFragment extends ListFragment {

    /**
     * ADHP_ID selects the local rows, and CODE_ID is the value posted to the server as "ad".
     */
    private static final String ADHP_ID = "adhp_id";
    private static final String CODE_ID = "codeId";

    /**
     * Opened in onViewCreated and closed in onDestroyView. The refresh path opens it again only if
     * the field is null.
     */
    private SQLiteDatabase db;
    /**
     * The cursor the adapter shows. addNotams replaces it through changeCursor, which closes the
     * previous one.
     */
    private Cursor cResult;
    private ProgressDialog pDialog;
    private CursorAdapterADHP adapterADHP;

    public NotamListFragment() {
        // Required empty public constructor
    }

    public static NotamListFragment newInstance(String adhpId, String codeId) {
        NotamListFragment fragment = new NotamListFragment();
        Bundle args = new Bundle();
        args.putString(ADHP_ID, adhpId);
        args.putString(CODE_ID, codeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the refresh item does not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.android_list_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        db = new NotamDB(getActivity()).getWritableDatabase();

        /* Retrieve NOTAMs from local database */
        String query = "SELECT * FROM notams WHERE adhp_id = ? ORDER BY series, year DESC, number DESC";
        // Orders by series ascending, then by newest year and highest number within each series.
        // For example, A 5/24, A 2/24 and A 9/23 come before any B rows. A missing argument
        // becomes the text "null" through String.valueOf.
        cResult = db.rawQuery(query, new String[]{ String.valueOf(getArguments().getString(ADHP_ID)) });
        // Only positions the cursor; the adapter takes it as it is, including when it has no rows.
        cResult.moveToFirst();

        adapterADHP = new CursorAdapterADHP(getActivity(), cResult);
        setListAdapter(adapterADHP);

        /* Initialize Progress Dialog properties */
        pDialog = new ProgressDialog(getActivity(), ProgressDialog.STYLE_SPINNER);
        pDialog.setMessage("Refreshing NOTAMs...");

        /* Preferences Check  - Colour stuff */
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        // Stored values "0" to "4" pick a colour, and an empty or unknown value falls back to
        // white. Color.parseColor accepts both the colour names and the #RRGGBB strings used here.
        String listPref = prefs.getString(PreferencesFragment.PREF_KEY_COLOUR_MODE_LIST, "");

        String modeBody;
        switch ( listPref ) {
            case "0": modeBody = "White"; break;
            case "1": modeBody = "#ADD8E6"; break;
            case "2": modeBody = "Blue"; break;
            case "3": modeBody = "#00008B"; break;
            case "4": modeBody = "Black"; break;
            default: modeBody = "White"; break;
        }

        view.setBackgroundColor(Color.parseColor(modeBody));
        // Also paints the activity's banner, which lies outside this fragment's view.
        getActivity().findViewById( R.id.ad_view ).setBackgroundColor( Color.parseColor( modeBody ) );
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the menu that holds the refresh item handled below.
        inflater.inflate(R.menu.notam_fragment_opts_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if ( id == R.id.refresh_adhp ) {
            // Dismissed on a network error, at the end of addNotams, or with the view.
            pDialog.show();

            if ( db == null ) { db = new NotamDB(getActivity()).getWritableDatabase(); }
            // The rows are deleted before the request is sent, so if it fails the list stays empty
            // until a later refresh succeeds. notifyDataSetInvalidated tells the list its old data
            // no longer holds.
            db.delete("notams", "adhp_id = ?", new String[]{ String.valueOf(getArguments().getString(ADHP_ID)) });
            adapterADHP.notifyDataSetInvalidated();

            // Tied to this fragment, so a reply that lands after it is detached is dropped rather
            // than written to the database closed in onDestroyView.
            Ion.with(this)
                    .load("https://www.aero-data.example/includes/android_get_notams_post.php")
                    .setBodyParameter("sec", "get")
                    .setBodyParameter("ad", getArguments().getString(CODE_ID))
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject response) {
                            // On any error Ion reports, a message is shown and the dialog closes
                            // here. On success, addNotams closes the dialog instead.
                            if ( e != null ) {
                                Toast.makeText(getActivity(), "Something went wrong, if your connection is active, please let us know. (" + e.getLocalizedMessage() + ")", Toast.LENGTH_LONG).show();
                                pDialog.dismiss();
                            } else {
                                addNotams(response);
                            }
                        }
                    });
        }

        return super.onOptionsItemSelected(item);
    }

    private void addNotams( JsonObject response ) {
        try {
            // A missing success or results field yields null, and the NullPointerException that
            // follows is caught below. A results value that is not an array raises
            // ClassCastException.
            boolean bienTodo = response.get("success").getAsBoolean();
            if ( bienTodo ) {
                JsonArray jResponse = response.getAsJsonArray("results");
                Gson myGson = new Gson();

                if ( db == null ) { db = new NotamDB(getActivity()).getWritableDatabase(); }
                // A single ContentValues is reused for each row and cleared after every insert.
                ContentValues cv = new ContentValues();
                for ( JsonElement ele : jResponse ) {
                    TempNOTAM tempNotam = myGson.fromJson(ele, TempNOTAM.class);

                    cv.put("adhp_id", getArguments().getString(ADHP_ID));
                    cv.put("localStatus", "new");
                    cv.put("notam_id", tempNotam.notam_id);
                    cv.put("nof", tempNotam.nof);
                    cv.put("series", tempNotam.series);
                    cv.put("number", tempNotam.number);
                    cv.put("year", tempNotam.year);
                    cv.put("type", tempNotam.type);
                    cv.put("referredSeries", tempNotam.referredSeries);
                    cv.put("referredYear", tempNotam.referredYear);
                    cv.put("fir", tempNotam.fir);
                    cv.put("code23", tempNotam.code23);
                    cv.put("code45", tempNotam.code45);
                    cv.put("traffic", tempNotam.traffic);
                    cv.put("purpose", tempNotam.purpose);
                    cv.put("scope", tempNotam.scope);
                    cv.put("lower", tempNotam.lower);
                    cv.put("upper", tempNotam.upper);
                    cv.put("coordinates", tempNotam.coordinates);
                    cv.put("radius", tempNotam.radius);
                    cv.put("itemA", tempNotam.itemA);
                    cv.put("startValidity", tempNotam.startValidity);
                    cv.put("endValidity", tempNotam.endValidity);
                    cv.put("itemE", tempNotam.itemE);
                    cv.put("referredNumber", tempNotam.referredNumber);
                    cv.put("estimation", tempNotam.estimation);
                    cv.put("itemD", tempNotam.itemD);
                    cv.put("itemF", tempNotam.itemF);
                    cv.put("itemG", tempNotam.itemG);
                    cv.put("itemX", tempNotam.itemX);

                    db.insert("notams", null, cv);
                    cv.clear();
                }

                /* Retrieve NOTAMs from local database */
                String query = "SELECT * FROM notams WHERE adhp_id = ? ORDER BY series, year DESC, number DESC";
                // Same query as in onViewCreated. changeCursor closes the previous cursor and
                // refreshes the list with the new rows.
                cResult = db.rawQuery(query, new String[]{ String.valueOf(getArguments().getString(ADHP_ID)) });
                cResult.moveToFirst();
                adapterADHP.changeCursor(cResult);

            } else {
                // When success is false, the rows deleted before the request are not restored, so
                // the list stays empty.
                Toast.makeText(getActivity(), "No NOTAMs were found for this ADHP.", Toast.LENGTH_LONG).show();
            }

        } catch (ClassCastException | NullPointerException e) {
            Toast.makeText(getActivity(), "Something went wrong, malformed response, please let us know. (" + e.getLocalizedMessage() + ")", Toast.LENGTH_LONG).show();
        }

        // Reached after the success path, the false path and the caught errors alike.
        pDialog.dismiss();
    }

    @Override
    public void onDestroyView() {
        // Ties the cursor and database to the view's lifetime; a new view opens both again in
        // onViewCreated.
        pDialog.dismiss();
        cResult.close();
        if ( db != null ) {
            db.close();
        }

        super.onDestroyView();
    }
}
