/*
 * Android service that hosts a native SIP/VoIP stack behind an AIDL binder. Client commands arrive
 * through the IVoipService stub and go mostly to the NativeInterface singleton, while the stack's
 * observer callbacks become ordered broadcasts for bound clients. Startup runs in stages: an
 * INITIALIZE action registers the service with the native layer, setLicense feeds the
 * LicenseManager, and a successful onLicense starts the GSM, connectivity and media helpers.
 * Call-state callbacks drive audio focus, audio mode, routing and the periodic wake alarm. Network
 * events that arrive while the stack is starting are held in mLastNetworkCommand and replayed from
 * onSipStarted under the service's lock.
 */
package net.obvovan.cloudonixsdk.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import net.obvovan.cloudonixsdk.api.interfaces.IVoIPObserver;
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
 * One object receives all of these: stack events as the native observer, license results as the
 * license manager's callback, and audio-focus loss and route changes from DialerMediaManager.
 */
public class VoipService extends Service implements IVoIPObserver,LicenseManager.LicenseCallback, DialerMediaManager.AudioFocusLostListener,DialerMediaManager.OnAudioRouteChangeListener{

	private static final String TAG = "VoipService";
	/**
	 * These keys hold the initialization notification's title, icon, ticker and text.
	 * addToForegroundForInitialization reads them from default SharedPreferences, and nothing in
	 * this class writes them.
	 */
	private static final String INITIALIZATION_CONTENT_TITLE_KEY = "VOIP_INITIALIZATION_CONTENT_TITLE_KEY";
	private static final String INITIALIZATION_ICON_KEY = "VOIP_INITIALIZATION_ICON_KEY";
	private static final String INITIALIZATION_CONTENT_TICKER_KEY = "VOIP_INITIALIZATION_CONTENT_TICKER_KEY";
	private static final String INITIALIZATION_CONTENT_TEXT_KEY = "VOIP_INITIALIZATION_CONTENT_TEXT_KEY";
	/**
	 * Holds either "dial" or a device model string. When it equals Build.MODEL, onLicense and
	 * updateConfigsFromPreferences cap MAX_RATE at 8000. It is written by setConfig and reloaded
	 * from the "seniya_watch_type" preference.
	 */
	public static String SRV_SENSIYA_WATCH_TYPE = "dial";

	/**
	 * addToForegroundWithNotification and addToForegroundMinimal use this notification id.
	 * addToForegroundForInitialization uses id 2, and addToForegroundExtended takes its id from
	 * the caller.
	 */
	private final int DEFAULT_NOTIFICATION_ID = 65653;
	
	/**
	 * Counts live client bindings. broadcastEventCallback and sendAudioRouteChangeBroadcast drop
	 * events while it is zero or below.
	 */
	private int mBindCount = 0;
	/**
	 * startWakeAlarm passes this interval, in seconds, to SipAlarmTimer. setWakeupTime changes it,
	 * and only a later startWakeAlarm applies it.
	 */
	private int mWakeupTime = SDKConstants.SEND_WAKEUP_ALARM_EVERY_SECONDS;

	/**
	 * The network methods read and write this flag under the service lock to decide between
	 * forwarding an event and queuing it.
	 */
	boolean mIsStarting = false;


	/**
	 * Becomes true only at the end of onSipStarted, and nothing in this class resets it. doAction
	 * and onBind check it to avoid registering again.
	 */
	boolean mInitialized = false;

	/**
	 * The method exposed to the outside that indicates if Cloudonix VoIP service was initialized and is ready
	 * @return boolean indicating if VoIP service is initialized
	 */
	public boolean isInitialized()
	{
		// Reflects the Java-side flag. The binder's isInitialized asks the native layer instead.
		return mInitialized;
	}

	/**
	 * Holds up to three strings and three ints, which broadcastEventCallback copies into the
	 * EVENT_STRING_PARAM_n and EVENT_INT_PARAM_n extras. Unset slots go out as null or 0, so
	 * receivers must know from the event title which slots carry data.
	 */
	class CallbackParams
	{
		String stringParam0;
		String stringParam1;
		String stringParam2;

		int intParam0;
		int intParam1;
		int intParam2;

		public CallbackParams()
		{

		}

		public CallbackParams(String sParam0, int iParam0, String sParam1)
		{
			this.stringParam0 = sParam0;
			this.intParam0 = iParam0;
			this.stringParam1 = sParam1;
		}

		/**
		 * onCallState uses this constructor with the call key, the state name and the contact URL
		 * in string slots 0 to 2.
		 */
		CallbackParams(String string0, String string1, String string2)
		{
			this();
			stringParam0 = string0;
			stringParam1 = string1;
			stringParam2 = string2;
		}

		/**
		 * onLog uses this for (level, message), and onLicense for (state ordinal, "Success" or
		 * "Error").
		 */
		public CallbackParams(int iParam0, String sParam0) {
			this.stringParam0 = sParam0;
			this.intParam0 = iParam0;
		}

		/**
		 * Carries the route name for sendAudioRouteChangeBroadcast in string slot 0.
		 */
		public CallbackParams(String sParam0) {
			this.stringParam0 = sParam0;
		}

		/**
		 * onRegisterState uses this: intParam0 is the RegisterState ordinal and intParam1 the
		 * expiry.
		 */
		public CallbackParams(int ordinal, int expiry) {
			this();
			this.intParam0 = ordinal;
			this.intParam1 = expiry;
		}
	}

	/**
	 * doAction acts on these two actions. Any other non-empty action matches no branch and does
	 * nothing.
	 */
	public static final String INTENT_SERVICE_INITIALIZE = "net.obvovan.cloudonixsdk.INITIALIZE";
	public static final String INTENT_SERVICE_REFRESH = "net.obvovan.cloudonixsdk.REFRESH";

	//-----------------------------------------------------------
	//This is to handle the case that the service is started thru 
	//onStart by a user preference and not by activity binding.
	private boolean mServiceUp;

