/*
 * Asks the server for the latest version on a worker thread. When its versionCode is higher than
 * the installed one, a dialog is shown on the UI thread, and its positive button opens the
 * returned address through ACTION_VIEW. Failures of the request, the JSON or the package lookup
 * are printed, and no dialog appears.
 */
package com.zennonix.shandsz.app.ui.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zennonix.shandsz.app.ui.fragment.Fragment_WebView;
import com.zennonix.shandsz.app.ui.utils.StaticValues;
import com.zennonix.shandsz.app.ui.web.HttpConnection;

import org.json.JSONObject;

/**
 * 版本更新检查：向服务器查询最新版本，比本机versionCode新时提示用户下载。
 * 服务器返回 {"versionCode":2,"versionName":"1.1","content":"更新说明","url":"下载地址"}
 */
public class UpdateManager {

	private Context mContext;
	private Activity mActivity;

	public UpdateManager(Context context, Activity activity) {
		this.mContext = context;
		this.mActivity = activity;
	}

	/**
	 * 在子线程请求服务器，有新版本时在界面线程弹出提示
	 */
	public void checkUpdate() {
		// Android does not allow network calls on the main thread, hence the worker thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = HttpConnection.sendGet(Fragment_WebView.SENDDEVICEIDURL,
						"appversion&eid=" + StaticValues.EID);
				try {
					JSONObject jo = new JSONObject(res);
					int versionCode = mContext.getPackageManager().getPackageInfo(
							mContext.getPackageName(), 0).versionCode;
					// Equal or older codes do nothing; a missing versionCode or url throws into
					// the catch.
					if (jo.getInt("versionCode") > versionCode) {
						final String msg = "最新版本：" + jo.optString("versionName") + "\n"
								+ jo.optString("content");
						final String url = jo.getString("url");
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showNoticeDialog(msg, url);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void showNoticeDialog(String msg, final String url) {
		// Skips the dialog if the activity began closing while the request was running.
		if (mActivity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(mActivity).setTitle("发现新版本").setMessage(msg)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
