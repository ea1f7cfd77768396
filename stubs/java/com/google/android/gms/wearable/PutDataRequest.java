/*
 * Stand-in for Google Play services' PutDataRequest: the data item as it is put.
 */
package com.google.android.gms.wearable;

public class PutDataRequest {
    public final String path;
    public final DataMap dataMap;

    PutDataRequest(String path, DataMap dataMap) {
        this.path = path;
        this.dataMap = dataMap;
    }
}
