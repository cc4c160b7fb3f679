/*
 * Turns incoming Firebase data messages into system notifications that open Main.
 * onMessageReceived reads the payload's "screen" value and picks a helper, which builds an Intent
 * with a "menuFragment" extra and an optional id extra. Each helper then calls sendNotification,
 * which wraps the intent in a PendingIntent, makes sure a notification channel exists on Android O
 * and later, and posts the notification. An empty payload, an exception while routing, or a
 * "general" message with neither id produces no notification.
 */
package com.alrania.FirebasePushNotifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alrania.MainController.Main;
import com.alrania.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import org.apache.commons.lang3.StringEscapeUtils;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    private String TAG = "Alrania";
    private NotificationManager notifManager;
    /**
     * Holds the last message text; each helper overwrites it before posting.
     */
    private String              message         ="";
    public static final int     NOTIFICATION_ID = 1;

    private void goTohiringRequests ( String msg)
    {
        message = msg;
        Log.e ( "Notification Arrived", message );

        Intent       notificationIntent = new Intent (this, Main.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        notificationIntent.putExtra ( "menuFragment","goToRequests" );

        sendNotification(notificationIntent,message);
    }

    private void sendUserNotification(String msg, String userId){
        message = msg;
        Log.e ( "Notification Arrived", message );

        Intent notificationIntent = new Intent(this, Main.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // userId must not be null; the caller checks for null before calling, so only an empty id
        // is skipped here.
        if(!userId.isEmpty ())
            notificationIntent.putExtra("user_id", userId);
        notificationIntent.putExtra("menuFragment","goToUserProfile");

        sendNotification(notificationIntent, message);


    }

    private void sendPostNotification(String msg, String postId){
        message = msg;
        Log.e ( "Notification Arrived", message );

        Intent notificationIntent = new Intent(this, Main.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The caller has already filtered out null and the literal text "null", so only an empty
        // id is left out here.
        if(!postId.isEmpty ())
            notificationIntent.putExtra("post_id", postId);
        notificationIntent.putExtra("menuFragment", "goToPost");

        sendNotification(notificationIntent, message);
    }

    private void goToMainChatWindow(String msg, String chat_id){
        message = msg;
        Log.e ( "Notification Arrived", message );

        Intent notificationIntent = new Intent(this, Main.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // chat_id comes straight from the payload and may be absent, so both null and empty values
        // are skipped.
        if(chat_id != null && !chat_id.isEmpty ())
            notificationIntent.putExtra("chat_id", chat_id);
        notificationIntent.putExtra("menuFragment", "goToMainWindow");

        sendNotification(notificationIntent, message);
    }

    private void goToMyStyle(String msg, String sessionState){
        message = msg;
        System.out.println ( "welcome here" );
        Log.e ( "Notification Arrived", message );

        Intent notificationIntent = new Intent(this, Main.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        System.out.println ( "style_session");
        if(sessionState != null && !sessionState.isEmpty ())
            notificationIntent.putExtra("style_session", sessionState);
        notificationIntent.putExtra("menuFragment", "goToMyStyle");

        sendNotification(notificationIntent, message);
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        System.out.println ( "hello" );
        Log.i(TAG, "Some: " + new Gson().toJson(remoteMessage.getNotification()));
        Log.i(TAG, "SomeText: " + new Gson().toJson(remoteMessage.getData()));

        if(remoteMessage.getData() == null)
            return;

        try{

            if(remoteMessage.getData() == null || remoteMessage.getData().isEmpty())
                return;

            // A missing "screen" key makes get return null, so this call throws; the catch below
            // prints it and no notification appears.
            if(remoteMessage.getData().get ( "screen" ).equalsIgnoreCase ( "hiringRequest" ))
            {
                goTohiringRequests ( (String)remoteMessage.getData ().get ( "msg" ) );
            }
            else if(remoteMessage.getData().get ( "screen" ).equalsIgnoreCase ( "expiredChatSession" ))
            {
                goToMainChatWindow ( (String)remoteMessage.getData ().get ( "msg" ), (String)remoteMessage.getData ().get("chat_id"));
            }
            else if(remoteMessage.getData().get("screen").equalsIgnoreCase("styling60")){
                // This branch reads its text from "message", while hiringRequest and
                // expiredChatSession read "msg".
                goToMyStyle( (String) remoteMessage.getData ().get("message"), (String) remoteMessage.getData ().get ( "session_state" ));
            }
            else if(remoteMessage.getData().get("screen").equalsIgnoreCase("general")){
                // A post id wins over a user id, and the literal text "null" counts as no post id.
                // If neither id is usable, nothing is shown.
                if(remoteMessage.getData().get("post_id") != null && !remoteMessage.getData().get("post_id").equals ( "null" ))
                    sendPostNotification((String) remoteMessage.getData ().get("message"), (String) remoteMessage.getData ().get("post_id"));
                else if(remoteMessage.getData().get("user_id") != null)
                    sendUserNotification((String) remoteMessage.getData ().get("message"), (String) remoteMessage.getData ().get("user_id"));


            }
            else
            {
                // Any other screen value gets the default intent that sendNotification builds for
                // a null intent.
                sendNotification(null,(String)remoteMessage.getData ().get ( "message" ));
            }
        }catch (Exception e){
            e.printStackTrace ();
        }

    }

    public void sendNotification(Intent intent, String msg) {


        // With SINGLE_TOP and CLEAR_TOP, an existing Main instance is brought forward instead of
        // stacking a new one on top.
        if(intent == null) {
            intent = new Intent(this,Main.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        // The request code is the low 28 bits of the current time. Notifications posted in
        // different milliseconds therefore get distinct PendingIntents and keep their own extras.
        // With flags 0, an equal request code and intent would return the existing PendingIntent
        // instead.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                (int) (System.currentTimeMillis() & 0xfffffff), intent, 0);

        if (notifManager==null)
        {
            notifManager = (NotificationManager) getSystemService ( Context.NOTIFICATION_SERVICE);

        }

        String channelId = "com.alrania";
        String channelDescription = "my_package_first_channel";
        NotificationCompat.Builder builder;


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;

            // The channel is created only once; later calls find it, and its importance and
            // vibration stay as first set.
            NotificationChannel mChannel = notifManager.getNotificationChannel(channelId);
            if (mChannel == null) {
                mChannel = new NotificationChannel(channelId, "com.alrania_channel", importance);
                mChannel.setDescription(channelDescription);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notifManager.createNotificationChannel(mChannel);
            }
            builder = new NotificationCompat.Builder(this, channelId);

            builder.setContentTitle("Alrania")
                    .setSmallIcon(R.drawable.ic_notification) // required
                    .setContentText(StringEscapeUtils.unescapeJava(StringEscapeUtils.unescapeJava(msg)))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(msg)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        }
        else {
            builder = new NotificationCompat.Builder(this, channelId);

            builder.setContentTitle("Alrania")
                    .setSmallIcon(R.drawable.ic_notification) // required
                    .setContentText(StringEscapeUtils.unescapeJava(StringEscapeUtils.unescapeJava(msg)))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setTicker(msg)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        Notification notification = builder.build();
        // The fixed id 1002 makes each new notification replace the previous one instead of adding
        // another.
        notifManager.notify(1002, notification);
    }
}
