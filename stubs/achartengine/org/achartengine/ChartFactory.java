// Small stand-in for AChartEngine written for this project: makes the chart view.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {

	/** A view drawing each series as a smoothed line; smoothness 0 gives straight segments. */
	public static View getCubeLineChartView(Context context, final XYMultipleSeriesDataset dataset,
			final XYMultipleSeriesRenderer renderer, final float smoothness) {
		return new View(context) {
			@Override
			protected void onDraw(Canvas canvas) {
				renderer.draw(canvas, dataset, getWidth(), getHeight(), smoothness);
			}
		};
	}
}
