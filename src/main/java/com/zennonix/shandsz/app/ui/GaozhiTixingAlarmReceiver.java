/*
 * Handles a stage-reminder alarm: it reads the ticker, text, time, stage and type extras, reports
 * the reminder to a server, then posts a notification. The report is a parameter string built from
 * a plan id kept in shared preferences plus the three extras, posted through HttpTools after the
 * per-request headers are installed; its reply goes to an empty callback. The task scan used by
 * the other alarm receivers picks MainActivity or SplashActivity as the tap target. The launch
 * intent carries the text, the GAOZHITIXING type and the stage under inStage.
 */
package com.zennonix.shandsz.app.ui;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.zennonix.shandsz.app.ui.activity.MainActivity;
import com.zennonix.shandsz.app.ui.activity.SplashActivity;
import com.zennonix.shandsz.app.ui.utils.StaticValues;
import com.zennonix.shandsz.app.ui.utils.ZthzUtil;
import com.zennonix.shandsz.app.ui.web.HttpTools;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GaozhiTixingAlarmReceiver extends BroadcastReceiver {

    public static String GAOZHITIXING = "GAOZHITIXING";
    private static String MY_PKG_NAME = "com.zennonix.shandsz.app.ui";
    private boolean isAppRunning = false;

    /**
     * Endpoint the reminder report is posted to.
     */
    private static String UPLOAD_JIEDUANMESSAGE = "http://m.clinic.example/MApiGaoZhiTiXing/editRemind.html";

    /**
     * Assigned at the start of each onReceive; everyRequestHeaders reads it, so that method only
     * works after this assignment.
     */
    private SharedPreferences sp;

    @Override
    public void onReceive(Context context, Intent intent) {
        sp = context.getSharedPreferences(StaticValues.SHANDA_SP, Context.MODE_PRIVATE);
        String ticker = intent.getStringExtra("TICKER");
        String contenttext = intent.getStringExtra("CONTENTTEXT");
        String dtime = intent.getStringExtra("time");
        String inStage = intent.getStringExtra("in_stage");
        String type = intent.getStringExtra("type");

        ActivityManager am = ( ActivityManager ) context.getSystemService(Context.ACTIVITY_SERVICE );
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1000);
        for (ActivityManager.RunningTaskInfo info : list) {
            // The first task whose top and base activities are both from this package marks the
            // app as running.
            if (info.topActivity.getPackageName().equals(MY_PKG_NAME) && info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
                isAppRunning = true;
                break;
            }
        }

        // The headers are installed on the shared HttpTools request object before the post, so
        // this report carries the current mate name and timestamp.
        HttpTools.httpStatusRequest.setEveryRequestHeaders(everyRequestHeaders());

        //接收到提醒时通知服务器
        StringBuffer params = new StringBuffer();
        // Each part begins with "&". Example: plan "7", time "08:00", stage "2", type "1" give
        // "&remind_group=7&time=08:00&in_stage=2&type=1". The plan id falls back to empty, and a
        // missing extra is appended as "null".
        params.append("&remind_group=" + sp.getString(StaticValues.GAOZHI_FANGAN_ID, ""));
        params.append("&time=" + dtime);
        params.append("&in_stage=" + inStage);
        params.append("&type=" + type);
        // The post runs asynchronously, and an exception thrown while starting it is swallowed, so
        // the notification below is posted either way.
        try {
            HttpTools.postJsonByAsync(UPLOAD_JIEDUANMESSAGE, params.toString(), new HttpTools.CallbackOfAsync() {
                @Override
                public void callback(JSONObject jo) throws JSONException {

                }
            });
        } catch (Exception e) {

        }


        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent startIntent = null;
        // MainActivity is the target when the app already has a task; otherwise SplashActivity
        // opens in a new task.
        if (isAppRunning) {
            startIntent = new Intent(context, MainActivity.class);
        } else {
            startIntent = new Intent(context, SplashActivity.class);
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        startIntent.putExtra(AlarmReceiver.ALARMCONTEXT, ticker + "：" + contenttext);
        startIntent.putExtra(AlarmReceiver.ALARMTYPE, GAOZHITIXING);
        // The stage is passed on under its own key, besides the type and the joined text.
        startIntent.putExtra("inStage", inStage);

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
        // A random id keeps earlier notifications; a repeated value replaces the one with that id.
        nManager.notify(ZthzUtil.getRandomInt(), builder.build());
    }

    /**
     * Builds the headers for every request: the stored mate name (empty if unset) under
     * SHANDA_MATENAME, the fixed EID under eid, and the current epoch milliseconds under
     * timespace. The timespace value is taken anew on each call.
     */
    private Map<String, String> everyRequestHeaders() {
        String matevalue = sp.getString(StaticValues.MATENAME, "");

        Map<String, String> everyRequestHeaders = new HashMap<String, String>();
        everyRequestHeaders.put(StaticValues.SHANDA_MATENAME, matevalue);
        everyRequestHeaders.put("eid", StaticValues.EID);
        everyRequestHeaders.put("timespace", String.valueOf(new Date().getTime()));
        return everyRequestHeaders;
    }
}
