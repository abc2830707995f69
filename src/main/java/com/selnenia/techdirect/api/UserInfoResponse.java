/*
 * Models the user profile reply: certifications, customer relationships, addresses and account
 * flags, with array getters that return empty arrays instead of null. Relationships can be grouped
 * by branch name into RelationMap objects, and the id and branch lookups scan the raw array or
 * these groups linearly. The grouping is rebuilt on each call and stored nowhere, so each result
 * reflects the current response field.
 */
package com.selnenia.techdirect.api;

import com.selnenia.techdirect.util.KeyedItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UserInfoResponse extends APIResponse {
	
	class UserInfoResponseField extends ResponseField {
		private Certification[] certificationsField;
		public Relationship[] relationshipsField;
		public String passwordExpiryDateField;
		public String userNameField;
		public boolean lockedField;
		public String securityRoleField;
		public boolean readOnlyField;
		public boolean inactiveField;
		public boolean isAdminField;
		public boolean isTechField;
		public String homeBranchIDField;
		public String homeBranchNameField;
		public Address personalAddressField;
		public Address companyAddressField;
	}

	/**
	 * Postal address block used for both the personal and the company address.
	 */
	static public class Address {
		public String addressBookNameField;
		public String addressLine1Field;
        public String addressLine2Field;
        public String addressLine3Field;
        public String cityField;
        public String stateField;
        public String zipPostalCodeField;
        public String countryISOCodeField;
        public String timeZoneField;
	}
	
	static public class Relationship implements KeyedItem {
		public String idField;
		public String customerNameField;
		public String branchNameField;
		public boolean fSSField;
		public String trackField;
		
		public Relationship () {
		}

        /**
         * Appends the track in parentheses when it is not empty. Customer "North" with track "T2"
         * gives "North (T2)", and with an empty track gives "North".
         */
        public String toString() {
            String label = customerNameField;
            if (! trackField.isEmpty())
                label +=  " (" + trackField + ")";
            return label;
        }

        @Override
        public String getKey() {
            return idField;
        }
	}

    /**
     * Groups the relationships that share one branch name. The branch name is taken from the first
     * relationship passed in, and it serves as both the key and the label.
     */
    static public class RelationMap implements KeyedItem {
        public List<Relationship> relationships;
        public String branchName;

        public RelationMap(Relationship relationship) {
            relationships = new ArrayList<Relationship>();
            relationships.add(relationship);
            branchName = relationship.branchNameField;
        }

        public String toString() {
            return branchName;
        }

        @Override
        public String getKey() {
            return branchName;
        }

        /**
         * Scans the group in order and stops at the first relationship whose id equals the
         * argument.
         */
        public boolean contains(String relationIdField) {
            boolean result = false;
            for (Relationship r : relationships) {
                if (r.idField.equals(relationIdField)) {
                    result = true;
                    break;
                }
            }
            return result;
        }
    }

	static public class Certification {
		public static final String DATETIME_FORMAT= "yyyy-MM-dd'T'HH:mm:ss";
		public String certificateField;
		public String expirationDateField;
		
		public Certification () {
		}
		
		public String toString() {
			return certificateField;
		}
	}

	private UserInfoResponseField responseField;
	
	@Override
	ResponseField getResponseField() {
		return responseField;
	}
	
	public boolean isAdmin() {
		return responseField.isAdminField;
	}
	
	/**
	 * Returns an empty array instead of null so callers can loop without a null check;
	 * getRelationships does the same.
	 */
	public Certification[] getCertifications() {
		return (responseField.certificationsField == null) ? new Certification[0] : responseField.certificationsField;
	}

	public Relationship[] getRelationships() {
		return (responseField.relationshipsField == null) ? new Relationship[0] : responseField.relationshipsField;
	}
	
	public String getUserName() {
		return responseField.userNameField;
	}

    public Address getPersonalAddress() {
        return responseField.personalAddressField;
    }

    public Address getCompanyAddress() {
        return responseField.companyAddressField;
    }
	
	/**
	 * Groups relationships by branch name. Entries for branches "N", "S", "N" give two groups: N
	 * holds the first and third entries, S holds the second, and each keeps input order. The order
	 * of the returned list follows HashMap iteration and is not defined.
	 */
	public List<RelationMap> getRelationMapList() {
        Map<String, RelationMap> map = new HashMap<String, RelationMap>();

        for (Relationship r : getRelationships()) {
            if (map.containsKey(r.branchNameField)) {
                map.get(r.branchNameField).relationships.add(r);
            } else {
                RelationMap rm = new RelationMap(r);
                map.put(r.branchNameField, rm);
            }
        }
        return new ArrayList<RelationMap>(map.values());
	}

    /**
     * Applies the same grouping as the instance method, but to a list the caller supplies instead
     * of this response.
     */
    public static List<RelationMap> getRelationMapList(List<Relationship> relationships) {

        Map<String, RelationMap> map = new HashMap<String, RelationMap>();
        for (Relationship r : relationships) {
            if (map.containsKey(r.branchNameField)) {
                map.get(r.branchNameField).relationships.add(r);
            } else {
                RelationMap rm = new RelationMap(r);
                map.put(r.branchNameField, rm);
            }
        }
        return new ArrayList<RelationMap>(map.values());
    }

    /**
     * Returns the first relationship whose id equals the argument, or null when none matches.
     */
    public Relationship getRelationship(String idField) {
		Relationship result = null;
		for (Relationship r : getRelationships()) {
			if (r.idField.equals(idField)) {
				result = r;
				break;
			}
		}
		
		return result;
	}

    /**
     * Rebuilds the full grouping on each call, then returns the group with the given branch name,
     * or null when there is none.
     */
    public RelationMap getRelationMap(String branchName) {
        RelationMap result = null;
        for (RelationMap map : getRelationMapList()) {
            if (map.branchName.equals(branchName)) {
                result = map;
                break;
            }
        }
        return result;
    }

    /**
     * A null relationship yields null without any search.
     */
    public RelationMap getRelationMap(Relationship relationship) {
        return (relationship == null) ? null : getRelationMap(relationship.branchNameField);
    }
}
