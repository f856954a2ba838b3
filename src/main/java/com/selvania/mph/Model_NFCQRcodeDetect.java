/*
 * Turns an NFC tag payload or a scanned QR string into a Wi-Fi connection, either by joining a
 * named access point or by Wi-Fi Direct to a peer MAC address. Payloads look like
 * "MPH:ssid[:password]" or "MPHD:" plus six colon-separated MAC groups. connectWiFi blocks
 * overlapping attempts with isConnecting, shows a connecting dialog and hands the string to a
 * background connectTask. That task saves the prior Wi-Fi state in a global so reConnectToWiFi can
 * restore it, resets Wi-Fi, and starts checkWiFiStatus, which polls the socket module and posts
 * the outcome to handler1, where the dialog is closed and the delegate told. The host activity
 * must forward onResume, onPause, onNewIntent and QR results.
 */
package com.selvania.mph;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcB;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

public class Model_NFCQRcodeDetect
{
	private static final String TAG = Model_NFCQRcodeDetect.class.getSimpleName();
	
	/**
	 * Used for system services, dialogs, receiver registration and as the NFC foreground-dispatch
	 * target.
	 */
	public Activity parentActivity;

	/**
	 * Codes posted to handler1 by worker threads so dialog and delegate work runs on the handler's
	 * thread instead.
	 */
	private static final int DISPLAY_CONNECT_DIALOG = 161;
	private static final int DISMISS_CONNECT_DIALOG = 162;
	private static final int DISMISS_CONNECT_FAIL_DIALOG = 163;

	/**
	 * Rebuilt by every connectingDialog call, so msg_dialog always refers to the most recent
	 * connecting dialog.
	 */
	private Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder msg_builder;
	private Activity_CustomDialog_TwoBtn msg_dialog;
	private NfcAdapter mNfcAdapter;
	/**
	 * Foreground-dispatch arguments, built once in processWifiNfcInitial and reused on each
	 * onResume.
	 */
	private PendingIntent mPendingIntent;
	private IntentFilter[] mFilters;
	private String[][] mTechLists;

	public WifiManager mainWifiObj;
	private WifiScanReceiver wifiReciever;

	private IntentFilter mIntentFilter;
	private WifiP2pManager mManager;
	private WifiP2pManager.Channel mChannel;
	private BroadcastReceiver mReceiver;

	/**
	 * Lowercased peer MAC taken from an MPHD payload; the peer listener connects to it.
	 */
	private String p2pMac;
	private int p2pRetryNum;
	private Module_Socket_Client_Cmd socketCmdModule;
	/**
	 * Set to the SSID parsed from an MPH payload.
	 */
	public String SERVER_BSSID;

	/**
	 * Armed when discoverPeers succeeds and cleared when the P2P connect succeeds; while set,
	 * every new peer list triggers a connect attempt.
	 */
	private boolean wifiDirectConnectStart = false;
	private boolean p2pDiscoveryStart = false;
	private int P2P_MAX_RETRY_NUMBER = 20;

	/**
	 * Held from onResume to onPause so Wi-Fi stays fully on while this screen is active.
	 */
	private WifiManager.WifiLock mWifiLock;
	/**
	 * Set by connectWiFi and cleared only when handler1 handles a done or fail message; while set,
	 * new payloads are ignored.
	 */
	private boolean isConnecting = false;
	/**
	 * Carries the payload from connectWiFi to connectTask; it is written before the thread starts,
	 * so the task sees it.
	 */
	private String wifiInfoString;

	/**
	 * handler1 calls this without a null check, so it must be set before any connection attempt
	 * finishes.
	 */
	public Model_NFCQRcodeDetectProtocol delegate;

	interface Model_NFCQRcodeDetectProtocol
	{
		public void notifyConnectDone();

		public void notifyConnectFail();

		public void dismissParentDialog();
	}

