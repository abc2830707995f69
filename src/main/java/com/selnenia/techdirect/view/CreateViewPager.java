/*
 * A ViewPager for a multi-page form whose adapter must be a CreatePagerAdapter of PageFragment
 * pages. validateAndAdvance checks the current page. It then either moves forward one page, or, on
 * the last page, rechecks the earlier pages to decide whether the whole form is valid.
 * populateDispatch has every page write its fields into one DispatchData. Both methods cast the
 * adapter, so one must be set before they are called.
 */
package com.selnenia.techdirect.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.selnenia.techdirect.adapter.CreatePagerAdapter;
import com.selnenia.techdirect.api.DispatchData;
import com.selnenia.techdirect.fragment.PageFragment;

public class CreateViewPager extends ViewPager {

    public CreateViewPager(Context context) {
        super(context);
    }

    public CreateViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows validation errors and animates the page change.
     */
    public boolean validateAndAdvance() {
        return validateAndAdvance(true, true);
    }

    public boolean validateAndAdvance(boolean showValidationErrors, boolean animateToNextPage) {
        int current_index = getCurrentItem();
        CreatePagerAdapter adapter = (CreatePagerAdapter) getAdapter();

        PageFragment pageFragment = (PageFragment) adapter.instantiateItem(this, current_index);
        if (!pageFragment.requiredFieldsValid(showValidationErrors))
            return false;

        // Example: with 3 pages at index 2, pages 0 and 1 are rechecked, and the first invalid one
        // becomes current.
        if (current_index >= adapter.getCount() - 1) {
            // Check the previous pages for completeness
            for (int i=0; i< current_index; i++) {
                PageFragment page = (PageFragment) adapter.instantiateItem(this, i);
                if (!page.requiredFieldsValid(showValidationErrors)) {
                    setCurrentItem(i, animateToNextPage);
                    return false;
                }
            }
            return true;
        }

        setCurrentItem(current_index + 1, animateToNextPage);
        // Returns false after advancing because the form is not finished; true means only that all
        // pages passed on the last page.
        return false;
    }

    public void populateDispatch(DispatchData dispatchData) {
        // Let every page of the viewpager write its fields into the dispatch data
        ViewPager viewPager = this;
        CreatePagerAdapter adapter = (CreatePagerAdapter) viewPager.getAdapter();
        for (int i=0; i<adapter.getCount(); i++) {
            PageFragment pageFragment = (PageFragment) adapter.instantiateItem(viewPager, i);
            pageFragment.populateDispatch(dispatchData);
        }
    }
}
