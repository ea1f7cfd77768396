/*
 * Stand-in for Google Play services' DataMap: strings and assets by key.
 */
package com.google.android.gms.wearable;

import java.util.HashMap;

public class DataMap extends HashMap<String, Object> {

    public void putString(String key, String value) {
        put(key, value);
    }

    public void putAsset(String key, Asset value) {
        put(key, value);
    }
}
