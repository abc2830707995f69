package com.selnenia.techdirect.api;

import android.content.ContentResolver;

import java.io.Serializable;

/**
 * Request body for a tech support case, built from the same DispatchData used for dispatches.
 */
public class CreateTechSupportCaseRequest extends APIRequest implements Serializable {

    private CreateTechSupportData TechSupportCaseData = new CreateTechSupportData();

    public CreateTechSupportCaseRequest(String Token, DispatchData dispatchData, ContentResolver contentResolver) {
        super(Token);
        // Loads attachment contents while the request is being constructed.
        this.TechSupportCaseData.populateFromDispatchData(dispatchData, contentResolver);
    }

}
