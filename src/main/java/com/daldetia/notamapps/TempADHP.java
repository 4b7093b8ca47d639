/*
 * Immutable carrier for one ADHP record, with every attribute except _id held as a String.
 * SearchFragment gets these from Gson, which fills the fields by matching JSON keys to field
 * names, and later copies them one by one into identically named columns of the adhps table. The
 * field names are therefore tied to both the server's JSON keys and the local schema.
 */
package com.daldetia.notamapps;

public class TempADHP {
    /**
     * A primitive long, so Gson leaves it 0 when the key is absent, while a missing String field
     * stays null. SearchFragment does not copy it into the table.
     */
    public final long _id;
    //icao
    public final String codeId, codeIcao, codeIata, codeType, txtName, org_txtName, codeTypeMilOps;
    public final String codeNationalTfc, codeIntlTfc, codeSked, codeNonSked, codePriv, codeVfr, codeIfr;
    //location
    public final String txtDescrRefPt, geoLat, geoLong, codeDatum, valGeoAccuracy, uomGeoAccuracy, valElev, valElevAccuracy, valGeoidUndulation, uomDistVer, valCrc, txtVerDatum;
    public final String txtNameCitySer, txtDescrSite, valMagVar, dateMagVar, valMagVarChg, valRefT, uomRefT;
    //usage
    public final String txtNameAdmin, txtDescrAcl, txtDescrSryPwr, txtDescrWdi, txtDescrLdi, valTransitionAlt, uomTransitionAlt;
    //general
    public final String codeWorkHr, txtRmkWorkHr, txtRmk, dtCom, mid, ase_firCodeId, orgCre_txtName;

    /**
     * Gson does not go through this constructor. It is only for direct callers, who must keep the
     * argument order exactly: every parameter after _id is a String, so swapping two still
     * compiles and silently puts values in the wrong fields.
     */
    public TempADHP(long _id, String codeId, String codeIcao, String codeIata, String codeType, String txtName,
                    String org_txtName, String codeTypeMilOps, String codeNationalTfc, String codeIntlTfc, String codeSked,
                    String codeNonSked, String codePriv, String codeVfr, String codeIfr, String txtDescrRefPt,
                    String geoLat, String geoLong, String codeDatum, String valGeoAccuracy, String uomGeoAccuracy,
                    String valElev, String valElevAccuracy, String valGeoidUndulation, String uomDistVer, String valCrc,
                    String txtVerDatum, String txtNameCitySer, String txtDescrSite, String valMagVar, String dateMagVar,
                    String valMagVarChg, String valRefT, String uomRefT, String txtNameAdmin, String txtDescrAcl, String txtDescrSryPwr,
                    String txtDescrWdi, String txtDescrLdi, String valTransitionAlt, String uomTransitionAlt,
                    String codeWorkHr, String txtRmkWorkHr, String txtRmk, String dtCom, String mid,
                    String ase_firCodeId, String orgCre_txtName){
        this._id = _id;
        this.codeId = codeId;
        this.codeIcao = codeIcao;
        this.codeIata = codeIata;
        this.codeType = codeType;
        this.txtName = txtName;
        this.org_txtName = org_txtName;
        this.codeTypeMilOps = codeTypeMilOps;
        this.codeNationalTfc = codeNationalTfc;
        this.codeIntlTfc = codeIntlTfc;
        this.codeSked = codeSked;
        this.codeNonSked = codeNonSked;
        this.codePriv = codePriv;
        this.codeVfr = codeVfr;
        this.codeIfr = codeIfr;
        this.txtDescrRefPt = txtDescrRefPt;
        this.geoLat = geoLat;
        this.geoLong = geoLong;
        this.codeDatum = codeDatum;
        this.valGeoAccuracy = valGeoAccuracy;
        this.uomGeoAccuracy = uomGeoAccuracy;
        this.valElev = valElev;
        this.valElevAccuracy = valElevAccuracy;
        this.valGeoidUndulation = valGeoidUndulation;
        this.uomDistVer = uomDistVer;
        this.valCrc = valCrc;
        this.txtVerDatum = txtVerDatum;
        this.txtNameCitySer = txtNameCitySer;
        this.txtDescrSite = txtDescrSite;
        this.valMagVar = valMagVar;
        this.dateMagVar = dateMagVar;
        this.valMagVarChg = valMagVarChg;
        this.valRefT = valRefT;
        this.uomRefT = uomRefT;
        this.txtNameAdmin = txtNameAdmin;
        this.txtDescrAcl = txtDescrAcl;
        this.txtDescrSryPwr = txtDescrSryPwr;
        this.txtDescrWdi = txtDescrWdi;
        this.txtDescrLdi = txtDescrLdi;
        this.valTransitionAlt = valTransitionAlt;
        this.uomTransitionAlt = uomTransitionAlt;
        this.codeWorkHr = codeWorkHr;
        this.txtRmkWorkHr = txtRmkWorkHr;
        this.txtRmk = txtRmk;
        this.dtCom = dtCom;
        this.mid = mid;
        this.ase_firCodeId = ase_firCodeId;
        this.orgCre_txtName = orgCre_txtName;
    }
}
