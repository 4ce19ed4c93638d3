/*
 * Shows a synchronization web page in a WebView, loading a URL built by MwPref each time the page
 * resumes. JavaScript confirm prompts from the page appear as a native dialog; confirming answers
 * the page and reloads it shortly after. Links open inside the same WebView.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.prefs.MwPref;

/**
 * Registers with MWMainActivity while resumed, reports page id 0 and ignores dispatched messages.
 */
public class RunsenseFragment extends MWFragment {
    private static final String TAG = RunsenseFragment.class.getSimpleName();

    private Context mContext;
    private WebView webView;
    // utils
    MwPref _pref;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs the host to be MWMainActivity, whose preferences build the page URL.
        _pref = ((MWMainActivity)getActivity()).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_garmin_connect, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
        // The page is loaded again on every resume, so returning to this screen always refetches
        // it.
        loadRunsenseUrl();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    private void findViews(View v) {
        webView = (WebView)v.findViewById(R.id.fragGarminConnect_webView);
    }

    private void initViews() {
        // JavaScript is needed for the page and its confirm prompts; the cache and history are
        // cleared so each visit starts without stored pages.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setUseWideViewPort(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
                AlertDialog.Builder bld = new AlertDialog.Builder(mContext);
                bld.setTitle(mContext.getString(R.string.dlg_msg_stop_syncing_runsense));
                bld.setMessage(message);
                bld.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The page gets its answer first, then the reload is scheduled 500 ms
                        // later.
                        result.confirm();
                        refreshWebView();
                    }
                });
                bld.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
                // The dialog cannot be dismissed with back, so the page always receives either
                // confirm or cancel.
                bld.setCancelable(false);
                bld.create();
                bld.show();
                // Returning true tells the WebView the confirm is handled here and its own dialog
                // must not appear.
                return true;
            }
        });

        // 载入网页
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                // 返回true，继续留在webview里打开，不去打开系统浏览器
                return true;
            }
        });
    }

    /**
     * The second argument to generateUrl is passed as true; the resulting URL is loaded into the
     * WebView.
     */
    private void loadRunsenseUrl() {
        String mURL = _pref.generateUrl("https://www.sportsync.example/api/epson_v1/SynchronizeEpson.php", true);
        webView.loadUrl(mURL);
    }

    private void refreshWebView() {
        // A Handler made without a looper uses the current thread's looper, here the UI thread of
        // the dialog click.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.reload();
            }
        }, 500);
    }

    @Override
    public int msgId() {
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
