/*
 * Keeps a single instance whose context is set by getInstance. initBluetooth must run before the
 * other methods, since it fetches the AudioManager and Bluetooth adapter they use and registers
 * one receiver for three actions. The receiver hands each action to its handler, which updates
 * mHeadsetConnected and reports the change through sendBluetoothEvent. When SCO was the route but
 * the headset or the SCO link is gone, the handler leaves SCO and lets DialerMediaManager choose
 * another route. Every event uses the same extras: a title, three strings and two ints, with null
 * and -1 where a field has no value.
 */
package net.obvovan.cloudonixsdk.utils.managers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAssignedNumbers;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import net.obvovan.cloudonixsdk.api.interfaces.IVoIPObserver;
import net.obvovan.cloudonixsdk.appinterface.CloudonixSDKClient;
import net.obvovan.cloudonixsdk.appinterface.SipCallbacksReceiver;
import net.obvovan.cloudonixsdk.utils.SDKLogger;

/**
 * Controls Bluetooth SCO audio for the DialerMediaManager and reports Bluetooth headset
 * connection, SCO audio and headset button events to the app as ordered broadcasts, the same way
 * VoipService reports SIP events.
 */
public class DialerBluetoothManager {

    private static final String TAG = DialerBluetoothManager.class.getSimpleName();
    private static DialerBluetoothManager mInstance = null;

    /**
     * The latest context given to getInstance. initBluetooth registers the receiver on it and
     * destroy unregisters it from it.
     */
    private Context mContext;
    /**
     * Null until initBluetooth runs; every SCO method dereferences it.
     */
    private AudioManager mAudioManager;
    /**
     * Null when the device has no Bluetooth
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Headset connection as reported by the last connection broadcast
     */
    private boolean mHeadsetConnected;

