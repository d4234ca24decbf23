/*
 * Wraps a single JniSIPSdkClient behind one shared instance: Java callers use its methods, which
 * pass straight to the native client, turning booleans into 1 or 0 where the native signature
 * takes ints. Events flow back through the inner NativeCallbacks, which the client receives at
 * construction; each callback turns native enum values into IVoIPObserver enums and forwards them
 * to the VoipService set by registerService. The native libraries load in the static initializer
 * before any instance exists, and events that arrive before registerService are logged or dropped.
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

/**
 * A singleton class for abstracting the native SIP SDK library calls
 * from the auto-generated code
 */
public class NativeInterface {
    private static final String TAG = "NativeInterface";
    /**
     * mClient and mCallbacks are created together in the constructor and never replaced, so every
     * forwarding method talks to the same native client.
     */
    private JniSIPSdkClient mClient = null;
    private static NativeInterface mInstance = null;
    /**
     * Stays null until registerService; every callback checks it and forwards nothing while it is
     * null.
     */
    private VoipService mService = null;
    private NativeCallbacks mCallbacks;

    /**
     * Lazily creates the instance on the first call and returns that same one afterwards; the
     * first call is what constructs the native client.
     */
    public static NativeInterface getInstance() {
        if (mInstance == null)
        {
            mInstance = new NativeInterface();
        }
        return mInstance;
    }

    /**
     * The callbacks object must exist before the client, since the client is handed it at
     * construction.
     */
    private NativeInterface() {
        mCallbacks = new NativeCallbacks();
        mClient = new JniSIPSdkClient(mCallbacks);
    }

    public void setEcFixedDelay(int millis) {
        mClient.setEcFixedDelay(millis);
    }

    public void adjustAudioRoute(int route) {
        mClient.adjustAudioRoute(route);
    }

    /**
     * Keeps the service as the target for callbacks and also passes it to the native side as its
     * Android Context, so one call covers both.
     */
    public void registerService(VoipService service) {
        mService = service;
        setAndroidObjects(service);
    }

    public void setAndroidObjects(Context  context) {
        mClient.setAndroidObjects(context);
    }

    public void start() {
        mClient.start();
    }

    public void stop() {
        mClient.stop();
    }

    public void shutdown() {
        mClient.exit();
    }

    /**
     * useDnsSrv becomes 1 or 0 for the native call; transport and workflow arrive as strings, so
     * converting the RegistrationData enums is left to the caller.
     */
    public void setAccount(String serverUrl, String domain, String username, String password, int port, boolean useDnsSrv, String displayName, String transportType, String workflowType) {
        mClient.setAccount(serverUrl, domain, username, password, port, useDnsSrv ? 1 : 0, displayName, transportType, workflowType);
    }

    public void setConfiguration(final String serverUrl, final String domain, final String username, final String password, final int port,
                                 final boolean useDnsSrv, final String displayName, final String transport, final String workFlow) {
        mClient.setConfiguration(serverUrl, domain, username, password, port, useDnsSrv ? 1 : 0, displayName, transport, workFlow);
    }

    public void unregister() {
        mClient.unregister();
    }

    public void deleteAccount() {
        mClient.deleteAccount();
    }

    public void setConfig(String key, String value)
    {
        mClient.setConfig(key, value);
    }

    public void commitConfig() {
        mClient.commitConfig();
    }

    public void dial(String dest) {
        mClient.dial(dest);
    }

    public void dialWithHeaders(final String dest, final String sessionHeader) {
        mClient.dialWithHeaders(dest,sessionHeader);
    }

    public int isInitialized() {
        return mClient.isInitialized();
    }

    public String getCallState(String callKey) {
        return mClient.getCallState(callKey);
    }

    public void hangup(String callKey) {
        mClient.hangup(callKey);
    }

    /**
     * hold true maps to 1 and false to 0 for the native call; mute and muteByKey below use the
     * same mapping.
     */
    public void localHold(String callKey, boolean hold) {
        mClient.localHold(callKey,hold ? 1 : 0);
    }

    public void dumpStatisticsToLog(boolean isDump) {
        mClient.dumpStatisticsToLog(isDump);
    }

    public int isRegistered() {
        return mClient.isRegistered();
    }

    public void networkStarted() {
        SDKLogger.d(TAG,"network started");
        mClient.networkStarted();
    }

    public void networkStopped() {
        SDKLogger.d(TAG, "network stopped");
        mClient.networkStopped();
    }

    public void networkChanged() {
        SDKLogger.d(TAG, "network changed");
        mClient.networkChanged();
    }

    public void answer(String callKey) {
        mClient.answer(callKey);
    }

    public void reject(String callKey) {
        mClient.reject(callKey);
    }

    public void mute(boolean mute) {
        mClient.mute(mute ? 1 : 0);
    }

    public void muteByKey(String callKey, boolean mute) {
        mClient.muteByKey(callKey,mute ? 1 : 0);
    }

    public String getSessionId(String callKey) {
        return mClient.getSessionId(callKey);
    }

    public int getMute(String callKey) {
        return mClient.getMute(callKey);
    }

    public void DTMF(String callKey, char toneChar) {
        mClient.DTMF(callKey, toneChar);
    }

