// Small stand-in for AChartEngine written for this project: how one series is drawn.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
	int color = 0xFF0000FF;
	PointStyle pointStyle;

	public void setColor(int color) {
		this.color = color;
	}

	public void setPointStyle(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
	}
}
