/*
 * Receives SDK broadcasts and turns them into calls on a CloudonixSDKClient. onReceive accepts
 * only three actions, each made of the app's package name, "_" and one of the callback constants.
 * Bluetooth and audio-route actions go to their own parsers, while the SIP action is decoded from
 * EVENT_TITLE and the numbered int and string extras. Enum values arrive either as ordinals, which
 * are range-checked before indexing, or as names passed to valueOf. One shared instance comes from
 * getInstance, and setCloudonixSDKClient has to run before the first broadcast, because the
 * handlers dereference the client without a null check.
 */
package net.obvovan.cloudonixsdk.appinterface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import net.obvovan.cloudonixsdk.api.interfaces.IVoIPObserver;
import net.obvovan.cloudonixsdk.utils.SDKLogger;

public class SipCallbacksReceiver extends BroadcastReceiver {
    private static final String TAG = "SipCallbacksReceiver";

    /**
     * These are the extra keys on the intent started for an incoming call; they carry the call key
     * and the contact taken from the ON_CALL_STATE broadcast.
     */
    private static final String CALL_KEY = "call_key";
    private static final String CALL_URL = "call_contact";

    // callback intent events
    public static final String ON_CALL_STATE = "ON_CALL_STATE";
    public static final String ON_REGISTER_STATE = "ON_REGISTER_STATE";
    public static final String ON_SIP_START_FAILED = "ON_SIP_START_FAILED";
    public static final String ON_SIP_STARTED = "ON_SIP_STARTED";
    public static final String ON_NETWORK_LOST = "ON_NETWORK_LOST";
    public static final String ON_NETWORK_CHANGED = "ON_NETWORK_CHANGED";
    public static final String ON_NETWORK_REGAINED = "ON_NETWORK_REGAINED";
    /**
     * These three titles are handled only when they arrive on the Bluetooth action; sent on the
     * SIP action, they match no case and are ignored.
     */
    public static final String ON_BLUETOOTH_STATE = "ON_BLUETOOTH_STATE";
    public static final String ON_SCO_STATE = "ON_SCO_STATE";
    public static final String ON_BLUETOOTH_BUTTONS_STATE = "ON_BLUETOOTH_BUTTONS_STATE";
    public static final String ON_LICENSE = "ON_LICENSE";
    public static final String ON_NAT_TYPE_DETECTED = "ON_NAT_TYPE_DETECTED";
    public static final String ON_LOG = "ON_LOG";
    public static final String ON_SIP_STOPPED = "ON_SIP_STOPPED";

    // intent filters
    public static String INTENT_EVENT_CALLBACK = "net.obvovan.cloudonixsdk.SIPCallback";
    /**
     * Like INTENT_EVENT_CALLBACK, these are suffixes: the action actually matched is the package
     * prefix followed by this string.
     */
    public static String BLUETOOTH_EVENT_CALLBACK = "net.obvovan.cloudonixsdk.BluetoothCallback";
    public static String AUDIO_ROUTE_EVENT_CALLBACK = "net.obvovan.cloudonixsdk.AudioRouteCallback";
    // intent params
    public static final String EVENT_TITLE = "EVENT_TITLE";
    /**
     * An absent int extra is read as -1, which the ordinal range checks in onReceive reject.
     */
    public static final String EVENT_INT_PARAM_0 = "EVENT_INT_PARAM_0";
    public static final String EVENT_INT_PARAM_1 = "EVENT_INT_PARAM_1";
    public static final String EVENT_INT_PARAM_2 = "EVENT_INT_PARAM_2";
    public static final String EVENT_STRING_PARAM_0 = "EVENT_STRING_PARAM_0";
    public static final String EVENT_STRING_PARAM_1 = "EVENT_STRING_PARAM_1";
    public static final String EVENT_STRING_PARAM_2 = "EVENT_STRING_PARAM_2";


    /**
     * This field is null until setCloudonixSDKClient runs, and every dispatch branch calls it
     * without checking.
     */
    private CloudonixSDKClient mCloudonixSDKClient = null;
    private static SipCallbacksReceiver mInstance = null;


    /**
     * Creates one shared receiver on first use; the method is synchronized so that two threads
     * making the first call at the same time cannot create two instances.
     */
    public static synchronized SipCallbacksReceiver getInstance() {

        if (mInstance == null) {
            mInstance = new SipCallbacksReceiver();
        }

        return mInstance;
    }


