/*
 * Wraps the token for the APIRequest base and a CreateDispatchData built at construction time.
 * Because that copy loads attachment files, the constructor throws IllegalStateException when one
 * cannot be read.
 */
package com.selnenia.techdirect.api;

import android.content.ContentResolver;

import java.io.Serializable;

public class CreateDispatchRequest extends APIRequest implements Serializable {

    private CreateDispatchData DispatchData = new CreateDispatchData();

    public CreateDispatchRequest(String Token, DispatchData DispatchData, ContentResolver contentResolver) {
        super(Token);
        this.DispatchData.populateFromDispatchData(DispatchData, contentResolver);
    }

}
