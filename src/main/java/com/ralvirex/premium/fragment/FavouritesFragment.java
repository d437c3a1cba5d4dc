/*
 * Lists the favourite and recent places the session returns for the coordinates in the arguments.
 * Tapping an entry passes it to the hosting activity, and swiping deletes it. A swipe marks one
 * row on the adapter, and the adapter's delete callback removes the item locally and sends a
 * delete request for a favourite or a recent place. When the server replies, favourites are
 * reloaded and the list is rebuilt from the session.
 */
package com.ralvirex.premium.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiPro;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.Address;
import com.ralvirex.premium.taxipro.model.entities.PointOfInterest;
import com.ralvirex.premium.taxipro.model.requests.BaseRequest;
import com.ralvirex.premium.taxipro.model.requests.DeleteFavouriteRequest;
import com.ralvirex.premium.taxipro.model.requests.DeleteRecentRequest;
import com.ralvirex.premium.taxipro.model.respsonses.BaseResponse;
import com.ralvirex.premium.view.QuickBookAdapter;
import com.ralvirex.premium.view.SwipeDismissListViewTouchListener;

import java.util.ArrayList;
import java.util.List;

public class FavouritesFragment extends Fragment implements AdapterView.OnItemClickListener
{

	/**
	 * Shared with the adapter. bindList clears and refills this same instance so the adapter sees
	 * the changes.
	 */
	private final List<Object> list = new ArrayList<Object>();
	private View rootView;
	private double latitude;
	private double longitude;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_quick_pick, null);

		// Without a LATITUDE key both coordinates stay at 0.0.
		if (getArguments().containsKey("LATITUDE"))
		{
			latitude = getArguments().getDouble("LATITUDE");
			longitude = getArguments().getDouble("LONGITUDE");
		}

		ListView lv = (ListView) rootView.findViewById(R.id.lstPickList);
		bindList();
		final QuickBookAdapter adapter = new QuickBookAdapter(getActivity(), R.layout.list_item_quick_pick_navigation, R.layout.list_item_quick_pick_navigation,
				list);

		adapter.setShowFavourite(true);

		adapter.setLatitude(latitude);
		adapter.setLongitude(longitude);

		adapter.setOnRowDeletedListener(new QuickBookAdapter.OnRowDeletedListener()
		{
			@Override
			public void onRowDeleted(int position)
			{
				// A positive favourite id means a stored favourite. Otherwise the entry is deleted
				// as a recent place by its point-of-interest id.
				PointOfInterest fav = (PointOfInterest) list.get(position);
				list.remove(position);
				if (Integer.valueOf(fav.getFavouriteId()) > 0)
					deleteFavourite(Integer.valueOf(fav.getFavouriteId()));
				else
					deleteRecent(Integer.valueOf(fav.getPointOfInterestId()));
			}
		});

		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);

		SwipeDismissListViewTouchListener swipe = new SwipeDismissListViewTouchListener(lv, new SwipeDismissListViewTouchListener.DismissCallbacks()
		{
			@Override
			public void onDismiss(ListView listView, int[] reverseSortedPositions)
			{
				// Only the first dismissed position is marked. canDismiss refuses further swipes
				// while the adapter holds a row, which it does while getDeletedRow is not -1.
				adapter.setDeletedRow(reverseSortedPositions[0]);
				adapter.notifyDataSetChanged();
			}

			@Override
			public boolean canDismiss(int position)
			{
				return adapter.getDeletedRow() == -1;
			}
		});

		lv.setOnTouchListener(swipe);
		lv.setOnScrollListener(swipe.makeScrollListener());

		return rootView;
	}

	private void bindList()
	{
		list.clear();

		list.addAll(TaxiProApp.getSession().getAllFavouritesByLocation(latitude, longitude));
	}

	private void deleteFavourite(int favouriteId)
	{
		DeleteFavouriteRequest delete = new DeleteFavouriteRequest();
		delete.setFavouriteId(favouriteId);

		performDelete(delete);
	}

	private void deleteRecent(int recentId)
	{
		DeleteRecentRequest delete = new DeleteRecentRequest();
		delete.setRecentId(recentId);

		performDelete(delete);
	}

	/**
	 * The progress dialog closes as soon as the server replies, and the favourites reload and
	 * rebind follow afterwards through the callback.
	 */
	private void performDelete(BaseRequest request)
	{
		final ProgressDialog dlg = new ProgressDialog(getActivity());
		dlg.show();

		TaxiProApp.getCommunicator().makeRequest(request, new Action<BaseResponse>()
		{
			@Override
			public void run(BaseResponse value)
			{
				TaxiProApp.getFavourites(new Runnable()
				{
					@Override
					public void run()
					{
						// Rebuilds the list from the session once favourites are reloaded,
						// replacing the locally removed state.
						bindList();

						((QuickBookAdapter) ((ListView) rootView.findViewById(R.id.lstPickList)).getAdapter()).notifyDataSetChanged();
					}
				});

				dlg.dismiss();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View v, int position, long id)
	{
		// The selection is forwarded only when the hosting activity implements the handler
		// interface. Otherwise a tap does nothing.
		if (getActivity() instanceof QuickPickFragment.QuickPickActionHandler)
			((QuickPickFragment.QuickPickActionHandler) getActivity()).onAddressSelected((Address) listView.getAdapter().getItem(position), true);
	}

	@Override
	public void onResume()
	{
		// The hosting activity is cast to TaxiPro to set the popup title.
		super.onResume();

		((TaxiPro) getActivity()).setPopupTitle(getString(R.string.recents_favourites));
	}
}
