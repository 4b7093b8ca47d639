/*
 * Opens or creates the app's local SQLite file, which holds aerodromes, two code tables and
 * NOTAMs. MainActivity counts adhps rows through it, and NotamListFragment reads and writes
 * notams.
 */
package com.daldetia.notamapps;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*
 * Class that represents the SQLite Database required
 */
class NotamDB extends SQLiteOpenHelper {
    /**
     * SQLiteOpenHelper compares this number with the one stored in the file. A higher value sends
     * existing installs through onUpgrade instead of onCreate.
     */
    private static final int SCHEMA_VERSION = 1;
    private static final String DATABASE_NAME = "notamapps.db";

    public NotamDB(Context context) {
        super(context, DATABASE_NAME, null, SCHEMA_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file does not exist yet. Columns other than _id have no declared
        // type, so SQLite keeps each value with the type it was inserted as, and the NOTAM list's
        // ORDER BY sorts by those stored types.
        db.execSQL("CREATE TABLE adhps (_id INTEGER PRIMARY KEY AUTOINCREMENT, codeId, codeIcao, codeIata, codeType, txtName, org_txtName, codeTypeMilOps, codeNationalTfc, codeIntlTfc, codeSked, codeNonSked, codePriv, codeVfr, codeIfr, txtDescrRefPt, geoLat, geoLong, codeDatum, valGeoAccuracy, uomGeoAccuracy, valElev, valElevAccuracy, valGeoidUndulation, uomDistVer, valCrc, txtVerDatum, txtNameCitySer, txtDescrSite, valMagVar, dateMagVar, valMagVarChg, valRefT, uomRefT, txtNameAdmin, txtDescrAcl, txtDescrSryPwr, txtDescrWdi, txtDescrLdi, valTransitionAlt, uomTransitionAlt, codeWorkHr, txtRmkWorkHr, txtRmk, dtCom, mid, ase_firCodeId, orgCre_txtName)");
        db.execSQL("CREATE TABLE qcode23 (_id INTEGER PRIMARY KEY AUTOINCREMENT, description, code, word_desc, abbreviated)");
        db.execSQL("CREATE TABLE qcode45 (_id INTEGER PRIMARY KEY AUTOINCREMENT, description, code, word_desc, abbreviated)");
        // adhp_id holds the aerodrome key that NotamListFragment receives as an argument, with no
        // foreign key declared.
        db.execSQL("CREATE TABLE notams (_id INTEGER PRIMARY KEY AUTOINCREMENT, adhp_id, localStatus, notam_id, nof, series, number, year, type, referredSeries, referredYear, fir, code23, code45, traffic, purpose, scope, lower, upper, coordinates, radius, itemA, startValidity, endValidity, itemE, referredNumber, estimation, itemD, itemF, itemG, itemX)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
