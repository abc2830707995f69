/*
 * Holds a file name, a size and a URL for one attachment.
 */
package com.selnenia.techdirect.api;

import java.net.URL;

public class DispatchListExAttachment {
    public String fileNameField;
    public int sizeField;
    public URL urlField;
}
