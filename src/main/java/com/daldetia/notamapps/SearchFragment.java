/*
 * Lets the user search a remote service for ADHP records and copy chosen ones into the local adhps
 * table, which may hold at most maxCount rows. Submitting four or more characters in the menu's
 * SearchView posts the query with Ion, as long as fewer than maxCount rows are stored. showADHPs
 * then refills arrayList with the results whose codeId is not already stored, and the ListView
 * shows them through adapterADHP, which wraps that same list. Tapping a row checks the limit and
 * duplicates again, asks for confirmation and inserts every field. pDialog and adapterADHP are
 * created in onCreateView, so a search relies on that having run.
 */
package com.daldetia.notamapps;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

/**
 * Class controls searching for ADHPs
 */
public class SearchFragment extends Fragment{
    private ProgressDialog pDialog;
    private AdapterADHP adapterADHP;
    /**
     * Backing list for adapterADHP. The adapter is built over this same instance, so showADHPs
     * clears and refills it in place and then notifies the adapter.
     */
    private final ArrayList<TempADHP> arrayList = new ArrayList<>();
    /**
     * Cap on rows in the adhps table, checked both before a search and before an insert. The toast
     * texts spell out 5 themselves, so they must change with it.
     */
    private final int maxCount = 5;

    public static SearchFragment newInstance(){
        return new SearchFragment();
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and no search box appears.
        setHasOptionsMenu(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_search, container, false);
        view.setBackgroundColor(ActivityCompat.getColor(getActivity(),R.color.lightGrey));
        ListView list = view.findViewById(android.R.id.list);
        // The android.R.id.empty view shows while arrayList is empty, for example before the first
        // search.
        list.setEmptyView(view.findViewById(android.R.id.empty));
        adapterADHP = new AdapterADHP(getActivity(), arrayList);
        list.setAdapter(adapterADHP);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This handle is closed at the end of the click handler on every branch, before
                // the user can answer the dialog.
                SQLiteDatabase db = new NotamDB(getActivity()).getWritableDatabase();
                // Counts every stored row. With 5 rows and maxCount 5, 5 >= 5 holds and the tap is
                // refused.
                Long count = DatabaseUtils.queryNumEntries(db, "adhps");
                if (count >= maxCount) {
                    Toast.makeText(getActivity(), "This App is limited to 5 ADHPs at any one time, please delete one already stored.", Toast.LENGTH_LONG).show();
                } else {
                    // position indexes straight into arrayList because the adapter is backed by
                    // it.
                    final TempADHP temp = arrayList.get(position);
                    // Results were filtered against stored codeIds at search time, but a row stays
                    // in the list after it is added, so a second tap on it lands here.
                    Cursor stored = db.rawQuery("SELECT codeId FROM adhps WHERE codeId = ?", new String[]{String.valueOf(temp.codeId)});
                    Integer codeIds = stored.getCount();
                    stored.close();
                    if (codeIds != 0) {
                        Toast.makeText(getActivity(), "Looks like that ADHP is already in your list.", Toast.LENGTH_LONG).show();
                    } else {
                        // Nothing is written until the positive button is pressed.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setIcon(android.R.drawable.ic_dialog_alert);
                        dialog.setMessage("Do you wish to add " + temp.txtName + " to your ADHP list?");
                        dialog.setPositiveButton("Add To ADHP List", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int which) {
                                // Copies each TempADHP field except _id into a column of the same
                                // name, so these keys must match the adhps schema in NotamDB.
                                ContentValues cv = new ContentValues();
                                cv.put("codeId", temp.codeId);
                                cv.put("codeIcao", temp.codeIcao);
                                cv.put("codeIata", temp.codeIata);
                                cv.put("codeType", temp.codeType);
                                cv.put("txtName", temp.txtName);
                                cv.put("org_txtName", temp.org_txtName);
                                cv.put("codeTypeMilOps", temp.codeTypeMilOps);
                                cv.put("codeNationalTfc", temp.codeNationalTfc);
                                cv.put("codeIntlTfc", temp.codeIntlTfc);
                                cv.put("codeSked", temp.codeSked);
                                cv.put("codeNonSked", temp.codeNonSked);
                                cv.put("codePriv", temp.codePriv);
                                cv.put("codeVfr", temp.codeVfr);
                                cv.put("codeIfr", temp.codeIfr);
                                cv.put("txtDescrRefPt", temp.txtDescrRefPt);
                                cv.put("geoLat", temp.geoLat);
                                cv.put("geoLong", temp.geoLong);
                                cv.put("codeDatum", temp.codeDatum);
                                cv.put("valGeoAccuracy", temp.valGeoAccuracy);
                                cv.put("uomGeoAccuracy", temp.uomGeoAccuracy);
                                cv.put("valElev", temp.valElev);
                                cv.put("valElevAccuracy", temp.valElevAccuracy);
                                cv.put("valGeoidUndulation", temp.valGeoidUndulation);
                                cv.put("uomDistVer", temp.uomDistVer);
                                cv.put("valCrc", temp.valCrc);
                                cv.put("txtVerDatum", temp.txtVerDatum);
                                cv.put("txtNameCitySer", temp.txtNameCitySer);
                                cv.put("txtDescrSite", temp.txtDescrSite);
                                cv.put("valMagVar", temp.valMagVar);
                                cv.put("dateMagVar", temp.dateMagVar);
                                cv.put("valMagVarChg", temp.valMagVarChg);
                                cv.put("valRefT", temp.valRefT);
                                cv.put("uomRefT", temp.uomRefT);
                                cv.put("txtNameAdmin", temp.txtNameAdmin);
                                cv.put("txtDescrAcl", temp.txtDescrAcl);
                                cv.put("txtDescrSryPwr", temp.txtDescrSryPwr);
                                cv.put("txtDescrWdi", temp.txtDescrWdi);
                                cv.put("txtDescrLdi", temp.txtDescrLdi);
                                cv.put("valTransitionAlt", temp.valTransitionAlt);
                                cv.put("uomTransitionAlt", temp.uomTransitionAlt);
                                cv.put("codeWorkHr", temp.codeWorkHr);
                                cv.put("txtRmkWorkHr", temp.txtRmkWorkHr);
                                cv.put("txtRmk", temp.txtRmk);
                                cv.put("dtCom", temp.dtCom);
                                cv.put("mid", temp.mid);
                                cv.put("ase_firCodeId", temp.ase_firCodeId);
                                cv.put("orgCre_txtName", temp.orgCre_txtName);
                                // Opens a fresh handle because the one from the tap was already
                                // closed by the time this button is pressed.
                                SQLiteDatabase db = new NotamDB(getActivity()).getWritableDatabase();
                                db.insert("adhps", null, cv);
                                db.close();
                                Toast.makeText(getActivity(), "Record Added.", Toast.LENGTH_SHORT).show();
                            }
                        });
                        dialog.setNegativeButton("No Thanks!", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                    }
                }
                // Runs right after dialog.show() returns, not after the user answers, which is why
                // the insert opens its own handle.
                db.close();
            }
        });
        // Created once per view; shown on submit and dismissed on every path of the request
        // callback, or with the view.
        pDialog = new ProgressDialog(getActivity(), ProgressDialog.STYLE_SPINNER);
        pDialog.setMessage("Searching...");
        return view;
    }
    @Override
    public void onDestroyView() {
        // A search still pending leaves the dialog up, and its reply no longer dismisses it.
        pDialog.dismiss();
        super.onDestroyView();
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
        inflater.inflate(R.menu.search_menu, menu);
        final MenuItem item = menu.findItem(R.id.action_search);
        // The action bar's themed context makes the SearchView match the bar. The cast requires
        // the host activity to be a MainActivity.
        final SearchView sv = new SearchView(((MainActivity) getActivity()).getSupportActionBar().getThemedContext());
        MenuItemCompat.setActionView(item, sv);
        sv.setQueryHint("Enter at least 4 chars!");
        // Asks the keyboard for capitals. The query string itself is not upper-cased anywhere
        // here.
        sv.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning true while doing nothing means typing has no effect; a search runs
                // only on submit.
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(final String query) {
                sv.clearFocus();

                // Needs at least four characters: "ABC" (3) gets the toast below, "ABCD" (4) goes
                // on.
                if (query.length() > 3) {
                    SQLiteDatabase db = new NotamDB(getActivity()).getWritableDatabase();
                    // The limit is checked before searching as well, so no request is sent when no
                    // result could be added.
                    Long count = DatabaseUtils.queryNumEntries(db, "adhps");
                    if (count >= maxCount) {
                        Toast.makeText(getActivity(), "This App is limited to 5 ADHPs at any one time, please delete one already stored.", Toast.LENGTH_LONG).show();
                    } else {
                        pDialog.show();
                        // Posts form fields sec=get and term=<query>. Ion runs the callback on the
                        // main thread, so toasts and the dialog can be touched there. The reply is
                        // dropped if this fragment is detached by then.
                        Ion.with(SearchFragment.this)
                                .load("https://api.example/includes/android_get_adhps_post.php")
                                .setBodyParameter("sec", "get")
                                .setBodyParameter("term", query)
                                .asJsonObject()
                                .setCallback(new FutureCallback<JsonObject>() {
                                    @Override
                                    public void onCompleted(Exception e, JsonObject result) {
                                        // On a network or parse error, showADHPs is not reached,
                                        // so the spinner is dismissed here instead.
                                        if (e != null) {
                                            Toast.makeText(getActivity(), "Something went wrong, if your connection is active, please let us know. (" + e.getLocalizedMessage() + ")", Toast.LENGTH_LONG).show();
                                            pDialog.dismiss();
                                        } else {
                                            showADHPs(result, query);
                                        }
                                    }
                                });
                    }
                    // The request is asynchronous, so this close runs before the callback fires.
                    db.close();
                } else {
                    Toast.makeText(getActivity(), "Please enter at least four characters in the Search Field.", Toast.LENGTH_SHORT).show();
                }

                // Returning true marks the submit as handled.
                return true;
            }
        };
        sv.setOnQueryTextListener(textChangeListener);
    }

    /**
     * Reads the "success" flag and the "results" array. If "success" is missing, get returns null
     * and a NullPointerException is caught below. If "results" is not an array, the resulting
     * ClassCastException is caught too. When success is false, results is never iterated, so it
     * may be absent.
     */
    private void showADHPs(JsonObject result, final String query) {
        try {
            JsonArray jsonArray = result.getAsJsonArray("results");
            boolean success = result.get("success").getAsBoolean();
            if (success) {
                // The old rows are cleared only when success is true; a reply with success false
                // leaves the previous search's rows showing.
                if(arrayList != null)
                    arrayList.clear();
                Gson myGson = new Gson();
                for (JsonElement ele : jsonArray) {
                    // Gson fills each TempADHP by matching JSON keys to its field names.
                    TempADHP adhp = myGson.fromJson(ele, TempADHP.class);
                    // Opens and closes a readable handle per element to drop results already
                    // stored. For example, 3 results with one stored leaves 2 rows shown.
                    SQLiteDatabase db = new NotamDB(getActivity()).getReadableDatabase();
                    Cursor stored = db.rawQuery("SELECT codeId FROM adhps WHERE codeId = ?", new String[]{String.valueOf(adhp.codeId)});
                    Integer codeIds = stored.getCount();
                    stored.close();
                    db.close();
                    if (codeIds == 0) arrayList.add(adhp);
                }
                // A single notify after the loop redraws the list once with the whole new set.
                adapterADHP.notifyDataSetChanged();
            } else {
                Toast.makeText(getActivity(), "No ADHPs using the search string '" + query + "'. Please try again.", Toast.LENGTH_LONG).show();
            }
        } catch (ClassCastException | NullPointerException e) {
            Toast.makeText(getActivity(), "Something went wrong, malformed response, please let us know. (" + e.getLocalizedMessage() + ")", Toast.LENGTH_LONG).show();
        }
        // Reached after both the success branches and the caught exceptions, so the spinner closes
        // on all those paths.
        pDialog.dismiss();
    }
}
