/*
 * Adapts an in-memory list of TempADHP objects to the platform's two-line list item. The first
 * line shows the aerodrome name, and the second shows codeIcao and codeType joined by " - ". A
 * null list is reported as holding no items.
 */
package com.daldetia.notamapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class AdapterADHP extends ArrayAdapter<TempADHP> {

    private final ArrayList<TempADHP> _tempADHPs;
    private final Context _context;

    public AdapterADHP(Context context, ArrayList<TempADHP> tempADHPs) {

        // Resource 0 is passed because getView inflates its own layout rather than relying on the
        // superclass.
        super(context, 0, tempADHPs);
        this._tempADHPs = tempADHPs;
        this._context = context;
    }

    @Override
    public int getCount() {
        // A null list reports zero items, so the list view asks for no rows.
        return (this._tempADHPs != null) ? this._tempADHPs.size() : 0;
    }

    @Override
    public TempADHP getItem(int position) {
        return (this._tempADHPs != null) ? this._tempADHPs.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // indexOf returns the first equal element, so for distinct items the id equals the
        // position, while items that are equal share the first one's index.
        return (this._tempADHPs != null) ? this._tempADHPs.indexOf(
                this._tempADHPs.get(position)) : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // When no recycled view is offered, the built-in two-line item layout is inflated; a
            // recycled view already has both text views.
            convertView = LayoutInflater.from(this._context).inflate(
                    android.R.layout.simple_list_item_2, null);
        }

        TextView t1 = convertView.findViewById(android.R.id.text1);
        TextView t2 = convertView.findViewById(android.R.id.text2);

        t1.setText(this._tempADHPs.get(position).txtName);

        // The subtitle is codeIcao followed by " - " and codeType.
        t2.setText(this._tempADHPs.get(position).codeIcao + " - " + this._tempADHPs.get(position).codeType);

        return convertView;
    }

}
