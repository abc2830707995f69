package com.selnenia.techdirect.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * A Spinner whose error shows on its selected row, which is the app's TextView.
 */
public class Spinner extends android.widget.Spinner {

    /**
     * Only the two constructors for code and for XML inflation.
     */
    public Spinner(Context context) {
        super(context);
    }

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setError(Drawable icon) {
        // Only a selected row that is the app's TextView takes the icon. With no selection, or
        // another kind of row, nothing is shown.
        View selected = getSelectedView();
        if (selected instanceof TextView) {
            ((TextView) selected).setError(icon);
        }
    }
}
