// Small stand-in for AChartEngine written for this project: chart settings, and the drawing of lines on labelled axes.
package org.achartengine.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
	private static final int GRID_COLOR = 0xFFE0E0E0;

	private List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
	private String chartTitle = "";
	private String xTitle = "";
	private String yTitle = "";
	/**
	 * Axis ranges that are not set stay at 0 to 10 here, whereas AChartEngine works them out from
	 * the series data.
	 */
	private double xMin;
	private double xMax = 10;
	private double yMin;
	private double yMax = 10;
	private int axesColor = 0xFF888888;
	private int labelsColor = 0xFF888888;
	private int xLabels = 5;
	private int yLabels = 5;
	private float axisTitleTextSize = 12;
	private float labelsTextSize = 10;
	private float legendTextSize = 12;
	private int legendHeight;
	private float yLabelsPadding;
	private int marginsColor = 0xFFFFFFFF;
	/** top, left, bottom, right */
	private int[] margins = { 20, 30, 10, 20 };
	private boolean showGrid;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public void setChartTitle(String title) {
		chartTitle = title;
	}

	public void setXTitle(String title) {
		xTitle = title;
	}

	public void setYTitle(String title) {
		yTitle = title;
	}

	public void setXAxisMin(double min) {
		xMin = min;
	}

	public void setXAxisMax(double max) {
		xMax = max;
	}

	public void setYAxisMin(double min) {
		yMin = min;
	}

	public void setYAxisMax(double max) {
		yMax = max;
	}

	public void setAxesColor(int color) {
		axesColor = color;
	}

	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	public void setXLabels(int count) {
		xLabels = count;
	}

	public void setYLabels(int count) {
		yLabels = count;
	}

	public void setAxisTitleTextSize(float size) {
		axisTitleTextSize = size;
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public void setLegendTextSize(float size) {
		legendTextSize = size;
	}

	public void setLegendHeight(int height) {
		legendHeight = height;
	}

	public void setYLabelsPadding(float padding) {
		yLabelsPadding = padding;
	}

	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}

	// This stand-in has no zoom or pan: the chart always shows the set axis ranges.
	public void setZoomRate(float rate) {
	}

	public void setZoomButtonsVisible(boolean visible) {
	}

	public void setZoomEnabled(boolean x, boolean y) {
	}

	public void setPanEnabled(boolean x, boolean y) {
	}

	private static String label(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : String.format("%.1f", v);
	}

	/** Draws the axes, grid, labels, titles, each series as a line and the legend below. */
	public void draw(Canvas canvas, XYMultipleSeriesDataset dataset, int width, int height, float smoothness) {
		// In AChartEngine the renderer only holds settings and its chart classes do the drawing.
		// Here the renderer paints the whole chart itself, and the view from ChartFactory calls it
		// on each onDraw.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawColor(marginsColor);
		int left = margins[1];
		int top = margins[0];
		int right = width - margins[3];
		int bottom = height - margins[2] - legendHeight;

		paint.setTextSize(labelsTextSize);
		for (int i = 0; i <= xLabels; i++) {
			float x = left + (right - left) * i / (float) xLabels;
			if (showGrid) {
				paint.setColor(GRID_COLOR);
				canvas.drawLine(x, top, x, bottom, paint);
			}
			paint.setColor(labelsColor);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(label(xMin + (xMax - xMin) * i / xLabels), x, bottom + labelsTextSize + 4, paint);
		}
		for (int i = 0; i <= yLabels; i++) {
			float y = bottom - (bottom - top) * i / (float) yLabels;
			if (showGrid) {
				paint.setColor(GRID_COLOR);
				canvas.drawLine(left, y, right, y, paint);
			}
			paint.setColor(labelsColor);
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(label(yMin + (yMax - yMin) * i / yLabels), left - yLabelsPadding / 2, y + labelsTextSize / 3, paint);
		}
		paint.setColor(axesColor);
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);

		paint.setColor(labelsColor);
		paint.setTextSize(axisTitleTextSize);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(chartTitle, width / 2f, axisTitleTextSize, paint);
		canvas.drawText(xTitle, (left + right) / 2f, bottom + labelsTextSize + axisTitleTextSize + 6, paint);
		canvas.save();
		canvas.rotate(-90, axisTitleTextSize, (top + bottom) / 2f);
		canvas.drawText(yTitle, axisTitleTextSize, (top + bottom) / 2f, paint);
		canvas.restore();

		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		paint.setStrokeWidth(2);
		for (int s = 0; s < dataset.getSeriesCount() && s < renderers.size(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			XYSeriesRenderer r = renderers.get(s);
			int n = series.getItemCount();
			if (n == 0) {
				continue;
			}
			float[] px = new float[n];
			float[] py = new float[n];
			for (int i = 0; i < n; i++) {
				px[i] = (float) (left + (series.getX(i) - xMin) * (right - left) / (xMax - xMin));
				py[i] = (float) (bottom - (series.getY(i) - yMin) * (bottom - top) / (yMax - yMin));
			}
			// Each segment is a cubic curve whose control points follow the neighbours' slope.
			Path path = new Path();
			path.moveTo(px[0], py[0]);
			float k = smoothness / 2;
			for (int i = 0; i + 1 < n; i++) {
				int p = Math.max(i - 1, 0);
				int q = Math.min(i + 2, n - 1);
				path.cubicTo(px[i] + (px[i + 1] - px[p]) * k, py[i] + (py[i + 1] - py[p]) * k,
						px[i + 1] - (px[q] - px[i]) * k, py[i + 1] - (py[q] - py[i]) * k, px[i + 1], py[i + 1]);
			}
			paint.setColor(r.color);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(path, paint);
			paint.setStyle(Paint.Style.FILL);
			if (r.pointStyle == PointStyle.POINT) {
				for (int i = 0; i < n; i++) {
					canvas.drawCircle(px[i], py[i], 3, paint);
				}
			}
		}
		canvas.restore();

		paint.setTextSize(legendTextSize);
		paint.setTextAlign(Paint.Align.LEFT);
		float x = left;
		float y = height - legendHeight + legendTextSize + 16;
		for (int s = 0; s < dataset.getSeriesCount() && s < renderers.size(); s++) {
			String title = dataset.getSeriesAt(s).getTitle();
			float w = 46 + paint.measureText(title);
			if (x + w > right && x > left) {
				x = left;
				y += legendTextSize + 6;
			}
			paint.setColor(renderers.get(s).color);
			canvas.drawRect(x, y - legendTextSize / 2 - 2, x + 20, y - legendTextSize / 2 + 2, paint);
			canvas.drawText(title, x + 26, y, paint);
			x += w;
		}
	}
}
