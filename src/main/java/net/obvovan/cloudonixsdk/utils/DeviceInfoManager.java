package net.obvovan.cloudonixsdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Gathers information about the device and the registered mobile operator (MCC/MNC).
 */
public class DeviceInfoManager {

    /**
     * Parses the MCC and MNC of the current network operator.
     *
     * @param context The Android context to use
     */
    public void getMMC(Context context) {
        TelephonyManager tel =  (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = tel.getNetworkOperator();
        // TextUtils.isEmpty covers both null and "", so substring is never called on a missing
        // operator string.
        if (!TextUtils.isEmpty(networkOperator)) {
            // handle MCC and MNC params
            int mcc = Integer.parseInt(networkOperator.substring(0, 3));
            // The MCC is the first three digits and the MNC is the rest, so "310260" gives mcc 310
            // and mnc 260. Non-digit input makes parseInt throw NumberFormatException.
            int mnc = Integer.parseInt(networkOperator.substring(3));
        }
    }
}
