/*
 * Collects what the user enters for a dispatch or a tech support case, including parts and
 * attachments. Parts are held twice: as the serializable Parts list and as a transient cart map
 * keyed by part number. Every cart change rebuilds Parts from the map, and the map is rebuilt from
 * Parts when it is null or empty while Parts has entries. copyOrNew returns the same object, a
 * fresh one, or a fresh one holding only contact and address details.
 */
package com.selnenia.techdirect.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Data collected for a dispatch or tech support case; copied into {@link CreateDispatchData} for POST.
 *
 */
public class DispatchData implements Serializable {
    /**
     * Empties every attachment's Base64 contents but keeps the list and the other details, so file
     * data is not carried through serialization. The request body classes call loadFile on each
     * attachment again. Attachments must be non-null.
     */
    public void prepareForSerialize() {
        Iterator<Attachment> iterator = Attachments.iterator();
        while (iterator.hasNext()) {
            iterator.next().DataBase64 = ""; // attachment contents are not kept when serializing
        }
    }

    public String CustomerBranchID;
    public String branchName;
    public String customerName;
    public String TechEmail;
    public String ServiceTag;
    public String SkillField;
    public String AlternatePhone;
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
    public boolean RequestCompleteCare;
    public boolean RequestReturnToDepot;
    public boolean RequestOnSiteTechnician;
    public String ReferencePONumber;
    public String TroubleshootingNote;
    public String RecallType;
    public String RecallDPS;
    public String RecallReason;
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
    public boolean isResubmit;
    public String FirstName;
    public String LastName;
    public String PrimaryPhone;
    public String Email;
    public String SeverityLevel;
    public String OSType;
    public String IncidentType;
    public String DataCenterLocation;
    public String modelDescription;
    public ArrayList<String> entitlements;
    public boolean isEditable;
    /**
     * Replaced rather than edited by the cart methods below, which keeps it in step with the cart.
     */
    public List<Part> Parts = new ArrayList<Part>();
    public List<Attachment> Attachments = new ArrayList<Attachment>();
    /**
     * Transient, so it is null after Java deserialization; getCartParts makes it anew from Parts.
     */
    private transient Map<String, CartPart> CartParts = new HashMap<String, CartPart>();

    /**
     * Rebuilds the cart from Parts when the cart is null or empty. For example, two Parts with
     * numbers A and B give a two-entry map keyed A and B; no Parts give an empty map.
     */
    public Map<String, CartPart> getCartParts() {
        // A null cart, as left by deserialization, becomes an empty map first.
        if (CartParts == null) {
            CartParts = new HashMap<String, CartPart>();
        }
        // An empty cart with non-empty Parts is rebuilt from Parts. A cart emptied by removePart
        // is not refilled, because removePart also empties Parts.
        if (CartParts.isEmpty()
            && Parts != null && !Parts.isEmpty()) {
            CartParts = cartFromParts(Parts);
        }
        return CartParts;
    }

    /**
     * Takes the given map itself as the cart and rebuilds Parts from its values at once, so the
     * map must be non-null.
     */
    public void setCartParts(Map<String, CartPart> carts) {
        this.CartParts = carts;
        Parts = partsFromCart(CartParts.values());
    }

    /**
     * Every change to the cart rebuilds Parts from it. The cart is read through getCartParts, so
     * after deserialization it is made from Parts first.
     */
    public CartPart putCartPart(String partNumber, CartPart cartpart) {
        // Returns what Map.put returns, which is the CartPart previously stored under that number,
        // or null. Parts is then rebuilt in HashMap order, not in the order parts were added.
        CartPart ret = getCartParts().put(partNumber, cartpart);
        Parts = partsFromCart(CartParts.values());
        return ret;
    }

    /**
     * Removing a number that is not in the cart leaves the cart unchanged but still rebuilds
     * Parts.
     */
    public void removePart(String partNumber) {
        getCartParts().remove(partNumber);
        Parts = partsFromCart(CartParts.values());
    }

    private List<Part> partsFromCart(Collection<CartPart> cart) {
        List<Part> ret = new ArrayList<>();
        for (CartPart part : cart) {
            ret.add(new Part(part));
        }
        return ret;
    }

    /**
     * Duplicate part numbers collapse into one entry: A with quantity 1 followed by A with
     * quantity 3 gives a single entry with quantity 3. Each entry wraps a PartsResponse.Part made
     * from the number alone.
     */
    private Map<String, CartPart> cartFromParts(List<Part> parts) {
        Map<String, CartPart> ret = new HashMap<>();
        for (Part part : parts) {
            ret.put(part.PartNumber, new CartPart(new PartsResponse.Part(part.PartNumber), part.Quantity, part.PPID));
        }
        return ret;
    }

    public static DispatchData copyOrNew(DispatchData data) {
        return copyOrNew(data, false);
    }

    // with minimalCopy only contact and address details are copied into a new instance
    public static DispatchData copyOrNew(DispatchData data, boolean minimalCopy) {
        // Without minimalCopy, a non-null input comes back as the same object, so edits to the
        // result change the caller's data. A null input yields a fresh DispatchData.
        DispatchData ret = data;
        if (data == null) {
            ret = new DispatchData();
        } else if (minimalCopy) {
            // The new object starts with empty Parts and Attachments; fields not set below, such
            // as ServiceTag and ProblemDescription, stay null.
            ret = new DispatchData();
            ret.isResubmit = false;
            ret.PrimaryContactName = data.PrimaryContactName;
            ret.PrimaryContactPhone = data.PrimaryContactPhone;
            ret.PrimaryContactPhoneExt = data.PrimaryContactPhoneExt;
            ret.PrimaryContactEmail = data.PrimaryContactEmail;
            ret.AlternativeContactName = data.AlternativeContactName;
            ret.AlternativeContactPhone = data.AlternativeContactPhone;
            ret.AlternativeContactPhoneExt = data.AlternativeContactPhoneExt;
            ret.FirstName = data.FirstName;
            ret.LastName = data.LastName;
            ret.Email = data.Email;
            ret.PrimaryPhone = data.PrimaryPhone;
            ret.AlternatePhone = data.AlternatePhone;
            ret.AddressCountryISOCode = data.AddressCountryISOCode;
            ret.AddressAddressLine1 = data.AddressAddressLine1;
            ret.AddressAddressLine2 = data.AddressAddressLine2;
            ret.AddressAddressLine3 = data.AddressAddressLine3;
            ret.AddressAddressLine4 = data.AddressAddressLine4;
            ret.AddressState = data.AddressState;
            ret.AddressCity = data.AddressCity;
            ret.AddressZipPostalCode = data.AddressZipPostalCode;
            ret.AddressTimeZone = data.AddressTimeZone;
            ret.DataCenterLocation = data.DataCenterLocation;
        }
        return ret;
    }

    /**
     * Swaps in a new list instead of clearing the old one, so a request body that took over the
     * old list keeps its attachments.
     */
    public void resetAttachments() {
        Attachments = new ArrayList<Attachment>();
    }

    public void addAttachment(Attachment attachment) {
        Attachments.add(attachment);
    }
}
