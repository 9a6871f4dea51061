/*
 * Reports online or offline to GameInterface from two sources: broadcasts delivered to onReceive,
 * and a background thread started by Init that checks again every 20 seconds. Both sources call
 * CheckState, which sends the current state each time, even if it has not changed.
 */
package core.http;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import core.Utils;

import managers.GameInterface;

public class NetworkStateReceiver extends BroadcastReceiver {

    static Activity _activity = null;

    static public void Init(Activity activity) {
        _activity = activity;
        // Each call to Init starts one more polling thread.
        Thread checkThread = new Thread(new CheckStateThread());
        checkThread.start();
    }

    // Polls the connection state every 20 seconds
    public static class CheckStateThread implements Runnable {
        @Override
        public void run() {
            while (true) {
                CheckState();
                try {
                    // An interrupt only cuts the current 20-second wait short, and the loop
                    // carries on.
                    Thread.sleep(20000);
                } catch (InterruptedException e) {

                }
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.Log("Network.Status.Changed");
        CheckState();
    }

    static void CheckState() {
        if (Utils.isOnline()) {
            Utils.Log("Network.Status.Online");
            // Sent on whichever thread called CheckState: the main thread for broadcasts, or the
            // polling thread.
            GameInterface.SendNetworkState(true);
        }
        else {
            Utils.Log("Network.Status.Offline");
            GameInterface.SendNetworkState(false);
        }
    }
}
