/*
 * Shows the stored aerodrome (ADHP) records as a list or grid and lets the user delete one by
 * swiping it left. onCreateView builds the list from getData, which reads the whole adhps table
 * into TempADHP objects. A swipe opens a confirmation dialog. Confirming deletes the aerodrome's
 * NOTAMs and then its row, and every button path rebuilds the adapter from a fresh read so the
 * swiped row is redrawn or gone. The host activity must implement
 * OnListFragmentInteractionListener; onAttach stores it and passes it to every adapter built here.
 */
package com.daldetia.notamapps;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A fragment representing a list of ADHPs (aerodromes)
 */
public class ADHPFragment extends Fragment {

    /**
     * Key under which newInstance stores the column count and onCreate reads it back.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Stays 1 when the fragment is created without arguments, which selects the single-column list
     * layout.
     */
    private int mColumnCount = 1;
    /**
     * Set in onAttach and cleared in onDetach; each adapter built here receives whatever value it
     * holds at that moment.
     */
    private OnListFragmentInteractionListener mListener;
    /**
     * Replaced by a new adapter after each confirm or cancel, so onCancel notifies whichever
     * adapter is current.
     */
    private MyADHPRecyclerViewAdapter adhpRecycler;
    /**
     * Anchor view for the Snackbars shown after a delete or a cancel.
     */
    private LinearLayout linearLayout;
    private RecyclerViewWithEmptyView recyclerView;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ADHPFragment() {
        // do nothing.
    }

