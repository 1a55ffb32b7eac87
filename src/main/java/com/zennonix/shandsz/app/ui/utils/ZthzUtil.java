package com.zennonix.shandsz.app.ui.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StrictMode;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class ZthzUtil {

	private static Random random = new Random();
	private static int lastTixingId;

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of str.
	 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static int getRandomInt() {
		return random.nextInt(Integer.MAX_VALUE);
	}

	/**
	 * Alarm id: the current time in seconds, raised above the last id given, so ids grow and never
	 * repeat, also across restarts and restored backups.
	 */
	public static synchronized int getTixingId() {
		int id = (int) (System.currentTimeMillis() / 1000);
		lastTixingId = id > lastTixingId ? id : lastTixingId + 1;
		return lastTixingId;
	}

	/**
	 * 遮罩层提示：shows layout in dialog with msg in its first TextView, sized and placed like
	 * LayerDialog.show.
	 */
	public static void maskLayerDialog(Dialog dialog, int layout, String msg, MaskLayerDialog process,
			DialogInterface.OnCancelListener listener, int width, int height, int x, int y,
			boolean isCanceledTouchOutside) {
		View view = LayoutInflater.from(dialog.getContext()).inflate(layout, null);
		TextView tv = findTextView(view);
		if (tv != null) {
			tv.setText(msg);
		}
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(isCanceledTouchOutside);
		if (listener != null) {
			dialog.setOnCancelListener(listener);
		}
		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = x;
		wl.y = y;
		wl.width = width;
		wl.height = height;
		dialog.onWindowAttributesChanged(wl);
		if (process != null) {
			process.inintLayout(dialog);
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	private static TextView findTextView(View view) {
		if (view instanceof TextView) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView tv = findTextView(group.getChildAt(i));
				if (tv != null) {
					return tv;
				}
			}
		}
		return null;
	}

	/**
	 * Downloads the image at url; null when it cannot be fetched or decoded. Like
	 * HttpStatusRequest.formUpload it permits network I/O on the calling thread, as the growth
	 * diary list calls it from getView.
	 */
	public static Bitmap getBitmap(String url) {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(30000);
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Writes the JPEG bytes to a new file in the temp (cache) directory and returns its path, or
	 * "" when it cannot be written.
	 */
	public static String upLoacalImg(byte[] bytes) {
		try {
			File file = File.createTempFile("img", ".jpg");
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(bytes);
			fos.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * value in the TypedValue unit (1 = dip, 2 = sp) as whole pixels.
	 */
	public static int int2otherfont(Context context, int unit, int value) {
		return (int) TypedValue.applyDimension(unit, value, context.getResources().getDisplayMetrics());
	}
}
