/*
 * Receives Firebase Cloud Messaging callbacks and turns each incoming message into a system
 * notification. onNewToken only logs the new registration token. onMessageReceived logs the data
 * payload as JSON and, on Android O and later, makes sure the notification channel exists. It then
 * posts a notification on that channel, whose text is the notification body when there is one and
 * otherwise the data payload's "message" entry.
 */
package com.melvorio.cafeteria.Service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melvorio.cafeteria.R;

import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(@NonNull String token) {
        Log.e("NEW_TOKEN",token);
    }
    // here handle notification
    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        Map<String, String> DataFromServer=message.getData();
        Log.e("JSON_OBJECT",(new JSONObject(DataFromServer)).toString());
        // Vibration pattern in milliseconds: start at once, vibrate 1000, pause 500, vibrate 1000.
        long []Vibration={0,1000,500,1000};
        NotificationManager notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. This runs on every message, but once a channel with
        // this ID exists the system keeps its importance, lights and vibration settings.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            int importance=NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel=new NotificationChannel("Jordan_channel","Your Notifications",importance);
            channel.setDescription("");
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.setVibrationPattern(Vibration);
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);

        }
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                NotificationChannel mChannel=notificationManager.getNotificationChannel("Jordan_channel");
                mChannel.canBypassDnd();
        }

        // On versions before O the channel ID is ignored.
        NotificationCompat.Builder builder=new NotificationCompat.Builder(this,"Jordan_channel");
            // DEFAULT_ALL asks for the default sound, vibration and lights, and auto-cancel
            // dismisses the notification when it is tapped.
            builder.setAutoCancel(true)
                    .setColor(ContextCompat.getColor(this,R.color.colorAccent))
                    .setContentTitle(getString(R.string.OrderStatus))
                    .setContentText(message.getNotification() != null ? message.getNotification().getBody() : DataFromServer.get("message"))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.cafeteria1)
                    .setAutoCancel(true);
            Notification notification=builder.build();
            // The fixed ID 1000 makes each new message replace the notification already shown
            // instead of adding another.
            notificationManager.notify(1000, notification);

    }
}
