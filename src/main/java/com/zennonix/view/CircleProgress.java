/*
 * Draws a grey full ring and, over it, an accent arc for mainProgress, then the percentage centred
 * in the ring. setMainProgress stores the value and invalidates, so onDraw reruns with it.
 */
package com.zennonix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zennonix.shandsz.app.ui.R;

/**
 * Ring that fills clockwise from the top by the main progress (0-100), with the percentage in
 * its middle.
 */
public class CircleProgress extends View {
	private int mainProgress;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMainProgress(int progress) {
		mainProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 10;
		// The stroke is centred on the oval's edge, so insetting by half a stroke keeps the ring
		// inside the view: at 200×100, size is 100, stroke 10, and the oval spans x 55–145, y
		// 5–95.
		oval.set((getWidth() - size + stroke) / 2, (getHeight() - size + stroke) / 2,
				(getWidth() + size - stroke) / 2, (getHeight() + size - stroke) / 2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(getResources().getColor(R.color.widget_line));
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(getResources().getColor(R.color.widget_accent));
		// -90 starts at twelve o'clock; 3.6 degrees per unit maps 50 to a 180-degree sweep.
		canvas.drawArc(oval, -90, mainProgress * 3.6f, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(size / 5);
		paint.setTextAlign(Paint.Align.CENTER);
		// ascent is negative, so subtracting half of ascent plus descent moves the baseline down
		// enough to centre the glyphs vertically.
		canvas.drawText(mainProgress + "%", getWidth() / 2f,
				getHeight() / 2f - (paint.ascent() + paint.descent()) / 2, paint);
	}
}
