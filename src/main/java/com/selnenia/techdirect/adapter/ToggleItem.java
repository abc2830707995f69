/*
 * A menu or list entry stored as a string map, so map-based adapters can read its title under
 * LABEL and its state under TOGGLE as "TRUE" or "FALSE". The id and title are also held in fields,
 * and toString returns the title.
 */
package com.selnenia.techdirect.adapter;

import java.util.HashMap;

public class ToggleItem extends HashMap<String, String> {

    public final static String LABEL = "label";
    public final static String TOGGLE = "toggle";

    private final Integer itemId;
    private final String title;

    public int getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }

    public ToggleItem(int id, String title, boolean toggle) {
        itemId = id;
        this.title = title;
        super.put(LABEL, title);
        super.put(TOGGLE, toggle ? "TRUE" : "FALSE");
    }

    @Override
    public String toString() {
        return getTitle();
    }
}
