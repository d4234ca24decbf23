/*
 * Wraps a bound Android VoIP service for the app. Nearly every public method passes through
 * checkBinder, then calls the IVoipService proxy, catching RemoteException and returning a
 * default. The IVoIPObserver methods forward each event to every registered listener, then adjust
 * local state. The usual order is getInstance(licenseKey), then startService or bind with a
 * context; onServiceConnected initializes the service and sends the license, onLicense reports
 * success, and setConfiguration stores the account and starts SIP. Shared state includes the proxy
 * and binding flags, settings queued by setConfig while unbound and replayed by a restart, and the
 * notification settings onCallState uses to enter and leave foreground mode.
 */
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
import java.util.concurrent.CopyOnWriteArrayList;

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
 * One instance per process through getInstance; destroy clears it, so the next
 * getInstance(licenseKey) builds a new client with a new key.
 */
public class CloudonixSDKClient implements IVoIPObserver {
	private static final String TAG = CloudonixSDKClient.class.getSimpleName();
	public static final String CLOUDONIXSDK_SIP_STARTED_ACTION = "net.greenfieldtec.cloudonixsdk.SIP_STARTED";
	/**
	 * Action of the activity intent fired by notifyRegistrationFreeIncoming;
	 * setAllowIncomingCallIntent replaces it and getIncomingCallAction reads it back.
	 */
	private String mIncomingCallIntent = "net.obvovan.cloudonixsdk.CALL_INCOMING";
	// Copied on write, so a listener may remove itself from inside its callback.
	private CopyOnWriteArrayList<IVoIPObserver> mEventsListeners = new CopyOnWriteArrayList<>();
	/**
	 * Settings given to setConfig while unbound, keyed so a repeated key keeps only its last
	 * value; pushConfigs drains it during a restart.
	 */
	private HashMap<ConfigurationKey, String> mPendingConf = new HashMap<>();
	/**
	 * Last accepted level; onSipStarted sends it to the service again, so a level set before SIP
	 * came up still reaches it.
	 */
	private int mLogLevel = SDKLogger.LOG_LEVEL_WARN;
	private ServiceConnection mConnection;
	/**
	 * When set through setCustomNotification, addToForeground uses it in place of the notification
	 * built from the resource fields.
	 */
	private Notification mPredefinedNotification = null;
	private static CloudonixSDKClient mInstance;
	/**
	 * Application context recorded by startService or bind; checkBinder, localHold, onSipStarted,
	 * notifyRegistrationFreeIncoming and unbind dereference it, so one of those two must run
	 * first.
	 */
	private Context mAppContext;

	/**
	 * True from onServiceConnected until onServiceDisconnected, a dead binder found by
	 * checkBinder, or unbind; bind skips binding while it is set.
	 */
	private boolean isBounded;
	/**
	 * Result of bindService; unbind calls unbindService only when this is true.
	 */
	private boolean isBindRequested;
	// The callbacks receiver is one for the process, whichever client registered it.
	private static boolean isReceiverRegistered;
	/**
	 * Checked by startService before starting; checkBinder sets it false when it finds the service
	 * not running.
	 */
	private boolean isStarted;
	/**
	 * Binder proxy, set with the raw binder in onServiceConnected; checkBinder treats a non-null
	 * proxy whose binder is alive as usable.
	 */
	private IVoipService voipService;
	private IBinder binder;
	/**
	 * Set by onLicense; setConfiguration does nothing until it is true.
	 */
	private boolean isLicenseSuccess;
	/**
	 * Set by onSipStarted and cleared by onSipStopped; setConfiguration starts the native stack
	 * only while it is false.
	 */
	private boolean isSipStarted;
	/**
	 * Last account given to setConfiguration; registerAccount and dialRegistrationFree send
	 * nothing until it is set.
	 */
	private RegistrationDataParcel mRegistrationParcel;
	public static final String EXTRA_CALL_KEY = "call_key";
	public static final String EXTRA_CALL_CONTACT = "call_contact";
	public static final String EXTRA_CALL_TYPE = "call_type";
	public static final String EXTRA_CALL_SESSION_ID = "session_id";

	/**
	 * Takes priority over setNotificationResources in addToForeground; null goes back to the
	 * resource-based notification.
	 */
	public void setCustomNotification(Notification notification) {
		mPredefinedNotification = notification;
	}
	/**
	 * The license key is used only when the instance is first created; later calls return the
	 * existing client and ignore the key.
	 */
	public static synchronized CloudonixSDKClient getInstance(String licenseKey) {
		if (mInstance == null) {
			mInstance = new CloudonixSDKClient(licenseKey);
		}
		return mInstance;
	}

	/**
	 * Returns null before the first getInstance(licenseKey) and after destroy.
	 */
	public static synchronized CloudonixSDKClient getInstance() {
		return mInstance;
	}


