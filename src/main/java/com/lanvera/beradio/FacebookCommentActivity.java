/*
 * Shows a comment thread for one album in a WebView. onCreate takes the album from the "album"
 * intent extra, or falls back to AppState.currentAlbum, then passes the album's share link to
 * buildCommentHtml and loads the resulting inline page. The page pulls in the Facebook JavaScript
 * SDK, which turns the fb-comments div into a comment widget for that link. The options menu's
 * close action finishes the activity.
 */
package com.lanvera.beradio;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvera.pojo.Album;
import com.lanvera.state.AppConfig;
import com.lanvera.state.AppState;
import com.lanvera.util.AppUtils;

public class FacebookCommentActivity extends BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_comment);
        initNotifier(R.string.empty, savedInstanceState);
        actionBar.setDisplayHomeAsUpEnabled(false);
        // A failing extra lookup is only logged, so a bad parcel falls through to the app-state
        // album instead of crashing the screen.
        Album album = null;
        try {
            album = getIntent().getParcelableExtra("album");
        } catch (Exception ex) {
            Log.i(FacebookCommentActivity.class.getName(), ex.toString());
        }
        //if album is null , use album from app state
        if (album == null) album = AppState.currentAlbum;
        // With no album from either source, the layout stays empty: no title, tracking or page
        // load happens.
        if (album == null) {
            return;
        }
        AppUtils.trackEvent(this, album.getTitle());
        actionBar.setTitle(album.getTitle());
        WebView webView = (WebView) findViewById(R.id.facebook_comment);
        String shareUrl = AppUtils.buildShareLink(this, album.getId());
        String html = buildCommentHtml(AppConfig.appId, shareUrl);
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on, because the comment widget is built entirely by the SDK script.
        // The second setting lets the script's window.open calls run without a user gesture.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The base URL gives the inline markup an http origin.
        webView.loadDataWithBaseURL("http://music-app.example", html, "text/html", "utf-8", null);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.getUrl();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_facebook_comment, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean used = true;
        switch (item.getItemId()) {
            // Only the close item is handled here; every other item goes to the base class, and
            // its result is returned.
            case R.id.action_close:
                finish();
                break;
            default:
                used = super.onOptionsItemSelected(item);
                break;
        }
        return used;
    }

    /**
     * Builds the page as one string. The style block shifts the plugin's iframes left by one pixel
     * and lets their height follow their content. The loader script skips inserting the SDK when
     * an element with id facebook-jssdk already exists. appId goes into the SDK script URL as is,
     * while the share URL is HTML-encoded before it goes into data-href, and a null URL becomes an
     * empty href.
     */
    private String buildCommentHtml(String appId, String sharingUrl) {
        String html = "<html>";
        html += "<head>  ";
        html += "<style>\n" +
                ".fb_hide_iframes iframe {\n" +
                "position: relative;\n" +
                "left: -1px !important;\n" +
                "height:auto !important;\n" +
                "}\n" +
                "</style>\n";
        html += "</head>";
        html += "<body>\n" +
                "<div id=\"fb-root\"></div>\n" +
                "<script>(function(d, s, id) {\n" +
                " var js, fjs = d.getElementsByTagName(s)[0];\n" +
                "if (d.getElementById(id)) return;\n" +
                "js = d.createElement(s); js.id = id;\n" +
                "    js.src = \"https://connect.facebook.net/en_US/all.js#xfbml=1&version=v2.3&appId=" + appId + "\";\n" +
                "fjs.parentNode.insertBefore(js, fjs);\n" +
                " }(document, 'script', 'facebook-jssdk'));</script>\n" +
                "</script>\n" +
                "<div class=\"fb-comments\" data-href=\"" + TextUtils.htmlEncode(sharingUrl == null ? "" : sharingUrl) + "\" data-width=\"470\" data-num-posts=\"5\"></div>\n" +
                "</body></html>";
        return html;
    }
}
