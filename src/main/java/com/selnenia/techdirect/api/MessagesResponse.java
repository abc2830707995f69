/*
 * Message-list reply whose payload holds an array of Message records. Each record has sender,
 * subject, body, priority and read/deleted flags. Messages also carry an ordinal for load order
 * and render as their body text.
 */
package com.selnenia.techdirect.api;

import com.google.gson.annotations.SerializedName;

public class MessagesResponse extends APIResponse {
	private MessagesResponseField responseField;

	class MessagesResponseField extends ResponseField {
		private Message[] messagesField;
	}

    @Override
    ResponseField getResponseField() {
        return responseField;
    }

    /**
     * Returns the payload array as is, so responseField must have been filled.
     */
    public Message[] getMessages() {
		return responseField.messagesField;
	}

	public static class Message {
		/**
		 * Pattern for datetimeField: a date and a time separated by a literal T, with no zone or
		 * fractional seconds.
		 */
		public static final String DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

		public static final String PRIORITY_LOW 	= "Low";
		public static final String PRIORITY_NORMAL 	= "Normal";
		public static final String PRIORITY_MEDIUM 	= "Medium";
		public static final String PRIORITY_HIGH 	= "High";

        public enum MessageStatus {
            UNREAD,
            READ,
            DELETED
        }

        // stores the order in which this message was loaded from the API
        public int ordinal;
		
		public String messageIDField;
		public String datetimeField;
		public String senderField;
		public String subjectField;
		public String bodyField;
		public String linkedWorkOrderField;
		public String typeField;
		public String messagePriorityField;
		@SerializedName("isDeletedField")
		public boolean isDeleted;
		@SerializedName("markedReadField")
		public boolean markedRead;

		@Override
		public String toString(){
			return bodyField;
		}
	}
}
