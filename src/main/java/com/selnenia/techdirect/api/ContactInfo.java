/*
 * Contact details of a case, filled by Gson from the "…Field" keys and passed between components
 * as a Parcelable.
 */
package com.selnenia.techdirect.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A case's contact, carried inside CaseInfo.
 */
public class ContactInfo implements Parcelable {
    /**
     * A field whose key is missing from the JSON stays null, and null survives the parcel round
     * trip.
     */
    @SerializedName("firstNameField")
    private String firstName;
    @SerializedName("lastNameField")
    private String lastName;
    @SerializedName("emailField")
    private String email;
    @SerializedName("phoneField")
    private String phone;
    @SerializedName("alternatePhoneField")
    private String alternatePhone;

    /**
     * Reads the five strings in the exact order writeToParcel writes them: first name, last name,
     * email, phone, alternate phone. A mismatch would put each value into the wrong field without
     * any error.
     */
    public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
        public ContactInfo createFromParcel(Parcel source) {
            ContactInfo contact = new ContactInfo();
            contact.firstName = source.readString();
            contact.lastName = source.readString();
            contact.email = source.readString();
            contact.phone = source.readString();
            contact.alternatePhone = source.readString();
            return contact;
        }

        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };

    /**
     * Order here fixes the order createFromParcel reads.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(alternatePhone);
    }

    public int describeContents() {
        return 0;
    }
}
