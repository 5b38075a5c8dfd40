/*
 * Dispatches Wi-Fi P2P system broadcasts: peer changes trigger a peer list request, and connection
 * changes trigger connection info requests whose listeners record the info and, once connected,
 * start the command server. Requests are asynchronous and answer through the listener objects
 * created here. connectionInfo is static, so its latest value is visible to code holding no
 * receiver reference.
 */
package com.sellerex.hbi120;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

public class WifiDirectBroadcastReceiver extends BroadcastReceiver {

    /**
     * Written by WifiConnectionInfoListener on each connection change handled while a manager is
     * set.
     */
    public static WifiP2pInfo connectionInfo;
    private WifiP2pManager manager;
    private WifiP2pManager.Channel channel;
    private Context context;

    /**
     * Leaves manager, channel and context null, so this instance only logs and its peer and
     * connection branches skip their requests.
     */
    public WifiDirectBroadcastReceiver() {
        super();
    }

    public WifiDirectBroadcastReceiver(WifiP2pManager manager, WifiP2pManager.Channel channel, Context context) {
        super();
        this.manager = manager;
        this.channel = channel;
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("WifiDirectBroadcast", "onReceive " + action);

        if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            // Wi-Fi P2P state changed
            Log.d ("WifiDirectBroadcast", "WIFI_P2P_STATE_CHANGED_ACTION");
            intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
        } else if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            // Call WifiP2pManager.requestPeers() to get a list of current peers
            Log.d ("WifiDirectBroadcast", "WIFI_P2P_PEERS_CHANGED_ACTION");
            if (manager != null) {
                // request available peers from the wifi p2p manager. This is an
                // asynchronous call and the result arrives in
                // WifiPeerListListener.onPeersAvailable()
                manager.requestPeers(channel, new WifiPeerListListener(this));
            }
        } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            // Respond to new connection or disconnections
            Log.d ("WifiDirectBroadcast", "WIFI_P2P_CONNECTION_CHANGED_ACTION");
            if (manager != null) {
                NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                // Asked on every connection change, connected or not, so connectionInfo is
                // refreshed after disconnections too.
                manager.requestConnectionInfo(channel, new WifiConnectionInfoListener(this));
                if (networkInfo.isConnected()) {
                    Log.d ("WifiDirectBroadcast", "isConnected");
                    // A second request goes to GroupConnectionListener with the constructor's
                    // context, not the one passed to onReceive.
                    manager.requestConnectionInfo(channel, new GroupConnectionListener(this, context));

                } else {
                    Log.d ("WifiDirectBroadcast", "isNotConnected");
                }
            }
        } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
            // This device's wifi state changed
            Log.d ("WifiDirectBroadcast", "WIFI_P2P_THIS_DEVICE_CHANGED_ACTION");
        }
    }
}
