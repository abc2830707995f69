package com.selnenia.techdirect.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.widget.CursorAdapter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.selnenia.techdirect.R;
import com.selnenia.techdirect.api.DispatchData;
import com.selnenia.techdirect.fragment.base.BaseFragment;
import com.selnenia.techdirect.util.KeyedItem;
import com.selnenia.techdirect.view.EditText;
import com.selnenia.techdirect.view.Spinner;
import com.selnenia.techdirect.view.TextView;

import java.util.ArrayList;

/**
 * Base for form pages that copy user input into a DispatchData. Pages can be shown inline or, with
 * the "popup" argument, as a dialog with a save button.
 */
public abstract class PageFragment extends BaseFragment {
    public static final String TAG = PageFragment.class.getSimpleName();

    /**
     * Static, so every page shares one icon, and it is reloaded and re-bounded on each
     * onActivityCreated.
     */
    protected static Drawable mErrorIcon;

    protected DispatchData mDispatchData;
    protected ViewGroup mLayout;

    protected ArrayAdapter<String> mEmptyAdapter;

    protected View.OnClickListener mInfoClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();

        if (savedInstanceState == null) {
            // Works on a copy (or a new object) of the "dispatchData" argument, so edits here do
            // not touch the caller's instance until save returns it.
            mDispatchData = DispatchData.copyOrNew((DispatchData) args.getSerializable("dispatchData"));
        } else {
            mDispatchData = (DispatchData) savedInstanceState.getSerializable("dispatchData");
        }

        mErrorIcon = getResources().getDrawable(R.drawable.indicator_input_error);
        // Bounds are set so the icon draws at its intrinsic size wherever it is passed to
        // setError.
        mErrorIcon.setBounds(new Rect(0, 0, mErrorIcon.getIntrinsicWidth(), mErrorIcon.getIntrinsicHeight()));

        // An adapter with no items, using the same styled item and dropdown layouts as the other
        // spinners.
        mEmptyAdapter = new ArrayAdapter<>(getActivity(), R.layout.styled_spinner_item, new ArrayList<String>());
        mEmptyAdapter.setDropDownViewResource(R.layout.styled_spinner_dropdown_item);

