/*
 * Stand-in for Google Play services' Wearable (the watch, a device, can't run here).
 */
package com.google.android.gms.wearable;

public class Wearable {
    public static final Object API = "Wearable.API";
    public static final DataApi DataApi = new DataApi();
}
