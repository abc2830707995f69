/*
 * Request body for adding a note to a tech support case: the token through APIRequest plus the
 * case update under the field name TechSupportCaseData.
 */
package com.selnenia.techdirect.api;

import java.io.Serializable;

final public class AddCaseNoteRequest extends APIRequest implements Serializable {

    private UpdateTechSupportCase TechSupportCaseData;

    public AddCaseNoteRequest(String sToken, UpdateTechSupportCase TechSupportCaseData) {
        super(sToken);
        this.TechSupportCaseData = TechSupportCaseData;
    }
}
