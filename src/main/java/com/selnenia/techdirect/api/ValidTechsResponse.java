/*
 * Wraps the reply listing technicians, each with an email, a name and certificates. It filters
 * that list by skill and looks techs up by email or by name.
 */
package com.selnenia.techdirect.api;

import com.selnenia.techdirect.util.KeyedItem;

import java.util.ArrayList;
import java.util.List;

public class ValidTechsResponse extends APIResponse {
	public static class Tech implements KeyedItem {
        public String toString() {
            return nameField;
        }

        public String emailField;
		public String nameField;
		public List<String> certificatesField;

		public Tech(String emailField, String nameField, List<String> certificatesField) {
			this.emailField = emailField;
			this.nameField = nameField;
			this.certificatesField = certificatesField;
		}

        /**
         * Builds a tech with only a name, so its key and certificate list are null.
         */
        public Tech(String nameField) {
            this(null, nameField, null);
        }

        public String getKey() {
            return emailField;
        }
	}
	
	class ValidTechsResponseField extends ResponseField {
		List<Tech> validTechsField; 
	}
	
	private ValidTechsResponseField responseField;

	@Override
	ResponseField getResponseField() {
		return responseField;
	}

	public List<Tech> getTechs() {
		return responseField.validTechsField; 
	}
	
	/**
	 * Returns a new list of the techs that hold the given skill or a "Certified" certificate. A
	 * null skill returns every tech; otherwise a tech with no certificate list is left out. For
	 * skill "S", certificates ["Certified"] pass and ["T"] do not.
	 */
	public List<Tech> getTechs(String skill) {
		List<Tech> list = new ArrayList<Tech>();
		
		for (Tech t : getTechs()) {
			if ((skill == null) || ((t.certificatesField != null) && ((t.certificatesField.contains(skill)) || (t.certificatesField.contains("Certified")))))
				list.add(t);
		}
		
		return list;
	}
	
	/**
	 * Linear search that returns the first tech with an equal email, or null; getTechByName does
	 * the same by name.
	 */
	public Tech getTech(String email) {
		Tech result = null;
		for (Tech t : getTechs()) {
			if (t.emailField.equals(email)) {
				result = t;
				break;
			}
		}
		return result;
	}
	
	public Tech getTechByName(String name) {
		Tech result = null; 
		for (Tech t : getTechs()) {
			if (t.nameField.equals(name)) {
				result = t;
				break;
			}
		}
		return result;
	}
}
