/*
 * Lays out one month as whole Sunday-first weeks: lead blank cells, then the days, then blanks to
 * finish the last row. getView builds each cell fresh. For a day, airingOn scans dateArray for a
 * date in this month and year, and a match makes the cell clickable, coloured and tagged with that
 * index. The marked cell is remembered in selectedView so the next onClick can restore its colour.
 */
package com.welvivel.fox.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvivel.fox.R;

import java.util.Calendar;

/**
 * The month grid of the episode schedule, weeks starting on Sunday. Days on which an airing of
 * dateArray ("dd/MM/yyyy hh:mm a") falls are TextViews with id calendar_day_gridcell, the day as
 * text and the tag "cell_<index into dateArray>", and their clicks go to the listener; the other
 * cells are plain. The selected day is marked; onClick moves the mark to the tapped day.
 */
public class FoxScheduleGridCellAdapter extends BaseAdapter {

	private static final int AIRING = Color.parseColor("#11a592");
	private static final int SELECTED = Color.parseColor("#ec680b");

	private final Context context;
	private final View.OnClickListener listener;
	private final int month, year, selectedDate, selectedMonth, lead, length;
	private final String[] dateArray;
	private View selectedView;

	/** month and selectedMonth are 1-based. */
	public FoxScheduleGridCellAdapter(Context context, View.OnClickListener listener,
			int month, int year, int selectedDate, int selectedMonth, String[] dateArray) {
		this.context = context;
		this.listener = listener;
		this.month = month;
		this.year = year;
		this.selectedDate = selectedDate;
		this.selectedMonth = selectedMonth;
		this.dateArray = dateArray;
		Calendar cal = GridCellAdapter.firstDay(month, year);
		// Counts the blank cells before day 1. DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so a
		// month starting on a Wednesday (4) gets 3 blanks.
		lead = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		length = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	@Override
	public int getCount() {
		// Rounds the blanks plus the days up to whole weeks; for example, 3 blanks and 31 days
		// make 34, giving 35 cells.
		return (int) Math.ceil((lead + length) / 7.0) * 7;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The index of the first airing on that day of this month, or -1. */
	private int airingOn(int day) {
		for (int i = 0; i < dateArray.length; i++) {
			// Reads only the part before the first space, split on "/" into day, month and year;
			// parseInt makes "05" equal 5. An entry not in that form throws.
			String[] dmy = dateArray[i].split(" ")[0].split("/");
			if (Integer.parseInt(dmy[0]) == day && Integer.parseInt(dmy[1]) == month
					&& Integer.parseInt(dmy[2]) == year)
				return i;
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new TextView on every call, since convertView is never reused.
		TextView cell = new TextView(context);
		cell.setGravity(Gravity.CENTER);
		cell.setPadding(0, 8, 0, 8);
		cell.setTextColor(Color.BLACK);
		// Maps a grid position to a day of the month; with 3 blanks, position 3 is day 1.
		// Positions outside 1..length stay blank and unclickable.
		int day = position - lead + 1;
		if (day < 1 || day > length)
			return cell;
		cell.setText(String.valueOf(day));
		int index = airingOn(day);
		if (index != -1) {
			cell.setId(R.id.calendar_day_gridcell);
			cell.setTag("cell_" + index);
			cell.setBackgroundColor(AIRING);
			cell.setTextColor(Color.WHITE);
			cell.setOnClickListener(listener);
			// Only an airing day can be preselected, and the year is not compared.
			if (day == selectedDate && month == selectedMonth)
				onClick(cell);
		}
		return cell;
	}

	/** Marks the tapped airing day as the selection. */
	public void onClick(View view) {
		// Only airing cells are marked, so the airing colour is what the old selection goes back
		// to.
		if (selectedView != null)
			selectedView.setBackgroundColor(AIRING);
		selectedView = view;
		view.setBackgroundColor(SELECTED);
	}
}
