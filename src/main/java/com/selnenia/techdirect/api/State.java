/*
 * Represents a state deserialized by Gson, with each field read from the JSON name in its
 * SerializedName annotation. It exposes its code as the KeyedItem key and its description as its
 * string form.
 */
package com.selnenia.techdirect.api;

import com.selnenia.techdirect.util.KeyedItem;
import com.google.gson.annotations.SerializedName;

public class State implements KeyedItem {
	@SerializedName(value="stateDescriptionField")
	private String description;
	@SerializedName(value="stateCodeField")
	private String code;
	@SerializedName(value="defaultTimeZoneField")
	private String defaultTimeZone;
	
	/**
	 * A no-argument constructor that Gson can use when building instances from JSON; every field
	 * starts null.
	 */
	public State() {
		
	}
	
	public State (String description, String code, String defaultTimeZone) {
		setDescription (description);
		setCode (code);
		setDefaultTimeZone (defaultTimeZone);
	}

	public String toString() {
		return getDescription();
	}

	public String getKey() {
		return getCode();
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDefaultTimeZone() {
		return defaultTimeZone;
	}

	public void setDefaultTimeZone(String defaultTimeZone) {
		this.defaultTimeZone = defaultTimeZone;
	}

	/**
	 * Returns true for every state, whatever its fields hold.
	 */
	public boolean hasCities() {
		return true;
	}
}
