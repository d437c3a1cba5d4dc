/*
 * Shows a dialog where the user picks a passenger count, a vehicle type and whether wheelchair
 * access is needed, starting from values passed in the arguments bundle under PASSENGERS, VEHICLE
 * and WHEELCHAIR. onCreateView fills three rows of toggle buttons from the app configuration. The
 * passenger row is filled first because the vehicle row shows only types whose passenger limit
 * fits the checked count. Each row's click handler checks just the clicked button in that row, and
 * a passenger change refills the vehicle row. The getters map checked buttons back to
 * configuration entries by position, and Done hands those values to the callback given to show
 * before dismissing.
 */
package com.ralvirex.premium.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvirex.premium.R;
import com.ralvirex.premium.TaxiProApp;
import com.ralvirex.premium.taxipro.model.Config;

import java.util.ArrayList;

public class BookingRequirementsFragment extends DialogFragment
{
	/**
	 * onCreateView reads these argument keys. A missing key gives 0, null or false, which leaves
	 * no matching button, so the first shown button is checked.
	 */
	public static final String PASSENGERS = "PASSENGERS";
	public static final String VEHICLE = "VEHICLE";
	public static final String WHEELCHAIR = "WHEELCHAIR";
	
	public interface DoneButtonClickListener
	{
		/**
		 * Receives the values read back from the checked buttons at the moment Done is pressed.
		 */
		void onDoneButtonClick(BookingRequirementsFragment requirements, int numPassengers, String vehicleType, boolean requireWheelchair);
	}

	private View rootView;
	/**
	 * Set only by the show overloads. While it is null, Done just dismisses the dialog.
	 */
	private DoneButtonClickListener onDoneButtonClick = null;
	
	/**
	 * Makes the No/Yes pair act like radio buttons: clicking an already checked button leaves it
	 * checked instead of toggling it off. Every child of llWheelchairButtons is cast to
	 * ToggleButton.
	 */
	private View.OnClickListener onWheelchairClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			LinearLayout wheelchairButtons = (LinearLayout)rootView.findViewById(R.id.llWheelchairButtons);
			