    /**
     * @param columnCount Number of columns in the list.
     * @return A new instance of fragment ADHPFragment.
     */
    public static ADHPFragment newInstance(int columnCount) {
        // Putting the count in the arguments Bundle rather than a field lets it survive
        // recreation, because onCreate reads it back from there.
        ADHPFragment fragment = new ADHPFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fragment built with the bare constructor has no arguments, so mColumnCount keeps its
        // default of 1.
        if (this.getArguments() != null) {
            // getInt gives 0 when the key is absent, and 0 takes the linear-layout branch below.
            this.mColumnCount = this.getArguments().getInt(ARG_COLUMN_COUNT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_adhp_list, container, false);
        view.setBackgroundColor(ActivityCompat.getColor(this.getActivity(), R.color.lightGrey));
        this.linearLayout = view.findViewById(R.id.adhp_linear_layout);

        // Set the adapter
        Context context = view.getContext();

        this.recyclerView = view.findViewById(R.id.list);
        // The empty placeholder comes from the same inflated layout as the list.
        this.recyclerView.setEmptyView(view.findViewById(android.R.id.empty));

        // Counts of 0, 1 or negative all give a vertical list; for example 3 gives a three-column
        // grid.
        if (this.mColumnCount <= 1) {
            this.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            this.recyclerView.setLayoutManager(new GridLayoutManager(context, this.mColumnCount));
        }

        this.adhpRecycler = new MyADHPRecyclerViewAdapter(this.getData(), this.mListener);
        // Stable ids must be switched on before setAdapter, because RecyclerView refuses the
        // change once the adapter has observers.
        this.adhpRecycler.setHasStableIds(true);

        this.recyclerView.setAdapter(this.adhpRecycler);

        // Drag flags of 0 turn off dragging; only a leftward swipe is recognised.
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Returning false means no move is ever applied, and with drags turned off this
                // path is not reached.
                return false;
            }

            @Override
            public void onSwiped(final RecyclerView.ViewHolder viewHolder, int direction) {
                // By the time this runs the row has already slid off screen, so every outcome of
                // the dialog must rebind or rebuild the list.
                AlertDialog.Builder builder = new AlertDialog.Builder(ADHPFragment.this.getActivity());
                builder.setTitle("Confirm Delete");
                builder.setMessage("Please confirm the deletion of this ADHP and its associated NOTAMs");
                // The delete icon is looked up by name in the activity's package at run time.
                builder.setIcon(ADHPFragment.this.getActivity().getResources().getIdentifier("ic_delete_black_24dp", "drawable", ADHPFragment.this.getActivity().getPackageName()));
                builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // A separate helper and connection are opened for this delete and closed
                        // straight after it.
                        SQLiteDatabase db = new NotamDB(ADHPFragment.this.getActivity()).getWritableDatabase();
                        // The row to delete is chosen by the swiped holder's item id, which is the
                        // adapter's stable id. Its NOTAMs are keyed by its codeId, so they go first.
                        db.delete("notams", "adhp_id = (SELECT codeId FROM adhps WHERE _id = ?)", new String[]{String.valueOf(viewHolder.getItemId())});
                        // The aerodrome row goes second because the NOTAM delete's subquery needs
                        // this row to find the codeId.
                        db.delete("adhps", "_id = " + viewHolder.getItemId(), null);

                        db.close();

                        // A new adapter built from a fresh read of the table replaces the old one,
                        // so the deleted row disappears and the rest are rebound.
                        ADHPFragment.this.adhpRecycler = new MyADHPRecyclerViewAdapter(ADHPFragment.this.getData(), ADHPFragment.this.mListener);
                        ADHPFragment.this.adhpRecycler.setHasStableIds(true);
                        ADHPFragment.this.adhpRecycler.notifyDataSetChanged();
                        ADHPFragment.this.recyclerView.setAdapter(ADHPFragment.this.adhpRecycler);
                        // Confirms the deletion after the list has been rebuilt.
                        Snackbar.make(ADHPFragment.this.linearLayout, "ADHP and NOTAMs Removed!", Snackbar.LENGTH_LONG).show();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Snackbar.make(ADHPFragment.this.linearLayout, "Delete Cancelled!", Snackbar.LENGTH_LONG).show();
                        // The table is unchanged here, so rebuilding the adapter brings the swiped
                        // row back.
                        ADHPFragment.this.adhpRecycler = new MyADHPRecyclerViewAdapter(ADHPFragment.this.getData(), ADHPFragment.this.mListener);
                        ADHPFragment.this.adhpRecycler.setHasStableIds(true);
                        ADHPFragment.this.adhpRecycler.notifyDataSetChanged();
                        ADHPFragment.this.recyclerView.setAdapter(ADHPFragment.this.adhpRecycler);

                    }
                });

                // Back or a tap outside the dialog runs neither button; the swiped row is rebound so
                // it comes back.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        ADHPFragment.this.adhpRecycler.notifyItemChanged(viewHolder.getAdapterPosition());
                    }
                });

                builder.show();
            }
        };

        // Attaching the helper registers the swipe gesture on the list; without it onSwiped never
        // runs.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(this.recyclerView);

        return view;
    }

    /**
     * Reads every row of adhps into a new list of TempADHP, passing the _id as a long and every
     * other column as a string, in the order the constructor takes them.
     */
    private ArrayList<TempADHP> getData() {

        ArrayList<TempADHP> navListItems = new ArrayList<>();

        SQLiteDatabase db = new NotamDB(this.getActivity()).getWritableDatabase();
        // There is no ORDER BY, so the list shows rows in whatever order SQLite returns them.
        final String query = "SELECT * FROM adhps;";
        Cursor c = db.rawQuery(query, null);

        // The cursor starts before the first row, so moveToNext visits every row; an empty table
        // gives an empty list and the empty view is shown.
        while (c.moveToNext()) {

            // Each column is looked up by name, so the adhps table must contain every column named
            // here.
            navListItems.add(new TempADHP(c.getLong(c.getColumnIndex("_id")),
                    c.getString(c.getColumnIndex("codeId")),
                    c.getString(c.getColumnIndex("codeIcao")),
                    c.getString(c.getColumnIndex("codeIata")),
                    c.getString(c.getColumnIndex("codeType")),
                    c.getString(c.getColumnIndex("txtName")),
                    c.getString(c.getColumnIndex("org_txtName")),
                    c.getString(c.getColumnIndex("codeTypeMilOps")),
                    c.getString(c.getColumnIndex("codeNationalTfc")),
                    c.getString(c.getColumnIndex("codeIntlTfc")),
                    c.getString(c.getColumnIndex("codeSked")),
                    c.getString(c.getColumnIndex("codeNonSked")),
                    c.getString(c.getColumnIndex("codePriv")),
                    c.getString(c.getColumnIndex("codeVfr")),
                    c.getString(c.getColumnIndex("codeIfr")),
                    c.getString(c.getColumnIndex("txtDescrRefPt")),
                    c.getString(c.getColumnIndex("geoLat")),
                    c.getString(c.getColumnIndex("geoLong")),
                    c.getString(c.getColumnIndex("codeDatum")),
                    c.getString(c.getColumnIndex("valGeoAccuracy")),
                    c.getString(c.getColumnIndex("uomGeoAccuracy")),
                    c.getString(c.getColumnIndex("valElev")),
                    c.getString(c.getColumnIndex("valElevAccuracy")),
                    c.getString(c.getColumnIndex("valGeoidUndulation")),
                    c.getString(c.getColumnIndex("uomDistVer")),
                    c.getString(c.getColumnIndex("valCrc")),
                    c.getString(c.getColumnIndex("txtVerDatum")),
                    c.getString(c.getColumnIndex("txtNameCitySer")),
                    c.getString(c.getColumnIndex("txtDescrSite")),
                    c.getString(c.getColumnIndex("valMagVar")),
                    c.getString(c.getColumnIndex("dateMagVar")),
                    c.getString(c.getColumnIndex("valMagVarChg")),
                    c.getString(c.getColumnIndex("valRefT")),
                    c.getString(c.getColumnIndex("uomRefT")),
                    c.getString(c.getColumnIndex("txtNameAdmin")),
                    c.getString(c.getColumnIndex("txtDescrAcl")),
                    c.getString(c.getColumnIndex("txtDescrSryPwr")),
                    c.getString(c.getColumnIndex("txtDescrWdi")),
                    c.getString(c.getColumnIndex("txtDescrLdi")),
                    c.getString(c.getColumnIndex("valTransitionAlt")),
                    c.getString(c.getColumnIndex("uomTransitionAlt")),
                    c.getString(c.getColumnIndex("codeWorkHr")),
                    c.getString(c.getColumnIndex("txtRmkWorkHr")),
                    c.getString(c.getColumnIndex("txtRmk")),
                    c.getString(c.getColumnIndex("dtCom")),
                    c.getString(c.getColumnIndex("mid")),
                    c.getString(c.getColumnIndex("ase_firCodeId")),
                    c.getString(c.getColumnIndex("orgCre_txtName"))));
        }

        // The list holds only values already read out, so the cursor and database can be closed
        // before returning.
        c.close();
        db.close();

        return navListItems;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Attaching to a host that does not implement the listener fails at once with a
        // RuntimeException.
        if (context instanceof OnListFragmentInteractionListener) {
            this.mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clearing the reference stops the fragment from holding the activity after detaching; an
        // adapter built after this would receive null.
        this.mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        /**
         * Receives a TempADHP; this fragment only passes the listener into its adapters.
         */
        void onListFragmentInteraction(TempADHP item);
    }
}
