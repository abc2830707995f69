/*
 * Holds a deserialized service tag lookup whose field class carries warranty, model and
 * entitlement data, and merges the base and additional entitlements into one list.
 */
package com.selnenia.techdirect.api;

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceTagInfoResponse extends APIResponse implements Serializable {

	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 2L;
	public static final String DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	public ServiceTagInfoResponseField responseField;
	
	@Override
	ResponseField getResponseField() {
		return responseField;
	}
	
	/**
	 * Returns a fresh list with the base entitlement first and the additional ones after it. For
	 * base "A" and additional ["B","C"] the result is ["A","B","C"]. An empty base is skipped, and
	 * a null responseField gives an empty list.
	 */
	public ArrayList<String> getAllEntitlements() {
		ArrayList<String> l = new ArrayList<String>();
		if (responseField != null) {
			if (responseField.additionalEntitlementsField != null) {
				// Copies the list so that the insert below leaves the deserialized list unchanged.
				l = new ArrayList<String>(responseField.additionalEntitlementsField);
			}
			if ((responseField.baseEntitlementField != null) && (responseField.baseEntitlementField.length() > 0)) {
				l.add(0, responseField.baseEntitlementField);
			}
		}
		return l;
	}
	
	public String getResponseMessage() {
		return responseField.responseFieldField;
	}
	
	public int countEntitlements() {
		return getAllEntitlements().size();
	}
	
	public static class ServiceTagInfoResponseField extends ResponseField implements Serializable {		
		public String baseEntitlementField;
		public ArrayList<String> additionalEntitlementsField;		
		public boolean inWarrantyField;
		public String warrantyEndDateField;
		public String serviceTagField;
		public String modelCodeField;
		public String modelDescriptionField;
		public String lOBField;
		public boolean hasSixDispatchField;
		public boolean baseWarrantyField;
		public String serviceLevelCodeField;
		public String skillField;
	}
}
