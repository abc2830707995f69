/*
 * Message-center preferences reply. Each preference names one notification kind, with a send flag
 * and a lock flag for email and for the message center. The setters change only the send flags.
 * getMessagePrefs guards against failed or incomplete replies. getMessagePrefsUnlocked filters
 * that list down to entries the user can still change in at least one channel.
 */
package com.selnenia.techdirect.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MessagePreferencesResponse extends APIResponse {
    private MessagePreferencesResponseField responseField;

    private class MessagePreferencesResponseField extends ResponseField {
        private List<MessageCenterPreference> messageCenterPreferencesField;
    }

    @Override
    ResponseField getResponseField() {
        return responseField;
    }

    /**
     * Returns an empty list on failure, a missing field or a list the server omitted.
     */
    public List<MessageCenterPreference> getMessagePrefs(){
        // On success this returns the payload's own list, so edits made through the setters change
        // the held reply. The empty fallback is a new list on each call, so edits to it are not
        // kept.
        if (!successful() || (responseField == null) || responseField.messageCenterPreferencesField == null)
            return new ArrayList<>();
        else
            return responseField.messageCenterPreferencesField;
    }

    /**
     * Builds a new list on each call. An entry is dropped only when both channels are locked; for
     * example, email locked with the message center unlocked keeps it.
     */
    public List<MessageCenterPreference> getMessagePrefsUnlocked(){
        List<MessageCenterPreference> unlockedList = new ArrayList<MessageCenterPreference>();
        for (MessageCenterPreference m : getMessagePrefs()) {
            if(m.isMessageCenterLocked() && m.isEmailLocked()) {
                // All are locked. Skip it.
            } else {
                // at least one can be changed. Add it.
                unlockedList.add(m);
            }
        }

        return unlockedList;
    }

    /**
     * The Java field names differ from the JSON keys, which the annotations supply. Renaming a
     * field here therefore does not change what is read.
     */
    public static class MessageCenterPreference {
        @SerializedName("nameField")
        private String label;
        @SerializedName("idField")
        private int id;
        @SerializedName("messageCenterLockedField")
        private boolean messageCenterLocked;
        @SerializedName("emailIsLockedField")
        private boolean emailLocked;
        @SerializedName("sendToEmailField")
        private boolean emailSend;
        @SerializedName("sendToMessageCenterField")
        private boolean messageCenterSend;

        public void setEmailSend(boolean emailSend) {
            this.emailSend = emailSend;
        }

        public void setMessageCenterSend(boolean messageCenterSend) {
            this.messageCenterSend = messageCenterSend;
        }

        public boolean isMessageCenterSend() {
            return messageCenterSend;
        }

        public boolean isEmailSend() {
            return emailSend;
        }

        public String getLabel() {
            return label;
        }

        public boolean isMessageCenterLocked() {
            return messageCenterLocked;
        }

        public int getId() {
            return id;
        }

        public boolean isEmailLocked() {
            return emailLocked;
        }


    }
}
