/*
 * Wraps one native audio-device object by its address and exposes three boolean flags (aec, agc,
 * ns) and a float maximum volume as getter/setter pairs, each a single call into SipSdkIfJNI with
 * the address and this wrapper.
 */
package net.obvovan.cloudonixsdk.nativeif.jniif;

public class AudioDevice {
  /**
   * Native address of the wrapped object; set to 0 by delete(), after which accessors pass 0.
   */
  private transient long swigCPtr;
  /**
   * True only when this wrapper must free the native object; wrappers built with false merely view
   * memory owned elsewhere.
   */
  protected transient boolean swigCMemOwn;

  protected AudioDevice(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AudioDevice obj) {
    // A null wrapper maps to address 0, so callers can pass null through to native code.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized and repeatable: ownership is cleared before freeing, so a later call or
   * finalize() sees address 0 and does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SipSdkIfJNI.delete_AudioDevice(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setAec(boolean value) {
    SipSdkIfJNI.AudioDevice_aec_set(swigCPtr, this, value);
  }

  public boolean getAec() {
    return SipSdkIfJNI.AudioDevice_aec_get(swigCPtr, this);
  }

  public void setAgc(boolean value) {
    SipSdkIfJNI.AudioDevice_agc_set(swigCPtr, this, value);
  }

  public boolean getAgc() {
    return SipSdkIfJNI.AudioDevice_agc_get(swigCPtr, this);
  }

  public void setNs(boolean value) {
    SipSdkIfJNI.AudioDevice_ns_set(swigCPtr, this, value);
  }

  public boolean getNs() {
    return SipSdkIfJNI.AudioDevice_ns_get(swigCPtr, this);
  }

  public void setMaxVolume(float value) {
    SipSdkIfJNI.AudioDevice_maxVolume_set(swigCPtr, this, value);
  }

  public float getMaxVolume() {
    return SipSdkIfJNI.AudioDevice_maxVolume_get(swigCPtr, this);
  }

  public AudioDevice() {
    // Allocates a fresh native object and takes ownership, so delete() or finalization frees it.
    this(SipSdkIfJNI.new_AudioDevice(), true);
  }

}