	/**
	 * Returns START_STICKY, so the system may restart the service with a null intent. That case
	 * skips doAction rather than stopping the service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SDKLogger.i(TAG, "OnStartCommand");
		super.onStartCommand(intent, flags, startId);
		if (intent != null)
			doAction(intent.getAction());
		return START_STICKY;
	}

	/**
	 * An empty or null action stops the service. INITIALIZE registers with the native layer only
	 * when mServiceUp is false, the APP_IS_ON preference is true and the stack is not initialized.
	 * mServiceUp is set before registering, so a repeated INITIALIZE or the onBind path does not
	 * register twice. REFRESH re-registers only while the auto_restart preference is on, which
	 * defaults to true.
	 */
	public void doAction(String intentAction) {
		// isAutoRestart reads through the wrapper, so the wrapper needs a context first. doAction
		// can run from onBind before onLicense has called initializeHelpers.
		StorageAndPrefsWrapper.initWithContext(this);

		
		if (intentAction == null || intentAction.isEmpty()) {
			SDKLogger.i(TAG, "Got started without intent!,aborting");
			this.stopSelf();
		} else if (intentAction.equals(INTENT_SERVICE_INITIALIZE) 
				&& !mServiceUp && isServiceStarted()) {
			SDKLogger.i(TAG, "OnStartCommand: Starting service");
			if (!mInitialized) {
				mServiceUp = true;
				NativeInterface.getInstance().registerService(this);
			}
		} else if (intentAction.equals(INTENT_SERVICE_REFRESH) && isAutoRestart()) {
			SDKLogger.i(TAG, "OnStartCommand: Refreshing service");
			reregister();
		}
	}

