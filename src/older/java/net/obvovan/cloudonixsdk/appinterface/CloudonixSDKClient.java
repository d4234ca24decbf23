package net.obvovan.cloudonixsdk.appinterface;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.obvovan.cloudonixsdk.api.interfaces.IVoIPObserver;
import net.obvovan.cloudonixsdk.api.models.RegistrationData;
import net.obvovan.cloudonixsdk.api.models.SDKConstants;
import net.obvovan.cloudonixsdk.api.models.StatisticsData;
import net.obvovan.cloudonixsdk.nativeif.NativeInterface;
import net.obvovan.cloudonixsdk.service.IVoipService;
import net.obvovan.cloudonixsdk.service.RegistrationDataParcel;
import net.obvovan.cloudonixsdk.service.VoipService;
import net.obvovan.cloudonixsdk.utils.SDKLogger;
import net.obvovan.cloudonixsdk.utils.StorageAndPrefsWrapper;
import net.obvovan.cloudonixsdk.utils.Utils;
import net.obvovan.cloudonixsdk.utils.managers.ConnectivityManager;
import net.obvovan.cloudonixsdk.utils.managers.VoipStarterActivity;

/**
 * The actual SDK class we use at the host application
 *
 * Minimal use requires 3 functions:
 * <ul>
 * <li>
 * initPreferences(context)
 * </li>
 * <li>
 * bind(context)
 * </li>
 * <li>
 * setConfiguration(regData)
 * </li>
 * </ul>
 * We expect that the user will register event listeners he's interested in by calling:
 * addEventsListener(new IVoIPObserver(){....})
 * But this is up to the user
 * If nothing happens check log level to be higher than 3-4 for verbose logs.
 *
 */
public class CloudonixSDKClient implements IVoIPObserver {
    /**
     * Intent that's broadcast when sip has started (and binded!!!)
     */
    public static final String CLOUDONIXSDK_SIP_STARTED_ACTION = "net.greenfieldtec.cloudonixsdk.SIP_STARTED";
    /**
     * Extra, used in intents, signals the CALL ID associated with the intent
     */
    public static final String EXTRA_CALL_KEY = "call_key";
    /**
     * Extra, used in intents, signals the contact we call (or are called by)
     */
    public static final String EXTRA_CALL_CONTACT = "call_contact";
    /**
     * Extra, used in intents, signals the type of this intent (see SDKConstants.CallType)
     * {@link SDKConstants.CallType}
     */
    public static final String EXTRA_CALL_TYPE = "call_type";
    /**
     * Extra, used in intents, signals the Session ID associated with the intent
     */
    public static final String EXTRA_CALL_SESSION_ID = "session_id";
    private static final String TAG = "CloudonixSDKClient";

    private static String packageName;
    private static CloudonixSDKClient mInstance = null;
    /**
     * This is the default incoming-call action until setAllowIncomingCallIntent replaces it.
     */
    private String mIncomingCallIntent = "net.obvovan.cloudonixsdk.CALL_INCOMING";
    private ServiceConnection mConnection = null;
    // Copied on write, so a listener may remove itself from inside its callback.
    private Set<IVoIPObserver> mEventsListeners = new CopyOnWriteArraySet<>();
    private boolean mIsStarted = false;
    private boolean mBound = false;
    private boolean mBindRequested = false;
    // The callbacks receiver is one for the process, whichever client registered it.
    private static boolean mReceiverRegistered = false;
    private IVoipService mBinder = null;
    private int mLogLevel = SDKLogger.LOG_LEVEL_WARN;
    private HashMap<ConfigurationKey, String> mPendingConf = new HashMap<>();
    Notification mPredefinedNotification = null;
    IBinder mService;
    Context mAppContext;
    private RegistrationDataParcel mRegistrationParcel;
    private boolean isControlAudioRoute;

    /**
     * When a Notification is set here, it takes precedence over anything set by
     * setNotificationResources.
     */
    public void setCustomNotification(Notification mPredefinedNotification) {
        this.mPredefinedNotification = mPredefinedNotification;
    }

    /**
     * "Singleton" pattern - single instance of the SDK class
     *
     * @param licenseKey The key that allows for SIP registration
     * @return The CloudonixSDKClient instance (single instance)
     */
    public static synchronized CloudonixSDKClient getInstance(String licenseKey) {
        // The license key is only used when the first instance is created. Later calls ignore
        // their argument until destroy() clears the instance.
        if (mInstance == null)
            mInstance = new CloudonixSDKClient(licenseKey);
        return mInstance;
    }

    /**
     * "Singleton" pattern - single instance of the SDK class
     *
     * @return The CloudonixSDKClient instance (single instance)
     */
    public static synchronized CloudonixSDKClient getInstance() {
        // This returns null before the first getInstance(licenseKey) and after destroy().
        return mInstance;
    }

    private CloudonixSDKClient(final String licenseKey) {
        mConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mBound = false;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {

                mBinder = IVoipService.Stub.asInterface(service);
                SDKLogger.i(TAG, "Service bound");
                mService = service;
                mBound = true;

                //Initialize and push license
                try {
                    // The service may already be initialized when this is a rebind. In that case
                    // the foreground step and the INITIALIZE action are skipped.
                    if (!mBinder.isInitialized()) {
                        // The service goes to the foreground before INITIALIZE is sent.
                        // onSipStarted later calls removeFromForeground to undo this.
                        mBinder.addToForegroundForInitialization();
                        mBinder.doAction("net.obvovan.cloudonixsdk.INITIALIZE");
                    }
                    // The license is pushed on every connect, including reconnects after the
                    // binder died, so the service always holds the key given at construction.
                    mBinder.setLicense(licenseKey);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                //Reset the "app is on" flag
                SharedPreferences sp;
                // mAppContext is already set here, because bind() assigns it before calling
                // bindService. The APP_IS_ON flag is set to true by startService and bind and
                // reset to false once the connection completes.
                sp = PreferenceManager.getDefaultSharedPreferences(mAppContext);
                SharedPreferences.Editor ed = sp.edit();
                SDKLogger.i(TAG, "Resetting app is on- service connected!!!");
                ed.putBoolean("APP_IS_ON", false);
                ed.apply();
            }
        };

    }

