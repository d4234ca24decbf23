/*
 * On boot completion, launches VoipStarterActivity in a new, cleared task unless the VoIP service
 * is already running; any other broadcast is only logged.
 */
package net.obvovan.cloudonixsdk.utils.managers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import net.obvovan.cloudonixsdk.utils.SDKLogger;
import net.obvovan.cloudonixsdk.utils.Utils;

public class SDKWrapperBroadcastsReceiver extends WakefulBroadcastReceiver {
    private String TAG = SDKWrapperBroadcastsReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        SDKLogger.i(TAG, "onReceive accepted at SipSdkWrapper:" + intent.getAction() + " " + intent.getStringExtra("EVENT_TITLE"));
        // The starter activity, not the service, is launched here; it takes care of starting and
        // binding the service.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) &&
                !Utils.isVoipRunning(context)) {
            Intent starterActivity;
            SDKLogger.i(TAG, "Starting service");
            starterActivity = new Intent(context, VoipStarterActivity.class);
            starterActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                                     Intent.FLAG_ACTIVITY_CLEAR_TASK);

            context.startActivity(starterActivity);
        }
    }
}
