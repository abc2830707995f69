/*
 * Holds a dispatch-list reply. The base response class reaches the payload through
 * getResponseField, and callers read the Dispatch array from that payload. Each Dispatch carries
 * work-order fields plus an array of name/value extra fields, which is folded into a map on first
 * use. The status description and the customer-arranged date are both lookups in that map. A
 * dispatch's parts are turned into CartPart entries keyed by part number.
 */
package com.selnenia.techdirect.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

public class DispatchListExResponse extends APIResponse {
	public DispatchListResponseField responseField;

	class DispatchListResponseField extends APIResponse.ResponseField {
		private Dispatch[] dispatchesField;
	}

	/**
	 * Gives the base class access to the shared response fields of this payload.
	 */
	@Override
	ResponseField getResponseField() {
		return responseField;
	}



	public Dispatch[] getDispatches() {
		return responseField.dispatchesField;
	}

	/**
	 * Reads the array length directly, so the payload and its dispatch array must both be present.
	 */
	public int dispatchCount() {
		return responseField.dispatchesField.length;
	}

    public static class Dispatch {
    	public static final String DATETIME_FORMAT = "yyyyMMddHHmmss";

        public int ordinal;

    	public String airbillNumberField;
    	public String assignedTechField;
    	public String primaryContactField;
    	public String primaryContactEmailField;
    	public String primaryContactPhoneField;
    	public String primaryContactPhoneExtField;
    	public String pOReferenceField;
    	public String createDateTimeField;
    	public String branchNameField;
    	public String statusField;
    	public String workOrderField;
    	public String workOrderIdentifierField;
    	public String serviceTagField;
    	public String customerNameField;
    	public String dPSField;
    	public Boolean isEditableField;
    	public AdditionalField[] additionalFieldsField;

    	public List<DisptachListExPart> partsField;

    	public List<DispatchListExAttachment> attachmentsField;

    	private Map<String, String> mAdditionalFields;

        @Override
        public String toString(){
            return workOrderIdentifierField;
        }

    	/**
    	 * Builds the map once and caches it, so later calls return the same map. When two entries
    	 * share a name, the later one in the array wins.
    	 */
    	public Map<String, String> getAdditionalFields() {
    		if (mAdditionalFields == null) {
    			HashMap<String, String> m = new HashMap<String, String>();
    			for (AdditionalField f : additionalFieldsField)
    				m.put(f.nameField, f.valField);
    			mAdditionalFields = m;
    		}

    		return mAdditionalFields;
    	}

    	public String getStatusDescription() {
    		return getAdditionalFields().get("StatusDescription");
    	}

    	public String getCustomerArrangedDateString(Context context) {
        	SimpleDateFormat inputFormatter = new SimpleDateFormat(DATETIME_FORMAT, Locale.US);
            DateFormat dateFormatter = android.text.format.DateFormat.getDateFormat(context);
            // The stored value is a fourteen-digit year-to-second timestamp. It is parsed with
            // DATETIME_FORMAT and reformatted in the device's short date format.
            String datetime = getAdditionalFields().get("udf_CustomerArrangedDate");
            String date = "";
            // An empty or missing value yields an empty string. So does a value that fails to
            // parse; that failure is only logged.
            if (!TextUtils.isEmpty(datetime)) {
    	        try {
    	            Date dt = inputFormatter.parse(datetime);
    	            date = dateFormatter.format(dt);
    	        } catch (ParseException e) {
    	        	Timber.e(Log.getStackTraceString(e));
    			}
            }
        	return date;
    	}

    	/**
    	 * Keys by part number, so a later part with the same number replaces an earlier one
    	 * instead of adding to its quantity.
    	 */
    	public Map<String, CartPart> getCartParts(){
            Map<String, CartPart> partsMap = new HashMap<>();
            for(DisptachListExPart p : partsField){
                partsMap.put(p.PartNumber, new CartPart(new PartsResponse.Part(p.PartNumber), p.Quantity, p.PPID));
            }
            return partsMap;
        }
    }

    public static class AdditionalField {
    	public String nameField;
    	public String valField;
    }
}
