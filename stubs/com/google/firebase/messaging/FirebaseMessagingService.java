// Stand-in for the cloud messaging SDK's service (push service not rebuilt): a plain service that
// nothing binds; messages reach onMessageReceived only when the host hands one in.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
