/*
 * Turns an alarm broadcast into a status-bar notification that shows the TICKER and CONTENTTEXT
 * extras and opens SplashActivity when tapped. The two public keys name extras that the other
 * alarm receivers put on their launch intents.
 */
package com.zennonix.shandsz.app.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.zennonix.shandsz.app.ui.activity.SplashActivity;

public class AlarmReceiver extends BroadcastReceiver {

    public static String ALARMCONTEXT = "ALARMCONTEXT";
    public static String ALARMTYPE = "ALARMTYPE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String ticker = intent.getStringExtra("TICKER");
        String contenttext = intent.getStringExtra("CONTENTTEXT");

        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent startIntent = new Intent(context, SplashActivity.class);
        // PendingIntent.getActivity starts the activity from outside any activity, which needs
        // NEW_TASK.
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setAutoCancel(true);
        builder.setTicker(ticker);
        builder.setContentText(contenttext);
        builder.setContentTitle("示例健康");
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setWhen(System.currentTimeMillis());
        // Request code 0 with no flags returns an existing matching PendingIntent if there is one;
        // this start intent carries no extras, so every call here matches the same one.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, startIntent, 0));
        // The fixed id 0 makes each alarm here replace the notification this receiver posted last,
        // instead of adding another.
        nManager.notify(0, builder.build());
    }
}
