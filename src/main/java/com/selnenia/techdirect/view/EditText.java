package com.selnenia.techdirect.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * An EditText that shows an error as an icon at its end, as the app's TextView does.
 */
public class EditText extends android.widget.EditText {

    public EditText(Context context) {
        super(context);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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
