/*
 * Parses the address book reply into Address entries, mapping the server's field names through
 * SerializedName. The list is read straight from the response field, and getAddress scans it for a
 * matching name.
 */
package com.selnenia.techdirect.api;

import com.selnenia.techdirect.util.KeyedItem;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AddressInfoResponse extends APIResponse {
  private AddressInfoResponseField responseField;

  @Override
  ResponseField getResponseField() { return responseField; }

  /**
   * Linear scan returning the first entry whose name equals the argument exactly and
   * case-sensitively, or null if none does.
   */
  public Address getAddress(String name) {
    for (Address address : getAddresses()) {
      if (address.addressBookName.equals(name)) {
        return address;
      }
    }
    return null;
  }

  public List<Address> getAddresses() {
    return responseField.addresses;
  }

  /**
   * One address book entry. The name passed to the constructor also serves as its display text.
   */
  public static class Address implements KeyedItem {
    @SerializedName("addressBookNameField")
    public String addressBookName;
    @SerializedName("addressLine1Field")
    public String addressLine1;
    @SerializedName("addressLine2Field")
    public String addressLine2;
    @SerializedName("addressLine3Field")
    public String addressLine3;
    @SerializedName("cityField")
    public String city;
    @SerializedName("countryISOCodeField")
    public String countryISOCode;
    @SerializedName("stateField")
    public String state;
    @SerializedName("timeZoneField")
    public String timeZone;
    @SerializedName("zipPostalCodeField")
    public String zipPostalCode;
    public Address(String name) {
      addressBookName = name;
    }
    public String toString() { return addressBookName; }

    @Override
    public String getKey() {
      // The key is the address book name only when a country code is present. Otherwise it is
      // null, for example for an Address built by name alone.
      return countryISOCode != null ? addressBookName : null;
    }
  }

  class AddressInfoResponseField extends ResponseField  {
    @SerializedName("addressesField")
    List<Address> addresses;
  }
}
