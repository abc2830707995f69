/*
 * Tech support case screen with a four-page pager (incident, troubleshooting, contact, shipping).
 * Its button validates the pages, copies their input into dispatchData and swaps in
 * TechSupportReviewFragment. createInstance makes sure a DispatchData exists and marks it editable
 * before storing it in the arguments. onCreateView reads the arguments, or the saved state when
 * there are none, and keeps its own dispatch through DispatchData.copyOrNew. onSaveInstanceState
 * writes that dispatch and layoutRes back under the same keys.
 */
package com.selnenia.techdirect.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnenia.techdirect.R;
import com.selnenia.techdirect.activity.BaseActivity;
import com.selnenia.techdirect.adapter.CreatePagerAdapter;
import com.selnenia.techdirect.api.DispatchData;
import com.selnenia.techdirect.fragment.page.ContactTechSupportFragment;
import com.selnenia.techdirect.fragment.page.IncidentFragment;
import com.selnenia.techdirect.fragment.page.ShippingFragment;
import com.selnenia.techdirect.fragment.page.TroubleshootingFragment;
import com.selnenia.techdirect.util.Analytics;
import com.selnenia.techdirect.view.Button;
import com.selnenia.techdirect.view.CreateViewPager;

import java.util.ArrayList;

public class CreateTechSupportCaseDetailsFragment extends DetailsFragment {
    public static final String TAG = CreateTechSupportCaseDetailsFragment.class.getSimpleName();

    private static final String WORK_ORDER_TYPE = "workOrderType";

    protected static final String LAYOUT_RESOURCE = "layoutResource";

    private int layoutRes;
    private DispatchData dispatchData;
    private CreateWorkOrderFragment.WorkOrderType type;

    private Button button;

    public static CreateTechSupportCaseDetailsFragment createInstance(DispatchData dispatchData, CreateWorkOrderFragment.WorkOrderType type) {
        CreateTechSupportCaseDetailsFragment fragment = new CreateTechSupportCaseDetailsFragment();

        Bundle args = new Bundle(2);
        // A null dispatch is replaced by a new one. A passed-in object is changed in place, so the
        // caller's instance also becomes editable.
        if (dispatchData == null) {
            dispatchData = new DispatchData();
        }
        dispatchData.isEditable = true;
        args.putSerializable("dispatchData", dispatchData);
        args.putInt(WORK_ORDER_TYPE, type.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();

        // Falls back to the saved state when there are no arguments; if both are null, the
        // getSerializable call below throws a NullPointerException.
        if (args == null) {
            args = savedInstanceState;
        }
        dispatchData = (DispatchData) args.getSerializable("dispatchData");
        // The result becomes the field that the button listener fills and that onSaveInstanceState
        // saves.
        dispatchData = DispatchData.copyOrNew(dispatchData);

        getActivity().setTitle(R.string.title_create_tech_support_case);
        mProgressDialog = new ProgressDialog(getActivity());
        ((BaseActivity) getActivity()).initNavigation(false);
        View layout = inflater.inflate(R.layout.fragment_create_dispatch_pager, container, false);
        mPager = (CreateViewPager) layout.findViewById(R.id.pager);

        ArrayList<CreatePagerAdapter.DispatchPage> pageList = new ArrayList<>();
        pageList.add(new CreatePagerAdapter.DispatchPage(IncidentFragment.class.getName(), R.string.tech_support_case_page_title_incident_information));
        pageList.add(new CreatePagerAdapter.DispatchPage(TroubleshootingFragment.class.getName(), R.string.tech_support_case_page_title_troubleshooting));
        pageList.add(new CreatePagerAdapter.DispatchPage(ContactTechSupportFragment.class.getName(), R.string.tech_support_case_page_title_contact));
        pageList.add(new CreatePagerAdapter.DispatchPage(ShippingFragment.class.getName(), R.string.dispatch_page_title_shipping));

        // The pages get the same bundle this fragment read, which may be the saved state rather
        // than the original arguments.
        pagerAdapter = new CreatePagerAdapter(getChildFragmentManager(), container.getContext(), mPager, args, pageList);
        mPager.setOffscreenPageLimit(pageList.size() - 1);
        mPager.setAdapter(pagerAdapter);
        mPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin));
        mPager.setPageMarginDrawable(R.drawable.view_pager_margin);

        // Kept in a field so onSaveInstanceState can store it; a missing key reads as 0, which
        // passes the check.
        layoutRes = args.getInt(LAYOUT_RESOURCE);
        if (layoutRes >= 0) {
            showPageWithLayout(layoutRes);
        }

        button = (Button) layout.findViewById(R.id.button);

        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.sendScreenView(getActivity().getApplicationContext(), TAG);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same keys as createInstance uses, so a restore with null arguments reads these values
        // back in onCreateView.
        outState.putInt(LAYOUT_RESOURCE, layoutRes);
        outState.putSerializable("dispatchData", dispatchData);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        button.setOnClickListener(createValidateClickListener());
    }

    @Override
    protected View.OnClickListener createValidateClickListener() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is written unless all pages validate; on success the pages' input goes
                // into dispatchData and that same object is handed to the review screen.
                if (mPager.validateAndAdvance(true, true)) {
                    mPager.populateDispatch(dispatchData);
                    advanceToNextFragment(dispatchData);
                }
            }
        };

    }

    @Override
    public void advanceToNextFragment(DispatchData dispatch) {
        // The review fragment replaces this screen in the content frame under its own TAG.
        Fragment fragment = TechSupportReviewFragment.createInstance(dispatch);
        ((BaseActivity) getActivity()).swapContentFrame(fragment, TechSupportReviewFragment.TAG, true);
    }
}
