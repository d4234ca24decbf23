/*
 * Runs a native SIP/VoIP stack inside an Android service and exposes it to clients through the
 * IVoipService binder. The binder's methods mostly forward to the NativeInterface singleton and
 * manage audio mode, audio focus and routing through DialerMediaManager. Startup runs in steps: an
 * INITIALIZE action passes the service to the native layer, setLicense feeds LicenseManager, and a
 * successful onLicense starts the helpers. For a start flagged FROM_STARTER with a stored
 * registration, onLicense also replays saved settings and starts the stack. Native callbacks such
 * as onSipStarted, onCallState and onRegisterState become ordered in-package broadcasts, sent only
 * while a binding is counted. Network events that arrive during startup are held in one deferred
 * slot under the service's monitor and replayed once the stack reports it started, and binder
 * settings are persisted and replayed after each start.
 */
package net.obvovan.cloudonixsdk.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

import net.obvovan.cloudonixsdk.api.interfaces.IVoIPObserver;
import net.obvovan.cloudonixsdk.api.models.RegistrationData;
import net.obvovan.cloudonixsdk.api.models.SDKConstants;
import net.obvovan.cloudonixsdk.api.rest.responses.ConfigurationsResponse;
import net.obvovan.cloudonixsdk.appinterface.CloudonixSDKClient;
import net.obvovan.cloudonixsdk.appinterface.SipCallbacksReceiver;
import net.obvovan.cloudonixsdk.nativeif.NativeInterface;
import net.obvovan.cloudonixsdk.nativeif.R;
import net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics;
import net.obvovan.cloudonixsdk.nativeif.jniif.License;
import net.obvovan.cloudonixsdk.utils.SDKLogger;
import net.obvovan.cloudonixsdk.utils.StorageAndPrefsWrapper;
import net.obvovan.cloudonixsdk.utils.Utils;
import net.obvovan.cloudonixsdk.utils.managers.ConnectivityManager;
import net.obvovan.cloudonixsdk.utils.managers.DialerMediaManager;
import net.obvovan.cloudonixsdk.utils.managers.GSMCallReceiver;
import net.obvovan.cloudonixsdk.utils.managers.LicenseManager;
import net.obvovan.cloudonixsdk.utils.managers.SipAlarmTimer;

/**
 * Implements four callback roles: observer of the native stack, receiver of license results,
 * listener for audio focus loss, and listener for audio route changes. All of them end in native
 * calls or broadcasts from this class.
 */
