/*
 * Holds a license key and certificate in a native object, read and written through string
 * accessors and handed to the SIP client by pointer. Nothing is stored on the Java side beyond the
 * pointer.
 */
package net.obvovan.cloudonixsdk.nativeif.jniif;

public class License {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected License(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(License obj) {
    // A null license maps to pointer 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // Only an owning wrapper frees the native object, and clearing the flag first keeps the free
      // to at most once.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        SipSdkIfJNI.delete_License(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setLicenseKey(String value) {
    // The string goes straight to native memory; a later getLicenseKey reads it back from there.
    SipSdkIfJNI.License_licenseKey_set(swigCPtr, this, value);
  }

  public String getLicenseKey() {
    return SipSdkIfJNI.License_licenseKey_get(swigCPtr, this);
  }

  public void setCertificate(String value) {
    SipSdkIfJNI.License_certificate_set(swigCPtr, this, value);
  }

  public String getCertificate() {
    return SipSdkIfJNI.License_certificate_get(swigCPtr, this);
  }

  public License() {
    this(SipSdkIfJNI.new_License(), true);
  }

}
