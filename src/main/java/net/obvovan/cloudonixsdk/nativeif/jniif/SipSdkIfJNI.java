/*
 * Declares every native entry point that Java wrapper classes use to reach a native SIP calling
 * library, and the static callbacks that native code calls back into. The int getters expose
 * native enum values, paired set/get functions read and write fields of native structs, and
 * new_/delete_ pairs create and free native objects. The JniSIPSdkClient functions drive
 * registration, calls, audio and licensing, taking a string key to pick a call where one is
 * needed. Events flow the other way: native code calls the static SwigDirector_ methods, which
 * forward to a JNISipCallbacks object and turn raw ints into Java enums. The class loads no
 * library itself, so the native library must already be loaded when this class initializes, or the
 * native call in the static block fails with UnsatisfiedLinkError.
 */
package net.obvovan.cloudonixsdk.nativeif.jniif;

public class SipSdkIfJNI {
	static {
		swig_module_init();
	}
	
	/**
	 * Each getter returns the native integer of one call state. The numbering is read from the
	 * native side at runtime rather than hard-coded, so the Java enums stay in step with the
	 * library; CallState_e.swigToEnum in onCallState maps these same ints.
	 */
	public final static native int CallState_Disconnected_get();
	public final static native int CallState_Incoming_get();
	public final static native int CallState_Calling_get();
	public final static native int CallState_Ringing_get();
	public final static native int CallState_Confirmed_get();
	public final static native int CallState_LocalHold_get();
	public final static native int CallState_RemoteHold_get();
	public final static native int CallState_LocalRemoteHold_get();
	public final static native int CallState_Connecting_get();
	public final static native int CallState_Early_get();
	public final static native int CallState_Starting_get();
	public final static native int CallState_MediaActive_get();
	public final static native int CallState_DisconnectedMediaChanged_get();
	public final static native int CallState_DisconnectedDueToBusy_get ();
	public final static native int CallState_DisconnectedDueToNetworkChange_get ();
	public final static native int CallState_DisconnectedDueToNoMedia_get ();
	public final static native int CallState_DisconnectedDueToTimeout_get ();
	
	/**
	 * Registration result codes; onRegisterState receives one of these ints and passes it through
	 * RegistrationState_e.swigToEnum.
	 */
	public final static native int REGISTRATION_SUCCESS_get();
	public final static native int REGISTRATION_ERROR_CREDENTIALS_get();
	public final static native int REGISTRATION_ERROR_TIMEOUT_get();
	public final static native int REGISTRATION_UNREGISTERED_get();
	public final static native int REGISTRATION_RESOLVE_ERROR_get();
	public final static native int REGISTRATION_SERVICE_UNAVAILABLE_get();
	public final static native int REGISTRATION_ERROR_UNKNOWN_get();
	
	/**
	 * Licensing result codes; onLicense receives one of these as its error code and turns it into
	 * a LicensingState_e.
	 */
	public final static native int LICENSING_SUCCESS_get();
	public final static native int LICENSING_INVALID_KEY_ERROR_get();
	public final static native int LICENSING_EXPIRED_KEY_ERROR_get();
	

	
	/**
	 * Every ChannelStatistics accessor takes the native struct's address in jarg1 and the owning
	 * Java wrapper in jarg1_. The wrapper is passed so the garbage collector cannot finalize it,
	 * and free the struct, while the native call is still running. Setters take the new value as
	 * their last argument.
	 */
	public final static native void ChannelStatistics_averageJitterMs_set(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics jarg1_, long jarg2);
	
	/**
	 * Fields whose setter takes a long are read back as long, and fields set with int are read as
	 * int; a caller must use the width declared here for each field.
	 */
	public final static native long ChannelStatistics_averageJitterMs_get(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics jarg1_);
	
	public final static native void ChannelStatistics_maxJitterMs_set(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics jarg1_, long jarg2);
	
