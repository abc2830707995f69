/*
 * Shows the user's message-center preferences as a list, with one message-center toggle and one
 * email toggle per row, and sends each toggle change to the server. onCreateView inflates a header
 * and resets adapterSet. onActivityCreated then adds that header and either shows an offline
 * message or fetches the preferences through apiService, installing a PrefsAdapter when the answer
 * is good. Each row's toggles share the static checkedChangeListener. That listener disables the
 * row, posts both toggle states, and leaves UpdateMessagePreferencesResponseCallback to enable the
 * row again on success or failure.
 */
package com.selnenia.techdirect.fragment;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.selnenia.techdirect.R;
import com.selnenia.techdirect.activity.BaseActivity;
import com.selnenia.techdirect.api.APIService;
import com.selnenia.techdirect.api.MessagePreferencesResponse;
import com.selnenia.techdirect.api.UpdateMessagePreferencesResponse;
import com.selnenia.techdirect.fragment.base.BaseListFragment;
import com.selnenia.techdirect.util.Network;
import com.selnenia.techdirect.view.TextView;

import java.util.List;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

public class PreferencesFragment extends BaseListFragment {
	public static final String TAG = PreferencesFragment.class.getSimpleName();

	@Inject
	APIService apiService;

	/**
	 * Set once the preferences adapter is installed, and cleared for each new view. While true,
	 * the header is not added to the list again when onActivityCreated runs a second time on the
	 * same view.
	 */
	boolean adapterSet = false;
	View mHeaderView;
	/**
	 * Static so that the static PrefsAdapter can attach it to rows; a new instance replaces it on
	 * each onActivityCreated.
	 */
	static CompoundButton.OnCheckedChangeListener checkedChangeListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// It is inflated with no parent, so the list gets it as a plain view; onActivityCreated
		// adds it to the list.
		mHeaderView = inflater.inflate(R.layout.header_preferences, null);
		adapterSet = false;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle(getString(R.string.action_settings));
		((BaseActivity) getActivity()).initNavigation(true);

		// It is assigned before the request starts, so every row the new adapter binds already
		// finds a listener.
		checkedChangeListener = new PreferenceChangeListener();

		if (mHeaderView != null && !adapterSet) {
			getListView().addHeaderView(mHeaderView);
		}

