package net.obvovan.cloudonixsdk.utils.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;

import net.obvovan.cloudonixsdk.api.interfaces.IVoIPObserver;
import net.obvovan.cloudonixsdk.nativeif.NativeInterface;
import net.obvovan.cloudonixsdk.service.VoipService;
import net.obvovan.cloudonixsdk.utils.SDKLogger;
import net.obvovan.cloudonixsdk.utils.StorageAndPrefsWrapper;

/**
 * the DialerMediaManager handles all the media sounds that are playing and music control when the user is calling
 *
 */
public class DialerMediaManager implements AudioManager.OnAudioFocusChangeListener {
	
	public interface OnAudioRouteChangeListener {
		void onAudioRouteChanged(String route);
	}

	public interface AudioFocusLostListener {
		void onAudioFocusLost();
	}


	private static final String TAG = DialerMediaManager.class.getSimpleName();
	/**
	 * mServiceContext is to get extra stuff like player register
	 */
	private Context mServiceContext;
	/**
	 * player is the instance of MediaPlayer that plays the tones and the alert sound
	 */
	private MediaPlayer player;
	/**
	 * mAudioManager gives us the ability to control music play and volume
	 */
	private AudioManager mAudioManager;
	/**
	 * mDialerBluetoothManager is used for bluetooth headset
	 */
	private DialerBluetoothManager mDialerBluetoothManager;
	/**
	 * mInstance is a singleton for this class,
	 */

	private static DialerMediaManager mInstance = null;

	/**
	 * mVibrateManager sends the vibrate command to the phone
	 */
	private Vibrator mVibrateManager;

	/**
	 * mLooper - the looper thread that handles audio mode and routing
	 */
	private DialerMediaManagerLooperThread mLooper;

	/**
	 * Static, so listeners set here stay in place when create() replaces the instance.
	 */
	private static OnAudioRouteChangeListener routeChangeListener;

	private static AudioFocusLostListener mFocusLostListener = null;

	/**
	 * ringModeReceiver listen for changes in the ringer mode (normal, vibrate, silent)
	 */
	private RingModeReceiver ringModeReceiver = new RingModeReceiver();
	/**
	 * ringModeInnerFilter is to register the ringMode changes in so we can read it later
	 */
	private IntentFilter ringModeInnerFilter = new IntentFilter();

	/**
	 * -1 means the tone is not played.
	 */
	private int BusyTone = -1;
	private int RingingTone = -1;
	private int AlertTone = -1;
	private int EndCallTone = -1;
	private int HoldTone = -1;
	private int BeginHoldTone = -1;
	private int EndHoldTone = -1;
	/**
	 * this value changes to int of the resource that is currently playing in the media player
	 */
	private int currentPlayingRes = -1;
	/**
	 * isIncomingAlert is false indicate that the is currently no sound playing for alert
	 */
	private static boolean isIncomingAlert = false;

	/**
	 * mbShouldPlayHold is true when we play the hold sound. do not play again if hold sound is already playing
	 */
	private boolean mbShouldPlayHold = false;

	/**
	 * mbMusicWasActiveOnCallStart indicates if music was playing when the call started
	 */
	private boolean mbMusicWasActiveOnCallStart = false;

	/**
	 * indicates if the headset is currently connected
	 */
	private boolean mHeadPhonesConnected;


	/**
	 * the current audio route
	 */
	private static int mAudioRoute;
	/**
	 * The route before
	 */
	private int previousAudioRoute = -1;

	/**
	 * These values are also passed unchanged to NativeInterface.adjustAudioRoute and stored in
	 * mAudioRoute.
	 */
	public static final int AUDIO_ROUTE_EARPIECE = 0;
	public static final int AUDIO_ROUTE_SPEAKER = 1;
	public static final int AUDIO_ROUTE_HEADPHONES = 2;
	public static final int AUDIO_ROUTE_BLUETOOTH = 3;

