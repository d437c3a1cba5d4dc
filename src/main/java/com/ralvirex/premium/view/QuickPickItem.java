/*
 * Immutable row data: the constructor sets all four final fields once, and the getters return them
 * unchanged.
 */
package com.ralvirex.premium.view;

/**
 * A navigation row of the quick-pick lists: icon, title, summary and the id reported on a tap.
 */
public class QuickPickItem {

    private final int icon;
    private final String title;
    private final String summary;
    /**
     * Any long is accepted, and nothing here checks that ids are unique across rows.
     */
    private final long id;

    public QuickPickItem(int icon, String title, String summary, long id) {

        this.icon = icon;
        this.title = title;
        this.summary = summary;
        this.id = id;
    }

    public int getIcon() {

        return icon;
    }

    public String getTitle() {

        return title;
    }

    public String getSummary() {

        return summary;
    }

    public long getId() {

        return id;
    }
}
