/*
 * Holds a native configuration made of an audio-engine string and one device entry for each of
 * four routes: bluetooth, earpiece, headset and speaker. Setters pass the device's native address,
 * or 0 for null, plus the Java wrapper. Getters build a new non-owning wrapper around the address
 * the native side returns, or return null when that address is 0. NativeInterface hands the
 * finished object to the native client through setDeviceConfigurations.
 */
package net.obvovan.cloudonixsdk.nativeif.jniif;

public class AudioDeviceConfigurations {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected AudioDeviceConfigurations(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(AudioDeviceConfigurations obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SipSdkIfJNI.delete_AudioDeviceConfigurations(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setAudioEngine(String value) {
    SipSdkIfJNI.AudioDeviceConfigurations_audioEngine_set(swigCPtr, this, value);
  }

  public String getAudioEngine() {
    return SipSdkIfJNI.AudioDeviceConfigurations_audioEngine_get(swigCPtr, this);
  }

  public void setBluetoothDevice(BluetoothDevice value) {
    // BluetoothDevice.getCPtr(null) yields 0, so a null argument reaches native code as a null
    // pointer.
    SipSdkIfJNI.AudioDeviceConfigurations_bluetoothDevice_set(swigCPtr, this, BluetoothDevice.getCPtr(value), value);
  }

  public BluetoothDevice getBluetoothDevice() {
    long cPtr = SipSdkIfJNI.AudioDeviceConfigurations_bluetoothDevice_get(swigCPtr, this);
    // Each call returns a new wrapper created with ownership false, so deleting or finalizing it
    // only clears its own address and never frees memory held by this configuration.
    return (cPtr == 0) ? null : new BluetoothDevice(cPtr, false);
  }

  public void setEarpieceDevice(EarpieceDevice value) {
    SipSdkIfJNI.AudioDeviceConfigurations_earpieceDevice_set(swigCPtr, this, EarpieceDevice.getCPtr(value), value);
  }

  public EarpieceDevice getEarpieceDevice() {
    long cPtr = SipSdkIfJNI.AudioDeviceConfigurations_earpieceDevice_get(swigCPtr, this);
    return (cPtr == 0) ? null : new EarpieceDevice(cPtr, false);
  }

  public void setHeadsetDevice(HeadsetDevice value) {
    SipSdkIfJNI.AudioDeviceConfigurations_headsetDevice_set(swigCPtr, this, HeadsetDevice.getCPtr(value), value);
  }

  public HeadsetDevice getHeadsetDevice() {
    long cPtr = SipSdkIfJNI.AudioDeviceConfigurations_headsetDevice_get(swigCPtr, this);
    return (cPtr == 0) ? null : new HeadsetDevice(cPtr, false);
  }

  public void setSpeakerDevice(SpeakerDevice value) {
    SipSdkIfJNI.AudioDeviceConfigurations_speakerDevice_set(swigCPtr, this, SpeakerDevice.getCPtr(value), value);
  }

  public SpeakerDevice getSpeakerDevice() {
    long cPtr = SipSdkIfJNI.AudioDeviceConfigurations_speakerDevice_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SpeakerDevice(cPtr, false);
  }

  public AudioDeviceConfigurations() {
    // Public constructor allocates the native configuration and owns it, so delete() frees it
    // exactly once.
    this(SipSdkIfJNI.new_AudioDeviceConfigurations(), true);
  }

}
