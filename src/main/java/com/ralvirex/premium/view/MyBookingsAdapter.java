/*
 * Renders a list that mixes BookingDescription items with FooterRow markers, and each kind gets
 * its own recycled layout. Booking rows show pickup and dropoff, a price line, a localised status,
 * the booking time, a four-step status strip with one step highlighted, and action buttons chosen
 * by status. Button clicks go to an optional BookingActionListener along with the row position and
 * booking bound at render time. Footer rows carry only a progress flag, which picks between a
 * show-more row and a progress row.
 */
package com.ralvirex.premium.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class MyBookingsAdapter extends ArrayAdapter<Object> {

	private int expandedRow = -1;
	private BookingActionListener bookingActionListener = null;
	
	public MyBookingsAdapter(Context context, int resource,
			List<Object> objects) {
		super(context, resource, objects);
	}
	
	@Override
	public int getItemViewType(int position) {
		// Any item that is not a FooterRow is treated as a booking (type 0), and getView casts it
		// to BookingDescription.
		Object item = getItem(position);
		
		if(item instanceof FooterRow)
			return ((FooterRow)item).isProgress() ? 2 : 1;
		
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Types are 0 for a booking, 1 for a show-more footer and 2 for a progress footer.
		return 3;
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View v = convertView;
		
		int type = getItemViewType(position);
		
		// The layout is inflated only for a fresh row; a recycled one already matches the type
		// because getViewTypeCount keeps separate pools.
		if(v == null)
			if(type == 0)
				v = View.inflate(getContext(), R.layout.list_item_booking_detail, null);
			else if(type == 1)
				v = View.inflate(getContext(), R.layout.list_item_show_more, null);
			else
				v = View.inflate(getContext(), R.layout.list_item_progress, null);
		
		if(type == 0) {
			final BookingDescription item = (BookingDescription)getItem(position);
			
			NewFormatAddress newPickup = NewFormatAddress.parseFromOldAddress(item.getPickup());
			
			((TextView)v.findViewById(R.id.lblPickup)).setText(newPickup.getTwoLinesWithBold());
			
			// A missing dropoff, or one with empty text, is shown as the as-directed string.
			if(item.getDropoff() != null && !item.getDropoff().getAddressText().equals("")) {
				NewFormatAddress newDropoff = NewFormatAddress.parseFromOldAddress(item.getDropoff());
	
				((TextView)v.findViewById(R.id.lblDropoff)).setText(newDropoff.getTwoLinesWithBold());
			} else
				((TextView)v.findViewById(R.id.lblDropoff)).setText(getContext().getString(R.string.as_directed));
	
			String costingMethod = "";
			// A completed booking is labelled final before the pricing method is checked, so it
			// never shows as fixed or estimated; the amount likewise uses the confirmed price only
			// for completed bookings that have one, printed to two decimals, so 12.5 becomes
			// 12.50.
			if(item.getStatus() == BookingDescription.BookingStatus.COMPLETED)
				costingMethod = getContext().getString(R.string.final_brackets);
			else if(item.getPricingMethod().equals("fixed"))
				costingMethod = getContext().getString(R.string.fixed_brackets);
			else
				costingMethod = getContext().getString(R.string.estimated_brackets);
			
			((TextView)v.findViewById(R.id.lblCost)).setText(String.format("%s %.2f %s", item.getCurrency(), item.getStatus() == BookingDescription.BookingStatus.COMPLETED && item.getConfirmedPrice() != null ? item.getConfirmedPrice() : item.getPrice(), costingMethod));
			((TextView)v.findViewById(R.id.lblStatusDescription)).setText(String.format("%s %s", getContext().getString(R.string.status), getLocalisedString(item.getStatusLabel()).toLowerCase(Locale.UK)));
			
			// The pattern gives day, short month, year and 24-hour time in the default locale; the
			// lint check for that is suppressed on getView.
			SimpleDateFormat fmt = new SimpleDateFormat("dd MMM yyyy HH:mm");
			((TextView)v.findViewById(R.id.lblBookingDate)).setText(fmt.format(item.getBookingDate().getTime()));
			
			((TextView)v.findViewById(R.id.lblConfirmed)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.taxiicon_disabled, 0, 0);
			((TextView)v.findViewById(R.id.lblDispatched)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.taxiicon_disabled, 0, 0);
			((TextView)v.findViewById(R.id.lblOnBoard)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.taxiicon_disabled, 0, 0);
			((TextView)v.findViewById(R.id.lblComplete)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.taxiicon_disabled, 0, 0);
			
			// All four step icons were first reset to the disabled taxi, because a recycled row
			// may still highlight an earlier booking's step. Each case then lights one step and
			// sets all four buttons, and any other status lights none and offers only View.
			switch(item.getStatus()) {
				case CONFIRMED:
					((TextView)v.findViewById(R.id.lblConfirmed)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.taxiicon, 0, 0);
					v.findViewById(R.id.btnTrack).setVisibility(View.GONE);
					v.findViewById(R.id.btnView).setVisibility(View.VISIBLE);
					v.findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
					v.findViewById(R.id.btnRate).setVisibility(View.GONE);
					break;
				case DISPATCHED:
					((TextView)v.findViewById(R.id.lblDispatched)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.taxiicon, 0, 0);
					v.findViewById(R.id.btnTrack).setVisibility(View.VISIBLE);
					v.findViewById(R.id.btnView).setVisibility(View.GONE);
					v.findViewById(R.id.btnCancel).setVisibility(View.GONE);
					v.findViewById(R.id.btnRate).setVisibility(View.GONE);
					break;
				case PASSENGERONBOARD:
					((TextView)v.findViewById(R.id.lblOnBoard)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.taxiicon, 0, 0);
					v.findViewById(R.id.btnTrack).setVisibility(View.VISIBLE);
					v.findViewById(R.id.btnView).setVisibility(View.GONE);
					v.findViewById(R.id.btnCancel).setVisibility(View.GONE);
					v.findViewById(R.id.btnRate).setVisibility(View.GONE);
					break;
				case COMPLETED:
					((TextView)v.findViewById(R.id.lblComplete)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.taxiicon, 0, 0);
					v.findViewById(R.id.btnTrack).setVisibility(View.GONE);
					v.findViewById(R.id.btnView).setVisibility(View.VISIBLE);
					v.findViewById(R.id.btnCancel).setVisibility(View.GONE);
					v.findViewById(R.id.btnRate).setVisibility(View.VISIBLE);
					break;
				default:
					v.findViewById(R.id.btnTrack).setVisibility(View.GONE);
					v.findViewById(R.id.btnView).setVisibility(View.VISIBLE);
					v.findViewById(R.id.btnCancel).setVisibility(View.GONE);
					v.findViewById(R.id.btnRate).setVisibility(View.GONE);
					break;
			}
			
			// Built on every bind so it captures this row's position and booking; clicks do
			// nothing while no listener is set.
			View.OnClickListener clickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(bookingActionListener != null) {
						switch(v.getId()) {
							case R.id.btnTrack:
								bookingActionListener.onTrackClick(position, item);
								break;
							case R.id.btnView:
								bookingActionListener.onViewClick(position, item);
								break;
							case R.id.btnCancel:
								bookingActionListener.onCancelClick(position, item);
								break;
							case R.id.btnRate:
								bookingActionListener.onRateClick(position, item);
								break;
						}
					}
				}
			};
			
			v.findViewById(R.id.btnTrack).setOnClickListener(clickListener);
			v.findViewById(R.id.btnView).setOnClickListener(clickListener);
			v.findViewById(R.id.btnCancel).setOnClickListener(clickListener);
			v.findViewById(R.id.btnRate).setOnClickListener(clickListener);
		}
		
		return v;
	}

	/**
	 * Looks up a string resource named after the value in lower case without spaces, so "On Board"
	 * becomes onboard; if none is found or the lookup throws, the value is returned unchanged.
	 */
	private String getLocalisedString(String value) {
		String localisedText = value;
		try {
			int res = TaxiProApp.getResourceByName("string", value.toLowerCase(Locale.UK).replace(" ", ""));
			if(res != 0)
				localisedText = getContext().getString(res);
		} catch (Exception e) {
			
		}
		
		return localisedText;
	}
	
	/**
	 * List marker for the footer; progress true selects the progress layout, and false the
	 * show-more layout.
	 */
	public static class FooterRow {
		private boolean progress = false;
		
		public boolean isProgress() {
			return progress;
		}
		
		public void setProgress(boolean value) {
			progress = value;
		}
	}
	
	public int getExpandedRow() {
		return expandedRow;
	}
	
	/**
	 * Each callback receives the list position and booking captured when the row was bound.
	 */
	public interface BookingActionListener {
		public void onTrackClick(int position, BookingDescription booking);
		public void onViewClick(int position, BookingDescription booking);
		public void onCancelClick(int position, BookingDescription booking);
		public void onRateClick(int position, BookingDescription booking);
	}
	
	public void setBookingActionListener(BookingActionListener value) {
		bookingActionListener = value;
	}
	
}
