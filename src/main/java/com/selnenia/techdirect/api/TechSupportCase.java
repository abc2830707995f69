/*
 * A case from the case list, filled by Gson from keys that end in "Field"; nested JSON objects
 * become CaseInfo and a list of attachment strings. Every field is read-only except the ordinal,
 * which the caller sets after parsing. Any key missing from the JSON leaves its field null, and
 * the ordinal stays 0 until it is set.
 */
package com.selnenia.techdirect.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One case of the case list; the sync stores it with its place in the list as the ordinal.
 */
public class TechSupportCase {
    /**
     * This field has no SerializedName, so Gson would match it only by the plain name "ordinal";
     * the case's place in the list comes in through setOrdinal.
     */
    private int ordinal;
    /**
     * Each field below maps to the JSON key named in its annotation, not to the Java field name.
     */
    @SerializedName("activityField")
    private String activity;
    @SerializedName("caseNumberField")
    private String caseNumber;
    @SerializedName("address1Field")
    private String address1;
    @SerializedName("address2Field")
    private String address2;
    @SerializedName("address3Field")
    private String address3;
    @SerializedName("cityField")
    private String city;
    @SerializedName("countryField")
    private String country;
    @SerializedName("createEmployeeFullNameField")
    private String createEmployeeFullName;
    /**
     * Timestamps are kept as text exactly as received; nothing here parses them.
     */
    @SerializedName("createTimestampField")
    private String createTimestamp;
    @SerializedName("dataCenterLocationField")
    private String dataCenterLocation;
    @SerializedName("emailField")
    private String email;
    @SerializedName("firstNameField")
    private String firstName;
    @SerializedName("lastNameField")
    private String lastName;
    @SerializedName("incidentTypeField")
    private String incidentType;
    @SerializedName("modelField")
    private String model;
    @SerializedName("operatingSystemField")
    private String operatingSystem;
    @SerializedName("phoneField")
    private String phone;
    @SerializedName("alternatePhoneField")
    private String alternatePhone;
    @SerializedName("descriptionField")
    private String description;
    @SerializedName("referencePOField")
    private String referencePO;
    @SerializedName("serviceTagField")
    private String serviceTag;
    /**
     * Severity and status are free text here, not enums, so any value from the server is accepted.
     */
    @SerializedName("severityField")
    private String severity;
    @SerializedName("stateField")
    private String state;
    @SerializedName("statusField")
    private String status;
    @SerializedName("updateTimeField")
    private String updateTime;
    @SerializedName("zipField")
    private String zip;
    /**
     * Gson builds this nested object from the caseInfoField object, including its ContactInfo, in
     * the same parse.
     */
    @SerializedName("caseInfoField")
    private CaseInfo caseInfo;
    /**
     * null when the key is absent, not an empty list.
     */
    @SerializedName("attachmentsField")
    private List<String> attachments;

    public int getOrdinal() {
        return ordinal;
    }

    /**
     * Called after parsing, with the case's place in the list, before the case is stored.
     */
    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    public String getActivity() {
        return activity;
    }

    public String getCaseNumber() {
        return caseNumber;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getAddress3() {
        return address3;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getCreateEmployeeFullName() {
        return createEmployeeFullName;
    }

    public String getCreateTimestamp() {
        return createTimestamp;
    }

    public String getDataCenterLocation() {
        return dataCenterLocation;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getIncidentType() {
        return incidentType;
    }

    public String getModel() {
        return model;
    }

    public String getOperatingSystem() {
        return operatingSystem;
    }

    public String getPhone() {
        return phone;
    }

    public String getAlternatePhone() {
        return alternatePhone;
    }

    public String getDescription() {
        return description;
    }

    public String getReferencePO() {
        return referencePO;
    }

    public String getServiceTag() {
        return serviceTag;
    }

    public String getSeverity() {
        return severity;
    }

    public String getState() {
        return state;
    }

    public String getStatus() {
        return status;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getZip() {
        return zip;
    }

    /**
     * May be null when the response carries no caseInfoField.
     */
    public CaseInfo getCaseInfo() {
        return caseInfo;
    }

    /**
     * Returns the stored list itself, so a change made through it changes this case.
     */
    public List<String> getAttachments() {
        return attachments;
    }
}
