/*
 * Navigation drawer entry stored as a string map under the LABEL, COUNTER and PREFIX keys, with
 * the id and title also kept in fields. All constructors lead into the four-argument one, and
 * toString returns the title.
 */
package com.selnenia.techdirect.activity;

import java.util.HashMap;

public class NavDrawerItem
        extends HashMap<String, String> {

    private final Integer itemId;
    private final String title;
    private final String prefix;

    public int getItemId() {
        return this.itemId;
    }

    public String getTitle() {
        return this.title;
    }

    public NavDrawerItem(int itemId, String title, int counter, String prefix) {
        // The int counter becomes its decimal string, so 3 becomes "3".
        this(itemId, title, String.valueOf(counter), prefix);
    }

    public NavDrawerItem(int itemId, String title, String counter) {
        // String.valueOf turns a null counter into the text "null", and the prefix defaults to
        // empty.
        this(itemId, title, String.valueOf(counter), "");
    }

    public NavDrawerItem(int itemId, String title, String counter, String prefix) {
        this.itemId = itemId;
        this.title = title;
        this.prefix = prefix;
        put(LABEL, title);
        put(COUNTER, counter);
        put(PREFIX, prefix);
    }

    @Override
    public String toString() {
        return getTitle();
    }

    public static final String LABEL = "label";
    public static final String COUNTER = "counter";
    public static final String PREFIX = "prefix";
}
