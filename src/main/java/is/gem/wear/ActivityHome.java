/*
 * Shows the news items of an RSS feed passed in by the launching intent, with a horizontal
 * category strip above a list. It also lets the user refresh, hear the items read aloud, open an
 * item's details, and share an item to Facebook, Twitter or Google+. The feed lives in the static
 * mFeedNews, which intent extras, the menu refresh's parse and XMLFeedAsyncTask results can each
 * replace, and which list clicks, speech, notifications and every share flow read. Sharing is
 * split across calls: popmenu records mItemIndexToBeShared, and each network's login or connection
 * callback later reads that index back out of mFeedNews. A GoogleApiClient serves both Plus
 * sign-in and the Wearable Data API, through which a joined string of item titles and key points
 * is pushed to a watch.
 */
package is.gem.wear;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import is.gem.wear.adapter.CategoryListAdapter;
import is.gem.wear.adapter.NewsListAdapter;
import is.gem.wear.asynctasks.XMLFeedAsyncTask;
import is.gem.wear.customviews.CenterLockHorizontalScrollview;
import is.gem.wear.interfaces.CategorySelectedCallback;
import is.gem.wear.interfaces.FeedsRefreshCallback;
import is.gem.wear.interfaces.OnFeedFetched;
import is.gem.wear.interfaces.ShareNewsInterface;
import is.gem.wear.parser.DOMParser;
import is.gem.wear.parser.RSSFeed;
import is.gem.wear.parser.TitleFeedModel;
import is.gem.wear.utils.CommonFunctions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import twitter.UpdateTwitterStatus;
import twitter.WebViewActivity;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Besides being the home screen, the class receives category selections, feed refreshes and share
 * requests through the interfaces it implements, and receives Google client connection events for
 * both sharing and wear messages.
 */
