/*
 * Static helpers for the SDK: translate native call-state names into CallState values, check
 * whether VoipService is among the running services, compare dotted version strings, decide
 * whether the device has only IPv6 addresses, and copy a fetched configuration response into the
 * audio-device objects the native layer takes. Each method stands alone and keeps no state, so
 * they can be called in any order.
 */
package net.obvovan.cloudonixsdk.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

import net.obvovan.cloudonixsdk.api.interfaces.IVoIPObserver.CallState;
import net.obvovan.cloudonixsdk.api.rest.entities.Bluetooth;
import net.obvovan.cloudonixsdk.api.rest.entities.Earpiece;
import net.obvovan.cloudonixsdk.api.rest.entities.Headset;
import net.obvovan.cloudonixsdk.api.rest.entities.Speaker;
import net.obvovan.cloudonixsdk.api.rest.responses.ConfigurationsResponse;
import net.obvovan.cloudonixsdk.nativeif.jniif.AudioDeviceConfigurations;
import net.obvovan.cloudonixsdk.nativeif.jniif.BluetoothDevice;
import net.obvovan.cloudonixsdk.nativeif.jniif.EarpieceDevice;
import net.obvovan.cloudonixsdk.nativeif.jniif.HeadsetDevice;
import net.obvovan.cloudonixsdk.nativeif.jniif.SpeakerDevice;
import net.obvovan.cloudonixsdk.service.VoipService;

/**
 * Declared abstract and holds only static methods, so it is never instantiated itself.
 */
public abstract class Utils {

	/**
	 * Helper function maps a string call state to the SDK call state enum.
	 * 
	 * @param callState call state name
	 * 
	 * @return CallState or null for an unknown or null state
	 * 
	 * @see {@link CallState}
	 */
	public static CallState parseCallState( String callState ) {
		// Matching is exact and case-sensitive; a null name skips the switch and returns null, the
		// same as any unlisted name.
		if( callState != null ) {
			switch( callState ) {
				case "STARTING":
					return CallState.CALL_STATE_STARTING;
	
				case "CALLING":
					return CallState.CALL_STATE_CALLING;
	
				case "CONNECTING":
					return CallState.CALL_STATE_CONNECTING;
	
				case "ACTIVE_CALL":
					return CallState.CALL_STATE_MEDIAACTIVE;
	
				case "LOCAL_HOLD":
					return CallState.CALL_STATE_LOCALHOLD;
	
				case "REMOTE_HOLD":
					return CallState.CALL_STATE_REMOTEHOLD;
	
				case "LOCAL_REMOTE_HOLD":
					return CallState.CALL_STATE_LOCAL_REMOTE_HOLD;
	
				case "RINGING":
					return CallState.CALL_STATE_RINGING;
	
				case "WAITING_FOR_USER":
					return CallState.CALL_STATE_INCOMING;
	
				// Both the wait-for-disconnect and idle names map to CALL_STATE_DISCONNECTED, so a
				// caller cannot tell them apart from the result.
				case "WAIT_FOR_DISCONNECT":
				case "IDLE":
					return CallState.CALL_STATE_DISCONNECTED;
	
				case "WAITING_FOR_HOLD_RESPONSE":
					return CallState.CALL_STATE_WAIT_FOR_HOLD_RESPONSE;
	
				case "RENEWING_MEDIA":
					return CallState.CALL_STATE_RENEWING_MEDIA;
	
				case "RENEWING_WAITING_FOR_HOLD":
					return CallState.CALL_STATE_RENEWING_WAITING_FOR_HOLD;
					
				default:
					break;
			}
	
		}
		return null;
	}

	/**
	 * Scans the running services reported by ActivityManager for one whose class name equals
	 * VoipService's fully qualified name; Integer.MAX_VALUE asks for the whole list so no running
	 * entry is cut off.
	 */
	public static boolean isVoipRunning(Context context) {

		boolean serviceRunning = false;

		String className = VoipService.class.getName();
		ActivityManager manager = (ActivityManager)context.getSystemService( Context.ACTIVITY_SERVICE );

		for (ActivityManager.RunningServiceInfo service :manager.getRunningServices(Integer.MAX_VALUE)) {
			if (className.equals(service.service.getClassName())) {
				serviceRunning = true;
				break;
			}
		}

		return serviceRunning;
	}

