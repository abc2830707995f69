/*
 * Dispatch creation screen built on DetailsFragment. It lays out a five-page CreateViewPager
 * (technician, troubleshooting, contacts, shipping, info) and wires the bottom button to the
 * inherited validate listener. createInstance packs the dispatch data and the work order type into
 * the arguments, which CreatePagerAdapter receives whole. onCreateView sets the inherited mPager,
 * pagerAdapter and mProgressDialog and stores the button, and onActivityCreated attaches its
 * listener.
 */
package com.selnenia.techdirect.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnenia.techdirect.R;
import com.selnenia.techdirect.activity.BaseActivity;
import com.selnenia.techdirect.adapter.CreatePagerAdapter;
import com.selnenia.techdirect.api.DispatchData;
import com.selnenia.techdirect.fragment.page.ContactDispatchFragment;
import com.selnenia.techdirect.fragment.page.InfoFragment;
import com.selnenia.techdirect.fragment.page.ShippingDispatchFragment;
import com.selnenia.techdirect.fragment.page.TechnicianFragment;
import com.selnenia.techdirect.fragment.page.TroubleshootingDispatchFragment;
import com.selnenia.techdirect.util.Analytics;
import com.selnenia.techdirect.view.Button;
import com.selnenia.techdirect.view.CreateViewPager;

import java.util.ArrayList;

public class CreateDispatchDetailsFragment extends DetailsFragment {
    public static final String TAG = CreateDispatchDetailsFragment.class.getSimpleName();

    protected static final String WORK_ORDER_TYPE = "workOrderType";

    protected static final String LAYOUT_RESOURCE = "layoutResource";

    private Button button;

    /**
     * The type is stored as its ordinal, so reading it back depends on the order of the enum
     * constants; the dispatch data is stored as given, without a null check.
     */
    public static CreateDispatchDetailsFragment createInstance(final DispatchData dispatchData, final CreateWorkOrderFragment.WorkOrderType type) {
        CreateDispatchDetailsFragment fragment = new CreateDispatchDetailsFragment();
        Bundle args = new Bundle(2);
        args.putSerializable("dispatchData", dispatchData);
        args.putInt(WORK_ORDER_TYPE, type.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.title_create_dispatch);
        mProgressDialog = new ProgressDialog(getActivity());
        ((BaseActivity) getActivity()).initNavigation(false);
        View layout = inflater.inflate(R.layout.fragment_create_dispatch_pager, container, false);
        mPager = (CreateViewPager) layout.findViewById(R.id.pager);

        ArrayList<CreatePagerAdapter.DispatchPage> pageList = new ArrayList<>();
        pageList.add(new CreatePagerAdapter.DispatchPage(TechnicianFragment.class.getName(), R.string.dispatch_page_title_technician));
        pageList.add(new CreatePagerAdapter.DispatchPage(TroubleshootingDispatchFragment.class.getName(), R.string.dispatch_page_title_troubleshooting));
        pageList.add(new CreatePagerAdapter.DispatchPage(ContactDispatchFragment.class.getName(), R.string.dispatch_page_title_contacts));
        pageList.add(new CreatePagerAdapter.DispatchPage(ShippingDispatchFragment.class.getName(), R.string.dispatch_page_title_shipping));
        // Only the info page is built with the extra true flag.
        pageList.add(new CreatePagerAdapter.DispatchPage(InfoFragment.class.getName(), R.string.dispatch_page_title_info, true));

        // The arguments bundle is passed whole, so the pages can read dispatchData and
        // workOrderType from it.
        pagerAdapter = new CreatePagerAdapter(getChildFragmentManager(), container.getContext(), mPager, getArguments(), pageList);
        // One less than the page count, 4 here, so all five pages stay alive and input entered on
        // one page survives paging away.
        mPager.setOffscreenPageLimit(pageList.size() - 1);
        mPager.setAdapter(pagerAdapter);
        mPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin));
        mPager.setPageMarginDrawable(R.drawable.view_pager_margin);

        // Bundle.getInt returns 0 for a missing key, as with createInstance's arguments, and 0
        // passes the check below.
        int layoutRes = getArguments().getInt(LAYOUT_RESOURCE);
        if (layoutRes >= 0) {
            showPageWithLayout(layoutRes);
        }
        // Only looked up here; its listener is set in onActivityCreated.
        button = (Button) layout.findViewById(R.id.button);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        button.setOnClickListener(createValidateClickListener());
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.sendScreenView(getActivity().getApplicationContext(), TAG);
    }
}
