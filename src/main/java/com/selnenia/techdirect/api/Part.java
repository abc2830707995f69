/*
 * A serializable part line (part number, PPID, quantity) copied from either a cart part or a
 * dispatch-list part; Gson reads and writes the quantity under the JSON key named on its field.
 */
package com.selnenia.techdirect.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Part implements Serializable {

    public String PartNumber;
    public String PPID;
    @SerializedName("Quanitity")
    public int Quantity;

    /**
     * Copies the three fields by value from the cart entry.
     */
    public Part(CartPart part){

        this.PartNumber = part.PartNumber;
        this.PPID = part.PPID;
        this.Quantity = part.Quantity;

    }

    /**
     * Same copy from a dispatch list entry.
     */
    public Part(DisptachListExPart part){

        this.PartNumber = part.PartNumber;
        this.PPID = part.PPID;
        this.Quantity = part.Quantity;

    }


}
