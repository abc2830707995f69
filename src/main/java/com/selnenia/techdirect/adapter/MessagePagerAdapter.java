/*
 * Supplies one MessageFragment per cursor row to a fragment state pager. getItem reads the
 * cursor's current row and copies six text columns into the new fragment's arguments.
 */
package com.selnenia.techdirect.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.selnenia.techdirect.fragment.MessageFragment;

public class MessagePagerAdapter extends CursorFragmentStatePagerAdapter {

	public MessagePagerAdapter(Context context, FragmentManager fragmentManager, Cursor cursor) {
		super(context, fragmentManager, cursor);
	}

	@Override
	public Fragment getItem(Context context, Cursor cursor) {
		// Every call makes a new fragment. It holds string copies of the columns rather than the
		// cursor, and the argument keys match the column names.
		final MessageFragment fragment = new MessageFragment();
		final Bundle args = new Bundle();
		args.putString("body", cursor.getString(cursor.getColumnIndex("body")));
		args.putString("subject", cursor.getString(cursor.getColumnIndex("subject")));
		args.putString("sender", cursor.getString(cursor.getColumnIndex("sender")));
		args.putString("priority", cursor.getString(cursor.getColumnIndex("priority")));
		args.putString("datetime", cursor.getString(cursor.getColumnIndex("datetime")));
		args.putString("workorder", cursor.getString(cursor.getColumnIndex("workorder")));
		fragment.setArguments(args);
		return fragment;
	}

}
