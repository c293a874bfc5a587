/*
 * Holds one snapshot of signal metrics, with static range checks for each metric. Every field
 * starts at the default not-performed code; csiCqiReport is the exception and starts at the
 * default empty-array string. Some setters replace out-of-range input with the default error code,
 * two pass the value through TUUtilityFunctions.sanitizeSignalStrengthValues, and the rest store
 * what they get. A reader must therefore tell apart the not-performed default, the error code and
 * a raw value. Validation for the raw setters is left to callers, using the static checks.
 */
package com.raltatia.sdk.framework;

import java.util.List;

class TUSignalStrength {

    /**
     * Each metric reads as the not-performed code until its setter is called, which separates a
     * missing reading from a rejected one.
     */
    private int rssi = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int rxLinkSpeed = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int txLinkSpeed = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int rsrp = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int rsrq = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int rssnr = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int cqi = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int ta = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int ecio = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int evdoSnr = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int gsmBer = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int asu = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int level = T_StaticDefaultValues.getDefaultTestNotPerformedCode();

    private int csiRsrp = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int csiRsrq = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int csiSinr = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int ssRsrp = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int ssRsrq = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int ssSinr = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int ecno = T_StaticDefaultValues.getDefaultTestNotPerformedCode();

    private String signalRaw = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();

    private int rscp = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int cqiTableindex = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    private int csiCqiTableIndex = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
    /**
     * Starts as an empty-array string rather than the not-performed code, since the report is
     * stored in array form.
     */
    private String csiCqiReport = T_StaticDefaultValues.getDefaultEmptyArrayString();

    public TUSignalStrength() {

    }

    /**
     * Accepts 0 to 99 inclusive; setAsu stores any value, so callers must check first.
     */
    public static boolean isValidAsu(int asu) {
        return asu >= 0 && asu <= 99;
    }

    /**
     * Accepts 0 to 15 inclusive; setCqi applies no check.
     */
    public static boolean isValidCqi(int cqi) {
        return cqi >= 0 && cqi <= 15;
    }

    /**
     * Checks the timing advance against the valid range of the network class.
     *
     * @param timingAdvece timing advance reported by the network.
     * @param networkClass 2G allows 0 to 219, any other class 0 to 1282.
     * @return if it's valid or not.
     */
    public static boolean isValidTa(int timingAdvece, TUEnums.NETWORK_CLASS networkClass) {
            // A timing advance of 500 passes for any class but 2G and fails for 2G, whose upper
            // bound is 219.
            if (networkClass == TUEnums.NETWORK_CLASS._2G) {
                return timingAdvece >= 0 && timingAdvece <= 219;
            } else {
                return timingAdvece >= 0 && timingAdvece <= 1282;
            }
    }

    /**
     * Accepts -200 to 300 inclusive; setRssnr does not apply it.
     */
    public static boolean isValidRssnr(int rssnr) {
        return rssnr >= -200 && rssnr <= 300;
    }

    public static boolean isValidRsrq(int rsrq) {
        // Accepts -20 to -3 inclusive; setCsiRsrq reuses this range, while setRsrq applies no
        // check.
        return rsrq >= -20 && rsrq <= -3;
    }

    public static boolean isValidRsrp(int rsrp) {
        // Accepts -140 to -44 inclusive; setRsrp stores its input unchecked.
        return rsrp >= -140 && rsrp <= -44;
    }

    public static boolean isValidRscp(int rscp) {
        return rscp >= -120 && rscp <= -24;
    }

    public static boolean isValidEcno(int ecno) {
        return ecno >= -24 && ecno <= 1;
    }

    /**
     * Accepts -160 to -1, so a reading of exactly 0 is rejected.
     */
    public static boolean isValidDbm(int dbm) {
        return dbm >= -160 && dbm <= -1;
    }

    /**
     * Same -156 to -31 bounds as isValidSsRsrp.
     */
    public static boolean isValidCsiRsrp(int rsrp) {
        return rsrp >= -156 && rsrp <= -31;
    }

    public static boolean isValidCsiSinr(int sinr) {
        return sinr >= -23 && sinr <= 23;
    }

    public static boolean isValidSsRsrp(int rsrp) {
        return rsrp >= -156 && rsrp <= -31;
    }

    public static boolean isValidSsRsrq(int rsrq) {
        // Accepts -43 to 20 inclusive, a wider range than isValidRsrq.
        return rsrq >= -43 && rsrq <= 20;
    }

    public static boolean isValidSsSinr(int sinr) {
        return sinr >= -23 && sinr <= 40;
    }

    public static boolean isValidEvdoSnr(int evdoSnr) {
        return evdoSnr >= 0 && evdoSnr <= 8;
    }

    /**
     * Accepts -160 to 0 inclusive; setEcio stores values without this check.
     */
    public static boolean isValidEcio(int ecio) {
        return ecio >= -160 && ecio <= 0;
    }

    public int getAsu() {
        return asu;
    }

    public void setAsu(int asu) {
        this.asu = asu;
    }

    public int getCqi() {
        return cqi;
    }

    public void setCqi(int cqi) {
        this.cqi = cqi;
    }

    public int getCqiTableindex() {
        return cqiTableindex;
    }

