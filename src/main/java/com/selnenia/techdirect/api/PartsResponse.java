/*
 * Turns a parts-by-service-tag API response into the list of parts, groups them by part type code,
 * and builds database rows for them. getParts digs through the nested response fields and falls
 * back to an empty list. The grouping methods build one CategoryMap per type code, sort each group
 * by description, then sort the groups by name. The lookup methods scan for a part number, and
 * toContentValues writes one row per part, stamped with the current time.
 */
package com.selnenia.techdirect.api;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PartsResponse extends APIResponse {

    /**
     * Filled by Gson; the parts list lies two levels down, in partsField.partsField.
     */
    public PartsByServiceTagResponseField responseField;

    @Override
    ResponseField getResponseField() {
        return responseField;
    }

    /**
     * Returns a new empty list if any level of the nesting is null; otherwise it returns the
     * response's own list, so changes to it change the response.
     */
    public List<Part> getParts(){

        if (responseField == null || responseField.partsField == null || responseField.partsField.partsField == null) {
            return new ArrayList<PartsResponse.Part>();
        }

        return responseField.partsField.partsField;
    }

    /**
     * Example: parts with type codes B, A, B produce groups A[1 part] and B[2 parts], each group
     * sorted by description and the groups ordered A, B.
     */
    public List<CategoryMap> getCategoryMapList(){
        Map<String, CategoryMap> map = new HashMap<String, CategoryMap>();

        for(Part p : getParts()){
            if(map.containsKey(p.typeCode)){
                // The first part of a type creates its group through CategoryMap(Part); later
                // parts of the same type are appended here.
                map.get(p.typeCode).parts.add(p);
            } else {
                CategoryMap pm = new CategoryMap(p);
                map.put(p.typeCode, pm);
            }
        }

        // Sort individual lists:
        PartComparator comparator = new PartComparator();
        Collection<CategoryMap> catCollection = map.values();
        for(CategoryMap cm : catCollection){
            Collections.sort(cm.parts, comparator);
        }

        // Sort final list output
        List<CategoryMap> list = new ArrayList<CategoryMap>(map.values());
        Collections.sort(list, new CategoryMapComparator());
        return list;
    }

    /**
     * Same grouping for a caller-supplied list; a null list yields an empty result.
     */
    public static List<CategoryMap> getCategoryMapList(List<Part> parts){
        Map<String, CategoryMap> map = new HashMap<String, CategoryMap>();

        if (parts != null) {
            for (Part p : parts) {
                if (map.containsKey(p.typeCode)) {
                    map.get(p.typeCode).parts.add(p);
                } else {
                    CategoryMap pm = new CategoryMap(p);
                    map.put(p.typeCode, pm);
                }
            }
        }

        // Sort individual lists:
        PartComparator comparator = new PartComparator();
        Collection<CategoryMap> catCollection = map.values();
        for(CategoryMap cm : catCollection){
            Collections.sort(cm.parts, comparator);
        }

        // Sort final list output
        List<CategoryMap> list = new ArrayList<CategoryMap>(map.values());
        Collections.sort(list, new CategoryMapComparator());
        return list;
    }

    //Category class which will hold part category and all parts that fall into that category
    public static class CategoryMap {

        /**
         * Holds the type code of the parts in the group; it is also what toString shows.
         */
        public String categoryName;

        public List<Part> parts = new ArrayList<Part>();

        /**
         * Creates an empty group; the grouping methods use the Part constructor instead.
         */
        public CategoryMap(String name){
            categoryName = name;
        }

        /**
         * Seeds the group with its first part and takes the group's name from that part's type
         * code.
         */
        public CategoryMap(Part p){
            parts.add(p);
            categoryName = p.typeCode;
        }

        @Override
        public String toString(){
            return categoryName;
        }

    }

    public static class CategoryMapComparator implements Comparator<CategoryMap>
    {
        @Override
        public int compare(CategoryMap p1, CategoryMap p2)
        {
            // Orders groups by plain String comparison, which is case-sensitive; a null category
            // name here throws NullPointerException.
            return p1.categoryName.compareTo(p2.categoryName);
        }
    }

    /**
     * Returns the first part whose part number equals ID, or null if none match; a part whose
     * number is null throws NullPointerException.
     */
    public Part getPartByID(String ID){
        for(Part p : getParts()){
            if(p.partNumber.equals(ID)){
                return p;
            }
        }

        return null;
    }

    /**
     * Same linear lookup over a supplied list; a null list returns null.
     */
    public static Part getPartByID(List<Part> parts, String ID){
        if (parts != null) {
            for (Part p : parts) {
                if (p.partNumber.equals(ID)) {
                    return p;
                }
            }
        }

        return null;
    }

    // Builds DB rows for the parts
    public ContentValues[] toContentValues(){
        List<ContentValues> contentValues = new ArrayList<ContentValues>();
        // The null check below never fires for this list, since getParts never returns null.
        List<Part> parts = getParts();

        if(parts != null && !parts.isEmpty()){
            for(Part part : parts) {
                ContentValues values = new ContentValues();

                values.put("part_type", part.getTypeCode());
                values.put("part_number", part.getPartNumber());
                values.put("description", part.getDescription());
                // The boolean is stored as 1 or 0.
                values.put("serializable", part.isSerializable() ? 1 : 0);

                // Each row formats the clock separately, so rows from one call can differ when a
                // second boundary passes mid-loop.
                values.put("update_date", getCurrentDate());

                contentValues.add(values);
            }
        }

        return contentValues.toArray(new ContentValues[contentValues.size()]);
    }

    public static String getCurrentDate(){
        // A new formatter per call; it uses the device's default time zone and locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        return formatter.format(now);
    }

    // Parts class to store all information of specific part
    public static class Part {

        /**
         * No-argument constructor for deserialization and callers that fill the fields through
         * setters.
         */
        public Part() { }

        public Part(String partNumber) {
            this.partNumber = partNumber;
        }

        public String getTypeCode() {
            return typeCode;
        }

        public void setTypeCode(String typeCode) {
            this.typeCode = typeCode;
        }

        public String getPartNumber() {
            return partNumber;
        }

        public void setPartNumber(String partNumber) {
            this.partNumber = partNumber;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public boolean isSerializable() {
            return serializable;
        }

        public void setSerializable(boolean serializable) {
            this.serializable = serializable;
        }

        @Override
        public String toString() {
            return description;
        }

        @SerializedName("partNumberField")
        private String partNumber;

        @SerializedName("partDescriptionField")
        private String description;

        @SerializedName("serializableField")
        private boolean serializable;

        @SerializedName("partTypeCodeField")
        private String typeCode;

    }


    /**
     * Inner (non-static) classes holding the response nesting; the parts list is read from
     * PartsField.partsField.
     */
    public class PartsByServiceTagResponseField extends ResponseField {
        public PartsField partsField;
    }

    public class PartsField {
        public String serviceTagField;
        /**
         * Only partsField is read in this class; the service tag and model fields are carried
         * through from the JSON.
         */
        public String modelField;
        public String modelDescriptionField;
        public List<Part> partsField;
    }

    //Orders parts by description

    public static class PartComparator implements Comparator<Part>
    {
        @Override
        public int compare(Part p1, Part p2)
        {
            // Orders parts by description with case-sensitive String comparison; a null
            // description throws NullPointerException.
            return p1.description.compareTo(p2.description);
        }
    }
}
