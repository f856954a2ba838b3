package com.selvania.mph.util;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

public class MimeTypes {
    private Map<String, String> mMimeTypes = new HashMap<String, String>();
    
    public void put(String extension, String mimeType) {
        // Only the MIME type is lowercased; the extension key is stored as given.
        mimeType = mimeType.toLowerCase();
        mMimeTypes.put(extension, mimeType);
    }
    
    public String getMimeType(String filename) {
        String extension = FileUtils.getExtension(filename);
        String mimetype;
        
        // First ask the system's mapping (extension without the leading dot).
        if (extension.length() > 0) {
            mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.substring(1));
            if (mimetype != null) return mimetype;
        }
        
        // As a secondary test we consult our map.
        extension = extension.toLowerCase();
        mimetype = mMimeTypes.get(extension);
        if (mimetype == null) mimetype = "*/*";
        return mimetype;
    }
}
