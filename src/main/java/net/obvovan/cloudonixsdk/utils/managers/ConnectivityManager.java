/*
 * Watches connectivity-change broadcasts for VoipService and turns them into networkStarted,
 * networkChanged or networkStopped calls on that service. startWithService builds the single
 * instance, registers the receiver and records the current network type; getInstance returns null
 * until then. On each type change the receiver cancels any pending retry, then stops, starts or
 * restarts; start and restart notify the service at once when the active network is connected, or
 * else poll once a second through a Handler until it is. stopConnectivityManager unregisters the
 * receiver, releases a held Wi-Fi lock and cancels retries.
 */
package net.obvovan.cloudonixsdk.utils.managers;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;

import java.net.InetAddress;
import java.util.List;

import net.obvovan.cloudonixsdk.api.models.SDKNetworkTypes;
import net.obvovan.cloudonixsdk.service.VoipService;
import net.obvovan.cloudonixsdk.utils.SDKLogger;

public class ConnectivityManager {

	private static final String TAG = "SdkConnectivityManager";
	private static ConnectivityManager mInstance = null;

	private VoipService						mService;
	private android.net.ConnectivityManager	mConnectivityManager;

	private WifiManager.WifiLock			mWifiLock;
	private WifiManager						mWifiManager;
	private ConnectivityReceiver			mConnectionReceiver = new ConnectivityReceiver();
	private IntentFilter					mConnectionInnerFilter = new IntentFilter();
	// SDKNetworkTypes values
	private int								mPrevConnectionType = SDKNetworkTypes.NETWORK_NONE;
	/**
	 * Last type the receiver acted on; a broadcast reporting the same type is ignored.
	 */
	private int								mCurrentConnectionType = SDKNetworkTypes.NETWORK_NONE;
	/**
	 * True while a start or restart retry is scheduled because the active network was not yet
	 * connected.
	 */
	private boolean							mShouldCheckNetwork;

	/**
	 * Define network actions
	 */
	private enum NetworkAction {
		NETWORK_RESTART,
		NETWORK_START
	}

	/**
	 * Tells the retry runnable which of startNetwork or restartNetwork to repeat; null when
	 * nothing is pending.
	 */
	private NetworkAction					mNetworkAction = null;
	private final int						NETWORK_START_OR_RESTART_INTERVAL = 1000;
	/**
	 * Created lazily by the first retry; the no-argument Handler binds to the calling thread's
	 * Looper, so retries run on the thread that delivered the broadcast.
	 */
	private Handler							mNetworkActionHandler;
	/**
	 * Runs the pending start or restart. startNetwork and restartNetwork recompute
	 * mShouldCheckNetwork and post the next retry themselves, so retries continue, one at a time,
	 * only while the network stays down.
	 */
	private Runnable						mNetworkActionRunnable = new Runnable() {
		@Override
		public void run() {
			switch( mNetworkAction ) {
				case NETWORK_START:
					startNetwork();
					break;
				case NETWORK_RESTART:
					restartNetwork();
					break;
				default:
					break;
			}
			if( mShouldCheckNetwork ) {
				// The start or restart above posted the next retry already: one stays pending.
				mNetworkActionHandler.removeCallbacks( this );
				mNetworkActionHandler.postDelayed( this, NETWORK_START_OR_RESTART_INTERVAL );
			}
		}
	};
	
	public static ConnectivityManager getInstance() {
		return mInstance;
	}
	
	/**
	 * Must run before getInstance is used; each call replaces the previous instance, and the new
	 * one samples the network type so the first broadcast acts only when the type differs from
	 * that sample.
	 */
	public static synchronized void startWithService(VoipService service) {
		mInstance = new ConnectivityManager( service );
	}
	
	private ConnectivityManager(VoipService sipService) {
		mService = sipService;
		
		mConnectivityManager = (android.net.ConnectivityManager) mService.getSystemService( Context.CONNECTIVITY_SERVICE );
		mConnectionInnerFilter.addAction( android.net.ConnectivityManager.CONNECTIVITY_ACTION );
		mService.registerReceiver( mConnectionReceiver, mConnectionInnerFilter );

		// Wifi Manager
		mWifiManager = (WifiManager) mService.getApplicationContext().getSystemService( Context.WIFI_SERVICE );
		// The lock is created unacquired here; stopConnectivityManager releases it only if it is
		// held.
		mWifiLock = mWifiManager.createWifiLock( WifiManager.WIFI_MODE_FULL, "SipService-WifiLock" );

		mCurrentConnectionType = getNetworkType();
		
	}
	
