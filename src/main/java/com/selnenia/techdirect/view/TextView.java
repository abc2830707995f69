package com.selnenia.techdirect.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * A TextView that takes the app's fonts by their string resource and shows an error as an icon at
 * its end.
 */
public class TextView extends android.widget.TextView {

    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The string resource holds the font's asset path. The Typeface is shared through FontManager.
     */
    public void setFont(int fontStringRes) {
        FontManager.getInstance().setFont(this, getContext().getString(fontStringRes));
    }

    /**
     * The icon takes the end slot and clears any start, top or bottom compound drawable on this
     * view.
     */
    public void setError(Drawable icon) {
        setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
    }

    /**
     * Removes every compound drawable, not only the error icon.
     */
    public void clearError() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }
}
