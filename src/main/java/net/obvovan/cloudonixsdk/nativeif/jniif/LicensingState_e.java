/*
 * Maps the native licensing result codes to Java constants: each constant takes its integer from a
 * SipSdkIfJNI getter when the class loads, and swigToEnum turns an int from native code back into
 * the matching constant.
 */
package net.obvovan.cloudonixsdk.nativeif.jniif;

public final class LicensingState_e {
  public final static LicensingState_e LICENSING_SUCCESS = new LicensingState_e("LICENSING_SUCCESS", SipSdkIfJNI.LICENSING_SUCCESS_get());
  public final static LicensingState_e LICENSING_INVALID_KEY_ERROR = new LicensingState_e("LICENSING_INVALID_KEY_ERROR", SipSdkIfJNI.LICENSING_INVALID_KEY_ERROR_get());
  public final static LicensingState_e LICENSING_EXPIRED_KEY_ERROR = new LicensingState_e("LICENSING_EXPIRED_KEY_ERROR", SipSdkIfJNI.LICENSING_EXPIRED_KEY_ERROR_get());

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * Tries the value as an index into swigValues first, so swigToEnum(1) returns swigValues[1] at
   * once if that constant holds 1; otherwise it scans all three and throws
   * IllegalArgumentException, e.g. for -1 or any code no constant holds.
   */
  public static LicensingState_e swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + LicensingState_e.class + " with value " + swigValue);
  }

  private LicensingState_e(String swigName) {
    this.swigName = swigName;
    this.swigValue = swigNext++;
  }

  private LicensingState_e(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    // A later constant built with only a name would continue from this value plus one.
    swigNext = swigValue+1;
  }

  private LicensingState_e(String swigName, LicensingState_e swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  private static LicensingState_e[] swigValues = { LICENSING_SUCCESS, LICENSING_INVALID_KEY_ERROR, LICENSING_EXPIRED_KEY_ERROR };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