	public final static native long ChannelStatistics_maxJitterMs_get(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics jarg1_);
	
	public final static native void ChannelStatistics_discardedPackets_set(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics jarg1_, long jarg2);
	
	public final static native long ChannelStatistics_discardedPackets_get(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics jarg1_);
	
	public final static native void ChannelStatistics_fractionLost_set(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics jarg1_, int jarg2);
	
	public final static native int ChannelStatistics_fractionLost_get(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics jarg1_);
	
	public final static native void ChannelStatistics_cumulativeLost_set(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics jarg1_, long jarg2);
	
	public final static native long ChannelStatistics_cumulativeLost_get(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics jarg1_);
	
	public final static native void ChannelStatistics_extendedMax_set(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics jarg1_, long jarg2);
	
	public final static native long ChannelStatistics_extendedMax_get(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics jarg1_);
	
	public final static native void ChannelStatistics_jitterSamples_set(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics jarg1_, long jarg2);
	
	public final static native long ChannelStatistics_jitterSamples_get(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics jarg1_);
	
	public final static native void ChannelStatistics_rttMs_set(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics jarg1_, int jarg2);
	
	public final static native int ChannelStatistics_rttMs_get(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics jarg1_);
	
	public final static native void ChannelStatistics_bytesSent_set(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics jarg1_, int jarg2);
	
	public final static native int ChannelStatistics_bytesSent_get(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics jarg1_);
	
	public final static native void ChannelStatistics_packetsSent_set(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics jarg1_, int jarg2);
	
	public final static native int ChannelStatistics_packetsSent_get(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics jarg1_);
	
	public final static native void ChannelStatistics_bytesReceived_set(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics jarg1_, int jarg2);
	
	public final static native int ChannelStatistics_bytesReceived_get(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics jarg1_);
	
	public final static native void ChannelStatistics_packetsReceived_set(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics jarg1_, int jarg2);
	
	public final static native int ChannelStatistics_packetsReceived_get(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics jarg1_);
	
	/**
	 * The codec name crosses JNI as a Java String in both directions rather than as a native
	 * pointer.
	 */
	public final static native void ChannelStatistics_codecName_set(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics jarg1_, String jarg2);
	
	public final static native String ChannelStatistics_codecName_get(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics jarg1_);
	
	/**
	 * MOS is the only float field in this struct.
	 */
	public final static native void ChannelStatistics_MOS_set(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics jarg1_, float jarg2);
	
	public final static native float ChannelStatistics_MOS_get(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics jarg1_);
	
	public final static native void ChannelStatistics_remoteFractionLoss_set(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics jarg1_, int jarg2);
	
	public final static native int ChannelStatistics_remoteFractionLoss_get(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics jarg1_);
	
	public final static native void ChannelStatistics_last_SR_timestamp_set(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics jarg1_, long jarg2);
	
	public final static native long ChannelStatistics_last_SR_timestamp_get(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics jarg1_);
	
	public final static native void ChannelStatistics_audioBitRate_set(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics jarg1_, int jarg2);
	
	public final static native int ChannelStatistics_audioBitRate_get(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics jarg1_);
	
	public final static native void ChannelStatistics_seconds_set(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics jarg1_, int jarg2);
	
	public final static native int ChannelStatistics_seconds_get(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics jarg1_);
	
	public final static native void ChannelStatistics_duration_set(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics jarg1_, int jarg2);
	
	public final static native int ChannelStatistics_duration_get(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics jarg1_);
	
	/**
	 * Returns the address of a newly allocated native struct. The caller owns it and must pass it
	 * to delete_ChannelStatistics once; a second delete, or any accessor call after the delete,
	 * touches freed memory.
	 */
	public final static native long new_ChannelStatistics();
	
	public final static native void delete_ChannelStatistics(long jarg1);
	