    /**
     * Init preferences API, must be called first in order to read any property
     *
     * @param context The application context (!!!)
     */
    public void initPreferences(Context context) {
        // This must run before setMediaResources, setConfiguration and dialRegistrationFree,
        // because they use StorageAndPrefsWrapper.getInstance().
        StorageAndPrefsWrapper.initWithContext(context);
    }

    /**
     * Listening to the SIP events, we should not really use this method as this check is done in all events
     *
     * @return True if the SIP service feels ready to work (binded), false otherwise
     */
    public boolean checkBinder() {
        // This method returns true only when a binder exists and its process is alive. A dead
        // binder triggers recovery but still returns false, so the operation that asked is dropped
        // rather than retried.
        if (mBinder != null) {
            //Sometimes it's not permanently bound, so rebind
            if (mService.isBinderAlive()) {
                return true;
            } else {
                mBound = false;
                // If the service process is still running, rebinding is enough. Otherwise a
                // starter activity is launched to bring the service back.
                if (Utils.isVoipRunning(mAppContext)) {
                    bind(mAppContext);
                } else {
                    mIsStarted = false;
                    SDKLogger.v(TAG, "2.Voip Not running!!!");
                    Intent dummyActivity = new Intent(mAppContext, VoipStarterActivity.class);
                    // The activity is started from the application context, which has no task of
                    // its own, so FLAG_ACTIVITY_NEW_TASK is required. CLEAR_TASK clears any task
                    // left over from an earlier launch.
                    dummyActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    SDKLogger.i(TAG, "2. Starting service from timer!!!");
                    mAppContext.startActivity(dummyActivity);
                }
                return false;
            }
        } else {
            return false;
        }
    }

    private boolean isLicenseSuccess;

    /**
     * Checks whether we got event of the license state and it's OK or not (see onLicense callback)
     *
     * @return True is it is, false otherwise
     * {@link IVoIPObserver#onLicense(LicensingState, String)}
     */
    public boolean checkLicense() {
        return isLicenseSuccess;
    }

