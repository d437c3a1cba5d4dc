/*
 * Holds the bookings and a single footer row object in one list that backs MyBookingsAdapter. Each
 * load switches the footer to progress and requests page + 1 with PAGE_SIZE rows. When the reply
 * comes, the footer is removed, the bookings are appended, and the footer is added again only
 * while another page may exist. The page counter advances only on success, so a failed load
 * retries the same page. The host must implement MyBookingsAdapter.BookingActionListener.
 */
package com.ralvirex.premium.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.BookingDescription;
import com.ralvirex.premium.taxipro.model.requests.BookingListRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.taxipro.model.respsonses.BookingListResponse;
import com.ralvirex.premium.view.MyBookingsAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's bookings, a page at a time. The footer row shows progress while a page loads and
 * "show more" while a full page suggests there are more; tapping it loads the next page. The
 * row buttons go to the host activity.
 */
public class MyBookingsFragment extends DialogFragment implements AdapterView.OnItemClickListener {

	/**
	 * A reply with exactly this many rows suggests there may be more: 10 rows keep the footer, 7
	 * rows end the list, and a final page of exactly 10 costs one extra request that returns an
	 * empty page.
	 */
	private static final int PAGE_SIZE = 10;

	private final List<Object> rows = new ArrayList<Object>();
	/**
	 * A single instance found by identity, so it can be removed and put back at the end.
	 */
	private final MyBookingsAdapter.FooterRow footer = new MyBookingsAdapter.FooterRow();
	private MyBookingsAdapter adapter;
	/**
	 * The number of pages loaded so far. The next request asks for page + 1, so the first request
	 * is for page 1.
	 */
	private int page = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(R.string.my_bookings);
		View rootView = inflater.inflate(R.layout.fragment_my_bookings, null);

		// Reset on every view rebuild, because these fields outlive the view.
		rows.clear();
		page = 0;
		adapter = new MyBookingsAdapter(getActivity(), R.layout.list_item_booking_detail, rows);
		adapter.setBookingActionListener((MyBookingsAdapter.BookingActionListener) getActivity());

		ListView list = (ListView) rootView.findViewById(R.id.lstBookings);
		// The empty view shows only while rows is empty. The footer counts as a row, so the empty
		// view stays hidden during the first load.
		list.setEmptyView(rootView.findViewById(R.id.lblNoBookings));
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		loadNextPage();
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A footer tap is ignored while a page is loading, so only one request runs at a time.
		if (adapter.getItem(position) == footer && !footer.isProgress())
			loadNextPage();
	}

	/**
	 * Redraws the rows, e.g. after the host changed the status of a booking in the list.
	 */
	public void refreshList() {
		adapter.notifyDataSetChanged();
	}

	private void loadNextPage() {
		footer.setProgress(true);
		// The contains check keeps a second footer from being added.
		if (!rows.contains(footer))
			rows.add(footer);
		adapter.notifyDataSetChanged();

		BookingListRequest request = new BookingListRequest();
		request.setPage(page + 1);
		request.setPageSize(PAGE_SIZE);

		TaxiProApp.getCommunicator().makeRequest(request, new Action<BaseResponse>() {
			@Override
			public void run(BaseResponse value) {
				// A reply that arrives after the dialog has left its activity is dropped.
				if (getActivity() == null)
					return;

				// Removed before the bookings are appended, so that when it is added back it stays
				// last.
				rows.remove(footer);
				// A failed page keeps the "show more" row, so it can be tried again.
				boolean more = true;

				if (value != null && value.isSuccess()) {
					List<BookingDescription> bookings = ((BookingListResponse) value).getBookings();
					page++;
					// A null list counts as no more pages.
					more = bookings != null && bookings.size() == PAGE_SIZE;
					if (bookings != null)
						rows.addAll(bookings);
				} else if (value != null && value.getMessage() != null)
					Toast.makeText(getActivity(), value.getMessage().getDetails(), Toast.LENGTH_LONG).show();
				else
					Toast.makeText(getActivity(), R.string.error_server, Toast.LENGTH_LONG).show();

				if (more) {
					footer.setProgress(false);
					rows.add(footer);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
}