	/**
	 * AudioDevice holds three boolean flags and one float, maxVolume, each read and written
	 * through the same address-plus-wrapper convention.
	 */
	public final static native void AudioDevice_aec_set(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.AudioDevice jarg1_, boolean jarg2);
	
	public final static native boolean AudioDevice_aec_get(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.AudioDevice jarg1_);
	
	public final static native void AudioDevice_agc_set(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.AudioDevice jarg1_, boolean jarg2);
	
	public final static native boolean AudioDevice_agc_get(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.AudioDevice jarg1_);
	
	public final static native void AudioDevice_ns_set(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.AudioDevice jarg1_, boolean jarg2);
	
	public final static native boolean AudioDevice_ns_get(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.AudioDevice jarg1_);
	
	public final static native void AudioDevice_maxVolume_set(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.AudioDevice jarg1_, float jarg2);
	
	public final static native float AudioDevice_maxVolume_get(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.AudioDevice jarg1_);
	
	public final static native long new_AudioDevice();
	
	public final static native void delete_AudioDevice(long jarg1);
	
	/**
	 * The four device kinds have only a constructor and a destructor here. Their AudioDevice
	 * fields are reached by first converting their address with the matching _SWIGUpcast function
	 * further down.
	 */
	public final static native long new_BluetoothDevice();
	
	public final static native void delete_BluetoothDevice(long jarg1);
	
	public final static native long new_EarpieceDevice();
	
	public final static native void delete_EarpieceDevice(long jarg1);
	
	public final static native long new_HeadsetDevice();
	
	public final static native void delete_HeadsetDevice(long jarg1);
	
	public final static native long new_SpeakerDevice();
	
	public final static native void delete_SpeakerDevice(long jarg1);
	
	/**
	 * Same convention as the other accessors under different parameter names: this_ is the native
	 * address and el is its Java wrapper.
	 */
	public final static native void AudioDeviceConfigurations_audioEngine_set(long this_, net.obvovan.cloudonixsdk.nativeif.jniif.AudioDeviceConfigurations el, String engine);
	
	public final static native String AudioDeviceConfigurations_audioEngine_get(long this_, net.obvovan.cloudonixsdk.nativeif.jniif.AudioDeviceConfigurations el);
	
	/**
	 * Each device setter takes two pairs: the configuration's address and wrapper, then the
	 * device's address and wrapper. Each getter returns only a raw address, which the caller wraps
	 * in the matching device type.
	 */
	public final static native void AudioDeviceConfigurations_bluetoothDevice_set(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.AudioDeviceConfigurations jarg1_, long jarg2, net.obvovan.cloudonixsdk.nativeif.jniif.BluetoothDevice jarg2_);
	
	public final static native long AudioDeviceConfigurations_bluetoothDevice_get(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.AudioDeviceConfigurations jarg1_);
	
	public final static native void AudioDeviceConfigurations_earpieceDevice_set(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.AudioDeviceConfigurations jarg1_, long jarg2, net.obvovan.cloudonixsdk.nativeif.jniif.EarpieceDevice jarg2_);
	
	public final static native long AudioDeviceConfigurations_earpieceDevice_get(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.AudioDeviceConfigurations jarg1_);
	
	public final static native void AudioDeviceConfigurations_headsetDevice_set(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.AudioDeviceConfigurations jarg1_, long jarg2, net.obvovan.cloudonixsdk.nativeif.jniif.HeadsetDevice jarg2_);
	
	public final static native long AudioDeviceConfigurations_headsetDevice_get(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.AudioDeviceConfigurations jarg1_);
	
	public final static native void AudioDeviceConfigurations_speakerDevice_set(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.AudioDeviceConfigurations jarg1_, long jarg2, net.obvovan.cloudonixsdk.nativeif.jniif.SpeakerDevice jarg2_);
	
	public final static native long AudioDeviceConfigurations_speakerDevice_get(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.AudioDeviceConfigurations jarg1_);
	
	public final static native long new_AudioDeviceConfigurations();
	