    public void setCqiTableindex(int cqiTableindex) {
        // The stored value is whatever the sanitizer returns, not the raw argument.
        this.cqiTableindex = TUUtilityFunctions.sanitizeSignalStrengthValues(cqiTableindex);
    }

    public int getCsiCqiTableIndex() {
        return csiCqiTableIndex;
    }

    public void setCsiCqiTableIndex(int csiCqiTableIndex) {
        this.csiCqiTableIndex = TUUtilityFunctions.sanitizeSignalStrengthValues(csiCqiTableIndex);
    }

    public String getCsiCqiReport() {
        return csiCqiReport;
    }


    /**
     * Stores the CSI CQI report as an array string.
     *
     * @param csiCqiReport that should be set.
     */
    public void setCsiCqiReport(List<Integer> csiCqiReport) {

        // The list is stored as an array-style string made by TUUtilityFunctions, replacing the
        // empty-array default.
        this.csiCqiReport = TUUtilityFunctions.getListAsArrayString(csiCqiReport);
    }

    public int getEcio() {
        return ecio;
    }

    public void setEcio(int ecio) {
        this.ecio = ecio;
    }

    public int getEvdoSnr() {
        return evdoSnr;
    }

    public void setEvdoSnr(int evdoSnr) {
        this.evdoSnr = evdoSnr;
    }

    public int getGsmBer() {
        return gsmBer;
    }

    public void setGsmBer(int gsmBer) {
        this.gsmBer = gsmBer;
    }

    public int getCsiRsrp() {
        return csiRsrp;
    }

    public void setCsiRsrp(int csiRsrp) {
        // Out-of-range input becomes the error code: -100 is kept, while -160 falls below -156 and
        // is replaced.
        this.csiRsrp = isValidCsiRsrp(csiRsrp) ? csiRsrp : T_StaticDefaultValues.getDefaultErrorCode();
    }

    public int getCsiRsrq() {
        return csiRsrq;
    }

    public void setCsiRsrq(int csiRsrq) {
        // Checked with the isValidRsrq bounds of -20 to -3, so -25 is stored as the error code.
        this.csiRsrq = isValidRsrq(csiRsrq) ? csiRsrq : T_StaticDefaultValues.getDefaultErrorCode();
    }

    public int getCsiSinr() {
        return csiSinr;
    }

    public void setCsiSinr(int csiSinr) {
        this.csiSinr = isValidCsiSinr(csiSinr) ? csiSinr : T_StaticDefaultValues.getDefaultErrorCode();
    }

    public int getSsRsrp() {
        return ssRsrp;
    }

    public void setSsRsrp(int ssRsrp) {
        this.ssRsrp = isValidSsRsrp(ssRsrp) ? ssRsrp : T_StaticDefaultValues.getDefaultErrorCode();
    }

    public int getSsRsrq() {
        return ssRsrq;
    }

    public void setSsRsrq(int ssRsrq) {
        this.ssRsrq = isValidSsRsrq(ssRsrq) ? ssRsrq : T_StaticDefaultValues.getDefaultErrorCode();
    }

    public int getSsSinr() {
        return ssSinr;
    }

    public void setSsSinr(int ssSinr) {
        this.ssSinr = isValidSsSinr(ssSinr) ? ssSinr : T_StaticDefaultValues.getDefaultErrorCode();
    }

    public int getEcno() {
        return ecno;
    }

    public void setEcno(int ecno) {
        // An input of 2 exceeds the upper bound of 1 and is stored as the error code.
        this.ecno = isValidEcno(ecno) ? ecno : T_StaticDefaultValues.getDefaultErrorCode();
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getSignalRaw() {
        return signalRaw;
    }

    public void setSignalRaw(String signalRaw) {
        this.signalRaw = signalRaw;
    }

    public int getRscp() {
        return rscp;
    }

    public void setRscp(int rscp) {
        // An input of -121 is below -120 and becomes the error code; -24 is kept.
        this.rscp = isValidRscp(rscp) ? rscp : T_StaticDefaultValues.getDefaultErrorCode();
    }


    public int getRsrp() {
        return rsrp;
    }

    public void setRsrp(int rsrp) {
        // Stored as given, so an out-of-range value stays in the field unchanged.
        this.rsrp = rsrp;
    }


    public int getRsrq() {
        return rsrq;
    }

    public void setRsrq(int rsrq) {
        this.rsrq = rsrq;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getRxLinkSpeed() {
        return rxLinkSpeed;
    }

    public void setRxLinkSpeed(int rxLinkSpeed) {
        this.rxLinkSpeed = rxLinkSpeed;
    }

    public int getRssnr() {
        return rssnr;
    }

    public void setRssnr(int rssnr) {
        this.rssnr = rssnr;
    }

    public int getTa() {
        return ta;
    }

    public void setTa(int ta) {
        // Stored unchecked because isValidTa needs a network class that this object does not hold.
        this.ta = ta;
    }

    public int getTxLinkSpeed() {
        return txLinkSpeed;
    }

    public void setTxLinkSpeed(int txLinkSpeed) {
        this.txLinkSpeed = txLinkSpeed;
    }


}