public class VoipService extends Service implements IVoIPObserver, LicenseManager.LicenseCallback,
        DialerMediaManager.AudioFocusLostListener, DialerMediaManager.OnAudioRouteChangeListener {


    private static final String TAG = VoipService.class.getSimpleName();

    /** Action for initializing the service. */
    final static public String INTENT_SERVICE_INITIALIZE = "net.obvovan.cloudonixsdk.INITIALIZE";
    /** Action for refreshing the service registration. */
    final static public String INTENT_SERVICE_REFRESH = "net.obvovan.cloudonixsdk.REFRESH";
    /**
     * Keys read from the default SharedPreferences by addToForegroundForInitialization, not from
     * StorageAndPrefsWrapper. The initialization notification is shown only when
     * INITIALIZATION_ICON_KEY holds a value other than -1, and nothing in this class writes these
     * keys.
     */
    final static public String INITIALIZATION_CONTENT_TICKER_KEY = "VOIP_INITIALIZATION_CONTENT_TICKER_KEY";
    final static public String INITIALIZATION_CONTENT_TITLE_KEY = "VOIP_INITIALIZATION_CONTENT_TITLE_KEY";
    final static public String INITIALIZATION_CONTENT_TEXT_KEY = "VOIP_INITIALIZATION_CONTENT_TEXT_KEY";
    final static public String INITIALIZATION_ICON_KEY = "VOIP_INITIALIZATION_ICON_KEY";
    /**
     * Reassigned on every doAction call. Binder methods and observer callbacks that read it depend
     * on doAction having run once, from onStartCommand or from the first onBind.
     */
    private StorageAndPrefsWrapper prefs;
    /**
     * Created in onCreate on the main thread, so route messages posted by setAudioRoute from
     * binder or native threads are handled on that thread.
     */
    private AudioRouteHandler audioRouteHandler;

    /** Notification channel ID used on Android O and above. */
    final public static String NOTIFICATION_CHANNEL_ID = "obvovan.cloudonixsdk.channel";
    /** Notification channel name used on Android O and above. */
    final public static String NOTIFICATION_CHANNEL_NAME = "NotificationsChannel";

    /**
     * Static and mutable, so every instance sees the same value. It holds either "dial" or
     * Build.MODEL. When it equals Build.MODEL, onLicense and updateConfigsFromPreferences send
     * MAX_RATE as "8000".
     */
    public static String SRV_SENSIYA_WATCH_TYPE = "dial";

    /** Interval in seconds of the wake alarm. */
    private int mWakeupTime = SDKConstants.SEND_WAKEUP_ALARM_EVERY_SECONDS;
    /**
     * Set to true only in onSipStarted. It gates doAction in onBind and the INITIALIZE branch of
     * doAction. The binder's isInitialized asks the native layer instead of reading this field.
     */
    private boolean isInitialized;
    /**
     * Set by the INITIALIZE branch just before registerService, and nothing here clears it. Later
     * INITIALIZE intents are therefore ignored by this instance.
     */
    private boolean isServiceUp;

    /**
     * Shared by addToForegroundMinimal and addToForegroundWithNotification, so each replaces the
     * other's notification. The initialization notification uses id 2, and the extended variant
     * uses the caller's id.
     */
    private final int DEFAULT_NOTIFICATION_ID = 65653;
    /**
     * True from the binder start call until onSipStarted or onSipStartFailed. It is read and
     * written only under this object's monitor.
     */
    private boolean isStarting;

    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * NONE means no network event is waiting to be replayed.
     */
    private enum NetworkCommands{START, STOP, NONE, CHANGE};

    /**
     * Holds only the latest event deferred during startup. For example, STOP followed by START
     * while starting leaves START, so only networkStarted reaches the native layer.
     */
    private NetworkCommands mLastNetworkCommand = NetworkCommands.NONE;
    /**
     * Set by onAudioFocusLost and cleared when focus is taken for a call state, or when a client
     * un-holds a call after the loss. On un-hold the cleared flag triggers focus release, in-call
     * mode and the last route.
     */
    private boolean mLostAudioFocus;
    /**
     * Last route string given to setAudioRoute. It is reapplied after recovering from a focus loss
     * and after rejecting a call.
     */
    private String mLastAudioRoute;
    private boolean mHasAudioFocus;
    /**
     * Audio mode captured when focus is first taken for a call. A disconnect or a reject restores
     * it, but a disconnect turns a saved MODE_IN_COMMUNICATION into MODE_NORMAL.
     */
    private int mAudioModeBeforeTakingFocus;

    /**
     * Uses the same monitor as networkStopped, networkChanged and onSipStarted, so a network event
     * either becomes the deferred command or goes straight to the native layer, never both. When
     * sent, the native layer is told first, then ON_NETWORK_REGAINED is broadcast.
     */
    public void networkStarted() {
        synchronized (this) {
            if (isStarting) {
                mLastNetworkCommand = NetworkCommands.START;
            } else {
                NativeInterface.getInstance().networkStarted();
                onNetworkRegained();
            }
        }
    }

    /**
     * The mirror of networkStarted: ON_NETWORK_LOST is broadcast before the native layer hears of
     * the stop. During startup only STOP is recorded and nothing is broadcast.
     */
    public synchronized void networkStopped() {
        if (isStarting) {
            mLastNetworkCommand = NetworkCommands.STOP;
        } else {
            onNetworkLost();
            NativeInterface.getInstance().networkStopped();
        }

    }

    /**
     * During startup only CHANGE is recorded. Otherwise ON_NETWORK_CHANGED is broadcast, then the
     * native layer is told.
     */
    public synchronized void networkChanged() {
        if (isStarting) {
            mLastNetworkCommand = NetworkCommands.CHANGE;
        } else {
            onNetworkChanged();
            NativeInterface.getInstance().networkChanged();
        }
    }

    /**
     * Raised by onBind and onRebind and lowered by onUnbind. Both broadcast methods drop their
     * event when it is zero or less.
     */
    private int mBindCount = 0;
    /**
     * Read from the FROM_STARTER extra. When it is true and use_registration is stored, onLicense
     * replays the stored configuration and starts the stack, and onSipStarted sets the stored
     * account and then clears this flag.
     */
    private boolean registerFromStarter ;

    public VoipService() {
        SDKLogger.d(TAG, "VoipService CTOR!!!");
    }

    /**
     * START_STICKY lets the system recreate the service and call this with a null intent. In that
     * case doAction is skipped and registerFromStarter keeps its previous value. An intent without
     * extras also leaves the flag unchanged.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        SDKLogger.d(TAG, "OnStartCommand");
        super.onStartCommand(intent, flags, startId);

        if (intent != null) {
            // doAction runs before the FROM_STARTER extra is read, so the flag reflects this
            // intent only for callbacks that arrive afterwards.
            doAction(intent.getAction());
            if (intent.getExtras() != null) {
                registerFromStarter = intent.getBooleanExtra("FROM_STARTER", false);

            }
        }
        return START_STICKY;
    }

    /**
     * Performs an action specified in the command (initialize or refresh).
     *
     * @param action the string that contains the intent action to carry out.
     */
    public void doAction(String action) {
        // Re-initializes the preference wrapper on every call, because the binder methods rely on
        // prefs being set. A non-empty action that is neither INITIALIZE nor REFRESH, or an
        // INITIALIZE that fails its checks, only produces the log line.
        SDKLogger.d(TAG, "doAction " + action);
        StorageAndPrefsWrapper.initWithContext(this);
        prefs = StorageAndPrefsWrapper.getInstance();
        if (action != null && !action.isEmpty()) {
            // INITIALIZE takes effect only once per instance, and only when the app has set
            // APP_IS_ON. A second INITIALIZE finds isServiceUp true, falls to the REFRESH test,
            // and does nothing.
            if (action.equals(INTENT_SERVICE_INITIALIZE) && !isServiceUp && isServiceStarted()) {
                SDKLogger.d(TAG, "OnStartCommand: Starting service");
                if (!isInitialized) {
                    isServiceUp = true;
                    // Passes this service to the native layer. The flag is set first so that a
                    // repeated INITIALIZE cannot register twice.
                    NativeInterface.getInstance().registerService(this);
                }
            } else if (action.equals(INTENT_SERVICE_REFRESH) && isAutoRestart()) {
                SDKLogger.d(TAG, "OnStartCommand: Refreshing service");
                NativeInterface.getInstance().reregister();
            }
        } else {
            SDKLogger.d(TAG, "Got started without intent! Aborting");
            // A null or empty action, including one from a bind intent without an action, stops
            // the started service.
            stopSelf();
        }
    }

    /**
     * Checks the shared preferences if the APP_IS_ON flag is true.
     * @return bool value: true in case the service was started, false otherwise
     */
    private boolean isServiceStarted() {
        // Reads the default SharedPreferences, which is a store separate from
        // StorageAndPrefsWrapper. The flag defaults to false, so INITIALIZE is ignored until the
        // app writes APP_IS_ON.
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return sp.getBoolean("APP_IS_ON", false);
    }

    /**
     * Android calls onBind once per distinct binding intent, not once per client, so mBindCount
     * counts bound intents. Broadcasts are sent only while it is above zero. After the last client
     * of an intent unbound, a new bind of it comes to onRebind.
     */
    public IBinder onBind(Intent intent) {
        mBindCount++;
        SDKLogger.d(TAG, "onBind:" + intent.getAction() + " Initialized:" + isInitialized);
        // Only a bind that comes before initialization passes its action to doAction. Binding
        // alone therefore starts the stack only when the bind intent's action is INITIALIZE and
        // APP_IS_ON is set.
        if (!isInitialized && !isServiceUp){
            doAction(intent.getAction());
        }

        return serviceBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes Android call onRebind for later binds of the same intent, which
        // keeps mBindCount symmetric.
        mBindCount--;
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        mBindCount++;
    }

    @Override
    public void onCreate() {
        SDKLogger.d(TAG, "onCreate");
        // The handler must exist before any path can reach setAudioRoute.
        audioRouteHandler = new AudioRouteHandler(this);
        super.onCreate();
    }

    /**
     * Called on every successful license result. It registers a new CallsListener with the GSM
     * receiver and starts the media manager with this context. DialerMediaManager.create follows
     * later in onLicense.
     */
    private void initializeHelpers() {
        GSMCallReceiver.IGSMCallsListener mGSMCallsListener = new CallsListener(this);
        GSMCallReceiver.getInstance().registerWithAndroid(this);
        GSMCallReceiver.getInstance().updateListener(mGSMCallsListener);
        DialerMediaManager.startWithContext(this);
    }

    @SuppressLint("NewApi")
    private final IVoipService.Stub serviceBinder = new IVoipService.Stub() {

        @Override
        public void start() {
            // Opens the startup window during which network events are deferred, before the stack
            // can report. onSipStarted closes it, or onSipStartFailed.
            isStarting = true;
            NativeInterface.getInstance().start();
        }

        @Override
        public void setLogLevel(int logLevel) {
            SDKLogger.setLogLevel(logLevel);
            NativeInterface.getInstance().setLogLevel(logLevel);
        }

        @Override
        public void setAccount(RegistrationDataParcel regData) {
            // Stores only the use_registration flag, so a later start from the starter replays an
            // account. The replayed values come from the account_* keys read in
            // getLastConfigurations.
            prefs.putBoolean("use_registration", true);
            NativeInterface.getInstance().setAccount(
                    regData.getServerUrl(),
                    regData.getDomain(),
                    regData.getUsername(),
                    regData.getPassword(),
                    regData.getPort(),
                    regData.isUseDnsSrv(),
                    regData.getDisplayName(),
                    regData.getTransportType().toString(),
                    regData.getWorkflowType().toString()
            );
        }

        @Override
        public void setConfiguration(RegistrationDataParcel regData) {
            // Passes the same nine values as setAccount but leaves use_registration untouched.
            // onLicense uses this call on the starter path, and onSipStarted uses setAccount.
            NativeInterface.getInstance().setConfiguration(
                    regData.getServerUrl(),
                    regData.getDomain(),
                    regData.getUsername(),
                    regData.getPassword(),
                    regData.getPort(),
                    regData.isUseDnsSrv(),
                    regData.getDisplayName(),
                    regData.getTransportType().toString(),
                    regData.getWorkflowType().toString()
            );
        }

        @Override
        public void stop() {
            NativeInterface.getInstance().stop();
        }

        @Override
        public void shutdown() {
            NativeInterface.getInstance().shutdown();
        }

        @Override
        public void dial(String number) {
            // In-call mode is set before dialing. Without a Bluetooth route, the earpiece is
            // forced through setSpeaker directly, which runs on the calling thread and does not
            // update mLastAudioRoute.
            DialerMediaManager.getInstance().setAudioInCallMode();
            if (!DialerMediaManager.getInstance().isBluetoothRouteAvailable())
                setSpeaker(false);

            NativeInterface.getInstance().dial(number);
        }

        @Override
        public void dialWithHeaders(String contactUrl, String headers) {
            // Leaves audio mode and route alone. For these calls they are set by the call-state
            // callbacks, such as the STARTING branch of onCallState.
            NativeInterface.getInstance().dialWithHeaders(contactUrl, headers);
        }

        @Override
        public void hangup(String callKey) {
            NativeInterface.getInstance().hangup(callKey);
        }

        @Override
        public void answer(String callKey) {
            // In-call mode is applied before answering so audio opens in the right mode.
            DialerMediaManager.getInstance().setAudioInCallMode();
            NativeInterface.getInstance().answer(callKey);
        }

        @Override
        public void localHold(String callKey, boolean enable) {
            NativeInterface.getInstance().localHold(callKey, enable);

            // Resuming after a focus loss first releases focus, then puts the audio back in call
            // mode and reapplies the last route. Holding, or resuming when no loss was recorded,
            // only affects the native call.
            if (enable == false && mLostAudioFocus) {
                mLostAudioFocus = false;
                DialerMediaManager.getInstance().releaseAudioFocus();
                DialerMediaManager.getInstance().setAudioInCallMode();
                setAudioRoute(mLastAudioRoute);
            }
        }

        @Override
        public void mute(boolean enable) {
            NativeInterface.getInstance().mute(enable);
        }

        @Override
        public void muteByKey(String callKey, boolean muteOn) {
            NativeInterface.getInstance().muteByKey(callKey, muteOn);
        }

        @Override
        public void DTMF(String callKey, char number) {
            NativeInterface.getInstance().DTMF(callKey, number);
        }

        @Override
        public void dumpStatisticsToLog(boolean flag) {
            NativeInterface.getInstance().dumpStatisticsToLog(flag);
        }

        @Override
        public void setWakeupTime(int wakeupTimeInSeconds) {
            // Stores the interval, then cancels and restarts the alarm so the new value takes
            // effect at once. The alarm therefore runs after this call whatever the registration
            // state.
            VoipService.this.setWakeupTime(wakeupTimeInSeconds);
            VoipService.this.stopWakeAlarm();
            VoipService.this.startWakeAlarm();
        }

        @Override
        public void setAutoRestart(boolean enable) {
            VoipService.this.setAutoRestart(enable);
        }



        @Override
        public boolean getMute(String callKey) {
            // Only a native result of exactly 1 counts as muted, so 0 or any other value, such as
            // -1, returns false.
            int muted = NativeInterface.getInstance().getMute(callKey);
            if (muted == 1)
                return true;

            return false;
        }

        @Override
        public String getCallKeyForIndex(int index) {
            return VoipService.this.getCallKeyForIndex(index);
        }

        @Override
        public void setConfig(String key, String value) {
            // The key must be the name of a ConfigurationKey constant, or valueOf throws before
            // anything is stored or forwarded. Boolean settings are stored as true only for the
            // exact string "1", so "true" is stored as false. Each stored value is replayed by
            // updateConfigsFromPreferences after a later start.
            SDKLogger.d(TAG, "setConfig: key: " + key + " value: " + value);

            switch (ConfigurationKey.valueOf(key)){
                case USER_AGENT:
                    prefs.putString("user_agent",value);
                    break;
                case USE_OPUS:
                    prefs.putBoolean("use_opus", value.equals("1"));
                    break;
                case USE_G711:
                    prefs.putBoolean("use_g711", value.equals("1"));
                    break;
                case USE_G722:
                    prefs.putBoolean("use_g722", value.equals("1"));
                    break;
                case USE_ILBC:
                    prefs.putBoolean("use_ilbc", value.equals("1"));
                    break;
                case MIN_RATE:
                    prefs.putString("min_rate",value);
                    break;
                case MAX_RATE:
                    prefs.putString("max_rate",value);
                    break;
                case ENABLE_ICE:
                    prefs.putBoolean("enable_ice",value.equals("1"));
                    break;
                case ENABLE_NAT:
                    prefs.putBoolean("enable_nat",value.equals("1"));
                    break;
                case ENABLE_STUN:
                    prefs.putBoolean("enable_stun",value.equals("1"));
                    break;
                case DISABLE_SECURE_SIPS:
                    prefs.putBoolean("disable_secure_sip",value.equals("1"));
                    break;
                case STUN_SERVER:
                    prefs.putString("stun_server",value);
                    break;
                case NO_MEDIA_PERIOD:
                    prefs.putString("no_media_period",value);
                    break;
                case SENSIYA_WATCH_TYPE:
                    // A value of "1" records the device model, and anything else records "dial".
                    // The static field is updated as well, so the MAX_RATE cap applies on the next
                    // comparison in onLicense or updateConfigsFromPreferences.
                    if (value.equals("1")) {
                        prefs.putString("seniya_watch_type", Build.MODEL);
                        SRV_SENSIYA_WATCH_TYPE = Build.MODEL;
                    }
                    else {
                        prefs.putString("seniya_watch_type", "dial");
                        SRV_SENSIYA_WATCH_TYPE = "dial";
                    }
                    break;
                default:
                    SDKLogger.e(TAG, "Unknown configuration item");
                    break;
            }
            // The raw pair is forwarded after the switch for every enum key, including the default
            // case. The native layer applies it only after commitConfig.
            NativeInterface.getInstance().setConfig(key, value);
        }

        @Override
        public void commitConfig() {
            NativeInterface.getInstance().commitConfig();
        }

        @Override
        public long getCallStartTime(String callKey) {
            return NativeInterface.getInstance().getCallStartTime(callKey);
        }

        @Override
        public StatisticsParcel getStatistics(String callId) {
            // The native call fills the new ChannelStatistics as an out-parameter, and the result
            // is wrapped in a parcel for return across the binder.
            ChannelStatistics stats = new ChannelStatistics();
            NativeInterface.getInstance().getStatistics(callId, stats);
            return new StatisticsParcel(stats);
        }

        // Tears down in order: the foreground notification, the media manager if it was created,
        // connectivity, the started state, and then the wake alarm. Android does not destroy the
        // service while clients remain bound, even after stopSelf.
        public void stopService() {
            removeFromForeground();

            if (DialerMediaManager.getInstance() != null)
                DialerMediaManager.getInstance().StopDialerMediaManager();

            ConnectivityManager.getInstance().stopConnectivityManager();

            stopSelf();

            stopWakeAlarm();
        }

        @Override
        public String getCallState(String callKey) {
            // A null key returns "IDLE" without asking the native layer.
            if (callKey == null) {
                return "IDLE";
            }
            return NativeInterface.getInstance().getCallState(callKey);
        }

        @Override
        public void addToForegroundForInitialization(){
            // Reads the notification texts from the default SharedPreferences, falling back to the
            // built-in strings. The large icon is the stored drawable scaled to 128 by 128 pixels
            // without filtering, and the notification is posted under id 2.
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(VoipService.this);

            if (sp.getInt(INITIALIZATION_ICON_KEY, -1) != -1) {
                // Show a notification icon and text while the service is initializing
                int iconId = sp.getInt(INITIALIZATION_ICON_KEY, R.drawable.sip_initializing);
                Bitmap icon = BitmapFactory.decodeResource(getResources(), iconId);
                String contentTitle = sp.getString(INITIALIZATION_CONTENT_TITLE_KEY, "SIP Service");
                String ticker = sp.getString(INITIALIZATION_CONTENT_TICKER_KEY, "Starting");
                String contentText = sp.getString(INITIALIZATION_CONTENT_TEXT_KEY, "Initialization in progress");

                Notification notification = getNotificationsBuilder()
                        .setContentTitle(contentTitle)
                        .setTicker(ticker)
                        .setContentText(contentText)
                        .setSmallIcon(iconId)
                        .setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
                        .setOngoing(true).build();

                startForeground(2, notification);
            }
        }

        @Override
        public boolean addToForegroundMinimal(int icon, String title, String text, Intent intent) {
            final NotificationCompat.Builder builder = getNotificationsBuilder();

            // Request code 0 with FLAG_UPDATE_CURRENT means an equal intent reuses the existing
            // PendingIntent and has its extras replaced. This holds across this method and
            // addToForegroundExtended.
            final PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT); // intent will be received in your preferred activity

            builder.setSmallIcon(icon);
            builder.setContentText(text);
            builder.setContentTitle(title);
            builder.setContentIntent(contentIntent);

            SDKLogger.d(TAG, "Adding to foreground:" + title + " " + text);
            startForeground(DEFAULT_NOTIFICATION_ID, builder.build());
            return true;
        }

        @Override
        public boolean addToForegroundExtended(int notificationId, int smallIcon,
                                               Bitmap largeIcon, String title, String text, Intent intent) {

            // Same PendingIntent handling as addToForegroundMinimal. The notification id comes
            // from the caller, so several extended notifications can coexist.
            final PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT); // intent will be received in your preferred activity

            final NotificationCompat.Builder builder = getNotificationsBuilder();

            builder.setSmallIcon(smallIcon);
            builder.setLargeIcon(largeIcon);
            builder.setContentText(text);
            builder.setContentTitle(title);
            builder.setContentIntent(contentIntent);

            SDKLogger.d(TAG, "Adding to foreground extended:" + title + " " + text);
            startForeground(notificationId, builder.build());
            return true;
        }

        // Before Android O the builder has no channel. From O on, the channel is created on every
        // call, which the platform treats as a no-op once it exists, and it must exist before
        // startForeground posts a notification bound to it.
        private NotificationCompat.Builder getNotificationsBuilder() {

            NotificationCompat.Builder builder;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
                builder = new NotificationCompat.Builder(getApplicationContext());
            }
            else {
                // The lowest importance a foreground service's notification may have.
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, importance);
                channel.setLightColor(Color.BLUE);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                manager.createNotificationChannel(channel);

                builder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);
                builder.setOngoing(true);
                builder.setPriority(NotificationCompat.PRIORITY_MIN);
                builder.setCategory(Notification.CATEGORY_SERVICE);
            }
            return builder;
        }

        @Override
        public void removeFromForeground() {
            SDKLogger.d(TAG, "Removing foreground");
            // Passing true also removes the notification.
            stopForeground(true);
        }

        @Override
        public boolean addToForegroundWithNotification(Notification notification) {
            SDKLogger.v(TAG, "Adding to foreground with notification");
            // Replaces any notification posted by addToForegroundMinimal, because both use the
            // same id.
            VoipService.this.startForeground(DEFAULT_NOTIFICATION_ID, notification);
            return true;
        }

        @Override
        public int getNumberOfCalls() {
            return VoipService.this.getNumberOfCalls();
        }

        @Override
        public boolean isRegistered() {
            // The native layer reports flags as ints, and only 1 counts as true.
            return NativeInterface.getInstance().isRegistered() == 1;
        }

        @Override
        public boolean isInitialized() {
            // Asks the native layer, unlike VoipService.isInitialized, which reads the Java-side
            // flag set by onSipStarted.
            return NativeInterface.getInstance().isInitialized() == 1;
        }

        @Override
        public void setAudioRoute(String route) {
            VoipService.this.setAudioRoute(route);
        }

        @Override
        public String getAudioRoute() {
            // Checks run in priority order. With the speaker on and a headset plugged in, the
            // result is "SPEAKER". "EARPIECE" is returned when none of the three checks hold.
            String audioRoute;
            if (DialerMediaManager.getInstance().isSpeakerOn()) {
                audioRoute = "SPEAKER";
            } else if (DialerMediaManager.getInstance().isAudioThruBluetooth()) {
                audioRoute = "BLUETOOTH";
            } else if (DialerMediaManager.getInstance().isHeadsetConnected()) {
                audioRoute = "HEADSET";
            } else {
                audioRoute = "EARPIECE";
            }
            return audioRoute;
        }

        @Override
        public void unregister() {
            // Clearing use_registration stops starter restarts from replaying the account. The
            // alarm is cancelled directly instead of through stopWakeAlarm.
            prefs.putBoolean("use_registration", false);
            NativeInterface.getInstance().deleteAccount();

            SipAlarmTimer.getInstance().cancelAlarmEverySeconds();
        }

        @Override
        public void reject(String callKey) {
            // When focus is held, the mode saved when focus was taken is restored, focus is
            // released, and the last route is reapplied. The flag is cleared either way.
            NativeInterface.getInstance().reject(callKey);

            if (mHasAudioFocus) {
                DialerMediaManager.getInstance().setAudioMode(mAudioModeBeforeTakingFocus);
                DialerMediaManager.getInstance().releaseAudioFocus();
                setAudioRoute(mLastAudioRoute);
            }
            mHasAudioFocus = false;

        }

        @Override
        public boolean isBluetoothAvailable() {
            return DialerMediaManager.getInstance().isBluetoothRouteAvailable();
        }

        @Override
        public void setLicense(String licenseKey) {
            // Line breaks are stripped first, so a key pasted as "ab\r\ncd" becomes "abcd".
            // licenseManager must be set here before onLicense or handleLicense run, because both
            // read it. A null createLicense result is ignored by onCertificateLoaded.
            licenseKey = licenseKey.replace("\n", "").replace("\r", "");
            licenseManager = LicenseManager.getInstance(VoipService.this, licenseKey);
            licenseManager.setCallback(VoipService.this);
            onCertificateLoaded(licenseManager.createLicense());
        }

        @Override
        public void reregister() {
            NativeInterface.getInstance().reregister();
        }

        @Override
        public void doAction(String doAction) {
            VoipService.this.doAction(doAction);
        }

        @Override
        public String getCallUrl(String key) {
            // A null key returns an empty string without a native call.
            if (key == null) {
                return "";
            }
            return NativeInterface.getInstance().getCallUrl(key);
        }

        @Override
        public void setEcFixedDelay(int delay) {
           // The media manager exists only after a successful license, so before that the delay is
           // dropped.
           if(DialerMediaManager.getInstance() != null)
            DialerMediaManager.getInstance().setEcFixedDelay(delay);
        }

        public String getSessionId(String key) {
            return NativeInterface.getInstance().getSessionId(key);
        }

    };

    /**
     * Rebuilds the account from the account_* keys. Domain and workflow type are not read here and
     * keep whatever RegistrationData holds after construction. account_transport must hold a
     * TransportType name, or valueOf throws. An empty port becomes 0, and "5060" becomes 5060.
     */
    private RegistrationDataParcel getLastConfigurations() {
        SDKLogger.d(TAG, "getLastConfigurations");
        RegistrationData registrationData = new RegistrationData();
        registrationData.setServerUrl(prefs.getString("account_server", ""));
        registrationData.setUsername(prefs.getString("account_username", ""));
        registrationData.setDisplayName(prefs.getString("account_displayname", ""));
        registrationData.setPassword(prefs.getString("account_password", ""));
        registrationData.setUseDnsSrv(prefs.getBoolean("account_use_dns_srv", false));
        String transportType = prefs.getString("account_transport","");
        registrationData.setTransportType(RegistrationData.TransportType.valueOf(transportType));
        String portStr = prefs.getString("account_transport_port", "");
        int port = 0;
        if(!TextUtils.isEmpty(portStr))
            port = Integer.parseInt(portStr);
        registrationData.setPort(port);
        return new RegistrationDataParcel(registrationData);
    }

    private String getSdkVersion() {
        return NativeInterface.getInstance().getSdkVersion();
    }

    /**
     * The route must name a SDKConstants.AudioRoute constant. SPEAKER, EARPIECE and BLUETOOTH
     * become message codes 0, 1 and 2 for handleAudioRoute on the handler thread. Any other
     * constant sends nothing but is still stored as the last route.
     */
    private void setAudioRoute(String route) {
        SDKConstants.AudioRoute audioRoute = SDKConstants.AudioRoute.valueOf(route);

        SDKLogger.i("Bluetooth", "isScoOn:" + getAudioManager().isBluetoothScoOn());

        switch (audioRoute) {
            case SPEAKER:
                audioRouteHandler.sendEmptyMessage(0);
                break;
            case EARPIECE:
                audioRouteHandler.sendEmptyMessage(1);
                break;
            case BLUETOOTH:
                audioRouteHandler.sendEmptyMessage(2);
                break;
            default:
                break;
        }
        mLastAudioRoute = route;
    }

    /**
     * Maps handler codes onto DialerMediaManager routes: speaker and earpiece through setSpeaker,
     * Bluetooth directly.
     */
    private void handleAudioRoute(Message msg) {
        // Codes other than 0, 1 and 2 are ignored.
        switch (msg.what) {
            case 0:
                setSpeaker(true);
                break;
            case 1:
                setSpeaker(false);
                break;
            case 2:
                if (DialerMediaManager.getInstance() != null)
                    DialerMediaManager.getInstance().setAudioRoute(DialerMediaManager.AUDIO_ROUTE_BLUETOOTH);
                break;
        }
    }

    private String getCallKeyForIndex(int index) {
        return NativeInterface.getInstance().getCallKeyForIndex(index);
    }

    public int getNumberOfCalls() {
        return NativeInterface.getInstance().getNumberOfCalls();
    }

    /**
     * Records the last value given to setSpeaker. isSpeakerOn asks the media manager instead.
     */
    boolean mIsSpeakerOn;
    /**
     * Filled lazily by getAudioManager.
     */
    AudioManager mAudioManager;

    public boolean isSpeakerOn() {
        return DialerMediaManager.getInstance().isSpeakerOn();
    }

    public void setWakeupTime(int wakeupTime) {
        // Takes effect the next time startWakeAlarm runs.
        mWakeupTime = wakeupTime;
    }

    /**
     * Switch the audio route to speaker or to earpiece.
     * @param enable true if want the audio through the phone speaker
     */
    private void setSpeaker(boolean enable) {
        SDKLogger.i(TAG, "setSpeaker:" + enable);

        // Before the media manager exists, no route is set, but the recorded speaker state still
        // changes.
        if (DialerMediaManager.getInstance() != null) {
            if (enable == true) {
                DialerMediaManager.getInstance().setAudioRoute(DialerMediaManager.AUDIO_ROUTE_SPEAKER);
            } else {
                DialerMediaManager.getInstance().setAudioRoute(DialerMediaManager.AUDIO_ROUTE_EARPIECE);
            }
        }
        mIsSpeakerOn = enable;
    }

    private AudioManager getAudioManager() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        return mAudioManager;
    }

    @Override
    public void onSipStarted() {
        synchronized (this) {
            SDKLogger.i(TAG, "onSipStarted");
            broadcastEventCallback("ON_SIP_STARTED", new CallbackParams());

            updateConfigsFromPreferences();

            isStarting = false;
            if (mLastNetworkCommand != NetworkCommands.NONE) {
                switch (mLastNetworkCommand) {
                    case START:
                        NativeInterface.getInstance().networkStarted();
                        break;
                    case STOP:
                        NativeInterface.getInstance().networkStopped();
                        break;
                    case CHANGE:
                        NativeInterface.getInstance().networkChanged();
                        break;
                }
                mLastNetworkCommand = NetworkCommands.NONE;
            }
            isInitialized = true;
        }

        boolean useRegistration = prefs.getBoolean("use_registration", false);
        // Runs once per starter launch, because the flag is cleared before the stored account is
        // handed to the native layer.
        if (registerFromStarter && useRegistration) {
            registerFromStarter = false;
            RegistrationDataParcel regData = getLastConfigurations();
            NativeInterface.getInstance().setAccount(
                    regData.getServerUrl(),
                    regData.getDomain(),
                    regData.getUsername(),
                    regData.getPassword(),
                    regData.getPort(),
                    regData.isUseDnsSrv(),
                    regData.getDisplayName(),
                    regData.getTransportType().toString(),
                    regData.getWorkflowType().toString()
            );
        }

    }

    /**
     * Replays stored settings, falling back to defaults for keys never set. The defaults are Opus
     * on and G711, G722 and iLBC off, rates 8000 to 24000, ICE, NAT and STUN on, and secure SIP
     * disabled. On the watch model the maximum rate stays capped at 8000.
     */
    private void updateConfigsFromPreferences() {
        SRV_SENSIYA_WATCH_TYPE = prefs.getString("seniya_watch_type", "dial");
        String userAgent = prefs.getString("user_agent", "Greenfield");
        boolean useOpus = prefs.getBoolean("use_opus", true);
        boolean useG711 = prefs.getBoolean("use_g711", false);
        boolean useG722 = prefs.getBoolean("use_g722", false);
        boolean useIlbc = prefs.getBoolean("use_ilbc", false);
        String minAudioRate = prefs.getString("min_rate", "8000");
        // On the model recorded as the watch type, "8000" is sent even if max_rate stores "24000".
        String maxAudioRate = Build.MODEL.equals(SRV_SENSIYA_WATCH_TYPE) ? "8000" : prefs.getString("max_rate", "24000");
        boolean enableIce = prefs.getBoolean("enable_ice", true);
        boolean enableNat = prefs.getBoolean("enable_nat", true);
        boolean enableStun = prefs.getBoolean("enable_stun", true);
        String stunServer = prefs.getString("stun_server", "");
        String noMediaPeriod = prefs.getString("no_media_period", "");
        boolean disableSips = prefs.getBoolean("disable_secure_sip", true);

        NativeInterface.getInstance().setConfig("USER_AGENT", userAgent);
        NativeInterface.getInstance().setConfig("USE_OPUS", useOpus ? "1" : "0");
        NativeInterface.getInstance().setConfig("USE_G711", useG711 ? "1" : "0");
        NativeInterface.getInstance().setConfig("USE_G722", useG722 ? "1" : "0");
        NativeInterface.getInstance().setConfig("USE_ILBC", useIlbc ? "1" : "0");
        NativeInterface.getInstance().setConfig("MIN_RATE", minAudioRate);
        NativeInterface.getInstance().setConfig("MAX_RATE", maxAudioRate);
        NativeInterface.getInstance().setConfig("ENABLE_ICE", enableIce ? "1" : "0");
        NativeInterface.getInstance().setConfig("ENABLE_NAT", enableNat ? "1" : "0");
        NativeInterface.getInstance().setConfig("ENABLE_STUN", enableStun ? "1" : "0");
        // An empty STUN server or no-media period is not sent, so the native side keeps its own
        // value.
        if (!TextUtils.isEmpty(stunServer)) {
            NativeInterface.getInstance().setConfig("STUN_SERVER", stunServer);
        }
        if (!TextUtils.isEmpty(noMediaPeriod)) {
            NativeInterface.getInstance().setConfig("NO_MEDIA_PERIOD", noMediaPeriod);
        }
        NativeInterface.getInstance().setConfig("DISABLE_SECURE_SIPS", disableSips ? "1" : "0");
        // A single commit applies all the values staged above.
        NativeInterface.getInstance().commitConfig();
    }

    public void setAutoRestart(boolean enable) {
        prefs.putBoolean("auto_restart", enable);
    }

    private boolean isAutoRestart() {
        // Defaults to true, so REFRESH intents re-register until auto restart is turned off.
        return  prefs.getBoolean("auto_restart", true);
    }

    @Override
    public void onSipStartFailed() {
        synchronized (this) {
            isStarting = false;
        }
        broadcastEventCallback("ON_SIP_START_FAILED", new CallbackParams());
    }

    @Override
    public void onRegisterState(RegisterState result, int expiry) {
        // Clients receive the result's ordinal and the expiry. The alarm runs after
        // REGISTRATION_SUCCESS, and any other result stops it.
        broadcastEventCallback("ON_REGISTER_STATE", new CallbackParams(result.ordinal(), expiry));
        switch (result) {
            case REGISTRATION_SUCCESS:
                startWakeAlarm();
                break;
            default:
                stopWakeAlarm();
                break;
        }
    }

    private void startWakeAlarm() {
        SDKLogger.d(TAG, "SipAlarmTimer started alarm timer (User is registered)");
        SipAlarmTimer.getInstance().setContext(this);
        // The context is set before the instance is fetched, so the alarm timer can schedule with
        // this service. It fires every mWakeupTime seconds.
        SipAlarmTimer alarmTimer = SipAlarmTimer.getInstance();
        if (alarmTimer != null) {
            alarmTimer.fireAlarmEverySeconds(mWakeupTime);
        }
    }

    private void stopWakeAlarm() {
        SDKLogger.d(TAG, "SipAlarmTimer stopped alarm timer (User is not registered)");
        SipAlarmTimer alarmTimer = SipAlarmTimer.getInstance();
        if (alarmTimer != null) {
            alarmTimer.cancelAlarmEverySeconds();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        stopSelf();
    }

    /**
     * Static, because it uses only the native singleton. Only calls in MEDIAACTIVE state are held,
     * so of two calls, one media-active and one on local hold, only the first changes.
     */
    private static void holdAllActiveCalls() {
        int callsNumber = NativeInterface.getInstance().getNumberOfCalls();
        for (int i = 0; i < callsNumber; i++) {
            String key = NativeInterface.getInstance().getCallKeyForIndex(i);
            String cs = NativeInterface.getInstance().getCallState(key);

            if (Utils.parseCallState(cs) == IVoIPObserver.CallState.CALL_STATE_MEDIAACTIVE) {
                NativeInterface.getInstance().localHold(key, true);
            }
        }

    }

    @Override
    public void onCallState(String key, CallState callState, String contactUrl) {
        switch (callState) {
            case CALL_STATE_INCOMING:
                if (!mHasAudioFocus) {
                    mAudioModeBeforeTakingFocus = DialerMediaManager.getInstance().getAudioMode();
                    DialerMediaManager.getInstance().requestAudioFocus();
                    mLostAudioFocus = false;
                    mHasAudioFocus = true;

                }

                // Only the first call picks the route. A second incoming call during an active one
                // leaves the route unchanged.
                if (NativeInterface.getInstance().getNumberOfCalls() == 1) {
                    if (DialerMediaManager.getInstance().isBluetoothRouteAvailable()) {
                        setAudioRoute("BLUETOOTH");
                    } else setAudioRoute("EARPIECE");
                }
                break;

            case CALL_STATE_RINGING:
            case CALL_STATE_STARTING:
            case CALL_STATE_CONNECTING:
            case CALL_STATE_CALLING:
            case CALL_STATE_MEDIAACTIVE:
                if (!mHasAudioFocus) {
                    mAudioModeBeforeTakingFocus = DialerMediaManager.getInstance().getAudioMode();
                    DialerMediaManager.getInstance().requestAudioFocus();
                    mHasAudioFocus = true;
                    mLostAudioFocus = false;
                }
                stopWakeAlarm();
                break;
            case CALL_STATE_CONFIRMED:
                // A confirmed call stops any ringing or playback before focus is checked.
                DialerMediaManager.getInstance().stopPlaying();
                if (!mHasAudioFocus) {
                    mAudioModeBeforeTakingFocus = DialerMediaManager.getInstance().getAudioMode();
                    DialerMediaManager.getInstance().requestAudioFocus();

                    mHasAudioFocus = true;
                    mLostAudioFocus = false;
                }
                stopWakeAlarm();
                break;

            case CALL_STATE_DISCONNECTED:
            case CALL_STATE_DISCONNECTEDDUETOBUSY:
            case CALL_STATE_DISCONNECTEDDUETOTIMEOUT:
            case CALL_STATE_DISCONNECTEDMEDIACHANGED:
            case CALL_STATE_DISCONNECTEDDUETONOMEDIA:
            case CALL_STATE_DISCONNECTEDDUETONETWORKCHANGE:
                DialerMediaManager.getInstance().stopPlaying();
                if (mHasAudioFocus) {
                    // A call that began while the device was already in communication mode ends in
                    // normal mode instead of staying in communication mode.
                    if (mAudioModeBeforeTakingFocus == AudioManager.MODE_IN_COMMUNICATION) {
                        mAudioModeBeforeTakingFocus = AudioManager.MODE_NORMAL;
                    }

                    DialerMediaManager.getInstance().setAudioMode(mAudioModeBeforeTakingFocus);
                    DialerMediaManager.getInstance().releaseAudioFocus();
                } else
                    DialerMediaManager.getInstance().setAudioInNormalMode();

                if (NativeInterface.getInstance().getNumberOfCalls() < 1)
                    setAudioRoute("EARPIECE");

                mHasAudioFocus = false;
                startWakeAlarm();
                break;

            default:
                // Other states, such as hold, only stop playback.
                DialerMediaManager.getInstance().stopPlaying();
                break;
        }

        // Ringing starts after the switch, so focus has already been taken for RINGING.
        if (callState == CallState.CALL_STATE_RINGING)
            DialerMediaManager.getInstance().StartRinging();

        if (callState == CallState.CALL_STATE_STARTING) {
            // An outgoing call picks Bluetooth only when it is the sole call and a Bluetooth route
            // exists. Otherwise it picks the earpiece.
            if (NativeInterface.getInstance().getNumberOfCalls() == 1 && DialerMediaManager.getInstance().isBluetoothRouteAvailable())
                setAudioRoute("BLUETOOTH");
            else
                setAudioRoute("EARPIECE");
        }

        // Clients are told last, after the audio changes above have been made.
        broadcastEventCallback("ON_CALL_STATE", new CallbackParams(key, callState.toString(), contactUrl));
    }

    @Override
    public void onLog(int severity, String message) {
        broadcastEventCallback("ON_LOG", new CallbackParams(severity, message));
    }

    /**
     * Events raised while nothing is bound are lost, including ON_SIP_STARTED. The action is the
     * package prefix plus the callback constant, limited to this app's package, and sent as an
     * ordered broadcast without a permission. With null params only EVENT_TITLE is set, and unset
     * params arrive as 0 or null.
     */
    private void broadcastEventCallback(String eventTitle, CallbackParams cp) {

        if (mBindCount <= 0)
            return;

        final Intent intent = new Intent();
        intent.setAction(CloudonixSDKClient.getPackagePreffix() + SipCallbacksReceiver.INTENT_EVENT_CALLBACK);
        intent.setPackage(getPackageName());
        intent.putExtra("EVENT_TITLE", eventTitle);

        if (cp != null) {
            intent.putExtra("EVENT_INT_PARAM_0",cp.intParam0);
            intent.putExtra("EVENT_INT_PARAM_1",cp.intParam1);
            intent.putExtra("EVENT_INT_PARAM_2",cp.intParam2);
            intent.putExtra("EVENT_STRING_PARAM_0",cp.stringParam0);
            intent.putExtra("EVENT_STRING_PARAM_1",cp.stringParam1);
            intent.putExtra("EVENT_STRING_PARAM_2",cp.stringParam2);
        }
        sendOrderedBroadcast(intent,null);
    }

    /**
     * Carries only the route string, under the same binding gate as broadcastEventCallback.
     */
    private void sendAudioRouteChangeBroadcast(CallbackParams cp) {

        if (mBindCount <= 0)
            return;

        Intent intent = new Intent();
        intent.setAction(CloudonixSDKClient.getPackagePreffix() + SipCallbacksReceiver.AUDIO_ROUTE_EVENT_CALLBACK);
        intent.setPackage(getPackageName());
        if (cp != null) {
            intent.putExtra("EVENT_STRING_PARAM_0", cp.stringParam0);
        }

        sendOrderedBroadcast(intent, null);
    }

    /**
     * Generic broadcast payload whose slots depend on the event. ON_CALL_STATE uses three strings:
     * key, state and contact URL. ON_REGISTER_STATE uses two ints: ordinal and expiry. ON_LICENSE
     * and ON_LOG use an int and a string. ON_NAT_TYPE_DETECTED uses intParam0 only.
     */
    class CallbackParams {
        int intParam0;
        int intParam1;
        int intParam2;
        String stringParam0;
        String stringParam1;
        String stringParam2;

        CallbackParams(String param0, String param1, String param2) {
            stringParam0 = param0;
            stringParam1 = param1;
            stringParam2 = param2;
        }

        CallbackParams(int param0, int param1) {
            intParam0 = param0;
            intParam1 = param1;
        }

        CallbackParams() {

        }

        CallbackParams(String sParam0) {
            stringParam0 = sParam0;
        }

        CallbackParams(int iParam0, String sParam0) {
            stringParam0 = sParam0;
            intParam0 = iParam0;
        }
    }

    @Override
    public void onSipStopped() {
        // Null params mean only EVENT_TITLE is sent.
        broadcastEventCallback("ON_SIP_STOPPED", null);
    }

    @Override
    public void onBluetoothState(BluetoothState state) {
        //no implementation for now
    }

    @Override
    public void onAudioRouteChange(AudioRoute state) {
        //no implementation for now
    }

    @Override
    public void onBluetoothBtnState(BluetoothButtonsState state, String command, String eventName,
                                    Integer buttonID, Integer mode) {
        //no implementation for now
    }

    @Override
    public void onNetworkLost() {
        broadcastEventCallback("ON_NETWORK_LOST", new CallbackParams());
    }

    @Override
    public void onNetworkChanged() {
        broadcastEventCallback("ON_NETWORK_CHANGED", new CallbackParams());
    }

    @Override
    public void onNetworkRegained() {
        broadcastEventCallback("ON_NETWORK_REGAINED", new CallbackParams());
    }

    /**
     * Set by the binder's setLicense, and read by onLicense and handleLicense.
     */
    private LicenseManager licenseManager;

    @Override
    public void onLicense(LicensingState state, String description) {
        String message;
        if (state == LicensingState.LICENSING_SUCCESS) {
            prefs.putString("sdk_license", licenseManager.getLicenseKey());
            initializeHelpers();
            if (Build.MODEL.equals(SRV_SENSIYA_WATCH_TYPE))
                NativeInterface.getInstance().setConfig("MAX_RATE", "8000");

            ConnectivityManager.startWithService(this);

            DialerMediaManager.create(this);
            DialerMediaManager.registerAudioFocusLossListener(this);
            DialerMediaManager.setOnAudioChangeListener(this);
            message = "Success";
            handleLicense(description);

            boolean useRegistration = prefs.getBoolean("use_registration", false);
            // On the starter path, settings are replayed and committed before the stored account
            // is applied. The stack is then started directly, not through the binder, so
            // isStarting stays false and network events are not deferred during this start.
            if (registerFromStarter && useRegistration) {
                updateConfigsFromPreferences();
                RegistrationDataParcel regData = getLastConfigurations();
                NativeInterface.getInstance().setConfiguration(
                        regData.getServerUrl(),
                        regData.getDomain(),
                        regData.getUsername(),
                        regData.getPassword(),
                        regData.getPort(),
                        regData.isUseDnsSrv(),
                        regData.getDisplayName(),
                        regData.getTransportType().toString(),
                        regData.getWorkflowType().toString()
                );
                NativeInterface.getInstance().networkStarted();
                NativeInterface.getInstance().start();
            }
        } else {
            message = "Error";
        }

        broadcastEventCallback("ON_LICENSE", new CallbackParams(state.ordinal(), message));
    }

    @Override
    public void onNATTypeDetected(NATType type) {
        // Only the NAT type's ordinal is sent.
        CallbackParams params = new CallbackParams();
        params.intParam0 = type.ordinal();
        broadcastEventCallback("ON_NAT_TYPE_DETECTED", params);
    }

    public void handleLicense(String licenseKeyStr) {
        // Adds the native SDK version to the string passed to LicenseManager.
        licenseManager.handleLicense(licenseKeyStr, getSdkVersion());
    }

    @Override
    public void onCertificateLoaded(License license) {
        // A null license is ignored and the native layer keeps its current state.
        if (license != null)
            NativeInterface.getInstance().setLicense(license);
    }

    @Override
    public void onConfigurationsLoaded(ConfigurationsResponse configurations) {
        // Converts the response with Utils.configurationMapping before handing it to the native
        // layer.
        NativeInterface.getInstance().setDeviceConfigurations(Utils.configurationMapping(configurations));
    }

    @Override
    public void onCertificateError() {
        // Revokes the native license and reports LICENSING_KEY_REVOKED_ERROR.
        // onConfigurationsError does the same, so clients cannot tell the two failures apart.
        NativeInterface.getInstance().revokeLicense();
        broadcastEventCallback("ON_LICENSE", new CallbackParams(LicensingState.LICENSING_KEY_REVOKED_ERROR.ordinal(), "Error"));
    }

    @Override
    public void onConfigurationsError() {
        NativeInterface.getInstance().revokeLicense();
        broadcastEventCallback("ON_LICENSE", new CallbackParams(LicensingState.LICENSING_KEY_REVOKED_ERROR.ordinal(), "Error"));
    }

    /**
     * Puts the active calls on hold when the audio focus is lost.
     */
    @Override
    public void onAudioFocusLost() {
        // The flag is set first, so a client's later localHold with false restores focus, call
        // mode and route. The call count is re-read on each loop pass, and the hold test matches
        // holdAllActiveCalls.
        mLostAudioFocus = true;
        for (int i = 0; i < NativeInterface.getInstance().getNumberOfCalls(); i++) {
            String key = NativeInterface.getInstance().getCallKeyForIndex(i);
            if (Utils.parseCallState(NativeInterface.getInstance().getCallState(key)) == CallState.CALL_STATE_MEDIAACTIVE)
                NativeInterface.getInstance().localHold(key,true);

        }
    }

    @Override
    public void onAudioRouteChanged(String state) {
        // Forwards the new route string to clients.
        sendAudioRouteChangeBroadcast(new CallbackParams(state));
    }

    /**
     * Listens to GSM calls.
     * Active VoIP calls are put on hold while a GSM call is in progress and resumed after it ends.
     */
    private static class CallsListener implements GSMCallReceiver.IGSMCallsListener {

        private static final String TAG = "GSMCallListener";

        /**
         * Set once by the constructor. The null checks in both callbacks matter only when the
         * service passed in is null.
         */
        private VoipService mService;

        /**
         * CTor.
         *
         * @param service interface for a service.
         */
        CallsListener(VoipService service) {
            mService = service;
        }

        @Override
        public void gsmCallStarted() {
            // Media-active calls are held first, then the audio mode is forced to normal if it is
            // not already.
            if (mService == null) {
                return;
            }

            // For call hold, request hold for all no-hold calls
            holdAllActiveCalls();
            if (DialerMediaManager.getInstance().getAudioMode() != AudioManager.MODE_NORMAL)
                DialerMediaManager.getInstance().setAudioInNormalMode();
        }

        @Override
        public void gsmCallEnded() {

            if (mService == null) {

                return;
            }

            try {
                int audioRoute = DialerMediaManager.getInstance().getAudioRoute();
                SDKLogger.d(TAG, "AudioRoute=" + audioRoute);
                // Reapplies the Bluetooth route, as handleAudioRoute sets it, after the GSM call.
                if (audioRoute == DialerMediaManager.AUDIO_ROUTE_BLUETOOTH)
                    DialerMediaManager.getInstance().setAudioRoute(DialerMediaManager.AUDIO_ROUTE_BLUETOOTH);
            } catch (Exception e) {
                SDKLogger.e(TAG, e.toString());
            }

            // Resume the calls that are on local hold
            final int callsNumber = mService.getNumberOfCalls();

            // Call mode is restored only when VoIP calls remain.
            if (callsNumber > 0)
                DialerMediaManager.getInstance().setAudioInCallMode();

            // Every call in LOCALHOLD is resumed, including a call held before the GSM call began.
            for (int i = 0; i < callsNumber; i++) {
                String key = NativeInterface.getInstance().getCallKeyForIndex(i);
                String cs = NativeInterface.getInstance().getCallState(key);

                if (Utils.parseCallState(cs) == IVoIPObserver.CallState.CALL_STATE_LOCALHOLD)
                    try {
                        // Each resume has its own try, so one failing call does not stop the
                        // others.
                        NativeInterface.getInstance().localHold(key, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }
    }

    /**
     * Static with a WeakReference, so queued messages do not keep a destroyed service alive.
     * Messages that arrive after the service is collected are dropped.
     */
    private static class AudioRouteHandler extends Handler {

        private final WeakReference<VoipService> mService;

        /**
         * Ctor.
         *
         * @param service weak reference to the VoipService instance.
         */
        AudioRouteHandler(VoipService service) {
            mService = new WeakReference<VoipService>(service);
        }

        /**
         * Delegates to handleAudioRoute on the handler's thread.
         */
        public void handleMessage(Message msg) {
            VoipService service = mService.get();
            if (service != null) {
                service.handleAudioRoute(msg);
            }
        }
    }
}
