/*
 * On each alarm broadcast, connects a Wearable API client, may arm the next twice-a-day alarm, and
 * then runs SendNotificationsToWatch in the background. That task scans ActivityHome.mFeedNews
 * against the first title of the saved feed file and posts a phone notification with one page per
 * item, for up to four items. It downloads each item's watch image and, through sendMessage, puts
 * the joined titles and the images as a data item at PATH_NOTIFICATION for the watch. The client,
 * bitmap list, page count, scan index and context are instance fields shared by onReceive, the
 * task and sendMessage, so the task must start after onReceive has set mContext. FetchFeedResponse
 * runs the same flow for a feed delivered through OnFeedFetched, via sendMultiPageNotification.
 */
package is.gem.wear;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Html;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import is.gem.wear.interfaces.OnFeedFetched;
import is.gem.wear.parser.RSSFeed;
import is.gem.wear.utils.CommonFunctions;
import is.gem.wear.utils.ReadWriteFeeds;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * A BroadCast receiver that is responsible for automatically fetching WEAR NEWS from server.
 */
public class OnAlarmReceive extends BroadcastReceiver implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener{

    /**
     * Scan position shared by both title-comparison loops. It is a field, so each loop leaves its
     * final value here.
     */
    private int i = 0;
    int NOTIFY_ME_ID=1337;
    /**
     * Data-item path that sendMessage writes to; the joined titles go under KEY_TITLE.
     */
    String PATH_NOTIFICATION = "/ongoingnotification";
    String KEY_TITLE = "title";
    String KEY_IMAGE = "image";
    String PATH_DISMISS = "/dismissnotification";

    /**
     * Static, so it is shared by every instance of this receiver. It is bumped on each send and
     * appears in the "sending...." log.
     */
    static int count = 1000;
    /**
     * Built anew in each onReceive. The result callback in sendMessage disconnects it after a put.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Bitmaps in item order: entry n holds item n's image and may be null when its download
     * failed. sendMessage reads entries 0 to 3 by position.
     */
    ArrayList<Bitmap> mBitmap = new ArrayList<Bitmap>();
    private FetchFeedResponse fetchFeedResponse;
    private RSSFeed oldFeed;
    /**
     * Page count of the last notification built by the task, at most 4. sendMessage attaches
     * images and sends only when it is above zero.
     */
    int mNotificationCount = 0;


    /**
     * Context from onReceive, used later by the background task and by sendMessage's callers.
     */
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {

        // permitAll turns off StrictMode checks for the calling thread only, so network or disk
        // calls made on it are not flagged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        Log.d("AlarmManager OnAlarmReceive", "BroadcastReceiver, in onReceive:");

        // connect() returns at once; the connection completes later and reports through
        // onConnected or onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(context).addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        } else {
            Log.e("Connected", "Yes im connected");
        }

        mContext = context;
        // The intent must carry a "mFromActivityHome" extra. When it is not "yes", the twice-a-day
        // alarms alternate: a stored "TwiceADay" of 1 arms 8:00 and stores 0, anything else arms
        // 17:00 and stores 1. Example: after ActivitySplash set 17:00 with flag 1, this broadcast
        // arms 8:00 and flips the flag to 0.
        if (!intent.getExtras().get("mFromActivityHome").equals("yes")) {
            if (CommonFunctions.getSaveIntSharePrefs(mContext, "TwiceADay") == 1) {
                CommonFunctions.setRepeatedNotification(mContext, 1, 8, 0, 0);
                CommonFunctions.saveIntSharePrefs(mContext, 0, "TwiceADay");
            } else {
                CommonFunctions.setRepeatedNotification(mContext, 1, 17, 0, 0);
                CommonFunctions.saveIntSharePrefs(mContext, 1, "TwiceADay");

            }
        }

