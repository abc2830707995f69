/*
 * Builds the parts list for a cart. create first fills in each CartPart's Part by looking it up in
 * the parts content provider by part number. It then wraps each entry in a PartAdapterItem and
 * gives the list to SimpleAdapter, which binds five keys to five views. getView also hides the
 * PPID group on rows that have no PPID.
 */
package com.selnenia.techdirect.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.selnenia.techdirect.R;
import com.selnenia.techdirect.api.CartPart;
import com.selnenia.techdirect.api.PartsResponse;
import com.selnenia.techdirect.provider.Contract;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PartsAdapter extends SimpleAdapter {

    public PartsAdapter(Context context, List<? extends Map<String, ?>> data,
                        int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }

    /**
     * Runs one provider query per cart entry, matching on part_number, and changes the Part
     * objects in place.
     */
    public static void populateCartParts(Map<String, CartPart> cart, Context context) {
        final String[] projection = {
            "part_number",
            "description",
            "part_type",
            "serializable"
        };

        for (CartPart cartPart : cart.values()) {
            final PartsResponse.Part part = cartPart.getPart();

            final String partNumber = part.getPartNumber();
            final Cursor cursor = context.getContentResolver()
                    .query(Contract.Part.CONTENT_URI, projection, "part_number = ?",
                            new String[]{partNumber}, null);

            // Only the first matching row is used.
            if (cursor.moveToFirst()) {
                part.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                part.setTypeCode(cursor.getString(cursor.getColumnIndex("part_type")));
                // The serializable flag is stored as an integer, and only the value 1 means true.
                part.setSerializable(1 == cursor.getInt(cursor.getColumnIndex("serializable")));
            } else {
                // When no row matches, placeholder strings are used and the serializable flag is
                // left unchanged.
                part.setDescription(context.getString(R.string.unknown_part));
                part.setTypeCode(context.getString(R.string.unknown_part_type));
            }
            // Closes each cursor before the next query starts.
            cursor.close();
            cartPart.setPart(part);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent binds the from/to fields first. This method then adjusts the PPID group.
        final View result = super.getView(position, convertView, parent);
        // This unchecked cast works because create fills the list only with PartAdapterItem, which
        // is a Map<String, String>.
        final Map<String, String> part = (Map<String, String>) getItem(position);

        final String ppid = part.get(PartAdapterItem.PPID);
        // Visibility is set in both directions because rows are recycled. GONE also removes the
        // space the group takes up.
        result.findViewById(R.id.ppid_group).setVisibility(TextUtils.isEmpty(ppid)? View.GONE:View.VISIBLE);

        return result;
    }

    public static PartsAdapter create(Context context, Map<String, CartPart> cart) {
        //finish populating the cart part objects
        populateCartParts(cart, context);

        //Build the map from parts to list items
        final String[] from = {
            PartAdapterItem.DESCRIPTION,
            PartAdapterItem.TYPE,
            PartAdapterItem.NUMBER,
            PartAdapterItem.QUANTITY,
            PartAdapterItem.PPID
        };

        // The view IDs pair with the "from" keys by index, so DESCRIPTION goes to part_description
        // and PPID goes to ppid.
        final int[] to = {
            R.id.part_description,
            R.id.part_type,
            R.id.part_number,
            R.id.quantity,
            R.id.ppid
        };

        final List<Map<String, String>> fillMaps = new ArrayList<Map<String, String>>();
        int i = 0;
        // The list order follows the iteration order of the cart map's values.
        for (CartPart cartPart : cart.values()) {
            fillMaps.add(i++, new PartAdapterItem(cartPart.getPart(), cartPart));
        }
        return new PartsAdapter(context, fillMaps,
                R.layout.list_item_part, from, to);
    }
}
