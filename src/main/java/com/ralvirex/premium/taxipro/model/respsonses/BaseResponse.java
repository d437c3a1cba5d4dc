/*
 * Base for parsed service replies. fromJSON hands each JSON parse event to parseBase. parseBase
 * runs the subclass's initialise once, starts a list item whenever the list array moves to a new
 * index, and handles the top-level Status and the Messages array itself. Every other event goes to
 * the subclass's parse.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import com.ralvirex.premium.taxipro.model.entities.Action;
import com.ralvirex.premium.taxipro.model.entities.JSON;
import com.ralvirex.premium.taxipro.model.entities.ResponseMessage;

public abstract class BaseResponse {

	private boolean success;
	private ResponseMessage message;
	private boolean initialised;
	/**
	 * Starts at -1, so the first list element, at index 0, always counts as a new item.
	 */
	private int lastIndex = -1;
	/**
	 * Defaults to "Content". Subclasses can change it through setListName before parsing.
	 */
	private String listName = "Content";

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public ResponseMessage getMessage() {
		return message;
	}

	public void setMessage(ResponseMessage message) {
		this.message = message;
	}

	public void fromJSON(String json) {
		JSON.parse(json, parseHandler);
	}

	private Action<JSON.JSONParseEvent> parseHandler = new Action<JSON.JSONParseEvent>() {
		@Override
		public void run(JSON.JSONParseEvent value) {
			parseBase(value);
		}
	};

	private void parseBase(JSON.JSONParseEvent value) {
		String name = value.getName();
		String val = value.getValue().toString();
		String arrayName = value.getArrayName();

		// initialise runs lazily on the first event only, so a reply that yields no events never
		// calls it.
		if (!initialised) {
			initialised = true;
			initialise();
		}

		// a new index in the list array starts a new list item
		if (arrayName != null && arrayName.equals(listName) && lastIndex != value.getArrayIndex()) {
			lastIndex = value.getArrayIndex();
			addListItem();
		}

		// Only a top-level Status sets success. A Status inside an array falls through to parse,
		// where BookingListResponse reads it as a booking status.
		if (arrayName == null && name.equalsIgnoreCase("Status"))
		{
			success = val.equalsIgnoreCase("SUCCESS");
		}
		else if(name.equalsIgnoreCase("Code") && arrayName != null && arrayName.equalsIgnoreCase("Messages"))
		{
			// Code, Details, Summary and Url from any Messages entry all write into one lazily
			// created ResponseMessage. With several entries, the later values replace the earlier
			// ones.
			if(message == null)
				message = new ResponseMessage();
			
			message.setCode(val);
		}
		else if(name.equalsIgnoreCase("Details") && arrayName != null && arrayName.equalsIgnoreCase("Messages"))
		{
			if(message == null)
				message = new ResponseMessage();
			
			message.setDetails(val);
		}
		else if(name.equalsIgnoreCase("Summary") && arrayName != null && arrayName.equalsIgnoreCase("Messages"))
		{
			if(message == null)
				message = new ResponseMessage();
			
			message.setSummary(val);
		}
		else if(name.equalsIgnoreCase("Url") && arrayName != null && arrayName.equalsIgnoreCase("Messages"))
		{
			if(message == null)
				message = new ResponseMessage();
			
			message.setUrl(val);
		}
		else
			parse(value);
	}

	protected abstract void initialise();

	public abstract void addListItem();

	public abstract void parse(JSON.JSONParseEvent jsonParseEvent);

	protected String getListName() {
		return listName;
	}

	protected void setListName(String value) {
		listName = value;
	}
}
