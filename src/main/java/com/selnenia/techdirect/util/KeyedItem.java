package com.selnenia.techdirect.util;

public interface KeyedItem {
    /**
     * @return A unique identifier for the item
     */
    String getKey();
}
