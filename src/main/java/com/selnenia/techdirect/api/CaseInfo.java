/*
 * Holds one support case as decoded from server JSON and lets it travel between Android components
 * as a Parcelable. Gson fills the private fields by the keys in the SerializedName annotations.
 * writeToParcel and the Parcel constructor flatten and rebuild those same fields, including the
 * nested ContactInfo and the list of CaseNote entries, and the two must keep one fixed order.
 * CREATOR is the hook the platform calls to rebuild instances.
 */
package com.selnenia.techdirect.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class CaseInfo implements Parcelable {

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getServiceTag() {
        return serviceTag;
    }

    public void setServiceTag(String serviceTag) {
        this.serviceTag = serviceTag;
    }

    public ContactInfo getContact() {
        return contact;
    }

    public void setContact(ContactInfo contact) {
        this.contact = contact;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public String getSubStatus() {
        return subStatus;
    }

    public void setSubStatus(String subStatus) {
        this.subStatus = subStatus;
    }

    public String getSubStatusDescription() {
        return subStatusDescription;
    }

    public void setSubStatusDescription(String subStatusDescription) {
        this.subStatusDescription = subStatusDescription;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public String getSeverityDescription() {
        return severityDescription;
    }

    public void setSeverityDescription(String severityDescription) {
        this.severityDescription = severityDescription;
    }

    public List<CaseNote> getInteractions() {
        return interactions;
    }

    public void setInteractions(List<CaseNote> interactions) {
        this.interactions = interactions;
    }

    /**
     * Rebuilding goes through the Parcel constructor; newArray only makes an empty array of the
     * given size for the platform to fill.
     */
    public final static Creator CREATOR = new Creator() {

        public CaseInfo createFromParcel(Parcel source) {
            return new CaseInfo(source);
        }

        public CaseInfo[] newArray(int size) {
            return new CaseInfo[size];
        }

    };

    /**
     * The JSON keys carry a Field suffix that the Java names drop, for example titleField maps to
     * title; a key missing from the JSON leaves its field null.
     */
    @SerializedName("titleField")
    private String title;
    @SerializedName("serviceTagField")
    private String serviceTag;
    @SerializedName("contactField")
    private ContactInfo contact;
    @SerializedName("statusField")
    private String status;
    @SerializedName("statusDescriptionField")
    private String statusDescription;
    @SerializedName("subStatusField")
    private String subStatus;
    @SerializedName("subStatusDescriptionField")
    private String subStatusDescription;
    @SerializedName("severityField")
    private String severity;
    @SerializedName("severityDescriptionField")
    private String severityDescription;
    @SerializedName("interactionsField")
    private List<CaseNote> interactions;

    /**
     * Leaves every field null, interactions included, until Gson or the setters fill them.
     */
    public CaseInfo() {

    }

    /**
     * Reads values in exactly the order writeToParcel writes them: title, service tag, contact,
     * the six status and severity strings, then the notes. Moving or adding a field on one side
     * only shifts every later read onto the wrong value. The contact is read with ContactInfo's
     * class loader so that its own CREATOR can be found.
     */
    public CaseInfo(Parcel source) {
        // readTypedList fills a list it is handed, so a new list is made first.
        interactions = new ArrayList<CaseNote>();
        title = source.readString();
        serviceTag = source.readString();
        contact = source.readParcelable(ContactInfo.class.getClassLoader());
        status = source.readString();
        statusDescription = source.readString();
        subStatus = source.readString();
        subStatusDescription = source.readString();
        severity = source.readString();
        severityDescription = source.readString();
        source.readTypedList(interactions, CaseNote.CREATOR);
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(serviceTag);
        dest.writeParcelable(contact, flags);
        dest.writeString(status);
        dest.writeString(statusDescription);
        dest.writeString(subStatus);
        dest.writeString(subStatusDescription);
        dest.writeString(severity);
        dest.writeString(severityDescription);
        dest.writeTypedList(interactions);

    }

    /**
     * Nothing here writes file descriptors, so no content flags are reported.
     */
    public int describeContents() {
        return 0;
    }

}
