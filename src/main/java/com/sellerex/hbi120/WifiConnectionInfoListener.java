/*
 * Records the latest Wi-Fi P2P connection info in the receiver's static field and logs whether
 * this device owns the formed group or joined it as a client.
 */
package com.sellerex.hbi120;

import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

class WifiConnectionInfoListener implements WifiP2pManager.ConnectionInfoListener {

    final WifiDirectBroadcastReceiver receiver;

    WifiConnectionInfoListener(WifiDirectBroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo info) {
        // Stored before the checks, so it is updated even when no group is formed.
        WifiDirectBroadcastReceiver.connectionInfo = info;
        if (info.groupFormed && info.isGroupOwner) {
            // This device is the group owner
            Log.d("WiFiDirectBroadcastRece", "if info.groupFormed && info.isGroupOwner");
        } else if (info.groupFormed) {
            // This device is a client in the group
            Log.d("WiFiDirectBroadcastRece", "if info.groupFormed");
        }
    }
}