	public final static native void delete_AudioDeviceConfigurations(long jarg1);
	
	/**
	 * License carries two strings, a key and a certificate; a filled License is handed to the
	 * client through JniSIPSdkClient_setLicense.
	 */
	public final static native void License_licenseKey_set(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.License jarg1_, String jarg2);
	
	public final static native String License_licenseKey_get(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.License jarg1_);
	
	public final static native void License_certificate_set(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.License jarg1_, String jarg2);
	
	public final static native String License_certificate_get(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.License jarg1_);
	
	public final static native long new_License();
	
	public final static native void delete_License(long jarg1);
	
	/**
	 * Frees the native callbacks object made by new_JNISipCallbacks.
	 */
	public final static native void delete_JNISipCallbacks(long jarg1);
	
	/**
	 * Each callback appears twice. The plain form dispatches virtually, so for a Java subclass
	 * that overrides it the call comes back up through the matching SwigDirector_ method. The
	 * SwigExplicit form runs the native base implementation only. A Java override that wants the
	 * base behaviour must use the SwigExplicit form, or it would call itself again.
	 */
	public final static native void JNISipCallbacks_onSipStarted(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JNISipCallbacks jarg1_);
	
	public final static native void JNISipCallbacks_onSipStartedSwigExplicitJNISipCallbacks(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JNISipCallbacks jarg1_);
	
	public final static native void JNISipCallbacks_onSipStartFailed(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JNISipCallbacks jarg1_);
	
	public final static native void JNISipCallbacks_onSipStartFailedSwigExplicitJNISipCallbacks(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JNISipCallbacks jarg1_);
	
	/**
	 * The two ints are the registration result code and an expiry value, in that order, matching
	 * SwigDirector_JNISipCallbacks_onRegisterState below.
	 */
	public final static native void JNISipCallbacks_onRegisterState(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JNISipCallbacks jarg1_, int jarg2, int jarg3);
	
	public final static native void JNISipCallbacks_onRegisterStateSwigExplicitJNISipCallbacks(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JNISipCallbacks jarg1_, int jarg2, int jarg3);
	
	/**
	 * Arguments are the call key, the call state as a native int, and a contact URL string.
	 */
	public final static native void JNISipCallbacks_onCallState(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JNISipCallbacks jarg1_, String jarg2, int jarg3, String jarg4);
	
	public final static native void JNISipCallbacks_onCallStateSwigExplicitJNISipCallbacks(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JNISipCallbacks jarg1_, String jarg2, int jarg3, String jarg4);
	
	public final static native void JNISipCallbacks_onSipStopped(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JNISipCallbacks jarg1_);
	
	public final static native void JNISipCallbacks_onSipStoppedSwigExplicitJNISipCallbacks(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JNISipCallbacks jarg1_);
	
	/**
	 * A log event carries an int level and the message text.
	 */
	public final static native void JNISipCallbacks_onLog(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JNISipCallbacks jarg1_, int jarg2, String jarg3);
	
	public final static native void JNISipCallbacks_onLogSwigExplicitJNISipCallbacks(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JNISipCallbacks jarg1_, int jarg2, String jarg3);
	
	public final static native void JNISipCallbacks_onDestroyMediaSession(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JNISipCallbacks jarg1_);
	
	public final static native void JNISipCallbacks_onDestroyMediaSessionSwigExplicitJNISipCallbacks(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JNISipCallbacks jarg1_);
	
	/**
	 * Unlike the event methods, useIPv6 and getServerUrl return a value, so native code can ask
	 * the callbacks object for a setting rather than only report to it.
	 */
	public final static native boolean JNISipCallbacks_useIPv6(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JNISipCallbacks jarg1_);
	
	public final static native boolean JNISipCallbacks_useIPv6SwigExplicitJNISipCallbacks(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JNISipCallbacks jarg1_);
	
	public final static native String JNISipCallbacks_getServerUrl(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JNISipCallbacks jarg1_);
	
