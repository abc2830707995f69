/*
 * A part chosen for an order, with its quantity and PPID. The wrapped part is kept next to its
 * part number, which setPart copies so that the two stay in step. The two-argument constructor
 * uses an empty PPID.
 */
package com.selnenia.techdirect.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CartPart implements Serializable {

    private PartsResponse.Part part;
    public String PartNumber;
    @SerializedName("Quanitity")    public int Quantity;  //  the API's field name is misspelled
    public String PPID;

    public PartsResponse.Part getPart() {
        return part;
    }

    /**
     * part must be non-null, since its part number is read at once.
     */
    public void setPart(PartsResponse.Part part) {
        this.part = part;
        this.PartNumber = part.getPartNumber();
    }

    public CartPart(PartsResponse.Part part, int quantity) {
        this(part, quantity, "");
    }

    /**
     * setPart runs last, so PartNumber is always taken from the part given here.
     */
    public CartPart(PartsResponse.Part part, int quantity, String PPID) {
        this.Quantity = quantity;
        this.PPID = PPID;
        this.setPart(part);
    }
}
