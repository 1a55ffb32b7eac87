// Small stand-in for AChartEngine written for this project: a titled series of points, kept in x order.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
	private String title;
	private List<Double> xs = new ArrayList<Double>();
	private List<Double> ys = new ArrayList<Double>();

	public XYSeries(String title) {
		this.title = title;
	}

	public void add(double x, double y) {
		int i = xs.size();
		while (i > 0 && xs.get(i - 1) > x) {
			i--;
		}
		xs.add(i, x);
		ys.add(i, y);
	}

	public String getTitle() {
		return title;
	}

	public int getItemCount() {
		return xs.size();
	}

	public double getX(int index) {
		return xs.get(index);
	}

	public double getY(int index) {
		return ys.get(index);
	}
}