	private BroadcastReceiver mHeadPhonesReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The state before the broadcast is kept so the route changes only when the plugged
			// state really flips; a repeated broadcast with the same state does nothing.
			boolean headPhoneState = mHeadPhonesConnected;
			SDKLogger.d(TAG, "Headset before:" + headPhoneState + " this:" + this);
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				// A missing state extra gives -1, which falls to the default branch and leaves the
				// state unchanged.
				int state = intent.getIntExtra("state", -1);
				switch (state) {
					case 0:
						SDKLogger.d(TAG, "Headset is unplugged");
						mHeadPhonesConnected = false;
						break;
					case 1:
						SDKLogger.d(TAG, "Headset is plugged");
						mHeadPhonesConnected = true;
						break;
					default:
						SDKLogger.d(TAG, "I have no idea what the headset state is");
						break;
				}
			}

			SDKLogger.d(TAG, "Headset after:" + mHeadPhonesConnected);

			if (headPhoneState != mHeadPhonesConnected) {
				SDKLogger.d(TAG, "Changing audio route");
				if (mHeadPhonesConnected) {
					// EARPIECE is used for a wired headset too; the looper handler sends the
					// headphones route to the native side while mHeadPhonesConnected is true.
					setAudioRoute(AUDIO_ROUTE_EARPIECE);
				}
				else {
					switchWithoutHeadphones();
				}
			}
		}
	};
	/**
	 * Picks the route to use after a wired headset is unplugged. Example: on speaker, plugging in
	 * sets EARPIECE with previous SPEAKER, so unplugging goes back to speaker. Speaker and
	 * Bluetooth are re-sent even when unchanged, so the native side and the speaker state are
	 * applied again.
	 */
	private void switchWithoutHeadphones() {
		if (mAudioRoute == AUDIO_ROUTE_SPEAKER) {
			setAudioRoute(AUDIO_ROUTE_SPEAKER);
			return;
		}
		if (mAudioRoute == AUDIO_ROUTE_BLUETOOTH) {
			setAudioRoute(AUDIO_ROUTE_BLUETOOTH);
			return;
		}
		if (mAudioRoute != AUDIO_ROUTE_EARPIECE) {
			if (previousAudioRoute == AUDIO_ROUTE_SPEAKER) {
				setAudioRoute(AUDIO_ROUTE_SPEAKER);
				return;
			}
			if (previousAudioRoute == AUDIO_ROUTE_BLUETOOTH) {
				setAudioRoute(AUDIO_ROUTE_BLUETOOTH);
				return;
			}
		}
		if (mAudioRoute == AUDIO_ROUTE_EARPIECE) {
			if (previousAudioRoute == AUDIO_ROUTE_SPEAKER)
				setAudioRoute(AUDIO_ROUTE_SPEAKER);
			else
				setAudioRoute(AUDIO_ROUTE_EARPIECE);
		}
	}

	/**
	 * Picks the route after Bluetooth audio goes away. From Bluetooth it goes to speaker only when
	 * speaker was the previous route; otherwise no new route is set.
	 */
	public void switchWithoutBluetooth() {
		if (mAudioRoute == AUDIO_ROUTE_SPEAKER) {
			setAudioRoute(AUDIO_ROUTE_SPEAKER);
			return;
		}
		if (mAudioRoute == AUDIO_ROUTE_EARPIECE) {
			setAudioRoute(AUDIO_ROUTE_EARPIECE);
			return;
		}
		if (previousAudioRoute == AUDIO_ROUTE_SPEAKER) {
			setAudioRoute(AUDIO_ROUTE_SPEAKER);
			return;
		}
		if (mAudioRoute == AUDIO_ROUTE_EARPIECE) {
			setAudioRoute(AUDIO_ROUTE_EARPIECE);
			return;
		}
	}


	/**
	 * getInstance() will return a singleton instance of the mInstance
	 * it can return null if not initialized
	 *
	 * @return
	 */
	public static DialerMediaManager getInstance() {
		return mInstance;
	}

	public static void startWithContext(VoipService context) {
		// Keeps an existing instance; create() is the only path that replaces it.
		if (mInstance == null) {
			mInstance = new DialerMediaManager(context);
		}
		SDKLogger.i(TAG, "Start with context:" + context + " instance:" + mInstance);
	}

	public void requestAudioFocus() {
		// Transient focus on the voice call stream.
		int result = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		SDKLogger.i("AF", "AudioFocusTake:" + result);
	}

	public void releaseAudioFocus() {
		int result = mAudioManager.abandonAudioFocus(this);
		SDKLogger.i("AF", "AudioFocusLeave:" + result);
	}

	public void setAudioMode(int mode) {
		mAudioManager.setMode(mode);
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		SDKLogger.i("DialerMediaManger", "Lost audio focus:" + focusChange);
		// Only a permanent loss is reported; transient losses are ignored.
		if (focusChange == AudioManager.AUDIOFOCUS_LOSS && mFocusLostListener != null) {
			mFocusLostListener.onAudioFocusLost();
		}
	}

	public void startBluetoothSco() {
		mAudioManager.startBluetoothSco();
	}

	public int getAudioRoute() {
		return mAudioRoute;
	}

	public boolean isHeadsetConnected() {
		return mHeadPhonesConnected;
	}

	/**
	 * StopDialerMediaManager stops the player, un register all the receivers, destroys the bluetooth manager and stops the looper thread
	 */
	public void StopDialerMediaManager() {
		try {
			// One try covers all five steps, so an exception in one skips the steps after it.
			stopPlaying();
			mServiceContext.unregisterReceiver(ringModeReceiver);
			mDialerBluetoothManager.destroy();
			mServiceContext.unregisterReceiver(mHeadPhonesReceiver);
			mLooper.quit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * private constructor is only here so we can use the getInstance() method
	 */
	private DialerMediaManager(Context mainService) {
		createInternal(mainService);
	}

	private void createInternal(Context mainService) {
		String LogScope = "DialerMediaManager.DialerMediaManager";
		SDKLogger.d(LogScope, "Constructor begin");
		mServiceContext = mainService;

		mAudioManager = (AudioManager) mServiceContext.getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.setMode(AudioManager.MODE_NORMAL);
		// Compensate for volume global setting
		int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		// Integer division of the maximum; with a divider of 1 and a maximum of 5 the volume
		// becomes 5.
		mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVolume / getDeviceVolumeDivider(), 0);
		mVibrateManager = (Vibrator) mServiceContext.getSystemService(Context.VIBRATOR_SERVICE);

		ringModeInnerFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		mServiceContext.registerReceiver(ringModeReceiver, ringModeInnerFilter);

		IntentFilter headPhonesFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		mServiceContext.registerReceiver(mHeadPhonesReceiver, headPhonesFilter);


		SDKLogger.d(TAG, "Setting headphones state");
		mHeadPhonesConnected = mAudioManager.isWiredHeadsetOn();

		mDialerBluetoothManager = DialerBluetoothManager.getInstance(mainService);
		mDialerBluetoothManager.initBluetooth();
		mLooper = new DialerMediaManagerLooperThread();
		mLooper.start();


		SDKLogger.d(LogScope, "Constructor finish");
	}

	private int getDeviceVolumeDivider() {
		if (Build.MODEL.equals(VoipService.SRV_SENSIYA_WATCH_TYPE))
			return 1;
		else
			return 1;

	}


	/**
	 * the constructor for the DialerMediaManager,
	 * a tone set to -1 is not played
	 *
	 * @param mainService     mainService is the context of the calling activity.
	 * @param _BusyTone       _BusyTone is the resource file of the busy sound
	 * @param _RingingTone    _RingingTone is the resource file of the ringing sound
	 * @param _AlertTone      _AlertTone is the resource file of the alert sound
	 * @param _EndCallTone    _EndCallTone is the resource file of the end call sound
	 * @param _HoldTone       _HoldTone is the resource file of the hold sound
	 * @param _BeginHoldTone  _BeginHoldTone is the resource file of the put on hold sound
	 * @param _EndHoldTone    _EndHoldTone is the resource file of the take off hold sound
	 */
	public DialerMediaManager(Context mainService, int _BusyTone, int _RingingTone, int _AlertTone,
							  int _EndCallTone, int _HoldTone, int _BeginHoldTone, int _EndHoldTone) {
		createInternal(mainService);
		BusyTone = _BusyTone;
		RingingTone = _RingingTone;
		AlertTone = _AlertTone;
		EndCallTone = _EndCallTone;
		HoldTone = _HoldTone;
		BeginHoldTone = _BeginHoldTone;
		EndHoldTone = _EndHoldTone;
	}

	private void handleLooperMessage(Message msg) {
		switch (msg.what) {
			case DialerMediaManagerLooperThread.AUDIO_IN_CALL:
				if (Build.MODEL.equals("LG-D802") || Build.MODEL.equals("LG-D320"))
					return;

				SDKLogger.e("SPEAKER", "setAudioInCallMode");

				// The mode is set to normal first, so this always moves from normal to
				// in-communication, whatever mode was set before.
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
				mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				break;
			case DialerMediaManagerLooperThread.SET_AUDIO_ROUTE:
				int route = msg.arg1;
				IVoIPObserver.AudioRoute audioRoute;
				switch (route) {
					case AUDIO_ROUTE_EARPIECE:
						mDialerBluetoothManager.disableBluetoothSCO();
						setSpeakerphoneOn(false);
						if (mHeadPhonesConnected)
							NativeInterface.getInstance().adjustAudioRoute(AUDIO_ROUTE_HEADPHONES);
						else
							NativeInterface.getInstance().adjustAudioRoute(AUDIO_ROUTE_EARPIECE);
						audioRoute = IVoIPObserver.AudioRoute.AUDIO_ROUTE_EARPIECE;
						break;
					case AUDIO_ROUTE_SPEAKER:
						mDialerBluetoothManager.disableBluetoothSCO();
						setSpeakerphoneOn(true);
						NativeInterface.getInstance().adjustAudioRoute(AUDIO_ROUTE_SPEAKER);
						audioRoute = IVoIPObserver.AudioRoute.AUDIO_ROUTE_SPEAKER;
						break;
					case AUDIO_ROUTE_BLUETOOTH:
						if (mDialerBluetoothManager != null) {
							mDialerBluetoothManager.routeAudioToBluetooth();
							NativeInterface.getInstance().adjustAudioRoute(AUDIO_ROUTE_BLUETOOTH);
						}
						audioRoute = IVoIPObserver.AudioRoute.AUDIO_ROUTE_BLUETOOTH;
						break;
					default:
						audioRoute = IVoIPObserver.AudioRoute.AUDIO_ROUTE_EARPIECE;
						break;
				}
				if (routeChangeListener != null) {
					routeChangeListener.onAudioRouteChanged(audioRoute.toString());
				}
				// previousAudioRoute is updated only here, after the route is applied, and
				// switchWithoutHeadphones reads it to restore the route used before a headset was
				// plugged in. The listener above runs before mAudioRoute changes, so a listener
				// calling getAudioRoute still sees the old route.
				previousAudioRoute = mAudioRoute;
				mAudioRoute = route;
				SDKLogger.i("SPEAKER", "Speaker is currently:" + mAudioManager.isSpeakerphoneOn());
				break;
		}
	}


	/**
	 * setAudioInCallMode change the audio mode of the phone to communication mode,
	 * done on the looper thread
	 */
	public void setAudioInCallMode() {
		mLooper.setAudioInCallMode();
	}

	/**
	 * setAudioInNormalMode change the mode to normal mode, notification sounds can be heard now
	 */
	public void setAudioInNormalMode() {
		mAudioManager.setMode(AudioManager.MODE_NORMAL);
	}

	public void setAudioInRingtoneMode() {
		mAudioManager.setMode(AudioManager.MODE_RINGTONE);
	}

	public int getAudioMode() {
		return mAudioManager.getMode();
	}

	public boolean isSpeakerOn() {
		return mAudioManager.isSpeakerphoneOn();
	}

	/**
	 * setSpeakerphoneOn change the phone from speaker mode to earphone mode and back
	 *
	 * @param speakerOn if true it sets the phone to speaker mode
	 */
	public void setSpeakerphoneOn(boolean speakerOn) {
		SDKLogger.e("SPEAKER", "Speaker is:" + speakerOn);
		mAudioManager.setSpeakerphoneOn(speakerOn);
	}

	public boolean isAudioThruBluetooth() {
		return mDialerBluetoothManager.isUsingBluetoothAudioRoute();
	}

	public int GetRingVolume() {
		int ringVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
		String LogScope = "DialerMediaManager.GetRingVolume";
		SDKLogger.d(LogScope, "called , GetRingVolume is = " + ringVolume);
		return ringVolume;
	}

	public boolean isBluetoothRouteAvailable() {
		return (mDialerBluetoothManager != null && mDialerBluetoothManager.isBluetoothHeadsetAvailable());
	}

	public void setEcFixedDelay(int delay) {
		NativeInterface.getInstance().setEcFixedDelay(delay);
	}

	/**
	 * Only queues the change; mAudioRoute is updated later on the looper thread.
	 */
	public synchronized void setAudioRoute(int audioRoute) {
		SDKLogger.i("WebrtcWrapper", "Setting audio route:" + audioRoute);
		try {
			if (mLooper != null)
				mLooper.setAudioRoute(audioRoute);
			else
				throw new NullPointerException("DialerMediaManager is not initialized");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * PlayFile is used in favor of packing all the R.raw playing in many functions
	 *
	 * @param resId
	 * @param loop
	 * @param setSpeakerOffAfterPlay
	 * @param playHoldSound
	 */
	private void PlayFile(int resId, boolean loop, final boolean setSpeakerOffAfterPlay, final boolean playHoldSound) {
		String LogScope = "DialerMediaManager.PlayFile";
		SDKLogger.d(LogScope, "Begin");
		// This is recorded before playback starts, so it still holds resId if preparing or
		// starting fails. StopRinging and playEndCallTone compare against it.
		currentPlayingRes = resId;
		try {
			SDKLogger.d(LogScope, "playing file: " + resId);
			stopPlaying();
			player = new MediaPlayer();
			AssetFileDescriptor assetfd = mServiceContext.getResources().
					openRawResourceFd(resId);
			player.setDataSource(assetfd.getFileDescriptor(),
					assetfd.getStartOffset(), assetfd.getLength());
			assetfd.close();
			// The stream is picked from the speaker state when playback starts. A later route
			// change does not move a tone that is already playing.
			if (mAudioManager.isSpeakerphoneOn()) {
				SDKLogger.d(LogScope, "setting to speaker");
				player.setAudioStreamType(AudioManager.STREAM_ALARM);
			} else {
				SDKLogger.d(LogScope, "setting to in call");
				player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			}

			player.prepare();
			player.setLooping(loop);
			if (setSpeakerOffAfterPlay) {
				// Clearing currentPlayingRes on completion lets playEndCallTone play again after
				// the end call tone has finished.
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						mAudioManager.setSpeakerphoneOn(false);
						currentPlayingRes = -1;
					}
				});
			} else if (playHoldSound) {
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						playHoldTone();
					}
				});
			} else {
				// Completion does nothing here, so currentPlayingRes keeps this resource after the
				// tone ends.
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
					}
				});
			}
			player.start();
			SDKLogger.d(LogScope, "initWithContext playing file");
		} catch (IllegalArgumentException e) {
			SDKLogger.d(LogScope, "IllegalArgumentException: " + e.getMessage());
		} catch (IllegalStateException e) {
			SDKLogger.d(LogScope, "IllegalStateException: " + e.getMessage());
		} catch (IOException e) {
			SDKLogger.d(LogScope, "IOException: " + e.getMessage());
		}
		SDKLogger.d(LogScope, "End");
	}


	/**
	 * StartIncomingAlertSound checks the ringer settings of the phone and plays the default ringtone
	 * or vibrate the phone if it's on vibrate mode
	 */
	public void StartIncomingAlertSound() {
		String LogScope = "DialerMediaManager.StartIncomingAlertSound";
		SDKLogger.d(LogScope, "Begin");
		// The flag is set before the try, so StopIncomingAlertSound still stops the player and
		// vibration even if the ringtone failed to load.
		isIncomingAlert = true;
		try {

			stopPlaying();
			Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			player = new MediaPlayer();
			player.setDataSource(mServiceContext, alert);
			// Rings when the ringer mode is normal or the ring stream volume is above zero.
			// Vibration happens only when neither holds and the mode is vibrate; in silent mode
			// nothing plays.
			if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
					|| mAudioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
				SDKLogger.d(LogScope, "initWithContext ringing");
				player.setAudioStreamType(AudioManager.STREAM_RING);
				player.setLooping(true);
				player.prepare();
				player.start();
			} else {
				if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
					SDKLogger.d(LogScope, "silent mode");
				else if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
					SDKLogger.d(LogScope, "initWithContext vibrate");
					// Starts at once, vibrates 400 ms, then pauses 600 ms, giving a 1000 ms cycle.
					// Repeat index 0 loops it until mVibrateManager.cancel() in
					// StopIncomingAlertSound.
					long[] pattern = {0, 400, 600};
					mVibrateManager.vibrate(pattern, 0);
				}
			}
		} catch (IOException e) {
			SDKLogger.d(LogScope, "IOException: " + e.getMessage());
		}
		SDKLogger.d(LogScope, "end");
	}

	/**
	 * StopIncomingAlertSound stops any sound or vibration started when StartIncomingAlertSound is executed
	 */
	public void StopIncomingAlertSound() {
		String LogScope = "DialerMediaManager.StopIncomingAlertSound";
		SDKLogger.d(LogScope, "Begin");
		// Only acts after StartIncomingAlertSound, so tones started through PlayFile are not
		// stopped here.
		if (isIncomingAlert) {
			SDKLogger.d(LogScope, "execute");
			isIncomingAlert = false;
			stopPlaying();
			mVibrateManager.cancel();
		}
		SDKLogger.d(LogScope, "end");
	}

	/**
	 * StartRinging plays the ring sound
	 */
	public void StartRinging() {
		String LogScope = "DialerMediaManager.StartRinging";
		SDKLogger.d(LogScope, "Begin");
		if (RingingTone != -1)
			PlayFile(RingingTone, true, false, false);
		SDKLogger.d(LogScope, "End");

	}

	/**
	 * playBusyTone plays busy tone
	 */
	public void playBusyTone() {
		String LogScope = "DialerMediaManager.playBusyTone";
		SDKLogger.d(LogScope, "Begin");
		// Ends any hold state, so a later playEndHoldTone plays nothing.
		mbShouldPlayHold = false;
		if (BusyTone != -1)
			PlayFile(BusyTone, false, true, false);
		SDKLogger.d(LogScope, "End");
	}


	/**
	 * playEndCallTone plays end call tone
	 */
	public void playEndCallTone() {
		String LogScope = "DialerMediaManager.playEndCallTone";
		SDKLogger.d(LogScope, "Begin");
		// Ignores repeated requests while the end call tone is the current resource.
		if (currentPlayingRes == EndCallTone) return;
		mbShouldPlayHold = false;
		try {
			if (EndCallTone != -1)
				PlayFile(EndCallTone, false, true, false);
		} catch (Exception ex) {
			SDKLogger.e("MediaManager.end", "Caught exception while tried to play audio file");
		}
		SDKLogger.d(LogScope, "End");
	}

	/**
	 * playHoldTone plays hold tone
	 */
	public void playHoldTone() {
		String LogScope = "DialerMediaManager.playHoldTone";
		SDKLogger.d(LogScope, "Begin");
		if (HoldTone != -1)
			PlayFile(HoldTone, true, false, false);
		SDKLogger.d(LogScope, "End");
	}


	/**
	 * playBeginHoldTone plays the tone that warns the user that he is put on hold,
	 * only if he isn't on hold yet
	 */
	public void playBeginHoldTone() {
		String LogScope = "DialerMediaManager.playBeginHoldTone";
		SDKLogger.d(LogScope, "Begin");
		// The flag is set even when no begin hold tone is configured, so playEndHoldTone still
		// pairs with this call.
		if (mbShouldPlayHold == false) {
			mbShouldPlayHold = true;
			SDKLogger.d(LogScope, "play");
			if (BeginHoldTone != -1)
				PlayFile(BeginHoldTone, false, false, true);
		}
		SDKLogger.d(LogScope, "End");
	}

	/**
	 * playEndHoldTone plays the tone that warns the user he is taken of hold only if he was put on holed before
	 */
	public void playEndHoldTone() {
		String LogScope = "DialerMediaManager.playEndHoldTone";
		SDKLogger.d(LogScope, "Begin");
		if (mbShouldPlayHold == true) {
			mbShouldPlayHold = false;
			SDKLogger.d(LogScope, "play");
			if (EndHoldTone != -1)
				PlayFile(EndHoldTone, false, false, false);
		}
		SDKLogger.d(LogScope, "End");
	}

	/**
	 * playAlertTone plays the alert sound
	 */
	public void playAlertTone() {
		String LogScope = "DialerMediaManager.playAlertTone";
		SDKLogger.d(LogScope, "Begin");
		if (AlertTone != -1)
			PlayFile(AlertTone, false, false, false);
		SDKLogger.d(LogScope, "End");
	}

	/**
	 * stopPlaying stops and releases the player that plays the sounds; the next sound gets a new one
	 */
	public void stopPlaying() {
		String LogScope = "DialerMediaManager.stopPlaying";
		if (player == null) {
			SDKLogger.d(LogScope, "player is null");
		} else {
			SDKLogger.d(LogScope, "stop playing");
			player.stop();
			player.release();
			player = null;
		}
	}

	/**
	 * StopRinging stops the ringing if the player is playing
	 */
	public void StopRinging() {
		String LogScope = "DialerMediaManager.StopRinging";
		SDKLogger.d(LogScope, "Begin");
		// When no tone has played and RingingTone is -1, both values are -1 and stopPlaying still
		// runs; it does nothing while player is null.
		if (currentPlayingRes == RingingTone) {
			stopPlaying();
			SDKLogger.d(LogScope, "stop ringing");
		} else {
			SDKLogger.d(LogScope, "currentPlayingRes: " + currentPlayingRes);
			SDKLogger.d(LogScope, "RingingTone: " + RingingTone);
			SDKLogger.d(LogScope, "the file that is playing is not ringing");
		}
	}

	/**
	 * sending implicit intent to stop the music if it is active
	 */
	public void PauseMediaPlayer() {
		/*
		 * observe if music is palying at the moment, if it playing we will need to restart it after the call is over
		 * so we have bool that indicated if we need to restart it
		 */
		mbMusicWasActiveOnCallStart = mAudioManager.isMusicActive();

		// The broadcast toggles playback, so it is sent only when music is active. Otherwise it
		// would start music instead of pausing it.
		if (mbMusicWasActiveOnCallStart) {
			SDKLogger.d("DialerMediaManager.TogglePauseMediaPlayer", "music is active");
			Intent musicIntent = new Intent();
			musicIntent.setAction("com.android.music.musicservicecommand.togglepause");
			musicIntent.putExtra("command", "togglepause");

			Context appContext = mServiceContext.getApplicationContext();
			appContext.sendBroadcast(musicIntent);

		} else
			SDKLogger.d("DialerMediaManager.TogglePauseMediaPlayer", "music is inactive");
	}

	/**
	 * sending implicit intent to restart the music if it was playing
	 */
	public void RestartMediaPlayer() {

		if (!mbMusicWasActiveOnCallStart) {
			SDKLogger.d("DialerMediaManager.TogglePauseMediaPlayer", "music shouldn't restart");
			return;
		} else {
			SDKLogger.d("DialerMediaManager.TogglePauseMediaPlayer", "music is restarting");
			Intent musicIntent = new Intent();
			musicIntent.setAction("com.android.music.musicservicecommand.togglepause");
			musicIntent.putExtra("command", "togglepause");

			Context appContext = mServiceContext.getApplicationContext();
			appContext.sendBroadcast(musicIntent);
			// Cleared so a second call cannot toggle the music again.
			mbMusicWasActiveOnCallStart = false;
		}
	}

	/**
	 * This is the RingModeReceiver
	 * It restarts the incoming alert when the ringer mode changes while the alert is on
	 */
	private class RingModeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Stopping and starting again makes StartIncomingAlertSound read the new ringer mode.
			if (isIncomingAlert) {
				StopIncomingAlertSound();
				StartIncomingAlertSound();
			}
		}
	}

	/**
	 * create() configures the DialerMediaManager with all the resources sounds it needs
	 *
	 * @param applicationContext
	 */
	public static void create(Context applicationContext) {
		SDKLogger.i(TAG, "DialerMediaManager:create appcontext:" + applicationContext);
		StorageAndPrefsWrapper sp = StorageAndPrefsWrapper.getInstance();
		// Each value is a raw resource id passed to PlayFile; -1 disables that tone.
		int _BusyTone = sp.getInt("media_busy_tone");
		int _RingingTone = sp.getInt("media_ringing_tone");
		int _AlertTone = sp.getInt("media_alert_tone");
		int _EndCallTone = sp.getInt("media_end_call_tone");
		int _HoldTone = sp.getInt("media_hold_tone");
		int _BeginHoldTone = sp.getInt("media_begin_hold_tone");
		int _EndHoldTone = sp.getInt("media_end_hold_tone");


		// The old instance's receivers, Bluetooth manager and looper thread are released before
		// the new instance registers its own.
		if (mInstance != null) mInstance.StopDialerMediaManager();
		mInstance = new DialerMediaManager(applicationContext, _BusyTone, _RingingTone, _AlertTone, _EndCallTone,
				_HoldTone, _BeginHoldTone, _EndHoldTone);
		SDKLogger.i(TAG, "DialerMediaManager:create instance:" + mInstance);
	}

	public static void setOnAudioChangeListener(OnAudioRouteChangeListener listener) {
		routeChangeListener = listener;
	}

	/**
	 * DialerMediaManagerLooperThread makes all SPEAKER related stuff run on the same thread
	 */
	private class DialerMediaManagerLooperThread extends Thread {

		final static int AUDIO_IN_CALL = 1;
		final static int SET_AUDIO_ROUTE = 2;
		private LooperHandler mHandler;
		private final CountDownLatch mHandlerReady = new CountDownLatch(1);

		@Override
		public void run() {
			Looper.prepare();
			// The handler is created after Looper.prepare() on this thread, so every queued audio
			// mode and route change runs here in order.
			mHandler = new LooperHandler(DialerMediaManager.this);
			mHandlerReady.countDown();
			Looper.loop();
		}

		private void quit() {
			handler().getLooper().quit();
		}

		private void setAudioInCallMode() {
			handler().sendEmptyMessage(AUDIO_IN_CALL);
		}

		/**
		 * mHandler is assigned only once run() has started on the new thread, so a call made right
		 * after start() waits for it.
		 */
		private LooperHandler handler() {
			try {
				mHandlerReady.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return mHandler;
		}

		private void setAudioRoute(int audioRoute) {
			Message msg = handler().obtainMessage();
			msg.arg1 = audioRoute;
			msg.what = SET_AUDIO_ROUTE;
			mHandler.sendMessage(msg);
		}
	}

	public static void registerAudioFocusLossListener(AudioFocusLostListener focusLostListener) {
		mFocusLostListener = focusLostListener;
	}

	private static class LooperHandler extends Handler {

		/**
		 * The weak reference keeps queued messages from holding the manager alive; a message that
		 * arrives after it has been collected is dropped.
		 */
		private final WeakReference<DialerMediaManager> weakReference;

		private LooperHandler(DialerMediaManager mediaManager) {

			weakReference = new WeakReference<DialerMediaManager>(mediaManager);
		}

		public void handleMessage(Message msg) {
			DialerMediaManager dialerMediaManager = weakReference.get();
			if (dialerMediaManager != null) {
				dialerMediaManager.handleLooperMessage(msg);
			}
		}
	}
}
