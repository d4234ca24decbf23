/*
 * Short-lived starter screen that keeps the CPU and screen awake while it starts the VoIP service.
 * It polls every 100 ms until the service runs, then binds the client. It releases everything and
 * finishes either when the SIP_STARTED broadcast arrives or 100 ms after binding, whichever comes
 * first. A static flag lets only one instance run the sequence until release clears it. The
 * "APP_IS_ON" preference is true while it runs and false after release, and back and key presses
 * are swallowed throughout.
 */
package net.obvovan.cloudonixsdk.utils.managers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

import net.obvovan.cloudonixsdk.appinterface.CloudonixSDKClient;
import net.obvovan.cloudonixsdk.utils.SDKLogger;
import net.obvovan.cloudonixsdk.utils.StorageAndPrefsWrapper;
import net.obvovan.cloudonixsdk.utils.Utils;

public class VoipStarterActivity extends Activity {
    private final String TAG = VoipStarterActivity.class.getSimpleName();

    /**
     * Handler message codes: poll for the running service, then release and finish.
     */
    private static final int MSG_BIND_SERVICE = 0;
    private static final int MSG_RELEASE = 1;

    /**
     * Used both as the poll interval and as the delay between binding and release.
     */
    private static final int DEFAULT_BIND_DELAY = 100; // ms
    /**
     * Static, so it is shared by every instance; set by testAndSet and cleared only by
     * releaseStarterData.
     */
    private static boolean mRunning = false;

    private StarterHandler mStarterHandler;
    private StarterReceiver receiver;
    private PowerManager.WakeLock mWakeLock;
    private CloudonixSDKClient sdkClient;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKLogger.d(TAG, "onCreate");


        // Only the first instance since the last release proceeds. Others finish here with no
        // wake lock, no receiver and no service start.
        if (!testAndSet()) {
            finish();
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU running during startup and is released only in
        // releaseStarterData.
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        mWakeLock.acquire();

        //Receive intent when service started to finish dialog
        receiver = new StarterReceiver();
        // Sent once SIP has started; either this broadcast or MSG_RELEASE ends the activity, and
        // the other then finds receiver null.
        IntentFilter filter = new IntentFilter("net.greenfieldtec.cloudonixsdk.SIP_STARTED");
        filter.addAction("net.greenfieldtec.cloudonixsdk.SIP_STARTED");


        registerReceiver(receiver, filter);


        saveAppStatus(true);

        boolean isRestarted = false;
        try {
            SDKLogger.d(TAG, "Init SDK client instance");
            StorageAndPrefsWrapper.initWithContext(this);
            // StorageAndPrefsWrapper must be initialised before getInstance; the license is read
            // from the "sdk_license" preference.
            String license = StorageAndPrefsWrapper.getInstance().getString("sdk_license");
            sdkClient = CloudonixSDKClient.getInstance(license);

            sdkClient.startService(this);

            mStarterHandler = new StarterHandler(this);
            // The first poll happens 100 ms after starting the service.
            mStarterHandler.sendEmptyMessageDelayed(MSG_BIND_SERVICE, DEFAULT_BIND_DELAY);
            isRestarted = true;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Any exception during startup releases the wake lock and finishes the activity at once.
            if (!isRestarted) {
                releaseStarterData();
                finish();
            }
        }

    }


    /**
     * Returns true only when no starter was running, and marks one as running in either case.
     */
    synchronized boolean testAndSet() {
        boolean result = !mRunning;
        mRunning = true;
        return result;
    }


    private void saveAppStatus(boolean isAppOn) {
        // apply() writes asynchronously, so a read right after may still see the old value.
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean("APP_IS_ON", isAppOn);
        ed.apply();
    }


    // Force user to stay in dialog - disable back options
    @Override
    public void onBackPressed() {
        return;
    }


    // Force user to stay in dialog dissable menu/call/end buttons (for key down)
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }


    // Force user to stay in dialog  dissable menu/call/end buttons(for key longpress)
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return true;
    }


    /**
     * Destroyed before the release (e.g. on a configuration change), the starter releases what it
     * holds and stops polling; a new starter then begins again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending polls are removed so the handler never calls into a destroyed activity.
        if (mStarterHandler != null) {
            mStarterHandler.removeCallbacksAndMessages(null);
        }
        // A non-null receiver means release has not happened yet, which avoids releasing twice.
        if (receiver != null) {
            releaseStarterData();
        }
    }



    /**
     * Unregisters the receiver, clears APP_IS_ON, releases the wake lock and then clears the
     * running flag, so a new starter can proceed only after this instance has let go.
     */
    private void releaseStarterData() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }

        saveAppStatus(false);
        mWakeLock.release();
        mRunning = false;
    }


    /**
     * MSG_BIND_SERVICE polls until the service runs and then binds and schedules MSG_RELEASE;
     * MSG_RELEASE releases and finishes unless the receiver got there first.
     */
    private void handleWaiter(Message msg) {
        SDKLogger.d(TAG, "Handling message" + msg.what);
        if (msg.what == MSG_BIND_SERVICE) {

            if (Utils.isVoipRunning(this)) {
                SDKLogger.d(TAG, "Service is running");
                saveAppStatus(true);



                sdkClient.bind(getApplicationContext());

                mStarterHandler.sendEmptyMessageDelayed(MSG_RELEASE, DEFAULT_BIND_DELAY);

            } else {
                SDKLogger.d(TAG, "Sending start again");

                // Polling has no retry limit; it stops only when the service runs or the activity
                // is destroyed.
                mStarterHandler.sendEmptyMessageDelayed(MSG_BIND_SERVICE, DEFAULT_BIND_DELAY);

            }

        } else if (msg.what == MSG_RELEASE) {
            // release starter data if not done yet by the receiver
            if (receiver != null) {
                releaseStarterData();
                finish();

            }
        }
    }



    /**
     * Static with a weak reference, so queued messages don't keep a finished activity alive;
     * messages for a collected activity are dropped.
     */
    private static class StarterHandler extends Handler {
        private final WeakReference<VoipStarterActivity> activityWeakReference;

        private StarterHandler(VoipStarterActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VoipStarterActivity activity = activityWeakReference.get();
            if (activity != null) {
                activity.handleWaiter(msg);
            }
        }
    }

    /**
     * Inner class, so it calls the enclosing activity's release and finish directly.
     */
    private class StarterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SDKLogger.d(VoipStarterActivity.this.TAG, "onReceive");
            releaseStarterData();
            finish();
        }
    }
}
