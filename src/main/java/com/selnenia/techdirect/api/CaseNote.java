/*
 * One note of a case, filled by Gson from the noteField and lastUpdatedOnField keys and passed
 * between components as a Parcelable. compareTo orders notes by the raw text of their date.
 */
package com.selnenia.techdirect.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One note of a case. Notes order by their date, oldest first; the "yyyy-MM-ddTHH:mm:ss" text sorts
 * in date order.
 */
public class CaseNote implements Parcelable, Comparable<CaseNote> {
    @SerializedName("noteField")
    private String note;
    @SerializedName("lastUpdatedOnField")
    private String lastUpdatedOn;

    public String getNote() {
        return note;
    }

    public String getLastUpdatedOn() {
        return lastUpdatedOn;
    }

    @Override
    public int compareTo(CaseNote other) {
        // String.valueOf turns a missing date into the text "null", so a note without a date sorts
        // by that word, after any date that starts with a digit, instead of throwing.
        return String.valueOf(lastUpdatedOn).compareTo(String.valueOf(other.lastUpdatedOn));
    }

    /**
     * Fields are read back in the same order writeToParcel writes them, note first and then the
     * date; a field added to one side has to be added to the other.
     */
    public static final Creator<CaseNote> CREATOR = new Creator<CaseNote>() {
        public CaseNote createFromParcel(Parcel source) {
            CaseNote caseNote = new CaseNote();
            caseNote.note = source.readString();
            caseNote.lastUpdatedOn = source.readString();
            return caseNote;
        }

        public CaseNote[] newArray(int size) {
            return new CaseNote[size];
        }
    };

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(note);
        dest.writeString(lastUpdatedOn);
    }

    public int describeContents() {
        return 0;
    }
}