        // Shows an info dialog for the tapped view. The title comes from its content description
        // and the body from its tag, which must be non-null.
        mInfoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(v.getContentDescription());
                SpannableString s = new SpannableString(v.getTag().toString());
                // Turns web URLs in the tag text into links. LinkMovementMethod below is what
                // makes those links respond to taps.
                Linkify.addLinks(s, Linkify.WEB_URLS);
                TextView textView = new TextView(getActivity());
                textView.setFont(R.string.font_museo_sans_100);
                textView.setText(s);
                textView.setPadding(40, 40, 40, 40);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                builder.setView(textView);
                builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        };

        // Popup mode depends on getDialog() and getTargetFragment() being non-null. The result
        // reaches the caller through the target fragment, not through an activity result.
        if (args.containsKey("popup") && args.getBoolean("popup")) {
            View save = mLayout.findViewById(R.id.save_button);

            if (save != null) {
                save.setVisibility(View.VISIBLE);

                save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Errors are shown here, and nothing is populated or returned until every
                        // required field passes.
                        if (requiredFieldsValid(true)) {
                            populateDispatch(mDispatchData);

                            Intent intent = new Intent();
                            intent.putExtra("dispatchData", mDispatchData);

                            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);

                            getDialog().dismiss();
                        }
                    }
                });
            }

            getDialog().setTitle(getTitleResource());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("dispatchData", mDispatchData);
    }

    /**
     * Get the title resource for display when this fragment is popped up.
     *
     */
    protected abstract int getTitleResource();

    /**
     * Copy all user form data into the given dispatch data.
     *
     * @param dispatchData the dispatch data object to populate.
     */
    public abstract void populateDispatch(DispatchData dispatchData);

    /**
     * Check all required fields for user completion.
     *
     * @param shouldSetErrors Whether to set errors on required fields.
     * @return True if the form is valid, false if some fields were invalid.
     */
    public abstract Boolean requiredFieldsValid(boolean shouldSetErrors);

    /**
     * Convenience method for checking fields with no errors or focus changes required.
     *
     * @return True if the form is valid, false if some fields were invalid.
     */
    public Boolean requiredFieldsValid() {
        // Validates without setting errors or moving focus.
        return requiredFieldsValid(false);
    }

    /**
     * Check a single EditText field for required values.
     *
     * @param resource        The R.id.* of the resource to check.
     * @param shouldSetErrors Whether to set errors on required fields.
     * @param changeFocus     Whether to change focus.
     * @return True if the field is valid, false if field is blank.
     */
    protected boolean checkEditTextEmpty(int resource, boolean shouldSetErrors, boolean changeFocus) {
        // Returns false when the view does not exist yet. Only a zero-length text counts as empty,
        // so whitespace passes.
        boolean valid = false;
        View view = getView();

        if (view != null) {
            EditText editText = (EditText) view.findViewById(resource);

            if (editText.getText().toString().length() == 0) {
                if (shouldSetErrors) {
                    editText.setError(mErrorIcon);

                    if (changeFocus) {
                        editText.requestFocus();
                    }
                }
            } else {
                if (shouldSetErrors) {
                    editText.clearError();
                }

                valid = true;
            }
        }

        return valid;
    }

    /**
     * Check a single Spinner field for required values.
     *
     * @param spinner         The spinner to check.
     * @param shouldSetErrors Whether to set errors on required fields.
     * @param changeFocus     Whether to change focus.
     * @return True if the field is valid, false if field is blank.
     */
    protected boolean checkSpinnerSelection(Spinner spinner, boolean shouldSetErrors, boolean changeFocus) {
        boolean valid = false;

        // A null selection returns false without showing any error. An item with a null key is
        // treated as the unselected placeholder.
        KeyedItem item = (KeyedItem) spinner.getSelectedItem();

        if (item != null) {
            if (item.getKey() == null) {
                if (shouldSetErrors) {
                    spinner.setError(mErrorIcon);

                    if (changeFocus) {
                        spinner.requestFocusFromTouch();
                    }
                }
            } else {
                if (shouldSetErrors) {
                    TextView textView = (TextView) spinner.getSelectedView();
                    textView.clearError();
                }

                valid = true;
            }
        }

        return valid;
    }

    protected boolean checkCursorSelection(Spinner spinner, boolean shouldSetErrors, boolean changeFocus) {
        boolean valid;
        Cursor cursor = (Cursor) spinner.getSelectedItem();

        // A missing cursor or an _ID of 0 or below counts as no selection. For example, a
        // placeholder row with _ID 0 fails.
        if (cursor == null || cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)) <= 0) {
            valid = false;

            if (shouldSetErrors) {
                spinner.setError(mErrorIcon);

                if (changeFocus) {
                    spinner.requestFocusFromTouch();
                }
            }
        } else {
            if (shouldSetErrors) {
                TextView textView = (TextView) spinner.getSelectedView();
                textView.clearError();
            }

            valid = true;
        }

        return valid;
    }

    protected void loadSpinnerValueFromTag(Spinner spinner, String valueKey, boolean shouldClearTag) {
        String tagValue = (String) spinner.getTag();
        Cursor c = setSpinnerValue(spinner, valueKey, tagValue);

        if (c != null && shouldClearTag) {
            // The tag is left unchanged
        }
    }

    /**
     * Set the given spinner to the first item with a value with the given key/valueKey.
     *
     * @param spinner  The spinner to modify.
     * @param valueKey The key of the item to search.
     * @param value    The value to find.
     * @return The Cursor for the newly selected item, null if the selection was not changed.
     */
    protected Cursor setSpinnerValue(Spinner spinner, String valueKey, String value) {
        // A null or empty value resets the spinner to position 0. If no row matches, the selection
        // is left unchanged and null is returned, and the same happens when the current row
        // already matches.
        Cursor cursor;
        Cursor ret = null;

        if (TextUtils.isEmpty(value)) {
            spinner.setSelection(0);
        } else {
            cursor = (Cursor) spinner.getSelectedItem();

            if (cursor == null) {
                // Falls back to the adapter's cursor when nothing is selected. Its position may
                // then be -1, which the check below catches before reading a column.
                cursor = ((CursorAdapter) spinner.getAdapter()).getCursor();
            }

            int fieldId = cursor.getColumnIndexOrThrow(valueKey);

            if (cursor.getPosition() < 0 || !cursor.getString(fieldId).equals(value)) {
                if (cursor.moveToFirst()) {
                    do {
                        if (cursor.getString(fieldId).equals(value)) {
                            // Spinner positions are one ahead of cursor rows. For example, cursor
                            // row 2 is selected as spinner position 3.
                            spinner.setSelection(cursor.getPosition() + 1);
                            ret = (Cursor) spinner.getSelectedItem();
                            break;
                        }
                    } while (!cursor.isLast() && cursor.moveToNext());
                }
            }
        }

        return ret;
    }
}
