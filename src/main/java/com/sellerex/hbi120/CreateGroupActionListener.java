/*
 * Reports the result of an asynchronous Wi-Fi P2P group creation request by logging it; neither
 * callback changes any state.
 */
package com.sellerex.hbi120;

import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;

/**
 * Called once we try to create a P2P group
 */
class CreateGroupActionListener implements WifiP2pManager.ActionListener {

    final WifiDirectService service;

    CreateGroupActionListener(WifiDirectService service) {
        this.service = service;
    }

    @Override
    public void onSuccess() {
        Log.d("WifiDirectService CG", "createGroup success");
    }

    @Override
    public void onFailure(int reason) {
        // reason is the WifiP2pManager failure code, logged as a raw number.
        Log.d("WifiDirectService CG", "createGroup failure " + reason);
    }
}