	public void stopConnectivityManager() {
		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// which is caught so the rest of the teardown still runs.
			mService.unregisterReceiver( mConnectionReceiver );
		} catch ( IllegalArgumentException ex ) {
			ex.printStackTrace();
		}
		if( mWifiLock.isHeld() ) {
			mWifiLock.release();
		}
		if( mNetworkActionHandler != null ) {
			mNetworkActionHandler.removeCallbacks( mNetworkActionRunnable );
		}
	}
		
	private class ConnectivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			try {
			
				if( !mService.isInitialized() ) {
					return;
				}
				if( intent == null ) {
					return;
				}
					
				// Check service status
				if( mService == null ) {
					return;
				}
				
				int networkType =  getNetworkType();
				// Only a change of network type triggers work; for example Wi-Fi to mobile data
				// gives prev WIFI, current 3G, and so restartNetwork.
				if( mCurrentConnectionType != networkType ) {
					
					mPrevConnectionType = mCurrentConnectionType;
					mCurrentConnectionType = networkType;
					
					// Any retry scheduled for the previous type is cancelled first, so a stale
					// start or restart cannot fire after the switch.
					mShouldCheckNetwork = false;
					mNetworkAction = null;
					if( mNetworkActionHandler != null ) {
						mNetworkActionHandler.removeCallbacks( mNetworkActionRunnable );
					}
					
					SDKLogger.d( TAG, "Current network: " + networkType );
					
					switch( networkType ) {
						case SDKNetworkTypes.NETWORK_NONE:
							stopNetwork();
							break;
						case SDKNetworkTypes.NETWORK_WIFI:
							// Coming from no network is a fresh start reported as networkStarted;
							// moving between two connected types is a restart reported as
							// networkChanged. The 3G branch applies the same rule.
							if( mPrevConnectionType == SDKNetworkTypes.NETWORK_NONE ) {
								startNetwork();
							}
							else {
								restartNetwork();
							}
							break;
						case SDKNetworkTypes.NETWORK_3G:
							if( mPrevConnectionType == SDKNetworkTypes.NETWORK_NONE ) {
								startNetwork();
							}
							else {
								restartNetwork();
							}
							break;
						default:
							break;
					}
					
				}
				
			} catch ( Exception ex ) {
				ex.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Returns NETWORK_NONE for disconnected, NETWORK_WIFI for Wi-Fi and NETWORK_3G for any other
	 * connected type, not only cellular.
	 */
	public int getNetworkType() {
		
		if( mConnectivityManager == null ) {
			return SDKNetworkTypes.NETWORK_NONE;
		}
		
		NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
		if( networkInfo != null && networkInfo.isConnected() ) {
			if ( networkInfo.getType() == android.net.ConnectivityManager.TYPE_WIFI ) {
				return SDKNetworkTypes.NETWORK_WIFI;
			}
			else {
				return SDKNetworkTypes.NETWORK_3G;
			}
		}
		
		return SDKNetworkTypes.NETWORK_NONE;
	}
	
	/**
	 * Returns whether the active network is connected.
	 * 
	 * @return Returns false if there is no connected active network.  Otherwise true.
	 */
	public boolean isInternetUp() {
		NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
	
	/**
	 * Static and independent of the singleton, so it works before startWithService; the active
	 * network must be both available and connected.
	 */
	public static boolean isConnected(Context context) {
		
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager)context.getSystemService( Context.CONNECTIVITY_SERVICE );
		if (cm.getActiveNetworkInfo() != null) {
			return cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
		}
		else {
			return false;
		}
	}
	
	/**
	 * Clears the retry state first so a successful check leaves nothing pending; on failure it
	 * marks a retry and posts the runnable after NETWORK_START_OR_RESTART_INTERVAL milliseconds.
	 */
	private void startNetwork() {
		mShouldCheckNetwork = false;
		mNetworkAction = null;
		if( isInternetUp() ) {
			mService.networkStarted();
		}
		else {
			mShouldCheckNetwork = true;
			mNetworkAction = NetworkAction.NETWORK_START;
			if( mNetworkActionHandler == null ) {
				mNetworkActionHandler = new Handler();
			}
			mNetworkActionHandler.postDelayed( mNetworkActionRunnable, NETWORK_START_OR_RESTART_INTERVAL );
		}
	}
	
	/**
	 * Same retry scheme as startNetwork, but a connected network is reported through
	 * networkChanged and the retry repeats restartNetwork.
	 */
	private void restartNetwork() {
		mShouldCheckNetwork = false;
		mNetworkAction = null;
		if( isInternetUp() ) {
			mService.networkChanged();
		}
		else {
			mShouldCheckNetwork = true;
			mNetworkAction = NetworkAction.NETWORK_RESTART;
			if( mNetworkActionHandler == null ) {
				mNetworkActionHandler = new Handler();
			}
			mNetworkActionHandler.postDelayed( mNetworkActionRunnable, NETWORK_START_OR_RESTART_INTERVAL );
		}
	}
	
	/**
	 * Clears pending-action state before telling the service the network is gone; the receiver has
	 * already removed queued callbacks.
	 */
	private void stopNetwork() {
		mShouldCheckNetwork = false;
		mNetworkAction = null;
		mService.networkStopped();
	}

	/**
	 * Needs API 21 or later for getAllNetworks and getLinkProperties. Returns the DNS servers of
	 * the first connected network in the order getAllNetworks reports, or null when none is
	 * connected.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public List<InetAddress> getDnsServers() {

		for (Network network : mConnectivityManager.getAllNetworks()) {
			NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(network);
			if (networkInfo != null && networkInfo.isConnected() ) {
				LinkProperties linkProperties = mConnectivityManager.getLinkProperties(network);
				SDKLogger.d(TAG, "interface = " + linkProperties.getInterfaceName());
				SDKLogger.d(TAG, "dns = " + linkProperties.getDnsServers());
				return linkProperties.getDnsServers();
			}
		}
		SDKLogger.d(TAG, "No network connected");
		return null;
	}
	
}
