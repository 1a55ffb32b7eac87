/*
 * Draws a verification-code image on demand. A single shared instance, created lazily by
 * getInstance, keeps one Random that picks both the characters and the colours. createCodeBitmap
 * returns only the bitmap and does not return the characters it drew.
 */
package com.zennonix.shandsz.app.ui.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 验证码图片: four random characters on a light bitmap, crossed by a few lines.
 */
public class BuildCheckCode {
	private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
	private static final int WIDTH = 120;
	private static final int HEIGHT = 48;
	private static BuildCheckCode instance;
	private Random random = new Random();

	private BuildCheckCode() {
	}

	public static BuildCheckCode getInstance() {
		if (instance == null) {
			instance = new BuildCheckCode();
		}
		return instance;
	}

	public Bitmap createCodeBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(0xFFF0F0F0);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(32);
		paint.setFakeBoldText(true);
		for (int i = 0; i < 4; i++) {
			paint.setColor(randomColor());
			// The characters sit at x = 10, 37, 64 and 91. Each baseline is a random value from 32
			// to 41, which keeps the 32-pixel text inside the 48-pixel height.
			canvas.drawText(String.valueOf(CHARS[random.nextInt(CHARS.length)]), 10 + i * 27,
					32 + random.nextInt(10), paint);
		}
		for (int i = 0; i < 3; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH),
					random.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	private int randomColor() {
		// Each channel is below 160, so text and lines are always darker than the 0xF0 grey
		// background.
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}
