/*
 * Downloads the category index XML on a background thread, converts it to JSON and builds a list
 * of TitleFeedModel entries, one per Category element, each holding a title and an http link. The
 * list is built as a side effect of converResponseToString into the mTitlesList field.
 * onPostExecute then hands that field to the OnTitleFetch context and saves it through
 * ReadWriteFeeds. A failed request leaves the field null, and both receive that null.
 */
package is.gem.wear.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import is.gem.wear.interfaces.OnTitleFetch;
import is.gem.wear.parser.TitleFeedModel;
import is.gem.wear.utils.ReadWriteFeeds;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class FetchTitlesAsync extends AsyncTask<Void, Void, Void> {
    public Context mContext;
    OnTitleFetch mCallback;
    JSONObject jsonObj;
    ArrayList<TitleFeedModel> mTitlesList;


    public FetchTitlesAsync(Context c) {
        mContext = c;
        // The context must implement OnTitleFetch, or this cast throws ClassCastException.
        mCallback = (OnTitleFetch) c;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The returned string is discarded; only the list that parsing leaves in mTitlesList is
        // used afterwards.
        converResponseToString(connectionEstablishedd("http://rss.newsfeed.example/cat/NewsCategory.xml", mContext));
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Runs on the main thread after doInBackground finishes, so the callback gets the list
        // before it is written to storage.
        mCallback.onComplete(mTitlesList);
        ReadWriteFeeds.writeFeedTitles(mContext, mTitlesList);
    }

    public InputStream connectionEstablished(String url) {
        InputStream mInputStreamIs = null;
        HttpClient client = new DefaultHttpClient();
        // The connection timeout is in milliseconds, so 100000 allows 100 seconds to connect.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 100000);
        HttpResponse response;
        try {
            HttpPost mHttpPost = new HttpPost(url);

            response = client.execute(mHttpPost);
            if (response != null) {
                mInputStreamIs = response.getEntity().getContent();
            }

        } catch (Exception e) {
            Log.e("Caught in exception", "Error  ===== " + e.toString());
        }
        return mInputStreamIs;
    }

    /**
     * Sends a POST with no body and returns the response body stream. Any exception is logged and
     * null is returned, so callers must handle a null stream; a returned stream is the caller's to
     * close.
     */
    public static InputStream connectionEstablishedd(String url, Context c) {
        InputStream mInputStreamIs = null;
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 100000);
        HttpResponse response;
        try {
            HttpPost mHttpPost = new HttpPost(url);

            response = client.execute(mHttpPost);
            if (response != null) {
                mInputStreamIs = response.getEntity().getContent();
            }

        } catch (Exception e) {
            Log.e("Caught in exception", "Error  ===== " + e.toString());
        }
        return mInputStreamIs;
    }

    public String converResponseToString(InputStream is) {
        String mResult = "";
        String line = "";
        try {
            // A null stream makes the reader constructor throw NullPointerException, which the
            // outer catch swallows, leaving mResult empty and mTitlesList null.
            BufferedReader mBufferedReader = new BufferedReader(
                    new InputStreamReader(is, "UTF8"), 8);
            StringBuilder mStringBuilder = new StringBuilder();
            mStringBuilder.append(mBufferedReader.readLine() + "\n");
            while ((line = mBufferedReader.readLine()) != null) {


                // The newline is added back because readLine strips line terminators.
                mStringBuilder.append(line + "\n");
            }
            is.close();
            mResult = mStringBuilder.toString();
            Log.e("mresult<><><><,", mResult);

            try {
                // XML.toJSONObject turns repeated Category elements into a JSONArray. A single
                // Category becomes a JSONObject, which is put in an array of its own.
                jsonObj = XML.toJSONObject(mResult);

                mTitlesList = new ArrayList<TitleFeedModel>();
                JSONArray mCategoryArray = jsonObj.getJSONObject("News")
                        .optJSONArray("Category");
                if (mCategoryArray == null)
                    mCategoryArray = new JSONArray().put(jsonObj.getJSONObject("News")
                            .getJSONObject("Category"));

                // A Category missing Link or Title makes getString throw JSONException, which ends
                // the loop; entries already added stay in the list.
                for (int i = 0; i < mCategoryArray.length(); i++) {
                    TitleFeedModel mModel = new TitleFeedModel();
                    mModel.setLink("http://" + mCategoryArray.getJSONObject(i).getString("Link"));
                    Log.e("Link", mCategoryArray.getJSONObject(i).getString("Link"));
                    mModel.setTitle(mCategoryArray.getJSONObject(i).getString("Title"));
                    Log.e("Title", mCategoryArray.getJSONObject(i).getString("Title"));
                    mTitlesList.add(mModel);
                }

            } catch (JSONException e) {
                Log.e("JSON exception", e.getMessage());
                e.printStackTrace();
            }
            Log.d("JSON", jsonObj.toString());

        } catch (Exception e) {

        }
        return mResult;

    }

    /**
     * Same read loop as converResponseToString but without the JSON step; any failure returns an
     * empty string.
     */
    public static String converResponseToStringg(InputStream is) {
        String mResult = "";
        String line = "";
        try {
            BufferedReader mBufferedReader = new BufferedReader(
                    new InputStreamReader(is, "UTF8"), 8);
            StringBuilder mStringBuilder = new StringBuilder();
            mStringBuilder.append(mBufferedReader.readLine() + "\n");
            while ((line = mBufferedReader.readLine()) != null) {

                mStringBuilder.append(line + "\n");
            }
            is.close();
            mResult = mStringBuilder.toString();
        } catch (Exception e) {

        }
        return mResult;

    }
}