    /**
     * The constructor is private, so Android cannot create this receiver from a manifest entry,
     * which needs a public no-argument constructor; it works only when the getInstance object is
     * registered at runtime.
     */
    private SipCallbacksReceiver() {
        SDKLogger.d(TAG, "Instance created");
    }

    public void setCloudonixSDKClient(CloudonixSDKClient cloudonixSDKClient) {
        mCloudonixSDKClient = cloudonixSDKClient;
    }

    /**
     * For example, the package com.example.app gives
     * com.example.app_net.obvovan.cloudonixsdk.SIPCallback as the accepted SIP action, so each app
     * using the SDK listens on its own action names.
     */
    private String getPackagePreffix(Context context) {
        return context.getPackageName() + "_";
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without an action is dropped before the equals calls below, which would
        // otherwise throw NullPointerException.
        if (intent.getAction() == null) {
            return;
        }

        if (intent.getAction().equals(getPackagePreffix(context) + BLUETOOTH_EVENT_CALLBACK)) {
            parseBluetoothEvent(intent);
            return;
        } else if (intent.getAction().equals(getPackagePreffix(context) + AUDIO_ROUTE_EVENT_CALLBACK)) {
            parseAudioRouteEvent(intent);
            return;
        } else if (!intent.getAction().equals(getPackagePreffix(context) + INTENT_EVENT_CALLBACK)) {
            return;
        }

        String eventTitle = intent.getStringExtra(EVENT_TITLE);
        int intParam0 = intent.getIntExtra(EVENT_INT_PARAM_0, -1);
        int intParam1 = intent.getIntExtra(EVENT_INT_PARAM_1, -1);
        intent.getIntExtra(EVENT_INT_PARAM_2, -1);
        String stringParam0 = intent.getStringExtra(EVENT_STRING_PARAM_0);
        String stringParam1 = intent.getStringExtra(EVENT_STRING_PARAM_1);
        String stringParam2 = intent.getStringExtra(EVENT_STRING_PARAM_2);

        // Without a title no event can be chosen, so the extras read above are discarded.
        if (eventTitle == null) {
            return;
        }

        switch (eventTitle) {
            case ON_LICENSE:
                // intParam0 is an enum ordinal; a value of -1 from a missing extra, or one at or
                // beyond the constant count, is ignored rather than throwing
                // ArrayIndexOutOfBoundsException.
                if (intParam0 < 0 || intParam0 >= IVoIPObserver.LicensingState.values().length) {
                    break;
                }
                mCloudonixSDKClient.onLicense(IVoIPObserver.LicensingState.values()[intParam0], stringParam0);
                break;
            case ON_SIP_STARTED:
                mCloudonixSDKClient.onSipStarted();
                break;
            case ON_SIP_START_FAILED:
                mCloudonixSDKClient.onSipStartFailed();
                break;
            case ON_SIP_STOPPED:
                mCloudonixSDKClient.onSipStopped();
                break;
            case ON_REGISTER_STATE: {
                if (intParam0 < 0 || intParam0 >= IVoIPObserver.RegisterState.values().length) {
                    break;
                }
                IVoIPObserver.RegisterState state = IVoIPObserver.RegisterState.values()[intParam0];
                // intParam1 is passed through unchecked and is -1 when its extra is missing.
                mCloudonixSDKClient.onRegisterState(state, intParam1);
                break;
            }
            case ON_NETWORK_LOST: {
                mCloudonixSDKClient.onNetworkLost();
                break;
            }
            case ON_NETWORK_REGAINED: {
                mCloudonixSDKClient.onNetworkRegained();
                break;
            }
            case ON_NETWORK_CHANGED: {
                mCloudonixSDKClient.onNetworkChanged();
                break;
            }
            case ON_NAT_TYPE_DETECTED: {
                if (intParam0 < 0 || intParam0 >= IVoIPObserver.NATType.values().length) {
                    break;
                }
                mCloudonixSDKClient.onNATTypeDetected(IVoIPObserver.NATType.values()[intParam0]);
                break;
            }
            case ON_LOG: {
                // intParam0 is forwarded without a range check here, and is -1 when absent.
                mCloudonixSDKClient.onLog(intParam0, stringParam0);
                break;
            }
            case ON_CALL_STATE: {
                // The state arrives by name in stringParam1; valueOf throws
                // IllegalArgumentException for an unknown name and NullPointerException when the
                // extra is missing, and either exception propagates out of onReceive.
                IVoIPObserver.CallState state = IVoIPObserver.CallState.valueOf(stringParam1);
                mCloudonixSDKClient.onCallState(stringParam0, state, stringParam2);
                switch (state) {
                    case CALL_STATE_INCOMING:
                        // When the client returns no incoming-call action, no activity is
                        // launched.
                        String intentAction = mCloudonixSDKClient.getIncomingCallAction();
                        if (intentAction == null) {
                            break;
                        }
                        // The activity is started only when the client reports exactly one call;
                        // with a count of 0, or of 2 or more, nothing is launched.
                        int numberOfCalls = mCloudonixSDKClient.getNumberOfCalls();
                        if (numberOfCalls == 1) {
                            Intent intentIncoming = new Intent();
                            intentIncoming.setAction(intentAction);
                            intentIncoming.putExtra(CALL_KEY, stringParam0);
                            intentIncoming.putExtra(CALL_URL, stringParam2);
                            // setFlags first replaces any existing flags, and the addFlags calls
                            // then add to them. FLAG_ACTIVITY_NEW_TASK is required because
                            // startActivity is called on a receiver's Context, not on an Activity.
                            intentIncoming.setFlags(Intent.FLAG_FROM_BACKGROUND);
                            intentIncoming.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            intentIncoming.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intentIncoming.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            SDKLogger.d(TAG, "onCallState incoming call, before firing intent");
                            PackageManager pm = context.getPackageManager();
                            // Checking for a matching activity first avoids
                            // ActivityNotFoundException when no installed activity handles the
                            // action.
                            if (intentIncoming.resolveActivity(pm) != null) {
                                SDKLogger.d(TAG, "onCallState incoming call, firing intent");
                                context.startActivity(intentIncoming);
                            }
                        }
                        break;
                }
                break;
            }
        }
    }


