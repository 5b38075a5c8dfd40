/*
 * Receives the asynchronous answer to a peer list request and only logs how many peers were found;
 * the device list itself is not kept.
 */
package com.sellerex.hbi120;

import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

class WifiPeerListListener implements WifiP2pManager.PeerListListener {

    final WifiDirectBroadcastReceiver receiver;

    WifiPeerListListener(WifiDirectBroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onPeersAvailable(WifiP2pDeviceList peers) {
        Log.d("WiFiDirectBroadcastRece",
                String.format("PeerListListener: %d peers available, updating device list",
                        peers.getDeviceList().size()));
    }
}
