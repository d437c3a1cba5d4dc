/*
 * Shows a dialog with three scrolling lists for a date within the next 365 days, an hour and a
 * minute. Each row is a third of the list's height, so three rows are visible, and the middle row
 * is the choice. Each list has a blank entry at both ends, so when position p is the first one
 * shown, entry p+1 sits in the middle. When scrolling stops, the rows are nudged back into line.
 * OK builds selectedDate from the middle rows, ASAP uses the current time, and both then notify
 * the listener and dismiss. A date set with setSelectedDate before the view is created sets where
 * the lists start.
 */
package com.ralvirex.premium.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvirex.premium.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateTimePickerFragment extends DialogFragment implements AbsListView.OnScrollListener, View.OnClickListener
{
	private View rootView = null;
	private DateSelectedListener onDateSelectedListener;
	/**
	 * Each list starts and ends with a blank placeholder entry whose value is null, which shifts
	 * every real value down one position.
	 */
	private List<CalendarEntity<Calendar>> dates = new ArrayList<CalendarEntity<Calendar>>();
	private List<CalendarEntity<Integer>> hours = new ArrayList<CalendarEntity<Integer>>();
	private List<CalendarEntity<Integer>> minutes = new ArrayList<CalendarEntity<Integer>>();
	private Calendar selectedDate = null;
	
	public interface DateSelectedListener
	{
		void onDateSelected(Calendar selectedDate);
	}
	
	/**
	 * The no-argument constructor makes the blank padding rows, with a single-space label and a
	 * null value.
	 */
	private static class CalendarEntity<T>
	{
		public String description;
		public T value;
		public boolean selected;

		public CalendarEntity()
		{
			this.description = " ";
			this.value = null;
		}

		public CalendarEntity(String description, T value, boolean selected)
		{
			this.description = description;
			this.value = value;
			this.selected = selected;
		}
		
		public String getDescription() { return this.description; }
		public T getValue() { return this.value; }
		public boolean isSelected() { return this.selected; }
	}
	
	private class CalendarAdapter <T> extends ArrayAdapter<CalendarEntity<T>>
	{
		private List<CalendarEntity<T>> list;
		
		public CalendarAdapter (Context context, List<CalendarEntity<T>> list, boolean isForDate)
		{
			super(context, android.R.layout.simple_list_item_1, list);
			
			this.list = list;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TextView txt = (TextView)convertView;
			
			// Re-applied on every row bind so that a touch outside the dialog does not cancel it.
			getDialog().setCanceledOnTouchOutside(false);
			
			if (txt == null)
			{
				txt = (TextView)View.inflate(getContext(), R.layout.calendar_list_item, null);
			}
			
			// Blue marks the entries built as selected: today, the current hour and the current
			// minute, not the chosen values.
			txt.setTextColor(list.get(position).isSelected() ? Color.BLUE : Color.BLACK);
			// A height of a third of the list is what makes exactly three rows fill the list.
			txt.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getHeight() / 3));
			txt.setText(list.get(position).getDescription());
			
			return txt;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.calendar, null);
		
		// The dates list gets its leading blank here, while the hour and minute lists add theirs
		// inside their setup methods.
		dates.clear();
		dates.add(new CalendarEntity<Calendar>());
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		// The hour and minute lists start at the preset time if there is one, otherwise at now,
		// while blue still marks the current time.
		int highlightMinute = (selectedDate == null ? minute : selectedDate.get(Calendar.MINUTE));
		int highlightHour = (selectedDate == null ? hour : selectedDate.get(Calendar.HOUR_OF_DAY));
		setupDatesList();
		setupHourList(hour, highlightHour);
		setupMinuteList(minute, highlightMinute);
		
		rootView.findViewById(R.id.btnASAP).setOnClickListener(this);
		rootView.findViewById(R.id.btnOK).setOnClickListener(this);
		
		// smoothScrollToPosition needs laid-out lists, so the scroll to a preset date is posted to
		// run after layout.
		if (selectedDate != null)
		{
			rootView.post(new Runnable() 
			{
				@Override
				public void run()
				{
					updateCalendarView();
				}
			});
		}
		
		return rootView;
	}
	
	@SuppressLint("SimpleDateFormat")
	private void setupDatesList()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd");
		for (int i = 0; i < 365; i++)
		{
			// Each entry holds its own Calendar, which keeps the current time of day.
			// updateSelectedDate later changes that entry's Calendar in place.
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DATE, i);
			
			String description = (i == 0 ? getString(R.string.today) : sdf.format(cal.getTime()));
			dates.add(new CalendarEntity<Calendar>(description, cal, i == 0));
		}
		
		// Leave a blank space to prevent the list going over the buttons
		dates.add(new CalendarEntity<Calendar>());
		
		ListView list = (ListView)rootView.findViewById(R.id.listDates);
		CalendarAdapter<Calendar> adapter = new CalendarAdapter<Calendar>(getActivity(), dates, true);
		list.setAdapter(adapter);
		
		// If we have a selected date, it will be set in the updateCalendarView()
		// Otherwise, it will default to the first item in the list
		if (selectedDate == null)
			list.setSelection(0);
		else
			list.setSelection(findDate(selectedDate));
		
		list.setOnScrollListener(this);
	}

	private void setupHourList(int currentHour, int highlightHour)
	{
		hours.clear();
		hours.add(new CalendarEntity<Integer>());
		
		for (int i = 0; i < 24; i++)
		{
			hours.add(new CalendarEntity<Integer>((i < 10 ? "0" : "") + String.valueOf(i), Integer.valueOf(i), i == currentHour));
		}
		
		// Leave a blank space to prevent the list going over the buttons
		hours.add(new CalendarEntity<Integer>());
		
		ListView list = (ListView)rootView.findViewById(R.id.listHours);
		CalendarAdapter<Integer> adapter = new CalendarAdapter<Integer>(getActivity(), hours, true);
		list.setAdapter(adapter);
		// Position h at the top puts entry h+1, whose value is h, in the middle. For example, 14
		// shows the blank-offset row 15 labelled "14".
		list.setSelection(highlightHour);
		list.setOnScrollListener(this);
	}

	private void setupMinuteList(int currentMinute, int highlightMinute)
	{
		minutes.clear();
		minutes.add(new CalendarEntity<Integer>());
		
		for (int i = 0; i < 60; i++)
		{
			minutes.add(new CalendarEntity<Integer>((i < 10 ? "0" : "") + String.valueOf(i), Integer.valueOf(i), i == currentMinute));
		}
		
		// Leave a blank space to prevent the list going over the buttons
		minutes.add(new CalendarEntity<Integer>());
		
		ListView list = (ListView)rootView.findViewById(R.id.listMinutes);
		CalendarAdapter<Integer> adapter = new CalendarAdapter<Integer>(getActivity(), minutes, true);
		list.setAdapter(adapter);
		list.setSelection(highlightMinute);
		list.setOnScrollListener(this);
	}
	
	/**
	 * Matches on year, month and day only, and returns the entry index minus one, which is the
	 * position to put at the top. For example, tomorrow is entry 2 and gives 1. A date outside the
	 * list gives -1.
	 */
	private int findDate(Calendar date)
	{
		for (int i = 0; i < dates.size(); i++)
		{
			Calendar entryDate = dates.get(i).getValue();
			
			if (entryDate != null
					&& entryDate.get(Calendar.YEAR) == date.get(Calendar.YEAR)
					&& entryDate.get(Calendar.MONTH) == date.get(Calendar.MONTH)
					&& entryDate.get(Calendar.DATE) == date.get(Calendar.DATE))
				return i - 1;
		}
		
		return -1;
	}

	private void updateCalendarView()
	{
		int datePosition = findDate(DateTimePickerFragment.this.selectedDate);
		int selectedHour = DateTimePickerFragment.this.selectedDate.get(Calendar.HOUR_OF_DAY);
		int selectedMinute = DateTimePickerFragment.this.selectedDate.get(Calendar.MINUTE);
		
		ListView listDates = (ListView)rootView.findViewById(R.id.listDates);
		// Scrolls toward the end of the list but stops before the bound position would leave the
		// view.
		listDates.smoothScrollToPosition(dates.size(), datePosition);
		
		ListView listHours = (ListView)rootView.findViewById(R.id.listHours);
		listHours.smoothScrollToPosition(hours.size(), selectedHour);
		
		ListView listMinutes = (ListView)rootView.findViewById(R.id.listMinutes);
		listMinutes.smoothScrollToPosition(minutes.size(), selectedMinute);
	}
	
	/**
	 * Reads the first visible position of each list and takes the next entry. For example, a first
	 * visible hour position of 9 gives entry 10 and HOUR_OF_DAY 9.
	 */
	private void updateSelectedDate()
	{
		ListView listDates = (ListView)rootView.findViewById(R.id.listDates);
		int dateOffset = listDates.getFirstVisiblePosition();
		
		ListView listHours = (ListView)rootView.findViewById(R.id.listHours);
		int hourOffset = listHours.getFirstVisiblePosition();
		
		ListView listMinutes = (ListView)rootView.findViewById(R.id.listMinutes);
		int minuteOffset = listMinutes.getFirstVisiblePosition();
		
		// Adds one to skip the leading blank. The date entry's own Calendar is reused and changed,
		// so seconds and milliseconds stay as they were when the list was built.
		selectedDate = dates.get(dateOffset + 1).getValue();
		selectedDate.set(Calendar.HOUR_OF_DAY, hourOffset);
		selectedDate.set(Calendar.MINUTE, minuteOffset);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}

	/**
	 * Uses the offsets of the first two children and takes the one closer to zero. Once scrolling
	 * is idle, it scrolls by that offset over one second so that a row lines up with the top.
	 */
	@Override
	public void onScrollStateChanged(final AbsListView view, int scrollState)
	{
		if (view.getChildCount() > 0)
		{
			final Point point1 = new Point();
			Rect rect1 = new Rect();
			final Point point2 = new Point();
			Rect rect2 = new Rect();
			view.getChildVisibleRect(view.getChildAt(0), rect1, point1);
			view.getChildVisibleRect(view.getChildAt(1), rect2, point2);
			int scrollCorrection = (Math.abs(point1.y) > Math.abs(point2.y) ? point2.y : point1.y);
			
			// The correcting scroll ends in another idle state, which checks again and stops once
			// the offset is zero.
			if (scrollCorrection != 0 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			{
				final int y = scrollCorrection;
				view.post(new Runnable()
								{
									@Override
									public void run()
									{
										view.smoothScrollBy(y, 1000);
									}
								});
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		// Both buttons lead to the listener call and dismissal. Only the source of selectedDate
		// differs.
		switch (v.getId())
		{
			case R.id.btnASAP:
				selectedDate = Calendar.getInstance();
				break;
				
			case R.id.btnOK:
				updateSelectedDate();
				break;
		}
		
		if (onDateSelectedListener != null)
			onDateSelectedListener.onDateSelected(selectedDate);
		
		dismiss();
	}
	
	public Calendar getSelectedDate() 
	{
		return selectedDate;
	}

	/**
	 * Affects the starting position only if it is called before onCreateView.
	 */
	public void setSelectedDate(Calendar selectedDate) 
	{
		this.selectedDate = selectedDate;
	}
	
	public void setOnDateSelectedListener(DateSelectedListener onDateSelectedListener)
	{
		this.onDateSelectedListener = onDateSelectedListener;
	}
}
