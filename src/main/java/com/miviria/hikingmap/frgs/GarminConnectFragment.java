/*
 * Loads an authenticated synchronisation page into a WebView. The calls depend on the fragment's
 * lifecycle order. onAttach sets the action bar title, onCreate reads MwPref from the activity,
 * and onViewCreated configures the WebView. onResume then builds the URL through
 * UtilsMgr.genUrlWithAuth from those preferences, so settings, clients and _pref are all in place
 * before the first load. JavaScript is enabled, and page confirms are answered by the user through
 * a dialog. Links are loaded back into the same view.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.prefs.MwPref;

/**
 * Garmin Connect's synchronisation page (Consts.GARMIN_SYNCHRONIZE with the user's auth, token
 * and uid) in a WebView, reloaded on every resume. The page's confirm (stop synchronising) is
 * asked in a dialog, and the page reloads after it.
 */
public class GarminConnectFragment extends MWFragment {
    private static final String TAG = GarminConnectFragment.class.getSimpleName();

    private Context mContext;
    private WebView webView;
    MwPref _pref;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;

        // The activity must be an AppCompatActivity for this cast, and the title is set only when
        // it has an action bar.
        final ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.tab_garmin_connect_synchronous);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before onResume, because loadGarminUrl builds the URL from these
        // preferences.
        _pref = ((MWMainActivity) getActivity()).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_garmin_connect, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (WebView) view.findViewById(R.id.fragGarminConnect_webView);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
        // Loading here rather than in onViewCreated means each return to this page fetches the
        // page afresh.
        loadGarminUrl();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    private void initViews() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(false);
        // Cache and history are cleared each time the view is created, so neither the page nor the
        // back history carries over from an earlier visit.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setUseWideViewPort(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
                AlertDialog.Builder bld = new AlertDialog.Builder(mContext);
                bld.setTitle(mContext.getString(R.string.dlg_msg_stop_synchronous_garmin_connect));
                bld.setMessage(message);
                bld.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The page's confirm returns true, and the reload then follows after a
                        // short delay.
                        result.confirm();
                        refreshWebView();
                    }
                });
                // The cancel is placed on the neutral button; it answers the page's confirm with
                // false and does not reload.
                bld.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
                // With back and outside taps disabled, one of the two buttons must answer the
                // pending confirm, so the script is never left waiting.
                bld.setCancelable(false);
                bld.show();
                return true;
            }
        });

        // Links stay in this WebView.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps the navigation inside this view
                // instead of handing it to another app.
                webView.loadUrl(url);
                return true;
            }
        });
    }

    private void loadGarminUrl() {
        String url = UtilsMgr.genUrlWithAuth(Consts.GARMIN_SYNCHRONIZE, _pref);
        webView.loadUrl(url);
    }

    private void refreshWebView() {
        // The Handler is bound to the looper of the thread that creates it, here the thread
        // running the dialog's click. It reloads the page 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.reload();
            }
        }, 500);
    }

    @Override
    public int msgId() {
        // Returns 0 rather than a PageConsts id.
        return 0;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
