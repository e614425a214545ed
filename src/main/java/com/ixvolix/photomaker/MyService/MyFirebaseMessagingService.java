/*
 * Turns incoming Firebase messages that carry a notification payload into a system notification
 * that opens HomeActivity when tapped. onMessageReceived pulls the title and body out of the
 * payload and hands them to showNotification, which builds the notification and posts it through
 * NotificationManager.
 */
package com.ixvolix.photomaker.MyService;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixvolix.photomaker.R;
import com.ixvolix.photomaker.activity.HomeActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Tapping the notification starts HomeActivity with CLEAR_TOP, so activities above an existing
     * HomeActivity in the task are cleared; the PendingIntent is one-shot, so it can be sent only
     * once.
     */
    private void showNotification(String title,String content){
        Intent intent=new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Notification.Builder builder=new Notification.Builder(this)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_ONE_SHOT));

        builder.setSmallIcon(R.drawable.proimg);//小图标

        NotificationManager notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Every notification is posted with id 0, so each new message replaces the one still
        // showing instead of adding another.
        notificationManager.notify(0,builder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);


        RemoteMessage.Notification notify=remoteMessage.getNotification();
        // A data-only message carries no notification to show.
        if (notify == null) {
            return;
        }
        String  title=notify.getTitle();
        String content=notify.getBody();
        showNotification(title,content);
    }
}