    /**
     * The extras use the same layout as the SIP action, and enum values come by name in
     * stringParam0. A title extra is required here, because a switch on a null String throws
     * NullPointerException.
     */
    private void parseBluetoothEvent(Intent intent) {
        String eventTitle = intent.getStringExtra(EVENT_TITLE);
        int intParam0 = intent.getIntExtra(EVENT_INT_PARAM_0, -1);
        int intParam1 = intent.getIntExtra(EVENT_INT_PARAM_1, -1);
        intent.getIntExtra(EVENT_INT_PARAM_2, -1);
        String stringParam0 = intent.getStringExtra(EVENT_STRING_PARAM_0);
        String stringParam1 = intent.getStringExtra(EVENT_STRING_PARAM_1);
        String stringParam2 = intent.getStringExtra(EVENT_STRING_PARAM_2);

        switch (eventTitle) {
            case ON_BLUETOOTH_STATE: {
                // valueOf throws on a missing or unknown name, so a malformed broadcast raises an
                // exception out of onReceive instead of being skipped.
                IVoIPObserver.BluetoothState state = IVoIPObserver.BluetoothState.valueOf(stringParam0);
                mCloudonixSDKClient.onBluetoothState(state);
                break;
            }
            case ON_SCO_STATE: {
                IVoIPObserver.AudioRoute audioRoute = IVoIPObserver.AudioRoute.valueOf(stringParam0);
                mCloudonixSDKClient.onAudioRouteChange(audioRoute);
                break;
            }
            case ON_BLUETOOTH_BUTTONS_STATE: {
                IVoIPObserver.BluetoothButtonsState buttonsState = IVoIPObserver.BluetoothButtonsState.valueOf(stringParam0);
                // A buttons event carries two strings and two ints besides the state, and a
                // missing int arrives as -1.
                mCloudonixSDKClient.onBluetoothBtnState(buttonsState, stringParam1, stringParam2, intParam0, intParam1);
                break;
            }
        }
    }

    /**
     * Handles the audio-route action, which has no title and only the route name in stringParam0.
     * It reports that route through the same onAudioRouteChange callback as an ON_SCO_STATE
     * Bluetooth event.
     */
    private void parseAudioRouteEvent(Intent intent) {
        String stringParam0 = intent.getStringExtra(EVENT_STRING_PARAM_0);
        IVoIPObserver.AudioRoute state = IVoIPObserver.AudioRoute.valueOf(stringParam0);
        mCloudonixSDKClient.onAudioRouteChange(state);
    }
}
