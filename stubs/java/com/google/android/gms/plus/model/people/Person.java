/*
 * Stand-in for Google Play services' Person: the signed-in user of the stand-in.
 */
package com.google.android.gms.plus.model.people;

public class Person {

    public String getDisplayName() {
        return "Gems Reader";
    }

    public Image getImage() {
        return new Image();
    }

    public String getUrl() {
        return "";
    }

    public static class Image {
        public String getUrl() {
            return "";
        }
    }
}
