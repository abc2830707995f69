/*
 * Builds the pages of a tabbed form from a list of DispatchPage entries. Each entry holds a
 * fragment class name, a title string resource and an optional flag. getItem creates the named
 * fragment with its own copy of the shared argument bundle. getPageTitle puts a status icon in
 * front of each required page's title, choosing it by asking that page's PageFragment whether its
 * required fields are valid. instantiateItem caches fragments by position in mFragMap. destroyItem
 * removes one position from that cache, and finishUpdate clears it after each pager update.
 */
package com.selnenia.techdirect.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.ViewGroup;

import com.selnenia.techdirect.R;
import com.selnenia.techdirect.fragment.PageFragment;

import java.util.ArrayList;
import java.util.WeakHashMap;

import timber.log.Timber;

public class CreatePagerAdapter extends FragmentPagerAdapter {

    public final static String TAG = CreatePagerAdapter.class.getSimpleName();

    /**
     * Describes one page. Optional pages get a plain title, and required pages get the edit or
     * accept icon in front of their title.
     */
    public static class DispatchPage {
        public String fragmentClassName;
        public int titleStringID;
        public boolean optional = false;

        public DispatchPage(String fcn, int tid, boolean o) {
            fragmentClassName = fcn;
            titleStringID = tid;
            optional = o;
        }

        public DispatchPage(String fcn, int tid) {
            this(fcn, tid, false);
        }
    }
    /**
     * Holds the list exactly as the caller passed it, so changes the caller makes later are seen
     * by getCount and getItem.
     */
    final ArrayList<DispatchPage> pageList;

    /**
     * Maps a page position to the object returned by instantiateItem. Because finishUpdate clears
     * it, it only prevents repeated lookups within a single update pass.
     */
    final WeakHashMap<Integer, Object> mFragMap; // Should use SparseArray

    final Bundle mArguments;
    final Context mContext;
    /**
     * The container that getPageTitle passes to instantiateItem, since title requests come from
     * outside the pager's own instantiate calls.
     */
    final ViewGroup mViewGroup;

    Drawable mDrawableRequired;
    Drawable mDrawableDone;

    public CreatePagerAdapter(FragmentManager fm, Context context, ViewGroup viewGroup, Bundle args,
                              ArrayList<DispatchPage> pages) {
        super(fm);
        mContext = context;
        mViewGroup = viewGroup;

        // Both icons share one square bounds rectangle sized by pager_tab_icon. ImageSpan draws a
        // drawable at its bounds, so without bounds the icon would have no size.
        final Rect bounds = new Rect(0, 0,
                context.getResources().getDimensionPixelSize(R.dimen.pager_tab_icon),
                context.getResources().getDimensionPixelSize(R.dimen.pager_tab_icon));

        mDrawableRequired = context.getResources().getDrawable(R.drawable.ic_action_edit);
        mDrawableRequired.setBounds(bounds);

        mDrawableDone = context.getResources().getDrawable(R.drawable.ic_action_accept);
        mDrawableDone.setBounds(bounds);

        pageList = pages;
        mFragMap = new WeakHashMap<Integer, Object>();
        mArguments = args;
    }

    /**
     * Meant to find the page showing the given layout; no page is matched,
     * so this always returns -1.
     * @param layoutID the layout to look for
     * @return -1
     */
    public int pageShowingLayout(final int layoutID) {
        int pageNumber = 0;
        for (DispatchPage page : pageList) {
           pageNumber++;
        }
        return -1; //no such layout visible
    }

    @Override
    public Fragment getItem(int position) {
        // Copies the template bundle so each fragment gets its own arguments, and a fragment
        // changing its bundle does not affect the other pages.
        final Bundle args = new Bundle(mArguments);
        // Fragment.instantiate creates the fragment by reflection from the class name, so the
        // class must be a Fragment with a public no-argument constructor.
        return Fragment.instantiate(mContext, pageList.get(position).fragmentClassName, args);
    }

    @Override
    public int getCount() {
        return pageList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {

        final DispatchPage p = pageList.get(position);
        final String string = mContext.getString(p.titleStringID);
        CharSequence s = string;
        if (!p.optional) {
            // Adds two leading spaces. The image span replaces the first character, and the second
            // keeps a gap, so "Notes" becomes icon, space, "Notes".
            final String pageTitle = "  " + string;

            final SpannableStringBuilder sb = new SpannableStringBuilder(pageTitle);
            Drawable drawable = mDrawableRequired;
            boolean isValid = false;

            // Gets the fragment from the cache or from the pager. Every non-optional page must
            // therefore use a PageFragment subclass, or this cast throws.
            final PageFragment frag = (PageFragment) instantiateItem(mViewGroup, position);
            // A null fragment leaves isValid false, so the page keeps the edit icon.
            if (frag != null) {
                isValid = frag.requiredFieldsValid();
            }
            if (isValid) {
                drawable = mDrawableDone;
            }

            final ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            // The span covers only index 0, one of the padding spaces. EXCLUSIVE_EXCLUSIVE stops
            // it from growing over text inserted at either edge.
            sb.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s = sb;
        }
        return s;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Timber.d("destroyItem: " + container.toString() + " at " + position);
        super.destroyItem(container, position, object);
        // Removes the cached entry so a later instantiateItem call for this position cannot hand
        // back the destroyed fragment.
        mFragMap.remove(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment;
        if (mFragMap.containsKey(position)) {
            fragment = mFragMap.get(position);
        } else {
            fragment = super.instantiateItem(container, position);
            mFragMap.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        // Clears the cache after the parent commits its pending fragment transaction. The next
        // instantiateItem call goes back to the parent, which looks up the fragment that already
        // exists.
        mFragMap.clear();
    }
}