		// When offline no request is made, and the offline text replaces the loading state at
		// once.
		if (!Network.isConnected(getActivity())) {
			setEmptyText(getString(R.string.preferences_offline));
			setListShown(true);
		} else {
			// Both are captured now because the callback runs later, when getActivity might no
			// longer return this activity.
			final Activity activity = getActivity();
			final ListView listView = getListView();
			apiService.getPreferences(new Callback<MessagePreferencesResponse>() {
				@Override
				public void success(MessagePreferencesResponse preferencesResponse, Response response) {
					boolean success = preferencesResponse.successful(AccountManager.get(activity));
					List<MessagePreferencesResponse.MessageCenterPreference> prefs;
					// Short-circuit evaluation assigns prefs only when success is true. The
					// adapter is installed only if the list from getMessagePrefsUnlocked is
					// non-empty and the activity is still alive and not finishing; otherwise the
					// load-error text is shown.
					if (success && !(prefs = preferencesResponse.getMessagePrefsUnlocked()).isEmpty() && activity != null && !activity.isFinishing() && listView != null) {
						listView.setAdapter(new PrefsAdapter(activity, R.layout.item_preference, prefs));
						adapterSet = true;
					} else if (getView() != null) {
						setEmptyText(getString(R.string.preferences_load_error));
					}
					// The response can arrive after the fragment's view is gone; the empty text and
					// setListShown are skipped then.
					if (getView() != null) {
						setListShown(true);
					}
				}

				@Override
				public void failure(RetrofitError error) {
					// The error is only logged; the list is not retried.
					Timber.e(error.getMessage());
					if (getView() != null) {
						setEmptyText(getString(R.string.preferences_load_error));
						setListShown(true);
					}
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// the static field would keep this fragment, and its activity, alive
		checkedChangeListener = null;
	}

	private class PreferenceChangeListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

			compoundButton.setClickable(false);

			// PrefsAdapter tagged both toggles of a row with that row's holder, so either toggle
			// leads to the same id and views.
			PrefsViewHolder holder = (PrefsViewHolder) compoundButton.getTag();

			// disable user interaction while we wait for response
			holder.v.setEnabled(false);
			holder.toggle_message_center.setClickable(false);
			holder.toggle_email.setClickable(false);

			// Both current states are sent, not just the one that changed. For example, turning
			// email on while message center is off sends (id, false, true).
			apiService.updatePreferences(holder.id, holder.toggle_message_center.isChecked(), holder.toggle_email.isChecked(), new UpdateMessagePreferencesResponseCallback(
					holder.v, holder.toggle_message_center, holder.toggle_email));
		}
	}

	/**
	 * It is static and holds only the row's views, so a pending call does not keep the fragment
	 * itself.
	 */
	private static class UpdateMessagePreferencesResponseCallback implements Callback<UpdateMessagePreferencesResponse> {

		private final View v;
		private final CompoundButton message;
		private final CompoundButton email;

		public UpdateMessagePreferencesResponseCallback(View v, CompoundButton message, CompoundButton email) {
			this.v = v;
			this.message = message;
			this.email = email;
		}

		@Override
		public void success(UpdateMessagePreferencesResponse updateMessagePreferencesResponse, Response response) {
			Timber.d("update success: " + updateMessagePreferencesResponse.toString());

			// re-enable all user interaction for this view
			resetClickables();
		}

		/**
		 * Both success and failure call this, so the row is enabled again whatever the response
		 * is.
		 */
		private void resetClickables() {
			v.setEnabled(true);
			message.setClickable(true);
			email.setClickable(true);
		}

		@Override
		public void failure(RetrofitError error) {
			Timber.d("update error: " + error.getMessage());

			// re-enable all user interaction for this view
			resetClickables();
		}
	}

	/**
	 * There is one holder for each inflated row, stored as the tag of the row and of both its
	 * toggles; id is rewritten each time the row is bound to another item.
	 */
	static class PrefsViewHolder {
		int id;
		View v;
		TextView label;
		CompoundButton toggle_message_center;
		CompoundButton toggle_email;
	}

	/**
	 * It keeps its own context and layout id so that getView can inflate rows itself.
	 */
	private static class PrefsAdapter extends ArrayAdapter<MessagePreferencesResponse.MessageCenterPreference> {
		int layoutResourceId;
		Context context;

		public PrefsAdapter(Context context, int resource, List<MessagePreferencesResponse.MessageCenterPreference> objects) {
			super(context, resource, objects);
			layoutResourceId = resource;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			PrefsViewHolder holder;

			// A new row gets a fresh holder, while a recycled row already carries its holder in
			// the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(layoutResourceId, parent, false);

				holder = new PrefsViewHolder();
				holder.v = convertView;
				holder.label = (TextView) convertView.findViewById(R.id.label);
				holder.toggle_message_center = (CompoundButton) convertView.findViewById(R.id.toggle_message_center);
				holder.toggle_email = (CompoundButton) convertView.findViewById(R.id.toggle_email);

				convertView.setTag(holder);
				holder.toggle_email.setTag(holder);
				holder.toggle_message_center.setTag(holder);

			} else {
				holder = (PrefsViewHolder) convertView.getTag();
			}

			MessagePreferencesResponse.MessageCenterPreference item = getItem(position);
			if (item != null) {
				holder.id = item.getId();
				holder.label.setText(item.getLabel());
				// A recycled row's listener is dropped first, so setChecked sends no update.
				holder.toggle_message_center.setOnCheckedChangeListener(null);
				holder.toggle_email.setOnCheckedChangeListener(null);
				holder.toggle_message_center.setChecked(item.isMessageCenterSend());
				// A locked setting still shows its state but can be neither toggled nor clicked.
				holder.toggle_message_center.setEnabled(!item.isMessageCenterLocked());
				holder.toggle_message_center.setClickable(!item.isMessageCenterLocked());
				holder.toggle_email.setChecked(item.isEmailSend());
				holder.toggle_email.setEnabled(!item.isEmailLocked());
				holder.toggle_email.setClickable(!item.isEmailLocked());

				// The listeners are attached again only after the states are set, so only later
				// user changes reach them; while checkedChangeListener is null the toggles get no
				// listener.
				holder.toggle_message_center.setOnCheckedChangeListener(checkedChangeListener);
				holder.toggle_email.setOnCheckedChangeListener(checkedChangeListener);
			}
			return convertView;
		}
	}
}
