/*
 * Shows a list of attachments and opens them for viewing. getView fills each row with the
 * attachment's file name and its size as a short human-readable string, reusing a recycled row
 * when one is given. openPreviewForPosition sends the chosen attachment's URI and MIME type to a
 * system app chooser. getTotalAttachmentsFileSize adds up the byte sizes of every item currently
 * in the adapter.
 */
package com.selnenia.techdirect.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.selnenia.techdirect.R;
import com.selnenia.techdirect.api.Attachment;
import com.selnenia.techdirect.view.TextView;

import java.util.List;

public class AttachmentsAdapter extends ArrayAdapter<Attachment> {

    public AttachmentsAdapter(final Context context, final int resource, final List<Attachment> files) {
        super(context, resource, files);
    }

    /**
     * Builds an ACTION_VIEW intent from the item's URI and MIME type and wraps it in a chooser. If
     * no activity can take it, the ActivityNotFoundException is caught and a long toast is shown
     * instead of letting the app crash.
     */
    public void openPreviewForPosition(int position) {
        final Attachment file = getItem(position);
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        final String type = file.MIMEType;
        intent.setDataAndType(file.getUri(), type);
        // Wrapping the intent in a chooser makes the user pick a viewer app each time.
        final Intent chooser = Intent.createChooser(intent, getContext().getString(R.string.attachment_preview_with));
        try {
            getContext().startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(
                    getContext(),
                    getContext().getString(R.string.attachment_no_preview_app),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Attachment file = getItem(position);
        View result = convertView;
        // The row is inflated only when no recycled view is passed in. attachToRoot is false, so
        // the parent's layout params apply but the list still adds the row itself.
        if(result == null)
            result = LayoutInflater.from(getContext()).inflate(R.layout.list_item_attachment, parent, false);

        // The layout must use the app's own TextView class for text1 and text2, or these casts
        // throw.
        final TextView f = (TextView) result.findViewById(android.R.id.text1);
        f.setText(file.FileName);

        final TextView s = (TextView) result.findViewById(android.R.id.text2);
        // formatShortFileSize scales the raw byte count to a short unit string, for example
        // kilobytes or megabytes.
        s.setText(Formatter.formatShortFileSize(getContext(), file.FileSize));

        return result;
    }

    /**
     * Sums the file size for the attachments
     * @return Size in bytes
     */
    public int getTotalAttachmentsFileSize(Context context) {
        // Starts at 0, so an empty adapter reports a total of 0 bytes.
        int total = 0;
        // Walks every position up to getCount and adds each attachment's getFileSizeInBytes value.
        for (int i = 0; i < getCount(); i++) {
            Attachment a = getItem(i);
            total+=a.getFileSizeInBytes();
        }
        return total;
    }
}
