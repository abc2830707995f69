/*
 * Subclasses the platform RadioButton and passes its context and attribute constructors straight
 * through, adding nothing.
 */
package com.selnenia.techdirect.view;

import android.content.Context;
import android.util.AttributeSet;

public class RadioButton extends android.widget.RadioButton {

    public RadioButton(Context context) {
        super(context);
    }

    public RadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
