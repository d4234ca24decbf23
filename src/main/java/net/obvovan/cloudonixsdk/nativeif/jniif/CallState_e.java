/*
 * Enum-like set of call states whose integer values are read from SipSdkIfJNI while the class
 * initializes, so it cannot be loaded without the native calls succeeding. swigToEnum turns a
 * native integer back into the shared constant, toString gives the constant's name, and
 * NativeInterface rewrites that name to look up IVoIPObserver.CallState.
 */
package net.obvovan.cloudonixsdk.nativeif.jniif;

public final class CallState_e {
  /**
   * Each constant takes its value from a native getter rather than a literal, so Java and native
   * numbering agree.
   */
  public final static CallState_e CallState_Disconnected = new CallState_e("CallState_Disconnected", SipSdkIfJNI.CallState_Disconnected_get());
  public final static CallState_e CallState_Incoming = new CallState_e("CallState_Incoming", SipSdkIfJNI.CallState_Incoming_get());
  public final static CallState_e CallState_Calling = new CallState_e("CallState_Calling", SipSdkIfJNI.CallState_Calling_get());
  public final static CallState_e CallState_Ringing = new CallState_e("CallState_Ringing", SipSdkIfJNI.CallState_Ringing_get());
  public final static CallState_e CallState_Confirmed = new CallState_e("CallState_Confirmed", SipSdkIfJNI.CallState_Confirmed_get());
  public final static CallState_e CallState_LocalHold = new CallState_e("CallState_LocalHold", SipSdkIfJNI.CallState_LocalHold_get());
  public final static CallState_e CallState_RemoteHold = new CallState_e("CallState_RemoteHold", SipSdkIfJNI.CallState_RemoteHold_get());
  public final static CallState_e CallState_LocalRemoteHold = new CallState_e("CallState_LocalRemoteHold", SipSdkIfJNI.CallState_LocalRemoteHold_get());
  public final static CallState_e CallState_Connecting = new CallState_e("CallState_Connecting", SipSdkIfJNI.CallState_Connecting_get());
  public final static CallState_e CallState_Early = new CallState_e("CallState_Early", SipSdkIfJNI.CallState_Early_get());
  public final static CallState_e CallState_Starting = new CallState_e("CallState_Starting", SipSdkIfJNI.CallState_Starting_get());
  public final static CallState_e CallState_MediaActive = new CallState_e("CallState_MediaActive", SipSdkIfJNI.CallState_MediaActive_get());
  public final static CallState_e CallState_DisconnectedMediaChanged = new CallState_e("CallState_DisconnectedMediaChanged", SipSdkIfJNI.CallState_DisconnectedMediaChanged_get());
  public final static CallState_e CallState_DisconnectedDueToBusy = new CallState_e("CallState_DisconnectedDueToBusy", SipSdkIfJNI.CallState_DisconnectedDueToBusy_get());
  public final static CallState_e CallState_DisconnectedDueToNetworkChange = new CallState_e("CallState_DisconnectedDueToNetworkChange", SipSdkIfJNI.CallState_DisconnectedDueToNetworkChange_get());
  public final static CallState_e CallState_DisconnectedDueToNoMedia = new CallState_e("CallState_DisconnectedDueToNoMedia", SipSdkIfJNI.CallState_DisconnectedDueToNoMedia_get());
  public final static CallState_e CallState_DisconnectedDueToTimeout = new CallState_e("CallState_DisconnectedDueToTimeout", SipSdkIfJNI.CallState_DisconnectedDueToTimeout_get());

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Returns the declared name, such as "CallState_Ringing"; NativeInterface depends on this text
   * for its name-based mapping.
   */
  public String toString() {
    return swigName;
  }

  /**
   * Fast path: when the value is a valid index and the entry at that index carries the same value,
   * that entry is returned directly. For example, 4 returns swigValues[4] if that constant's
   * native value is 4. Otherwise the loop scans all 17 entries, so a value of 40 is checked
   * against each one before the exception below is thrown.
   */
  public static CallState_e swigToEnum(int swigValue) {
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (int i = 0; i < swigValues.length; i++)
      if (swigValues[i].swigValue == swigValue)
        return swigValues[i];
    throw new IllegalArgumentException("No enum " + CallState_e.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private CallState_e(String swigName) {
    this.swigName = swigName;
    // Name-only constants take the next number after the most recently created constant.
    this.swigValue = swigNext++;
  }

  @SuppressWarnings("unused")
  private CallState_e(String swigName, int swigValue) {
    this.swigName = swigName;
    this.swigValue = swigValue;
    // Moves swigNext past this value so a following name-only constant would continue the
    // numbering from here.
    swigNext = swigValue+1;
  }

  @SuppressWarnings("unused")
  private CallState_e(String swigName, CallState_e swigEnum) {
    this.swigName = swigName;
    this.swigValue = swigEnum.swigValue;
    swigNext = this.swigValue+1;
  }

  /**
   * Declared after the constants because static initializers run in textual order; placed earlier,
   * the array would hold nulls. Its order matches declaration order, which is what the index fast
   * path in swigToEnum relies on.
   */
  private static CallState_e[] swigValues = { CallState_Disconnected, CallState_Incoming, CallState_Calling, CallState_Ringing, CallState_Confirmed, CallState_LocalHold, CallState_RemoteHold, CallState_LocalRemoteHold, CallState_Connecting, CallState_Early, CallState_Starting, CallState_MediaActive, CallState_DisconnectedMediaChanged, CallState_DisconnectedDueToBusy, CallState_DisconnectedDueToNetworkChange, CallState_DisconnectedDueToNoMedia, CallState_DisconnectedDueToTimeout };
  private static int swigNext = 0;
  private final int swigValue;
  private final String swigName;
}
