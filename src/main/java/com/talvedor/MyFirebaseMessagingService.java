/*
 * Handles push token refreshes and incoming push messages. onNewToken keeps the token in a static
 * field and saves it to SessionStore only when no usable token is stored yet. onMessageReceived
 * takes title, body and click action from the notification payload and lets "title" and "body"
 * data keys override them. It copies the texts into static fields that CompanyInfo also receives,
 * then posts a local notification. Tapping it opens CompanyInfo, or fires an intent for the
 * "COMPANYINFO1" action.
 */
package com.talvedor;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

import org.json.JSONObject;

import app.dashboard.SessionStore;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Latest token seen in this process, whether or not it was written to the session.
     */
    public static String fcmToken = "";
    public static String notifBody, notifTitle;
    SessionStore session;

    @Override

    public void onNewToken(final String token) {

        super.onNewToken(token);
        fcmToken = token;
        //Log the token
        Log.d("veer", "Refreshed token: " + token);
        saveTokenIfMissing(token);
    }

    /**
     * Tokens of five characters or fewer are ignored, and a stored token of five or more
     * characters is never replaced, so later refreshes keep the first stored token.
     */
    private void saveTokenIfMissing(String token) {
        session = new SessionStore(this);
        Boolean validToken = token.length() > 5;
        Boolean saveToken = (session.getFcmToken().length() < 5);

        if (validToken & saveToken) {
            session.setFcmToken(token);
        }

    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        // Defaults for a message without a notification payload. A notification payload replaces
        // action with its click action, which may be null and then leads to CompanyInfo.
        String title = "", body = "", action = "COMPANYINFO";

        if (message.getNotification() != null) {
            notifTitle = message.getNotification().getTitle();
            notifBody = message.getNotification().getBody();
            CompanyInfo.notificationTitle = notifTitle;
            CompanyInfo.notificationBody = notifBody;
            body = message.getNotification().getBody();
            title = message.getNotification().getTitle();
            message.getNotification().getChannelId();
            action = message.getNotification().getClickAction();
            Log.d("veer onMessageReceived ", "Msg" + body);
            Log.d("veer onMessageReceived ", "Title" + title);
            Log.d("veer onMessageReceived ", "click_action" + action);
        }

        if (message.getData().size() > 0) {
            Log.d("veer onMessageReceived1", "Message data payload: " + message.getData());
            try {
                new JSONObject(message.getData());
                for (String key : message.getData().keySet()) {
                    Log.d("veer remoteMessageforg", key + ":" + message.getData().get(key));

                    // Data keys override the notification payload's title and body for the posted
                    // notification.
                    if (key.equals("title")) {
                        title = message.getData().get(key);
                    }
                    if (key.equals("body")) {
                        body = message.getData().get(key);
                    }
                }
                // The static texts switch to the data values only when the notification payload
                // gave no title of five or more characters. For example, notification title "Hi"
                // with data title "Offer now" makes notifTitle "Offer now".
                if ((notifTitle == null || notifTitle.length() < 5) && title.length() >= 5) {
                    notifTitle = title;
                    notifBody = body;
                }
            } catch (Exception e) {
                Log.d("veer onMessageReceived1", "JSONException: " + e.getMessage());
                e.printStackTrace();
            }

        }
        try {
            // Any failure while building or posting the notification is swallowed, so message
            // handling never throws.
            showNotification(title, body, action);
        } catch (Exception ex) {
        }
    }

    private void showNotification(String title, String body, String action) {
        Log.d("veer FB Notice", body);
        Log.d("veer FB Sub", title);
        Intent notificationIntent;

        // Only the exact action "COMPANYINFO1" becomes an implicit intent; any other or null
        // action opens CompanyInfo explicitly.
        if ("COMPANYINFO1".equals(action)) {
            notificationIntent = new Intent(action);
        } else {
            notificationIntent = new Intent(this,CompanyInfo.class);
        }
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A random value from 0 to 543253 serves as both request code and notification id. Each
        // message therefore usually gets its own PendingIntent and entry instead of replacing the
        // previous one.
        int notificationId = new Random().nextInt(543254);
        // setFlags replaces the flags added above, so the final set is NEW_TASK plus the CLEAR_TOP
        // added again two lines below.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra("Notification", body);
        notificationIntent.putExtra("Title", title);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String NOTIFICATION_CHANNEL_ID = getString(R.string.default_notification_channel_id);

        String channelName = getString(R.string.notification_channel_name);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.notification)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
                mNotificationManager.createNotificationChannel(channel);
            }
        } catch (Exception ex) {
        }
        mNotificationManager.notify(notificationId, mBuilder.build());

    }
}