	public final static native String JNISipCallbacks_getServerUrlSwigExplicitJNISipCallbacks(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JNISipCallbacks jarg1_);
	
	/**
	 * The int is a licensing result code and the string its description.
	 */
	public final static native void JNISipCallbacks_onLicense(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JNISipCallbacks jarg1_, int jarg2, String jarg3);
	
	public final static native void JNISipCallbacks_onLicenseSwigExplicitJNISipCallbacks(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JNISipCallbacks jarg1_, int jarg2, String jarg3);
	
	/**
	 * The NAT type is an int that stays raw: its director method does not convert it to an enum.
	 */
	public final static native void JNISipCallbacks_onNATTypeDetected(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JNISipCallbacks jarg1_, int jarg2);
	
	public final static native void JNISipCallbacks_onNATTypeDetectedSwigExplicitJNISipCallbacks(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JNISipCallbacks jarg1_, int jarg2);
	
	/**
	 * Allocates a native callbacks object and returns its address. Its Java subclass is then
	 * linked to it with JNISipCallbacks_director_connect.
	 */
	public final static native long new_JNISipCallbacks();
	
	/**
	 * Binds the Java object to its native director so that native virtual calls reach the
	 * SwigDirector_ methods. mem_own records whether the Java side owns the native object, and
	 * weak_global picks a weak or a strong global JNI reference to the Java object; a weak one
	 * does not keep the Java object alive on its own.
	 */
	public final static native void JNISipCallbacks_director_connect(net.obvovan.cloudonixsdk.nativeif.jniif.JNISipCallbacks obj, long cptr, boolean mem_own, boolean weak_global);
	
	/**
	 * Moves ownership of the native object between the Java and native sides. take_or_release says
	 * which direction.
	 */
	public final static native void JNISipCallbacks_change_ownership(net.obvovan.cloudonixsdk.nativeif.jniif.JNISipCallbacks obj, long cptr, boolean take_or_release);
	
	/**
	 * Builds the native client around a callbacks object given by address and wrapper. Client
	 * events are reported through that object, so keep its Java wrapper reachable for as long as
	 * the client exists.
	 */
	public final static native long new_JniSIPSdkClient(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JNISipCallbacks jarg1_);
	
	/**
	 * Passes an untyped Java reference to the native client; native code decides what object it
	 * expects.
	 */
	public final static native void JniSIPSdkClient_setAndroidObjects(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_, Object jarg2);
	
	public final static native void JniSIPSdkClient_start(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_);
	
	public final static native void JniSIPSdkClient_stop(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_);
	
	public final static native void JniSIPSdkClient_exit(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_);
	
	/**
	 * Takes seven strings and two ints in a fixed order that must match the native signature
	 * exactly. setConfiguration below has the same parameter layout.
	 */
	public final static native void JniSIPSdkClient_setAccount(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_, String jarg2, String jarg3, String jarg4, String jarg5, int jarg6, int jarg7, String jarg8, String jarg9, String jarg10);
	
	public final static native void JniSIPSdkClient_setConfiguration(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_, String jarg2, String jarg3, String jarg4, String jarg5, int jarg6, int jarg7, String jarg8, String jarg9, String jarg10);
	
	public final static native void JniSIPSdkClient_deleteAccount(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_);
	
	public final static native void JniSIPSdkClient_unregister(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_);
	
	/**
	 * setConfig takes two strings; commitConfig takes no arguments beyond the client.
	 */
	public final static native void JniSIPSdkClient_setConfig(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_, String jarg2, String jarg3);
	
	public final static native void JniSIPSdkClient_commitConfig(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_);
	
	public final static native void JniSIPSdkClient_setLogLevel(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_, int jarg2);
	
	/**
	 * dialWithHeaders takes the same destination string as dial plus a second string of extra
	 * headers.
	 */
	public final static native void JniSIPSdkClient_dial(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_, String jarg2);
	