	/**
	 * @brief Method return a version comparison between 2 strings
	 * @param str1
	 * @param str2
	 * @return int -1: str1 < str2
	 * 0: str1 = str2
	 * 1: str1 > str2
	 */
	public static int compareVersions(String str1, String str2)
	{
		// The dot is escaped because split takes a regular expression, where a bare dot would
		// match every character.
		String[] vals1 = str1.split("\\.");
		String[] vals2 = str2.split("\\.");
		int i = 0;
		// set index to first non-equal ordinal or length of shortest version string
		while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i]))
		{
			i++;
		}
		// compare first non-equal ordinal number
		if (i < vals1.length && i < vals2.length)
		{
			// Parts are compared as integers, so "1.2.10" against "1.2.9" stops at index 2 and
			// returns 1 from 10 versus 9; a part that is not a number makes Integer.valueOf throw
			// NumberFormatException.
			int diff = Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
			return Integer.signum(diff);
		}
		else
		{
			// All shared parts matched, so the version with more parts counts as greater: "1.2"
			// against "1.2.0" gives signum(2 - 3) = -1, and equal lengths give 0.
			return Integer.signum(vals1.length - vals2.length);
		}
	}

	/**
	 * Returns true only when at least one non-loopback, non-link-local IPv6 address exists and no
	 * such IPv4 address does; with both families present it prefers IPv4 and returns false.
	 */
	public static boolean isIPv6() {
		boolean isIPv6Enabled = false;
		boolean isIPv4Exist   = false;

		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for(NetworkInterface intface : interfaces) {
				List<InetAddress> addrs = Collections.list(intface.getInetAddresses());
				for(InetAddress addr : addrs) {
					SDKLogger.d("NetworkUtils","Check address " + addr.getHostAddress());
					// An address is classed as IPv6 when its textual form contains a colon, which
					// only IPv6 notation has.
					boolean isIPv4             = addr.getHostAddress().indexOf(':')<0;
					boolean isLinkLocalAddress = addr.isLinkLocalAddress();
					boolean isLoopbackAddress  = addr.isLoopbackAddress();

					if(!isLinkLocalAddress && !isLoopbackAddress) {
						if(!isIPv4) {
							isIPv6Enabled = true;
							SDKLogger.d("NetworkUtils","ipv6 address is available.");
						}

						if(isIPv4) {
							isIPv4Exist = true;
							SDKLogger.d("NetworkUtils","ipv4 address is available.");
						}

					}
				}
			}
		} catch(SocketException ex) {
			// If interface enumeration fails, the flags keep whatever was found before the failure
			// and the decision below still uses them.
			ex.printStackTrace();
		}

		if(isIPv6Enabled && isIPv4Exist) {
			SDKLogger.d("NetworkUtils","Both ipv4 and ipv6 are enabled. Going to use ipv4.");
			return false;
		} else {
			SDKLogger.d("NetworkUtils","Pure ipv6 is enabled.");
			return isIPv6Enabled;
		}
	}

	/**
	 * Builds a new AudioDeviceConfigurations, copying the audio engine and, for each of the
	 * bluetooth, headset, earpiece and speaker paths, the aec, agc, ns and max-volume values into
	 * the matching native device object. The response must carry an audio path with all four
	 * devices set, or the getter chain throws NullPointerException.
	 */
	public static AudioDeviceConfigurations configurationMapping(ConfigurationsResponse configurations) {
		AudioDeviceConfigurations nativeConfigs = new AudioDeviceConfigurations();

		nativeConfigs.setAudioEngine(configurations.getAudioEngine());

		BluetoothDevice nativeBluetoothDevice = new BluetoothDevice();
		Bluetooth bluetooth = configurations.getAudioPath().getBluetooth();
		nativeBluetoothDevice.setAec(bluetooth.getAec());
		nativeBluetoothDevice.setAgc(bluetooth.getAgc());
		nativeBluetoothDevice.setNs(bluetooth.getNs());
		nativeBluetoothDevice.setMaxVolume(bluetooth.getMaxVolume());

		HeadsetDevice nativeHeadsetDevice = new HeadsetDevice();
		Headset headset = configurations.getAudioPath().getHeadset();
		nativeHeadsetDevice.setAec(headset.getAec());
		nativeHeadsetDevice.setAgc(headset.getAgc());
		nativeHeadsetDevice.setNs(headset.getNs());
		nativeHeadsetDevice.setMaxVolume(headset.getMaxVolume());

		EarpieceDevice nativeEarpieceDevice = new EarpieceDevice();
		Earpiece earpiece = configurations.getAudioPath().getEarpiece();
		nativeEarpieceDevice.setAec(earpiece.getAec());
		nativeEarpieceDevice.setAgc(earpiece.getAgc());
		nativeEarpieceDevice.setNs(earpiece.getNs());
		nativeEarpieceDevice.setMaxVolume(earpiece.getMaxVolume());

		SpeakerDevice nativeSpeakerDevice = new SpeakerDevice();
		Speaker speaker = configurations.getAudioPath().getSpeaker();
		nativeSpeakerDevice.setAec(speaker.getAec());
		nativeSpeakerDevice.setAgc(speaker.getAgc());
		nativeSpeakerDevice.setNs(speaker.getNs());
		nativeSpeakerDevice.setMaxVolume(speaker.getMaxVolume());

		nativeConfigs.setBluetoothDevice(nativeBluetoothDevice);
		nativeConfigs.setHeadsetDevice(nativeHeadsetDevice);
		nativeConfigs.setEarpieceDevice(nativeEarpieceDevice);
		nativeConfigs.setSpeakerDevice(nativeSpeakerDevice);
		return  nativeConfigs;
	}

}
