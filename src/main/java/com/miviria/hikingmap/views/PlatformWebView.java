package com.miviria.hikingmap.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdsBoard;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad board: a web page of the board's height shown inside a screen. A board that needs auth
 * gets the user's auth, token and uid on its url. Links tapped in it open as app commands
 * ("mwapp:" urls) or in the app's web view.
 */
public class PlatformWebView extends LinearLayout {

    private Context mContext;
    private WebView webView;
    private int needAuth = 0;

    public PlatformWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_platform_webview, this);
        mContext = context;

        webView = (WebView) findViewById(R.id.viewPlatformWebView_webView);
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (UtilsMgr.isMwAppCmd(url)) {
                    UtilsMgr.sendMwAppCmd(mContext, url);
                } else {
                    openInWebView(url);
                }
                // The board itself never navigates away.
                return true;
            }
        });
    }

    /**
     * Shows the board: the view is made visible, sized to the board's height in dp and loads its
     * url. A board without a url hides the view.
     */
    public void refreshWebView(AdsBoard board) {
        String url = board.getBoardUrl();
        if (TextUtils.isEmpty(url)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        needAuth = board.getNeedAuth();

        ViewGroup.LayoutParams params = webView.getLayoutParams();
        params.height = UtilsMgr.dpToPixel(mContext, board.getBoardHeight());
        webView.setLayoutParams(params);

        // need_auth 1 appends auth, token and uid, for example "...?auth=..&token=..&uid=..".
        if (needAuth == 1) {
            url = UtilsMgr.genUrlWithAuth(url, new MwPref(mContext));
        }
        webView.loadUrl(url);
    }

    /**
     * Sent as mwapp:{"cmd":"webview","auth":..,"url":..}; the auth flag follows the board's.
     */
    private void openInWebView(String url) {
        try {
            JSONObject request = new JSONObject();
            request.put("cmd", "webview");
            request.put("auth", String.valueOf(needAuth));
            request.put("url", url);

            UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + request.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
