/*
 * Process-wide front end to the native SIP client. Most public methods forward one call to
 * JniSIPSdkClient, turning booleans into 1 or 0 for native int parameters. The inner
 * NativeCallbacks receives native events, converts native enums to IVoIPObserver enums by matching
 * names, and passes them to the VoipService given to registerService. Until a service is
 * registered, events are dropped; only onSipStarted logs an error for this. The static block loads
 * the two native libraries when the class is first initialized, before any instance or client is
 * created.
 */
package net.obvovan.cloudonixsdk.nativeif;

import android.content.Context;

import net.obvovan.cloudonixsdk.api.interfaces.IVoIPObserver;
import net.obvovan.cloudonixsdk.nativeif.jniif.AudioDeviceConfigurations;
import net.obvovan.cloudonixsdk.nativeif.jniif.CallState_e;
import net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics;
import net.obvovan.cloudonixsdk.nativeif.jniif.JNISipCallbacks;
import net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient;
import net.obvovan.cloudonixsdk.nativeif.jniif.License;
import net.obvovan.cloudonixsdk.nativeif.jniif.LicensingState_e;
import net.obvovan.cloudonixsdk.nativeif.jniif.RegistrationState_e;
import net.obvovan.cloudonixsdk.service.VoipService;
import net.obvovan.cloudonixsdk.utils.SDKLogger;
import net.obvovan.cloudonixsdk.utils.StorageAndPrefsWrapper;
import net.obvovan.cloudonixsdk.utils.Utils;

public class NativeInterface {
	private static final String TAG = "NativeInterface";
	
	/**
	 * Created once in the private constructor with mCallbacks attached; every forwarding method
	 * goes through it.
	 */
	private JniSIPSdkClient mClient = null;
	private NativeCallbacks mCallbacks;
	/**
	 * Null until registerService; each callback checks it before forwarding.
	 */
	private VoipService mService = null;
	
	private static NativeInterface mInstance = null;
	/**
	 * Creates the instance lazily on the first call, which also builds the native client.
	 */
	public static NativeInterface getInstance() 
	{
		if(mInstance == null)
		{
			mInstance = new NativeInterface();
		}
		
		return mInstance;
	}
	
	private NativeInterface()
	{
		mCallbacks = new NativeCallbacks();
		mClient = new JniSIPSdkClient(mCallbacks);
	}
	
	public void setEcFixedDelay(int delay) { mClient.setEcFixedDelay(delay); }
	public void adjustAudioRoute(int route) { mClient.adjustAudioRoute(route); }
	/**
	 * Keeps the service as the callback target, then hands it to native code as the Android
	 * Context.
	 */
	public void registerService(VoipService service) {
		mService = service;
		setAndroidObjects(service);
	}
	public void setAndroidObjects(Context ctx) {
		mClient.setAndroidObjects(ctx);
	};
	public void start() { mClient.start(); }
	public void stop() { mClient.stop(); }
	public void shutdown() { mClient.exit(); }
	
	/**
	 * useDnsSrv is passed as 1 or 0 because the native signature takes an int.
	 */
	public void setAccount(String account_server, String username, String password, int expires, boolean useDnsSrv, String customHeaders, String transport) { mClient.setAccount(account_server, username, password, expires, useDnsSrv?1:0, customHeaders, transport); }
	public void setConfiguration(String account_server, String username, String password, int expires, boolean useDnsSrv, String customHeaders, String transport) { mClient.setConfiguration(account_server, username, password, expires, useDnsSrv?1:0, customHeaders, transport); }
	public void unregister() { mClient.unregister(); }
	public void deleteAccount() { mClient.deleteAccount(); }
	public void setConfig(String param, String value) { mClient.setConfig(param, value); }
	public void commitConfig() { mClient.commitConfig(); };
	public void dial(String number) { mClient.dial(number); }
	public void dialWithHeaders(String number, String headers) { mClient.dialWithHeaders(number, headers); }
	public int isInitialized() { return mClient.isInitialized(); }
	public String getCallState(String call_key) { return mClient.getCallState(call_key); }
	public void hangup(String call_key) { mClient.hangup(call_key); }
	public void localHold(String call_key, boolean hold) { mClient.localHold(call_key, hold?1:0); }
	public void dumpStatisticsToLog(boolean dump) { mClient.dumpStatisticsToLog(dump); }
	public int isRegistered() { return mClient.isRegistered(); }
	public void networkStarted() { SDKLogger.d(TAG, "network started"); mClient.networkStarted(); };
	public void networkStopped() { SDKLogger.d(TAG, "network stopped"); mClient.networkStopped(); };
	public void networkChanged() { SDKLogger.d(TAG, "network changed"); mClient.networkChanged(); };
	public void answer(String callKey) { mClient.answer(callKey); };
	public void reject(String callKey) { mClient.reject(callKey); };
	public void mute(boolean mute) { mClient.mute(mute?1:0); };
	public void muteByKey(String key, boolean mute) {mClient.muteByKey(key, mute?1:0); }
	public String getSessionId(String key) { return mClient.getSessionId(key); };
	public int getMute(String key) { return mClient.getMute(key); };
	public void DTMF(String key, char digit) { mClient.DTMF(key, digit); };
	public void getStatistics(String key, ChannelStatistics stats) { mClient.getStatistics(key, stats); };
	public void reregister() { mClient.reregister(); };
	public void setLogLevel(int logLevel) { mClient.setLogLevel(logLevel); };
	public String getCallUrl(String key) { return mClient.getCallUrl(key); };
	public long getCallStartTime(String key) { return mClient.getCallStartTime(key); };
	
