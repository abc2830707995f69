/*
 * Lists dispatches from the local content provider in a swipe-refresh list and lets the user open
 * an editable one for review. A CursorLoader feeds the cursor adapter, hides rows marked deleted
 * and sorts by _ordinal. A suggestion list under the search view saves the chosen search mode and
 * text in the default shared preferences, then calls initiateRefresh. Tapping an editable row
 * fetches that work order, then looks up its service tag, and only after that swaps in the review
 * fragment. A cancel button on the progress dialog marks the current callback as cancelled, so
 * replies that arrive later change nothing.
 */
package com.selnenia.techdirect.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.selnenia.techdirect.R;
import com.selnenia.techdirect.activity.BaseActivity;
import com.selnenia.techdirect.adapter.DisptachCursorAdapter;
import com.selnenia.techdirect.api.APIService;
import com.selnenia.techdirect.api.DispatchData;
import com.selnenia.techdirect.api.DispatchListExResponse;
import com.selnenia.techdirect.api.ServiceTagInfoResponse;
import com.selnenia.techdirect.fragment.base.SwipeListFragment;
import com.selnenia.techdirect.provider.Contract;
import com.selnenia.techdirect.util.Cancelable;
import com.selnenia.techdirect.util.Network;
import com.selnenia.techdirect.util.SimpleCancelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