	public final static native void JniSIPSdkClient_dialWithHeaders(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_, String jarg2, String jarg3);
	
	/**
	 * From here on, the String argument of the call functions is a call key. It is the same key
	 * delivered in onCallState, or returned by JniSIPSdkClient_getCallKeyForIndex.
	 */
	public final static native String JniSIPSdkClient_getCallUrl(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_, String jarg2);
	
	public final static native int JniSIPSdkClient_getCallStartTime(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_, String jarg2);
	
	/**
	 * Reports its result as an int, not a boolean; isRegistered below does the same.
	 */
	public final static native int JniSIPSdkClient_isInitialized(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_);
	
	public final static native String JniSIPSdkClient_getCallState(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_, String jarg2);
	
	public final static native void JniSIPSdkClient_hangup(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_, String jarg2);
		
	/**
	 * The int argument selects the hold action for the call named by the key.
	 */
	public final static native void JniSIPSdkClient_localHold(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_, String jarg2, int jarg3);
	
	public final static native int JniSIPSdkClient_isRegistered(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_);
	
	/**
	 * These three take no data, only the client; each tells the client about a network event.
	 */
	public final static native void JniSIPSdkClient_networkStarted(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_);
	
	public final static native void JniSIPSdkClient_networkStopped(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_);

	public final static native void JniSIPSdkClient_networkChanged(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_);
	
	public final static native void JniSIPSdkClient_answer(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_,String jarg2);

	public final static native void JniSIPSdkClient_reject(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_,String jarg2);

	/**
	 * mute takes only an int and no call key; muteByKey targets one call, and getMute reads back
	 * one call's state as an int.
	 */
	public final static native void JniSIPSdkClient_mute(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_,int jarg2);

	public final static native void JniSIPSdkClient_muteByKey(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_ , String jarg2, int jarg3);

	public final static native String JniSIPSdkClient_getSessionId(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_  , String jarg2);

	public final static native int JniSIPSdkClient_getMute(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_ , String jarg2);
	
	/**
	 * The digit is a Java char, a 16-bit UTF-16 code unit, passed as-is to native code.
	 */
	public final static native void JniSIPSdkClient_DTMF(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_ , String jarg2, char digit);
	
	/**
	 * Returns nothing, so results can only come back through the ChannelStatistics whose address
	 * and wrapper are passed in. The caller allocates that struct with new_ChannelStatistics,
	 * reads it with the accessors above, and frees it.
	 */
	public final static native void JniSIPSdkClient_getStatistics(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_ , String key, long statsPtr, net.obvovan.cloudonixsdk.nativeif.jniif.ChannelStatistics stats);
	
	public final static native void JniSIPSdkClient_adjustAudioRoute(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_, int jarg2);
	
	public final static native void JniSIPSdkClient_setEcFixedDelay(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_, int jarg2);
	
	public final static native void JniSIPSdkClient_reregister(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_);

	public final static native void JniSIPSdkClient_dumpStatisticsToLog(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_, boolean jarg2);

	/**
	 * Together with getCallKeyForIndex this lists active calls: ask for the count n, then fetch
	 * keys for indexes 0 through n-1.
	 */
	public final static native int JniSIPSdkClient_getNumberOfCalls(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_);
	
	public final static native String JniSIPSdkClient_getCallKeyForIndex(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_, int jarg2);

	public final static native String JniSIPSdkClient_sdkVersion(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_);

	/**
	 * The License is passed by address and wrapper, like the device configurations given to
	 * setDeviceConfigurations below.
	 */
	public final static native void JniSIPSdkClient_setLicense(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_, long jarg2, net.obvovan.cloudonixsdk.nativeif.jniif.License jarg2_);
	
	public final static native void JniSIPSdkClient_revokeLicense(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_);

