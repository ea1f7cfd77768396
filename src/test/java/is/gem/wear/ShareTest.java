/*
 * Checks the share dialog on the home screen's news cards for three networks. The first goes
 * through the Facebook SDK login and then shares a link. The second either signs in through
 * WebViewActivity with OAuth and then posts to the stub server, or posts at once when a token is
 * already stored. The third starts a send intent. setUp builds a home screen over five generated
 * items and installs a ProxySelector that records each address chosen while on the main looper's
 * thread, so the sign-in test can require that no network call ran there; tearDown restores the
 * earlier selector.
 */
package is.gem.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.facebook.FacebookSdk;
import com.facebook.share.ShareApi;
import com.facebook.share.model.ShareLinkContent;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;
import twitter.WebViewActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * The preferences the sign-in code reads and writes; tests clear or pre-fill them to choose
     * the signed-out or signed-in path.
     */
    private final SharedPreferences twitterPrefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("sample_twitter_pref", Context.MODE_PRIVATE);
    private ActivityHome home;
    /** The addresses connected to from the main thread, where Android refuses network access. */
    private final List<URI> onMainThread = Collections.synchronizedList(new ArrayList<URI>());
    /**
     * Saved so the recording selector can delegate to it and tearDown can reinstall it.
     */
    private final ProxySelector proxies = ProxySelector.getDefault();

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        home = TestSupport.home(TestSupport.feed("Home", 5));
        // HttpURLConnection asks the default selector which proxy to use when none is given, so
        // each such connection passes through select.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (Looper.getMainLooper().isCurrentThread()) {
                    onMainThread.add(uri);
                }
                // Delegating keeps the usual proxy choice; recording is the only side effect.
                return proxies.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @After
    public void tearDown() {
        ProxySelector.setDefault(proxies);
    }

    /** Opens the share dialog of the card at the position and taps the network's button. */
    private void share(int position, int button) {
        ListView list = (ListView) home.findViewById(R.id.activity_home_lv_news_list);
        // A null convert view makes the adapter inflate and bind a new row for the position, whose
        // share icon opens the dialog.
        list.getAdapter().getView(position, null, list).findViewById(R.id.mShareContentimg).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void facebookLoginThenSharesTheItem() {
        share(1, R.id.mFacebookshare);
        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        // The login is started for a result, with a request code the SDK recognises as its own.
        assertTrue(FacebookSdk.isFacebookRequestCode(login.requestCode));

        // Reporting RESULT_OK back lets the pending share go on.
        shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, new Intent());

        // ShareApi.shared collects the shared contents; the last entry is the one from this tap.
        ShareLinkContent content = ShareApi.shared.get(ShareApi.shared.size() - 1);
        // Position 1 is item index 1: the title keeps its bold tags and the image is item2, since
        // feed() numbers images i + 1.
        assertEquals("<b>Home</b> story 1\n<b>Key</b> point 1<br>", content.contentTitle);
        assertEquals(TestSupport.SERVER + "images/item2.png", content.imageUrl.toString());
        assertEquals("Posted successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twitterSignsInThenPostsTheTitleWithItsImage() throws Exception {
        // commit writes the cleared state before share reads it, so the signed-out path runs.
        twitterPrefs.edit().clear().commit();
        share(1, R.id.mTwittershare);
        // The request token is fetched in the background, so the sign-in activity appears only
        // later while the main looper runs.
        TestSupport.await(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult signIn = shadowOf(home).getNextStartedActivityForResult();
        String page = signIn.intent.getStringExtra(WebViewActivity.EXTRA_URL);
        assertTrue(page, page.startsWith("http://localhost/oauth/authenticate?oauth_token="));

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, signIn.intent).setup().get();
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        // Returning false lets the web view load the authorize page itself, so the activity stays
        // open.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://localhost/oauth/authorize"));
        assertFalse(web.isFinishing());
        // Proxy.NO_PROXY bypasses the recording selector, so the test's own main-thread request is
        // not counted against the app.
        HttpURLConnection signInPage = (HttpURLConnection) new URL(page).openConnection(Proxy.NO_PROXY);
        // With redirects off, the Location header holds the callback address instead of being
        // followed.
        signInPage.setInstanceFollowRedirects(false);
        String callback = signInPage.getHeaderField("Location");
        assertTrue(callback, callback.startsWith("gems://twitter_callback?"));
        // The custom-scheme callback is intercepted, and the activity sets RESULT_OK with the
        // verifier taken from the callback's query.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, callback));
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        assertEquals(Uri.parse(callback).getQueryParameter("oauth_verifier"),
                shadowOf(web).getResultIntent().getStringExtra("oauth_verifier"));

        // Hands the verifier to the home screen, which then finishes signing in and posts.
        shadowOf(home).receiveResult(signIn.intent, Activity.RESULT_OK, shadowOf(web).getResultIntent());

        TestSupport.await(() -> "Posted successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(twitterPrefs.getBoolean("is_twitter_loggedin", false));
        assertFalse(twitterPrefs.getString("oauth_token", "").isEmpty());
        // The posted text is the title without its bold tags.
        assertTrue(StubServer.posted.contains("Home story 1"));
        // If a connection was made from the main thread, the failure message lists the recorded
        // addresses.
        assertTrue(onMainThread.toString(), onMainThread.isEmpty());
    }

    @Test
    public void twitterPostsAtOnceWhenSignedIn() throws Exception {
        twitterPrefs.edit().putBoolean("is_twitter_loggedin", true).putString("oauth_token", "1-a")
                .putString("oauth_token_secret", "b").commit();

        share(2, R.id.mTwittershare);

        // With a stored token, no sign-in activity starts.
        assertNull(shadowOf(home).getNextStartedActivity());
        TestSupport.await(() -> "Posted successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(StubServer.posted.contains("Home story 2"));
    }

    @Test
    public void googlePlusConnectsAndStartsTheShareIntent() {
        share(0, R.id.mGoogleplusshare);
        // Lets the callbacks queued on the main looper run before the send intent is checked.
        TestSupport.idle();

        Intent send = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The title and key point are joined by a newline; the bold tags are gone but the trailing
        // <br> stays.
        assertEquals("Home story 0\nKey point 0<br>", send.getStringExtra(Intent.EXTRA_TEXT));
        // Position 0 gives image item1, since feed() numbers images i + 1.
        assertEquals(TestSupport.SERVER + "images/item1.png", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).toString());
        assertEquals("User is connected!", ShadowToast.getTextOfLatestToast());
    }
}