public class DispatchesFragment extends SwipeListFragment
    implements LoaderManager.LoaderCallbacks<Cursor> {

  public static final String TAG = DispatchesFragment.class.getSimpleName();

  /**
   * The generated injection adapter writes this field directly, which is why it is package-private
   * and not private. Both remote calls made when opening a dispatch go through it.
   */
  @Inject APIService apiService;

  /**
   * onListItemClick reads isEditable and workorder by column name, so both must stay in this
   * projection.
   */
  private static final String[] PROJECTION = {
      "_id", "workorder", "serviceTag",
      "statusDescription", "createTimestamp",
      "customer", "isEditable"
  };

  private DisptachCursorAdapter dispatchAdapter;
  /**
   * Created once in onCreate and reused for every load. Each loadDispatch rebinds its cancel
   * button to the callback of that load.
   */
  private ProgressDialog mProgressDialog;
  /**
   * Holds the latest text typed into the search view, set in onQueryTextChange. A suggestion tap
   * or a close stores it. It is null until the user types.
   */
  private String mSearchQuery;
  private SearchView mSearchView;
  private MenuItem mMenuItemCreateDispatch;
  /**
   * Sits on top of the swipe list and is visible only while the search box has focus.
   */
  private ListView mListViewSuggestions;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mProgressDialog = new ProgressDialog(getActivity());
    setHasOptionsMenu(true);
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    Timber.d("list item click at pos:" + position + ", id:" + id);
    super.onListItemClick(l, v, position, id);
    // The item returned is the cursor moved to this row. isEditable is stored as text, and only
    // the exact string "true" counts, so "TRUE" or null makes the row read-only.
    Cursor c = (Cursor) l.getItemAtPosition(position);
    String isEditableString = c.getString(c.getColumnIndex("isEditable"));
    boolean isEditable = "true".equals(isEditableString);
    if (!isEditable) {
      Toast t = Toast.makeText(getActivity(), getString(R.string.dispatch_not_editable),
          Toast.LENGTH_LONG);
      t.show();
    } else {
      String workOrderNumber = c.getString(c.getColumnIndex("workorder"));
      loadDispatch(workOrderNumber);
    }
  }

  /**
   * Offline, only a message is shown and nothing is sent. Otherwise a new callback is made for
   * each call, so cancelling one load cannot suppress a later one.
   */
  private void loadDispatch(final String workOrderNumber) {
    if (!Network.isConnected(getActivity())) {
      ((BaseActivity) getActivity()).showMessage(getString(R.string.check_network));
    } else {
      final Callback<DispatchListExResponse> callback;
      callback = new DispatchListExResponseCallback(workOrderNumber);

      mProgressDialog.setMessage(getString(R.string.dispatch_loading));
      // setButton replaces the negative button on the shared dialog, so its listener always
      // cancels the newest load's callback.
      mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.action_cancel),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              ((Cancelable) callback).cancel();
              // The reply can still arrive after this. Every handler checks isCancelled first and
              // then does nothing.
              dialog.cancel();
            }
          });
      // Back and outside taps cannot close the dialog. It closes only through the cancel button or
      // when a load finishes.
      mProgressDialog.setCancelable(false);
      if (!mProgressDialog.isShowing()) {
        mProgressDialog.show();
      }

      Map<String, String> request = new HashMap<String, String>();
      // Asks for one work order with every additional field. The success handler later reads the
      // ShipTo and udf entries from those fields.
      request.put("sWorkOrder", workOrderNumber);
      request.put("sAdditionalFields", "all");
      // Asynchronous Retrofit call; its result is delivered only through the callback.
      apiService.dispatchListEx(request, callback);
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The adapter starts without a cursor; onLoadFinished supplies one.
    dispatchAdapter =
        new DisptachCursorAdapter(getActivity(), R.layout.list_item_dispatch, null, 0);
    ListView listView = getListView();
    listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

    setListAdapter(dispatchAdapter);

    // Loader id 0 is the only loader in this fragment. initLoader reuses an existing loader with
    // that id and delivers its last cursor again.
    getLoaderManager().initLoader(0, null, this);
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    getActivity().setTitle(R.string.title_dispatches_short);
    ((BaseActivity) getActivity()).initNavigation(false);
    // The view returned by super is ignored. The composite below uses mSwipeRefreshLayout instead.
    super.onCreateView(inflater, container, savedInstanceState);

    // The RelativeLayout overlaps its children, and the suggestions list is added last, so it
    // draws above the swipe list.
    final RelativeLayout composite = new RelativeLayout(container.getContext());
    mListViewSuggestions =
        (ListView) inflater.inflate(R.layout.listview_dispatch_suggestions, composite, false);
    mListViewSuggestions.setChoiceMode(ListView.CHOICE_MODE_NONE);

    mListViewSuggestions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SharedPreferences sharedPrefs =
            PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Mode and text are both written before initiateRefresh is called.
        sharedPrefs.edit().putInt("dispatch_search_preference", position).apply();
        sharedPrefs.edit().putString("dispatch_search_string_preference", mSearchQuery).apply();
        initiateRefresh();
        // Clearing focus fires the focus listener from setupSearch, which hides the suggestions.
        mSearchView.clearFocus();
      }
    });

    composite.addView(mSwipeRefreshLayout, ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    composite.addView(mListViewSuggestions);
    composite.setLayoutParams(
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
    return composite;
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // In SQL, NULL != 1 is not true, so the IS NULL branch is what keeps rows whose _deleted was
    // never set. Only rows with _deleted = 1 are hidden.
    return new CursorLoader(getActivity(),
        Contract.Dispatch.CONTENT_URI,
        PROJECTION,
        "_deleted IS NULL OR _deleted != 1",
        null,
        "_ordinal");
  }

  @Override
  public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
    // The empty text is set only when there are no rows. The list shows it only while the adapter
    // is empty, so it never needs clearing.
    if (cursor == null || cursor.getCount() == 0) {
      setEmptyText(getString(R.string.empty_dispatches));
    }
    dispatchAdapter.swapCursor(cursor);
  }

  @Override
  public void onLoaderReset(Loader<Cursor> cursorLoader) {
    // Drops the old cursor so the adapter no longer refers to it after the loader closes it.
    dispatchAdapter.swapCursor(null);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.dispatches, menu);
    final MenuItem item = menu.findItem(R.id.search);
    // If the menu has no search item, search is never set up and mSearchView stays null.
    if (item != null) {
      setupSearch(item);
    }
    // Kept so that setupSearch and onPrepareOptionsMenu can change this item later.
    mMenuItemCreateDispatch = menu.findItem(R.id.action_create_dispatch);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    DrawerLayout drawerLayout =
        (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
    // While the navigation drawer is open at the start edge, the sync, search and create items are
    // hidden. onCreateOptionsMenu has already set mMenuItemCreateDispatch by the time this runs.
    boolean isDrawerOpen = drawerLayout.isDrawerOpen(Gravity.START);
    menu.findItem(R.id.action_sync).setVisible(!isDrawerOpen);
    menu.findItem(R.id.search).setVisible(!isDrawerOpen);
    mMenuItemCreateDispatch.setVisible(!isDrawerOpen);
    super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_create_dispatch: {
        ((BaseActivity) getActivity()).swapContentFrame(
            CreateWorkOrderFragment.createInstance(CreateWorkOrderFragment.WorkOrderType.DISPATCH),
            CreateWorkOrderFragment.TAG + CreateWorkOrderFragment.WorkOrderType.DISPATCH,
            true);
        return true;
      }
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /*
   * Set up the {@link android.widget.SearchView}.
   */
  private void setupSearch(final MenuItem item) {
    mSearchView = (SearchView) item.getActionView();
    mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // The suggestions show only while the query box has focus. The create item drops to
        // if-room during search, and onClose sets it back to always.
        mListViewSuggestions.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
        mMenuItemCreateDispatch.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
      }
    });
    mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
      @Override
      public boolean onClose() {
        // Only an empty or null query resets the search, storing mode -1 with that empty text.
        // Closing while text remains keeps the last search.
        if (mSearchQuery == null || mSearchQuery.length() == 0) {
          SharedPreferences sharedPrefs =
              PreferenceManager.getDefaultSharedPreferences(getActivity());
          sharedPrefs.edit().putInt("dispatch_search_preference", -1).apply();
          sharedPrefs.edit().putString("dispatch_search_string_preference", mSearchQuery).apply();
          initiateRefresh();
        }
        mMenuItemCreateDispatch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Reruns onPrepareOptionsMenu so the show-as-action change takes effect.
        getActivity().invalidateOptionsMenu();
        // Returning false lets the SearchView run its default close handling.
        return false;
      }
    });
    mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        // An empty submit does nothing. A non-empty one stores mode 0, the work order code search,
        // with the submitted text.
        if (query.length() > 0) {
          SharedPreferences sharedPrefs =
              PreferenceManager.getDefaultSharedPreferences(getActivity());
          sharedPrefs.edit().putInt("dispatch_search_preference", 0).apply();
          sharedPrefs.edit().putString("dispatch_search_string_preference", query).apply();
          initiateRefresh();
        }
        // Returning true marks the submit as handled, so the SearchView does not start its own
        // search.
        return true;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        // Each keystroke rebuilds both rows. For the input abc, both rows show the containing-text
        // label followed by "abc" in quotes; only the type label differs.
        mSearchQuery = newText;
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        HashMap<String, String> m;
        m = new HashMap<String, String>();
        m.put("suggestion_type", getString(R.string.search_work_order_codes));
        m.put("suggestion_text",
            getString(R.string.search_containing_text) + "\"" + newText + "\"");
        data.add(m);
        // The copy keeps suggestion_text and replaces only the type, so the row order matches
        // positions 0 and 1 in the click listener.
        m = new HashMap<String, String>(m);
        m.put("suggestion_type", getString(R.string.search_customer_names));
        data.add(m);
        String[] from = {
            "suggestion_type", "suggestion_text"
        };
        SimpleAdapter simpleAdapter =
            new SimpleAdapter(getActivity(), data, R.layout.list_item_dispatch_suggestion, from,
                new int[]{R.id.suggestion_type, R.id.suggestion_textview});
        mListViewSuggestions.setAdapter(simpleAdapter);
        return true;
      }
    });
  }

  /**
   * One callback per load. SimpleCancelable supplies cancel and isCancelled, which gate each path
   * that changes the dialog or the screen.
   */
  private class DispatchListExResponseCallback extends SimpleCancelable
      implements Callback<DispatchListExResponse> {

    private final String workOrderNumber;

    public DispatchListExResponseCallback(String workOrderNumber) {
      this.workOrderNumber = workOrderNumber;
    }

    @Override
    public void success(DispatchListExResponse dispatchListExResponse, Response response) {
      if (!isCancelled()) {
        // DispatchCode is the requested work order, and editable and resubmit start as true. On an
        // unsuccessful reply this object is discarded.
        DispatchData dispatchData = new DispatchData();
        dispatchData.DispatchCode = workOrderNumber;
        dispatchData.isEditable = true;
        dispatchData.isResubmit = true;
        if (dispatchListExResponse.successful(accountManager)) {
          // Only the first dispatch in the reply is used, because the request names a single work
          // order.
          DispatchListExResponse.Dispatch dispatch = dispatchListExResponse.getDispatches()[0];
          dispatchData.ServiceTag = dispatch.serviceTagField;
          dispatchData.ReferencePONumber = dispatch.pOReferenceField;
          dispatchData.PrimaryContactName = dispatch.primaryContactField;
          dispatchData.PrimaryContactEmail = dispatch.primaryContactEmailField;
          dispatchData.PrimaryContactPhone = dispatch.primaryContactPhoneField;
          dispatchData.PrimaryContactPhoneExt = dispatch.primaryContactPhoneExtField;
          dispatchData.TechEmail = dispatch.assignedTechField;
          dispatchData.customerName = dispatch.customerNameField;
          dispatchData.branchName = dispatch.branchNameField;
          // The server value replaces the default true set above.
          dispatchData.isEditable = dispatch.isEditableField;

          Map<String, String> additionalFieldMap = dispatch.getAdditionalFields();

          dispatchData.AddressTimeZone = additionalFieldMap.get("ShipTo.TimeZone");
          dispatchData.AddressZipPostalCode = additionalFieldMap.get("ShipTo.Zip");
          dispatchData.AddressState = additionalFieldMap.get("ShipTo.State");
          dispatchData.AddressCity = additionalFieldMap.get("ShipTo.City");
          dispatchData.AddressCountryISOCode = additionalFieldMap.get("ShipTo.Country");
          dispatchData.AddressAddressLine1 = additionalFieldMap.get("ShipTo.Address1");
          dispatchData.AddressAddressLine2 = additionalFieldMap.get("ShipTo.Address2");
          dispatchData.AddressAddressLine3 = additionalFieldMap.get("ShipTo.Address3");
          dispatchData.AddressAddressLine4 = additionalFieldMap.get("ShipTo.Address4");

          // Each flag is true only for the exact value "Y"; any other value gives false.
          dispatchData.RequestOnSiteTechnician =
              additionalFieldMap.get("udf_RequestOnSiteTechnician").equals("Y");
          dispatchData.RequestReturnToDepot =
              additionalFieldMap.get("udf_ReturnToDepot").equals("Y");

          // The customer-arranged date comes from the dispatch's own formatter, which is given the
          // activity.
          dispatchData.sCustomerArrangedDate =
              dispatch.getCustomerArrangedDateString(getActivity());

          dispatchData.ePSAValidationCode = additionalFieldMap.get("udf_ePSAValidationCode");
          dispatchData.TroubleshootingNote = additionalFieldMap.get("udf_TroubleshootingPerformed");

          dispatchData.AlternativeContactPhone = additionalFieldMap.get("udf_AltContactPhone");
          dispatchData.AlternativeContactPhoneExt = additionalFieldMap.get("udf_AltContactPhoneExt");
          dispatchData.AlternativeContactName = additionalFieldMap.get("udf_AltContactName");

          dispatchData.ProblemDescription = additionalFieldMap.get("Description");

          // Parts go in through setCartParts and not by direct field assignment.
          dispatchData.setCartParts(dispatch.getCartParts());

          // The service-tag lookup is asynchronous too, off the main thread. A failed lookup is
          // only logged. The review still opens, but skill, model and entitlements stay unset.
          apiService.serviceTagInfo(dispatchData.ServiceTag, "", new Callback<ServiceTagInfoResponse>() {
            @Override
            public void success(ServiceTagInfoResponse serviceTagInfoResponse, Response response) {
              if (serviceTagInfoResponse.successful(accountManager)) {
                dispatchData.SkillField = serviceTagInfoResponse.responseField.skillField;
                dispatchData.modelDescription =
                    serviceTagInfoResponse.responseField.modelDescriptionField;
                dispatchData.entitlements = serviceTagInfoResponse.getAllEntitlements();
              }
              // A successful call opens the review whether or not the reply reports success; only
              // the three extra fields depend on it.
              openReview();
            }

            @Override
            public void failure(RetrofitError error) {
              Timber.e(Log.getStackTraceString(error));
              openReview();
            }

            // Both outcomes of the lookup end here, so dismissing the dialog and opening the
            // review happen in one place.
            private void openReview() {
              // Cancel during the lookup drops it too.
              if (isCancelled()) {
                return;
              }
              // The dialog may already be closed, so it is dismissed only while showing.
              if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
              }
              DispatchReviewFragment dispatchReviewFragment =
                  DispatchReviewFragment.createInstance(dispatchData, workOrderNumber);
              ((BaseActivity) getActivity()).swapContentFrame(dispatchReviewFragment, DispatchReviewFragment.TAG, true, false);
            }
          });
        } else {
          // An unsuccessful first reply closes the dialog and shows the loading error without any
          // service-tag lookup.
          if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
          }
          ((BaseActivity) getActivity()).showMessage(getString(R.string.error_loading_dispatch));
        }
      }
    }

    @Override
    public void failure(RetrofitError error) {
      // A failed first call ends like an unsuccessful reply unless it was cancelled, in which case
      // nothing happens.
      if (!isCancelled()) {
        if (mProgressDialog.isShowing()) {
          mProgressDialog.dismiss();
        }
        ((BaseActivity) getActivity()).showMessage(getString(R.string.error_loading_dispatch));
      }
    }
  }
}