    private BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The current state delivered on registration is not a change, so it is not reported.
            if (intent.getAction() == null || isInitialStickyBroadcast()) {
                return;
            }
            // The null check above is needed because switching on a null String throws
            // NullPointerException.
            switch (intent.getAction()) {
                case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
                    // A missing extra gives -1, which matches neither handled state, so nothing is
                    // reported.
                    onHeadsetConnectionState(intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1));
                    break;
                case AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED:
                    onScoAudioState(intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1));
                    break;
                case BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT:
                    onHeadsetButtonEvent(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Later calls return the same instance and replace its context, so call destroy before
     * getInstance with a new context.
     */
    public static synchronized DialerBluetoothManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DialerBluetoothManager();
        }
        // The context is replaced even on an existing instance, so a receiver registered on the
        // old context can no longer be unregistered through destroy.
        mInstance.mContext = context;
        return mInstance;
    }

    private DialerBluetoothManager() {
    }

    /**
     * Registers for headset connection, SCO audio and headset button events.
     */
    public void initBluetooth() {
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Null on devices without Bluetooth; isBluetoothHeadsetAvailable checks for this.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        filter.addAction(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);
        // Vendor-specific events carry the company id as a category and reach only filters
        // that list it.
        filter.addCategory(BluetoothHeadset.VENDOR_SPECIFIC_HEADSET_EVENT_COMPANY_ID_CATEGORY + "." + BluetoothAssignedNumbers.PLANTRONICS);
        filter.addCategory(BluetoothHeadset.VENDOR_SPECIFIC_HEADSET_EVENT_COMPANY_ID_CATEGORY + "." + BluetoothAssignedNumbers.APPLE);
        mContext.registerReceiver(mBluetoothReceiver, filter);
        SDKLogger.d(TAG, "Bluetooth initialized, adapter:" + mBluetoothAdapter);
    }

    public void destroy() {
        try {
            // This throws IllegalArgumentException when the receiver is not registered, as when
            // initBluetooth never ran or destroy is called twice; catching it lets destroy be
            // called again. The instance and mHeadsetConnected are left as they are.
            mContext.unregisterReceiver(mBluetoothReceiver);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Turns SCO audio off if it is on.
     */
    public void disableBluetoothSCO() {
        if (mAudioManager.isBluetoothScoOn()) {
            SDKLogger.i(TAG, "Stopping SCO");
            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.stopBluetoothSco();
        }
    }

    /**
     * Turns SCO audio on. Nothing happens while no Bluetooth headset is available.
     */
    public void routeAudioToBluetooth() {
        if (!isBluetoothHeadsetAvailable()) {
            SDKLogger.i(TAG, "No Bluetooth headset, SCO not started");
            return;
        }
        SDKLogger.i(TAG, "Starting SCO");
        // startBluetoothSco connects in the background. The connected state arrives later as a SCO
        // broadcast, and only then does ON_SCO_STATE report the Bluetooth route.
        mAudioManager.startBluetoothSco();
        mAudioManager.setBluetoothScoOn(true);
    }

    public boolean isUsingBluetoothAudioRoute() {
        return mAudioManager.isBluetoothScoOn();
    }

    /**
     * True when a connection broadcast reported the headset connected, or the adapter reports
     * the headset profile connected. False without a Bluetooth adapter.
     */
    public boolean isBluetoothHeadsetAvailable() {
        // The broadcast flag is checked first; the adapter is asked only when no connected
        // broadcast is standing.
        if (mHeadsetConnected) {
            return true;
        }
        return mBluetoothAdapter != null
                && mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * Connecting and disconnecting states are ignored; only connected and disconnected are
     * reported.
     */
    private void onHeadsetConnectionState(int state) {
        SDKLogger.d(TAG, "Headset connection state:" + state);
        if (state == BluetoothProfile.STATE_CONNECTED) {
            mHeadsetConnected = true;
            // The null strings and the two -1 ints mark unused fields, as in every event except
            // button events.
            sendBluetoothEvent(SipCallbacksReceiver.ON_BLUETOOTH_STATE, IVoIPObserver.BluetoothState.BLUETOOTH_CONNECTED.toString(), null, null, -1, -1);
        } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
            mHeadsetConnected = false;
            sendBluetoothEvent(SipCallbacksReceiver.ON_BLUETOOTH_STATE, IVoIPObserver.BluetoothState.BLUETOOTH_DISCONNECTED.toString(), null, null, -1, -1);
            // If SCO is still on after the headset left, audio would go to a missing device, so
            // SCO is stopped and the media manager picks a route.
            if (isUsingBluetoothAudioRoute()) {
                disableBluetoothSCO();
                switchWithoutBluetooth();
            }
        }
    }

    /**
     * A disconnect is reported with the speaker route when the speaker is on, with the earpiece
     * route otherwise. If SCO was still the route, the media manager picks another one.
     */
    private void onScoAudioState(int state) {
        SDKLogger.d(TAG, "SCO audio state:" + state);
        // Connecting and error states fall through both branches and are not reported.
        if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
            sendBluetoothEvent(SipCallbacksReceiver.ON_SCO_STATE, IVoIPObserver.AudioRoute.AUDIO_ROUTE_BLUETOOTH.toString(), null, null, -1, -1);
        } else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
            IVoIPObserver.AudioRoute route = mAudioManager.isSpeakerphoneOn()
                    ? IVoIPObserver.AudioRoute.AUDIO_ROUTE_SPEAKER : IVoIPObserver.AudioRoute.AUDIO_ROUTE_EARPIECE;
            sendBluetoothEvent(SipCallbacksReceiver.ON_SCO_STATE, route.toString(), null, null, -1, -1);
            if (isUsingBluetoothAudioRoute()) {
                // Only the SCO flag is cleared, without stopBluetoothSco, since the broadcast says
                // the SCO link is already down.
                mAudioManager.setBluetoothScoOn(false);
                switchWithoutBluetooth();
            }
        }
    }

    /**
     * Passes the vendor-specific AT command on: the command, its first argument as text, its
     * second argument if it is an int (-1 otherwise) and the command type.
     */
    private void onHeadsetButtonEvent(Intent intent) {
        String command = intent.getStringExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD);
        int commandType = intent.getIntExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD_TYPE, -1);
        // The args extra is read as an Object array; when it is absent, args is null and both
        // derived values fall back.
        Object[] args = (Object[]) intent.getSerializableExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS);
        String firstArg = (args != null && args.length > 0) ? String.valueOf(args[0]) : null;
        // For example, args {1, 2} give firstArg "1" and secondArg 2, while args {"A", "B"} give
        // firstArg "A" and secondArg -1 because "B" is not an Integer.
        int secondArg = (args != null && args.length > 1 && args[1] instanceof Integer) ? (Integer) args[1] : -1;
        SDKLogger.d(TAG, "Headset event:" + command + " " + firstArg + " " + secondArg + " type:" + commandType);
        sendBluetoothEvent(SipCallbacksReceiver.ON_BLUETOOTH_BUTTONS_STATE, IVoIPObserver.BluetoothButtonsState.BLUETOOTH_BUTTONS.toString(),
                command, firstArg, secondArg, commandType);
    }

    private void switchWithoutBluetooth() {
        // getInstance may return null here, so the media manager is asked to switch only when one
        // exists.
        if (DialerMediaManager.getInstance() != null) {
            DialerMediaManager.getInstance().switchWithoutBluetooth();
        }
    }

    /**
     * Sends the event under the client's package prefix to this app's package only, as an
     * ordered broadcast, like VoipService does for the SIP events.
     */
    private void sendBluetoothEvent(String eventTitle, String stringParam0, String stringParam1, String stringParam2,
                                    int intParam0, int intParam1) {
        Intent intent = new Intent();
        intent.setAction(CloudonixSDKClient.getPackagePreffix() + SipCallbacksReceiver.BLUETOOTH_EVENT_CALLBACK);
        // Setting the package limits delivery to this app's receivers.
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(SipCallbacksReceiver.EVENT_TITLE, eventTitle);
        intent.putExtra(SipCallbacksReceiver.EVENT_INT_PARAM_0, intParam0);
        intent.putExtra(SipCallbacksReceiver.EVENT_INT_PARAM_1, intParam1);
        intent.putExtra(SipCallbacksReceiver.EVENT_STRING_PARAM_0, stringParam0);
        intent.putExtra(SipCallbacksReceiver.EVENT_STRING_PARAM_1, stringParam1);
        intent.putExtra(SipCallbacksReceiver.EVENT_STRING_PARAM_2, stringParam2);
        // Ordered delivery runs the receivers one at a time by priority, so one of them can abort
        // the event for the rest. The null permission lets any receiver in the package get it.
        mContext.sendOrderedBroadcast(intent, null);
    }
}
