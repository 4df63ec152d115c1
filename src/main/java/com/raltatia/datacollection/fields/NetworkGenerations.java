package com.raltatia.datacollection.fields;

import android.telephony.TelephonyManager;

/**
 * Names and generations of the mobile network types (TelephonyManager.NETWORK_TYPE_*) and of the
 * phone types.
 */
public final class NetworkGenerations {
    private NetworkGenerations() {
    }

    /**
     * getGeneration returns only UNKNOWN and TWO_G to FIVE_G; the service states never come from a
     * network type here.
     */
    public enum Generation {
        UNKNOWN,
        OUT_OF_SERVICE,
        EMERGENCY_CALLS_ONLY,
        CELL_RADIO_OFF,
        TWO_G,
        THREE_G,
        THREE_POINT5_G,
        FOUR_G,
        FIVE_G
    }

    /** Which family of signal-strength figures a network type reports. */
    public enum StrengthType {
        UNKNOWN,
        GSM,
        CDMA,
        WCDMA,
        TDSCDMA,
        LTE,
        NR
    }

    /**
     * Same as getGeneration.
     */
    public static Generation fromCode(int networkType) {
        return getGeneration(networkType);
    }

    public static Generation getGeneration(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            // CDMA and 1xRTT count as 2G, while EVDO and EHRPD count as 3G; all of them report
            // CDMA strength.
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return Generation.TWO_G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            // TD_SCDMA is 3G and has its own TDSCDMA strength family.
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return Generation.THREE_G;
            // The HSPA family is 3.5G here, but its strength is read as WCDMA.
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return Generation.THREE_POINT5_G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN counts as 4G, yet getStrengthType has no case for it and gives UNKNOWN.
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return Generation.FOUR_G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return Generation.FIVE_G;
            // This covers NETWORK_TYPE_UNKNOWN and any type not listed, including types newer than
            // this table.
            default:
                return Generation.UNKNOWN;
        }
    }

    /**
     * It takes an Integer, so a missing type gives UNKNOWN instead of throwing on unboxing.
     */
    public static StrengthType getStrengthType(Integer networkType) {
        if (networkType == null) {
            return StrengthType.UNKNOWN;
        }
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return StrengthType.GSM;
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return StrengthType.CDMA;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return StrengthType.WCDMA;
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return StrengthType.TDSCDMA;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return StrengthType.LTE;
            case TelephonyManager.NETWORK_TYPE_NR:
                return StrengthType.NR;
            default:
                return StrengthType.UNKNOWN;
        }
    }

    public static String nameOf(int networkType) {
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS: return "GPRS";
            case TelephonyManager.NETWORK_TYPE_EDGE: return "EDGE";
            case TelephonyManager.NETWORK_TYPE_UMTS: return "UMTS";
            case TelephonyManager.NETWORK_TYPE_CDMA: return "CDMA";
            case TelephonyManager.NETWORK_TYPE_EVDO_0: return "EVDO_0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A: return "EVDO_A";
            case TelephonyManager.NETWORK_TYPE_1xRTT: return "1xRTT";
            case TelephonyManager.NETWORK_TYPE_HSDPA: return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA: return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_HSPA: return "HSPA";
            case TelephonyManager.NETWORK_TYPE_IDEN: return "IDEN";
            case TelephonyManager.NETWORK_TYPE_EVDO_B: return "EVDO_B";
            case TelephonyManager.NETWORK_TYPE_LTE: return "LTE";
            case TelephonyManager.NETWORK_TYPE_EHRPD: return "EHRPD";
            case TelephonyManager.NETWORK_TYPE_HSPAP: return "HSPAP";
            case TelephonyManager.NETWORK_TYPE_GSM: return "GSM";
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA: return "TD_SCDMA";
            case TelephonyManager.NETWORK_TYPE_IWLAN: return "IWLAN";
            case TelephonyManager.NETWORK_TYPE_NR: return "NR";
            // Unlisted types fall back to "UNKNOWN", as in the other switches.
            default: return "UNKNOWN";
        }
    }

    public static String getPhoneTypeName(int phoneType) {
        switch (phoneType) {
            case TelephonyManager.PHONE_TYPE_GSM: return "GSM";
            case TelephonyManager.PHONE_TYPE_CDMA: return "CDMA";
            case TelephonyManager.PHONE_TYPE_SIP: return "SIP";
            // PHONE_TYPE_NONE and any unlisted type both give "NONE".
            default: return "NONE";
        }
    }
}
