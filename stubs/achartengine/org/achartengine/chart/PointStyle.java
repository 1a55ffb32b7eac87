// Small stand-in for AChartEngine written for this project: the point style of a series.
package org.achartengine.chart;

public enum PointStyle {
	/** A small dot at each data point. */
	POINT
}
