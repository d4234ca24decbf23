/*
 * Wraps a native headset object as an AudioDevice, storing its own pointer while the base class
 * holds an upcast one. delete frees the native object at most once.
 */
package net.obvovan.cloudonixsdk.nativeif.jniif;

public class HeadsetDevice extends AudioDevice {
  private transient long swigCPtr;

  protected HeadsetDevice(long cPtr, boolean cMemoryOwn) {
    // The base class is built from the upcast address; swigCPtr keeps the headset address that
    // delete_HeadsetDevice needs.
    super(SipSdkIfJNI.HeadsetDevice_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(HeadsetDevice obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Clearing the inherited flag first means the later super.delete call sees ownership
        // already dropped.
        swigCMemOwn = false;
        SipSdkIfJNI.delete_HeadsetDevice(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public HeadsetDevice() {
    this(SipSdkIfJNI.new_HeadsetDevice(), true);
  }

}
