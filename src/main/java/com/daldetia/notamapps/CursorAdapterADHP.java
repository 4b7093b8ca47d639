/*
 * Renders each NOTAM row of a cursor as a small HTML page in a WebView inside the notam_row
 * layout. bindView reads the colour-mode and text-size preferences on every bind and maps them to
 * CSS values. It then joins the cursor's columns into the identifier, Q, A/B/C, D, E, F, G and X
 * lines of a table and loads the result into the WebView. The cursor must contain every column
 * that bindView reads by name.
 */
package com.daldetia.notamapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CursorAdapter;

class CursorAdapterADHP extends CursorAdapter {

    private final LayoutInflater inflater;
    private final Context _context;

    public CursorAdapterADHP(Context context, Cursor c) {

        // The false flag turns off automatic requery, so the cursor's contents change only when a
        // new cursor is supplied.
        super(context, c, false);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this._context = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Only the row layout is created here; all content is filled in by bindView, which runs
        // for new and recycled rows alike.
        return this.inflater.inflate(R.layout.notam_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor c) {

        String rowData;
        WebView webView = view.findViewById(R.id.notam_row_webview);
        // Preferences are read on every bind, so a changed setting applies to rows as they are
        // next bound.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this._context);
        // A missing preference yields an empty string, which falls to the default case below.
        String colors = sharedPref.getString(PreferencesFragment.PREF_KEY_COLOUR_MODE_LIST, "");
        String texts = sharedPref.getString(PreferencesFragment.PREF_KEY_TEXT_SIZE_LIST, "");
        String backgroundColours;
        String textColours;
        String textSize;

        // Maps the stored colour choice to CSS colour names; for example "2" gives blue text in
        // yellow, and any value not listed gives black on white.
        switch (colors) {
            case "0":
                backgroundColours = "White";
                textColours = "Black";
                break;
            case "1":
                backgroundColours = "LightBlue";
                textColours = "Black";
                break;
            case "2":
                backgroundColours = "Blue";
                textColours = "Yellow";
                break;
            case "3":
                backgroundColours = "DarkBlue";
                textColours = "White";
                break;
            case "4":
                backgroundColours = "Black";
                textColours = "White";
                break;
            default:
                backgroundColours = "White";
                textColours = "Black";
                break;
        }

        // Maps the stored size choice to a CSS font-size keyword; anything not listed, including
        // the empty default, becomes medium.
        switch (texts) {
            case "0":
                textSize = "x-small";
                break;
            case "1":
                textSize = "small";
                break;
            case "2":
                textSize = "medium";
                break;
            case "3":
                textSize = "large";
                break;
            case "4":
                textSize = "x-large";
                break;
            default:
                textSize = "medium";
                break;
        }

        // The chosen colours and size go into one body style rule, so the whole row uses them.
        rowData = "<!DOCTYPE html><html><head><style>body {background-color: " + backgroundColours + "; color: " + textColours + "; font-size: " + textSize;
        rowData += ";} </style><body><table width='100%'>";

        // Joins series, number and year; for example series A, number 123 and year 19 give
        // A123/19.
        String ident = c.getString(c.getColumnIndex("series")) +
                c.getString(c.getColumnIndex("number")) + "/" +
                c.getString(c.getColumnIndex("year"));

        // The type follows the literal NOTAM, so a type of R shows as NOTAMR, with non-breaking
        // spaces keeping the gap visible in HTML.
        ident += "&nbsp;&nbsp;&nbsp;NOTAM" + c.getString(c.getColumnIndex("type"));

        // Any type other than N also shows the referred NOTAM in the same series-number/year form.
        if (!c.getString(c.getColumnIndex("type")).equals("N")) {
            ident += "&nbsp;&nbsp;&nbsp;" +
                    c.getString(c.getColumnIndex("referredSeries")) +
                    c.getString(c.getColumnIndex("referredNumber")) + "/";
            ident += c.getString(c.getColumnIndex("referredYear"));
        }

        // Builds the Q line as fir/Q followed by code23 and code45, with traffic, purpose, scope,
        // lower, upper and coordinates after it, all separated by slashes.
        String qline = c.getString(c.getColumnIndex("fir")) + "/Q" +
                c.getString(c.getColumnIndex("code23")) +
                c.getString(c.getColumnIndex("code45"));

        qline += "/" + c.getString(c.getColumnIndex("traffic")) + "/" +
                c.getString(c.getColumnIndex("purpose")) + "/" +
                c.getString(c.getColumnIndex("scope"));

        qline += "/" + c.getString(c.getColumnIndex("lower")) +
                "/" + c.getString(c.getColumnIndex("upper")) + "/" +
                c.getString(c.getColumnIndex("coordinates"));

        // The radius is appended with no separator, straight after the coordinates.
        qline += c.getString(c.getColumnIndex("radius"));

        // Items A, B and C share one table row; the estimation value is appended directly after
        // the end of validity.
        String aline = c.getString(c.getColumnIndex("itemA")) + "&nbsp;&nbsp;&nbsp;B)" +
                c.getString(c.getColumnIndex("startValidity")) + "&nbsp;&nbsp;&nbsp;C)";

        aline += c.getString(c.getColumnIndex("endValidity")) + c.getString(c.getColumnIndex("estimation"));

        // The identifier spans both columns, and each later item puts its letter in a narrow
        // right-aligned cell.
        rowData += "<tr><td width='100%' colspan='2'>" + ident + "</td></tr>";

        rowData += "<tr><td align='right' width='25' valign='top'>Q)</td><td width='95%'>" + qline + "</td></tr>";

        rowData += "<tr><td width='25' align='right' valign='top'>A)</td><td>" + aline + "</td></tr>";

        // D, F, G and X get a row only when their text is non-empty, while E is always shown.
        if (!c.getString(c.getColumnIndex("itemD")).equals("")) {
            rowData += "<tr><td width='25' align='right' valign='top'>D)</td><td>" + c.getString(c.getColumnIndex("itemD")) + "</td></tr>";
        }

        rowData += "<tr><td width='25' align='right' valign='top'>E)</td><td>" + c.getString(c.getColumnIndex("itemE")) + "</td></tr>";

        if (!c.getString(c.getColumnIndex("itemF")).equals("")) {
            rowData += "<tr><td width='25' align='right' valign='top'>F)</td><td>" + c.getString(c.getColumnIndex("itemF")) + "</td></tr>";
        }

        if (!c.getString(c.getColumnIndex("itemG")).equals("")) {
            rowData += "<tr><td width='25' align='right' valign='top'>G)</td><td>" + c.getString(c.getColumnIndex("itemG")) + "</td></tr>";
        }

        if (!c.getString(c.getColumnIndex("itemX")).equals("")) {
            rowData += "<tr><td width='25' align='right' valign='top'>X)</td><td>" + c.getString(c.getColumnIndex("itemX")) + "</td></tr>";
        }

        rowData += "</table></body></html>";

        // The page is passed as a UTF-8 string, and the base URL is the fixed value given here.
        webView.loadDataWithBaseURL("http://null", rowData, "text/html", "utf-8", null);
    }
}
