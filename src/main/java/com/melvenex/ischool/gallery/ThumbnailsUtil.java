package com.melvenex.ischool.gallery;

import java.util.HashMap;
import java.util.Map;

/**
 * MediaStore image id to its thumbnail uri; falls back to the picture itself.
 */
public class ThumbnailsUtil {
    private static final Map<Integer, String> hash = new HashMap<Integer, String>();

    public static synchronized String MapgetHashValue(int key, String defaultValue) {
        String value = hash.get(key);
        return value == null ? defaultValue : value;
    }

    public static synchronized void put(int key, String value) {
        hash.put(key, value);
    }

    public static synchronized void clear() {
        hash.clear();
    }
}
