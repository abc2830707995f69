/*
 * Builds the body of a create-dispatch request from the DispatchData the app collected.
 * populateFromDispatchData copies the scalar fields across and drops parts that have no part
 * number. It then takes over the attachment list and asks each attachment to load its file through
 * the given ContentResolver. The class must be Serializable because CreateDispatchRequest is
 * Serializable and holds an instance as a field.
 */
package com.selnenia.techdirect.api;

import android.content.ContentResolver;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Data object used for marshalling {@link DispatchData} POST data to server.
 *
 */
public class CreateDispatchData implements Serializable {
    public String CustomerBranchID;
    public String BranchName;
    public String CustomerName;
    public String TechEmail;
    public String ServiceTag;
    public String SkillField;
    public String PrimaryContactName;
    public String PrimaryContactPhone;
    public String PrimaryContactPhoneExt;
    public String PrimaryContactEmail;
    public String AlternativeContactName;
    public String AlternativeContactPhone;
    public String AlternativeContactPhoneExt;
    public String AddressBookName;
    public String AddressCountryISOCode;
    public String AddressCity;
    public String AddressState;
    public String AddressZipPostalCode;
    public String AddressAddressLine1;
    public String AddressAddressLine2;
    public String AddressAddressLine3;
    public String AddressAddressLine4;
    public String AddressTimeZone;
    /**
     * The three request flags copy straight across; a source built with the no-argument
     * constructor gives false for each.
     */
    public boolean RequestCompleteCare;
    public boolean RequestReturnToDepot;
    public boolean RequestOnSiteTechnician;
    public String ReferencePONumber;
    public String TroubleshootingNote;
    public String RecallType;
    public String RecallReason;
    public String RecallDPS;
    public String OverrideDPSType;
    public String ePSAValidationCode;
    public String ePSACode;
    public String sCustomerArrangedDate;
    public String ProblemDescription;
    public String FederalSpecializedServices;
    public String DOAPPID;
    public String RepeatReason;
    public String ServiceRequestNumber;
    public String AddToAddressBookName;
    public String DispatchCode;
    /**
     * Starts empty and is only ever appended to, so each call to populateFromDispatchData adds
     * parts on top of any that are already here.
     */
    public List<Part> Parts = new ArrayList<Part>();
    public boolean isResubmit;
    /**
     * Replaced outright by populateFromDispatchData, which points it at the source's own list.
     */
    public List<Attachment> Attachments = new ArrayList<Attachment>();

    /**
     * Needs a non-null DispatchData whose Parts and Attachments lists are set, because both lists
     * are iterated. The attachment loop runs last, so if a file fails to load, every other field
     * has already been copied.
     */
    public void populateFromDispatchData(DispatchData DispatchData, ContentResolver contentResolver) {
        this.CustomerBranchID = DispatchData.CustomerBranchID;
        this.BranchName = DispatchData.branchName;
        this.CustomerName = DispatchData.customerName;
        this.TechEmail = DispatchData.TechEmail;
        this.ServiceTag = DispatchData.ServiceTag;
        this.PrimaryContactName = DispatchData.PrimaryContactName;
        this.PrimaryContactPhone = DispatchData.PrimaryContactPhone;
        this.PrimaryContactPhoneExt = DispatchData.PrimaryContactPhoneExt;
        this.PrimaryContactEmail = DispatchData.PrimaryContactEmail;
        this.AlternativeContactName = DispatchData.AlternativeContactName;
        this.AlternativeContactPhone = DispatchData.AlternativeContactPhone;
        this.AlternativeContactPhoneExt = DispatchData.AlternativeContactPhoneExt;
        this.AddressBookName = DispatchData.AddressBookName;
        this.AddressCountryISOCode = DispatchData.AddressCountryISOCode;
        this.AddressCity = DispatchData.AddressCity;
        this.AddressState = DispatchData.AddressState;
        this.AddressZipPostalCode = DispatchData.AddressZipPostalCode;
        this.AddressAddressLine1 = DispatchData.AddressAddressLine1;
        this.AddressAddressLine2 = DispatchData.AddressAddressLine2;
        this.AddressAddressLine3 = DispatchData.AddressAddressLine3;
        this.AddressAddressLine4 = DispatchData.AddressAddressLine4;
        this.AddressTimeZone = DispatchData.AddressTimeZone;
        this.RequestCompleteCare = DispatchData.RequestCompleteCare;
        this.RequestReturnToDepot = DispatchData.RequestReturnToDepot;
        this.RequestOnSiteTechnician = DispatchData.RequestOnSiteTechnician;
        this.ReferencePONumber = DispatchData.ReferencePONumber;
        this.TroubleshootingNote = DispatchData.TroubleshootingNote;
        this.RecallType = DispatchData.RecallType;
        this.RecallDPS = DispatchData.RecallDPS;
        this.RecallReason = DispatchData.RecallReason;
        this.OverrideDPSType = DispatchData.OverrideDPSType;
        this.ePSAValidationCode = DispatchData.ePSAValidationCode;
        this.ePSACode = DispatchData.ePSACode;
        this.sCustomerArrangedDate = DispatchData.sCustomerArrangedDate;
        this.ProblemDescription = DispatchData.ProblemDescription;
        this.FederalSpecializedServices = DispatchData.FederalSpecializedServices;
        this.DOAPPID = DispatchData.DOAPPID;
        this.RepeatReason = DispatchData.RepeatReason;
        this.ServiceRequestNumber = DispatchData.ServiceRequestNumber;
        this.AddToAddressBookName = DispatchData.AddToAddressBookName;
        this.DispatchCode = DispatchData.DispatchCode;
        this.isResubmit = DispatchData.isResubmit;
        // Example: source parts numbered A, null and B give a Parts list of A then B. These are
        // the same Part objects, not copies.
        for (Part part : DispatchData.Parts) {
            // skip parts without a part number
            if (part.PartNumber != null) {
                this.Parts.add(part);
            }
        }
        // Shares the list object with the source, so loading below also changes the attachments
        // seen through the DispatchData. A later resetAttachments there swaps in a new list and
        // leaves this one as it is.
        this.Attachments = DispatchData.Attachments;
        // Attachments load in list order, and the first failure ends the loop, so later ones stay
        // unloaded.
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
