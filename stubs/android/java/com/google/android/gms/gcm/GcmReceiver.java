/*
 * Stand-in for Google Play services' GcmReceiver. play-services-gcm is not served, and the real
 * receiver needs the Google Play services app on the device. Push messages reach the app's own
 * receiver (com.synovio.push.Receiver) as broadcasts; this base class does no work of its own.
 */
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing to hand on: the subclass forwards the message itself.
    }
}
