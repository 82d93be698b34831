/*
 * Shows a title and a web page whose text and URL arrive as intent extras. initControls sets the
 * font and title, loads the URL and configures the WebView. A private WebViewClient hides the
 * progress bar and reveals the page once loading finishes, and backTouched closes the screen.
 */
package com.alletia.meteoalarm;

import android.databinding.DataBindingUtil;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alletia.meteoalarm.databinding.ActivityWebviewBinding;
import com.alletia.meteoalarm.objects.MeteoAlarmActivity;

public class WebviewActivity extends MeteoAlarmActivity {

    /**
     * An absent extra key leaves its field null.
     */
    public static final String KEY_WEBVIEW_TITLE = "WebviewActivity:title";
    public static final String KEY_WEBVIEW_URL = "WebviewActivity:url";

    private ActivityWebviewBinding mBinding;

    private String strTitle;
    private String strUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_webview);

        Bundle b = getIntent().getExtras();
        if (b != null && b.containsKey(KEY_WEBVIEW_TITLE)) {
            strTitle = b.getString(KEY_WEBVIEW_TITLE);
        }
        if (b != null && b.containsKey(KEY_WEBVIEW_URL)) {
            strUrl = b.getString(KEY_WEBVIEW_URL);
        }

        initControls();
    }

    private void initControls() {
        // Configure fonts in Activity
        Typeface tNormal = Typeface.createFromAsset(getAssets(), "fonts/FS_Albert.otf");
        mBinding.textviewTitle.setTypeface(tNormal);

        // Set toolbar title
        mBinding.textviewTitle.setText(strTitle);

        // Set loading URL url
        mBinding.webview.loadUrl(strUrl);

        // Creem un webview client
        mBinding.webview.setWebViewClient(new myWebViewClient());
        // Overview mode together with a wide viewport zooms the page out to fit the screen width,
        // and JavaScript is enabled for the loaded pages.
        mBinding.webview.getSettings().setLoadWithOverviewMode(true);
        mBinding.webview.getSettings().setUseWideViewPort(true);
        mBinding.webview.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Public with a single View parameter, which is the signature an XML onClick attribute needs.
     */
    public void backTouched(View view) {
        finish();
    }

    /**
     * The progress bar stays visible and the page hidden until the first onPageFinished; later
     * calls only repeat the same visibility settings.
     */
    private class myWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            mBinding.progressBar.setVisibility(View.GONE);
            mBinding.webview.setVisibility(View.VISIBLE);
        }
    }
}
