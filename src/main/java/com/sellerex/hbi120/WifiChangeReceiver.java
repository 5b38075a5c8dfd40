/*
 * Logs each received broadcast in detail, then refreshes the service's active network info and
 * starts its worker thread when that network is connected.
 */
package com.sellerex.hbi120;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Iterator;
import java.util.Set;

class WifiChangeReceiver extends BroadcastReceiver {

    final WifiDirectService service;

    WifiChangeReceiver(WifiDirectService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.v("WifiChange.onReceive", "action: " + intent.getAction());
        Log.v("WifiChange.onReceive",  "component: " + intent.getComponent() );
        // Every extra is logged as key and value, for debugging only.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Set<String> keys = extras.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Log.v("WifiChange.onReceive", "key [" + key + "]: " + extras.get(key));
            }
        }
        else {
            Log.v("WifiChange.onReceive", "no extras");
        }

        // The result is stored on the service rather than kept locally, so the service sees the
        // latest network state; a null result means no active network and no thread start.
        service.networkInfo = service.connectivityManager.getActiveNetworkInfo();
        if ((service.networkInfo != null) && service.networkInfo.isConnected()) {
            service.startWorkerThread();
        }
    }
}
