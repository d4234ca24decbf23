/*
 * Bridges native SIP events to Java: the constructor creates a native callback object and connects
 * it back to this instance, so native code can call the event and query methods here. A subclass
 * overrides those methods to receive events, and each method picks a native entry point by
 * checking the runtime class. The native pointer and ownership flag are shared by delete, the
 * ownership methods and every call, so calls belong between construction and delete.
 */
package net.obvovan.cloudonixsdk.nativeif.jniif;

public class JNISipCallbacks {
  /**
   * Native object address; 0 for a null wrapper or after delete.
   */
  private transient long swigCPtr;
  /**
   * When true, delete frees the native object; it is cleared before freeing so the free runs at
   * most once.
   */
  protected transient boolean swigCMemOwn;

  protected JNISipCallbacks(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(JNISipCallbacks obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized, so a finalizer and an explicit call cannot both reach the native free.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SipSdkIfJNI.delete_JNISipCallbacks(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Drops ownership first, so delete only zeroes the pointer and leaves the native object in
   * place.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * Java stops freeing the native object and the native side is told the new ownership;
   * swigTakeOwnership reverses both steps.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    SipSdkIfJNI.JNISipCallbacks_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    SipSdkIfJNI.JNISipCallbacks_change_ownership(this, swigCPtr, true);
  }

  public void onSipStarted() {
    // The exact class goes through native dispatch; a subclass goes to the explicit variant, which
    // runs the native base behaviour directly, so a Java override that calls super does not bounce
    // back into itself.
    if (getClass() == JNISipCallbacks.class) SipSdkIfJNI.JNISipCallbacks_onSipStarted(swigCPtr, this); else SipSdkIfJNI.JNISipCallbacks_onSipStartedSwigExplicitJNISipCallbacks(swigCPtr, this);
  }

  public void onSipStartFailed() {
    if (getClass() == JNISipCallbacks.class) SipSdkIfJNI.JNISipCallbacks_onSipStartFailed(swigCPtr, this); else SipSdkIfJNI.JNISipCallbacks_onSipStartFailedSwigExplicitJNISipCallbacks(swigCPtr, this);
  }

  public void onRegisterState(RegistrationState_e result, int expiry) {
    // The enum is sent as its swigValue integer, so a null result throws NullPointerException
    // before any native call.
    if (getClass() == JNISipCallbacks.class) SipSdkIfJNI.JNISipCallbacks_onRegisterState(swigCPtr, this, result.swigValue(), expiry); else SipSdkIfJNI.JNISipCallbacks_onRegisterStateSwigExplicitJNISipCallbacks(swigCPtr, this, result.swigValue(), expiry);
  }

  public void onCallState(String key, CallState_e callState, String contactUrl) {
    // A null callState fails the same way; the two strings are passed through as given.
    if (getClass() == JNISipCallbacks.class) SipSdkIfJNI.JNISipCallbacks_onCallState(swigCPtr, this, key, callState.swigValue(), contactUrl); else SipSdkIfJNI.JNISipCallbacks_onCallStateSwigExplicitJNISipCallbacks(swigCPtr, this, key, callState.swigValue(), contactUrl);
  }

  public void onSipStopped() {
    if (getClass() == JNISipCallbacks.class) SipSdkIfJNI.JNISipCallbacks_onSipStopped(swigCPtr, this); else SipSdkIfJNI.JNISipCallbacks_onSipStoppedSwigExplicitJNISipCallbacks(swigCPtr, this);
  }

  public void onLog(int level, String message) {
    if (getClass() == JNISipCallbacks.class) SipSdkIfJNI.JNISipCallbacks_onLog(swigCPtr, this, level, message); else SipSdkIfJNI.JNISipCallbacks_onLogSwigExplicitJNISipCallbacks(swigCPtr, this, level, message);
  }

  public void onDestroyMediaSession() {
    if (getClass() == JNISipCallbacks.class) SipSdkIfJNI.JNISipCallbacks_onDestroyMediaSession(swigCPtr, this); else SipSdkIfJNI.JNISipCallbacks_onDestroyMediaSessionSwigExplicitJNISipCallbacks(swigCPtr, this);
  }

  public boolean useIPv6() {
    // Query callbacks return whatever the native entry point chosen by the class check returns.
    return (getClass() == JNISipCallbacks.class) ? SipSdkIfJNI.JNISipCallbacks_useIPv6(swigCPtr, this) : SipSdkIfJNI.JNISipCallbacks_useIPv6SwigExplicitJNISipCallbacks(swigCPtr, this);
  }

  public String getServerUrl() {
    return (getClass() == JNISipCallbacks.class) ? SipSdkIfJNI.JNISipCallbacks_getServerUrl(swigCPtr, this) : SipSdkIfJNI.JNISipCallbacks_getServerUrlSwigExplicitJNISipCallbacks(swigCPtr, this);
  }

  public void onLicense(LicensingState_e state, String description) {
    if (getClass() == JNISipCallbacks.class) SipSdkIfJNI.JNISipCallbacks_onLicense(swigCPtr, this, state.swigValue(), description); else SipSdkIfJNI.JNISipCallbacks_onLicenseSwigExplicitJNISipCallbacks(swigCPtr, this, state.swigValue(), description);
  }

  public void onNATTypeDetected(int type) {
    if (getClass() == JNISipCallbacks.class) SipSdkIfJNI.JNISipCallbacks_onNATTypeDetected(swigCPtr, this, type); else SipSdkIfJNI.JNISipCallbacks_onNATTypeDetectedSwigExplicitJNISipCallbacks(swigCPtr, this, type);
  }

  public JNISipCallbacks() {
    this(SipSdkIfJNI.new_JNISipCallbacks(), true);
    // Runs after this(...) has set the pointer and ownership, linking the new native object to
    // this instance so overridden methods can be reached from native code.
    SipSdkIfJNI.JNISipCallbacks_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

}
