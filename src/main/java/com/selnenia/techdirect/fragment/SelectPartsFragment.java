/*
 * Lists the parts stored in the content provider and builds the dispatch's cart and attachments,
 * then hands the same DispatchData to the review. A CursorLoader fills the available-parts list. A
 * tap on a part, or on a cart row, opens PartInfoDialog with that part's fields. The dialog's
 * result comes back through onActivityResult, which changes the cart and redraws it. Picked files
 * go through the system document picker and are added to the attachments adapter, which was built
 * over dispatchData.Attachments.
 */
package com.selnenia.techdirect.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnenia.techdirect.activity.BaseActivity;
import com.selnenia.techdirect.R;
import com.selnenia.techdirect.adapter.AttachmentsAdapter;
import com.selnenia.techdirect.adapter.PartAdapterItem;
import com.selnenia.techdirect.adapter.PartsAdapter;
import com.selnenia.techdirect.api.Attachment;
import com.selnenia.techdirect.api.CartPart;
import com.selnenia.techdirect.api.DispatchData;
import com.selnenia.techdirect.api.PartsResponse;
import com.selnenia.techdirect.fragment.base.BaseFragment;
import com.selnenia.techdirect.provider.Contract;

/**
 * Last step of creating a dispatch: picks parts from the provider's parts, each through
 * PartInfoDialog, shows the cart and the attachments, then opens the review with the dispatch data
 * of the "dispatchData" argument.
 */
public class SelectPartsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = SelectPartsFragment.class.getSimpleName();

    private static final int REQUEST_PART = 1;
    private static final int REQUEST_ATTACHMENT = 2;

    private DispatchData dispatchData;
    private SimpleCursorAdapter mPartsAdapter;
    private ListView mCartList;
    private AttachmentsAdapter mAttachmentsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The argument is read again each time the view is created, so the cart and attachments
        // always start from the arguments' DispatchData.
        dispatchData = (DispatchData) getArguments().getSerializable("dispatchData");
        View layout = inflater.inflate(R.layout.fragment_select_parts, container, false);

        // Starts with no cursor; onLoadFinished supplies one. Its "description" and "part_type"
        // columns go to the two text lines, so the loader's projection must include them as well
        // as "_id".
        mPartsAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null,
                new String[]{"description", "part_type"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        ListView parts = (ListView) layout.findViewById(R.id.parts_available);
        parts.setAdapter(mPartsAdapter);
        parts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item is the loader's cursor, already moved to the tapped row.
                Cursor c = (Cursor) parent.getItemAtPosition(position);
                Bundle args = new Bundle();
                // getColumnIndexOrThrow fails if a column is missing from the projection in
                // onCreateLoader.
                args.putString("PartID", c.getString(c.getColumnIndexOrThrow("part_number")));
                args.putString("PartName", c.getString(c.getColumnIndexOrThrow("description")));
                args.putString("CategoryName", c.getString(c.getColumnIndexOrThrow("part_type")));
                showPartInfo(args);
            }
        });

        // This list gets no adapter here; showCart sets one.
        mCartList = (ListView) layout.findViewById(R.id.parts_list);
        mCartList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cart rows reopen the dialog in edit mode with the current quantity and serial
                // number, so that part can be changed or taken out.
                PartAdapterItem item = (PartAdapterItem) parent.getItemAtPosition(position);
                Bundle args = new Bundle();
                args.putString("PartID", item.getNumber());
                args.putString("PartName", item.getTitle());
                args.putString("CategoryName", item.get(PartAdapterItem.TYPE));
                args.putString("Quantity", item.get(PartAdapterItem.QUANTITY));
                args.putString("SerialNumber", item.get(PartAdapterItem.PPID));
                args.putBoolean("EditMode", true);
                showPartInfo(args);
            }
        });
        // Draws the cart at once, so parts already in the passed data are shown before any change.
        showCart();

        mAttachmentsAdapter = new AttachmentsAdapter(getActivity(), R.layout.list_item_attachment, dispatchData.Attachments);
        ListView attachments = (ListView) layout.findViewById(R.id.attachments_list);
        attachments.setAdapter(mAttachmentsAdapter);
        attachments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAttachmentsAdapter.openPreviewForPosition(position);
            }
        });
        layout.findViewById(R.id.add_attachment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any openable file of any MIME type; the picked URI comes back under
                // REQUEST_ATTACHMENT.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                startActivityForResult(intent, REQUEST_ATTACHMENT);
            }
        });

        // The review gets this same object, with every part and attachment added on this screen.
        layout.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).swapContentFrame(DispatchReviewFragment.createInstance(dispatchData),
                        DispatchReviewFragment.TAG, true);
            }
        });
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here, after onCreateView has built mPartsAdapter, which the callbacks then fill.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * The dialog answers this fragment through onActivityResult.
     */
    private void showPartInfo(Bundle args) {
        PartInfoDialog dialog = new PartInfoDialog();
        dialog.setArguments(args);
        // The dialog's answer reaches onActivityResult with REQUEST_PART as the request code.
        dialog.setTargetFragment(this, REQUEST_PART);
        dialog.show(getFragmentManager(), PartInfoDialog.TAG);
    }

    private void showCart() {
        // A new adapter is built from the current cart on each call, instead of notifying the old
        // one.
        mCartList.setAdapter(PartsAdapter.create(getActivity(), dispatchData.getCartParts()));
    }

    /**
     * An added (RESULT_OK) or updated (101) part goes into the cart; a quantity of 0 takes it out.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PART && (resultCode == Activity.RESULT_OK || resultCode == 101)) {
            String partId = data.getStringExtra("PartID");
            String quantity = data.getStringExtra("Quantity");
            // A missing or empty quantity counts as 0. For example, "3" stores 3, while "" or "0"
            // removes the part. Text that is not a number throws NumberFormatException.
            int count = TextUtils.isEmpty(quantity) ? 0 : Integer.parseInt(quantity);
            if (count > 0) {
                // The cart entry is keyed by the part number. It holds only that number, the count
                // and the serial number.
                dispatchData.putCartPart(partId, new CartPart(new PartsResponse.Part(partId), count,
                        data.getStringExtra("SerialNumber")));
            } else {
                dispatchData.removePart(partId);
            }
            showCart();
        } else if (requestCode == REQUEST_ATTACHMENT && resultCode == Activity.RESULT_OK) {
            mAttachmentsAdapter.add(new Attachment(getActivity().getContentResolver(), data.getData()));
        } else {
            // Any other request, or a cancelled one, goes to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Sorted by type and then by description, so parts of the same type sit together in the
        // list.
        return new CursorLoader(getActivity(), Contract.Part.CONTENT_URI,
                new String[]{"_id", "part_number", "description", "part_type"}, null, null, "part_type, description");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor does not close the old cursor; the loader owns the cursors and closes them.
        mPartsAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the cursor.
        mPartsAdapter.swapCursor(null);
    }
}