	/**
	 * Returns the APP_IS_ON flag from default shared preferences, or false when it is absent.
	 * Nothing in this class writes the flag, so INITIALIZE is ignored until the host app sets it.
	 */
	private boolean isServiceStarted() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this.getApplicationContext());
		SDKLogger.i(TAG, "Checking app is on - onStartCommand!!!");
		return sp.getBoolean("APP_IS_ON", false);
	}
	
	// -----------------------------------------------------------

	private static class CallsListener implements GSMCallReceiver.IGSMCallsListener {

		private final static String TAG = "GSMCallListener";

		private VoipService mService = null;

		public CallsListener(VoipService service) {
			mService = service;
		}

		@Override
		public void gsmCallStarted() {
			if (mService == null) {
				return;
			}
			
			// Static and reads the native singleton directly, so it does not need the service
			// reference.
			VoipService.holdAllActiveCalls();
			// set audio to 0 (normal) so we won't have issues when GSM call is ended
			if(DialerMediaManager.getInstance().getAudioMode()!= AudioManager.MODE_NORMAL)
				DialerMediaManager.getInstance().setAudioInNormalMode();

		}

		@Override
		public void gsmCallEnded() {
			if (mService == null) {
				return;
			}
			// restore the audio route after the GSM call
			try{
				int audioRoute = DialerMediaManager.getInstance().getAudioRoute();
				SDKLogger.d(TAG, "AudioRoute=" + audioRoute);
				// The Bluetooth route is set again when it is already the current route, so it is
				// reapplied after the GSM call.
				if (audioRoute == DialerMediaManager.AUDIO_ROUTE_BLUETOOTH)
					DialerMediaManager.getInstance().setAudioRoute(DialerMediaManager.AUDIO_ROUTE_BLUETOOTH);
			}catch(Exception ex){
				SDKLogger.e(TAG, ex.toString());
			}

			// resume the calls that are on local hold
			int callsNumber = mService.getNumberOfCalls();

			// In-call mode is set only when at least one call exists, so an idle service stays in
			// normal mode after the GSM call.
			if (callsNumber > 0)
				DialerMediaManager.getInstance().setAudioInCallMode();

			// Resumes every call whose state parses to local hold, whoever put it on hold. A
			// failure on one call is printed and the loop goes on.
			for (int i = 0; i < callsNumber; i++) {
				String key = NativeInterface.getInstance().getCallKeyForIndex(i);

				String cs = NativeInterface.getInstance().getCallState(key);

				if (Utils.parseCallState(cs) == CallState.CALL_STATE_LOCALHOLD) {
					try {
						NativeInterface.getInstance().localHold(key, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}

	}

	private GSMCallReceiver.IGSMCallsListener mGSMCallsListener = null;
	/**
	 * onAudioFocusLost sets this. The next binder localHold(key, false) clears it, releases focus,
	 * restores in-call mode and reapplies mLastAudioRoute.
	 */
	private boolean mLostAudioFocus;
	/**
	 * Stores the last route name given to setAudioRoute. It is null until a route has been set.
	 */
	private String mLastAudioRoute;
	/**
	 * True from the first incoming or outgoing call state until a disconnect or a reject. It stops
	 * focus from being requested twice and keeps mAudioModeBeforeTakingFocus from being
	 * overwritten.
	 */
	private boolean mHasAudioFocus;
	/**
	 * Holds the audio mode captured just before focus was requested. Disconnect and reject restore
	 * it.
	 */
	private int mAudioModeBeforeTakingFocus;
	/**
	 * The binder's setLicense creates this. handleLicense uses it, so it must be set before a
	 * successful onLicense arrives.
	 */
	private LicenseManager licenseManager;

	@Override
	public IBinder onBind(Intent intent) {
		// mBindCount decides whether events are broadcast, so it must stay paired with onUnbind
		// (a bind after that comes to onRebind).
		mBindCount++;
		SDKLogger.i(TAG,
				"onBind:" + intent.getAction() + " Initialized:" + mInitialized);

		// Binding with an action also triggers initialization when neither the stack nor the
		// service is up yet, so a client can start the service by binding alone.
		if (!mInitialized && intent != null && !mServiceUp)
			doAction(intent.getAction());

		return mVoipServiceBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		mBindCount--;
		return true;
	}

	@Override
	public void onRebind(Intent intent) {
		mBindCount++;
	}

	public VoipService() {

		Log.i(TAG, "VoipService CTOR!!!");
	}

	@Override
	public void onCreate() {
		SDKLogger.i(TAG, "onCreate");
		super.onCreate();


	}

	/**
	 * Runs on a successful license. It reinitializes the preference wrapper and creates a new
	 * CallsListener. It then registers the GSM receiver with Android, points the receiver at that
	 * listener and starts the media manager with this context.
	 */
	private void initializeHelpers()
	{
		StorageAndPrefsWrapper.initWithContext(this);
		mGSMCallsListener = new CallsListener(this);
		GSMCallReceiver.getInstance().registerWithAndroid(this);
		GSMCallReceiver.getInstance().updateListener(mGSMCallsListener);
		DialerMediaManager.startWithContext(this);
	}

	/**
	 * Binder returned from onBind. It mostly forwards to the NativeInterface singleton, and
	 * methods that affect audio first adjust DialerMediaManager state.
	 */
	@SuppressLint("NewApi")
	private final IVoipService.Stub mVoipServiceBinder = new IVoipService.Stub() {

		@Override
		public void start() throws RemoteException {
			//We got the start command from the application.
			// Set before the stack can report; cleared in onSipStarted (or onSipStartFailed). Until
			// then, network events are queued instead of passed to the stack.
			mIsStarting = true;
			NativeInterface.getInstance().start();
		}


		@Override
		public void stop() throws RemoteException {
			NativeInterface.getInstance().stop();

		}

		@Override
		public void shutdown() throws RemoteException {
			NativeInterface.getInstance().shutdown();
		}

		@Override
		public void setLogLevel(int logLevel) throws RemoteException {
			// Applies the same level to the Java logger and to the native stack.
			SDKLogger.setLogLevel(logLevel);
			NativeInterface.getInstance().setLogLevel(logLevel);




		}

		@Override
		public void setAccount(RegistrationDataParcel regData)
				throws RemoteException {

			// The transport type enum goes to the stack as its toString name; setConfiguration
			// passes the same fields in the same way.
			NativeInterface.getInstance().setAccount(regData.getServerUrl(),
					regData.getUsername(), regData.getPassword(),
					regData.getPort(), regData.isUseDnsSrv(),
					regData.getDisplayName(),
					regData.getTransportType().toString());
		}



		@Override
		public void setConfiguration(RegistrationDataParcel regData)
				throws RemoteException {

			NativeInterface.getInstance().setConfiguration(regData.getServerUrl(),
					regData.getUsername(), regData.getPassword(),
					regData.getPort(), regData.isUseDnsSrv(),
					regData.getDisplayName(),
					regData.getTransportType().toString());
		}

		// Switches to in-call mode before dialing. It forces the earpiece unless a Bluetooth route
		// is available, in which case the current route stays. setSpeaker(false) also clears
		// mIsSpeakerOn.
		@Override
		public void dial(String number) throws RemoteException {

			// set the default audioRoute
			DialerMediaManager.getInstance()
					.setAudioInCallMode();
			if (!DialerMediaManager.getInstance()
					.isBluetoothRouteAvailable())
				setSpeaker(false);

			NativeInterface.getInstance().dial(number);

		}

		// Unlike dial, this leaves audio mode and route alone. onCallState picks the route later,
		// at CALL_STATE_STARTING.
		@Override
		public void dialWithHeaders(String contactUrl, String headers)
				throws RemoteException {
			NativeInterface.getInstance().dialWithHeaders(contactUrl,
					headers);

		}

		@Override
		public void hangup(String callKey) throws RemoteException {
			NativeInterface.getInstance().hangup(callKey);

		}

		@Override
		public void localHold(String callKey, boolean enabled)
				throws RemoteException {
			NativeInterface.getInstance().localHold(callKey, enabled);
			// Audio is restored only on an un-hold that follows a focus loss: focus is released,
			// in-call mode is set and the route from before the loss is reapplied. Any other hold
			// change is only forwarded to the stack.
			if (!enabled && mLostAudioFocus) {
				mLostAudioFocus = false;
				DialerMediaManager.getInstance().releaseAudioFocus();
				DialerMediaManager.getInstance().setAudioInCallMode();
				setAudioRoute(mLastAudioRoute);
			}
		}

		@Override
		public void dumpStatisticsToLog(boolean enable){
			NativeInterface.getInstance().dumpStatisticsToLog(enable);

		}

		// Stores the interval, then cancels and restarts the wake alarm, so the new period applies
		// now rather than at the next registration success.
		@Override
		public void setWakeupTime(int wakeupTimeInSeconds) throws RemoteException {
			VoipService.this.setWakeupTime(wakeupTimeInSeconds);
			VoipService.this.stopWakeAlarm();
			VoipService.this.startWakeAlarm();

		}
		
		@Override
		public void setAutoRestart(boolean enable) throws RemoteException {
			// isAutoRestart reads this persisted flag when a REFRESH action arrives.
			VoipService.this.setAutoRestart(enable);
				
		}

		@Override
		public String getCallUrl(String key) throws RemoteException {
			// A null key returns an empty string without asking the stack.
			if (key == null)
				return "";

			return NativeInterface.getInstance().getCallUrl(key);
		}

		@Override
		public String getCallKeyForIndex(int index) {
			return VoipService.this.getCallKeyForIndex(index);
		}

		@Override
		public boolean addToForegroundWithNotification(
				Notification notification) throws RemoteException {
			SDKLogger.v(TAG, "Adding to foreground with notification");
			// Uses DEFAULT_NOTIFICATION_ID and always reports true.
			VoipService.this.startForeground(DEFAULT_NOTIFICATION_ID, notification);
			return true;
		}

		@Override
		public boolean isBluetoothAvailable() throws RemoteException {
			return DialerMediaManager.getInstance().isBluetoothRouteAvailable();
		}

		@Override
		public void doAction(String doAction) throws RemoteException {
			VoipService.this.doAction(doAction);

		}

		@Override
		public void setLicense(String licenseKey) throws RemoteException {
			// Strips CR and LF from the key. It then builds a LicenseManager with this service as
			// callback and applies at once whatever License createLicense returns;
			// onCertificateLoaded ignores a null license.
			licenseKey = licenseKey.replace("\n", "").replace("\r", "");

			licenseManager = LicenseManager.getInstance(VoipService.this, licenseKey);
			licenseManager.setCallback(VoipService.this);

			onCertificateLoaded(licenseManager.createLicense());

		}

		@Override
		public int getNumberOfCalls() throws RemoteException {
			return VoipService.this.getNumberOfCalls();
		}

		@Override
		public void unregister() throws RemoteException {
			NativeInterface.getInstance().unregister();

			// Also cancels the wake alarm after unregistering. onRegisterState would cancel it as
			// well if the stack reports a state other than success.
			SipAlarmTimer.getInstance().cancelAlarmEverySeconds();

		}

		@Override
		public void DTMF(String callKey, char dtmfChar) throws RemoteException {
			NativeInterface.getInstance().DTMF(callKey, dtmfChar);
		}

		@Override
		public boolean isRegistered() throws RemoteException {
			// The native layer reports ints: 1 means true, and any other value means false.
			// getMute follows the same rule.
			return (NativeInterface.getInstance().isRegistered() == 1) ? true:false;
		}

		@Override
		public boolean isInitialized() throws RemoteException {
			// Asks the native layer, not mInitialized.
			return (NativeInterface.getInstance().isInitialized() == 1) ? true:false;
		}


		// Sets in-call mode but keeps the route that onCallState chose at CALL_STATE_INCOMING.
		@Override
		public void answer(String callKey) throws RemoteException {
			// set the default audioRoute
			DialerMediaManager.getInstance()
					.setAudioInCallMode();
			NativeInterface.getInstance().answer(callKey);
		}

		@Override
		public void mute(boolean enabled) throws RemoteException {
			NativeInterface.getInstance().mute(enabled);
			
		}

		@Override
		public void muteByKey(String callKey, boolean enable)
				throws RemoteException {
			NativeInterface.getInstance().muteByKey(callKey, enable);
		}

		@Override
		public boolean getMute(String key) throws RemoteException {
			return (NativeInterface.getInstance().getMute(key) == 1) ? true : false;
		}
		
		@Override
		public String getSessionId(String callKey) throws RemoteException {
			return NativeInterface.getInstance().getSessionId(callKey);
		}

		@Override
		public String getAudioRoute()  {
			// Checks the speaker first, then Bluetooth, then a wired headset. With the speaker on
			// and a headset plugged in, it reports SPEAKER. EARPIECE is the fallback when none of
			// them applies.
			if (DialerMediaManager.getInstance()
					.isSpeakerOn()) {
				return "SPEAKER";
			} else if (DialerMediaManager.getInstance().isAudioThruBluetooth()) {
				return "BLUETOOTH";
			} else if (DialerMediaManager.getInstance().isHeadsetConnected()) {
				return "HEADSET";
			}

			return "EARPIECE";
		}

		@Override
		public void setEcFixedDelay(int delay) throws RemoteException {
			if(DialerMediaManager.getInstance() != null)
				DialerMediaManager.getInstance().setEcFixedDelay(delay);
		}



		@Override
		public void setAudioRoute(String route)  {
			VoipService.this.setAudioRoute(route);
		}

		@Override
		public StatisticsParcel getStatistics(String callId) throws RemoteException {
			// The native call fills a fresh ChannelStatistics in place, and the result is then
			// wrapped in a parcel for the binder.
			ChannelStatistics stats = new ChannelStatistics();

			NativeInterface.getInstance().getStatistics(callId, stats);

			StatisticsParcel statsParcel = new StatisticsParcel(stats);

			return statsParcel;
		}

		@Override
		public void reject(String callKey) {
			NativeInterface.getInstance().reject(callKey);

			// Runs only if this service took focus. It restores the saved mode as it is, without
			// the MODE_IN_COMMUNICATION to MODE_NORMAL mapping used on disconnect, and reapplies
			// the last route. mHasAudioFocus is cleared either way.
			if (mHasAudioFocus) {
				DialerMediaManager.getInstance().setAudioMode(
						mAudioModeBeforeTakingFocus);
				DialerMediaManager.getInstance().releaseAudioFocus();
				setAudioRoute(mLastAudioRoute);
			}
			mHasAudioFocus = false;

		}

		// Stores each known key in the preference wrapper, so updateConfigsFromPreferences can
		// replay it after a later SIP start, then forwards the raw key and value to the stack.
		// Boolean options are true only for the exact string "1". ConfigurationKey.valueOf throws
		// IllegalArgumentException for a name that is not a constant, so the default branch runs
		// only for constants with no case here.
		@Override
		public void setConfig(String key, String value) {
			SDKLogger.d(TAG, "setConfig: key: " + key + " value: "
					+ value);
			StorageAndPrefsWrapper prefs = StorageAndPrefsWrapper
					.getInstance();

			ConfigurationKey configKey = ConfigurationKey.valueOf(key);
			switch (configKey) {
				case USER_AGENT:
					prefs.putString("user_agent", value);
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
					prefs.putString("min_rate", value);
					break;
				case MAX_RATE:
					prefs.putString("max_rate", value);
					break;
				case ENABLE_ICE:
					prefs.putBoolean("enable_ice", value.equals("1"));
					break;
				case ENABLE_NAT:
					prefs.putBoolean("enable_nat", value.equals("1"));
					break;
				case ENABLE_STUN:
					prefs.putBoolean("enable_stun", value.equals("1"));
					break;
				case DISABLE_SECURE_SIPS:
					prefs.putBoolean("disable_secure_sip", value.equals("1"));
					break;
				case STUN_SERVER:
					prefs.putString("stun_server", value);
					break;
				case NO_MEDIA_PERIOD:
					prefs.putString("no_media_period", value);
					break;
				// Value "1" records the current Build.MODEL, so the model check in
				// updateConfigsFromPreferences and onLicense matches this device. Any other value
				// stores "dial".
				case SENSIYA_WATCH_TYPE:{
					if (value.equals("1")) {
						prefs.putString("seniya_watch_type", Build.MODEL);
						SRV_SENSIYA_WATCH_TYPE = Build.MODEL;
					} else {
						prefs.putString("seniya_watch_type", "dial");
						SRV_SENSIYA_WATCH_TYPE = "dial";
					}
					break;
				}
				default:
					SDKLogger.e(TAG,
							"Unknown configuration item");
					break;
			}

			// The stack gets the value even for keys logged as unknown.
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
		public String getCallState(String callKey) {
			if (callKey == null)
				return "IDLE";
			
			return NativeInterface.getInstance().getCallState(callKey);
		}

		@Override
		public void addToForegroundForInitialization() {

			SharedPreferences sp = PreferenceManager
					.getDefaultSharedPreferences(VoipService.this);
			// The service goes foreground only when the icon preference holds a value other than
			// -1, so the R.drawable fallback in the next read never applies. The text values fall
			// back to fixed strings, and the large icon is the same resource scaled to 128 by 128.
			if (sp
					.getInt(INITIALIZATION_ICON_KEY, -1) != -1) {
				// The default value will be initializing img and text
				int iconId = sp.getInt(
								INITIALIZATION_ICON_KEY,
								R.drawable.sip_initializing);
				Bitmap icon = BitmapFactory.decodeResource(
						getResources(),
						iconId);
				String contentTitle = sp
						.getString(
								INITIALIZATION_CONTENT_TITLE_KEY,
								"SIP Service");
				String ticker = sp
						.getString(
								INITIALIZATION_CONTENT_TICKER_KEY,
								"Starting");
				String contentText = sp
						.getString(
								INITIALIZATION_CONTENT_TEXT_KEY,
								"Initialization in progress");

				Notification notification = new NotificationCompat.Builder(VoipService.this)
						.setContentTitle(contentTitle)
						.setTicker(ticker)
						.setContentText(contentText).setSmallIcon(iconId)
						.setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false))
						.setOngoing(true).build();
				VoipService.this.startForeground(2, notification);
			}

		}

		@Override
		public boolean addToForegroundMinimal(int notificationIcon,
											  String notificationTitle, String notificationText, Intent targetIntent)
				throws RemoteException {

			NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());

			// Tapping the notification launches targetIntent as an activity. Request code 0 with
			// FLAG_UPDATE_CURRENT means a later call with an equal intent replaces the extras of
			// the earlier pending intent.
			PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setSmallIcon(notificationIcon);
			builder.setContentText(notificationText);
			builder.setContentTitle(notificationTitle);
			builder.setContentIntent(contentIntent);
			SDKLogger.v(TAG, "Adding to foreground:" + notificationTitle + " " + notificationText);

			VoipService.this.startForeground(DEFAULT_NOTIFICATION_ID, builder.build());
			return true;
		}

		// Works like addToForegroundMinimal, but takes the notification id from the caller and
		// also sets a large icon.
		@Override
		public boolean addToForegroundExtended(int notificationReqId, int notificationSmallIcon,
											   Bitmap notificationLargeIcon,
											   String notificationTitle, String notificationText, Intent targetIntent) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());

			PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setSmallIcon(notificationSmallIcon);
			builder.setLargeIcon(notificationLargeIcon);
			builder.setContentText(notificationText);
			builder.setContentTitle(notificationTitle);
			builder.setContentIntent(contentIntent);
			SDKLogger.v(TAG, "Adding to foreground extended:" + notificationTitle + " " + notificationText);

			VoipService.this.startForeground(notificationReqId, builder.build());
			return true;
		}

		@Override
		public void removeFromForeground() throws RemoteException {
			SDKLogger.v(TAG, "Removing foreground");

			// Passing true also removes the foreground notification.
			VoipService.this.stopForeground(true);
		}

		@Override
		public void reregister() throws RemoteException {
			VoipService.this.reregister();
		}

		// Leaves the foreground and stops the media and connectivity managers. It then asks the
		// system to stop the service and cancels the wake alarm.
		public void stopService() throws RemoteException {
			removeFromForeground();

			if (DialerMediaManager
					.getInstance() != null) {
				DialerMediaManager
						.getInstance()
						.StopDialerMediaManager();
			}

			ConnectivityManager
					.getInstance()
					.stopConnectivityManager();

			VoipService.this.stopSelf();
			VoipService.this.stopWakeAlarm();
		}

	};

	//END IVoipInterface//////////////////////////////////////////////////////////


	private String getSdkVersion() {
		// handleLicense sends this version to the license manager.
		return NativeInterface.getInstance().getSdkVersion();
	}


	//-----------------------Audio methonds-------------------------------
	//-------------------------------------------------------------------
	Handler mRouteHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					setSpeaker(true);
					break;
				case 1:
					setSpeaker(false);
					break;
				case 2:
					// The BLUETOOTH route goes to DialerMediaManager directly. setSpeaker passes
					// the speaker or the earpiece route.
					DialerMediaManager.getInstance().setAudioRoute(DialerMediaManager.AUDIO_ROUTE_BLUETOOTH);
					break;
				default:
					break;
			}
		}

	};

	/**
	 * Maps a route name to a handler message and stores the name in mLastAudioRoute before the
	 * handler runs. The name must be an SDKConstants.AudioRoute constant, or valueOf throws. A
	 * constant outside the three cases posts nothing but is still stored. For example, "BLUETOOTH"
	 * posts what=2.
	 */
	private void setAudioRoute(String route) {
		SDKConstants.AudioRoute audioRoute = SDKConstants.AudioRoute.valueOf(route);
		Log.i("Bluetooth", "isScoOn:" + getAudioManager().isBluetoothScoOn());
		switch (audioRoute) {
			case SPEAKER:
				mRouteHandler.sendEmptyMessage(0);
				break;
			case EARPIECE:
				mRouteHandler.sendEmptyMessage(1);
				break;
			case BLUETOOTH:
				mRouteHandler.sendEmptyMessage(2);
				break;

		}

		mLastAudioRoute = route;

	}

	private String getCallKeyForIndex(int index) {
		return NativeInterface.getInstance().getCallKeyForIndex(index);

	}

	public int getNumberOfCalls() {
		return NativeInterface.getInstance().getNumberOfCalls();
	}

	public void reregister() {
		NativeInterface.getInstance().reregister();

	}

	/**
	 * setSpeaker writes this flag. isSpeakerOn asks DialerMediaManager instead.
	 */
	boolean mIsSpeakerOn = false;
	AudioManager mAudioManager = null;

	public boolean isSpeakerOn() {
		return DialerMediaManager.getInstance().isSpeakerOn();
	}



	public void setWakeupTime(int wakeupTime) {
		mWakeupTime = wakeupTime;		
	}

	/**
	 * Chooses only between speaker and earpiece. It skips routing when DialerMediaManager has no
	 * instance yet, but still stores the flag.
	 */
	private void setSpeaker(boolean enable){
		SDKLogger.i(TAG, "setSpeaker:" + enable);
		//TODO:Handle this a little bit different way


		if(DialerMediaManager.getInstance() != null){
			if(enable)
				DialerMediaManager.getInstance().setAudioRoute(DialerMediaManager.AUDIO_ROUTE_SPEAKER);
			else
				DialerMediaManager.getInstance().setAudioRoute(DialerMediaManager.AUDIO_ROUTE_EARPIECE);
		}

		mIsSpeakerOn = enable;

	}



	/**
	 * Fetches the system AudioManager once. In this class it is used only for the Bluetooth SCO
	 * log line in setAudioRoute.
	 */
	private AudioManager getAudioManager()
	{
		//TODO:Handle this a little bit different way
		if(mAudioManager == null)
		{
			mAudioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
		}

		return mAudioManager;
	}



	/**
	 * Takes the same lock as the network methods, so no event can be queued between clearing
	 * mIsStarting and the replay. Saved settings are pushed and committed before the queued
	 * command reaches the stack. Only the latest command is replayed: for example, START then
	 * CHANGE during startup replays just networkChanged. The replay tells only the stack and sends
	 * none of the network broadcasts that the direct path sends.
	 */
	@Override
	public void onSipStarted() {
		synchronized (VoipService.this) {
			SDKLogger.i(TAG, "onSipStarted");

			//Notify App processes about the status
			broadcastEventCallback("ON_SIP_STARTED", new CallbackParams());
			updateConfigsFromPreferences();

			mIsStarting = false;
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
					default:
						break;
				}
				mLastNetworkCommand = NetworkCommands.NONE;
			}
			mInitialized = true;
		}
	}

	/**
	 * Sends every stored setting to the stack, with defaults for any that are missing: rates 8000
	 * to 24000, ICE, NAT and STUN on, and secure SIP disabled. The STUN server and the no-media
	 * period are sent only when non-empty. A single commitConfig at the end applies everything.
	 */
	private void updateConfigsFromPreferences() {
		StorageAndPrefsWrapper prefs = StorageAndPrefsWrapper.getInstance();

		String userAgent = prefs.getString("user_agent", "");
		boolean useOpus = prefs.getBoolean("use_opus");
		boolean useG711 = prefs.getBoolean("use_g711");
		boolean useG722 = prefs.getBoolean("use_g722");
		boolean useIlbc = prefs.getBoolean("use_ilbc");
		String minAudioRate = prefs.getString("min_rate", "8000");
		String maxAudioRate = prefs.getString("max_rate", "24000");
		boolean enableIce = prefs.getBoolean("enable_ice", true);
		boolean enableNat = prefs.getBoolean("enable_nat", true);
		boolean enableStun = prefs.getBoolean("enable_stun", true);
		String stunServer = prefs.getString("stun_server", "");
		String noMediaPeriod = prefs.getString("no_media_period", "");
		boolean disableSips = prefs.getBoolean("disable_secure_sip", true);
		VoipService.SRV_SENSIYA_WATCH_TYPE = prefs.getString("seniya_watch_type", "dial");
		// On the watch model the maximum rate stays capped at 8000, as onLicense set it.
		if (Build.MODEL.equals(VoipService.SRV_SENSIYA_WATCH_TYPE))
			maxAudioRate = "8000";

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
		if(!TextUtils.isEmpty(stunServer))
			NativeInterface.getInstance().setConfig("STUN_SERVER", stunServer);
		if(!TextUtils.isEmpty(noMediaPeriod))
			NativeInterface.getInstance().setConfig("NO_MEDIA_PERIOD", noMediaPeriod);

		NativeInterface.getInstance().setConfig("DISABLE_SECURE_SIPS", disableSips ? "1" : "0");

		NativeInterface.getInstance().commitConfig();
	}

	public void setAutoRestart(boolean enable)	{
		StorageAndPrefsWrapper prefs = StorageAndPrefsWrapper.getInstance();
		prefs.putBoolean("auto_restart", enable);
	}
	
	/**
	 * Returns true when the flag was never set.
	 */
	private boolean isAutoRestart()	{
		StorageAndPrefsWrapper prefs = StorageAndPrefsWrapper.getInstance();
		return prefs.getBoolean("auto_restart", true);
	}

	/**
	 * Clears mIsStarting under the lock but keeps any queued network command, so that command is
	 * replayed only if a later start succeeds. mInitialized does not change.
	 */
	@Override
	public void onSipStartFailed() {
		synchronized (VoipService.this) {
			mIsStarting = false;
		}
		broadcastEventCallback("ON_SIP_START_FAILED", new CallbackParams());
	}

	@Override
	public void onRegisterState(RegisterState result, int expiry) {
		// Broadcasts the state ordinal and the expiry. The wake alarm then runs only after a
		// successful registration, and any other state stops it.
		broadcastEventCallback("ON_REGISTER_STATE", new CallbackParams(result.ordinal(), expiry));



		switch (result)
		{
			case REGISTRATION_SUCCESS:
				startWakeAlarm();
				break;
			default:
				stopWakeAlarm();
				break;

		}
		
	}

	/**
	 * Gives the timer this context before fetching it, then schedules a repeating wake-up every
	 * mWakeupTime seconds. It runs on registration success, after each call disconnect and from
	 * the binder's setWakeupTime.
	 */
	private void startWakeAlarm() {
		SDKLogger.d(TAG,
				"SipAlarmTimer started alarm timer (User is registered)");

		// Start alarm every time use is registered
		SipAlarmTimer.getInstance().setContext(this);
		SipAlarmTimer alarmTimer = SipAlarmTimer.getInstance();
		if (alarmTimer != null) {
			alarmTimer.fireAlarmEverySeconds(mWakeupTime);
		}
	}

	/**
	 * Runs for any registration state other than success, for every active call state, and before
	 * a restart with a new interval.
	 */
	private void stopWakeAlarm() {
		SDKLogger
		.d(TAG,
				"SipAlarmTimer stopped alarm timer (User is not registered)");
		// Stop alarm when is not registered
		SipAlarmTimer alarmTimer = SipAlarmTimer.getInstance();
		if (alarmTimer != null) {
			alarmTimer.cancelAlarmEverySeconds();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// stopSelf does not destroy the service while clients remain bound.
		this.stopSelf();
	}

	/**
	 * Reads the call count once before the loop and holds only calls whose state parses to
	 * media-active.
	 */
	private static void holdAllActiveCalls() {

		// hold any active calls

		int callsNumber = NativeInterface.getInstance().getNumberOfCalls();

		for (int i = 0; i < callsNumber; i++) {
			String key = NativeInterface.getInstance().getCallKeyForIndex(i);

			String cs = NativeInterface.getInstance().getCallState(key);

			if (Utils.parseCallState(cs) == CallState.CALL_STATE_MEDIAACTIVE) {
				NativeInterface.getInstance().localHold(key, true);
			}
		}
	}


	/**
	 * The first incoming or outgoing state saves the current audio mode and takes focus. Every
	 * disconnect variant restores that mode, releases focus and restarts the wake alarm, which the
	 * active states stop. After the switch, RINGING starts the ringtone and STARTING picks a
	 * route. The event is broadcast last.
	 */
	@Override
	public void onCallState(String key, CallState callState, String contactUrl) {
		switch (callState) {
			case CALL_STATE_INCOMING: {
				if (!mHasAudioFocus) {
					mAudioModeBeforeTakingFocus = DialerMediaManager
							.getInstance().getAudioMode();
					DialerMediaManager.getInstance().requestAudioFocus();
					mLostAudioFocus = false;
					mHasAudioFocus = true;
				}
				// A route is chosen only when this is the only call, so a second incoming call
				// keeps the current route. For example, one call with Bluetooth available gives
				// "BLUETOOTH".
				if (NativeInterface.getInstance().getNumberOfCalls() == 1)
				{
					if (DialerMediaManager.getInstance()
							.isBluetoothRouteAvailable())
						setAudioRoute("BLUETOOTH");
					else
						setAudioRoute("EARPIECE");
				}

			}
			break;

			case CALL_STATE_CALLING:
			case CALL_STATE_RINGING:
			case CALL_STATE_CONNECTING:
			case CALL_STATE_MEDIAACTIVE:
			case CALL_STATE_CONFIRMED:
			case CALL_STATE_STARTING: {
				// stopPlaying runs here for CONFIRMED, and also for every disconnect and for any
				// state not listed.
				if (callState == CallState.CALL_STATE_CONFIRMED) {
					DialerMediaManager.getInstance().stopPlaying();

				}

				if (!mHasAudioFocus) {
					mAudioModeBeforeTakingFocus = DialerMediaManager
							.getInstance().getAudioMode();
					DialerMediaManager.getInstance().requestAudioFocus();
					mHasAudioFocus = true;
					mLostAudioFocus = false;
				}

				stopWakeAlarm();
			}
			break;
			case CALL_STATE_DISCONNECTED:
			case CALL_STATE_DISCONNECTEDDUETOBUSY:
			case CALL_STATE_DISCONNECTEDDUETOTIMEOUT:
			case CALL_STATE_DISCONNECTEDMEDIACHANGED:
			case CALL_STATE_DISCONNECTEDDUETONOMEDIA:
			case CALL_STATE_DISCONNECTEDDUETONETWORKCHANGE: {
				// restore the audio mode that was set before the call took audio focus
				DialerMediaManager.getInstance().stopPlaying();

				if (mHasAudioFocus) {
					// Restores the saved mode, except that a saved MODE_IN_COMMUNICATION becomes
					// MODE_NORMAL. Without focus, the mode is set to normal.
					if (mAudioModeBeforeTakingFocus == AudioManager.MODE_IN_COMMUNICATION)
						mAudioModeBeforeTakingFocus = AudioManager.MODE_NORMAL;
					DialerMediaManager.getInstance().setAudioMode(
							mAudioModeBeforeTakingFocus);
					DialerMediaManager.getInstance().releaseAudioFocus();
				} else
					DialerMediaManager.getInstance().setAudioInNormalMode();

				int callsNumber = NativeInterface.getInstance()
						.getNumberOfCalls();

				// The route returns to the earpiece only when no calls remain. mHasAudioFocus is
				// cleared even while other calls continue, so the next call state saves the mode
				// again.
				if (callsNumber < 1)
					setAudioRoute("EARPIECE");

				mHasAudioFocus = false;

				startWakeAlarm();
			}
			break;
			default:
				DialerMediaManager.getInstance().stopPlaying();
				break;
		}

		if (callState == CallState.CALL_STATE_RINGING) {
			DialerMediaManager.getInstance().StartRinging();
		}

		// Runs after the switch, which for STARTING has already taken focus and stopped the wake
		// alarm.
		if (callState == CallState.CALL_STATE_STARTING) {
			if (NativeInterface.getInstance().getNumberOfCalls() == 1 && DialerMediaManager.getInstance()
					.isBluetoothRouteAvailable())
				setAudioRoute("BLUETOOTH");
			else
				setAudioRoute("EARPIECE");
		}


		broadcastEventCallback("ON_CALL_STATE", new CallbackParams(key, callState.toString(), contactUrl));
	}

	@Override
	public void onLog(int level, String message) {
		broadcastEventCallback("ON_LOG", new CallbackParams(level, message));
	}

	/**
	 * Sends an ordered broadcast limited to this app's package, with the action formed from the
	 * client's package prefix and the callback suffix. Events are dropped while no client is
	 * bound. A null CallbackParams sends only EVENT_TITLE; otherwise all six slots are sent.
	 */
	private void broadcastEventCallback(String eventTitle, CallbackParams cp) {
		int cpid = android.os.Process.myPid();

		if (mBindCount <= 0) {
			return;
		}

		Intent intent = new Intent();
		intent.setAction(CloudonixSDKClient
				.getPackagePreffix() + SipCallbacksReceiver.INTENT_EVENT_CALLBACK);
		intent.setPackage(getPackageName());
		intent.putExtra("EVENT_TITLE", eventTitle);

		if (cp != null) {
			intent.putExtra("EVENT_INT_PARAM_0",
					cp.intParam0);
			intent.putExtra("EVENT_INT_PARAM_1",
					cp.intParam1);
			intent.putExtra("EVENT_INT_PARAM_2",
					cp.intParam2);
			intent.putExtra("EVENT_STRING_PARAM_0",
					cp.stringParam0);
			intent.putExtra("EVENT_STRING_PARAM_1",
					cp.stringParam1);
			intent.putExtra("EVENT_STRING_PARAM_2",
					cp.stringParam2);
		}

		this.sendOrderedBroadcast(intent, null);
	}

	/**
	 * Follows the same delivery rules as broadcastEventCallback, but with the audio-route action,
	 * no title and only string slot 0.
	 */
	private void sendAudioRouteChangeBroadcast(CallbackParams cp){
		if (mBindCount <= 0){
			return;
		}

		Intent intent = new Intent();
		intent.setAction(CloudonixSDKClient.getPackagePreffix() + SipCallbacksReceiver.AUDIO_ROUTE_EVENT_CALLBACK);
		intent.setPackage(getPackageName());

		if (cp != null){
			intent.putExtra("EVENT_STRING_PARAM_0", cp.stringParam0);
		}

		this.sendOrderedBroadcast(intent, null);

	}

	@Override
	public void onSipStopped() {
		// Null params, so receivers get only the title.
		broadcastEventCallback("ON_SIP_STOPPED", null);
	}




	@Override
	public void onBluetoothState(BluetoothState state) {
		//Nothing to do here
	}



	@Override
	public void onAudioRouteChange(AudioRoute state) {
		//Nothing to do here
	}

	@Override
	public void onBluetoothBtnState(BluetoothButtonsState state, String command, String eventName, Integer buttonID,
									Integer mode) {
		//Nothing to do here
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
	 * On success, starts the helpers that need a license: GSM call handling and the media manager,
	 * then connectivity monitoring. It then sets up DialerMediaManager with this service as
	 * focus-loss and route listener and passes the description to handleLicense. ON_LICENSE is
	 * broadcast for every state, with "Success" or "Error".
	 */
	@Override
	public void onLicense(LicensingState state, String description) {
		String message = "Error";
		if (state == LicensingState.LICENSING_SUCCESS) {
			initializeHelpers();
			if (Build.MODEL.equals(VoipService.SRV_SENSIYA_WATCH_TYPE))
				NativeInterface.getInstance().setConfig("MAX_RATE", "8000");

			ConnectivityManager.startWithService(this);

			DialerMediaManager.create(this);
			DialerMediaManager.registerAudioFocusLossListener(this);
			DialerMediaManager
					.setOnAudioChangeListener(this);

			message = "Success";
			handleLicense(description);
		}

		broadcastEventCallback("ON_LICENSE", new CallbackParams(state.ordinal(), message));

	}



	@Override
	public void onNATTypeDetected(NATType type) {
		CallbackParams params = new CallbackParams();
		// Clients receive the NAT type as its ordinal in int slot 0.
		params.intParam0 = type.ordinal();
		broadcastEventCallback("ON_NAT_TYPE_DETECTED", params);
	}

	/**
	 * Passes the description and the native SDK version to the license manager, which setLicense
	 * must already have created.
	 */
	public void handleLicense(String licenseKeyStr) {
		licenseManager.handleLicense(licenseKeyStr, getSdkVersion());
	}

	@Override
	public void onCertificateLoaded(License license) {
		if (license != null) {
			NativeInterface.getInstance().setLicense(license);
		}
	}

	@Override
	public void onConfigurationsLoaded(ConfigurationsResponse configurations) {
		// The configuration response is converted with Utils.configurationMapping before it goes
		// to the stack.
		NativeInterface.getInstance().setDeviceConfigurations(Utils.configurationMapping(configurations));
	}

	/**
	 * Both this and onConfigurationsError revoke the native license. They report
	 * LICENSING_KEY_REVOKED_ERROR through the same ON_LICENSE event a normal license result uses.
	 */
	@Override
	public void onCertificateError() {
		NativeInterface.getInstance().revokeLicense();
		broadcastEventCallback("ON_LICENSE", new CallbackParams(LicensingState.LICENSING_KEY_REVOKED_ERROR.ordinal(), "Error"));
	}

	@Override
	public void onConfigurationsError() {
		NativeInterface.getInstance().revokeLicense();
		broadcastEventCallback("ON_LICENSE", new CallbackParams(LicensingState.LICENSING_KEY_REVOKED_ERROR.ordinal(), "Error"));
	}

	/**
	 * Sets the flag so the next un-hold restores audio, then holds every media-active call. Unlike
	 * holdAllActiveCalls, it compares the raw state string with the enum name and reads the call
	 * count again on each pass.
	 */
	@Override
	public void onAudioFocusLost() {
		mLostAudioFocus = true;
		// hold any active calls

		for (int i = 0; i < NativeInterface.getInstance().getNumberOfCalls();i++) {
			String key = NativeInterface.getInstance().getCallKeyForIndex(i);

			if (NativeInterface.getInstance().getCallState(key).equals(CallState.CALL_STATE_MEDIAACTIVE.toString())) {
				NativeInterface.getInstance().localHold(key, true);
			}
		}
	}


	@Override
	public void onAudioRouteChanged(String state) {
		sendAudioRouteChangeBroadcast(new CallbackParams(state));
	}

	/**
	 * Names the network event waiting while the stack starts; NONE means there is nothing to
	 * replay.
	 */
	private enum NetworkCommands
	{
		START,
		STOP,
		NONE,
		CHANGE
	}

	private NetworkCommands mLastNetworkCommand = NetworkCommands.NONE;


	/**
	 * During startup, only the latest event is kept. Otherwise the stack is told first, and then
	 * clients get ON_NETWORK_REGAINED.
	 */
	public void networkStarted() {

		synchronized (VoipService.this) {
			//Saving the last command because we cant pass it to the stack while it's in the middle of asynchronous start.
			if (mIsStarting) {
				mLastNetworkCommand = NetworkCommands.START;
			} else {
				NativeInterface.getInstance().networkStarted();
				onNetworkRegained();
			}
		}
	}

	/**
	 * Clients are told before the stack, the reverse of networkStarted. A queued STOP replaces any
	 * earlier queued event.
	 */
	public synchronized void networkStopped() {
		if (mIsStarting) {
			mLastNetworkCommand = NetworkCommands.STOP;
		} else {
			onNetworkLost();
			NativeInterface.getInstance().networkStopped();
		}
	}

	/**
	 * Broadcasts ON_NETWORK_CHANGED before telling the stack. During startup it queues CHANGE,
	 * replacing any earlier queued event.
	 */
	public synchronized void networkChanged() {
		if (mIsStarting) {
			mLastNetworkCommand = NetworkCommands.CHANGE;
		} else {
			onNetworkChanged();
			NativeInterface.getInstance().networkChanged();
		}
	}
}
