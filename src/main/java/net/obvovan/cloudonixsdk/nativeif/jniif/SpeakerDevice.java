/*
 * SWIG wrapper around a native speaker device that keeps the native pointer. When it owns the
 * memory, delete frees it, and finalize calls delete if the app never does; delete zeroes the
 * pointer, so repeat calls do nothing.
 */
package net.obvovan.cloudonixsdk.nativeif.jniif;

public class SpeakerDevice extends AudioDevice {
  private transient long swigCPtr;

  protected SpeakerDevice(long cPtr, boolean cMemoryOwn) {
    // The base receives the pointer converted to its own type, while this class keeps the original
    // for its own calls.
    super(SipSdkIfJNI.SpeakerDevice_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(SpeakerDevice obj) {
    // A null wrapper is passed to native code as pointer 0.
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
        SipSdkIfJNI.delete_SpeakerDevice(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Ownership is already cleared at this point, so the base only drops its pointer.
    super.delete();
  }

  public SpeakerDevice() {
    this(SipSdkIfJNI.new_SpeakerDevice(), true);
  }

}
