/*
 * Java front end for the native SIP client: every method forwards its arguments, with this
 * object's native pointer, to one native entry point and returns that result unchanged. The
 * constructor ties the client to a JNISipCallbacks object, through which events come back to Java.
 * Other wrappers, License, ChannelStatistics and AudioDeviceConfigurations, are passed as their
 * native pointer plus the Java object. Enable flags and status checks travel as int rather than
 * boolean.
 */
package net.obvovan.cloudonixsdk.nativeif.jniif;

public class JniSIPSdkClient {
  /**
   * Native client address; 0 after delete.
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected JniSIPSdkClient(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(JniSIPSdkClient obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the native client only if owned, then zeroes the pointer, so any later call passes 0 to
   * native code.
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

  public JniSIPSdkClient(JNISipCallbacks sipCallbacks) {
    // A null callbacks object is sent as pointer 0; the Java reference is passed as well so it
    // stays reachable during the native call.
    this(SipSdkIfJNI.new_JniSIPSdkClient(JNISipCallbacks.getCPtr(sipCallbacks), sipCallbacks), true);
  }

  public void setAndroidObjects(Object context) {
    // Takes a plain Object; native code decides what type it expects.
    SipSdkIfJNI.JniSIPSdkClient_setAndroidObjects(swigCPtr, this, context);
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

  public void setAccount(String serverUrl, String username, String password, int port, int useDnsSrv, String displayName, String transportType) {
    // setAccount and setConfiguration take the same seven arguments; useDnsSrv is an int flag and
    // port a plain int, neither checked here.
    SipSdkIfJNI.JniSIPSdkClient_setAccount(swigCPtr, this, serverUrl, username, password, port, useDnsSrv, displayName, transportType);
  }

  public void setConfiguration(String serverUrl, String username, String password, int port, int useDnsSrv, String displayName, String transportType) {
    SipSdkIfJNI.JniSIPSdkClient_setConfiguration(swigCPtr, this, serverUrl, username, password, port, useDnsSrv, displayName, transportType);
  }

  public void deleteAccount() {
    SipSdkIfJNI.JniSIPSdkClient_deleteAccount(swigCPtr, this);
  }

  public void unregister() {
    SipSdkIfJNI.JniSIPSdkClient_unregister(swigCPtr, this);
  }

  public void setConfig(String key, String value) {
    // Key and value go to native code unchecked; commitConfig is a separate native call.
    SipSdkIfJNI.JniSIPSdkClient_setConfig(swigCPtr, this, key, value);
  }

  public void commitConfig() {
    SipSdkIfJNI.JniSIPSdkClient_commitConfig(swigCPtr, this);
  }

  public void setLogLevel(int level) {
    SipSdkIfJNI.JniSIPSdkClient_setLogLevel(swigCPtr, this, level);
  }

  public void dial(String number) {
    SipSdkIfJNI.JniSIPSdkClient_dial(swigCPtr, this, number);
  }

  public void dialWithHeaders(String number, String headers) {
    SipSdkIfJNI.JniSIPSdkClient_dialWithHeaders(swigCPtr, this, number, headers);
  }

  public String getCallUrl(String key) {
    return SipSdkIfJNI.JniSIPSdkClient_getCallUrl(swigCPtr, this, key);
  }

  public int getCallStartTime(String callKey) {
    return SipSdkIfJNI.JniSIPSdkClient_getCallStartTime(swigCPtr, this, callKey);
  }

  public int isInitialized() {
    // Returns an int status rather than a boolean, as do isRegistered and getMute.
    return SipSdkIfJNI.JniSIPSdkClient_isInitialized(swigCPtr, this);
  }

  public String getCallState(String callKey) {
    return SipSdkIfJNI.JniSIPSdkClient_getCallState(swigCPtr, this, callKey);
  }

  public void hangup(String callKey) {
    SipSdkIfJNI.JniSIPSdkClient_hangup(swigCPtr, this, callKey);
  }

  public void localHold(String callKey, int enabled) {
    // enabled is an int flag, as in mute and muteByKey, passed through without validation.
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

  public void DTMF(String callKey, char key) {
    // The char goes to native code as given; nothing here limits it to dial pad keys.
    SipSdkIfJNI.JniSIPSdkClient_DTMF(swigCPtr, this, callKey, key);
  }

  public void getStatistics(String key, ChannelStatistics stats) {
    // The record is passed by pointer together with the call key; a null stats becomes pointer 0
    // through ChannelStatistics.getCPtr.
    SipSdkIfJNI.JniSIPSdkClient_getStatistics(swigCPtr, this, key, ChannelStatistics.getCPtr(stats), stats);
  }

  public void adjustAudioRoute(int route) {
    // route is a raw int with no mapping or check on the Java side.
    SipSdkIfJNI.JniSIPSdkClient_adjustAudioRoute(swigCPtr, this, route);
  }

  public void setEcFixedDelay(int delay) {
    SipSdkIfJNI.JniSIPSdkClient_setEcFixedDelay(swigCPtr, this, delay);
  }

  public void reregister() {
    SipSdkIfJNI.JniSIPSdkClient_reregister(swigCPtr, this);
  }

  public void dumpStatisticsToLog(boolean enable) {
    SipSdkIfJNI.JniSIPSdkClient_dumpStatisticsToLog(swigCPtr, this, enable);
  }

  public int getNumberOfCalls() {
    return SipSdkIfJNI.JniSIPSdkClient_getNumberOfCalls(swigCPtr, this);
  }

  public String getCallKeyForIndex(int index) {
    // The index is passed through unchanged; nothing on the Java side checks it against
    // getNumberOfCalls.
    return SipSdkIfJNI.JniSIPSdkClient_getCallKeyForIndex(swigCPtr, this, index);
  }

  public String sdkVersion() {
    return SipSdkIfJNI.JniSIPSdkClient_sdkVersion(swigCPtr, this);
  }

  public void setLicense(License license) {
    // A null license becomes pointer 0 through License.getCPtr; the Java object is passed
    // alongside the pointer.
    SipSdkIfJNI.JniSIPSdkClient_setLicense(swigCPtr, this, License.getCPtr(license), license);
  }

  public void revokeLicense() {
    SipSdkIfJNI.JniSIPSdkClient_revokeLicense(swigCPtr, this);
  }

  public void setDeviceConfigurations(AudioDeviceConfigurations configurations) {
    // The configurations object's native pointer and the Java reference are both handed over,
    // matching setLicense and getStatistics.
    SipSdkIfJNI.JniSIPSdkClient_setDeviceConfigurations(swigCPtr, this, AudioDeviceConfigurations.getCPtr(configurations), configurations);
  }

}
