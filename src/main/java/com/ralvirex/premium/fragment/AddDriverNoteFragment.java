/*
 * Holds the current note and an optional listener, both set before the dialog is shown. The text
 * box is filled from the note when the view is built, and either button closes the dialog.
 */
package com.ralvirex.premium.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvirex.premium.R;

/**
 * Edits the note for the driver. Save hands the typed text to the listener, cancel keeps the old
 * note.
 */
public class AddDriverNoteFragment extends DialogFragment implements View.OnClickListener {

	private View rootView;
	/**
	 * Read only in onCreateView, so a change made later does not show in an open dialog.
	 */
	private String driverNote;
	private AddDriverNoteClickListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(R.string.add_driver_note);
		rootView = inflater.inflate(R.layout.fragment_add_driver_note, null);
		((TextView) rootView.findViewById(R.id.txtDriverNote)).setText(driverNote);
		rootView.findViewById(R.id.btnSave).setOnClickListener(this);
		rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// Without a listener, Save just closes the dialog like Cancel. The text is passed exactly
		// as typed, without trimming.
		if (v.getId() == R.id.btnSave && listener != null)
			listener.onAddDriverNote(((TextView) rootView.findViewById(R.id.txtDriverNote)).getText().toString());

		// Reached by both buttons.
		dismiss();
	}

	public void setDriverNote(String driverNote) {
		this.driverNote = driverNote;
	}

	public void setAddDriverNoteListener(AddDriverNoteClickListener listener) {
		this.listener = listener;
	}

	public interface AddDriverNoteClickListener {
		void onAddDriverNote(String driverNote);
	}
}
