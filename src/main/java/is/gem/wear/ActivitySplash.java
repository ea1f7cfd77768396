/*
 * Runs at launch to gather the feed titles and the first feed, hand them to ActivityHome, and
 * close itself. With an active network it starts FetchTitlesAsync; its onComplete callback starts
 * XMLFeedAsyncTask for the first title's link, and FetchFeedResponse.onSuccess with id 0 passes
 * the result on. Without a network it reads the files saved earlier, or, when the feed file is
 * absent, shows a dialog whose only button exits. Before handing over, startActivity arms the
 * periodic fetch alarm through startAt10, which chooses a schedule from the saved "Alarm Interval"
 * preference.
 */
package is.gem.wear;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import is.gem.wear.asynctasks.FetchTitlesAsync;
import is.gem.wear.asynctasks.XMLFeedAsyncTask;
import is.gem.wear.interfaces.OnFeedFetched;
import is.gem.wear.interfaces.OnTitleFetch;
import is.gem.wear.parser.RSSFeed;
import is.gem.wear.parser.TitleFeedModel;
import is.gem.wear.utils.CommonFunctions;
import is.gem.wear.utils.ReadWriteFeeds;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Activity Splash is shown by default on opening the application.
 */
public class ActivitySplash extends Activity implements OnTitleFetch {

    /**
     * Set only on the offline path, from the saved file. The online path passes the fetched feed
     * straight to startActivity instead of storing it here.
     */
    private RSSFeed feed;
    /**
     * Handed to XMLFeedAsyncTask in onComplete, so it is created in onCreate before any fetch is
     * started.
     */
    private FetchFeedResponse fetchFeedResponse;
    /**
     * The first entry's link chooses which feed is fetched and is forwarded as "feedlINK". The
     * list must hold at least one entry before startActivity or onComplete runs, since both call
     * get(0).
     */
    ArrayList<TitleFeedModel> mTitleList;

