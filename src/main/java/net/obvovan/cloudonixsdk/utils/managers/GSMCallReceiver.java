/*
 * Singleton BroadcastReceiver that turns phone state broadcasts into paired start and end calls on
 * one listener. mGsmCallActive is the only state: ringing or off-hook sets it and reports a start
 * only when it changes, and idle clears it and reports an end only if it was set. The listener can
 * be set before or after registerWithAndroid, and the flag changes even while no listener is set.
 */
package net.obvovan.cloudonixsdk.utils.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import net.obvovan.cloudonixsdk.utils.SDKLogger;

/**
 * Follows the phone's call state and tells the listener when a GSM call starts and when it ends.
 * A ringing or off-hook state starts a GSM call once; the idle state after it ends the call.
 */
public class GSMCallReceiver extends BroadcastReceiver {

    /**
     * Listener for GSM call start and end
     */
    public interface IGSMCallsListener {
        void gsmCallStarted();

        void gsmCallEnded();
    }

    private static final String TAG = GSMCallReceiver.class.getSimpleName();
    private static GSMCallReceiver mInstance = null;

    /**
     * Only one listener is kept; updateListener replaces it.
     */
    private IGSMCallsListener mListener;
    /**
     * True from the first ringing or off-hook state until the next idle state
     */
    private boolean mGsmCallActive;

    public static synchronized GSMCallReceiver getInstance() {
        if (mInstance == null) {
            mInstance = new GSMCallReceiver();
        }
        return mInstance;
    }

    private GSMCallReceiver() {
    }

    /**
     * Registers this receiver for phone state changes on the given context. A ringing state
     * followed by off-hook, or the same state delivered twice, starts the GSM call only once.
     */
    public void registerWithAndroid(Context context) {
        context.registerReceiver(this, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    public void updateListener(IGSMCallsListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the state extra gives null, which matches no branch and changes
        // nothing.
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        SDKLogger.d(TAG, "Phone state: " + state);
        // For example, RINGING, then OFFHOOK, then IDLE give one gsmCallStarted at RINGING,
        // nothing at OFFHOOK and one gsmCallEnded at IDLE.
        if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state) || TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            if (!mGsmCallActive) {
                mGsmCallActive = true;
                if (mListener != null) {
                    mListener.gsmCallStarted();
                }
            }
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && mGsmCallActive) {
            mGsmCallActive = false;
            if (mListener != null) {
                mListener.gsmCallEnded();
            }
        }
    }
}
