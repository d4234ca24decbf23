package sipsdk;

/**
 * Test and try helper: acts as the remote party (the far end of a call) of the SIP engine stand-in
 * in stubs/sipsdk/sipsdk.c. The far end is not part of the engine; these methods let a test or the
 * example place an incoming call (on the most recently created JniSIPSdkClient), answer an
 * outgoing one and end a call (found by key). Their events reach the SDK the same way the engine's
 * own do: through the director upcalls, on the engine thread, after the method has returned.
 */
public final class RemoteParty {
	static {
		// Same class loader as the SDK, so the library NativeInterface already loaded is reused.
		System.loadLibrary("sipsdkjni");
	}

	/**
	 * Places an incoming call from fromUri (state WAITING_FOR_USER, CallState_Incoming reported).
	 * Returns the new call's key, or null when no client exists.
	 */
	public static native String call(String fromUri);

	/**
	 * The far end answers the outgoing call key (CALLING or RINGING): CallState_Confirmed, then
	 * CallState_MediaActive. Any other call is left as it is.
	 */
	public static native void answer(String key);

	/**
	 * The far end ends the call key. The call leaves the call list, then disconnectState (a
	 * CallState_e value such as CallState_DisconnectedDueToTimeout.swigValue()) is reported.
	 */
	public static native void end(String key, int disconnectState);

	/**
	 * The SIP headers the far end received with the call key, as the SDK passed them to
	 * dialWithHeaders ("A=1&B=2"); "" for a call without headers, null when no call has that key.
	 */
	public static native String headers(String key);

	/**
	 * Puts the engines in step mode, where queued events wait, and delivers the next one: returns
	 * after its upcall has returned, or false when none is queued. Lets a test or try run Android's
	 * main looper between two events, as Android would. Must not be called from an upcall.
	 */
	public static native boolean step();
}
