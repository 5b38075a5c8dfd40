/*
 * Background service that sets up Wi-Fi Direct when it handles an intent. It initializes a P2P
 * channel and asks for a group to be created. It registers receivers for P2P state, peer,
 * connection and device changes, and for general connectivity changes. onHandleIntent then sleeps
 * in a loop, so its worker thread stays occupied. If the channel disconnects,
 * onChannelDisconnected reinitializes it once and afterwards only reports the loss.
 */
package com.sellerex.hbi120;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.util.Log;
import android.widget.Toast;

public class WifiDirectService extends IntentService 
    implements WifiP2pManager.ChannelListener{
    
    private WifiP2pManager p2pManager;
    private WifiP2pManager.Channel p2pChannel;

    private final IntentFilter intentFilter = new IntentFilter();
    private BroadcastReceiver receiver = null;
    /**
     * Set on the first reconnection attempt and never cleared, so at most one retry happens in the
     * service's lifetime.
     */
    private boolean channelRetried = false;
    ConnectivityManager connectivityManager;
    NetworkInfo networkInfo;
    
    public WifiDirectService() {
        super("WifiDirectService");
    }

    /**
     * Runs ServiceStartRunnable on a new thread rather than on the IntentService worker.
     */
    final void startWorkerThread(){
        Thread thread = new Thread(new ServiceStartRunnable(this));
        thread.start();    
    }

    @Override
    public void onChannelDisconnected() {
        
        /**
         * Try to reinitialize the channel once; after that, report the
         * channel as lost.
         */
        Log.e("Context", "onChannelDisconnected, what are we doing here? ");
        
        // A null manager means onHandleIntent has not set up P2P yet, so only the failure toast is
        // shown.
        if(p2pManager != null && !channelRetried){
            Toast.makeText(this, "Channel lost. Trying again", Toast.LENGTH_LONG)
                .show();
            
            channelRetried = true;
            // Reinitializes with the main looper and this service as listener, so a further
            // disconnect returns here.
            p2pChannel = p2pManager.initialize(this, getMainLooper(), this);
        }else{
            Toast.makeText(this,
               "Severe! Channel is probably lost premanently. Try Disable/Re-Enable P2P.",
               Toast.LENGTH_LONG).show();
        }
    }    

    @Override
    protected void onHandleIntent(Intent intent) {

        /**
         * This IntentFilter defines the kind of event sources for which this 
         * class is to be notified
         */
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        
        p2pManager = (WifiP2pManager)getSystemService(WIFI_P2P_SERVICE);
        p2pChannel = p2pManager.initialize(this, getMainLooper(), this);

        // The outcome of group creation is reported to CreateGroupActionListener.
        p2pManager.createGroup(p2pChannel, new CreateGroupActionListener(this));
        
       /**
        * Register the receiver for changes to the WifiDirect system
        */

        receiver = new WifiDirectBroadcastReceiver(p2pManager, p2pChannel, getApplicationContext());
        registerReceiver(receiver, intentFilter);
        
        connectivityManager = (ConnectivityManager)getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        networkInfo = connectivityManager.getActiveNetworkInfo();
        
        WifiChangeReceiver wifiChangeReceiver = new WifiChangeReceiver(this);
        // A separate local filter for connectivity changes, which shadows the P2P filter field.
        IntentFilter intentFilter =
            new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(wifiChangeReceiver, intentFilter);

        long waitTime = 1000;

        try{
            // IntentService handles intents one at a time on a single worker thread, so later
            // intents wait while this loop runs. The loop ends only if sleep throws, for example
            // on interruption.
            while(true){
                Thread.sleep(waitTime);
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
