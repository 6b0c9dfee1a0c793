/*
 * Precomputes the month grid in the constructor. Starting from the Sunday on or before the 1st, it
 * walks day by day through whole weeks and stores, for each cell, the day number and whether that
 * day belongs to this month. getView turns each entry into a fresh RelativeLayout holding the day
 * TextView. mark keeps one selected TextView in selectedView and resets the previous one. firstDay
 * is shared with FoxScheduleGridCellAdapter, so both grids start from the same date.
 */
package com.welvivel.fox.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The month grid of the main page's calendar, weeks starting on Sunday. Each cell is a
 * RelativeLayout whose child 0 is the day TextView. Days of the neighbouring months fill the
 * first and last week, greyed and tagged "false" so a tap on them is ignored. The selected day
 * (selectedDate of selectedMonth) is marked; onClick moves the mark to the tapped day.
 */
public class GridCellAdapter extends BaseAdapter {

	private static final int SELECTED = Color.parseColor("#ec680b");

	private final Context context;
	private final int textViewResourceId;
	/**
	 * One entry per cell: {day of month, 1 if the day is in this month, else 0}.
	 */
	private final List<int[]> days = new ArrayList<int[]>();
	private final int month, selectedDate, selectedMonth;
	private View selectedView;

	/**
	 * month and selectedMonth are 1-based; currentDay is today's day of the month.
	 */
	public GridCellAdapter(Context context, int textViewResourceId, int currentDay,
			int month, int year, int selectedDate, int selectedMonth) {
		this.context = context;
		this.textViewResourceId = textViewResourceId;
		this.month = month;
		this.selectedDate = selectedDate;
		this.selectedMonth = selectedMonth;
		Calendar cal = firstDay(month, year);
		// Counts the cells before day 1, from Sunday=1 to Saturday=7; a month starting on a
		// Wednesday gets 3.
		int lead = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int length = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Moves back to the Sunday that opens the first row, rolling into the previous month; 3
		// days before 1 March is 26 February.
		cal.add(Calendar.DAY_OF_MONTH, -lead);
		// Rounds up to whole weeks; for example, 3 leading cells and 31 days make 35 cells.
		int cells = (int) Math.ceil((lead + length) / 7.0) * 7;
		for (int i = 0; i < cells; i++) {
			// Cells with i from lead up to lead+length belong to this month; the others are
			// neighbouring days numbered by their own month.
			days.add(new int[] { cal.get(Calendar.DAY_OF_MONTH), i >= lead && i < lead + length ? 1 : 0 });
			// Calendar rolls across month ends, so the trailing cells continue with 1, 2, 3 of the
			// next month.
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	/** The first day of the 1-based month. */
	static Calendar firstDay(int month, int year) {
		Calendar cal = Calendar.getInstance();
		// clear() drops the current time and every other field, so the result is midnight of the
		// date set next.
		cal.clear();
		// Calendar months are 0-based, so the 1-based month is shifted; 3 becomes MARCH.
		cal.set(year, month - 1, 1);
		return cal;
	}

	@Override
	public int getCount() {
		return days.size();
	}

	@Override
	public Object getItem(int position) {
		return days.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] day = days.get(position);
		RelativeLayout cell = new RelativeLayout(context);
		cell.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		TextView text = new TextView(context);
		// Every day TextView carries the same id, so a caller can find it inside any cell.
		text.setId(textViewResourceId);
		text.setText(String.valueOf(day[0]));
		text.setGravity(Gravity.CENTER);
		text.setPadding(0, 8, 0, 8);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		cell.addView(text, lp);
		if (day[1] == 0) {
			cell.setTag("false");
			text.setTextColor(Color.LTGRAY);
		} else {
			text.setTextColor(Color.BLACK);
			// Only an in-month day is marked, so a neighbouring day with the same number is not,
			// and the year is not compared.
			if (day[0] == selectedDate && month == selectedMonth) {
				mark(text);
			}
		}
		return cell;
	}

	/** Marks the tapped day's TextView as the selection. */
	public void onClick(View view) {
		// Expects the day TextView, not the cell, because mark casts it to TextView.
		mark(view);
	}

	private void mark(View view) {
		// The previous selection goes back to a transparent background and black text.
		if (selectedView != null) {
			selectedView.setBackgroundColor(Color.TRANSPARENT);
			((TextView) selectedView).setTextColor(Color.BLACK);
		}
		selectedView = view;
		view.setBackgroundColor(SELECTED);
		((TextView) view).setTextColor(Color.WHITE);
	}
}
