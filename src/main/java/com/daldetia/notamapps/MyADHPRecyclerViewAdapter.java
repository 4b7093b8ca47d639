/*
 * Binds an ArrayList of TempADHP records to Android's built-in two-line rows. onCreateViewHolder
 * inflates android.R.layout.simple_list_item_2, and ViewHolder keeps its text1 and text2 views.
 * onBindViewHolder fills those views and attaches a new click listener on every bind. The list is
 * stored as given, so any change to it must be followed by a notify call before the rows follow.
 */
package com.daldetia.notamapps;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each stored TempADHP in a row, the name over "ICAO - type" as AdapterADHP does. The item id
 * is the row's _id, and a tap on a row hands its aerodrome to the listener.
 */
public class MyADHPRecyclerViewAdapter extends RecyclerView.Adapter<MyADHPRecyclerViewAdapter.ViewHolder> {

    /**
     * Read directly by getItemCount and getItemId, so its size must always match what the
     * RecyclerView was last told.
     */
    private final ArrayList<TempADHP> mValues;
    private final ADHPFragment.OnListFragmentInteractionListener mListener;

    public MyADHPRecyclerViewAdapter(ArrayList<TempADHP> items, ADHPFragment.OnListFragmentInteractionListener listener) {
        this.mValues = items;
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The item is captured as final, so a tap reports the aerodrome bound to this row; a later
        // bind replaces the listener.
        final TempADHP item = this.mValues.get(position);
        holder.name.setText(item.txtName);
        holder.detail.setText(item.codeIcao + " - " + item.codeType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onListFragmentInteraction(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.mValues.size();
    }

    @Override
    public long getItemId(int position) {
        // The RecyclerView only uses this when the adapter reports stable ids; returning the _id
        // column lets an aerodrome keep its id as rows move.
        return this.mValues.get(position)._id;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView detail;

        ViewHolder(View view) {
            super(view);
            this.name = view.findViewById(android.R.id.text1);
            this.detail = view.findViewById(android.R.id.text2);
        }
    }
}