			for (int i = 0; i < wheelchairButtons.getChildCount(); i++)
			{
				ToggleButton btn = (ToggleButton)wheelchairButtons.getChildAt(i);
				if (btn.getId() == v.getId())
					btn.setChecked(true);
				else
					btn.setChecked(false);
			}
		}
	};
	
	/**
	 * Same radio-style behaviour for the passenger row, with an extra step afterwards because the
	 * passenger count limits which vehicles can be shown.
	 */
	private View.OnClickListener onPassengerClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			LinearLayout buttonList = (LinearLayout)rootView.findViewById(R.id.llPassengerButtons);
			
			for (int i = 0; i < buttonList.getChildCount(); i++)
			{
				ToggleButton btn = (ToggleButton)buttonList.getChildAt(i);
				if (btn.getId() == v.getId())
					btn.setChecked(true);
				else
					btn.setChecked(false);
			}
			
			// Passing the current type keeps that choice checked when it still fits the new count.
			// Otherwise the first button shown gets checked.
			populateVehicleTypes(getVehicleType());
		}
	};
	
	private View.OnClickListener onVehicleTypeClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			LinearLayout buttonList = (LinearLayout)rootView.findViewById(R.id.llVehicleTypeButtons);
			
			for (int i = 0; i < buttonList.getChildCount(); i++)
			{
				ToggleButton btn = (ToggleButton)buttonList.getChildAt(i);
				if (btn.getId() == v.getId())
					btn.setChecked(true);
				else
					btn.setChecked(false);
			}
		}
	};
	
	/**
	 * All three values are read before dismiss(), because the getters read the dialog's own views.
	 */
	private View.OnClickListener doneBtn_Click = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (onDoneButtonClick != null)
			{
				int numPassengers = getNumPassengers();
				String vehicleType = getVehicleType();
				boolean requireWheelchair = getWheelchairAccess();

				onDoneButtonClick.onDoneButtonClick(BookingRequirementsFragment.this, numPassengers, vehicleType, requireWheelchair);
			}
	
			dismiss();
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		rootView = inflater.inflate(R.layout.fragment_requirements, null);
		
		int numPassengers = getArguments().getInt(PASSENGERS);
		String vehicleType = getArguments().getString(VEHICLE);
		boolean requireWheelchair = getArguments().getBoolean(WHEELCHAIR);
		
		// populateVehicleTypes calls getNumPassengers, which reads the passenger buttons, so they
		// must be filled first.
		populatePassengerNumbers(numPassengers);
		populateVehicleTypes(vehicleType);
		populateWheelchairAccess(requireWheelchair);

		rootView.findViewById(R.id.btnDone).setOnClickListener(doneBtn_Click);
		
		return rootView;
	}
	
	/**
	 * Button i shows configuration entry i. Buttons past the end of the configuration list are
	 * hidden, and entries past the last button are never shown.
	 */
	private void populatePassengerNumbers(int numPassengers)
	{
		LinearLayout buttonList = (LinearLayout)rootView.findViewById(R.id.llPassengerButtons);
		ArrayList<Config.ValueDescriptionPair> passengers = TaxiProApp.getConfig().NUMBER_OF_PASSENGERS;
		boolean setValue = false;
		
    	if (passengers.size() > 0)
    	{
        	for (int i = 0; i < buttonList.getChildCount(); i++)
        	{
        		if (i < passengers.size())
        		{
        			((ToggleButton)buttonList.getChildAt(i)).setText(passengers.get(i).getDescription());
        			((ToggleButton)buttonList.getChildAt(i)).setTextOn(passengers.get(i).getDescription());
        			((ToggleButton)buttonList.getChildAt(i)).setTextOff(passengers.get(i).getDescription());
	        		// Matching is by number. For example, numPassengers 3 checks the button whose
	        		// entry number is 3, and if no entry matches, the fallback below checks button
	        		// 0.
	        		if (passengers.get(i).getNumber() == numPassengers)
	        		{
	    				((ToggleButton)buttonList.getChildAt(i)).setChecked(true);
	    				setValue = true;
	        		}
	        		else
	        			((ToggleButton)buttonList.getChildAt(i)).setChecked(false);
	
	        		buttonList.getChildAt(i).setOnClickListener(onPassengerClick);
        		}
        		else
        		{
        			buttonList.getChildAt(i).setVisibility(View.GONE);
        		}
        	}
    		buttonList.setWeightSum(passengers.size());
    	}
    	else
    	{
    		rootView.findViewById(R.id.llNumPassengers).setVisibility(View.GONE);
    	}
    	
    	// This also runs when the list is empty and the whole row is hidden. getNumPassengers then
    	// returns 1 without looking at the buttons.
    	if (!setValue)
    		((ToggleButton)buttonList.getChildAt(0)).setChecked(true);
	}
	
	/**
	 * Called at creation and again after each passenger click, so it must restore visibility as
	 * well as hide buttons.
	 */
	private void populateVehicleTypes(String vehicleType)
	{
		LinearLayout buttonList = (LinearLayout)rootView.findViewById(R.id.llVehicleTypeButtons);
		ArrayList<Config.VehicleType> vehicles = TaxiProApp.getConfig().VEHICLE_TYPES;
		int numPassengers = getNumPassengers();
		boolean setValue = false;
		int buttonCount = 0;
		
    	if (vehicles.size() > 0)
    	{   		
        	for (int i = 0; i < buttonList.getChildCount(); i++)
        	{
        		// A type is shown when its maximum reaches the current count, and a negative
        		// maximum always shows. With 5 passengers, a type with maximum 4 is hidden, while
        		// types with 6 or -1 stay.
        		if (i < vehicles.size()
        				&& (vehicles.get(i).getMaxPassengers() >= numPassengers
        				|| vehicles.get(i).getMaxPassengers() < 0))
        		{
        			((ToggleButton)buttonList.getChildAt(i)).setText(vehicles.get(i).getDescription());
        			((ToggleButton)buttonList.getChildAt(i)).setTextOn(vehicles.get(i).getDescription());
        			((ToggleButton)buttonList.getChildAt(i)).setTextOff(vehicles.get(i).getDescription());
        			((LinearLayout.LayoutParams)buttonList.getChildAt(i).getLayoutParams()).weight = vehicles.get(i).getDescription().length();
        			// Compared by server type ignoring case. A null vehicleType matches nothing.
        			if (vehicles.get(i).getServerType().equalsIgnoreCase(vehicleType))
        			{
        				((ToggleButton)buttonList.getChildAt(i)).setChecked(true);
		    			setValue = true;
        			}
        			else
        				((ToggleButton)buttonList.getChildAt(i)).setChecked(false);
        			
        			buttonCount += vehicles.get(i).getDescription().length();
        			buttonList.getChildAt(i).setOnClickListener(onVehicleTypeClick);
        			// A type hidden for a larger passenger count comes back here when the count
        			// drops again.
        			buttonList.getChildAt(i).setVisibility(View.VISIBLE);
        		}
        		else
        		{
        			// A hidden type can't stay the choice.
        			((ToggleButton)buttonList.getChildAt(i)).setChecked(false);
        			buttonList.getChildAt(i).setVisibility(View.GONE);
        		}
        	}
    		buttonList.setWeightSum(buttonCount);
    	}
    	else
    	{
    		// With no vehicle types the row is hidden, and getVehicleType returns an empty string.
    		rootView.findViewById(R.id.llVehicleType).setVisibility(View.GONE);
    	}
    	
    	// Falls back to the first button that is shown.
    	if (!setValue)
    		for (int i = 0; i < buttonList.getChildCount(); i++)
    			if (buttonList.getChildAt(i).getVisibility() == View.VISIBLE) {
    				((ToggleButton)buttonList.getChildAt(i)).setChecked(true);
    				break;
    			}
	}
	
	private void populateWheelchairAccess(boolean requireWheelchair)
	{
		// An empty facility name hides the wheelchair row. Otherwise the name becomes the row
		// label and the checked state comes from the argument.
		String wheelchairAccessName = TaxiProApp.getConfig().WHEELCHAIR_FACILITY;
		
		if (wheelchairAccessName.equals(""))
			rootView.findViewById(R.id.llWheelchair).setVisibility(View.GONE);
		else
		{
			((TextView)rootView.findViewById(R.id.lblWheelchairAccess)).setText(wheelchairAccessName);
			((ToggleButton)rootView.findViewById(R.id.btnWheelchairNo)).setChecked(!requireWheelchair);
			((ToggleButton)rootView.findViewById(R.id.btnWheelchairYes)).setChecked(requireWheelchair);
		}
		
		rootView.findViewById(R.id.btnWheelchairNo).setOnClickListener(onWheelchairClick);
    	rootView.findViewById(R.id.btnWheelchairYes).setOnClickListener(onWheelchairClick);
	}

	/**
	 * The callback is stored before showing so it is in place when Done is clicked.
	 */
	public void show(FragmentManager manager, String tag, DoneButtonClickListener callback)
	{
		onDoneButtonClick = callback;
		
		super.show(manager, tag);
	}
	
	public int show(FragmentTransaction trans, String tag, DoneButtonClickListener callback)
	{
		onDoneButtonClick = callback;
		
		return super.show(trans, tag);
	}
	
	/**
	 * Position i of the first checked button maps to passengers.get(i).getNumber(). It returns 1
	 * when the list is empty or no button is checked.
	 */
	public int getNumPassengers()
	{   		
    	ArrayList<Config.ValueDescriptionPair> passengers = TaxiProApp.getConfig().NUMBER_OF_PASSENGERS;
    	
    	// If we don't have any passengers to select, just default to one which is the default option anyway
    	if (passengers.size() == 0)
    		return 1;
    	
    	LinearLayout buttonList = (LinearLayout)rootView.findViewById(R.id.llPassengerButtons);
        for (int i = 0; i < buttonList.getChildCount(); i++)
        {
        	ToggleButton btn = (ToggleButton)buttonList.getChildAt(i);
        	if (btn.isChecked())
        	{
        		return passengers.get(i).getNumber();
        	}
        }
        
        return 1;
	}

	/**
	 * Position i of the first checked button maps to vehicles.get(i).getServerType(). The fallback
	 * to the first shown button normally keeps one checked when any type fits.
	 */
	public String getVehicleType()
	{   		
    	ArrayList<Config.VehicleType> vehicles = TaxiProApp.getConfig().VEHICLE_TYPES;
    		
    	// If we don't have any vehicle types to select, return an empty type
    	if (vehicles.size() == 0)
    		return "";
    	
    	LinearLayout buttonList = (LinearLayout)rootView.findViewById(R.id.llVehicleTypeButtons);
        for (int i = 0; i < buttonList.getChildCount(); i++)
        {
        	ToggleButton btn = (ToggleButton)buttonList.getChildAt(i);
        	if (btn.isChecked())
        		return vehicles.get(i).getServerType();
        }
        
        return "";
	}

	public boolean getWheelchairAccess()
	{
		// Only the Yes button is consulted, so an unchecked Yes means no wheelchair access is
		// required.
		return ((ToggleButton)rootView.findViewById(R.id.btnWheelchairYes)).isChecked();
	}
}