        // Downloads and notification building run on the task's worker thread; onReceive returns
        // right after starting it.
        new SendNotificationsToWatch().execute();
    }

    /**
     * A successful or suspended connection needs no action here.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.e("TAG", "Failed to connect to Google Api Client with error code "
                + result.getErrorCode());
    }

    /**
     * Builds a data map at PATH_NOTIFICATION holding the joined titles. Callers append "*" and the
     * current time in milliseconds, so each payload differs from the previous one.
     */
    private void sendMessage(String mTitles) {
        PutDataMapRequest dataMap = PutDataMapRequest.create(PATH_NOTIFICATION);
        count++;

        dataMap.getDataMap().putString(KEY_TITLE, mTitles);
        Log.e("Sending data here", "sending...."+ count);

        // With a page count of zero nothing is attached and no data item is put.
        if (mNotificationCount > 0) {   //sending extra data

            // Pass i sets Image1 and, once i reaches 1, 2 and 3, also Image2 to Image4. Later
            // passes overwrite the same keys with the same bitmaps, so Image1..ImageN end up
            // holding the first N bitmaps. Example: with 3 pages, Image1 to Image3 are set and
            // Image4 is not. mBitmap needs at least N entries, and a null bitmap stores a null
            // asset under its key.
            for (int i = 0; i < mNotificationCount; i++) {
                if (mBitmap.get(0) != null) {
                    dataMap.getDataMap().putAsset("Image1", getAsset(mBitmap.get(0)));
                } else{
                    dataMap.getDataMap().putAsset("Image1", null);
                }
                if (1 <= i) {
                    if (mBitmap.get(1) != null) {
                        dataMap.getDataMap().putAsset("Image2", getAsset(mBitmap.get(1)));
                    } else {
                        dataMap.getDataMap().putAsset("Image2", null);
                    }
                }
                if (2 <= i) {
                    if (mBitmap.get(2) != null) {
                        dataMap.getDataMap().putAsset("Image3", getAsset(mBitmap.get(2)));
                    } else {
                        dataMap.getDataMap().putAsset("Image3", null);
                    }
                }
                if (3 <= i) {
                    if (mBitmap.get(3) != null) {
                        dataMap.getDataMap().putAsset("Image4", getAsset(mBitmap.get(3)));
                    } else {
                        dataMap.getDataMap().putAsset("Image4", null);
                    }
                }
            }

            PutDataRequest request = dataMap.asPutDataRequest();
            // The put result is only logged, and the client is then disconnected. Nothing is
            // retried.
            Wearable.DataApi.putDataItem(mGoogleApiClient, request)
                    .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                        @Override
                        public void onResult(DataApi.DataItemResult dataItemResult) {
                            Log.d("TAG", "putDataItem status: " + dataItemResult.getStatus().toString());
                            // The client is disconnected only once the put result arrives,
                            // whatever its status.
                            mGoogleApiClient.disconnect();
                        }
                    });
        }
    }

    private Asset getAsset(Bitmap mBitmap) {
        return createAssetFromBitmap(mBitmap);
    }


    /**
     * PNG is lossless, so the quality value of 100 has no effect. The compressed bytes become the
     * Asset payload, and the bitmap must be non-null.
     */
    private static Asset createAssetFromBitmap(Bitmap bitmap) {
        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
        return Asset.createFromBytes(byteStream.toByteArray());
    }

    /**
     * Send multilevel notification.
     *
     * @param newFeed RSSFeed
     * @param index   int
     */
    private void sendMultiPageNotification(RSSFeed newFeed, int index) {

        // Items are joined with "!~!", and each title is joined to its key points with "<br><br>";
        // later items use "<br><br>//\n". Example: items A and B with key points a and b give
        // "A<br><br>a!~!B<br><br>//\nb".
        String mTitles = "";

        Log.e(" Inside Alram Recived ", "inside alaram recived ");

        // Uses the same id 1 as the task, so each post replaces the previous notification.
        int notificationId = 1;
        NotificationCompat.WearableExtender multiPageExtender = new NotificationCompat.WearableExtender();

        // Tapping the notification opens ActivitySplash in a fresh task, clearing any existing
        // one. FLAG_CANCEL_CURRENT replaces an earlier PendingIntent with request code 0.
        Intent notifyIntent = new Intent(mContext, ActivitySplash.class);
        notifyIntent.setAction(Intent.ACTION_MAIN);
        notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,
                notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        new NotificationCompat.Action.Builder(R.drawable.mwm_small,
                null, pendingIntent).build();

        // The main notification shows item 0's title and its description rendered from HTML.
        // setLocalOnly keeps it on this device, while the watch gets its content through
        // sendMessage.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(mContext)
                        .setSmallIcon(R.drawable.alert_dialog_icon)
                        .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(),
                                R.drawable.web_hi_res_512))
                        .setLocalOnly(true)
                        .setContentIntent(pendingIntent)
                        .setContentTitle(newFeed.getItem(0).getTitle())
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(Html.fromHtml(newFeed.getItem(0).getDescription())))
                        .setDefaults(Notification.DEFAULT_ALL
                        | Notification.DEFAULT_LIGHTS);

        // Create some pages, which involves creating a notification for each page.
        for (int k = 0; k < index; k++) {

            // Each of the first index items becomes a page, so the feed must hold at least index
            // items. FetchFeedResponse passes 4.
            NotificationCompat.BigTextStyle pageStyle = new NotificationCompat.BigTextStyle();
            pageStyle.setBigContentTitle(newFeed.getItem(k).getTitle())
                    .bigText(Html.fromHtml(newFeed.getItem(k).getDescription()));

            if (mTitles.equalsIgnoreCase("")) {
                mTitles = newFeed.getItem(k).getTitle().toString().trim() + "<br><br>" + newFeed.getItem(k).get_keyPoints().toString().trim();
                // This path takes images from get_image, whereas the task uses get_watch_image.
                mBitmap.add(getBitmapFromURL(newFeed.getItem(k).get_image().toString()));
            } else {
                mTitles = (mTitles + "!~!" + newFeed.getItem(k).getTitle()).toString().trim() + "<br><br>//\n"+ newFeed.getItem(k).get_keyPoints().toString().trim();
                mBitmap.add(getBitmapFromURL(newFeed.getItem(k).get_image().toString()));
            }

            Notification notification = new NotificationCompat.Builder(mContext)
                    .setLocalOnly(true)
                    .setStyle(pageStyle)
                    .build();
            multiPageExtender.addPage(notification);
        }
        Notification multiPageNotification = multiPageExtender.extend(notificationBuilder).build();

        // Issue the notification.
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
        notificationManager.notify(notificationId, multiPageNotification);

        count++;
        // The "*" and timestamp suffix makes this payload distinct from earlier ones.
        sendMessage(mTitles + "*" + System.currentTimeMillis());
    }



    /**
     * Blocks until the whole image is downloaded. It returns null on any IOException, including a
     * malformed URL, or when decoding fails.
     */
    public static Bitmap getBitmapFromURL(String src) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (IOException e) {
        }
        return bitmap;
    }


    /**
     * Inner class receiving the fetched feed.
     */
    private class FetchFeedResponse implements OnFeedFetched {

        @Override
        public void onSuccess(int id, RSSFeed newFeed) {

            switch (id) {
                case 0:

                    if (newFeed != null) {
                        for (i = 0; i < newFeed.getItemCount(); ) {
                            Log.e("outside", "" + i);
                            // The scan stops at index 5, at the first title matching the saved
                            // feed's first title (ignoring case), or at the item count. Example:
                            // if items 0 and 1 are new and item 2 matches, i ends at 2. oldFeed
                            // must already hold an item, loaded by SendNotificationsToWatch.
                            if (i >= 5 || (newFeed.getItem(i).getTitle()).equalsIgnoreCase(oldFeed.getItem(0).getTitle())) {
                                Log.e("break", "" + i);
                                break;
                            }
                            i++;
                        }
                        // This check is met for any result of the scan, so every non-null feed
                        // leads to a four-page notification.
                        if (i >= 0)
                            sendMultiPageNotification(newFeed, 4);
                    }
                    break;
            }
        }
    }

    class SendNotificationsToWatch extends AsyncTask<Void, Void, Void>{

        /**
         * Built like the joined titles in sendMultiPageNotification, but with a plain "<br>"
         * between title and key points. Example: "A<br>a!~!B<br>b".
         */
        String mTitles = "";

        @Override
        protected Void doInBackground(Void... params) {

            fetchFeedResponse = new FetchFeedResponse();
            // The same file ActivitySplash reads offline; its first title marks where the scans
            // stop.
            oldFeed = ReadWriteFeeds.readFeed(mContext, "TDRSSFeed.td");//old feed

            // The feed is read from ActivityHome's static field; when it is null, nothing is
            // posted or sent.
            if(ActivityHome.mFeedNews != null) {
                for (i = 0; i < ActivityHome.mFeedNews.getItemCount(); ) {
                    Log.e("outside", "" + i);
                    if (i >= 5 || (ActivityHome.mFeedNews.getItem(i).getTitle()).equalsIgnoreCase(oldFeed.getItem(0).getTitle())) {
                        Log.e("break", "" + i);
                        break;
                    }
                    i++;
                }
                if (i >= 0) {


                    Log.e(" Inside Alram Recived ", "inside alaram recived ");

                    int notificationId = 1;
                    NotificationCompat.WearableExtender multiPageExtender = new NotificationCompat.WearableExtender();

                    Intent notifyIntent = new Intent(mContext, ActivitySplash.class);
                    notifyIntent.setAction(Intent.ACTION_MAIN);
                    notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,
                            notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    new NotificationCompat.Action.Builder(R.drawable.mwm_small,
                            null, pendingIntent).build();

                    NotificationCompat.Builder notificationBuilder =
                            new NotificationCompat.Builder(mContext)
                                    .setSmallIcon(R.drawable.alert_dialog_icon)
                                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(),
                                            R.drawable.web_hi_res_512))
                                    .setLocalOnly(true)
                                    .setContentIntent(pendingIntent)
                                    .setContentTitle(ActivityHome.mFeedNews.getItem(0).getTitle())
                                    .setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(Html.fromHtml(ActivityHome.mFeedNews.getItem(0).getDescription())))
                                    .setDefaults(Notification.DEFAULT_ALL
                                    | Notification.DEFAULT_LIGHTS);
                    // The page count is the item count capped at 4. Example: 7 items give 4 pages,
                    // 3 items give 3. Storing it in mNotificationCount tells sendMessage how many
                    // images to attach.
                    int index;
                    if (ActivityHome.mFeedNews.getItemCount() > 4) {
                        index = 4;
                    } else {
                        index = ActivityHome.mFeedNews.getItemCount();
                    }
                    mNotificationCount = index;

                    for (int k = 0; k < index; k++) {


                        NotificationCompat.BigTextStyle pageStyle = new NotificationCompat.BigTextStyle();
                        pageStyle.setBigContentTitle(ActivityHome.mFeedNews.getItem(k).getTitle())
                                .bigText(Html.fromHtml(ActivityHome.mFeedNews.getItem(k).getDescription()));

                        if (mTitles.equalsIgnoreCase("")) {
                            mTitles = ActivityHome.mFeedNews.getItem(k).getTitle().toString().trim() + "<br>" + ActivityHome.mFeedNews.getItem(k).get_keyPoints().toString().trim();
                            // The watch image URL feeds the bitmap list. The log line only shows
                            // get_image with "600" replaced by "200".
                            mBitmap.add(getBitmapFromURL(ActivityHome.mFeedNews.getItem(k).get_watch_image()));
                            Log.e("ActivityHome.mFeed w=", ""+ ActivityHome.mFeedNews.getItem(k).get_image().toString().replace("600", "200"));
                        } else {
                            mTitles = (mTitles + "!~!" + ActivityHome.mFeedNews.getItem(k).getTitle()).toString().trim() + "<br>" + ActivityHome.mFeedNews.getItem(k).get_keyPoints().toString().trim();
                            mBitmap.add(getBitmapFromURL(ActivityHome.mFeedNews.getItem(k).get_watch_image()));
                        }

                        Notification notification = new NotificationCompat.Builder(mContext)
                                .setLocalOnly(true)
                                .setStyle(pageStyle)
                                .build();
                        multiPageExtender.addPage(notification);
                    }
                    Notification multiPageNotification = multiPageExtender.extend(notificationBuilder).build();

                    // Issue the notification.
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);
                    notificationManager.notify(notificationId, multiPageNotification);

                    count++;

                    ConnectivityManager conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // The notification is posted in all cases, but the data item is sent only when
                    // a network is active.
                    if (conMgr.getActiveNetworkInfo() != null) {
                        sendMessage(mTitles + "*" + System.currentTimeMillis());
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