    /**
     * Set the log level of the libs and SDK, possible values: LOG_NONE, LOG_ERROR, LOG_WARN, LOG_INFO, LOG_DEBUG, LOG_TRACE and LOG_VERBOSE
     * The higher the level the more logs get generated.
     *
     * @param level The logging level to set
     * {@link SDKLogger}
     */
    public void setLogLevel(int level) {
        // Only levels 0 to 6 are accepted, one for each level listed above. Anything else is
        // ignored without error. The local logger is updated even when the service is unbound.
        if ((level > SDKLogger.LOG_LEVEL_ALL) || (level < SDKLogger.LOG_LEVEL_OFF))
            return;

        mLogLevel = level;
        SDKLogger.setLogLevel(mLogLevel);

        if (checkBinder())
        try {
            mBinder.setLogLevel(level);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * This pushes every configuration value queued by setConfig while the service was unbound,
     * then commits them in one go. If the binder is unusable, it returns early and the queue is
     * kept for the next attempt.
     */
    private void pushConfigs() {
        if (!checkBinder()) return;

        // Each setConfig call here takes the bound branch, because checkBinder() just passed. So
        // no value is put back into the map that is being iterated.
        for (ConfigurationKey key : mPendingConf.keySet())
            setConfig(key, mPendingConf.get(key));
        commitConfig();
        // The queue is replaced rather than cleared, which leaves the map just iterated untouched.
        mPendingConf = new HashMap<>();
    }

    // ================ Pre-registration enabling API ===============
    /**
     * Pushes the given license key to the service
     * @param licenseKey String, mandatory license key
     */
    public void initWithLicenseKey(String licenseKey) {
        if (checkBinder()) try {
            mBinder.setLicense(licenseKey);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the action of the intent that will be invoked for incoming calls
     *
     * @param incomingCallIntent The incoming call's intent
     */
    public void setAllowIncomingCallIntent(final String incomingCallIntent) {
        mIncomingCallIntent = incomingCallIntent;
    }

    /**
     * Add the given event listener to events list, used to handle all the callbacks of IVoIPObserver
     *
     * @param listener The added IVoIPObserver interface
     * {@link IVoIPObserver}
     */
    public void addEventsListener(IVoIPObserver listener) {
        mEventsListeners.add(listener);
    }

    /**
     * Removed the given event listener from events list, this listener will not get called in the future
     *
     * @param listener The removed IVoIPObserver interface
     * {@link IVoIPObserver}
     */
    public void removeEventsListener(IVoIPObserver listener) {
        mEventsListeners.remove(listener);
    }

    /**
     * Destroy function, only meant for when the application closes
     */
    public void destroy() {
        // This stops SIP but leaves the service bound and the receiver registered.
        stop();
        mInstance = null;
    }

    /**
     * Tells if SIP initialized (service, etc...)
     *
     * @return True if initialized false otherwise
     */
    public boolean isInitialized() {
        if (checkBinder())
        try {
            return mBinder.isInitialized();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Configure the tone resources that we use in several places, all
     * are int resource IDs
     * @param context The application context (!!!)
     * @param busyTone The tone of call busy event
     * @param ringingTone The tone of ringing (incoming/outgoing)
     * @param alertTone The alert tone
     * @param endCallTone The tone that sounds when a call is ended
     * @param holdTone The tone that sounds while a call is on hold
     * @param beginHoldTone The tone that sounds when a call goes on hold
     * @param endHoldTone The tone that sounds when a call ends on hold
     */
    public void setMediaResources(Context context,
                                  int busyTone,
                                  int ringingTone,
                                  int alertTone,
                                  int endCallTone,
                                  int holdTone,
                                  int beginHoldTone,
                                  int endHoldTone){
        // The tone resource IDs are only stored here, under the media_* keys.
        StorageAndPrefsWrapper ed = StorageAndPrefsWrapper.getInstance();
        ed.putInt("media_busy_tone",busyTone);
        ed.putInt("media_ringing_tone",ringingTone);
        ed.putInt("media_alert_tone",alertTone);
        ed.putInt("media_end_call_tone",endCallTone);
        ed.putInt("media_hold_tone",holdTone);
        ed.putInt("media_begin_hold_tone",beginHoldTone);
        ed.putInt("media_end_hold_tone",endHoldTone);
    }

    /**
     * Start the service to listen for incoming calls, etc'
     *
     * @param context The application context (!!!)
     */
    public void startService(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), VoipService.class);
        SDKLogger.i(TAG,"Starting service!!!:"+System.currentTimeMillis());
        intent.setAction("net.obvovan.cloudonixsdk.INITIALIZE");
        // mAppContext is set here only when the service is actually started.
        if(!mIsStarted) {
            SharedPreferences sp;
            sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor ed = sp.edit();
            SDKLogger.i(TAG, "setting app is on- start service!!!");
            ed.putBoolean("APP_IS_ON", true);
            ed.apply();

            context.getApplicationContext().startService(intent);
            mAppContext=context.getApplicationContext();
        }
    }

    /**
     * Binds to the service we started,
     * This is normally called once some initial setup has been done: {@link #initPreferences(Context)}
     *
     * @param context The application context (!!!)
     */
    public void bind(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), VoipService.class);
        SDKLogger.i(TAG,"Binding service!!!:"+System.currentTimeMillis());
        intent.setAction("net.obvovan.cloudonixsdk.INITIALIZE");
        mAppContext=context.getApplicationContext();

        // The service is bound only once and only while the network is connected. The callback
        // receiver below is registered either way, once.
        if (!mBound && ConnectivityManager.isConnected(context)) {
            SharedPreferences sp;
            sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor ed = sp.edit();
            SDKLogger.i(TAG, "Setting app is on- service binded!!!");
            ed.putBoolean("APP_IS_ON", true);
            ed.apply();

            mBindRequested = mAppContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
        // The package prefix must be set first, because every action name in the filter starts
        // with it.
        setPackagePreffix(context);
        SipCallbacksReceiver callbacksReceiver = SipCallbacksReceiver.getInstance();
        callbacksReceiver.setCloudonixSDKClient(this);
        // Registered once, on the application context, until unbind().
        if (mReceiverRegistered)
            return;
        IntentFilter filter = new IntentFilter(getPackagePreffix() + SipCallbacksReceiver.INTENT_EVENT_CALLBACK);
        filter.addAction(getPackagePreffix() + SipCallbacksReceiver.INTENT_EVENT_CALLBACK);
        filter.addAction(getPackagePreffix() + SipCallbacksReceiver.BLUETOOTH_EVENT_CALLBACK);
        filter.addAction(getPackagePreffix() + SipCallbacksReceiver.AUDIO_ROUTE_EVENT_CALLBACK);

        // The exported/not-exported flag for receivers exists from API 33. RECEIVER_NOT_EXPORTED
        // limits delivery to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mAppContext.registerReceiver(callbacksReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mAppContext.registerReceiver(callbacksReceiver, filter);
        }
        mReceiverRegistered = true;
    }

    /**
     * Set package prefix for intents and storage
     * @param context The application context
     */
    public static void setPackagePreffix(Context context) {
        // The prefix is the package name plus an underscore, for example "com.example.app" becomes
        // "com.example.app_".
        packageName = context.getPackageName() + "_";
    }

    /**
     * Get the package prefix used in intents and storage
     * @return String containing the package intent prefix
     */
    public static String getPackagePreffix() {
        // This is null until setPackagePreffix has run, which bind() does.
        return packageName;
    }

    // ================ SIP state implementation ===============

    /**
     * Stops SIP
     * Stop does NOT unbind from service!!!
     */
    public void stop() {
        if (checkBinder())
            try {
                mBinder.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    /**
     * Shuts down the SIP service
     */
    public void shutdown() {
        if (checkBinder())
            try {
                mBinder.shutdown();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    public boolean isControlAudioRoute() {
        return isControlAudioRoute;
    }

    /**
     * when dial -> set default audioRoute according to isControlAudioRoute
     * true -> the audio route is not changed on dial.
     * false -> default, audio route is set to BLUETOOTH on dial
     * @param controlAudioRoute true - no route change on dial, false - route will be set to bluetooth
     */
    public void setControlAudioRoute(boolean controlAudioRoute) {
        isControlAudioRoute = controlAudioRoute;
    }

    /**
     * Creates a call to the given contact, has no actual effect if SIP isn't registered
     *
     * @param contactUri The correctly formatted contact Uri we call
     */
    public void dial(String contactUri) {

        // The route is changed before the binder check inside dial. setAudioRoute performs its own
        // check, so nothing happens if the service is unbound.
        if (!isControlAudioRoute()) {
            setAudioRoute(SDKConstants.AudioRoute.BLUETOOTH);
        }

        if (checkBinder() && contactUri != null)
            try {
                mBinder.dial(contactUri);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    /**
     * Creates a call to the given contact, has no actual effect if SIP isn't registered, and the Sip Headers list is attached to the INVITE as X headers
     *
     * @param contactUri       The correctly formatted contact Uri we call
     * @param UserHeadersList  List of sip Headers that user can attach as X headers to the INVITE, each header a name and value
     */
    public void dialWithHeaders(String contactUri, List<SIPHeader> UserHeadersList) {

        String headers = parseHeaders(UserHeadersList);

        if (!isControlAudioRoute()) {
            setAudioRoute(SDKConstants.AudioRoute.BLUETOOTH);
        }

        if (checkBinder() && contactUri != null && headers != null)
            try {
                mBinder.dialWithHeaders(contactUri, headers);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    /**
     * Headers are joined as name=value pairs separated by '&'. For example, [("X-A","1"),
     * ("X-B","2")] gives "X-A=1&X-B=2". An empty list gives "", and a null list throws
     * NullPointerException.
     */
    private String parseHeaders(List<SIPHeader> UserHeadersList) {
        StringBuilder builder = new StringBuilder();

        for (SIPHeader header : UserHeadersList) {
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(header.getName() + "=" + header.getValue());
        }
        return builder.toString();
    }

    /**
     * dial registration free - the token is sent in the X-Cloudonix-Session header
     * together with the account domain in the X-Cloudonix-Domain header
     * @param contactUri
     * @param token
     */
    public void dialRegistrationFree(String contactUri, String token) {
        if (!isControlAudioRoute()) {
            setAudioRoute(SDKConstants.AudioRoute.BLUETOOTH);
        }
        if (checkBinder() && contactUri != null && !TextUtils.isEmpty(token)) {

            try {
                // The domain comes from the last configuration set in this instance. If there is
                // none, it falls back to the stored account_server, and "" is used if nothing was
                // ever stored.
                String domain = mRegistrationParcel != null ? mRegistrationParcel.getDomain() : null;
                if(TextUtils.isEmpty(domain)){
                    domain = StorageAndPrefsWrapper.getInstance().getString("account_server", "");
                }

                List<SIPHeader> headersList = new ArrayList<>();
                headersList.add(new SIPHeader("X-Cloudonix-Session", token));
                headersList.add(new SIPHeader("X-Cloudonix-Domain", domain));
                String headers = parseHeaders(headersList);

                mBinder.dialWithHeaders(contactUri, headers);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Retrieve the state of call associated with the given callKey (ID)
     *
     * @param callKey The ID of the call we handle
     * @return The CallState enum of the call we handle
     * {@link CallState}
     */
    public CallState getCallState(String callKey) {
        String callState = null;
        if (checkBinder())
            try {
                callState = mBinder.getCallState(callKey);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        return Utils.parseCallState(callState);
    }

    /**
     * Retrieves the time the call was started (incoming, outgoing)
     *
     * @param callKey The ID of the call we handle
     * @return The call start time, or -1 if it can't be retrieved
     */
    public long getCallStartTime(String callKey) {
        // -1 means the start time could not be read, either because the service is unbound or the
        // remote call failed.
        long callStartTime = -1;
        if (checkBinder())
            try {
                callStartTime = mBinder.getCallStartTime(callKey);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        return callStartTime;
    }

    /**
     * Hangs up (or cancels) the call associated with the given call ID
     *
     * @param callKey callKey The ID of the call we handle
     */
    public void hangup(String callKey) {
        if (checkBinder() && callKey != null)
            try {
                mBinder.hangup(callKey);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    /**
     * Hangs up (or cancels) the call with given contact Uri
     *
     * @param url The contact Uri we call/talk to
     */
    public void hangupByUrl(String url) {
        int i;
        VoipCall[] calls = getCalls();
        // getCalls() returns null when the service is unbound. URLs are compared by exact string
        // equality, and every matching call of the snapshot is hung up (each hangup shortens the
        // live call list at once).
        if (calls == null)
            return;
        for (i = 0; i < calls.length; i++) {
            if (calls[i].url.equals(url)) {
                hangup(calls[i].key);
            }
        }
    }

    /**
     * Puts the call with given ID on/off hold
     *
     * @param callKey The ID of the call we handle
     */
    public void localHold(String callKey, boolean shouldHold){
        // Without connectivity, no hold request is sent. The exception is created only so that a
        // stack trace is written to the log.
        if (ConnectivityManager.isConnected(mAppContext)) {
            if (checkBinder() && callKey != null)
                try {
                    mBinder.localHold(callKey, shouldHold);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
        }else {
            try {
                throw new Exception("Called local hold without internet connection !!!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Enables or disables writing call statistics to the log
     *
     * @param shouldLog True to write statistics to the log, false otherwise
     */
    public void dumpStatisticsToLog(boolean shouldLog) {
        if (checkBinder())
            try {
                mBinder.dumpStatisticsToLog(shouldLog);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    /**
     * Checks whether we're registered
     *
     * @return True is it is, false otherwise
     */
    public boolean isRegistered() {
        if (checkBinder())
            try {
                return mBinder.isRegistered();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        return false;
    }

    /**
     * Mutes (or unmutes) for ALL the calls
     *
     * @param shouldMute True means mute them all false means unmute all
     */
    public void mute(boolean shouldMute){
        if (checkBinder())
            try {
                mBinder.mute(shouldMute);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    /**
     * mutes according to key
     *
     * @param key The ID of the call we handle
     */
    public void muteByKey(String key, boolean shouldMute) {
        if (checkBinder())
            try {
                mBinder.muteByKey(key, shouldMute);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    /**
     * gets the statistics for the call with given ID
     *
     * @param callKey The ID of the call
     * @return A returned StatisticsData instance that the user can use in the way he sees fit, all the possible fields we have in the StatisticsData object
     */
    public StatisticsData getStatistics(String callKey) {
        // This returns null when the service is unbound, when the key is null, or when the remote
        // call fails.
        if (checkBinder() && callKey != null)
            try {
                return mBinder.getStatistics(callKey).getStatisticsItem();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        return null;
    }

    /**
     * Instructs the SIP library to send the given DTMF key with a given callID
     *
     * @param callKey The ID of the call we handle
     * @param key    The ascii key (char form) we send, you need to know correct values
     */
    public void DTMF(String callKey, char key) {
        if (checkBinder())
            try {
                mBinder.DTMF(callKey, key);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    /**
     * Use this to enable/disable auto restart upon errors
     *
     * @param shouldRestart True for restart enabled, false otherwise
     */
    public void setAutoRestart(boolean shouldRestart) {
        if (checkBinder())
            try {
                mBinder.setAutoRestart(shouldRestart);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    /**
     * Change the WakeupTimer interval
     *
     * @param wakeupTimeInSeconds The new interval in seconds
     */
    public void setWakeupTime(int wakeupTimeInSeconds) {
        if (checkBinder())
            try {
                mBinder.setWakeupTime(wakeupTimeInSeconds);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    /**
     * Answer the call with given ID
     *
     * @param callKey The ID of the call we handle
     */
    public void answer(String callKey) {
        if (checkBinder() && callKey != null)
            try {
                mBinder.answer(callKey);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    /**
     * Reject the call with given ID
     *
     * @param callKey The ID of the call we handle
     */
    public void reject(String callKey) {
        if (checkBinder() && callKey != null)
            try {
                mBinder.reject(callKey);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    /**
     * Sets a specific config, we have a defined list of possible settings {@link IVoIPObserver.ConfigurationKey}
     * If the service isn't bound, the config is kept and pushed later
     *
     * @param key   The configuration we set
     * @param value A string representation of the value we want to give it
     */
    public void setConfig(ConfigurationKey key, String value) {
        if (checkBinder()) {
            try {

                SDKLogger.d(TAG,"setConfig: key: "+key+" => value: "+ value);

                mBinder.setConfig(key.toString(), value);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            // While the service is unbound, the value is kept until pushConfigs runs. Setting the
            // same key twice keeps only the last value.
            mPendingConf.put(key, value);
        }
    }

    /**
     * Given a RegistrationData instance, this method stores the account settings, passes them to the service
     * and starts SIP if it isn't started yet. Has no effect unless the service is bound and the license is OK.
     *
     * @param regData The RegistrationData instance we use to actually register with
     * {@link RegistrationData}
     */
    public void setConfiguration(RegistrationData regData) {
        // Unlike setConfig, nothing is queued when the service is unbound or the license is not
        // OK. The call is simply ignored, and nothing is written to storage.
        if (!checkBinder() || !checkLicense())
            return;
        SDKLogger.d(TAG,"Setting configuration");

        StorageAndPrefsWrapper prefs = StorageAndPrefsWrapper.getInstance();
        // These keys are read back elsewhere. account_server is the domain fallback in
        // dialRegistrationFree. The port is stored as a string, for example 5060 becomes "5060".
        prefs.putString("account_server", regData.getServerUrl());
        prefs.putString("account_username", regData.getUsername());
        prefs.putString("account_password", regData.getPassword());
        prefs.putBoolean("account_use_dns_srv", regData.isUseDnsSrv());
        prefs.putString("account_transport", regData.getTransportType().toString());
        prefs.putString("account_transport_port", String.valueOf(regData.getPort()));
        // The parcel is kept for registerAccount and for the domain of registration-free calls. It
        // is replaced on every successful setConfiguration.
        mRegistrationParcel = new RegistrationDataParcel(regData);
        try {
            mBinder.setConfiguration(mRegistrationParcel);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        NativeInterface.getInstance().networkStarted();
        // NativeInterface is started only while no onSipStarted has been seen, so configuring
        // again while SIP runs does not start it a second time.
        if (! isSipStarted) {
            // Start SIP only if it isn't running yet
            NativeInterface.getInstance().start();
        }
    }

    /**
     * Attempt an actual registration with a previously configured account.
     * Must call "setConfiguration" beforehand to "rememebr" the credentials.
     */
    public void registerAccount() {
        if (!checkBinder())
            return;
        SDKLogger.d(TAG,"Register account");

        try {
            if(mRegistrationParcel != null) {
                SDKLogger.d(TAG,"Setting account");
                mBinder.setAccount(mRegistrationParcel);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregister from current account
     */
    public void unregister() {
        if (checkBinder())
            try {
                mBinder.unregister();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    /**
     * Delete account settings
     */
    public void deleteAccount() {

        // This overwrites the stored account with empty credentials and a placeholder server over
        // UDP on port 5060. Because it goes through setConfiguration, it needs a bound service and
        // a good license.
        RegistrationData mRegdata = new RegistrationData();

        mRegdata.setDisplayName("");
        mRegdata.setPassword("");
        mRegdata.setUsername("");
        mRegdata.setServerUrl("8.8.8.8");
        mRegdata.setUseDnsSrv(false);
        mRegdata.setTransportType(RegistrationData.TransportType.TRANSPORT_TYPE_UDP);
        mRegdata.setPort(5060);

         setConfiguration(mRegdata);
    }

    /**
     * Commit config, this has no effect if the service isn't bound
     */
    public void commitConfig() {
        if (checkBinder())
            try {
                mBinder.commitConfig();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    /**
     * Set the output devices to a specific device
     *
     * @param route The device you want to set the audio to
     * {@link SDKConstants.AudioRoute}
     */
    public void setAudioRoute(SDKConstants.AudioRoute route){
        if (checkBinder())
            try {
                mBinder.setAudioRoute(route.toString());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }



    /**
     * Retrieve the current audio route setting (as defined by setAudioRoute)
     * Has no real connection to the actual output used (can be different since outputs change automatically!!!)
     *
     * @return The device that current audio routes to
     * {@link SDKConstants.AudioRoute}
     */
    public SDKConstants.AudioRoute getAudioRoute(){
        // EARPIECE is returned when the service is unbound or the remote call fails. Enum valueOf
        // throws IllegalArgumentException if the service reports a name that is not an AudioRoute.
        SDKConstants.AudioRoute result = SDKConstants.AudioRoute.EARPIECE;

        if (checkBinder())
            try {
                result = SDKConstants.AudioRoute.valueOf(mBinder.getAudioRoute());
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        return result;
    }

    boolean mNotificationUseBasicPrefs = true;
    boolean mNotificationAutoDisplay = true;
    int mNotificationReqId;
    int mNotificationSmallIcon;
    Bitmap mNotificationLargeIcon;
    String mNotificationTitle = "NA";
    String mNotificationText = "NA";
    Intent mNotificationIntent = new Intent();

    /**
     * When set to true, add foreground will automatically be called on call state, connected,
     * and will call removeFromForeground when the last call is finished
     *
     * @param shouldAutomate True means we automate the foreground/background actions otherwise no (default is true)
     */
    public void setNotificationAutoDisplay(boolean shouldAutomate) {
        mNotificationAutoDisplay = shouldAutomate;
    }

    /**
     * Mechanism that sets icons, text, etc for notifications (that pop when we're in the background)
     *
     * @param nintent                The intent that's invoked when the user presses the notification
     * @param notificationReqId       Notification ID
     * @param notificationSmallIcon   Icon that shows in notification menu
     * @param notificationLargeIcon   Icon that shows in notification center (bitmap form) in some OSs
     * @param notificationTitle_      Notification title
     * @param notificationText_       Any text you want to show
     */
    public void setNotificationResources(Intent nintent,
                                         int notificationReqId,
                                         int notificationSmallIcon,
                                         Bitmap notificationLargeIcon,
                                         String notificationTitle_,
                                         String notificationText_) {
        SDKLogger.i(TAG,"setNotificationResources:"+notificationTitle_);

        mNotificationReqId = notificationReqId;
        mNotificationLargeIcon = notificationLargeIcon;
        mNotificationSmallIcon = notificationSmallIcon;
        mNotificationTitle = notificationTitle_;
        mNotificationText = notificationText_;
        mNotificationIntent = nintent;
        // Using the full overload selects the extended foreground call, which passes the request
        // ID and the large icon.
        mNotificationUseBasicPrefs = false;
    }

    /**
     * Mechanism that sets icons, text, etc for notifications (that pop when we're in the background),
     * this one does not have LargeIcon or NotificationID set, those are automatically handled in the SDK
     *
     * @param nintent               The intent that's invoked when the user presses the notification
     * @param notificationSmallIcon Icon that shows in notification menu
     * @param notificationTitle_    Notification title
     * @param notificationText_     Any text you want to show
     */
    public void setNotificationResources(Intent nintent,
                                         int notificationSmallIcon,
                                         String notificationTitle_,
                                         String notificationText_) {
        SDKLogger.i(TAG,"setNotificationResources:"+notificationTitle_);

        mNotificationSmallIcon = notificationSmallIcon;
        mNotificationTitle = notificationTitle_;
        mNotificationText = notificationText_;
        mNotificationIntent = nintent;
        // Using the short overload selects the minimal foreground call. It does not pass the
        // request ID or the large icon.
        mNotificationUseBasicPrefs = true;
    }

    /**
     * Adds the SERVICE to foreground, this will be displayed to the user in the notification menu
     *
     * @return The service's result, false if the service isn't bound or the call failed
     */
    public boolean addToForeground() {
        SDKLogger.v(TAG,"addToForeground");
        if (checkBinder()) {
            try {
                // Order of precedence: a custom Notification first, then the resources from the
                // short setNotificationResources, then those from the full one. Whichever overload
                // ran last decides between the second and third.
                if (mPredefinedNotification != null) {
                    SDKLogger.v(TAG, "Predefined note");
                    return mBinder.addToForegroundWithNotification(mPredefinedNotification);
                } else if (mNotificationUseBasicPrefs) {
                    SDKLogger.v(TAG,"ATF Basic prefs:" + mNotificationTitle + " " + toString());
                    return mBinder.addToForegroundMinimal(mNotificationSmallIcon, mNotificationTitle, mNotificationText, mNotificationIntent);
                } else {
                    SDKLogger.v(TAG,"ATF Fallback " + toString());
                    return mBinder.addToForegroundExtended(mNotificationReqId, mNotificationSmallIcon, mNotificationLargeIcon, mNotificationTitle, mNotificationText, mNotificationIntent);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Make it a background service, no notifications get displayed
     */
    public void removeFromForeground() {
        if (checkBinder())
            try {
                mBinder.removeFromForeground();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    /**
     * Check whether bluetooth is available
     *
     * @return True if it is, false otherwise
     */
    public boolean isBluetoothEnabled() {
        // This returns false both when the service is unbound and when the remote call fails.
        boolean result = false;
        if (!checkBinder())
            return false;

        try {
            result = mBinder.isBluetoothAvailable();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * This flag only changes in onSipStarted and onSipStopped, and only while the binder is
     * usable. setConfiguration reads it to avoid starting SIP twice.
     */
    private boolean isSipStarted = false;

    // ================ IVoIPObserver implementation ===============
    @Override
    public void onSipStarted() {
        // Listeners are told about the start even when the binder is unusable. The state flag, log
        // level, broadcast and foreground removal only happen when it is usable.
        for (IVoIPObserver oIntf : mEventsListeners)
            oIntf.onSipStarted();
        if (!checkBinder())
            return;
        isSipStarted = true;
        // This re-sends the stored log level. A level set while the service was unbound reached
        // only the local logger.
        setLogLevel(mLogLevel);

        Intent i = new Intent(CLOUDONIXSDK_SIP_STARTED_ACTION);
        // This is sent only after a successful, bound SIP start, which is why the constant notes
        // that the service is bound.
        mAppContext.sendBroadcast(i);

        // This undoes the foreground state taken for initialization in onServiceConnected.
        removeFromForeground();
    }

    @Override
    public void onSipStartFailed() {
        for (IVoIPObserver oIntf : mEventsListeners)
            oIntf.onSipStartFailed();
    }

    @Override
    public void onRegisterState(RegisterState result, int expiry) {
        for (IVoIPObserver oIntf : mEventsListeners)
            oIntf.onRegisterState(result, expiry);
    }

    @Override
    public void onCallState(String callKey, CallState callState, String callUrl) {
        //Forward call state to all registered listeners
        for (IVoIPObserver oIntf : mEventsListeners)
            oIntf.onCallState(callKey, callState, callUrl);
        String currState = callState.toString();
        SDKLogger.i(TAG,"Call State:" + currState);
        // On an incoming call the notification is always shown, whatever mNotificationAutoDisplay
        // says. On connect it is shown only when automation is on.
        switch (callState) {
            case CALL_STATE_INCOMING:
                // These extras use their own key names, not the EXTRA_ constants. They are written
                // into the one shared notification intent, so each incoming call overwrites the
                // values of the previous one.
                mNotificationIntent.putExtra("call_id", callKey);
                mNotificationIntent.putExtra("call_number", callUrl);
                addToForeground();
                break;


            case CALL_STATE_CONFIRMED:
                //Bring us "up" to foreground with a notification
                if (mNotificationAutoDisplay)
                    addToForeground();
                break;

            case CALL_STATE_DISCONNECTEDDUETOBUSY:
            case CALL_STATE_DISCONNECTEDMEDIACHANGED:
            case CALL_STATE_DISCONNECTEDDUETONOMEDIA:
            case CALL_STATE_DISCONNECTEDDUETONETWORKCHANGE:
            case CALL_STATE_DISCONNECTED:
                // The foreground is dropped only when the last call has gone. While other calls
                // are still active, the notification stays.
                if (mNotificationAutoDisplay)
                    if (getNumberOfCalls() == 0)
                        removeFromForeground();
                break;
        }
    }

    @Override
    public void onLog(int level, String message) {
        for (IVoIPObserver oIntf : mEventsListeners)
            oIntf.onLog(level, message);
    }

    @Override
    public void onSipStopped() {
        for (IVoIPObserver oIntf : mEventsListeners)
            oIntf.onSipStopped();

        if (!checkBinder())
            return;
        isSipStarted = false;

        // A pending restart is finished here. restart() sets mRestarting and stops SIP; when the
        // stop is reported, the queued configuration is pushed while SIP is down, and only then is
        // SIP started again. The flag is cleared before start() so that a later, unrelated stop
        // does not trigger another restart.
        if (mRestarting) {
            pushConfigs();
            mRestarting = false;
            try {
                mBinder.start();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBluetoothState(BluetoothState btState) {
        for (IVoIPObserver oIntf : mEventsListeners)
            oIntf.onBluetoothState(btState);
    }

    @Override
    public void onAudioRouteChange(AudioRoute routestate) {
        for (IVoIPObserver oIntf : mEventsListeners)
            oIntf.onAudioRouteChange(routestate);
    }

    @Override
    public void onBluetoothBtnState(BluetoothButtonsState irState, String Command, String cmdChar, Integer cmdInt, Integer formatflag) {
        for (IVoIPObserver oIntf : mEventsListeners)
            oIntf.onBluetoothBtnState(irState, Command, cmdChar, cmdInt, formatflag);
    }

    @Override
    public void onNetworkLost() {
        for (IVoIPObserver oIntf : mEventsListeners)
            oIntf.onNetworkLost();
    }

    @Override
    public void onNetworkChanged() {
        for (IVoIPObserver oIntf : mEventsListeners)
            oIntf.onNetworkChanged();
    }

    @Override
    public void onNetworkRegained() {
        for (IVoIPObserver oIntf : mEventsListeners)
            oIntf.onNetworkRegained();
    }

    @Override
    public void onLicense(LicensingState ls, String msg) {
        // Any licensing state other than LICENSING_SUCCESS clears the flag. This blocks
        // setConfiguration, and therefore deleteAccount, until a successful license event arrives.
        isLicenseSuccess = (ls == LicensingState.LICENSING_SUCCESS);
        for (IVoIPObserver oIntf : mEventsListeners)
            oIntf.onLicense(ls, msg);
    }

    @Override
    public void onNATTypeDetected(NATType nattype) {
        for (IVoIPObserver oIntf : mEventsListeners)
            oIntf.onNATTypeDetected(nattype);

    }
    // ================ For Internal Use Only ===============

    /**
     * Retrieves the call intent in case we want the user to set it up, the SDK will invoke this intent for incoming calls
     *
     * @return The call intent we define for the user
     */
    public String getIncomingCallAction() {
        return mIncomingCallIntent;
    }

    /**
     * This flag is static, so it belongs to the class rather than to one instance. It keeps its
     * value across destroy() and a new getInstance(licenseKey).
     */
    static boolean mRestarting = false;

    /**
     * Allows us to immediately restart the sip, this will first stop SIP, then push all pending configs and start again
     */
    public void restart() {
        if (checkBinder()) {
            try {
                // The flag must be set before stop() is called, because onSipStopped may arrive
                // through the callback receiver and has to see it already set.
                mRestarting = true;
                mBinder.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Force SIP to re-register
     */
    public void enterActive() {
        if (checkBinder()) {
            try {
                mBinder.reregister();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set the android mic & speaker echo cancellation delay of the audio manager (needed for AEC)
     *
     * @param fixedEcDelay The delay in milliseconds
     */
    public void setEcFixedDelay(int fixedEcDelay) {
        if (checkBinder())
            try {
                mBinder.setEcFixedDelay(fixedEcDelay);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }


    // ================ No access to native functions ===============
    // ---------------- Queries ----------------
    public synchronized VoipCall[] getCalls() {

        if (!checkBinder())
            return null;

        // This builds a snapshot by first reading the call count and then querying each index with
        // separate remote calls. It returns an empty array when there are no calls. It returns
        // null when unbound or when any remote call fails.
        try {
            VoipCall[] result;
            int numOfCalls = mBinder.getNumberOfCalls();
            result = new VoipCall[numOfCalls];

            for (int i = 0; i < numOfCalls; i++) {

                result[i] = new VoipCall();
                result[i].key = mBinder.getCallKeyForIndex(i);
                result[i].url = mBinder.getCallUrl(result[i].key);
                String callState = mBinder.getCallState(result[i].key);
                result[i].callState = Utils.parseCallState(callState);
                result[i].startTime = mBinder.getCallStartTime(result[i].key);
                result[i].isMute = mBinder.getMute(result[i].key);
                result[i].sipCallId = mBinder.getSessionId(result[i].key);
            }

            return result;

        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Actual intent for incoming call due to event or a free incoming call
     *
     * @param caller_id         The contact Uri of the caller
     * @param sessionId        The Session ID received in the callstate event in order to keep working with it
     */
    public void notifyRegistrationFreeIncoming(String caller_id,
                                               String sessionId) {

        if (!checkBinder())
            return;

        Intent intentIncoming = new Intent();
        intentIncoming.setAction(mIncomingCallIntent);

        intentIncoming.putExtra(EXTRA_CALL_SESSION_ID, sessionId);
        intentIncoming.putExtra(EXTRA_CALL_CONTACT, caller_id);
        intentIncoming.putExtra(EXTRA_CALL_TYPE, "registration_free_call");

        // FLAG_ACTIVITY_NEW_TASK is what allows startActivity from the application context.
        intentIncoming.setFlags(Intent.FLAG_FROM_BACKGROUND);
        intentIncoming.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intentIncoming.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentIncoming.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PackageManager pm = mAppContext.getPackageManager();
        // If no activity handles the action, the intent is not fired. This avoids
        // ActivityNotFoundException.
        if (intentIncoming.resolveActivity(pm) != null) {
            SDKLogger.d(TAG, "onCallState free incoming call, firing intent");
            mAppContext.startActivity(intentIncoming);
        }
    }

    // ---------------- Queries ----------------
    public String getCallUrl(String callKey) {
        // This returns null when the service is unbound and "" when the remote call fails, so
        // callers can tell the two cases apart.
        if (!checkBinder())
            return null;

        try {
            return mBinder.getCallUrl(callKey);
        } catch (RemoteException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns 0 when unbound or when the remote call fails.
     */
    public int getNumberOfCalls() {
        if (!checkBinder())
            return 0;
        try {
            return mBinder.getNumberOfCalls();
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public String getCallKeyForIndex(int idx) {
        if (!checkBinder())
            return null;

        // As with getCallUrl, null means unbound and "" means the remote call failed.
        try {
            return mBinder.getCallKeyForIndex(idx);
        } catch (RemoteException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * mBound is cleared here because Android does not call onServiceDisconnected for an unbind the
     * client asks for. mBinder is kept. The callbacks receiver is unregistered, and the service is
     * unbound only if bind() asked to bind it (it does not offline). bind() must have run first so
     * that mAppContext is set.
     */
    public void unbind(){
        mBound = false;
        if (mReceiverRegistered) {
            mReceiverRegistered = false;
            mAppContext.unregisterReceiver(SipCallbacksReceiver.getInstance());
        }
        if (mBindRequested) {
            mBindRequested = false;
            mAppContext.unbindService(mConnection);
        }
    }


}
