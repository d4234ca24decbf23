/*
 * Defines the callback contract through which SIP and call events are delivered to an implementer,
 * together with the enums those callbacks carry. Lifecycle callbacks report start, start failure
 * and stop. Other callbacks report registration results with an expiry, per-call state keyed by a
 * call key, log lines, audio route and Bluetooth changes, network loss and recovery, licensing
 * outcomes and the detected NAT type. ConfigurationKey is declared here, but no method of this
 * interface takes it.
 */
package net.obvovan.cloudonixsdk.api.interfaces;

public interface IVoIPObserver {


    /**
     * Passed to onRegisterState; only REGISTRATION_SUCCESS is a success, and the rest name an
     * error kind or the unregistered state.
     */
    enum RegisterState {
        REGISTRATION_SUCCESS,
        REGISTRATION_ERROR_CREDENTIALS,
        REGISTRATION_ERROR_TIMEOUT,
        REGISTRATION_UNREGISTERED,
        REGISTRATION_RESOLVE_ERROR,
        REGISTRATION_SERVICE_UNAVAILABLE,
        REGISTRATION_ERROR_UNKNOWN
    }

    /**
     * Besides plain DISCONNECTED, several values end a call with a reason (busy, network change,
     * no media, timeout), so an implementer that tests only CALL_STATE_DISCONNECTED misses those
     * endings.
     */
    enum CallState {
        CALL_STATE_DISCONNECTED,
        CALL_STATE_DISCONNECTEDMEDIACHANGED,
        CALL_STATE_INCOMING,
        CALL_STATE_CALLING,
        CALL_STATE_RINGING,
        CALL_STATE_CONFIRMED,
        CALL_STATE_LOCALHOLD,
        CALL_STATE_REMOTEHOLD,
        CALL_STATE_LOCAL_REMOTE_HOLD,
        CALL_STATE_CONNECTING,
        CALL_STATE_EARLY,
        CALL_STATE_STARTING,
        CALL_STATE_MEDIAACTIVE,
        CALL_STATE_DISCONNECTEDDUETOBUSY,
        CALL_STATE_DISCONNECTEDDUETONETWORKCHANGE,
        CALL_STATE_DISCONNECTEDDUETONOMEDIA,
        CALL_STATE_DISCONNECTEDDUETOTIMEOUT,
        CALL_STATE_RENEWING_MEDIA,
        CALL_STATE_RENEWING_WAITING_FOR_HOLD,
        CALL_STATE_WAIT_FOR_HOLD_RESPONSE
    }

    enum BluetoothState {
        BLUETOOTH_CONNECTED,
        BLUETOOTH_DISCONNECTED
    }

    /**
     * Has three routes only; SDKConstants.AudioRoute is a separate enum that also has HEADSET, and
     * onAudioRouteChange takes this one.
     */
    enum AudioRoute {
        AUDIO_ROUTE_EARPIECE, AUDIO_ROUTE_SPEAKER, AUDIO_ROUTE_BLUETOOTH
    }

    /**
     * Its single value carries no detail; what was pressed comes in the command, eventName,
     * buttonID and mode arguments of onBluetoothBtnState.
     */
    enum BluetoothButtonsState {
        BLUETOOTH_BUTTONS
    }

    enum ConfigurationKey {
        TSX_TIMER,
        ENABLE_ICE,
        USER_AGENT,
        LOG_LEVEL,
        WEBRTC_LOG_LEVEL,
        PLAYBACK_LATENCY,
        CAPTURE_LATENCY,
        ENABLE_TURN,
        TURN_SERVER,
        TURN_PORT,
        USE_TCP_FOR_TURN,
        TURN_REALM,
        TURN_USER,
        TURN_PASSWORD,
        KEEP_ALIVE_INTERVAL,
        REGISTRATION_TIMEOUT,
        ENABLE_NAT,
        USE_OPUS,
        USE_G722,
        USE_G711,
        USE_ILBC,
        MIN_RATE,
        MAX_RATE,
        USE_AGC,
        NS_TYPE,
        EC_TYPE,
        SENSIYA_WATCH_TYPE,
        DISABLE_REGISTRATION_REFRESH,
        NO_MEDIA_PERIOD,
        ENABLE_STUN,
        STUN_SERVER,
        DISABLE_SECURE_SIPS
    }

    enum NATType {
        NAT_TYPE_UNKNOWN,
        NAT_TYPE_ERR_UNKNOWN,
        NAT_TYPE_OPEN,
        NAT_TYPE_BLOCKED,
        NAT_TYPE_SYMMETRIC_UDP,
        NAT_TYPE_FULL_CONE,
        NAT_TYPE_SYMMETRIC,
        NAT_TYPE_RESTRICTED,
        NAT_TYPE_PORT_RESTRICTED
    }

    void onSipStarted();

    void onSipStartFailed();

    void onRegisterState(final RegisterState registerState, final int expiry);

    /**
     * The call's key and its contact URL are passed with the call state.
     */
    void onCallState(final String callKey, final CallState callState, final String contactUrl);

    void onLog(final int logLevel, final String logInfo);

    void onSipStopped();

    void onBluetoothState(final BluetoothState bluetoothState);

    void onAudioRouteChange(final AudioRoute audioRoute);

    /**
     * buttonID and mode are boxed Integers and may be null. Unboxing them without a check would
     * throw.
     */
    void onBluetoothBtnState(final BluetoothButtonsState bluetoothButtonsState, final String command, final String eventName, final Integer buttonID, final Integer mode);

    void onNetworkLost();

    void onNetworkChanged();

    void onNetworkRegained();

    enum LicensingState {
        LICENSING_SUCCESS, LICENSING_INVALID_KEY_ERROR, LICENSING_EXPIRED_KEY_ERROR, LICENSING_KEY_REVOKED_ERROR
    }

    void onLicense(LicensingState licenseState, String licenseMsg);

    void onNATTypeDetected(NATType natType);

}