    public void getStatistics(String callKey, ChannelStatistics stats) {
        mClient.getStatistics(callKey, stats);
    }

    public void reregister() {
        mClient.reregister();
    }
    public void setLogLevel(int logLevel) {mClient.setLogLevel(logLevel);}

    public String getCallUrl(String callKey) {
        return mClient.getCallUrl(callKey);
    }
    public long getCallStartTime(String callKey) {
        return mClient.getCallStartTime(callKey);
    }

    /**
     * An implementation of the native callbacks interface for sending the
     * events to the java side
     */
    private class NativeCallbacks extends JNISipCallbacks {

        @Override
        public void onSipStarted() {
            SDKLogger.d(TAG,"onSipStarted()");
            if (mService != null) {
                mService.onSipStarted();
            }
            else {
                SDKLogger.e(TAG, "onSipStarted with no service");
            }
        }

        @Override
        public void onSipStartFailed() {
            SDKLogger.d(TAG,"onSipStartFailed()");
            if (mService != null) {
                mService.onSipStartFailed();
            }
        }

        @Override
        public void onRegisterState(RegistrationState_e result, int expiry) {
            // The native value is mapped back to its enum name, and that name must match an
            // IVoIPObserver.RegisterState constant exactly or valueOf throws
            // IllegalArgumentException; this happens before the service check, so it throws even
            // with no service registered.
            String stateName = RegistrationState_e.swigToEnum(result.swigValue()).toString();
            SDKLogger.d(TAG,"onRegisterState() - state is: " + stateName);
            IVoIPObserver.RegisterState state = IVoIPObserver.RegisterState.valueOf(stateName);
            if (mService != null) {
                    mService.onRegisterState(state, expiry);
            }
        }

        @Override
        public void onCallState(String callKey, CallState_e callState, String contactUrl) {
            // Native call-state names differ only in prefix and case, so CallState_Foo is
            // rewritten to CALL_STATE_FOO before the lookup; a name that still matches no
            // IVoIPObserver.CallState constant makes valueOf throw.
            String stateName = CallState_e.swigToEnum(callState.swigValue()).toString();
            stateName = stateName.replace("CallState_","CALL_STATE_");
            stateName = stateName.toUpperCase();
            IVoIPObserver.CallState state = IVoIPObserver.CallState.valueOf(stateName);
            SDKLogger.d(TAG,"onCallState() swig: "+ callState.toString() + " changed to CallState: " + stateName);
            if (mService != null) {
                // contactUrl must not be null here, because toString is called on it.
                mService.onCallState(callKey,state,contactUrl.toString());
            }
        }

        @Override
        public void onSipStopped() {
            SDKLogger.d(TAG,"onSipStopped()");
            if (mService != null) {
                mService.onSipStopped();
            }
        }

        @Override
        public void onLog(int logLevel, String logLine) {
            if (mService != null) {
                mService.onLog(logLevel, logLine);
            }
        }

        @Override
        public boolean useIPv6() {
            // Answered from the Java side so the native stack can ask whether to use IPv6.
            return Utils.isIPv6();
        }

        @Override
        public String getServerUrl() { return StorageAndPrefsWrapper.getInstance().getString("account_server"); }

        @Override
        public void onLicense(LicensingState_e result, String licenseUrl) {
            String stateName = LicensingState_e.swigToEnum(result.swigValue()).toString();
            SDKLogger.d(TAG,"onLicense() - state is: " + stateName);
            // Same name-matching lookup as onRegisterState: the native licensing state name must
            // equal an IVoIPObserver.LicensingState constant.
            IVoIPObserver.LicensingState state = IVoIPObserver.LicensingState.valueOf(stateName);
            if (mService != null) {
                    mService.onLicense(state, licenseUrl);
            }
        }

        @Override
        public void onNATTypeDetected(int natType) {
            SDKLogger.d(TAG, "onNATTypeDetected " + natType);
            if (mService != null) {
                // natType is used directly as an ordinal into NATType.values(), so 0 gives the
                // first constant and a value outside 0 to length minus one throws
                // ArrayIndexOutOfBoundsException.
                mService.onNATTypeDetected(IVoIPObserver.NATType.values()[natType]);
            }
        }
    }

    public int getNumberOfCalls() {
        return mClient.getNumberOfCalls();
    }

    /**
     * Paired with getNumberOfCalls to enumerate the call keys that the per-call methods above
     * take.
     */
    public String getCallKeyForIndex(int index) {
        return mClient.getCallKeyForIndex(index);
    }

    public String getSdkVersion() { return mClient.sdkVersion(); }

    public void setLicense(License lic) {
        mClient.setLicense(lic);
    }

    public void revokeLicense() {
        mClient.revokeLicense();
    }

    public void setDeviceConfigurations(AudioDeviceConfigurations deviceConfig) {
        mClient.setDeviceConfigurations(deviceConfig);
    }

    boolean mSipStartedPending = false;

    static {
        // Load native library
        System.loadLibrary("sipsdkjni");
        // The static block runs once when the class is initialised, so both libraries are loaded,
        // sipsdkjni first, before getInstance can build the client; if either is missing, loading
        // fails with UnsatisfiedLinkError.
        System.loadLibrary("sipsdk");
    }
}
