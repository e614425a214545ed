/*
 * Follows two entry points into the home screen. The widget test runs SquareWidget.onUpdate for
 * widget id 1, looks up the PendingIntent for WidgetActivity with FLAG_NO_CREATE, launches
 * WidgetActivity from that intent and expects it to start HomeActivity. The push test hands
 * Firebase messages straight to the messaging service: an empty one must post nothing, and one
 * with a notification title and body must post notification 0, whose tap opens HomeActivity.
 */
package com.ixvolix.photomaker.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.ixvolix.photomaker.MyService.MyFirebaseMessagingService;
import com.ixvolix.photomaker.activity.HomeActivity;
import com.ixvolix.photomaker.activity.WidgetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetAndPushTest {

    @Test
    public void theWidgetButtonOpensTheHomeScreen() {
        Application app = RuntimeEnvironment.getApplication();
        new SquareWidget().onUpdate(app, AppWidgetManager.getInstance(app), new int[]{1});
        // FLAG_NO_CREATE returns null unless a matching PendingIntent exists, so a non-null result
        // proves that onUpdate registered one with request code 1 for this activity.
        PendingIntent button = PendingIntent.getActivity(app, 1, new Intent(app, WidgetActivity.class), PendingIntent.FLAG_NO_CREATE);
        assertNotNull(button);
        // The shadow gives back the intent stored in the PendingIntent, which is what a tap on the
        // widget would launch.
        Intent opened = shadowOf(button).getSavedIntent();
        WidgetActivity widget = Robolectric.buildActivity(WidgetActivity.class, opened).setup().get();
        assertEquals(HomeActivity.class.getName(), shadowOf(widget).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPushMessageShowsANotificationThatOpensHome() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        // An empty bundle carries no notification part, so no notification may be posted.
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        assertNull(shadowOf(manager).getNotification(0));

        Bundle data = new Bundle();
        // These keys make up the notification part of the message, which RemoteMessage exposes
        // through getNotification().
        data.putString("gcm.notification.title", "New stickers");
        data.putString("gcm.notification.body", "Open to see them");
        service.onMessageReceived(new RemoteMessage(data));
        Notification shown = shadowOf(manager).getNotification(0);
        assertEquals("New stickers", shown.extras.getString(Notification.EXTRA_TITLE));
        // The notification's content intent is unwrapped to see which screen a tap opens.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
    }
}