	/**
	 * Assembles the module: Wi-Fi manager and lock, the P2P intent filter, NFC dispatch data, a
	 * P2P channel on the activity's main looper and both receivers. The P2P receiver is only
	 * created here; onResume registers it.
	 */
	public static Model_NFCQRcodeDetect getNFCQRCodeModule(Activity actView)
	{
		Model_NFCQRcodeDetect returnObj = new Model_NFCQRcodeDetect();
		returnObj.mainWifiObj = (WifiManager) actView.getSystemService(Context.WIFI_SERVICE);
		returnObj.wifiReciever = returnObj.new WifiScanReceiver();

		returnObj.mWifiLock = returnObj.mainWifiObj.createWifiLock(WifiManager.WIFI_MODE_FULL, "NFC");

		returnObj.mIntentFilter = new IntentFilter();
		returnObj.mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
		returnObj.mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
		returnObj.mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
		returnObj.mIntentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
		returnObj.parentActivity = actView;
		// parentActivity is assigned just above because this call reads it.
		returnObj.processWifiNfcInitial();

		actView.registerReceiver(returnObj.wifiReciever, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

		returnObj.mManager = (WifiP2pManager) actView.getSystemService(Context.WIFI_P2P_SERVICE);
		returnObj.mChannel = returnObj.mManager.initialize(actView, actView.getMainLooper(), null);
		returnObj.mReceiver = returnObj.new WiFiDirectBroadcastReceiver(returnObj.mManager, returnObj.mChannel, actView);

		return returnObj;
	}

	/**
	 * Releases the lock only if held, stops NFC dispatch and closes the dialog. It unregisters the
	 * receivers only if onResume registered them. Resetting the flag keeps a second onPause from
	 * unregistering twice, which would throw.
	 */
	public void onPause()
	{
		if (mWifiLock.isHeld())
			mWifiLock.release();
		Log.i(TAG, "Model_NFCQRcodeDetect onPause");
		if (mNfcAdapter != null && mNfcAdapter.isEnabled())
			mNfcAdapter.disableForegroundDispatch(parentActivity);
		if (msg_dialog != null)
			msg_dialog.dismiss();
		if (receiverIsRegister)
		{
			parentActivity.unregisterReceiver(wifiReciever);
			parentActivity.unregisterReceiver(mReceiver);
		}
		receiverIsRegister = false;
	}

	/**
	 * True only between onResume and the next onPause.
	 */
	boolean receiverIsRegister = false;

	/**
	 * Foreground dispatch sends tags seen while this activity is in front to it, where they arrive
	 * through onNewIntent.
	 */
	public void onResume()
	{
		Log.i(TAG, "Model_NFCQRcodeDetect onResume");
		if (mNfcAdapter != null && mNfcAdapter.isEnabled())
			mNfcAdapter.enableForegroundDispatch(parentActivity, mPendingIntent, mFilters, mTechLists);

		receiverIsRegister = true;
		parentActivity.registerReceiver(wifiReciever, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		mWifiLock.acquire();
		parentActivity.registerReceiver(mReceiver, mIntentFilter);
	}

	/**
	 * NDEF and tech discoveries go through the same path; any other action is only logged.
	 */
	public void onNewIntent(Intent intent)
	{
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction()))
		{
			Log.i("processWifiNfc", "ACTION_NDEF_DISCOVERED");
			processIntent(intent);
		}
		else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction()))
		{
			Log.i("processWifiNfc", "ACTION_TECH_DISCOVERED");
			processIntent(intent);
		}
		else
		{
			Log.i("processWifiNfc", "none");
		}
	}

	/**
	 * A scanned QR string follows the same connect path as an NFC payload.
	 */
	public void onActivityResult(String recv_string)
	{
		processQRCodeIntent(recv_string);
	}

	void connectingDialog()
	{
		Log.i("processQRCodeIntent", "connectingDialog");
		msg_builder = new Activity_CustomDialog_TwoBtn.CustomDialog_TwoBtn_Builder(parentActivity);
		msg_builder.setMessage(R.string.Dialog_Connecting);
		msg_dialog = msg_builder.create();
		msg_dialog.show();
	}

	/**
	 * True only when the device has an NFC adapter and it is switched on.
	 */
	public boolean checkNFCEnable()
	{
		if (mNfcAdapter != null && mNfcAdapter.isEnabled())
			return true;
		else
			return false;
	}

	/**
	 * Example: ssid "Lab" and password "123" give "MPH:Lab:123", which connectTask splits into
	 * three parts. A null password gives two parts. A colon inside either value adds parts, and
	 * connectTask then rejects the payload.
	 */
	public void connectToSpecifyWiFiAP(String ssid_tmp, String pw_tmp)
	{
		String info_string = "MPH:" + ssid_tmp;

		if (pw_tmp != null)
			info_string += ":" + pw_tmp;
		connectWiFi(info_string);
	}

	/**
	 * Example: "aa:bb:cc:dd:ee:ff" gives "MPHD:aa:bb:cc:dd:ee:ff", which splits into the seven
	 * parts connectTask needs. A MAC written any other way falls into the fail branch.
	 */
	public void connectViaWiFiDirect(String macAddress)
	{
		String info_string = "MPHD:" + macAddress;
		connectWiFi(info_string);
	}

	/**
	 * The pending intent relaunches this same activity with SINGLE_TOP, so a tag is delivered to
	 * the running instance through onNewIntent. The filter catches TECH_DISCOVERED for any MIME
	 * type, and the tech list covers NfcB only.
	 */
	void processWifiNfcInitial()
	{
		mNfcAdapter = NfcAdapter.getDefaultAdapter(parentActivity);
		Intent intent = new Intent(parentActivity, parentActivity.getClass());
		mPendingIntent = PendingIntent.getActivity(parentActivity, 0, intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
				0);
		IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
		try
		{
			ndef.addDataType("*/*");
		}
		catch (IntentFilter.MalformedMimeTypeException e)
		{
			// The checked MIME exception is rethrown unchecked, so setup fails loudly if the type
			// is rejected.
			throw new RuntimeException("fail", e);
		}
		mFilters = new IntentFilter[]
		{ ndef, };
		mTechLists = new String[][]
		{
				new String[]
				{ NfcB.class.getName() } };
		if (mNfcAdapter == null)
			Log.i("processWifiNfc", "mNfcAdapter == null");
		else
			Log.i("processWifiNfc", "mNfcAdapter OK");
	}

	void processQRCodeIntent(String recv_string)
	{
		connectWiFi(recv_string);
	}

	/**
	 * Only the first record of the first NDEF message is used.
	 */
	void processIntent(Intent intent)
	{
		Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		if (rawMsgs == null || rawMsgs.length == 0)
		{
			Toast.makeText(parentActivity, "NFC Get Data Fail Please try to tag again", Toast.LENGTH_SHORT).show();
			// An empty read still goes through the fail path, so the delegate hears
			// notifyConnectFail and isConnecting is cleared.
			handler1.sendEmptyMessage(DISMISS_CONNECT_FAIL_DIALOG);
		}
		else
		{
			NdefMessage msg = (NdefMessage) rawMsgs[0];
			// The payload bytes are decoded with the platform default charset.
			String packet = new String(msg.getRecords()[0].getPayload());
			connectWiFi(packet);
		}
	}

	/**
	 * Parses a tag the way connectTask does but only fills the one-element out arrays; on no match
	 * they are left untouched. The MPHD test comes first because "MPHD" also contains "MPH".
	 * Example: "MPHD:AA:BB:CC:DD:EE:FF\n" puts "aa:bb:cc:dd:ee:ff" into P2PMac[0], since the
	 * newline split keeps only the text before it.
	 */
	public void getNFCSSIDInfo(Intent intent, String[] ssidBuf, String P2PMac[])
	{
		Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		if (rawMsgs != null && rawMsgs.length > 0)
		{
			NdefMessage msg = (NdefMessage) rawMsgs[0];
			String packet = new String(msg.getRecords()[0].getPayload());
			String[] parse_packet = packet.split(":");
			if (parse_packet[0].contains("MPHD") && parse_packet.length == 7)
			{
				String macAddr = parse_packet[1] + ":" + parse_packet[2] + ":" + parse_packet[3] + ":"
						+ parse_packet[4] + ":" + parse_packet[5] + ":" + parse_packet[6];
				String[] macAddrAry = macAddr.toLowerCase().split("\n");
				P2PMac[0] = macAddrAry[0];
			}
			else if (parse_packet[0].contains("MPH") && (parse_packet.length == 2 || parse_packet.length == 3))
			{
				Log.i("processQRCodeIntent", "payload true");
				ssidBuf[0] = parse_packet[1];
			}
		}
	}

	void clearConnectingStatus()
	{
		isConnecting = false;
	}

	/**
	 * Runs on the caller's thread. In both branches the parent's dialog is dismissed, and only a
	 * non-busy call shows the connecting dialog and starts the worker.
	 */
	void connectWiFi(String recv_string)
	{
		if (isConnecting)
		{
			Log.i("processQRCodeIntent", "isConnecting return!!");
			if (delegate != null)
			{
				delegate.dismissParentDialog();
			}

			return;
		}
		else
		{
			if (delegate != null)
			{
				delegate.dismissParentDialog();
			}

			isConnecting = true;
			connectingDialog();
			wifiInfoString = recv_string;
			Module_Socket_Client_Cmd.getInstance().isConnect = false;
			new Thread(new connectTask()).start();
		}
	}

	/**
	 * Runs off the main thread and picks a branch by payload shape. MPHD with seven parts means
	 * Wi-Fi Direct, MPH with two or three parts means an access point, and anything else fails at
	 * once.
	 */
	class connectTask implements Runnable
	{
		@Override
		public void run()
		{
			String[] parse_packet = wifiInfoString.split(":");

			if (parse_packet[0].contains("MPHD") && parse_packet.length == 7)
			{
				new Module_WiFi_Connect(parentActivity);

				// 0: Wi-Fi was off, 4: Wi-Fi Direct connection
				if (!mainWifiObj.isWifiEnabled())
					Model_GlobatVariable.g().originalWiFiState = 0;
				else
					Model_GlobatVariable.g().originalWiFiState = 4;

				// Wi-Fi is turned off and on, and any earlier P2P connect or group is dropped.
				// These calls pass no listener, so their results are ignored.
				Module_WiFi_Connect.closeWifi();
				Module_WiFi_Connect.openWifi();
				mManager.cancelConnect(mChannel, null);
				mManager.removeGroup(mChannel, null);
				p2pRetryNum = 0;
				// Setting this before starting p2pDiscoveryRetry keeps its loop running; the flag
				// is cleared there once discoverPeers reports success, which in turn arms
				// wifiDirectConnectStart for the peer listener, or when checkWiFiStatus gives up.
				p2pDiscoveryStart = true;

				Log.i("processQRCodeIntent", "payload true");
				socketCmdModule = Module_Socket_Client_Cmd.getInstance();
				new Thread(new checkWiFiStatus()).start();
				new Thread(new p2pDiscoveryRetry()).start();

				// Rebuilds the MAC from the six split groups, lowercases it and cuts it at the
				// first newline, the same way as getNFCSSIDInfo.
				String macAddr = parse_packet[1] + ":" + parse_packet[2] + ":" + parse_packet[3] + ":" + parse_packet[4]
						+ ":" + parse_packet[5] + ":" + parse_packet[6];
				String[] macAddrAry = macAddr.toLowerCase().split("\n");
				p2pMac = macAddrAry[0];

				mManager.requestConnectionInfo(mChannel, new WifiP2pManager.ConnectionInfoListener()
				{

					@Override
					public void onConnectionInfoAvailable(WifiP2pInfo info)
					{
					}
				});
			}
			else if (parse_packet[0].contains("MPH")
					&& (parse_packet.length == 2 || parse_packet.length == 3))
			{
				Log.i("processQRCodeIntent", "payload true");
				String ssid_tmp = parse_packet[1];
				String pw_tmp = "";
				if (parse_packet.length == 3)
				{
					pw_tmp = parse_packet[2];
				}
				SERVER_BSSID = ssid_tmp;
				Log.i("processQRCodeIntent", ssid_tmp);

				new Module_WiFi_Connect(parentActivity);
				String currentSSID = Module_WiFi_Connect.getCurrentSsid(parentActivity);
				// Android reports a named SSID wrapped in quotes; "\"Lab\"" becomes "Lab" so it
				// can be compared with the payload SSID.
				if (currentSSID != null)
				{
					if (currentSSID.charAt(0) == '\"')
						currentSSID = currentSSID.substring(1, currentSSID.length() - 1);
					Model_GlobatVariable.g().currWiFiSSID = currentSSID;
				}

				// 0: Wi-Fi off, 1: on but not connected, 2: connected to another AP, 3: already on the target AP
				if (!mainWifiObj.isWifiEnabled())
					Model_GlobatVariable.g().originalWiFiState = 0;
				else if (currentSSID == null)
					Model_GlobatVariable.g().originalWiFiState = 1;
				else if (currentSSID.equals(ssid_tmp))
					Model_GlobatVariable.g().originalWiFiState = 3;
				else
					Model_GlobatVariable.g().originalWiFiState = 2;

				// The current SSID and prior state are read above because this reset can drop the
				// current association.
				Module_WiFi_Connect.closeWifi();
				Module_WiFi_Connect.openWifi();

				if (currentSSID != null)
					Log.i("processQRCodeIntent", "currentSSID = " + currentSSID + ", netID = "
							+ Model_GlobatVariable.g().currWiFiInfo.getNetworkId());
				else
					Log.i("processQRCodeIntent", "currentSSID = null");

				Log.i("processQRCodeIntent",
						"originalWiFiState = " + Model_GlobatVariable.g().originalWiFiState);
				mainWifiObj.startScan();

				boolean result;
				WifiConfiguration wifi_config = Module_WiFi_Connect.getWifiAp(mainWifiObj, ssid_tmp);

				// A saved entry for the same SSID is removed and saved first, so addNewNetwork
				// adds a fresh entry with the payload's password.
				if (wifi_config != null)
				{
					Log.i(TAG, "find the " + ssid_tmp + ", connecting");
					mainWifiObj.removeNetwork(wifi_config.networkId);
					mainWifiObj.saveConfiguration();

					wifi_config = Module_WiFi_Connect.getWifiAp(mainWifiObj, ssid_tmp);
					result = Module_WiFi_Connect.addNewNetwork(Module_WiFi_Connect.getSystemService(parentActivity),
							ssid_tmp, pw_tmp);
				}
				else
				{
					Log.i(TAG, "can't find the " + ssid_tmp + ", add new");
					result = Module_WiFi_Connect.addNewNetwork(Module_WiFi_Connect.getSystemService(parentActivity),
							ssid_tmp, pw_tmp);
				}

				// A true result only means the network was added; checkWiFiStatus confirms the
				// server connection and reports the final outcome.
				if (result)
				{
					Log.i(TAG, "Connect OK");
					socketCmdModule = Module_Socket_Client_Cmd.getInstance();
					new Thread(new checkWiFiStatus()).start();
				}
				else
				{
					Log.i(TAG, "Connect NG");
					handler1.sendEmptyMessage(DISMISS_CONNECT_FAIL_DIALOG);
				}
			}
			else
			{
				Log.i("processIntent", "payload false");
				handler1.sendEmptyMessage(DISMISS_CONNECT_FAIL_DIALOG);
			}

			return;
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that built this object. Both
	 * dismiss cases clear isConnecting so the next payload is accepted. Success closes the dialog
	 * only if it is showing; failure closes it whenever it exists.
	 */
	private Handler handler1 = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Log.d(TAG, "Model_NFCQRcodeDetectProtocol handleMessage(" + msg.what + ")");
			switch (msg.what)
			{
			case DISPLAY_CONNECT_DIALOG:
				delegate.dismissParentDialog();
				connectingDialog();
				break;
			case DISMISS_CONNECT_DIALOG:
				if (msg_dialog != null && msg_dialog.isShowing())
				{
					Log.i("processQRCodeIntent", "msg_dialog.dismiss");
					msg_dialog.dismiss();
				}
				delegate.notifyConnectDone();
				clearConnectingStatus();
				break;
			case DISMISS_CONNECT_FAIL_DIALOG:
				if (msg_dialog != null)
				{
					Log.i("processQRCodeIntent", "msg_dialog.dismiss");
					msg_dialog.dismiss();
				}
				delegate.notifyConnectFail();
				clearConnectingStatus();
				break;
			}
		}
	};

	/**
	 * Undoes the Wi-Fi change using the state saved by connectTask. State 3, already on the target
	 * AP, has no case and changes nothing. Example: state 2 with saved SSID "Home" disconnects,
	 * then re-enables the saved "Home" network with disableOthers set.
	 */
	public void reConnectToWiFi(Activity activity)
	{
		int previousWiFiStatus = Model_GlobatVariable.g().originalWiFiState;
		new Module_WiFi_Connect(activity);

		Log.d(TAG, "reConnectToWiFi : " + previousWiFiStatus);

		switch (previousWiFiStatus)
		{
		case 0: // Wi-Fi was off
			mainWifiObj.setWifiEnabled(false);
			break;
		case 1: // Wi-Fi was on but not connected
			mainWifiObj.disconnect();
			break;
		case 2: // Wi-Fi was connected to another AP
			mainWifiObj.disconnect();
			if (Model_GlobatVariable.g().currWiFiSSID != null)
			{
				Log.i(TAG, "Try find: " + Model_GlobatVariable.g().currWiFiSSID);
				WifiConfiguration wifi_config = Module_WiFi_Connect.getWifiAp(mainWifiObj,
						Model_GlobatVariable.g().currWiFiSSID);
				// The network may have been forgotten meanwhile: then there is none to restore.
				if (wifi_config != null)
				{
					mainWifiObj.enableNetwork(wifi_config.networkId, true);
					Log.i(TAG, "currWiFiInfo ID = " + Model_GlobatVariable.g().currWiFiInfo.getNetworkId()
							+ " Find network ID = " + wifi_config.networkId);
				}
			}
			break;
		case 4: // Wi-Fi Direct connection
			mManager.cancelConnect(mChannel, new WifiP2pManager.ActionListener()
			{
				@Override
				public void onSuccess()
				{
					Log.d(TAG, "Disconnected from device");
				}

				@Override
				public void onFailure(int reason)
				{
					Log.d(TAG, "Couldn't disconnect from device: " + reason);
				}
			});

			mManager.removeGroup(mChannel, new WifiP2pManager.ActionListener()
			{
				@Override
				public void onSuccess()
				{
					Log.d(TAG, "removeGroup from device");
				}

				@Override
				public void onFailure(int reason)
				{
					Log.d(TAG, "Couldn't removeGroup from device: " + reason);
				}
			});
			break;
		}
	}

	/**
	 * Only logs how many scan results arrived; connection logic does not use them.
	 */
	class WifiScanReceiver extends BroadcastReceiver
	{

		@Override
		@SuppressLint("UseValueOf")
		public void onReceive(Context context, Intent intent)
		{
			List<ScanResult> wifiScanList = mainWifiObj.getScanResults();
			Log.d(TAG, "wifiScanList = " + wifiScanList.size());
		}

	}

	/**
	 * Routes P2P broadcasts. A peer change leads to requestPeers and then mPeerListener, where the
	 * connect is issued. A connection change requests connection info without a listener.
	 */
	public class WiFiDirectBroadcastReceiver extends BroadcastReceiver
	{
		private WifiP2pManager manager;
		private WifiP2pManager.Channel channel;
		private Activity activity;

		public WifiP2pDeviceList mWifiP2pDeviceList;

		public WiFiDirectBroadcastReceiver(WifiP2pManager manager, WifiP2pManager.Channel channel, Activity activity)
		{
			super();
			this.manager = manager;
			this.channel = channel;
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action))
			{
				int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
				Log.d(TAG, "P2P state changed WIFI_P2P_STATE_CHANGED_ACTION - " + state);
			}
			else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action))
			{
				// Call WifiP2pManager.requestPeers() to get a list of
				// current peers

				if (manager != null)
				{
					manager.requestPeers(channel, mPeerListener);
				}
				Log.d(TAG, "P2P peers changed WIFI_P2P_PEERS_CHANGED_ACTION");
			}
			else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action))
			{
				// Respond to new connection or disconnections
				Log.d(TAG, "P2P peers changed WIFI_P2P_CONNECTION_CHANGED_ACTION");
				if (manager != null)
				{

					Log.d(TAG, "P2P peers changed WIFI_P2P_CONNECTION_CHANGED_ACTION - manager");
					// EXTRA_NETWORK_INFO is read only for the connection-changed action, which is
					// the broadcast that carries it.
					NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);

					if (networkInfo.isConnected())
					{
						manager.requestConnectionInfo(channel, null);
					}

				}
			}
			else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action))
			{
				// Respond to this device's wifi state changing
				Log.d(TAG, "P2P peers changed WIFI_P2P_THIS_DEVICE_CHANGED_ACTION");
			}
		}

		/**
		 * On each peer list, if discovery has armed wifiDirectConnectStart, it connects to p2pMac
		 * with push-button WPS. Success disarms the flag so later peer updates do not reconnect.
		 * Failure leaves it armed, so the next peer list tries again, and restarts the discovery
		 * loop unless it is already running.
		 */
		private WifiP2pManager.PeerListListener mPeerListener = new WifiP2pManager.PeerListListener()
		{

			@Override
			public void onPeersAvailable(WifiP2pDeviceList peers)
			{
				mWifiP2pDeviceList = peers;

				if (wifiDirectConnectStart)
				{
					WifiP2pConfig config = new WifiP2pConfig();
					config.deviceAddress = p2pMac;
					config.wps.setup = WpsInfo.PBC;
					mManager.connect(mChannel, config, new WifiP2pManager.ActionListener()
					{

						@Override
						public void onSuccess()
						{
							wifiDirectConnectStart = false;
							Log.i(TAG, "wifiDirectConnect OK");
						}

						@Override
						public void onFailure(int reason)
						{
							Log.i(TAG, "wifiDirectConnect fail: " + reason);
							if (!p2pDiscoveryStart)
							{
								p2pDiscoveryStart = true;
								new Thread(new p2pDiscoveryRetry()).start();
							}
						}
					});
				}

				// An empty peer list is only logged; any connect attempt above has already been
				// issued.
				if (mWifiP2pDeviceList.getDeviceList().size() == 0)
				{
					Log.d(TAG, "No devices found");
					return;
				}
			}
		};
	}

	/**
	 * Polls once a second: it stops when checkConnectStatus is true, and otherwise calls
	 * mphAPI_CheckConnect and sleeps. Both counters rise together, so the give-up test reduces to
	 * totalRetry > 90 and fires after the 91st pass, about 91 seconds. Either way, the global
	 * reconnect flags are cleared before the result is posted.
	 */
	class checkWiFiStatus implements Runnable
	{
		@Override
		public void run()
		{
			int retryNum = 0, totalRetry = 0;
			mainWifiObj.startScan();
			while (true)
			{
				if (socketCmdModule.checkConnectStatus())
					break;
				socketCmdModule.mphAPI_CheckConnect();
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}
				Log.i(TAG, "checkWiFiStatus: retryNum=" + retryNum + " totalRetry=" + totalRetry);
				retryNum++;
				totalRetry++;

				if (retryNum > 5 && totalRetry > 90)
				{
					Log.i(TAG, "clear reconnectToMPHFlg and reconnectToMPHFlgViaP2P");
					Model_GlobatVariable.g().reconnectToMPHFlg = false;
					Model_GlobatVariable.g().reconnectToMPHFlgViaP2P = false;
					p2pDiscoveryStart = false; // ends p2pDiscoveryRetry
					handler1.sendEmptyMessage(DISMISS_CONNECT_FAIL_DIALOG);
					return;
				}
			}
			Log.i(TAG, "clear reconnectToMPHFlg and reconnectToMPHFlgViaP2P");
			Model_GlobatVariable.g().reconnectToMPHFlg = false;
			Model_GlobatVariable.g().reconnectToMPHFlgViaP2P = false;
			handler1.sendEmptyMessage(DISMISS_CONNECT_DIALOG);
		}
	}

	class p2pDiscoveryRetry implements Runnable
	{
		@Override
		public void run()
		{
			// Re-issues peer discovery every second until a discoverPeers call succeeds or the
			// connection check gives up; the flag is checked again after the sleep so a success
			// during the wait stops one extra request.
			while (p2pDiscoveryStart)
			{
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}

				Log.i(TAG, "mManager.discoverPeers start, p2pDiscoveryStart = " + p2pDiscoveryStart);
				if (!p2pDiscoveryStart)
					break;
				// discoverPeers answers asynchronously, so a second request can go out before the
				// first onSuccess arrives. Each success sets the same two flags, so repeats are
				// harmless.
				mManager.discoverPeers(mChannel, new WifiP2pManager.ActionListener()
				{
					@Override
					public void onSuccess()
					{
						Log.i(TAG, "mManager.discoverPeers onSuccess");
						wifiDirectConnectStart = true;
						p2pDiscoveryStart = false;
					}

					@Override
					public void onFailure(int reasonCode)
					{
						Log.i(TAG, "mManager.discoverPeers onFailure: " + reasonCode);
					}
				});
			}
		}
	}
}
