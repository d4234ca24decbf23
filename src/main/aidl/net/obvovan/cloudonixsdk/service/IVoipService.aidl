package net.obvovan.cloudonixsdk.service;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import net.obvovan.cloudonixsdk.service.RegistrationDataParcel;
import net.obvovan.cloudonixsdk.service.StatisticsParcel;

/** Binder interface of VoipService, called by CloudonixSDKClient. */
interface IVoipService {
    void start();
    void setLogLevel(int logLevel);
    void setAccount(in RegistrationDataParcel regData);
    void setConfiguration(in RegistrationDataParcel regData);
    void stop();
    void shutdown();
    void dial(String number);
    void dialWithHeaders(String contactUrl, String headers);
    void hangup(String callKey);
    void answer(String callKey);
    void localHold(String callKey, boolean enable);
    void mute(boolean enable);
    void muteByKey(String callKey, boolean muteOn);
    void DTMF(String callKey, char number);
    void dumpStatisticsToLog(boolean flag);
    void setWakeupTime(int wakeupTimeInSeconds);
    void setAutoRestart(boolean enable);
    boolean getMute(String callKey);
    String getCallKeyForIndex(int index);
    void setConfig(String key, String value);
    void commitConfig();
    long getCallStartTime(String callKey);
    StatisticsParcel getStatistics(String callId);
    String getCallState(String callKey);
    void addToForegroundForInitialization();
    boolean addToForegroundMinimal(int icon, String title, String text, in Intent intent);
    boolean addToForegroundExtended(int notificationId, int smallIcon, in Bitmap largeIcon, String title, String text, in Intent intent);
    void removeFromForeground();
    boolean addToForegroundWithNotification(in Notification notification);
    int getNumberOfCalls();
    boolean isRegistered();
    boolean isInitialized();
    void setAudioRoute(String route);
    String getAudioRoute();
    void unregister();
    void reject(String callKey);
    boolean isBluetoothAvailable();
    void setLicense(String licenseKey);
    void reregister();
    void doAction(String doAction);
    String getCallUrl(String key);
    void setEcFixedDelay(int delay);
    String getSessionId(String key);
}
