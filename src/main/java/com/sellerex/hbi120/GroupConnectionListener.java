/*
 * Once Wi-Fi P2P connection info shows a formed group, starts a background thread that creates the
 * CommandServer if none exists and starts it if it is not running, using the stored context.
 */
package com.sellerex.hbi120;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

class GroupConnectionListener implements WifiP2pManager.ConnectionInfoListener {

    final WifiDirectBroadcastReceiver receiver;
    final Context context;

    GroupConnectionListener(WifiDirectBroadcastReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo info) {
        // Null info, or info without a formed group, does nothing.
        if (info != null && info.groupFormed) {
            new Thread(new ConnectionRunnable(this)).start();
        }
    }
}
