/*
 * Background task that tweets a status with an image. doInBackground builds a twitter4j
 * configuration from the consumer key and secret in string resources and takes the access token
 * saved under "sample_twitter_pref". It streams the image from its URL straight into the status
 * update and reports whether that worked. onPostExecute runs on the main thread and shows a toast
 * only when the post went through.
 */
package twitter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import is.gem.wear.R;

import java.io.InputStream;
import java.net.URL;

import twitter4j.StatusUpdate;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Posts a status with the image at a URL as its media, as the account saved by ActivityHome.
 */
public class UpdateTwitterStatus extends AsyncTask<Void, Void, Boolean> {
    private final Context mContext;
    private final String mImageUrl;
    private final String mStatus;

    public UpdateTwitterStatus(Context context, String imageUrl, String status) {
        mContext = context;
        mImageUrl = imageUrl;
        mStatus = status;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        SharedPreferences preferences = mContext.getSharedPreferences("sample_twitter_pref",
                Context.MODE_PRIVATE);
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey(mContext.getString(R.string.twitter_consumer_key));
        builder.setOAuthConsumerSecret(mContext.getString(R.string.twitter_consumer_secret));
        // Tokens that were never saved read as empty strings rather than null.
        AccessToken accessToken = new AccessToken(preferences.getString("oauth_token", ""),
                preferences.getString("oauth_token_secret", ""));
        try {
            InputStream image = new URL(mImageUrl).openStream();
            try {
                new TwitterFactory(builder.build()).getInstance(accessToken)
                        .updateStatus(new StatusUpdate(mStatus).media("image.png", image));
            } finally {
                // Closed after the upload, including when updateStatus throws.
                image.close();
            }
            return true;
        } catch (Exception e) {
            Log.e("UpdateTwitterStatus", "Unable to post the status", e);
            // The failure is only logged; the user sees no message.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean posted) {
        if (posted) {
            Toast.makeText(mContext, mContext.getString(R.string.PostedSuccessfully),
                    Toast.LENGTH_LONG).show();
        }
    }
}
