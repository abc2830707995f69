/*
 * Serializable part entry of a dispatch, built from a CartPart. The annotations map each field to
 * its JSON key, so renaming a Java field keeps the wire format.
 */
package com.selnenia.techdirect.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DisptachListExPart implements Serializable {
    public DisptachListExPart(CartPart cartPart) {
        PartNumber = cartPart.PartNumber;
        PPID = cartPart.PPID;
        Quantity = cartPart.Quantity;
    }

    @SerializedName("partNumberField")
	public String PartNumber;
	@SerializedName("pPIDField")
	public String PPID;
	@SerializedName("quanitityField")
	public int Quantity;
}
