/*
 * Working replacement for thoughtbot ExpandableRecyclerView (not served), under the names the
 * app's code uses: a RecyclerView adapter of groups whose children show when a group is tapped
 * (expand) and hide on the next tap (collapse). Only what the app calls.
 */
package com.thoughtbot.expandablerecyclerview.models;

import android.os.Parcelable;

import java.util.List;

public class ExpandableGroup<T extends Parcelable> {
    private final String title;
    private final List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items;
    }

    /** getTitle() */
    public String c() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
