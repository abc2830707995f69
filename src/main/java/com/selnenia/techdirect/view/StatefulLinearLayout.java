package com.selnenia.techdirect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.selnenia.techdirect.R;

/**
 * A list row that carries a read state in its drawable state, so its background tells read rows
 * from unread ones.
 */
public class StatefulLinearLayout extends LinearLayout {
    private static final int[] STATE_READ = {R.attr.state_read};

    private boolean read;

    public StatefulLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRead(boolean read) {
        // Makes the background pick its drawable again after the flag changes.
        this.read = read;
        refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for the read state. mergeDrawableStates writes into that slot
        // and would run past the array without it.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (read) {
            mergeDrawableStates(state, STATE_READ);
        }
        return state;
    }
}
