/*
 * On each alarm broadcast, the receiver posts a multi-page phone notification built from the first
 * four items of the shared news feed. It also sends their titles and key points to a paired
 * wearable through the Wearable Data API. onReceive builds a GoogleApiClient, starts connecting,
 * then calls sendMultiPageNotification, which posts the notification and hands a joined title
 * string to sendMessage. If the client is not connected yet, sendMessage parks the string in
 * mPendingTitles and onConnected sends it later.
 */
package is.gem.wear;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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

import is.gem.wear.parser.RSSFeed;

import java.io.ByteArrayOutputStream;

public class TestSendNotificationAlram extends BroadcastReceiver implements GoogleApiClient.ConnectionCallbacks,

GoogleApiClient.OnConnectionFailedListener {
	
	int NOTIFY_ME_ID = 1337;
	String PATH_NOTIFICATION = "/ongoingnotification";
	String KEY_TITLE = "title";
	String KEY_IMAGE = "image";
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Shared by all instances and incremented before each send and after each notification; it is
	 * only logged.
	 */
	static int count=1000;
	private int i=0;
	private Context mContext;

	private RSSFeed oldFeed;

	// Titles that sendMessage could not send yet; onConnected sends them.
	private String mPendingTitles;

	String PATH_DISMISS = "/dismissnotification";

	
	
	 @Override

	  public void onReceive(Context context, Intent intent) {

	    Log.d("AlarmManager OnAlarmReceive","BroadcastReceiver, in onReceive:");
	    
	    // connect() returns before the client is connected, so the sendMessage call reached from
	    // this method may find it unconnected; onConnected then sends the titles.
	    mGoogleApiClient = new GoogleApiClient.Builder(context).addApi(Wearable.API)
	    		
	    		.addConnectionCallbacks(this)
	    		
	    		.addOnConnectionFailedListener(this).build();
	    		
	    		if (!mGoogleApiClient.isConnected()) {
	    		
	    		mGoogleApiClient.connect();
	    		
	    		}
	    
	    // This must be set before the next call, which reads resources and builds intents through
	    // it.
	    mContext=context;
		
		// The feed must be non-null and hold at least four items, since items 0 to 3 are read.
		sendMultiPageNotification(ActivityHome.mFeedNews, 4);
		
			
	  }

	@Override
	public void onConnected(Bundle bundle) {
		// Null means sendMessage never deferred a payload.
		if (mPendingTitles != null) {
			sendMessage(mPendingTitles);
		}
	}

	@Override
	public void onConnectionSuspended(int i) {
	}

	@Override

	public void onConnectionFailed(ConnectionResult connectionResult) {

	Log.e("TAG", "Failed to connect to Google Api Client with error code " + connectionResult.getErrorCode());

	}
	
	private void sendMessage(String mTitles) {
		// Sends only if the client is already connected. Otherwise it logs and keeps the payload
		// for onConnected. The client is disconnected once the put has its result.
		if (mGoogleApiClient.isConnected()) {
			PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(PATH_NOTIFICATION);
			count++;
			putDataMapRequest.getDataMap().putString(KEY_TITLE,mTitles);

			Log.e("Sending data here", "sending...."+count);

			// The launcher icon goes with each data item as a PNG asset under KEY_IMAGE.
			Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.ic_launcher);
			Asset asset = createAssetFromBitmap(icon);
			putDataMapRequest.getDataMap().putAsset(KEY_IMAGE, asset); 
			
			
			
			PutDataRequest request = putDataMapRequest.asPutDataRequest();

			Wearable.DataApi.putDataItem(mGoogleApiClient, request)

			.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {

			@Override

			public void onResult(DataApi.DataItemResult dataItemResult) {

			Log.d("TAG", "putDataItem status: " + dataItemResult.getStatus().toString());
			mGoogleApiClient.disconnect();
			}

			});

			} else {

			Log.e("Not connected", "to google appi in alram");
			mPendingTitles = mTitles;

			}

			}

	private static Asset createAssetFromBitmap(Bitmap bitmap) {

	final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

	// PNG is lossless, so the quality argument 100 does not change the bytes.
	bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);

	return Asset.createFromBytes(byteStream.toByteArray());

	}
	
	/**
	 * Builds the main notification from item 0 and one page per item from 0 to index - 1, then
	 * sends the collected titles.
	 */
	private void sendMultiPageNotification(RSSFeed newFeed, int index) {

		Log.e(" Inside Alram Recived ", "inside alaram recived ");


		// With a fixed id, each alarm replaces the previous notification instead of adding
		// another.
		int notificationId = 1;

		NotificationCompat.WearableExtender multiPageExtender = new NotificationCompat.WearableExtender();

		Intent notifyIntent = new Intent(mContext, ActivitySplash.class);
		notifyIntent.setAction(Intent.ACTION_MAIN);
		notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
		.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, notifyIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		new NotificationCompat.Action.Builder(R.drawable.mwm_small,null, pendingIntent).build();
		
		// setLocalOnly keeps this notification on the phone rather than bridging it to a wearable;
		// the watch gets the content through the data item sent at the end.
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext)
		.setSmallIcon(R.drawable.alert_dialog_icon)

		.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.web_hi_res_512))
		.setLocalOnly(true)
		.setContentTitle(newFeed.getItem(0).getTitle())
		
		.setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(newFeed.getItem(0)
				.getDescription())))
		.setDefaults(Notification.DEFAULT_ALL
		| Notification.DEFAULT_LIGHTS
		| Notification.DEFAULT_VIBRATE);						
				
		
		
		String mTitles="";
		// Item 0 appears both as the main notification and as the first page.
		for(int k=0; k<index;k++)
		{


			NotificationCompat.BigTextStyle pageStyle = new NotificationCompat.BigTextStyle();

			pageStyle.setBigContentTitle(newFeed.getItem(k).getTitle())
			.bigText(Html.fromHtml(newFeed.getItem(k).getDescription()));
			
			
			// Entries are joined with "!~!", and each entry is a title, "<br>", then its key
			// points. For item A with points a and item B with points b, the result is
			// "A<br>a!~!B<br>b".
			if(mTitles.equalsIgnoreCase("")){
			
				mTitles=newFeed.getItem(k).getTitle().toString().trim()+"<br>"+newFeed.getItem(k).get_keyPoints().toString().trim();
				
				
			}
				
			else {
				mTitles=(mTitles+"!~!"+newFeed.getItem(k).getTitle()).toString().trim()+"<br>"+newFeed.getItem(k).get_keyPoints().toString().trim();
				
							}
			
			Notification pageNotification = new NotificationCompat.Builder(mContext).setLocalOnly(true).setStyle(pageStyle).build();

			multiPageExtender.addPage(pageNotification);
		}

		

		Notification multiPageNotification = multiPageExtender.extend(notificationBuilder).build();

		NotificationManagerCompat notificationManager =	NotificationManagerCompat.from(mContext);
		
		
		notificationManager.notify(notificationId, multiPageNotification);
		count++;
		// Appending "*" and the current time makes the payload differ on every alarm, because the
		// Data API reports a change only when an item's contents change.
		sendMessage(mTitles+"*"+System.currentTimeMillis());
	}
}
