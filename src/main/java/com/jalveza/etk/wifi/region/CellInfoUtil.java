/*
 * Reads the serving cell from TelephonyManager into a small int array and turns network-type
 * constants into short labels for display. cellInfo reports zeros where the platform gives no GSM
 * location or a negative value, and networkTypeName maps anything outside its list to a
 * placeholder.
 */
package com.jalveza.etk.wifi.region;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

/** Reads the serving cell and names the network technologies. */
public class CellInfoUtil {

    /** {cell id, network type, LAC} of the serving cell; 0 for what is unknown. */
    public static int[] cellInfo(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Java zero-fills the array, so any slot not set below stays 0.
        int[] cell = new int[3];
        cell[1] = telephonyManager.getNetworkType();
        // A location that is not GSM, or null, leaves the cell id and LAC at 0; the location is
        // read a second time for the cast.
        if (telephonyManager.getCellLocation() instanceof GsmCellLocation) {
            GsmCellLocation location = (GsmCellLocation) telephonyManager.getCellLocation();
            // The platform gives negative values for an unknown id; they become 0, e.g. -1 gives
            // 0.
            cell[0] = Math.max(location.getCid(), 0);
            cell[2] = Math.max(location.getLac(), 0);
        }
        return cell;
    }

    /** Name of a TelephonyManager network type, "--" when unknown. */
    public static String networkTypeName(int networkType) {
        // Types not listed, such as the CDMA ones, fall to the default; HSPAP is shown as HSPA+.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "HSPA+";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "GSM";
            default:
                return "--";
        }
    }
}
