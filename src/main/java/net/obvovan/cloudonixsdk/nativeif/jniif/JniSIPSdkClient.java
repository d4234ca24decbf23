/*
 * Drives a native SIP client from Java. Each method forwards its arguments, together with the
 * stored native pointer, to a static method in SipSdkIfJNI, and the Java object holds no other
 * state. The public constructor creates and owns the native client, handing it both the native
 * pointer and the Java reference of a JNISipCallbacks object. Calls are addressed by string call
 * keys, which callers can enumerate with getNumberOfCalls and getCallKeyForIndex.
 * ChannelStatistics, License and AudioDeviceConfigurations objects are passed by their native
 * pointers, obtained through their getCPtr methods.
 */
package net.obvovan.cloudonixsdk.nativeif.jniif;

public class JniSIPSdkClient {

    /**
     * Address of the native client, or 0 after delete. Methods do not check it before forwarding.
     */
    private transient long swigCPtr;
    /**
     * Set to true only by the public constructor. It decides whether delete frees the native
     * client.
     */
    protected transient boolean swigCMemOwn;

    protected JniSIPSdkClient(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    protected static long getCPtr(JniSIPSdkClient obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    @SuppressWarnings({"deprecation", "removal"})
    protected void finalize() {
        delete();
    }

    /**
     * synchronized and idempotent. Ownership is cleared before the native free, and the pointer is
     * zeroed even for a non-owning wrapper, so a repeated call or the finalizer does nothing.
     */
    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                swigCMemOwn = false;
                SipSdkIfJNI.delete_JniSIPSdkClient(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    /**
     * Both the callback object's native pointer and its Java reference go to native code. A null
     * callbacks object yields pointer 0 through getCPtr.
     */
    public JniSIPSdkClient(JNISipCallbacks callbackHandlers) {
        this(SipSdkIfJNI.new_JniSIPSdkClient(JNISipCallbacks.getCPtr(callbackHandlers), callbackHandlers), true);
    }

    /**
     * The Android context is typed as Object here and reaches native code unchanged.
     */
    public void setAndroidObjects(Object android_context) {
        SipSdkIfJNI.JniSIPSdkClient_setAndroidObjects(swigCPtr, this, android_context);
    }

    public void start() {
        SipSdkIfJNI.JniSIPSdkClient_start(swigCPtr, this);
    }

    public void stop() {
        SipSdkIfJNI.JniSIPSdkClient_stop(swigCPtr, this);
    }

    public void exit() {
        SipSdkIfJNI.JniSIPSdkClient_exit(swigCPtr, this);
    }

    /**
     * setAccount and setConfiguration take identical parameter lists and differ only in the native
     * entry point they reach. useDnsSrv is an int flag rather than a boolean.
     */
    public void setAccount(String serverUrl, String domain, String username, String password, int port, int useDnsSrv, String displayName, String transportType, String workflowType) {
        SipSdkIfJNI.JniSIPSdkClient_setAccount(swigCPtr, this, serverUrl, domain, username, password, port, useDnsSrv, displayName, transportType, workflowType);
    }

    public void setConfiguration(String serverUrl, String domain, String username, String password, int port, int useDnsSrv, String displayName, String transportType, String workflowType) {
        SipSdkIfJNI.JniSIPSdkClient_setConfiguration(swigCPtr, this, serverUrl, domain, username, password, port, useDnsSrv, displayName, transportType, workflowType);
    }

    public void deleteAccount() {
        SipSdkIfJNI.JniSIPSdkClient_deleteAccount(swigCPtr, this);
    }

    public void unregister() {
        SipSdkIfJNI.JniSIPSdkClient_unregister(swigCPtr, this);
    }

    /**
     * Forwards a single key/value pair. commitConfig is a separate native call that takes no
     * arguments.
     */
    public void setConfig(String key, String value) {
        SipSdkIfJNI.JniSIPSdkClient_setConfig(swigCPtr, this, key, value);
    }

    public void commitConfig() {
        SipSdkIfJNI.JniSIPSdkClient_commitConfig(swigCPtr, this);
    }

    public void setLogLevel(int logLevel) {
        SipSdkIfJNI.JniSIPSdkClient_setLogLevel(swigCPtr, this, logLevel);
    }

    public void dial(String user) {
        SipSdkIfJNI.JniSIPSdkClient_dial(swigCPtr, this, user);
    }

    public void dialWithHeaders(String user, String customHeaders) {
        SipSdkIfJNI.JniSIPSdkClient_dialWithHeaders(swigCPtr, this, user, customHeaders);
    }

    public String getCallUrl(String callKey) {
        return SipSdkIfJNI.JniSIPSdkClient_getCallUrl(swigCPtr, this, callKey);
    }

    public int getCallStartTime(String callKey) {
        return SipSdkIfJNI.JniSIPSdkClient_getCallStartTime(swigCPtr, this, callKey);
    }

    /**
     * Returns the native int as is. isRegistered, getMute and getCallStartTime do the same, with
     * no conversion to boolean or time types.
     */
    public int isInitialized() {
        return SipSdkIfJNI.JniSIPSdkClient_isInitialized(swigCPtr, this);
    }

    public String getCallState(String callKey) {
        return SipSdkIfJNI.JniSIPSdkClient_getCallState(swigCPtr, this, callKey);
    }

    public void hangup(String callKey) {
        SipSdkIfJNI.JniSIPSdkClient_hangup(swigCPtr, this, callKey);
    }

    /**
     * enabled is an int flag, as in mute and muteByKey. mute takes no call key, while muteByKey
     * targets one call.
     */
    public void localHold(String callKey, int enabled) {
        SipSdkIfJNI.JniSIPSdkClient_localHold(swigCPtr, this, callKey, enabled);
    }

    public int isRegistered() {
        return SipSdkIfJNI.JniSIPSdkClient_isRegistered(swigCPtr, this);
    }

    public void networkStarted() {
        SipSdkIfJNI.JniSIPSdkClient_networkStarted(swigCPtr, this);
    }

    public void networkStopped() {
        SipSdkIfJNI.JniSIPSdkClient_networkStopped(swigCPtr, this);
    }

    public void networkChanged() {
        SipSdkIfJNI.JniSIPSdkClient_networkChanged(swigCPtr, this);
    }

    public void answer(String callKey) {
        SipSdkIfJNI.JniSIPSdkClient_answer(swigCPtr, this, callKey);
    }

    public void reject(String callKey) {
        SipSdkIfJNI.JniSIPSdkClient_reject(swigCPtr, this, callKey);
    }

    public void mute(int enabled) {
        SipSdkIfJNI.JniSIPSdkClient_mute(swigCPtr, this, enabled);
    }

    public void muteByKey(String callKey, int enabled) {
        SipSdkIfJNI.JniSIPSdkClient_muteByKey(swigCPtr, this, callKey, enabled);
    }

    public String getSessionId(String callKey) {
        return SipSdkIfJNI.JniSIPSdkClient_getSessionId(swigCPtr, this, callKey);
    }

    public int getMute(String callKey) {
        return SipSdkIfJNI.JniSIPSdkClient_getMute(swigCPtr, this, callKey);
    }

    /**
     * key is a Java char, a single UTF-16 unit, and is passed along with the call key.
     */
    public void DTMF(String callKey, char key) {
        SipSdkIfJNI.JniSIPSdkClient_DTMF(swigCPtr, this, callKey, key);
    }

    /**
     * Returns nothing. The caller supplies a ChannelStatistics whose native pointer is passed with
     * it, so any results have to be read back through that object's getters. A null stats gives
     * pointer 0.
     */
    public void getStatistics(String callKey, ChannelStatistics stats) {
        SipSdkIfJNI.JniSIPSdkClient_getStatistics(swigCPtr, this, callKey, ChannelStatistics.getCPtr(stats), stats);
    }

    public void adjustAudioRoute(int routeType) {
        SipSdkIfJNI.JniSIPSdkClient_adjustAudioRoute(swigCPtr, this, routeType);
    }

    public void setEcFixedDelay(int delayMs) {
        SipSdkIfJNI.JniSIPSdkClient_setEcFixedDelay(swigCPtr, this, delayMs);
    }

    public void reregister() {
        SipSdkIfJNI.JniSIPSdkClient_reregister(swigCPtr, this);
    }

    public void dumpStatisticsToLog(boolean enable) {
        SipSdkIfJNI.JniSIPSdkClient_dumpStatisticsToLog(swigCPtr, this, enable);
    }

    /**
     * Together with getCallKeyForIndex, lets callers list the client's calls by index and obtain
     * each call key.
     */
    public int getNumberOfCalls() {
        return SipSdkIfJNI.JniSIPSdkClient_getNumberOfCalls(swigCPtr, this);
    }

    public String getCallKeyForIndex(int index) {
        return SipSdkIfJNI.JniSIPSdkClient_getCallKeyForIndex(swigCPtr, this, index);
    }

    public String sdkVersion() {
        return SipSdkIfJNI.JniSIPSdkClient_sdkVersion(swigCPtr, this);
    }

    /**
     * Passes the License by its native pointer plus its Java reference. revokeLicense takes no
     * argument.
     */
    public void setLicense(License license) {
        SipSdkIfJNI.JniSIPSdkClient_setLicense(swigCPtr, this, License.getCPtr(license), license);
    }

    public void revokeLicense() {
        SipSdkIfJNI.JniSIPSdkClient_revokeLicense(swigCPtr, this);
    }

    /**
     * Passes the audio device configuration the same way, as a native pointer plus a Java
     * reference.
     */
    public void setDeviceConfigurations(AudioDeviceConfigurations configurations) {
        SipSdkIfJNI.JniSIPSdkClient_setDeviceConfigurations(swigCPtr, this, AudioDeviceConfigurations.getCPtr(configurations), configurations);
    }

}
