/*
 * Handles a due-date reminder alarm in three steps: it deletes the stored reminder record named by
 * TIXINGID, scans running tasks to see whether the app is already open, and posts a notification.
 * Tapping the notification opens MainActivity if the app is open and SplashActivity in a new task
 * if not. The launch intent carries the ticker and text under AlarmReceiver.ALARMCONTEXT and
 * DUEPREGNANT under AlarmReceiver.ALARMTYPE.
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

public class DuePregnantAlarmReceiver extends BroadcastReceiver {

    /**
     * Value put under AlarmReceiver.ALARMTYPE on the launch intent.
     */
    public static String DUEPREGNANT = "DUEPREGNANT";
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
        // Any exception from the delete is swallowed, so the notification is still posted.
        try {
            // A missing TIXINGID matches no record, which stays; the notification is still shown.
            int tixingid = intent.getIntExtra("TIXINGID", -1);
            //如果接受了消息，从数据库中删除
            TixingRecordContract.delete(tixingid);

        } catch (Exception e) {

        }

        ActivityManager am = ( ActivityManager ) context.getSystemService(Context.ACTIVITY_SERVICE );
        // A task counts as the app only when both its top and base activities come from this
        // package; the first such task ends the scan.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1000);
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals(MY_PKG_NAME) && info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
                isAppRunning = true;
                break;
            }
        }

        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent startIntent = null;
        // Only the SplashActivity intent gets NEW_TASK.
        if (isAppRunning) {
            startIntent = new Intent(context, MainActivity.class);
        } else {
            startIntent = new Intent(context, SplashActivity.class);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Example: ticker "Due" and text "Today" give "Due：Today"; a missing extra appears as
        // "null".
        startIntent.putExtra(AlarmReceiver.ALARMCONTEXT, ticker + "：" + contenttext);
        startIntent.putExtra(AlarmReceiver.ALARMTYPE, DUEPREGNANT);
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
        // A random id normally stacks notifications; a repeated value replaces the one posted
        // under that id.
        nManager.notify(ZthzUtil.getRandomInt(), builder.build());
    }
}
