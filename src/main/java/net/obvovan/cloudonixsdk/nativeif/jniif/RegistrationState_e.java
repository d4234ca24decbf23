/*
 * Mirrors the native registration result codes as seven Java constants whose integer values are
 * read from SipSdkIfJNI getters during class initialization; swigValue hands a code to native
 * calls, swigToEnum maps a returned code back to its constant, and toString gives the constant's
 * name.
 */
package net.obvovan.cloudonixsdk.nativeif.jniif;

public final class RegistrationState_e {
  public final static RegistrationState_e REGISTRATION_SUCCESS = new RegistrationState_e("REGISTRATION_SUCCESS", SipSdkIfJNI.REGISTRATION_SUCCESS_get());
  public final static RegistrationState_e REGISTRATION_ERROR_CREDENTIALS = new RegistrationState_e("REGISTRATION_ERROR_CREDENTIALS", SipSdkIfJNI.REGISTRATION_ERROR_CREDENTIALS_get());
  public final static RegistrationState_e REGISTRATION_ERROR_TIMEOUT = new RegistrationState_e("REGISTRATION_ERROR_TIMEOUT", SipSdkIfJNI.REGISTRATION_ERROR_TIMEOUT_get());
  public final static RegistrationState_e REGISTRATION_UNREGISTERED = new RegistrationState_e("REGISTRATION_UNREGISTERED", SipSdkIfJNI.REGISTRATION_UNREGISTERED_get());
  public final static RegistrationState_e REGISTRATION_RESOLVE_ERROR = new RegistrationState_e("REGISTRATION_RESOLVE_ERROR", SipSdkIfJNI.REGISTRATION_RESOLVE_ERROR_get());
  public final static RegistrationState_e REGISTRATION_SERVICE_UNAVAILABLE = new RegistrationState_e("REGISTRATION_SERVICE_UNAVAILABLE", SipSdkIfJNI.REGISTRATION_SERVICE_UNAVAILABLE_get());
  public final static RegistrationState_e REGISTRATION_ERROR_UNKNOWN = new RegistrationState_e("REGISTRATION_ERROR_UNKNOWN", SipSdkIfJNI.REGISTRATION_ERROR_UNKNOWN_get());

  public final int swigValue() {
    return swigValue;
  }

  public String toString() {
    return swigName;
  }

  /**
   * The index shortcut only works when a constant's value equals its position in swigValues; when
   * the native codes are not 0 to 6 in order, the loop finds the match instead, and a code
   * matching none of the seven raises IllegalArgumentException rather than returning null.
   */
  public static RegistrationState_e swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + RegistrationState_e.class + " with value " + swigValue);
  }

  private RegistrationState_e(String swigName) {
    this.swigName = swigName;
    // Takes the value after the last one assigned, then advances the counter.
    this.swigValue = swigNext++;
  }

  private RegistrationState_e(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    swigNext = swigValue+1;
  }

  private RegistrationState_e(String swigName, RegistrationState_e swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * Array order sets the index the shortcut in swigToEnum checks, and the array must be declared
   * after the constants so that they already exist and are not null when it is built.
   */
  private static RegistrationState_e[] swigValues = { REGISTRATION_SUCCESS, REGISTRATION_ERROR_CREDENTIALS, REGISTRATION_ERROR_TIMEOUT, REGISTRATION_UNREGISTERED, REGISTRATION_RESOLVE_ERROR, REGISTRATION_SERVICE_UNAVAILABLE, REGISTRATION_ERROR_UNKNOWN };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
