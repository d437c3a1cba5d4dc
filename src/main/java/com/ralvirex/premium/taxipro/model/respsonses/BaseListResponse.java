/*
 * Holds the records of list replies for its subclasses, and getFirst gives the one-record replies
 * their single result.
 */
package com.ralvirex.premium.taxipro.model.respsonses;

import java.util.ArrayList;
import java.util.List;

/**
 * A reply whose "Content" array holds records. Each new index adds the item from getNewItem(),
 * and the fields that follow fill current.
 */
public abstract class BaseListResponse<T> extends BaseResponse {

	/**
	 * Null until the first addListItem. Subclasses write through it without checking, so a field
	 * event that comes before any addListItem throws NullPointerException.
	 */
	protected T current;
	protected List<T> list;

	@Override
	protected void initialise() {
		list = new ArrayList<T>();
	}

	@Override
	public void addListItem() {
		current = getNewItem();
		list.add(current);
	}

	protected abstract T getNewItem();

	/**
	 * The single record of a one-record reply, null when there is none.
	 */
	protected T getFirst() {
		return list == null || list.isEmpty() ? null : list.get(0);
	}
}
