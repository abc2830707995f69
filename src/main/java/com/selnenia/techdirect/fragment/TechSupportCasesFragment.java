/*
 * Lists the tech support cases stored in the content provider, in the order of the "_ordinal"
 * column, and lets the user search them. A search never filters the cursor here. Instead it writes
 * a search type and a search text into the default shared preferences, then calls initiateRefresh.
 * The list reloads when the provider's rows change. While the search field has focus, a
 * suggestions list over the swipe layout offers two rows: case numbers and service tags. A tapped
 * case is copied field by field into a read-only DispatchData and shown in the review.
 */
package com.selnenia.techdirect.fragment;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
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

import com.selnenia.techdirect.R;
import com.selnenia.techdirect.activity.BaseActivity;
import com.selnenia.techdirect.adapter.TechSupportCaseCursorAdapter;
import com.selnenia.techdirect.api.DispatchData;
import com.selnenia.techdirect.fragment.base.SwipeListFragment;
import com.selnenia.techdirect.provider.Contract;
import com.selnenia.techdirect.util.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the tech support cases stored by the sync, searched through the sync's preferences, and
 * opens a tapped case in TechSupportReviewFragment.
 */
public class TechSupportCasesFragment extends SwipeListFragment
    implements LoaderManager.LoaderCallbacks<Cursor> {

  public static final String TAG = TechSupportCasesFragment.class.getSimpleName();

  /**
   * The columns the list adapter binds and the review shows. CursorAdapter needs "_id".
   */
  private static final String[] PROJECTION = {
      "_id", "case_number", "service_tag", "status", "create_date",
      "incident_type", "operating_system", "severity", "reference_po", "description",
      "first_name", "last_name", "email", "phone", "alternate_phone", "data_center_location",
      "address1", "address2", "address3", "city", "state", "country", "zip"
  };

  /**
   * Created in onViewCreated with no cursor; the loader fills it.
   */
  private TechSupportCaseCursorAdapter caseAdapter;
  /**
   * The text last typed into the search field. It stays null until the first change, and it is
   * what a suggestion tap or a close writes out.
   */
  private String mSearchQuery;
  private SearchView mSearchView;
  private ListView mListViewSuggestions;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    // Every column read below is in PROJECTION. getColumnIndex returns -1 for a column that is not
    // there, and getString would then fail.
    super.onListItemClick(l, v, position, id);
    Cursor c = (Cursor) l.getItemAtPosition(position);
    DispatchData dispatchData = new DispatchData();
    dispatchData.ServiceRequestNumber = c.getString(c.getColumnIndex("case_number"));
    dispatchData.ServiceTag = c.getString(c.getColumnIndex("service_tag"));
    dispatchData.IncidentType = c.getString(c.getColumnIndex("incident_type"));
    dispatchData.OSType = c.getString(c.getColumnIndex("operating_system"));
    dispatchData.SeverityLevel = c.getString(c.getColumnIndex("severity"));
    dispatchData.ReferencePONumber = c.getString(c.getColumnIndex("reference_po"));
    dispatchData.ProblemDescription = c.getString(c.getColumnIndex("description"));
    dispatchData.FirstName = c.getString(c.getColumnIndex("first_name"));
    dispatchData.LastName = c.getString(c.getColumnIndex("last_name"));
    dispatchData.Email = c.getString(c.getColumnIndex("email"));
    dispatchData.PrimaryPhone = c.getString(c.getColumnIndex("phone"));
    dispatchData.AlternatePhone = c.getString(c.getColumnIndex("alternate_phone"));
    dispatchData.DataCenterLocation = c.getString(c.getColumnIndex("data_center_location"));
    dispatchData.AddressAddressLine1 = c.getString(c.getColumnIndex("address1"));
    dispatchData.AddressAddressLine2 = c.getString(c.getColumnIndex("address2"));
    dispatchData.AddressAddressLine3 = c.getString(c.getColumnIndex("address3"));
    dispatchData.AddressCity = c.getString(c.getColumnIndex("city"));
    dispatchData.AddressState = c.getString(c.getColumnIndex("state"));
    dispatchData.AddressCountryISOCode = c.getString(c.getColumnIndex("country"));
    dispatchData.AddressZipPostalCode = c.getString(c.getColumnIndex("zip"));
    // A stored case is shown for review only; it is not submitted again.
    dispatchData.isEditable = false;
    ((BaseActivity) getActivity()).swapContentFrame(
        TechSupportReviewFragment.createInstance(dispatchData), TechSupportReviewFragment.TAG, true, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Built before initLoader so that onLoadFinished always finds an adapter to swap into.
    caseAdapter = new TechSupportCaseCursorAdapter(getActivity(), R.layout.list_item_dispatch, null, 0);
    // Taps only open the review; no row stays selected.
    getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
    setListAdapter(caseAdapter);
    getLoaderManager().initLoader(0, null, this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    getActivity().setTitle(R.string.title_tech_support_cases);
    ((BaseActivity) getActivity()).initNavigation(false);
    // The returned view is not used. mSwipeRefreshLayout, a superclass field, is added to
    // composite below.
    super.onCreateView(inflater, container, savedInstanceState);

    // The suggestions list floats over the swipe layout of the superclass.
    final RelativeLayout composite = new RelativeLayout(container.getContext());
    mListViewSuggestions =
        (ListView) inflater.inflate(R.layout.listview_dispatch_suggestions, composite, false);
    mListViewSuggestions.setChoiceMode(ListView.CHOICE_MODE_NONE);

    // The clicked row is the search type the sync reads: 0 case numbers, 1 service tags.
    mListViewSuggestions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SharedPreferences sharedPrefs =
            PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Two separate edits, each applied on its own; the type is written before the text.
        sharedPrefs.edit().putInt(Constants.SUPPORT_CASE_SEARCH_TYPE, position).apply();
        sharedPrefs.edit().putString(Constants.SUPPORT_CASE_STRING, mSearchQuery).apply();
        // Sends the search to the sync; the hidden field hides the suggestions through the focus
        // listener.
        initiateRefresh();
        mSearchView.clearFocus();
      }
    });

    // The swipe layout is added first, so the suggestions list, added after it, draws on top.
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
    // In the sync's order.
    return new CursorLoader(getActivity(),
        Contract.TechSupportCase.CONTENT_URI,
        PROJECTION,
        null,
        null,
        "_ordinal");
  }

  @Override
  public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
    if (cursor == null || cursor.getCount() == 0) {
      // Set before the swap, so the list's empty view has the text when an empty or null cursor
      // arrives.
      setEmptyText(getString(R.string.empty_tech_support_cases));
    }
    caseAdapter.swapCursor(cursor);
  }

  @Override
  public void onLoaderReset(Loader<Cursor> cursorLoader) {
    // Drops the adapter's reference before the loader closes the cursor.
    caseAdapter.swapCursor(null);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.tech_support_cases, menu);
    final MenuItem item = menu.findItem(R.id.search);
    // A null check, in case the inflated menu has no search item.
    if (item != null) {
      setupSearch(item);
    }
  }

  private void setupSearch(final MenuItem item) {
    // The action view from the menu XML is assumed to be a SearchView; the cast fails otherwise.
    mSearchView = (SearchView) item.getActionView();
    mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // The suggestions show only while the query field has focus.
        mListViewSuggestions.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
      }
    });
    mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
      @Override
      public boolean onClose() {
        // Closed with an empty query: no search, the whole list again.
        if (mSearchQuery == null || mSearchQuery.length() == 0) {
          SharedPreferences sharedPrefs =
              PreferenceManager.getDefaultSharedPreferences(getActivity());
          // A type of -1 stands for no search here. The saved text is the null or empty query.
          sharedPrefs.edit().putInt(Constants.SUPPORT_CASE_SEARCH_TYPE, -1).apply();
          sharedPrefs.edit().putString(Constants.SUPPORT_CASE_STRING, mSearchQuery).apply();
          initiateRefresh();
        }
        // Returning false lets the SearchView go on with its usual closing.
        return false;
      }
    });
    mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        // A submit searches by case number.
        if (query.length() > 0) {
          SharedPreferences sharedPrefs =
              PreferenceManager.getDefaultSharedPreferences(getActivity());
          // Type 0 is the same value a tap on the first suggestion row writes.
          sharedPrefs.edit().putInt(Constants.SUPPORT_CASE_SEARCH_TYPE, 0).apply();
          sharedPrefs.edit().putString(Constants.SUPPORT_CASE_STRING, query).apply();
          initiateRefresh();
        }
        // True: the submit is handled here and nothing more runs.
        return true;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        mSearchQuery = newText;
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        // Two rows are built in a fixed order, so a suggestion's position is its search type: 0
        // for case numbers, 1 for service tags. Both rows show the same quoted text; only the type
        // label differs.
        HashMap<String, String> m = new HashMap<String, String>();
        m.put("suggestion_type", getString(R.string.search_case_numbers));
        m.put("suggestion_text",
            getString(R.string.search_containing_text) + "\"" + newText + "\"");
        data.add(m);
        // A copy, so the second row does not overwrite the first row's type.
        m = new HashMap<String, String>(m);
        m.put("suggestion_type", getString(R.string.search_service_tags));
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
}
