/*
 * Carries a support case update (case number, activity, problem description, email and
 * attachments) that Gson writes under the capitalized keys in its annotations. The fields are set
 * once in the constructor and only read afterwards.
 */
package com.selnenia.techdirect.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public final class UpdateTechSupportCase implements Serializable {
    @SerializedName("CaseNumber")
	private String caseNumber;
    @SerializedName("Activity")
	private String activity;
    @SerializedName("ProblemDescription")
	private String description;
    @SerializedName("Email")
	private String email;
    @SerializedName("Attachments")
	private List<Attachment> attachments;

    /**
     * Stores the attachment list by reference, so any later change the caller makes to that list
     * shows up in this object.
     */
    public UpdateTechSupportCase(String caseNumber, String activity, String description, String email, List<Attachment> attachments) {
        this.caseNumber = caseNumber;
        this.activity = activity;
        this.description = description;
        this.email = email;
        this.attachments = attachments;
    }

    public String getCaseNumber() {
        return caseNumber;
    }

    public String getActivity() {
        return activity;
    }

    public String getDescription() {
        return description;
    }

    public String getEmail() {
        return email;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }
}
