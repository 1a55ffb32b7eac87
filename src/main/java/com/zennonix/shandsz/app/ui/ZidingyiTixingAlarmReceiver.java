/*
 * Handles a custom reminder alarm. When ISONLYONE is "1" it deletes the stored record named by
 * TIXINGID. It then checks running tasks for an open app task and posts a notification whose tap
 * opens MainActivity if the app is open and SplashActivity in a new task if not. The launch intent
 * carries the ticker and text under this class's own ALARMCONTEXT key, which matches
 * AlarmReceiver.ALARMCONTEXT, and ZIDINGYITIXING under AlarmReceiver.ALARMTYPE.
 */
package com.zennonix.shandsz.app.ui;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.zennonix.shandsz.app.ui.activity.MainActivity;
import com.zennonix.shandsz.app.ui.activity.SplashActivity;
import com.zennonix.shandsz.app.ui.db.TixingRecordContract;
import com.zennonix.shandsz.app.ui.utils.ZthzUtil;

import java.util.List;

public class ZidingyiTixingAlarmReceiver extends BroadcastReceiver {

    /**
     * Holds the same string as AlarmReceiver.ALARMCONTEXT.
     */
    public static String ALARMCONTEXT = "ALARMCONTEXT";
    public static String ZIDINGYITIXING = "ZIDINGYITIXING";
    /**
     * Extra key whose value "1" asks for the stored record to be deleted when the alarm fires.
     */
    public static String ISONLYONE = "ISONLYONE";
    private static String MY_PKG_NAME = "com.zennonix.shandsz.app.ui";
    /**
     * Starts false; only the task scan in onReceive sets it, and only to true.
     */
    private boolean isAppRunning = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The process may start for this alarm alone, before HomeActivity opens the database.
        Constant.init(context);
        String ticker = intent.getStringExtra("TICKER");
        String contenttext = intent.getStringExtra("CONTENTTEXT");
        // The extra must be present: getStringExtra returns null when it is absent, and calling
        // equals on null throws before any notification is posted. Any value other than "1" leaves
        // the record stored.
        if (intent.getStringExtra(ISONLYONE).equals("1")) {
            // An exception from the delete is swallowed, so the notification still appears.
            try {
                // A missing TIXINGID matches no record and leaves it in place.
                int tixingid = intent.getIntExtra("TIXINGID", -1);
                //如果接受了消息，从数据库中删除
                TixingRecordContract.delete(tixingid);

            } catch (Exception e) {

            }
        }

        ActivityManager am = ( ActivityManager ) context.getSystemService(Context.ACTIVITY_SERVICE );
        // A task counts only when both its top and base activities come from this package; the
        // first match ends the scan.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1000);
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals(MY_PKG_NAME) && info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
                isAppRunning = true;
                break;
            }
        }

        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent startIntent = null;
        if (isAppRunning) {
            startIntent = new Intent(context, MainActivity.class);
        } else {
            startIntent = new Intent(context, SplashActivity.class);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Example: ticker "Walk" and text "30 min" give "Walk：30 min"; a missing extra appears as
        // "null".
        startIntent.putExtra(ALARMCONTEXT, ticker + "：" + contenttext);
        startIntent.putExtra(AlarmReceiver.ALARMTYPE, ZIDINGYITIXING);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setAutoCancel(true);
        builder.setTicker(ticker);
        builder.setContentText(contenttext);
        builder.setContentTitle("示例健康");
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setWhen(System.currentTimeMillis());
        //使用PendingIntent.FLAG_UPDATE_CURRENT，表示若已经存在，则替换
        builder.setContentIntent(PendingIntent.getActivity(context, ZthzUtil.getRandomInt(), startIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        // A random id adds a notification; a repeated value replaces the earlier one with that id.
        nManager.notify(ZthzUtil.getRandomInt(), builder.build());
    }
}
