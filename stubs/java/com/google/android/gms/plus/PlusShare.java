/*
 * Stand-in for Google Play services' PlusShare: the builder makes a plain ACTION_SEND intent of
 * the type, text and content URL given.
 */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PlusShare {

    public static class Builder {
        private final Intent intent = new Intent(Intent.ACTION_SEND);

        public Builder(Activity activity) {
        }

        public Builder setType(String type) {
            intent.setType(type);
            return this;
        }

        public Builder setText(CharSequence text) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Builder setContentUrl(Uri url) {
            intent.putExtra(Intent.EXTRA_STREAM, url);
            return this;
        }

        public Intent getIntent() {
            return intent;
        }
    }
}
