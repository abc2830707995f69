/*
 * Lists the queue of outgoing tasks from the content provider and lets the user open a task to
 * review it or to correct its Service Tag. onActivityCreated starts a CursorLoader on
 * Contract.OutgoingTask.CONTENT_URI. onLoadFinished copies each cursor row into a QueueJob and
 * shows the jobs through JobsAdapter, or clears the list and shows an empty-queue text.
 * onListItemClick picks an action from the job's message, type and status, and parses the job's
 * stored JSON into DispatchData with the injected Gson before swapping in the next fragment.
 */
package com.selnenia.techdirect.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnenia.techdirect.R;
import com.selnenia.techdirect.activity.BaseActivity;
import com.selnenia.techdirect.api.DispatchData;
import com.selnenia.techdirect.api.queue.JobStatus;
import com.selnenia.techdirect.api.queue.JobType;
import com.selnenia.techdirect.fragment.base.BaseListFragment;
import com.selnenia.techdirect.provider.Contract;
import com.selnenia.techdirect.util.Analytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

public final class QueueTasksFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	public static final String TAG = QueueTasksFragment.class.getSimpleName();

	@Inject
	Gson gson;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The setEmptyText override below looks up android.R.id.empty inside this layout.
		return inflater.inflate(R.layout.list_content, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The loading text stays until the loader delivers its first cursor.
		this.setEmptyText(getString(R.string.empty_loading));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle(R.string.title_outgoing_tasks);
		((BaseActivity) getActivity()).initNavigation(false);

		// Loader id 0. initLoader reuses an existing loader with that id, for example after a
		// configuration change, instead of starting a new query.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// A null projection, selection and selection arguments return all columns and rows, newest
		// status_date first. getJobsFromCursor reads the columns by name.
		return new CursorLoader(getActivity(), Contract.OutgoingTask.CONTENT_URI, null, null, null, "status_date desc");
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {

		// JobsAdapter holds QueueJob objects, so the item at a position is a QueueJob.
		final QueueJob job = (QueueJob) listView.getItemAtPosition(position);
		// The anonymous TypeToken subclass records DispatchData as the type that Gson should
		// build.
		final Type dispatchType = new TypeToken<DispatchData>() {
		}.getType();
		final JobType jobType = job.getJobType();
		final String message = job.getMessage();
		// This check comes first, so a message that names the Service Tag wins over the type and
		// status rules below for every job type and status.
		if (message != null && (message.contains("Service Tag") || message.contains("ServiceTag"))) {
			// the Service Tag was rejected, offer to edit it

			AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.error))
					.setMessage(R.string.service_tag_wrong_error)
					.setPositiveButton(getString(R.string.positive_button_yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();

							DispatchData formData = gson.fromJson(job.getData(), dispatchType);
							Fragment createFragment = EditServiceTagFragment.createInstance(formData, job.getJobType(), job.getId());
							((BaseActivity) getActivity()).swapContentFrame(createFragment, EditServiceTagFragment.TAG, true, true);
						}
					}).setNegativeButton(getString(R.string.negative_button_no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					}).create();

			alertDialog.show();
		} else if (JobType.TECH_SUPPORT == jobType && (JobStatus.FAILED == job.getJobStatus() || JobStatus.SENT == job.getJobStatus())) {
			DispatchData formData = gson.fromJson(job.getData(), dispatchType);
			Fragment createFragment = TechSupportReviewFragment.createInstance(formData);
			((BaseActivity) getActivity()).swapContentFrame(createFragment, TechSupportReviewFragment.TAG, true);
		} else if ((JobType.CREATE_DISPATCH == jobType || JobType.RESUBMIT_DISPATCH == jobType) && (JobStatus.FAILED == job.getJobStatus() || JobStatus.SENT == job.getJobStatus())) {

			DispatchData formData = gson.fromJson(job.getData(), dispatchType);
			Fragment createFragment = DispatchReviewFragment.createInstance(formData);
			((BaseActivity) getActivity()).swapContentFrame(createFragment, DispatchReviewFragment.TAG, true);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		Analytics.sendScreenView(getActivity().getApplicationContext(), TAG);
	}

	@Override
	public void setEmptyText(CharSequence text) {
		// If there is no view or no empty view, the NullPointerException is caught and the text is
		// dropped.
		try {
			TextView emptyView = (TextView) getView().findViewById(android.R.id.empty);
			emptyView.setText(text);
		} catch (NullPointerException ignored) {
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A null or empty cursor drops any earlier adapter, so the empty text shows.
		if (cursor != null && cursor.getCount() > 0) {
			// A new adapter is built on each load, so the list follows the latest cursor.
			getListView().setAdapter(new JobsAdapter(getActivity(), R.layout.list_item_queue_job, getJobsFromCursor(cursor)));
		} else {
			getListView().setAdapter(null);
			setEmptyText(getString(R.string.empty_job_queue));
		}
	}

	/**
	 * There is nothing to release here, because the adapter holds QueueJob copies and not the
	 * cursor.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

	/**
	 * Copies every row into a QueueJob. It returns null for a null or empty cursor, but
	 * onLoadFinished calls it only when there is at least one row.
	 */
	private List<QueueJob> getJobsFromCursor(Cursor cursor) {

		List<QueueJob> queueJobs = null;

		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				queueJobs = new ArrayList<QueueJob>();
				do {
					// valueOf throws IllegalArgumentException when the stored text matches no
					// constant; the job_type column below behaves the same way.
					JobStatus status = JobStatus.valueOf(cursor.getString(cursor.getColumnIndex("status")));
					// status_date is read as milliseconds since the epoch, which is what the Date
					// constructor expects.
					Date date = new Date(cursor.getLong(cursor.getColumnIndex("status_date")));
					JobType jobtype = JobType.valueOf(cursor.getString(cursor.getColumnIndex("job_type")));
					String data = cursor.getString(cursor.getColumnIndex("data"));
					String message = cursor.getString(cursor.getColumnIndex("message"));
					int id = cursor.getInt(cursor.getColumnIndex("_id"));

					queueJobs.add(new QueueJob(id, status, jobtype, date, data, message));

				} while (cursor.moveToNext());
			}
		}

		return queueJobs;
	}

	private static class JobsAdapter extends ArrayAdapter<QueueJob> {
		int layoutResourceId;
		Context context;

		public JobsAdapter(Context context, int layoutResourceId, List<QueueJob> data) {
			super(context, layoutResourceId, data);
			this.layoutResourceId = layoutResourceId;
			this.context = context;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(layoutResourceId, parent, false);

				holder = new ViewHolder();
				holder._id = (com.selnenia.techdirect.view.TextView) convertView.findViewById(R.id.job_id);
				holder.jobType = (com.selnenia.techdirect.view.TextView) convertView.findViewById(R.id.job_type);
				holder.jobStatus = (com.selnenia.techdirect.view.TextView) convertView.findViewById(R.id.job_status);
				holder.jobStatusDate = (com.selnenia.techdirect.view.TextView) convertView.findViewById(R.id.job_status_date);
				holder.message = (com.selnenia.techdirect.view.TextView) convertView.findViewById(R.id.message);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			QueueJob job = getItem(position);
			if (job != null) {
				holder.jobType.setText(job.getJobType().name());
				holder.jobStatus.setText(job.getJobStatus().name());
				// Date.toString formats the date in the device's default time zone.
				holder.jobStatusDate.setText(String.valueOf(job.getJobStatusDate()));
				holder._id.setText(String.valueOf(job.getId()));
				holder.message.setText(job.getMessage());
			}

			return convertView;
		}

		/**
		 * Caches the row's text views so that recycled rows skip findViewById.
		 */
		static class ViewHolder {
			com.selnenia.techdirect.view.TextView jobType;
			com.selnenia.techdirect.view.TextView _id;
			com.selnenia.techdirect.view.TextView jobStatus;
			com.selnenia.techdirect.view.TextView jobStatusDate;
			com.selnenia.techdirect.view.TextView message;
		}
	}

	/**
	 * A read-only copy of one outgoing-task row; data holds the JSON that onListItemClick parses
	 * into DispatchData.
	 */
	private class QueueJob {
		private JobStatus jobStatus;
		private JobType jobType;
		private Date jobStatusDate;
		private int _id;
		private String data;
		private String message;

		QueueJob(int id, JobStatus jobStatus, JobType jobType, Date jobStatusDate, String data, String message) {
			this._id = id;
			this.jobStatus = jobStatus;
			this.jobStatusDate = jobStatusDate;
			this.jobType = jobType;
			this.data = data;
			this.message = message;
		}

		public JobStatus getJobStatus() {
			return jobStatus;
		}

		public Date getJobStatusDate() {
			return jobStatusDate;
		}

		public JobType getJobType() {
			return jobType;
		}

		public int getId() {
			return _id;
		}

		public String getData() {
			return data;
		}

		public String getMessage() {
			return message;
		}
	}
}
