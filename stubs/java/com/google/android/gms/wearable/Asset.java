/*
 * Stand-in for Google Play services' Asset: bytes sent with a data item.
 */
package com.google.android.gms.wearable;

public class Asset {
    public final byte[] data;

    private Asset(byte[] data) {
        this.data = data;
    }

    public static Asset createFromBytes(byte[] data) {
        return new Asset(data);
    }
}
