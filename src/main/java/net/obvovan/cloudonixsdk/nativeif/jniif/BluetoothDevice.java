/*
 * A BluetoothDevice has no settings of its own and inherits the AudioDevice accessors. It keeps
 * its own derived-type address while passing the upcast address to the base class.
 */
package net.obvovan.cloudonixsdk.nativeif.jniif;

public class BluetoothDevice extends AudioDevice {
  private transient long swigCPtr;

  protected BluetoothDevice(long cPtr, boolean cMemoryOwn) {
    // The upcast call turns the derived address into the base-type address that inherited
    // AudioDevice accessors use.
    super(SipSdkIfJNI.BluetoothDevice_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(BluetoothDevice obj) {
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
        SipSdkIfJNI.delete_BluetoothDevice(swigCPtr);
      }
      swigCPtr = 0;
    }
    // swigCMemOwn was already set to false above, so the base delete() only clears its address and
    // does not free the object a second time.
    super.delete();
  }

  public BluetoothDevice() {
    this(SipSdkIfJNI.new_BluetoothDevice(), true);
  }

}