	private CloudonixSDKClient(final String licenseKey) {

		// Captures licenseKey, so every new connection, including rebinds started by checkBinder,
		// sends the same key to the service.
		mConnection = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Only the flag is cleared; voipService and binder stay set, so checkBinder can
				// still inspect the old binder and try to recover.
				isBounded = false;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				voipService = IVoipService.Stub.asInterface(service);
				SDKLogger.i(TAG, "Service bound");
				binder = service;
				isBounded = true;
				try {
					// A fresh service is first put in the foreground and then told to initialize;
					// an already initialized one only receives the license again.
					if(!voipService.isInitialized()) {
						voipService.addToForegroundForInitialization();
						voipService.doAction("net.obvovan.cloudonixsdk.INITIALIZE");
					}

					voipService.setLicense(licenseKey);
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				// reset the app-is-on flag
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mAppContext);
				SharedPreferences.Editor ed = sp.edit();
				SDKLogger.i(TAG, "Resetting app is on- service connected!!!");
				// Runs on every connection, after the license call, so APP_IS_ON ends false even
				// though bind set it true just before binding; apply writes asynchronously.
				ed.putBoolean("APP_IS_ON", false);
				ed.apply();
			}
		};
	}

	/**
	 * Hands the context to StorageAndPrefsWrapper, whose shared instance setMediaResources and
	 * setConfiguration write to.
	 */
	public void initPreferences(Context context) {
		StorageAndPrefsWrapper.initWithContext(context);
	}

	// Remote Methods
	public boolean checkBinder() {

		// True only when a proxy exists and its binder is alive. A proxy that never arrived gives
		// false with no recovery. A dead binder gives false after starting recovery: a rebind if
		// the service process still runs, otherwise a VoipStarterActivity launch. Either way the
		// caller's request is dropped, not retried.
		if (voipService != null) {
			if(!binder.isBinderAlive()) {
				isBounded = false;
				// if binder is dead, check for VoIP Service is running or not.
				if (Utils.isVoipRunning(mAppContext)) {
					bind(mAppContext);
				} else { // if not running, start it
					isStarted = false;
					SDKLogger.v(TAG, "2.Voip Not running!!!");
					// Starting an activity from the application context needs
					// FLAG_ACTIVITY_NEW_TASK; CLEAR_TASK starts the starter on an emptied task.
					Intent dummyActivity = new Intent(mAppContext, VoipStarterActivity.class);
					dummyActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					SDKLogger.i(TAG, "2. Starting service from timer!!!");
					mAppContext.startActivity(dummyActivity);
				}
			} else {
				return true;
			}

		}

		return false;
	}

	public boolean checkLicense() {
		return isLicenseSuccess;
	}

	public void setLogLevel(int level) {
		// Levels outside OFF..ALL are ignored silently. The local logger is updated even when the
		// service is unbound.
		if(level > SDKLogger.LOG_LEVEL_ALL || level < SDKLogger.LOG_LEVEL_OFF) {
			return;
		}
		mLogLevel = level;

		SDKLogger.setLogLevel(mLogLevel);

		// Example: setLogLevel(LOG_LEVEL_ALL) while unbound changes only the local logger and
		// mLogLevel; the service gets the level at the next onSipStarted.
		if(checkBinder()) {
			try {
				voipService.setLogLevel(level);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replays the queued settings through setConfig, commits them once, then starts a new empty
	 * map. When unbound it returns early and keeps the queue. Only onSipStopped calls it, during a
	 * restart.
	 */
	private void pushConfigs(){
		if(!checkBinder()) return;

		for(ConfigurationKey key : mPendingConf.keySet()) {
			setConfig(key, mPendingConf.get(key));
		}
		commitConfig();
		mPendingConf = new HashMap<>();
	}

	/**
	 * Sends a new key to a bound service; unbound, the key is dropped, and later connections still
	 * send the key captured by the constructor.
	 */
	public void initWithLicenseKey(String licenseKey) {
		if(checkBinder()) {
			try {
				voipService.setLicense(licenseKey);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Set the intent string that will be fired if SDK detects an incoming call, customer app should provide
	 * activity that handle incoming call, such activity should have the intent filter with this string.
	 *
	 * @param incomingCallIntent The string fired by the SDK to notify the app about an incoming call
	 */
	public void setAllowIncomingCallIntent(String incomingCallIntent) {
		mIncomingCallIntent = incomingCallIntent;
	}

	/**
	 * Duplicates are allowed: a listener added twice gets every event twice, and remove drops one
	 * copy.
	 */
	public void addEventsListener(IVoIPObserver aEvListener) {
		mEventsListeners.add(aEvListener);
	}

	public void removeEventsListener(IVoIPObserver aEvListener) {
		mEventsListeners.remove(aEvListener);
	}

	/**
	 * Stops the service's stack if bound, then forgets the singleton; it does not call unbind.
	 */
	public void destroy() {
		stop();
		mInstance = null;
	}

	/**
	 * False both when unbound and when the service reports it is not initialized.
	 */
	public boolean isInitialized() {
		if(checkBinder()) {
			try {
				return voipService.isInitialized();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * Stores the seven tone resource ids under fixed keys in StorageAndPrefsWrapper without
	 * contacting the service, so it also works while unbound.
	 */
	public void setMediaResources(
			Context context, int busyToneResId, int ringingToneResId,
			int alertToneResId, int endCallToneResId, int holdToneResId,
			int beginHoldToneResId, int endHoldToneResId
	) {
		StorageAndPrefsWrapper ed = StorageAndPrefsWrapper.getInstance();
		ed.putInt("media_busy_tone", busyToneResId);
		ed.putInt("media_ringing_tone", ringingToneResId);
		ed.putInt("media_alert_tone", alertToneResId);
		ed.putInt("media_end_call_tone", endCallToneResId);
		ed.putInt("media_hold_tone", holdToneResId);
		ed.putInt("media_begin_hold_tone", beginHoldToneResId);
		ed.putInt("media_end_hold_tone", endHoldToneResId);
	}

	public void startService(Context context) {
		Intent voipIntent = new Intent(context.getApplicationContext(), VoipService.class);
		SDKLogger.i(TAG, "Starting service!!!:" + System.currentTimeMillis());
		voipIntent.setAction("net.obvovan.cloudonixsdk.INITIALIZE");
		// A start asked for by the starter makes the service register the stored account again.
		voipIntent.putExtra("FROM_STARTER", context instanceof VoipStarterActivity);
		// When isStarted is false it sets APP_IS_ON, starts the service with the INITIALIZE action
		// and records mAppContext; otherwise nothing at all happens.
		if(!isStarted) {
			// mark the app as on
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor ed = sp.edit();

			SDKLogger.i(TAG, "setting app is on- start service!!!");
			ed.putBoolean("APP_IS_ON", true);
			ed.apply();
			context.getApplicationContext().startService(voipIntent);
			mAppContext  = context.getApplicationContext();
		}
	}

	/**
	 * mAppContext is set before the connectivity check, so checkBinder and the callbacks have a
	 * context even when binding is skipped. Binding is skipped while already bound or offline; the
	 * receiver is registered once, on the application context, until unbind().
	 */
	public void bind(Context context) {
		Intent voipIntent = new Intent(context.getApplicationContext(), VoipService.class);
		SDKLogger.i(TAG, "Binding service!!!:" + System.currentTimeMillis());
		voipIntent.setAction("net.obvovan.cloudonixsdk.INITIALIZE");

		mAppContext = context.getApplicationContext();
		if(!isBounded && ConnectivityManager.isConnected(context)) {
			// mark the app as on
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor ed = sp.edit();
			SDKLogger.i(TAG, "Setting app is on- service binded!!!");
			ed.putBoolean("APP_IS_ON", true);
			ed.apply();
			// Skipped while bound or offline, and isBindRequested then keeps its old value;
			// bindService does not wait, and the connection arrives later in onServiceConnected.
			isBindRequested = mAppContext.bindService(voipIntent, mConnection, Context.BIND_AUTO_CREATE);
		}

		//register local receiver
		setPackagePreffix(context);
		// The singleton receiver is pointed at this client on every bind, even when already
		// registered, so a client created after destroy takes over the events.
		SipCallbacksReceiver callbacksReceiver = SipCallbacksReceiver.getInstance();
		callbacksReceiver.setCloudonixSDKClient(this);
		if (isReceiverRegistered) return;

		// Each action is the package prefix plus a callback suffix; setPackagePreffix ran just
		// above, so the prefix is not the unset null here.
		IntentFilter intentFilter = new IntentFilter(getPackagePreffix() + SipCallbacksReceiver.INTENT_EVENT_CALLBACK);
		intentFilter.addAction(getPackagePreffix() + SipCallbacksReceiver.INTENT_EVENT_CALLBACK);
		intentFilter.addAction(getPackagePreffix() + SipCallbacksReceiver.BLUETOOTH_EVENT_CALLBACK);
		intentFilter.addAction(getPackagePreffix() + SipCallbacksReceiver.AUDIO_ROUTE_EVENT_CALLBACK);
		// From Android 13 a receiver registered at runtime must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mAppContext.registerReceiver(callbacksReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			mAppContext.registerReceiver(callbacksReceiver, intentFilter);
		}
		isReceiverRegistered = true;
	}

	/**
	 * Shared by all instances; null until setPackagePreffix runs, which bind does.
	 */
	private static String packageName;

	/**
	 * Example: the package com.example.app gives the prefix com.example.app_.
	 */
	public static void setPackagePreffix(Context context) {
		packageName = context.getPackageName() + "_";
	}

	public static String getPackagePreffix() {
		return packageName;
	}

	/**
	 * Asks a bound service to stop and does nothing when unbound; the binding and receiver stay in
	 * place. restart uses the same remote call.
	 */
	public void stop() {
		if(checkBinder()) {
			try {
				voipService.stop();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Complete shutdown method - should be used carefully
	 */
	public void shutdown() {
		if(checkBinder()) {
			try {
				voipService.shutdown();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * False by default, and then each dial method first switches the route to BLUETOOTH; true
	 * leaves routing to the app.
	 */
	private boolean isControlAudioRoute;

	public boolean isControlAudioRoute() {
		return isControlAudioRoute;
	}

	public void setControlAudioRoute(boolean controlAudioRoute) {
		isControlAudioRoute = controlAudioRoute;
	}

	/**
	 * The route is requested before the url check, so a null url still changes the route while
	 * bound.
	 */
	public void dial(String url) {
		if(!isControlAudioRoute()) {
			setAudioRoute(SDKConstants.AudioRoute.BLUETOOTH);
		}
		if(checkBinder() && url != null) {
			try {
				voipService.dial(url);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void dialWithHeaders(String url, List<SIPHeader> headers) {

		// Headers are flattened before any check, so a null list throws NullPointerException even
		// when unbound.
		String parsedHeaders = parseHeaders(headers);

		if(!isControlAudioRoute()) {
			setAudioRoute(SDKConstants.AudioRoute.BLUETOOTH);
		}

		if(checkBinder() && url != null) {
			try {
				voipService.dialWithHeaders(url, parsedHeaders);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}


	}

	/**
	 * Joins the headers as name=value pairs separated by &, appending names and values unchanged.
	 * Example: [(X-A, 1), (X-B, 2)] gives X-A=1&X-B=2; an empty list gives an empty string.
	 */
	private String parseHeaders(List<SIPHeader> sipHeaders) {
		StringBuilder builder = new StringBuilder();
		for (SIPHeader singleSipHeader : sipHeaders) {
			// The separator goes before every pair except the first, which is found by the builder
			// still being empty.
			if (!TextUtils.isEmpty(builder))
				builder.append("&");
			builder.append(singleSipHeader.getName());
			builder.append("=");
			builder.append(singleSipHeader.getValue());
		}
		return builder.toString();
	}

	/**
	 * Dials with two headers: the session token and the domain of the account last given to
	 * setConfiguration. A null url, a null or empty token, or an unbound service sends nothing; a
	 * missing account only logs an error.
	 */
	public void dialRegistrationFree(String url, String token) {
		if(!isControlAudioRoute()) {
			setAudioRoute(SDKConstants.AudioRoute.BLUETOOTH);
		}
		if(checkBinder() && url != null && !TextUtils.isEmpty(token)) {
			try {
				if(mRegistrationParcel != null) {
					List<SIPHeader> headersList = new ArrayList<>();

					SIPHeader sipHeaderXCloudonix = new SIPHeader("X-Cloudonix-Session", token);
					headersList.add(sipHeaderXCloudonix);
					SIPHeader sipHeaderXCloudonixDomain = new SIPHeader("X-Cloudonix-Domain", mRegistrationParcel.getDomain());
					headersList.add(sipHeaderXCloudonixDomain);

					String parsedHeaders = parseHeaders(headersList);
					voipService.dialWithHeaders(url, parsedHeaders);
				} else {
					SDKLogger.e(TAG, "Call " +  CloudonixSDKClient.class.getSimpleName() + ".setConfiguration(registrationData) first");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * When unbound or failed, the state string stays null and Utils.parseCallState decides the
	 * result.
	 */
	public CallState getCallState(String callKey) {
		String state = null;
		if(checkBinder()) {
			try {
				state = voipService.getCallState(callKey);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return Utils.parseCallState(state);
	}

	/**
	 * -1 means unbound or a failed remote call; anything else is the service's value.
	 */
	public long getCallStartTime(String callKey) {
		long startTime = -1;
		if(checkBinder()) {
			try {
				startTime = voipService.getCallStartTime(callKey);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return startTime;
	}

	public void hangup(String callKey) {
		if(checkBinder() && callKey != null) {
			try {
				voipService.hangup(callKey);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Hangs up every call whose url equals the given one, not only the first.
	 */
	public void hangupByUrl(String url) {
		VoipCall[] calls = getCalls();
		if (calls == null) return; // unbound
		// The snapshot's length: each hangup shortens the live call list at once.
		for (int i = 0; i < calls.length; i++) {
			if (calls[i].url.equals(url)) {
				hangup(calls[i].key);
			}
		}
	}

	public void localHold(String callKey, boolean toHold) {
		// Connectivity is checked through mAppContext before the binder; offline, only a stack
		// trace is printed and nothing reaches the service.
		if(ConnectivityManager.isConnected(mAppContext)) {
			if(checkBinder() && callKey != null) {
				try {
					voipService.localHold(callKey, toHold);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		} else {
			try {
				throw new Exception("Called local hold without internet connection !!!");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void dumpStatisticsToLog(boolean enable) {
		if(checkBinder()) {
			try {
				voipService.dumpStatisticsToLog(enable);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isRegistered() {
		if(checkBinder()) {
			try {
				return voipService.isRegistered();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	public void mute(boolean state) {
		if(checkBinder()) {
			try {
				voipService.mute(state);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void muteByKey(String callKey, boolean state) {
		if(checkBinder()) {
			try {
				voipService.muteByKey(callKey, state);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public StatisticsData getStatistics(String callKey) {
		// Null when unbound, when callKey is null, or when the remote call fails.
		if(checkBinder() && callKey != null) {
			try {
				return voipService.getStatistics(callKey).getStatisticsItem();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public void DTMF(String callKey, char key) {
		if(checkBinder()) {
			try {
				voipService.DTMF(callKey, key);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void setAutoRestart(boolean restart) {
		if(checkBinder()) {
			try {
				voipService.setAutoRestart(restart);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void setWakeupTime(int seconds) {
		if(checkBinder()) {
			try {
				voipService.setWakeupTime(seconds);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	public void answer(String callKey) {
		if(checkBinder() && callKey != null) {
			try {
				voipService.answer(callKey);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void reject(String callKey) {
		if(checkBinder() && callKey != null) {
			try {
				voipService.reject(callKey);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Bound, the value is sent at once without commitConfig, which pushConfigs calls after its
	 * replay. Unbound, it is queued in mPendingConf until a restart. The key's toString is the
	 * name the service receives.
	 */
	public void setConfig(IVoIPObserver.ConfigurationKey key, String value){
		if(checkBinder()) {
			try {
				SDKLogger.d(TAG, "setConfig: key: " + key + " => value: " + value);
				voipService.setConfig(key.toString(), value);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		} else {
			mPendingConf.put(key,value);
		}
	}

	/**
	 * Does nothing unless bound and licensed, so it must follow a successful onLicense. It writes
	 * the account to StorageAndPrefsWrapper, keeps it as mRegistrationParcel and sends it to the
	 * service. It then tells NativeInterface the network is up and starts it if SIP has not
	 * started.
	 */
	public void setConfiguration(RegistrationData acc) {
		if(checkBinder() && checkLicense()) {
			SDKLogger.d(TAG, "Setting configuration");

			StorageAndPrefsWrapper prefs = StorageAndPrefsWrapper.getInstance();

			prefs.putString("account_server", acc.getServerUrl());
			prefs.putString("account_username", acc.getUsername());
			prefs.putString("account_password", acc.getPassword());
			prefs.putString("account_displayname", acc.getDisplayName());
			prefs.putBoolean("account_use_dns_srv", acc.isUseDnsSrv());
			prefs.putString("account_transport", acc.getTransportType().toString());
			prefs.putString("account_transport_port", String.valueOf(acc.getPort()));

			mRegistrationParcel =  new RegistrationDataParcel(acc);

			try {
				voipService.setConfiguration(mRegistrationParcel);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

			NativeInterface.getInstance().networkStarted();

			// Until the first onSipStarted, every call here starts the native stack again.
			if (!isSipStarted) {
				NativeInterface.getInstance().start();
			}
		}
	}

	/**
	 * Sends the stored account for registration; before setConfiguration has succeeded it only
	 * logs and sends nothing.
	 */
	public void registerAccount() {
		if(checkBinder()) {
			SDKLogger.d(TAG, "Register account");
			try {
				if(mRegistrationParcel != null) {
					SDKLogger.d(TAG, "Setting account");
					voipService.setAccount(mRegistrationParcel);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void unregister() {
		if(checkBinder()) {
			try {
				voipService.unregister();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Overwrites the account with empty credentials and a fixed server and port through
	 * setConfiguration, so it shares that bound-and-licensed precondition and also replaces
	 * mRegistrationParcel.
	 */
	public void deleteAccount() {

		// replace the account with an empty placeholder configuration
		RegistrationData placeholder = new RegistrationData();
		placeholder.setDisplayName("");
		placeholder.setPassword("");
		placeholder.setUsername("");
		placeholder.setServerUrl("8.8.8.8");
		placeholder.setUseDnsSrv(false);
		placeholder.setTransportType(RegistrationData.TransportType.TRANSPORT_TYPE_UDP);
		placeholder.setPort(5060);

		setConfiguration(placeholder);
	}

	/**
	 * commit config, config changes get applied
	 */
	public void commitConfig(){
		if(checkBinder()) {
			try {
				voipService.commitConfig();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * set AudioRoute
	 * @param route route to set
	 */
	public void setAudioRoute(SDKConstants.AudioRoute route){
		if(checkBinder()) {
			try {
				voipService.setAudioRoute(route.toString());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * get AudioRoute
	 *
	 * @return the currently configured audioroute
	 */
	public SDKConstants.AudioRoute getAudioRoute(){
		// EARPIECE is returned when unbound or on a failed call. valueOf needs the exact constant
		// name; any other string throws IllegalArgumentException, which is not caught here.
		SDKConstants.AudioRoute ret = SDKConstants.AudioRoute.EARPIECE;
		if(checkBinder()) {
			try {
				ret = SDKConstants.AudioRoute.valueOf(voipService.getAudioRoute());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}


	//notification related
	private boolean mNotificationUseBasicPrefs = true;
	/**
	 * Governs foreground mode on the confirmed and disconnected states only; an incoming call goes
	 * to the foreground regardless.
	 */
	private boolean mNotificationAutoDisplay = true;
	/**
	 * Zero and null until the six-argument setNotificationResources sets them.
	 */
	private int mNotificationReqId, mNotificationSmallIcon;
	private Bitmap mNotificationLargeIcon;
	/**
	 * Used by the minimal branch of addToForeground if setNotificationResources was never called.
	 */
	private String mNotificationTitle = "NA", mNotificationText = "NA";
	/**
	 * Holds the very Intent given to setNotificationResources; onCallState writes call extras into
	 * it, so the caller's intent changes too.
	 */
	private Intent mNotificationIntent = new Intent();


	/**
	 * sets to auto display / remove status bar notification upon call start / end
	 */
	public void setNotificationAutoDisplay(boolean autoDisplay) {
		mNotificationAutoDisplay = autoDisplay;
	}

	/**
	 * Selects the extended notification in addToForeground, which also uses the request id and
	 * large icon.
	 */
	public void setNotificationResources(Intent intent, int requestId, int smallIcon, Bitmap largeIcon, String shortcutTitle, String staticPart){
		SDKLogger.i(TAG, "setNotificationResources:" + shortcutTitle);
		mNotificationReqId = requestId;
		mNotificationLargeIcon = largeIcon;
		mNotificationSmallIcon = smallIcon;
		mNotificationTitle = shortcutTitle;
		mNotificationText = staticPart;
		mNotificationIntent = intent;
		mNotificationUseBasicPrefs = false;
	}

	/**
	 * Selects the minimal notification; the request id and large icon keep earlier values, and
	 * this branch does not use them.
	 */
	public void setNotificationResources(Intent intent, int smallIcon, String shortcutTitle, String staticPart){
		SDKLogger.i(TAG, "setNotificationResources:" + shortcutTitle);
		mNotificationSmallIcon = smallIcon;
		mNotificationTitle = shortcutTitle;
		mNotificationText = staticPart;
		mNotificationIntent = intent;
		mNotificationUseBasicPrefs = true;
	}

	/**
	 * makes the service run at foreground,
	 * must be called after a successful bind
	 * uses the resources set in setNotificationResources
	 */
	public boolean addToForeground(){
		// Uses the first available source: the custom notification, then the minimal resources,
		// then the extended ones. Returns the service's result, or false when unbound or the call
		// fails.
		SDKLogger.v("CloudonixSDKClient", "addToForeground");

		if(checkBinder()){
			try {
				if (mPredefinedNotification != null) {
					SDKLogger.v("CloudonixSDKClient", "Predefined note");
					return voipService.addToForegroundWithNotification(mPredefinedNotification);
				} else {
					if (mNotificationUseBasicPrefs) {
						SDKLogger.v("CloudonixSDKClient", "ATF Basic prefs:" + mNotificationTitle + " " + toString());
						return voipService.addToForegroundMinimal(mNotificationSmallIcon, mNotificationTitle, mNotificationText, mNotificationIntent);
					} else {
						SDKLogger.v("CloudonixSDKClient", "ATF Fallback " + toString());
						return voipService.addToForegroundExtended(mNotificationReqId, mNotificationSmallIcon, mNotificationLargeIcon, mNotificationTitle, mNotificationText, mNotificationIntent);
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * removes the service from running at foreground
	 *
	 */
	public void removeFromForeground(){
		if(checkBinder()){
			try {
				voipService.removeFromForeground();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks if bluetooth SCO input\output is available
	 * @return true if bluetooth device is availabe
	 */
	public boolean isBluetoothEnabled() {
		if(!checkBinder()) return false;
		boolean ret = false;
		try {
			ret = voipService.isBluetoothAvailable();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/*
	 * Called when the SIP stack has started
	 */
	@Override
	public void onSipStarted() {

		// Listeners hear the event even while unbound; the follow-up needs the binder. Bound, it
		// marks SIP started, sends the log level again, broadcasts CLOUDONIXSDK_SIP_STARTED_ACTION
		// and leaves foreground mode.
		for(IVoIPObserver ev : mEventsListeners) {
			ev.onSipStarted();
		}

		if(!checkBinder()) return;

		isSipStarted = true;
		setLogLevel(mLogLevel);
		Intent aIntent = new Intent(CLOUDONIXSDK_SIP_STARTED_ACTION);
		mAppContext.sendBroadcast(aIntent);
		// Ends foreground mode once the stack is up; onCallState brings it back for calls.
		removeFromForeground();
	}

	/*
	 *
	 * If attempt to start SIP stack is failed then you get this callback
	 */
	@Override
	public void onSipStartFailed() {
		for(IVoIPObserver ev : mEventsListeners) {
			ev.onSipStartFailed();
		}
	}

	/*
	 *
	 * This event shows the current registration status of SIP client to the server
	 */
	@Override
	public void onRegisterState(RegisterState registrationState, int expiry) {
		for(IVoIPObserver ev : mEventsListeners) {
			ev.onRegisterState(registrationState, expiry);
		}
	}

	/**
	 * Triggers when a call status has changed
	 */
	@Override
	public void onCallState(String callKey, IVoIPObserver.CallState status, String contactUrl) {
		// Listeners are told first, then the notification is adjusted. Example: with auto display
		// on, CONFIRMED enters the foreground and DISCONNECTED leaves it once getNumberOfCalls
		// reports 0. States not listed leave it alone.
		for(IVoIPObserver ev : mEventsListeners) {
			ev.onCallState(callKey, status, contactUrl);
		}
		String currentCallState = status.toString();
		SDKLogger.i(TAG, "Call State:" + currentCallState);
		switch(status) {
			case CALL_STATE_INCOMING:
				// allow for foreground
				mNotificationIntent.putExtra("call_id", callKey);
				mNotificationIntent.putExtra("call_number", contactUrl);
				addToForeground();
				break;
			case CALL_STATE_CONFIRMED:
				if (mNotificationAutoDisplay) {
					addToForeground();
				}
				break;
			case CALL_STATE_DISCONNECTEDDUETOBUSY:
			case CALL_STATE_DISCONNECTEDMEDIACHANGED:
			case CALL_STATE_DISCONNECTEDDUETONOMEDIA:
			case CALL_STATE_DISCONNECTEDDUETONETWORKCHANGE:
			case CALL_STATE_DISCONNECTEDDUETOTIMEOUT:
			case CALL_STATE_DISCONNECTED:
				// Check if it's only call. Then remove from the foreground.
				if (mNotificationAutoDisplay && getNumberOfCalls() == 0) {
					// getNumberOfCalls also returns 0 when unbound, but removeFromForeground then
					// does nothing.
					removeFromForeground();
				}
				break;
		}
	}


	/**
	 * Forwards a log message to the listeners
	 */
	@Override
	public void onLog(int level, String text) {
		for(IVoIPObserver ev : mEventsListeners) {
			ev.onLog(level, text);
		}
	}

	/**
	 * Triggers when sip has stopped
	 */
	@Override
	public void onSipStopped() {
		// During a restart the queued settings are pushed before the stack starts again, so they
		// apply to the new start. The flag is cleared first, so a later stop is not taken for a
		// restart. Unbound, the flag stays set for the next stop event.
		for(IVoIPObserver ev : mEventsListeners) {
			ev.onSipStopped();
		}

		if(!checkBinder()) return;
		isSipStarted = false;

		if (mRestarting) {
			pushConfigs();
			mRestarting = false;
			try {
				voipService.start();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	public void onBluetoothState(BluetoothState state) {

		for(IVoIPObserver ev : mEventsListeners) {
			ev.onBluetoothState(state);
		}
	}

	@Override
	public void onAudioRouteChange(AudioRoute state) {
		for(IVoIPObserver ev : mEventsListeners) {
			ev.onAudioRouteChange(state);
		}
	}

	@Override
	public void onBluetoothBtnState(BluetoothButtonsState currentBtnState, String btnEventsName, String btnName, Integer btnValue, Integer eventValue) {

		for(IVoIPObserver ev : mEventsListeners) {
			ev.onBluetoothBtnState(currentBtnState, btnEventsName, btnName, btnValue, eventValue);
		}
	}

	@Override
	public void onNetworkLost() {
		for(IVoIPObserver ev : mEventsListeners) {
			ev.onNetworkLost();
		}
	}

	@Override
	public void onNetworkChanged() {
		for(IVoIPObserver ev : mEventsListeners) {
			ev.onNetworkChanged();
		}
	}

	@Override
	public void onNetworkRegained() {
		for(IVoIPObserver ev : mEventsListeners) {
			ev.onNetworkRegained();
		}
	}

	@Override
	public void onLicense(LicensingState licenseState, String licenseDescription) {
		// Set before the listeners run, so a listener may call setConfiguration inside onLicense;
		// any state other than LICENSING_SUCCESS clears it.
		isLicenseSuccess = (licenseState == LicensingState.LICENSING_SUCCESS);
		for(IVoIPObserver ev : mEventsListeners) {
			ev.onLicense(licenseState, licenseDescription);
		}
	}

	@Override
	public void onNATTypeDetected(NATType NatType){
		for(IVoIPObserver ev : mEventsListeners) {
			ev.onNATTypeDetected(NatType);
		}
	}

	public String getIncomingCallAction() {
		return mIncomingCallIntent;
	}

	/**
	 * Static, so every instance shares it; restart sets it and onSipStopped consumes it.
	 */
	private static boolean mRestarting = false;

	/**
	 * Only stops the stack; the start happens in onSipStopped. If stop fails remotely the flag
	 * stays set, so the next stop event while bound starts the stack again.
	 */
	public void restart() {
		if(checkBinder()) {
			try {
				mRestarting = true;
				voipService.stop();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Updates an active registration by re-registering.
	 */
	public void enterActive() {
		if(checkBinder()) {
			try {
				voipService.reregister();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void setEcFixedDelay(int delayValue) {
		if(checkBinder()) {
			try {
				voipService.setEcFixedDelay(delayValue);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the count, then makes six remote queries per call. Returns null when unbound or when
	 * any query fails, discarding the whole array, and an empty array when there are no calls.
	 * synchronized only orders callers of this method within this process.
	 */
	public synchronized VoipCall[] getCalls(){
		if(!checkBinder()) return null;
		try {
			int numberOfCalls = voipService.getNumberOfCalls();
			VoipCall[] calls = new VoipCall[numberOfCalls];
			for (int i = 0; i < numberOfCalls; i++) {
				calls[i] = new VoipCall();
				calls[i].key = voipService.getCallKeyForIndex(i);
				calls[i].url = voipService.getCallUrl(calls[i].key);
				calls[i].callState = Utils.parseCallState(voipService.getCallState(calls[i].key));
				calls[i].startTime = voipService.getCallStartTime(calls[i].key);
				calls[i].isMute = voipService.getMute(calls[i].key);
				calls[i].sipCallId = voipService.getSessionId(calls[i].key);
			}
			return calls;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The binder serves only as a guard here; the intent targets an activity declaring
	 * mIncomingCallIntent and carries the session id, the contact and the registration_free_call
	 * type.
	 */
	public void notifyRegistrationFreeIncoming(String callerUri, String callId){
		if (!checkBinder())
			return;
		Intent intentIncoming = new Intent();
		intentIncoming.setAction(mIncomingCallIntent);
		intentIncoming.putExtra(CloudonixSDKClient.EXTRA_CALL_SESSION_ID, callId);
		intentIncoming.putExtra(CloudonixSDKClient.EXTRA_CALL_CONTACT, callerUri);
		intentIncoming.putExtra(CloudonixSDKClient.EXTRA_CALL_TYPE, "registration_free_call");

		// setFlags replaces all flags, so it has to come before the addFlags calls; NEW_TASK is
		// needed to start an activity from the application context.
		intentIncoming.setFlags(Intent.FLAG_FROM_BACKGROUND);
		intentIncoming.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intentIncoming.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intentIncoming.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// only fire if an activity handles the incoming call action
		PackageManager pm = mAppContext.getPackageManager();
		// resolveActivity gives null when no activity declares the action, which avoids
		// ActivityNotFoundException from startActivity.
		if(intentIncoming.resolveActivity(pm) != null) {
			SDKLogger.d(TAG, "onCallState free incoming call, firing intent");
			mAppContext.startActivity(intentIncoming);
		}
		return;
	}



	/**
	 * Null when unbound but an empty string on a failed remote call, so callers can tell the two
	 * apart.
	 */
	public String getCallUrl(String key) {
		if (!checkBinder()) return null;
		try {
			return voipService.getCallUrl(key);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * Returns 0 when unbound or if the remote call fails.
	 */
	public int getNumberOfCalls(){
		if(!checkBinder()) return 0;
		try {
			return voipService.getNumberOfCalls();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Same convention as getCallUrl: null when unbound, empty string on a remote failure.
	 */
	public String getCallKeyForIndex(int index){
		if(!checkBinder()) return null;
		try {
			return voipService.getCallKeyForIndex(index);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * isBounded is cleared first, and the callbacks receiver is unregistered. The service is
	 * unbound only if bind() asked to bind it (it does not offline). mAppContext must have been
	 * set by bind() or startService().
	 */
	public void unbind() {
		isBounded = false;
		// The static flag is shared by all instances, so this unregisters the receiver whichever
		// client registered it, and a second unbind skips it.
		if (isReceiverRegistered) {
			isReceiverRegistered = false;
			mAppContext.unregisterReceiver(SipCallbacksReceiver.getInstance());
		}
		if (isBindRequested) {
			isBindRequested = false;
			// voipService and binder are not cleared here, so checkBinder keeps judging the old
			// binder.
			mAppContext.unbindService(mConnection);
		}
	}

}
