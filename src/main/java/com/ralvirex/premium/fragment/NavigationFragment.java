/*
 * Keeps a list of MenuItems that backs an ArrayAdapter using the two-line system layout.
 * invalidateMenu asks the host to fill a fresh MenuBuilder, keeps the visible items and refreshes
 * the adapter, and onCreateView calls it once the list is in place. Row taps and the back entry
 * both go to onNavigationItemSelected, with the back entry sending R.id.mnuBack. showBack
 * remembers the back entry's state so that it survives view rebuilds.
 */
package com.ralvirex.premium.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvirex.premium.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer menu. The host fills a Menu through onCreateNavigationMenu; its visible items are
 * listed with the title and, below it, the condensed title. Taps report the item id.
 */
public class NavigationFragment extends Fragment
        implements AdapterView.OnItemClickListener, View.OnClickListener {

    private View rootView;
    /**
     * Stored so that a show or hide called before the view exists takes effect when onCreateView
     * runs.
     */
    private boolean showBack = false;
    /**
     * The adapter reads this list directly, so any change to it must be followed by
     * notifyDataSetChanged.
     */
    private final List<MenuItem> items = new ArrayList<MenuItem>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_navigation, null);

        rootView.findViewById(R.id.mnuBack).setOnClickListener(this);
        rootView.findViewById(R.id.mnuBack).setVisibility(showBack ? View.VISIBLE : View.GONE);

        ListView lv = (ListView) rootView.findViewById(R.id.lstNavigation);

        // Passing text1 lets super.getView bind the item's toString there, and getView below then
        // overwrites it with the title.
        lv.setAdapter(new ArrayAdapter<MenuItem>(getActivity(),
                android.R.layout.simple_list_item_2, android.R.id.text1, items) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Reuses convertView through the superclass, so both texts and the second line's
                // visibility are reset for every row.
                View v = super.getView(position, convertView, parent);
                MenuItem item = getItem(position);
                CharSequence condensed = item.getTitleCondensed();
                TextView summary = (TextView) v.findViewById(android.R.id.text2);

                ((TextView) v.findViewById(android.R.id.text1)).setText(item.getTitle());
                // For example, an item whose title and condensed title are both "Home" shows one
                // line, while a condensed title that differs from the title shows two.
                summary.setText(condensed);
                // Without a condensed title of its own the item shows its title only.
                summary.setVisibility(condensed == null || condensed.toString()
                        .equals(String.valueOf(item.getTitle())) ? View.GONE : View.VISIBLE);

                return v;
            }
        });
        lv.setOnItemClickListener(this);

        // Runs after the adapter is set, because invalidateMenu reads it back from the ListView.
        invalidateMenu();

        return rootView;
    }

    /**
     * Rebuilds the list through the host. Before the view exists it does nothing, because
     * onCreateView builds the list.
     */
    public void invalidateMenu() {

        // With no view, the host is not asked to build a menu.
        if (rootView == null)
            return;

        // A fresh menu on every call, so items the host no longer adds disappear from the list.
        Menu menu = new MenuBuilder(getActivity());

        ((NavigationItemSelected) getActivity()).onCreateNavigationMenu(menu);

        items.clear();
        // Hidden items are skipped, so list positions count only the visible items, which is what
        // onItemClick indexes.
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).isVisible())
                items.add(menu.getItem(i));

        ListView lv = (ListView) rootView.findViewById(R.id.lstNavigation);

        ((ArrayAdapter<?>) lv.getAdapter()).notifyDataSetChanged();
    }

    public void showBackButton() {

        showBack = true;
        // Without a view, only the flag changes, and onCreateView applies it later.
        if (rootView != null)
            rootView.findViewById(R.id.mnuBack).setVisibility(View.VISIBLE);
    }

    public void hideBackButton() {

        showBack = false;
        // Same as in showBackButton: the view is updated only once it exists.
        if (rootView != null)
            rootView.findViewById(R.id.mnuBack).setVisibility(View.GONE);
    }

    /**
     * The position indexes the visible items as they stood at the last invalidateMenu.
     */
    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {

        ((NavigationItemSelected) getActivity())
                .onNavigationItemSelected(items.get(position).getItemId());
    }

    /**
     * The back entry sends its own view id, so a menu item with the same id would reach the host
     * as a back tap.
     */
    @Override
    public void onClick(View v) {

        ((NavigationItemSelected) getActivity()).onNavigationItemSelected(R.id.mnuBack);
    }

    /**
     * The host activity builds the menu and handles the taps.
     */
    public interface NavigationItemSelected {

        /**
         * Receives either a menu item's id or R.id.mnuBack.
         */
        void onNavigationItemSelected(int id);

        /**
         * Called by invalidateMenu with an empty menu. Items added here and left visible become
         * the rows, in the order they were added.
         */
        void onCreateNavigationMenu(Menu menu);
    }
}
