/*
 * A parts list row stored as a HashMap from string keys to strings, so SimpleAdapter can bind it
 * by key, with typed fields kept alongside. The constructors chain. The four-argument form sets
 * the ID, description, type and number and puts the last three in the map. The five-argument form
 * adds quantity, and the six-argument form adds a PPID that is normalised to "". The Part/CartPart
 * constructor feeds all six values from the two objects. toString returns the description.
 */
package com.selnenia.techdirect.adapter;

import android.text.TextUtils;

import com.selnenia.techdirect.api.CartPart;
import com.selnenia.techdirect.api.PartsResponse;

import java.util.HashMap;

public class PartAdapterItem extends HashMap<String, String> {

    /**
     * KEY: Description
     */
    public final static String DESCRIPTION = "description";

    /**
     * KEY: Type
     */
    public final static String TYPE = "type";

    /**
     * KEY: Number
     */
    public final static String NUMBER = "number";

    /**
     * KEY: Quantity
     */
    public final static String QUANTITY = "quantity";

    /**
     * KEY: PPID
     */
    public final static String PPID = "ppid";

    /**
     * In the Part/CartPart constructor this comes from part.hashCode(), and hash codes are not
     * guaranteed to be distinct between parts.
     */
    private final Integer itemId;


    private final String description;
    private final String type;
    private final String number;
    /**
     * These two fields are not final because they are set after the chained constructor call.
     */
    private int quantity;
    private String ppid;

    public PartAdapterItem(PartsResponse.Part part, CartPart cp) {
        this(part.hashCode(), part.getDescription(), part.getTypeCode(), part.getPartNumber(), cp.Quantity, cp.PPID);
    }

    public int getItemId() {
        return itemId;
    }

    public String getTitle() {
        return description;
    }

    public String getNumber() {
        return number;
    }

    public PartAdapterItem(int id, String d, String t, String n) {
        itemId = id;
        description = d;
        type = t;
        number = n;
        // These map entries repeat the fields under the key constants, which PartsAdapter uses as
        // its SimpleAdapter "from" keys.
        put(DESCRIPTION, d);
        put(TYPE, t);
        put(NUMBER, n);
    }

    public PartAdapterItem(int id, String d, String t, String n, int q) {
        this(id, d, t, n);
        quantity = q;
        // The quantity is stored as a decimal string, so 3 becomes "3", because SimpleAdapter
        // binds text values.
        put(QUANTITY, String.valueOf(q));
    }

    public PartAdapterItem(int id, String d, String t, String n, int q, String pp) {
        this(id, d, t, n, q);
        // A null or empty PPID becomes "", so the map never holds null under PPID. PartsAdapter
        // hides the PPID group when this value is empty.
        pp = (TextUtils.isEmpty(pp)) ? "" : pp;
        ppid = pp;
        put(PPID, pp);
    }

    @Override
    public String toString() {
        return getTitle();
    }
}
