/*
 * Drives a repeating RTC_WAKEUP alarm that keeps the VoIP service up: each firing either launches
 * VoipStarterActivity when the service is down or asks the running service to refresh. The alarm
 * manager, pending intent and service reference are static, so every instance shares them,
 * including the one the system creates for each broadcast. setContext must be called before
 * fireAlarmEverySeconds, which otherwise returns without scheduling.
 */
package net.obvovan.cloudonixsdk.utils.managers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.util.Calendar;

import net.obvovan.cloudonixsdk.service.VoipService;
import net.obvovan.cloudonixsdk.utils.SDKLogger;
import net.obvovan.cloudonixsdk.utils.Utils;

public class SipAlarmTimer extends WakefulBroadcastReceiver {

    private static final String TAG = SipAlarmTimer.class.getSimpleName();

    private static SipAlarmTimer timerInstance;
    private static AlarmManager alarmManager;
    private static PendingIntent mAlarmIntent;
    private static VoipService   mContext;


    /**
     * Lazily created on first call, without synchronization.
     */
    public static SipAlarmTimer getInstance() {
        if (timerInstance == null) {
            timerInstance = new SipAlarmTimer();

        }
        return timerInstance;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        SDKLogger.d(TAG, "OnReceive");

        if( !Utils.isVoipRunning(context)){
            SDKLogger.d(TAG, "Service is not running");
            Intent starterActivity = new Intent(context, VoipStarterActivity.class);
            starterActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                                     Intent.FLAG_ACTIVITY_CLEAR_TASK);

            context.startActivity(starterActivity);
        }else{
            SDKLogger.d(TAG, "Service running - refresh");
            if(mContext != null){
                mContext.doAction("net.obvovan.cloudonixsdk.REFRESH");
            }
        }
    }


    public void setContext(VoipService context){
        mContext = context;
    }


    /**
     * Set an alarm by fired repeatedly every seconds
     *
     * @param timeSeconds
     *         how long between consecutive alarmfirings
     */
    public void fireAlarmEverySeconds(int timeSeconds) {
        SDKLogger.d(TAG, "Wake up every: " + timeSeconds + " seconds");
        // For example, with timeSeconds 30 the first firing is 30 s from now and the repeat
        // interval is 30000 ms.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, timeSeconds);

        // When the alarm first fires
        long   startAt      = calendar.getTimeInMillis();
        // How long between consecutive alarmfirings
        long   repeatAfter  = 1000*timeSeconds;

        if(mContext == null) return;

        if(alarmManager == null) {
            alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        }
        // Any earlier alarm is cancelled first, so only one repeating alarm stays scheduled, and
        // the same pending intent (request code 0) is reused.
        cancelAlarmEverySeconds();

        if(mAlarmIntent == null) {
            Intent intent = new Intent(mContext, SipAlarmTimer.class);
            mAlarmIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
        }
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startAt, repeatAfter, mAlarmIntent);

    }


    /**
     * Cancel any previously set alarm.
     */
    public void cancelAlarmEverySeconds() {
        // Does nothing until an alarm has been scheduled at least once.
        if(alarmManager == null) return;
        if(mAlarmIntent != null) {
            alarmManager.cancel(mAlarmIntent);
        }

    }
}
