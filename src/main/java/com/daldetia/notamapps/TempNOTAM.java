/*
 * Immutable holder for one NOTAM, with every field kept as a String. The constructor stores each
 * argument unchanged except itemE, whose line breaks are flattened so the text fits on one line.
 */
package com.daldetia.notamapps;

/**
 * NOTAM record
 */
class TempNOTAM {
    public final String adhp_id;
    public final String localStatus;
    public final String notam_id, nof, series, number, year, type, referredSeries, referredYear, fir;
    public final String code23, code45, traffic, purpose, scope, lower, upper, coordinates, radius;
    public final String itemA;
    public final String startValidity,endValidity;//b and c
    public final String itemE,referredNumber, estimation;
    public final String itemD;
    public final String itemF, itemG, itemX;
    /**
     * Every parameter is a String, so arguments passed in the wrong order still compile.
     */
    public TempNOTAM(String adhp_id, String localStatus, String notam_id, String nof, String series, String number, String year,
                     String type, String referredSeries, String referredYear, String fir, String code23, String code45,
                     String traffic, String purpose, String scope, String lower, String upper, String coordinates,
                     String radius, String itemA, String startValidity, String endValidity, String itemE,
                     String referredNumber, String estimation, String itemD, String itemF, String itemG, String itemX){
        this.adhp_id = adhp_id;
        this.localStatus = localStatus;
        this.notam_id = notam_id;
        this.nof = nof;
        this.series = series;
        this.number = number;
        this.year = year;
        this.type = type;
        this.referredSeries = referredSeries;
        this.referredYear = referredYear;
        this.fir = fir;
        this.code23 = code23;
        this.code45 = code45;
        this.traffic = traffic;
        this.purpose = purpose;
        this.scope = scope;
        this.lower = lower;
        this.upper = upper;
        this.coordinates = coordinates;
        this.radius = radius;
        this.itemA = itemA;
        this.startValidity = startValidity;
        this.endValidity = endValidity;
        // line breaks become spaces
        this.itemE = itemE.replaceAll("\\r\\n|\\r|\\n", " ");
        this.referredNumber = referredNumber;
        this.estimation = estimation;
        this.itemD = itemD;
        this.itemF = itemF;
        this.itemG = itemG;
        this.itemX = itemX;
    }
}
