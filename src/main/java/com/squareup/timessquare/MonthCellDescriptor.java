package com.squareup.timessquare;

/**
 * Describes a day cell of the month grid. Only the range position is used by
 * {@link CalendarCellView}.
 */
public class MonthCellDescriptor {
	public enum RangeState {
		NONE, FIRST, MIDDLE, LAST
	}
}