    /**
     * These defaults stay in place when the launching intent carries no extras; both values are
     * forwarded to the home screen unchanged.
     */
    Boolean mFromWear = false;
    String mMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Logs a Base64 SHA digest of each signing certificate of the package "is.gem.wear". A
        // missing package or algorithm is only printed, and startup carries on.
        try {
            PackageInfo info = getPackageManager().getPackageInfo("is.gem.wear", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
                String mHaskey = Base64.encodeToString(md.digest(), Base64.DEFAULT);
               Log.e("Hashkey", mHaskey);
             }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Extras are read only when present. Bundle.getString returns null for an absent
        // "event.getPath()" key, so mMessage can become null here.
        if (getIntent().getExtras()!= null){
        Bundle mBundle = getIntent().getExtras();
            mFromWear = mBundle.getBoolean("mFromWear");
            mMessage = mBundle.getString("event.getPath()");}

        fetchFeedResponse = new FetchFeedResponse();
        // getFileStreamPath resolves the name inside the app's private files directory and does
        // not create the file; exists() tells whether an earlier run saved a feed.
        File feedFile = getBaseContext().getFileStreamPath("TDRSSFeed.td");
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means there is no network at all; only then is the saved copy
        // used. Having a network does not guarantee the server can be reached.
        if (conMgr.getActiveNetworkInfo() == null) {
            // With no network and no saved feed there is nothing to show. The dialog cannot be
            // cancelled, so Exit, which finishes the activity, is the only way out.
            if (!feedFile.exists()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Unable to reach server, \nPlease check your connectivity.")
                        .setTitle("Gem1689")
                        .setCancelable(false)
                        .setPositiveButton("Exit",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                Toast.makeText(this, "No connectivity! Reading last update...", Toast.LENGTH_LONG).
                        show();
                //read feed from last update from private file
                mTitleList = ReadWriteFeeds.readFeedTitles(this, "TDRSSFeed_Titles.td");
                // Titles and feed come from files written during an earlier run. startActivity
                // requires the titles list to hold at least one entry.
                feed = ReadWriteFeeds.readFeed(this, "TDRSSFeed.td");
                startActivity(feed, mTitleList);
            }
        } else {
            // Online, titles are fetched first; onComplete continues the chain once they arrive.
            new FetchTitlesAsync(this).execute();
        }
    }

    /**
     * Start Activity Home
     */
    private void startActivity(RSSFeed feed, ArrayList<TitleFeedModel> mTitleList) {

        // The alarm is re-armed every time the home screen is opened, on either the online or the
        // offline path.
        setupAlarm();

        Bundle bundle = new Bundle();
        bundle.putSerializable("feed", feed);
        // The first title's link is the same URL that the online path fetched as feed id 0.
        bundle.putString("feedlINK", mTitleList.get(0).getLink());
        bundle.putSerializable("mTitleList", mTitleList);
        bundle.putBoolean("mFromWear", mFromWear);
        bundle.putString("mMessage", mMessage);

        Intent intent = new Intent(ActivitySplash.this, ActivityHome.class);

        intent.putExtras(bundle);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back on the home screen does not
        // return here.
        finish();
    }

    /**
     * Send Notification for the wearable.
     */
    private void sendNotification() {

        // The fixed id 1 makes each call replace the previous notification instead of adding
        // another. Item 0 of feed must exist, so feed has to be set first.
        int notificationId = 1;
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setContentTitle(feed.getItem(0).getDate())
                        .setContentText(feed.getItem(0).getTitle());

        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(this);

        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Sets up the repeating alarm that fetches the news.
     */
    private void setupAlarm() {
        startAt10();
    }

    /*
     Create the repeating alarm according to the saved interval: the next of 8.00 AM or 5.00 PM,
     hourly or every half hour.
     */
    public void startAt10() {
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();


        int mAlarmInterval = CommonFunctions.getSaveIntSharePrefs(ActivitySplash.this,"Alarm Interval");
        // Example: at 07:30 the hour is 7, so an 8:00 alarm is set and "TwiceADay" becomes 0; at
        // 09:00 a 17:00 alarm is set and it becomes 1. OnAlarmReceive reads that flag to arm the
        // other time next. Any value other than 0, 1 or 30 schedules nothing.
        if (mAlarmInterval == 0) {
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (hour < 8) {
               CommonFunctions.setRepeatedNotification(ActivitySplash.this, 1, 8, 0, 0);
                CommonFunctions.saveIntSharePrefs(ActivitySplash.this,0,"TwiceADay");
            } else {
              CommonFunctions.setRepeatedNotification(ActivitySplash.this, 1, 17, 0, 0);
                CommonFunctions.saveIntSharePrefs(ActivitySplash.this,1,"TwiceADay");
            }
        } else if (mAlarmInterval == 1) {
            // The first trigger is today at 11:12:00. A time already past fires right away, then
            // repeats every hour.
            calendar.set(Calendar.HOUR_OF_DAY, 11);
            calendar.set(Calendar.MINUTE, 12);
            calendar.set(Calendar.SECOND, 0);
            // Request code 1 with the same receiver class matches the PendingIntent that
            // BootUpReceiver builds, so setRepeating replaces that alarm rather than adding a
            // second one.
            Intent intent = new Intent(getBaseContext(), OnAlarmReceive.class);
            // Any value other than "yes" makes OnAlarmReceive arm the next 8:00 or 17:00 alarm
            // when the broadcast arrives.
            intent.putExtra("mFromActivityHome", "no");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HOUR, pendingIntent);
        } else if (mAlarmInterval == 30) {
            calendar.set(Calendar.HOUR_OF_DAY, 11);
            calendar.set(Calendar.MINUTE, 12);
            calendar.set(Calendar.SECOND, 0);
            Intent intent = new Intent(getBaseContext(), OnAlarmReceive.class);
            intent.putExtra("mFromActivityHome", "no");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Every 30 minutes. The start time is the same 11:12:00 today as the hourly
            // case.
            mgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HALF_HOUR, pendingIntent);
        }
    }

    /**
     * Called by FetchTitlesAsync. The list is stored so that FetchFeedResponse can forward it, and
     * feed id 0 is then requested from the first title's link. An empty list throws at get(0).
     */
    @Override
    public void onComplete(ArrayList<TitleFeedModel> mTitleList) {
        //set tiles and initially load items belongs to url having index '0'
        this.mTitleList = mTitleList;
        new XMLFeedAsyncTask(this, fetchFeedResponse, 0, mTitleList.get(0).getLink()).execute();
    }

    /**
     * Inner class receiving the fetched feed.
     */
    private class FetchFeedResponse implements OnFeedFetched {

        /**
         * Only id 0, the id passed in onComplete, is acted on. A null feed leaves the splash open
         * with nothing further started.
         */
        @Override
        public void onSuccess(int id, RSSFeed feed) {

            switch (id) {
                case 0:

                    if (feed != null) {
                        startActivity(feed, mTitleList);
                    }
                    break;
            }
        }
    }
}
