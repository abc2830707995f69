package com.selnenia.techdirect.view;

import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each font file from the app's assets once and hands out the same Typeface after that.
 */
public class FontManager {
    /**
     * Created on first use, under the class lock in getInstance.
     */
    private static FontManager instance;

    private final Map<String, Typeface> fonts = new HashMap<String, Typeface>();

    public static synchronized FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    /**
     * Synchronized so two calls for the same path create its Typeface only once. The cache is
     * keyed by path and is never emptied.
     */
    public synchronized void setFont(TextView view, String fontPath) {
        Typeface typeface = fonts.get(fontPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(view.getContext().getAssets(), fontPath);
            fonts.put(fontPath, typeface);
        }
        view.setTypeface(typeface);
    }
}