	public final static native void JniSIPSdkClient_setDeviceConfigurations(long jarg1, net.obvovan.cloudonixsdk.nativeif.jniif.JniSIPSdkClient jarg1_, long jarg2, net.obvovan.cloudonixsdk.nativeif.jniif.AudioDeviceConfigurations jarg2_);
	
	/**
	 * Frees the native client; no JniSIPSdkClient_ function may be given this address afterwards.
	 */
	public final static native void delete_JniSIPSdkClient(long jarg1);
	
	/**
	 * Converts a derived device's address into its AudioDevice base address. With native
	 * inheritance the two addresses can differ, so AudioDevice_ accessors must get the upcast
	 * result, not the raw derived address.
	 */
	public final static native long BluetoothDevice_SWIGUpcast(long jarg1);
	
	public final static native long EarpieceDevice_SWIGUpcast(long jarg1);
	
	public final static native long HeadsetDevice_SWIGUpcast(long jarg1);
	
	public final static native long SpeakerDevice_SWIGUpcast(long jarg1);
	
	/**
	 * Native code calls these static methods on whatever thread raised the event, passing the Java
	 * callbacks object as self. Each one only forwards to the instance method, converting ints to
	 * enums where a Java enum exists.
	 */
	public static void SwigDirector_JNISipCallbacks_onSipStarted(JNISipCallbacks self)
	{
		self.onSipStarted();
	}

	public static void SwigDirector_JNISipCallbacks_onSipStartFailed(JNISipCallbacks self)
	{
		self.onSipStartFailed();
	}

	/**
	 * The raw result code becomes a RegistrationState_e through swigToEnum; expiry is passed
	 * unchanged.
	 */
	public static void SwigDirector_JNISipCallbacks_onRegisterState(JNISipCallbacks self,	int result, int expiry)
	{
		self.onRegisterState(RegistrationState_e.swigToEnum(result), expiry);
	}
	
	/**
	 * Key and contact URL pass through unchanged; only the state int is mapped, to CallState_e.
	 */
	public static void SwigDirector_JNISipCallbacks_onCallState(JNISipCallbacks self, String key, int state, String contactUrl)
	{
		self.onCallState(key,CallState_e.swigToEnum(state),contactUrl);
	}

	public static void SwigDirector_JNISipCallbacks_onSipStopped(JNISipCallbacks self)
	{
		self.onSipStopped();
	}

	/**
	 * The level stays a raw int; no enum conversion happens here.
	 */
	public static void SwigDirector_JNISipCallbacks_onLog(JNISipCallbacks self, int level, String log)
	{
		self.onLog(level,log);
	}
	
	public static void SwigDirector_JNISipCallbacks_onDestroyMediaSession(JNISipCallbacks self)
	{
		self.onDestroyMediaSession();
	}
	
	/**
	 * The boolean returned by the Java override goes back to the native caller as the answer to
	 * its query.
	 */
	public static boolean SwigDirector_JNISipCallbacks_useIPv6(JNISipCallbacks self)
	{
		return self.useIPv6();
	}

	/**
	 * The returned String goes back to native code as the server URL it asked for.
	 */
	public static String SwigDirector_JNISipCallbacks_getServerUrl(JNISipCallbacks self)
	{
		return self.getServerUrl();
	}
	
	/**
	 * The error code is converted with LicensingState_e.swigToEnum, so it is expected to be one of
	 * the LICENSING_ values read above.
	 */
	public static void SwigDirector_JNISipCallbacks_onLicense(JNISipCallbacks self, int errorCode, String errorDescription)
	{
		self.onLicense(LicensingState_e.swigToEnum(errorCode), errorDescription);
	}

	/**
	 * The NAT type is forwarded as the raw int the native side supplied.
	 */
	public static void SwigDirector_JNISipCallbacks_onNATTypeDetected(JNISipCallbacks self, int nat)
	{
		self.onNATTypeDetected(nat);
	}


	/**
	 * Private so that only the static initializer at the top of the class calls it.
	 */
	private final static native void swig_module_init();
}
