package com.selnenia.techdirect.api;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/*
A file attachment, held as base64 text
 */
public class Attachment implements Serializable {
    public String Description;
    public String FileName;
    public String MIMEType;
    public long FileSize = 0L;
    public String DataBase64 = "";  // encoded file


    // source uri of the file
    private String mUri;

    public Uri getUri() {
        return Uri.parse(mUri);
    }

    /**
     * The name comes from the file path or the content display name. loadFile then fills MIMEType,
     * FileSize and DataBase64. On any IO failure DataBase64 stays empty.
     */
    public Attachment(ContentResolver contentResolver, Uri uri) {

        mUri = uri.toString();

        try {
            String realPath = getRealPathFromURI(contentResolver, uri);
            // Keeps the text after the last slash: "/sdcard/DCIM/a.jpg" gives "a.jpg", and a
            // display name without slashes is used whole.
            String[] pathItems = realPath.split("/");
            String fileName = pathItems[pathItems.length - 1];
            Description = fileName;
            FileName = fileName;

            //  this doesn't scale for big files
            loadFile(contentResolver);

        } catch (FileNotFoundException fne) {
            // file not available; the attachment stays without data

        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Gives the path for file uris and the display name for content uris. It gives "" for a null
     * uri or any other scheme.
     */
    private String getRealPathFromURI(ContentResolver contentResolver, Uri uri) {
        String result = "";
        if (uri == null) {
            result = "";

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // keep read access to the uri, where it was granted as persistable
                final int modeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
                try {
                    contentResolver.takePersistableUriPermission(uri, modeFlags);
                } catch (SecurityException notPersistable) {
                    // a file uri, or a grant that lasts only while the app runs
                }
            }
            String scheme = uri.getScheme();
            if (scheme.equals("file")) {
                result = uri.getPath();
            } else if (scheme.equals("content")) {
                Cursor cursor = null;
                try {
                    String[] proj = {MediaStore.Images.Media.DISPLAY_NAME};
                    cursor = contentResolver.query(uri, proj, null, null, null);
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                    // Only the first row is read.
                    cursor.moveToFirst();
                    result = cursor.getString(column_index);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Size in bytes: the file length for file uris, the SIZE column for content uris, and 0
     * otherwise.
     */
    private long getSizeFromURI(ContentResolver contentResolver, Uri uri) {
        if (uri == null) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final int modeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
            try {
                contentResolver.takePersistableUriPermission(uri, modeFlags);
            } catch (SecurityException notPersistable) {
                // a file uri, or a grant that lasts only while the app runs
            }
        }
        long result = 0;
        String scheme = uri.getScheme();
        if (scheme.equals("file")) {
            File file = new File(uri.getPath());
            result = file.length();

        } else if (scheme.equals("content")) {
            Cursor cursor = null;
            try {
                String[] proj = {MediaStore.Images.Media.SIZE};
                cursor = contentResolver.query(uri, proj, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
                cursor.moveToFirst();
                result = cursor.getLong(column_index);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    private byte[] getBytes(InputStream inputStream) throws IOException {
        return getBytes(inputStream, 0);
    }

    /**
     * len only presizes the buffer, and 0 or less uses the default. The stream is always read to
     * its end whatever len says.
     */
    private byte[] getBytes(InputStream inputStream, int len) throws IOException {

        // this won't work on huge files.  the entire thing is held in memory twice,
        // once as byte array and once in base64.
        ByteArrayOutputStream byteBuffer;
        if (len > 0) {
            byteBuffer = new ByteArrayOutputStream(len);
        } else {
            byteBuffer = new ByteArrayOutputStream();
        }

        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int dataLen = 0;
        while ((dataLen = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, dataLen);
        }

        return byteBuffer.toByteArray();
    }

    public long getFileSizeInBytes() {
        return FileSize;
    }


    /**
     * Does nothing once DataBase64 is non-empty, so it never reloads. When the file is too big,
     * MIMEType and FileSize are still set but DataBase64 stays empty.
     */
    public void loadFile(ContentResolver contentResolver) throws IOException {

        if (TextUtils.isEmpty(DataBase64)) {

            Uri uri = Uri.parse(mUri);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // keep read access to the uri, where it was granted as persistable
                final int modeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
                try {
                    contentResolver.takePersistableUriPermission(uri, modeFlags);
                } catch (SecurityException notPersistable) {
                    // a file uri, or a grant that lasts only while the app runs
                }
            }

            MIMEType = contentResolver.getType(uri);

            // only load the file if it fits in memory beside what is already allocated plus a safety pad

            long memoryConsumed = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
            long memoryLimit = Runtime.getRuntime().maxMemory();

            // The pad is the larger of 4 MB and 10% of the heap limit. A 256 MB limit gives 25.6
            // MB; a 32 MB limit gives 4 MB.
            long TEN_PERCENT_VS_FOUR_MB = (long)Math.max(4 * 1024 * 1024, memoryLimit * 0.10 /*10%*/);
            long memoryBufferEST = memoryConsumed + TEN_PERCENT_VS_FOUR_MB;

            long fileSize = getSizeFromURI(contentResolver, uri);
            this.FileSize = fileSize;

            long fileSizeCorrectedMem = fileSize * 8;   // estimate of the file plus its base64 string in memory

            // Example: 256 MB limit, 100 MB in use and a 25.6 MB pad leave 130.4 MB. A file loads
            // only if 8 times its size fits there, i.e. under about 16.3 MB.
            if (fileSizeCorrectedMem + memoryBufferEST < memoryLimit) {

                InputStream inputStream = contentResolver.openInputStream(uri);//can throw FileNotFoundException

                // this is loading one file into memory the size of the file
                byte[] bytes;
                try {
                    // The reported size only presizes the buffer. The bytes actually read decide
                    // the length.
                    bytes = getBytes(inputStream, (int) fileSize);
                } finally {
                    // Closed in finally so the stream is released even when reading throws.
                    inputStream.close();
                }

                // DEFAULT wraps the output with line breaks, so the text is longer than 4/3 of the
                // bytes.
                DataBase64 = Base64.encodeToString(bytes, Base64.DEFAULT);

            }
        }
    }
}
