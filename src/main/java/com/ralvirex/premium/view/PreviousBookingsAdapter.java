/*
 * Lists past bookings with pickup above dropoff, alternating two row layouts by position. Rows
 * with a dropoff show a swap button pair. Tapping either button plays shift and spin animations on
 * the row, and only when the spin ends are pickup and dropoff exchanged on the booking itself and
 * the list redrawn.
 */
package com.ralvirex.premium.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvirex.premium.R;
import com.ralvirex.premium.taxipro.model.entities.Address;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.entities.NewFormatAddress;

import java.util.List;

public class PreviousBookingsAdapter extends ArrayAdapter<BookingDescription> {
	
	public PreviousBookingsAdapter(Context context, int resource,
			List<BookingDescription> objects) {
		super(context, resource, objects);
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View v = convertView;
		BookingDescription item = getItem(position);
		int type = getItemViewType(position);
		
		// Even positions use the alt layout and odd ones the plain layout, matching
		// getItemViewType.
		if (v == null)
			if(type == 0)
				v = View.inflate(getContext(), R.layout.list_item_previous_booking_alt, null);
			else
				v = View.inflate(getContext(), R.layout.list_item_previous_booking, null);
		
		NewFormatAddress newPickup = NewFormatAddress.parseFromOldAddress(item.getPickup());
		
		((TextView)v.findViewById(R.id.lblPickup)).setText(newPickup.getTwoLinesWithBold());
		
		if(item.getDropoff() != null && !item.getDropoff().getAddressText().equals("")) {
			NewFormatAddress newDropoff = NewFormatAddress.parseFromOldAddress(item.getDropoff());

			((TextView)v.findViewById(R.id.lblDropoff)).setText(newDropoff.getTwoLinesWithBold());
			
			v.findViewById(R.id.btnSwap).setVisibility(View.VISIBLE);
			v.findViewById(R.id.btnSwapFake).setVisibility(View.VISIBLE);
		} else {
			((TextView)v.findViewById(R.id.lblDropoff)).setText(getContext().getString(R.string.as_directed));
			
			// INVISIBLE rather than GONE keeps the buttons' space, so rows without a dropoff keep
			// the same layout.
			v.findViewById(R.id.btnSwap).setVisibility(View.INVISIBLE);
			v.findViewById(R.id.btnSwapFake).setVisibility(View.INVISIBLE);
		}
		
		// Final copy so the click handlers animate this row's own views; position is captured the
		// same way.
		final View swapView = v;
		
		v.findViewById(R.id.btnSwap).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				swapItems(swapView, position);
			}
		});
		
		v.findViewById(R.id.btnSwapFake).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				swapItems(swapView, position);
			}
		});
		
		return v;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Parity gives type 0 for even rows and 1 for odd ones, so row 3 is type 1.
		return position % 2;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	private void swapItems(View v, final int position) {
		Animation rotate = AnimationUtils.loadAnimation(this.getContext(), R.anim.spin_180);
		Animation shiftDown = AnimationUtils.loadAnimation(this.getContext(), R.anim.shift_down);
		Animation shiftUp = AnimationUtils.loadAnimation(this.getContext(), R.anim.shift_up);
		
		shiftDown.setFillEnabled(true);
		shiftUp.setFillEnabled(true);
		
		rotate.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			// The swap waits for the spin to finish, then exchanges the addresses on the booking
			// at the captured position and refreshes, so the row is rebound in the new order.
			@Override
			public void onAnimationEnd(Animation animation) {
				BookingDescription item = getItem(position);
				
				Address dropoff = item.getDropoff();
				Address pickup = item.getPickup();
				
				item.setDropoff(pickup);
				item.setPickup(dropoff);

				notifyDataSetChanged();
			}
		});
		
		// Pickup slides down and dropoff slides up while the button spins; only the spin carries
		// the listener.
		v.findViewById(R.id.lblPickup).startAnimation(shiftDown);
		v.findViewById(R.id.lblDropoff).startAnimation(shiftUp);
		v.findViewById(R.id.btnSwap).startAnimation(rotate);
	}
	
}
