/*
 * Builds the body of a tech support case request from collected DispatchData and renames fields on
 * the way. For example, PrimaryPhone becomes Phone, AddressAddressLine1 becomes AddressLine1 and
 * AddressCountryISOCode becomes CountryCode. It then takes over the attachment list and loads each
 * file through the ContentResolver.
 */
package com.selnenia.techdirect.api;

import android.content.ContentResolver;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CreateTechSupportData implements Serializable {
    public String ServiceTag;
    public String OSType;
    public String SeverityLevel;
    public String ProblemDescription;
    public String FirstName;
    public String LastName;
    public String Phone;
    public String AlternatePhone;
    public String Email;
    public String AddressLine1;
    public String AddressLine2;
    public String AddressLine3;
    public String AddressLine4;
    public String City;
    public String State;
    public String Zip;
    public String CountryCode;
    public String IncidentType;
    public String DataCenterLocation;
    public List<Attachment> Attachments = new ArrayList<Attachment>();

    /**
     * Reads only the case-related subset of DispatchData; Parts, the dispatch contact names and
     * the request flags are not used here.
     */
    public void populateFromDispatchData(DispatchData DispatchData, ContentResolver contentResolver) {
        this.ServiceTag = DispatchData.ServiceTag;
        this.IncidentType = DispatchData.IncidentType;
        this.OSType = DispatchData.OSType;
        this.SeverityLevel = DispatchData.SeverityLevel;
        this.ProblemDescription = DispatchData.ProblemDescription;
        this.FirstName = DispatchData.FirstName;
        this.LastName = DispatchData.LastName;
        this.Phone = DispatchData.PrimaryPhone;
        this.AlternatePhone = DispatchData.AlternatePhone;
        this.Email = DispatchData.Email;
        this.AddressLine1 = DispatchData.AddressAddressLine1;
        this.AddressLine2 = DispatchData.AddressAddressLine2;
        this.AddressLine3 = DispatchData.AddressAddressLine3;
        this.AddressLine4 = DispatchData.AddressAddressLine4;
        this.City = DispatchData.AddressCity;
        this.CountryCode = DispatchData.AddressCountryISOCode;
        this.State = DispatchData.AddressState;
        this.Zip = DispatchData.AddressZipPostalCode;
        this.DataCenterLocation = DispatchData.DataCenterLocation;
        // Takes the source's own list object, not a copy, so attachments loaded below are loaded
        // in the DispatchData too.
        this.Attachments = DispatchData.Attachments;
        // Loading runs in list order and stops at the first failure.
        for (Attachment attachment : this.Attachments) {
            try {
                attachment.loadFile(contentResolver);
            } catch (IOException e) {
                // the request is not sent without the file; the job fails with this
                throw new IllegalStateException("Attachment could not be read: " + attachment.FileName, e);
            }
        }
    }
}