	boolean mSipStartedPending = false;
	
	static {
        // Runs during class initialization, loading sipsdkjni first and then sipsdk, before the
        // constructor reaches native code.
        System.loadLibrary("sipsdkjni");
        System.loadLibrary("sipsdk");
    }

	public int getNumberOfCalls() {
		return mClient.getNumberOfCalls();
	}

	public String getCallKeyForIndex(int i) {
		return mClient.getCallKeyForIndex(i);
	}

	public String getSdkVersion() {
		return mClient.sdkVersion();
	}

	public void setLicense(License license) {
		mClient.setLicense(license);
	}
	
	public void revokeLicense() {
		mClient.revokeLicense();
	}

	public void setDeviceConfigurations(AudioDeviceConfigurations configurations) {
		mClient.setDeviceConfigurations(configurations);
	}

	private class NativeCallbacks extends JNISipCallbacks
	{
		@Override
		public void onSipStarted()
		{
			SDKLogger.d(TAG, "onSipStarted()");
			// A missing service is logged as an error here, while the other callbacks skip the
			// event without logging.
			if(mService != null) 
			{
				mService.onSipStarted();
			}
			else
				SDKLogger.e(TAG, "onSipStarted with no service");
		}
		
		@Override
		public void onSipStartFailed()
		{
			SDKLogger.d(TAG, "onSipStartFailed()");
			if(mService != null) 
			{
				mService.onSipStartFailed();
			}
		}

		@Override
		public void onRegisterState(RegistrationState_e result, int expiry) {
			// The native value is mapped to the Java constant, and its name is reused as-is.
			// IVoIPObserver.RegisterState.valueOf then throws IllegalArgumentException if no
			// constant has exactly that name.
			String state = RegistrationState_e.swigToEnum(result.swigValue()).toString();
			SDKLogger.d(TAG, "onRegisterState() - state is: " + state);
			IVoIPObserver.RegisterState registration_state = IVoIPObserver.RegisterState.valueOf(state);
			if(mService != null) 
			{
				mService.onRegisterState(registration_state, expiry);
			}
		}

		@Override
		public void onCallState(String key, CallState_e callState, String remoteIdentity) {
			// Example: CallState_LocalHold becomes "CALL_STATE_LocalHold", then
			// "CALL_STATE_LOCALHOLD". IVoIPObserver.CallState must declare that exact name, or
			// valueOf throws.
			String state = CallState_e.swigToEnum(callState.swigValue()).toString().replace("CallState_", "CALL_STATE_").toUpperCase();
			IVoIPObserver.CallState javaCallState = IVoIPObserver.CallState.valueOf(state);
			SDKLogger.d(TAG, "onCallState() swig: " + callState.toString() + " changed to CallState: " + state);
			if(mService != null) 
			{
				mService.onCallState(key, javaCallState, remoteIdentity.toString());
			}
		}

		@Override
		public void onSipStopped() {
			SDKLogger.d(TAG, "onSipStopped()");
			if (mService != null) {
				mService.onSipStopped();
			}
		}

		@Override
		public void onLog(int level, String message) {
			if (mService != null) {
				mService.onLog(level, message);
			}
		}

		@Override
		public boolean useIPv6() {
			// Native code asks through this callback whether to use IPv6, and the answer comes
			// from Utils.isIPv6 at call time.
			return Utils.isIPv6();
		}
		
		@Override
		public String getServerUrl() {
			// Reads the stored "account_server" preference each time it is asked, so later changes
			// to the stored value are picked up.
			String value = StorageAndPrefsWrapper.getInstance().getString("account_server");
			return value;
		}

		@Override
		public void onLicense(LicensingState_e result, String description) {
			String state = LicensingState_e.swigToEnum(result.swigValue()).toString();
			SDKLogger.d(TAG, "onLicense() - state is: " + state);
			// Maps the licensing state by name, in the same way as registration state.
			IVoIPObserver.LicensingState licensing_state = IVoIPObserver.LicensingState.valueOf(state);
			if(mService != null) 
			{
				mService.onLicense(licensing_state, description);
			}
		}

		@Override
		public void onNATTypeDetected(int type) {
			SDKLogger.d(TAG, "onNATTypeDetected " + type);
			if(mService != null) 
			{
				// The native integer is used as an ordinal: type 2 selects the third NATType
				// constant, and a value outside the range throws ArrayIndexOutOfBoundsException.
				mService.onNATTypeDetected(IVoIPObserver.NATType.values()[type]);
			}
		}
	}

}