public class ActivityHome extends ActionBarActivity implements
		CategorySelectedCallback, FeedsRefreshCallback, ShareNewsInterface,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Last created instance. onCreate finishes the previous holder before overwriting it, so at
	 * most one home screen stays alive. The field is null until the first onCreate.
	 */
	private static ActivityHome instance;
	private ListView lvNewsList;
	private CenterLockHorizontalScrollview categoryListView;
	private ArrayList<TitleFeedModel> mTitleList;
	private FetchFeedResponse fetchFeedResponse;
	private CategoryListAdapter adapterCategoryList;
	/**
	 * Shared feed, replaced on the UI thread only. Every index used below (share index,
	 * notification pages 0 to 4) is taken from whatever feed is current at that moment.
	 */
	public static RSSFeed mFeedNews;
	private ProgressDialog pDialog;
	private HashMap<String, String> map = new HashMap<String, String>();
	private NewsListAdapter adapterNewsList;
	/**
	 * Set from the "mFromWear" extra; when true, mMessage carries either an item title to open or
	 * the word "refreshnews".
	 */
	boolean mFromWear = false;
	String mMessage = "";
	/**
	 * Index of the item whose title matched mMessage; it stays 0 when no title matches.
	 */
	int mPosition = 0;
	private TextToSpeech mTextToSpeechObj;
	/**
	 * Set to 1 once initViews has finished wiring the screen; it is public and static, so other
	 * classes can read it.
	 */
	public static int mFromWearFirst = 0;
	private Menu mMenu;
	private MenuItem mMenuItem;
	SwipeRefreshLayout mSwipeRefreshLayout;
	/**
	 * Makes onResume schedule the notification only on the first resume of this instance, not on
	 * every return to the screen.
	 */
	private boolean mFirstTimeNotification = false;
	private String feedLink;
	/**
	 * Index into mFeedNews chosen in popmenu. Facebook, Twitter and Google+ flows read it later,
	 * after login screens return, so it must still point at the intended item when they do.
	 */
	private int mItemIndexToBeShared = 0;
	int NOTIFY_ME_ID = 1337;

	/**
	 * Data path and map keys for the wearable data item built in sendMessage.
	 */
	String PATH_NOTIFICATION = "/ongoingnotification";
	String KEY_TITLE = "title";
	String KEY_IMAGE = "image";
	String PATH_DISMISS = "/dismissnotification";

	/**
	 * Static so the request token and Twitter client survive the round trip through
	 * WebViewActivity, where onActivityResult exchanges the returned verifier using this same
	 * token and client.
	 */
	private static RequestToken requestToken;
	private SharedPreferences mSharedPreferences;
	private static Twitter twitter;
	/**
	 * All four stay null until initTwitterConfigs runs, which only loginToTwitter calls. The
	 * request-code 100 branch of onActivityResult therefore depends on a login attempt earlier in
	 * this instance.
	 */
	private String consumerKey = null;
	private String consumerSecret = null;
	private String callbackUrl = null;
	private String oAuthVerifier = null;

	private CallbackManager callbackManager;

	private static final String PERMISSION = "publish_actions";
	private final String PENDING_ACTION_BUNDLE_KEY = "com.facebook.samples.hellofacebook:PendingAction";

	private enum PendingAction {
		NONE, POST_PHOTO, POST_STATUS_UPDATE
	}

	/**
	 * The Facebook login callbacks show the permission alert only while this is not NONE, and they
	 * reset it to NONE afterwards.
	 */
	private PendingAction pendingAction = PendingAction.NONE;

	private GoogleApiClient mGoogleApiClient;

	private boolean mIntentInProgress; // A flag indicating that a PendingIntent
										// is in progress and prevents us from
										// starting further intents.

	private boolean mSignInClicked;

	private boolean mSignOutClicked;

	/**
	 * Request code for the Google resolution activity. onActivityResult tells it apart from
	 * Twitter's 100 and from Facebook's own codes.
	 */
	private static final int RC_SIGN_IN = 443;

	/**
	 * May return null before the first onCreate, or an instance that is already finishing.
	 */
	public static ActivityHome getMainActivity() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		setActionBarView();

		// On first launch instance is null, and the resulting exception is swallowed. Finishing
		// must happen before instance is reassigned, or this new activity would finish itself.
		try {
			getMainActivity().finish();
		} catch (Exception e) {
		}
		instance = this;
		// initViews reads getIntent().getExtras() without a null check, so the launching intent
		// must carry extras.
		initViews();
	}

	private void setActionBarView() {
		// getSupportActionBar only returns a bar when the activity theme provides one.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setLogo(R.drawable.ic_launcher);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setTitle("Gems");

	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Toast.makeText(this, "User is connected!", Toast.LENGTH_LONG).show();
		mSignInClicked = false;
		mSignOutClicked = true;

		// Get user's information
		if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
			Person currentPerson = Plus.PeopleApi
					.getCurrentPerson(mGoogleApiClient);
			currentPerson.getDisplayName();
			Plus.AccountApi
					.getAccountName(mGoogleApiClient);
			currentPerson
					.getImage().getUrl();
			currentPerson.getUrl();

			shareLinkOnGooglePlus();

		} else {
			Toast.makeText(this, "Unable to get Profile detail",
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onConnectionSuspended(int cause) {
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.e("TAG", "Failed to connect to Google Api Client with error code "
				+ result.getErrorCode());

		// A resolution is attempted only when the user asked to share and no consent screen is
		// already open. mIntentInProgress stays true until the RC_SIGN_IN branch of
		// onActivityResult clears it, which keeps a second consent activity from starting.
		if (!mIntentInProgress && mSignInClicked) {
			if (result.hasResolution()) {
				try {
					// The first time the sign in comes through, it should
					// launch a Consent activity.
					result.startResolutionForResult(this, RC_SIGN_IN);
					mIntentInProgress = true;
				} catch (IntentSender.SendIntentException e) {

					// The intent was cancelled before it was sent. Retry
					// connecting.
					mIntentInProgress = false;

					mGoogleApiClient.connect();
				}
			}
		}
	}

	/**
	 * Publishes a data item at PATH_NOTIFICATION holding the given text under KEY_TITLE and the
	 * launcher icon under KEY_IMAGE. The status is only logged. The static count goes up on every
	 * send, for the log message.
	 */
	private void sendMessage(final String mTitles) {
		if (mGoogleApiClient.isConnected()) {
			PutDataMapRequest putDataMapRequest = PutDataMapRequest
					.create(PATH_NOTIFICATION);
			count++;
			putDataMapRequest.getDataMap().putString(KEY_TITLE, mTitles);
			Log.e("Sending data here", "sending...." + count);
			Bitmap icon = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);
			Asset asset = createAssetFromBitmap(icon);
			putDataMapRequest.getDataMap().putAsset(KEY_IMAGE, asset);
			PutDataRequest request = putDataMapRequest.asPutDataRequest();
			Wearable.DataApi.putDataItem(mGoogleApiClient, request).setResultCallback(
					new ResultCallback<DataApi.DataItemResult>() {
						@Override
						public void onResult(final DataApi.DataItemResult result) {
							Log.d("TAG", "putDataItem status: "
									+ result.getStatus().toString());
						}
					});
		} else {
			Log.e("Not Connected ", "Google not connected"
					+ mGoogleApiClient.isConnected());
			// When not connected, the current client is replaced by a new one built with only the
			// Wearable API. connect() just starts an asynchronous connection, so the block below
			// sends only if isConnected() already reports true right after it.
			mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).build();
			if (!mGoogleApiClient.isConnected()) {
				mGoogleApiClient.connect();
			}
			if (mGoogleApiClient.isConnected()) {
				PutDataMapRequest putDataMapRequest = PutDataMapRequest
						.create(PATH_NOTIFICATION);
				count++;
				putDataMapRequest.getDataMap().putString(KEY_TITLE, mTitles);
				Log.e("Sending data here", "sending...." + count);
				Bitmap icon = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_launcher);
				Asset asset = createAssetFromBitmap(icon);
				putDataMapRequest.getDataMap().putAsset(KEY_IMAGE, asset);
				PutDataRequest request = putDataMapRequest.asPutDataRequest();
				Wearable.DataApi.putDataItem(mGoogleApiClient, request).setResultCallback(
						new ResultCallback<DataApi.DataItemResult>() {
							@Override
							public void onResult(final DataApi.DataItemResult result) {
								Log.d("TAG", "putDataItem status: "
										+ result.getStatus().toString());
							}
						});
			}
		}
	}

	/**
	 * PNG is lossless, so the quality argument of 100 has no effect; the encoded bytes travel
	 * inline inside the Asset.
	 */
	private static Asset createAssetFromBitmap(Bitmap bitmap) {
		final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
		return Asset.createFromBytes(byteStream.toByteArray());
	}

	/**
	 * Extras read: "feed" (RSSFeed), "feedlINK" (link used by menu refresh), "mFromWear",
	 * "mMessage" and "mTitleList". If "mTitleList" is absent, mTitleList stays null and is still
	 * handed to CategoryListAdapter.
	 */
	private void initViews() {
		fetchFeedResponse = new FetchFeedResponse();
		mFeedNews = (RSSFeed) getIntent().getExtras().get("feed");
		feedLink = getIntent().getExtras().getString("feedlINK");
		mFromWear = getIntent().getExtras().getBoolean("mFromWear");
		if (mFromWear) {
			mMessage = getIntent().getExtras().getString("mMessage");
		}
		if (getIntent().getExtras().get("mTitleList") != null) {
			mTitleList = (ArrayList<TitleFeedModel>) getIntent().getExtras()
					.get("mTitleList");
		}

		// TextToSpeech initialises asynchronously. Language and a rate of 0.85 (slower than the
		// normal 1.0) are applied only if init did not report ERROR; until then speak calls may be
		// dropped.
		mTextToSpeechObj = new TextToSpeech(getApplicationContext(),
				new TextToSpeech.OnInitListener() {

					@Override
					public void onInit(int status) {
						if (status != TextToSpeech.ERROR) {
							mTextToSpeechObj.setLanguage(Locale.US);
							mTextToSpeechObj.setSpeechRate(0.85f);
						}
					}
				});
		categoryListView = (CenterLockHorizontalScrollview) findViewById(R.id.activity_home_category_list);

		adapterCategoryList = new CategoryListAdapter(this, mTitleList);
		categoryListView.setAdapter(this, adapterCategoryList);
		// Starts with the first category centred in the strip.
		categoryListView.setCenter(0);

		lvNewsList = (ListView) findViewById(R.id.activity_home_lv_news_list);
		lvNewsList.setVerticalFadingEdgeEnabled(true);
		adapterNewsList = new NewsListAdapter(this, mFeedNews);
		lvNewsList.setAdapter(adapterNewsList);
		// Opened from the watch with a title: the list is scanned for a case-insensitive title
		// match. For example, a message equal to item 3's title opens ActivityDetails with pos 3
		// and mFromwear true. The message "refreshnews" skips this and just shows the list.
		if (mFromWear) {
			if (!mMessage.toString().equalsIgnoreCase("refreshnews")) {
				for (int i = 0; i < mFeedNews.getItemCount(); i++) {
					if (mMessage.equalsIgnoreCase(mFeedNews.getItem(i)
							.getTitle())) {
						mPosition = i;
						break;
					}
				}
				if (mTextToSpeechObj.isSpeaking()) {
					mTextToSpeechObj.stop();
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("feed", mFeedNews);
				Intent intent = new Intent(ActivityHome.this,
						ActivityDetails.class);
				intent.putExtras(bundle);
				intent.putExtra("pos", mPosition);
				intent.putExtra("mFromwear", true);
				startActivity(intent);
			}
		}

		// A tap passes the whole feed plus the tapped row index, which matches the feed index
		// because the adapter is built on mFeedNews.
		lvNewsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("feed", mFeedNews);
				Intent intent = new Intent(ActivityHome.this,
						ActivityDetails.class);
				intent.putExtras(bundle);
				intent.putExtra("pos", position);
				intent.putExtra("mFromwear", false);
				startActivity(intent);
			}
		});

		// The client is built but not connected here. Connection starts from the Google+ share
		// button or from sendMessage, and onStop disconnects it.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(Wearable.API).addConnectionCallbacks(this)
				.addApi(Plus.API).addScope(new Scope("profile"))
				.addOnConnectionFailedListener(this).build();
		// The SDK must be initialised before the CallbackManager is created and the login callback
		// registered. onActivityResult forwards Facebook request codes to callbackManager, which
		// drives these callbacks.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						// After login, the item at mItemIndexToBeShared is shared: its title and
						// key points, joined by a newline, form the content title, and its image
						// is set as the image URL. The outcome is reported to shareCallback.
						Uri mUrl = Uri.parse(mFeedNews.getItem(
								mItemIndexToBeShared).getImage());
						ShareLinkContent content = new ShareLinkContent.Builder()
								.setContentTitle(
										mFeedNews
												.getItem(mItemIndexToBeShared)
												.get_title()
												+ "\n"
												+ mFeedNews.getItem(
														mItemIndexToBeShared)
														.get_keyPoints())
								.setContentDescription("").setImageUrl(mUrl)
								.build();
						ShareApi.share(content, shareCallback);
					}

					@Override
					public void onCancel() {
						if (pendingAction != PendingAction.NONE) {
							showAlert();
							pendingAction = PendingAction.NONE;
						}
					}

					@Override
					public void onError(FacebookException exception) {
						if (pendingAction != PendingAction.NONE
								&& exception instanceof FacebookAuthorizationException) {
							showAlert();
							pendingAction = PendingAction.NONE;
						}
					}

					private void showAlert() {
						new AlertDialog.Builder(ActivityHome.this)
								.setTitle(
										getResources().getString(
												R.string.cancel))
								.setMessage(
										getResources().getString(
												R.string.permission_not_granted))
								.setPositiveButton(
										getResources().getString(R.string.ok),
										null).show();
					}
				});

		mFromWearFirst = 1;
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
		// Pull-to-refresh reloads through XMLFeedAsyncTask.
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshContent();
			}
		});
	}

	/**
	 * Fetches feedLink, the category shown, with id 1.
	 */
	private void refreshContent() {
		new XMLFeedAsyncTask(this, fetchFeedResponse, 1,
				feedLink).execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Scheduling goes through sendNewNotification, which delegates to CommonFunctions.
		if (!mFirstTimeNotification) {
			sendNewNotification();
			mFirstTimeNotification = true;
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Handler handler = new Handler();
		// Re-centring is delayed 500 ms so it runs after the strip has been laid out again for the
		// new configuration, using the index the strip last remembered.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				categoryListView.setCenter(categoryListView.prevIndex);
			}
		}, 500);
	}

	@Override
	public void onPause() {
		// Stops queued speech so it does not keep playing while the screen is hidden; the engine
		// itself is released only in onDestroy.
		if (mTextToSpeechObj != null) {
			mTextToSpeechObj.stop();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown releases the speech engine; the adapter's image cache is cleared as well.
		if (mTextToSpeechObj != null) {
			mTextToSpeechObj.shutdown();
		}
		adapterNewsList.mImageLoader.clearCache();
		adapterNewsList.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = new MenuInflater(this);
		menuInflater.inflate(R.menu.activity_main, menu);
		mMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean val = false;
		// Looked up on every selection so the speech item's icon can be switched here and switched
		// back in startSpeech. This assumes onCreateOptionsMenu has already stored mMenu.
		mMenuItem = mMenu.findItem(R.id.speech_option);
		switch (item.getItemId()) {
		case R.id.refresh_option:
			refreshList(item);
			val = true;
			break;
		case R.id.speech_option:
			mMenuItem.setIcon(R.drawable.action_speak_selected);
			startSpeech();
			val = true;
			break;
		case R.id.about_option:
			Toast.makeText(this, "Simplified News and Info for the Smart Watch",
					Toast.LENGTH_SHORT).show();
			val = true;
			break;
		case R.id.settings_option:
			Intent settingIntent = new Intent(this,SettingsScreen.class);
			startActivity(settingIntent);
			val = true;
			break;
		default:
			val = super.onOptionsItemSelected(item);
		}
		return val;
	}

	/**
	 * Toggles speech. When idle, each item's title and key points are joined with no separator,
	 * stripped of <b>, </b>, <br> and </br>, and queued with QUEUE_ADD so items play in feed
	 * order. For example, "Rain" plus "<b>Heavy</b><br>" is spoken as "RainHeavy". When already
	 * speaking, playback stops and the icon is restored.
	 */
	private void startSpeech() {
		if (!mTextToSpeechObj.isSpeaking()) {
			for (int i = 0; i < mFeedNews.getItemCount(); i++) {
				// Wrapping the text in SpannableString does not parse HTML, which is why the tags
				// are removed by hand below.
				Spanned mContent = new SpannableString(mFeedNews.getItem(i)
						.getTitle()
						+ mFeedNews.getItem(i).get_keyPoints());
				mTextToSpeechObj.speak(
						mContent.toString().replace("<b>", "").replace("</b>", "")
								.replace("<br>", "").replace("</br>", ""),
						TextToSpeech.QUEUE_ADD, null);
			}
		} else {
			mTextToSpeechObj.stop();
			mMenuItem.setIcon(R.drawable.action_speak);
		}
	}

	/**
	 * Acts only on id 0: a non-null feed replaces mFeedNews and the category adapter is refreshed.
	 * Any other id, including the 1 that refreshContent and onCategorySelected pass, does nothing
	 * here.
	 */
	private class FetchFeedResponse implements OnFeedFetched {

		@Override
		public void onSuccess(int id, RSSFeed feed) {
			switch (id) {
			case 0:
				if (feed != null) {
					mFeedNews = feed;
					adapterCategoryList.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Centres the category strip on the given position.
	 */
	public void setCategoriesList(int position) {
		categoryListView.setCenter(position);
	}

	/**
	 * Runs only with an active network. The menu item's view is replaced with a spinning image,
	 * feedLink is parsed on a new thread, and the UI work is posted back with runOnUiThread
	 * because views may only be touched on the main thread.
	 */
	public void refreshList(final MenuItem item) {
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (conMgr.getActiveNetworkInfo() != null) {
			LayoutInflater inflater = (LayoutInflater)getApplication()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ImageView ivAnimation = (ImageView)inflater
					.inflate(R.layout.action_refresh, null);
			Animation rotation = AnimationUtils.loadAnimation(getApplication(),
					R.anim.refresh_rotate);
			// Spins until clearAnimation is called in the posted runnable, which happens whatever
			// the parse returned.
			rotation.setRepeatCount(Animation.INFINITE);
			ivAnimation.startAnimation(rotation);

			item.setActionView(ivAnimation);
			
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					DOMParser tmpDOMParser = new DOMParser();
					// The parse result reaches the shared field only on the UI thread, and only
					// once the check below has passed it.
					final RSSFeed feed = tmpDOMParser.parseXml(feedLink);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							
							item.getActionView().clearAnimation();
							item.setActionView(null);
							
							// Only a non-empty feed updates the adapter and schedules a
							// notification; otherwise the list keeps its old rows.
							if (feed != null && feed.getItemCount() > 0) {
								mFeedNews = feed;
								adapterNewsList.notify(mFeedNews);
								sendNewNotification();
							}
						}
					});
				}
			});
			thread.start();
		} else {
			Toast.makeText(this, "No network available.", Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Posts notification id 1 with item 1's date as its title and item 4's title as its text, so
	 * the feed needs at least five items. Item 0's image URL is only logged.
	 */
	public void sendNotification() {
		int notificationId = 1;
		Log.d("print out image url:", mFeedNews.getItem(0).getImage());

		NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender().setHintHideIcon(false)
				.setBackground(
                        BitmapFactory.decodeResource(getResources(), R.drawable.alert_dialog_icon));
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.alert_dialog_icon)
				.setContentTitle(mFeedNews.getItem(1).getDate())
				.setContentText(mFeedNews.getItem(4).getTitle())
				.extend(wearableExtender);

		NotificationManagerCompat notificationManager = NotificationManagerCompat
				.from(this);
		notificationManager.notify(notificationId, notificationBuilder.build());
	}

	/**
	 * The 0 argument is passed to CommonFunctions unchanged.
	 */
	void sendNewNotification() {
		CommonFunctions.setAlarmTimeAfterTwoSec(0, ActivityHome.this);
	}

	/**
	 * Builds one notification whose main page is item 0, with items 1 to 4 as extra wearable
	 * pages, and posts it under id 1, replacing any earlier one with that id. The feed must hold
	 * at least five items, because indexes 0 to 4 are read directly.
	 */
	private void sendMultiPageNotification() {
		int notificationId = 1;
		// Build intent for notification content
		Intent viewIntent = new Intent(this, ActivitySplash.class);
		viewIntent.setAction(Intent.ACTION_MAIN);
		viewIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setFlags(
				Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 0 before
		// creating this one.
		PendingIntent viewPendingIntent = PendingIntent.getActivity(this, 0, viewIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		new NotificationCompat.Action.Builder(R.drawable.mwm_small, null, viewPendingIntent)
				.build();

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.alert_dialog_icon)
				.setLargeIcon(
						BitmapFactory.decodeResource(getResources(),
								R.drawable.web_hi_res_512))
				.setContentTitle(mFeedNews.getItem(0).getTitle())
				.setStyle(
						new NotificationCompat.BigTextStyle().bigText(Html
								.fromHtml(mFeedNews.getItem(0)
										.getDescription())))
				.setDefaults(Notification.DEFAULT_ALL)
				.setDefaults(Notification.DEFAULT_LIGHTS)
				.setDefaults(
						Notification.DEFAULT_VIBRATE);

		// Create the BigTextStyle object
		NotificationCompat.BigTextStyle secondPageStyle = new NotificationCompat.BigTextStyle();
		secondPageStyle.setBigContentTitle(mFeedNews.getItem(1).getTitle())
				.bigText(
						Html.fromHtml(mFeedNews.getItem(1).getDescription()));

		NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender();
		Notification secondPageNotification = new NotificationCompat.Builder(
				this).extend(wearableExtender)

		.setContentTitle(mFeedNews.getItem(1).getTitle())
				.setContentText(
						Html.fromHtml(mFeedNews.getItem(1).getDescription()))
				.build();

		// Create the bigText.Style.
		NotificationCompat.BigTextStyle thirdPageStyle = new NotificationCompat.BigTextStyle();
		thirdPageStyle.setBigContentTitle(mFeedNews.getItem(2).getTitle())
				.bigText(
						Html.fromHtml(mFeedNews.getItem(2).getDescription()));
		Notification thirdPageNotification = new NotificationCompat.Builder(
				this).setStyle(thirdPageStyle).build();

		// Create the bigText.Style.
		NotificationCompat.BigTextStyle forthPageStyle = new NotificationCompat.BigTextStyle();
		forthPageStyle.setBigContentTitle(mFeedNews.getItem(3).getTitle())
				.bigText(
						Html.fromHtml(mFeedNews.getItem(3).getDescription()));
		Notification forthPageNotification = new NotificationCompat.Builder(
				this).setStyle(forthPageStyle).build();

		// Create the bigText.Style.
		NotificationCompat.BigTextStyle fifthPageStyle = new NotificationCompat.BigTextStyle();
		fifthPageStyle.setBigContentTitle(mFeedNews.getItem(4).getTitle())
				.bigText(
						Html.fromHtml(mFeedNews.getItem(4).getDescription()));

		// Joins items 0 to 4 into one string: each item is "title<br>keypoints", and items are
		// separated by "!~!". Two items A/a and B/b give "A<br>a!~!B<br>b".
		String mTitles = "";
		for (int k = 0; k < 5; k++) {
			if (mTitles.equalsIgnoreCase("")) {
				mTitles = mFeedNews.getItem(k).getTitle().toString().trim()
						+ "<br>"
						+ mFeedNews.getItem(k).get_keyPoints().toString()
								.trim();
			} else {
				mTitles = (mTitles + "!~!"
						+ mFeedNews.getItem(k).getTitle()).trim()
						+ "<br>"
						+ mFeedNews.getItem(k).get_keyPoints().toString()
								.trim();
			}
		}

		Notification fifthPageNotification = new NotificationCompat.Builder(
				this).setStyle(fifthPageStyle).build();

		// The extender adds the four page notifications to notificationBuilder. The result keeps
		// item 0's title and big text as the first page.
		Notification multiPageNotification = new NotificationCompat.WearableExtender()
				.addPage(secondPageNotification)
				.addPage(thirdPageNotification)
				.addPage(forthPageNotification).addPage(fifthPageNotification)
				.extend(notificationBuilder)
				.build();

		NotificationManagerCompat notificationManager = NotificationManagerCompat
				.from(this);
		notificationManager.notify(notificationId, multiPageNotification);
		count++;
		// Appending "*" and the current time makes every payload differ, so the data item changes
		// even when the titles repeat.
		sendMessage(mTitles + "*" + System.currentTimeMillis());
	}

	/**
	 * Blocking HTTP fetch, so it must run off the main thread. It returns null when an IOException
	 * occurs or when the stream cannot be decoded.
	 */
	private Bitmap getBitmapFromURL(String src) {
		Bitmap resBitmap = null;
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			resBitmap = BitmapFactory.decodeStream(input);
		} catch (IOException e) {
			Log.d("getBitmapFromURL", e.toString());
		}
		return resBitmap;
	}

	/**
	 * Shared by all instances, starting at 1000; it only feeds log messages.
	 */
	static int count = 1000;

	@Override
	public void onCategorySelected(String mUrl) {
		feedLink = mUrl;
		new XMLFeedAsyncTask(this, fetchFeedResponse, 1, mUrl
		).execute();
	}

	@Override
	public void onrefresh(RSSFeed feed) {
		// As in refreshList, a feed that could not be read or has no items keeps the old rows.
		if (feed != null && feed.getItemCount() > 0) {
			mFeedNews = feed;
			adapterNewsList = new NewsListAdapter(this, feed);
			lvNewsList.setAdapter(adapterNewsList);
		}
		mSwipeRefreshLayout.setRefreshing(false);
		sendNewNotification();
	}

	/**
	 * The index is stored before the dialog opens because every share flow reads it later, often
	 * after another activity returns. The dialog fills the screen over a transparent background.
	 */
	void popmenu(final int mPosition) {
		mItemIndexToBeShared = mPosition;
		final Dialog mMenuDialog = new Dialog(this);
		// setup the dialog
		mMenuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		mMenuDialog.setContentView(R.layout.dialog_news_share);
		mMenuDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));

		final LinearLayout mFacebookshare = (LinearLayout) mMenuDialog
				.findViewById(R.id.mFacebookshare);
		final LinearLayout mTwittershare = (LinearLayout) mMenuDialog
				.findViewById(R.id.mTwittershare);
		final LinearLayout mGoogleplusshare = (LinearLayout) mMenuDialog
				.findViewById(R.id.mGoogleplusshare);
		ImageView mCancelDialogbtn = (ImageView) mMenuDialog
				.findViewById(R.id.canceldialogbtn);
		mMenuDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		mFacebookshare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginWithFacebook();
				mMenuDialog.cancel();

			}
		});
		mTwittershare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loginToTwitter();
				mMenuDialog.cancel();

			}
		});
		mGoogleplusshare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks the sign-in as user-started so a failed connection may open the consent
				// screen. When already connected, the share happens at once; otherwise onConnected
				// performs it after connecting.
				mSignInClicked = true;
				if (!mGoogleApiClient.isConnected()) {
					mGoogleApiClient.connect();
				} else {
					shareLinkOnGooglePlus();
				}
				mMenuDialog.cancel();

			}
		});
		mCancelDialogbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMenuDialog.cancel();
			}
		});

		mMenuDialog.show();	

	}

	@Override
	public void shareNewsContent(int mPosition) {
		popmenu(mPosition);
	}

	/**
	 * Reads the Twitter resources first, because both branches depend on them. Without the stored
	 * login flag, it gets a request token using the callback URL and opens its authentication URL
	 * in WebViewActivity with request code 100. With the flag set, it posts the item's title, with
	 * <b> and </b> removed, plus its image through UpdateTwitterStatus.
	 */
	private void loginToTwitter() {

		initTwitterConfigs();
		mSharedPreferences = getSharedPreferences("sample_twitter_pref",
				MODE_PRIVATE);

		boolean isLoggedIn = mSharedPreferences.getBoolean(
				"is_twitter_loggedin", false);

		// Check if user is already logged in or not
		if (!isLoggedIn) {
			ConfigurationBuilder builder = new ConfigurationBuilder();
			builder.setOAuthConsumerKey(consumerKey);
			builder.setOAuthConsumerSecret(consumerSecret);

			twitter4j.conf.Configuration configuration = builder.build();

			TwitterFactory factory = new TwitterFactory(configuration);
			twitter = factory.getInstance();

			// getOAuthRequestToken performs a network request, so it runs on its own thread and
			// the web view is opened from the UI thread; a TwitterException only prints its stack
			// trace, and no web view opens.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						requestToken = twitter.getOAuthRequestToken(callbackUrl);

						final Intent intent = new Intent(ActivityHome.this, WebViewActivity.class);
						intent.putExtra(WebViewActivity.EXTRA_URL,
								requestToken.getAuthenticationURL());
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								startActivityForResult(intent, 100);
							}
						});

					} catch (TwitterException e) {
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			String mStatus = mFeedNews.getItem(mItemIndexToBeShared)
					.get_title();
			mStatus = mStatus.replace("<b>", "").replace("</b>", "");
			new UpdateTwitterStatus(this,
					mFeedNews.getItem(mItemIndexToBeShared).get_image(),
					mStatus).execute();
		}
	}

	private void initTwitterConfigs() {
		consumerKey = getString(R.string.twitter_consumer_key);
		consumerSecret = getString(R.string.twitter_consumer_secret);
		callbackUrl = getString(R.string.twitter_callback);
		oAuthVerifier = getString(R.string.twitter_oauth_verifier);
	}

	/**
	 * Looks up the user's name, then saves the token, secret, login flag, name and screen name in
	 * one commit. A TwitterException leaves the preferences untouched, so the next share goes
	 * through login again.
	 */
	private void saveTwitterInfo(AccessToken accessToken) {

		long userID = accessToken.getUserId();

		User user;
		try {
			user = twitter.showUser(userID);

			String username = user.getName();

			SharedPreferences.Editor e = mSharedPreferences.edit();
			e.putString("oauth_token", accessToken.getToken());
			e.putString("oauth_token_secret", accessToken.getTokenSecret());
			e.putBoolean("is_twitter_loggedin", true);
			e.putString("twitter_user_name", username);
			e.putString("twitter_user_SCREENNAME", accessToken.getScreenName());
			e.commit();
		} catch (TwitterException e1) {
			e1.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatch order: Facebook codes first, then a successful Twitter return (100), then the
		// Google consent result. The Google+ share started with code 0 matches none of them. super
		// is always called last.
		if (FacebookSdk.isFacebookRequestCode(requestCode)) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		} else if (resultCode == RESULT_OK && requestCode == 100) {

			// The verifier is read from the extra whose name is the twitter_oauth_verifier string
			// resource.
			final String verifier = data.getExtras().getString(oAuthVerifier);

			// The requests run on their own thread, and the post is started from the UI thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						// Exchanges the request token and verifier for an access token, saves
						// it, then posts the shared item. Any failure along the way is only
						// logged, and nothing is posted.
						AccessToken accessToken = twitter.getOAuthAccessToken(
								requestToken, verifier);

						long userID = accessToken.getUserId();
						final User user = twitter.showUser(userID);
						user.getName();

						saveTwitterInfo(accessToken);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								String mStatus = mFeedNews.getItem(mItemIndexToBeShared)
										.get_title();
								mStatus = mStatus.replace("<b>", "").replace("</b>", "");
								new UpdateTwitterStatus(ActivityHome.this,
										mFeedNews.getItem(mItemIndexToBeShared).get_image(),
										mStatus).execute();
							}
						});

					} catch (Exception e) {
						Log.e("Twitter Login Failed", String.valueOf(e.getMessage()));

					}
				}
			}).start();
		} else if (requestCode == RC_SIGN_IN) {
			// A cancelled consent clears the sign-in request. mIntentInProgress is always reset,
			// so a later failure can open consent again.
			if (resultCode != RESULT_OK) {
				mSignInClicked = false;
				mSignOutClicked = true;
			}

			mIntentInProgress = false;

			if (!mGoogleApiClient.isConnected()) {
				mGoogleApiClient.reconnect();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void loginWithFacebook() {
		// Asks for publish_actions. The result reaches the LoginManager callback registered in
		// initViews through callbackManager.
		pendingAction = PendingAction.POST_STATUS_UPDATE;
		LoginManager.getInstance().logInWithPublishPermissions(
				this, Arrays.asList(PERMISSION));

	}

	/**
	 * A cancel does nothing; an error shows an alert with the exception's message; a success shows
	 * a toast.
	 */
	private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
		@Override
		public void onCancel() {
		}

		@Override
		public void onError(FacebookException error) {
			Log.d("HelloFacebook", String.format("Error: %s", error.toString()));
			String title = getString(R.string.error);
			String alertMessage = error.getMessage();
			showResult(title, alertMessage);
		}

		@Override
		public void onSuccess(Sharer.Result result) {
			Log.d("HelloFacebook", "Success!");
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(R.string.PostedSuccessfully),
					Toast.LENGTH_LONG).show();
		}

		private void showResult(String title, String alertMessage) {
			new AlertDialog.Builder(ActivityHome.this).setTitle(title)
					.setMessage(alertMessage).setPositiveButton(R.string.ok, null)
					.show();
		}
	};

	/**
	 * Text is the item's title and key points joined by a newline, with <b> and </b> removed; the
	 * item's image URL becomes the content URL. It starts with request code 0, which
	 * onActivityResult does not treat specially.
	 */
	private void shareLinkOnGooglePlus() {
		String mStatus = mFeedNews.getItem(mItemIndexToBeShared).get_title()
				+ "\n"
				+ mFeedNews.getItem(mItemIndexToBeShared).get_keyPoints();
		mStatus = mStatus.replace("<b>", "").replace("</b>", "");
		Intent shareIntent = new PlusShare.Builder(ActivityHome.this)
				.setType("text/plain")
				.setText(mStatus)
				.setContentUrl(
						Uri.parse(mFeedNews.getItem(mItemIndexToBeShared)
								.get_image()))
				.getIntent();
		startActivityForResult(shareIntent, 0);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Disconnects on every stop, so a Google+ share after returning to the screen connects
		// again, and onConnected shares once that connection completes.
		super.onStop();
		mGoogleApiClient.disconnect();
	}
}
