package twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import is.gem.wear.R;

/**
 * Shows the Twitter sign-in page at EXTRA_URL. When the page goes to the twitter_callback address,
 * it returns that address's verifier, under the name twitter_oauth_verifier, and finishes.
 */
public class WebViewActivity extends Activity {
    public static final String EXTRA_URL = "extra_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(getString(R.string.twitter_callback))) {
                    return false;
                }
                String verifier = getString(R.string.twitter_oauth_verifier);
                Intent result = new Intent();
                result.putExtra(verifier, Uri.parse(url).getQueryParameter(verifier));
                setResult(RESULT_OK, result);
                finish();
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
