/*
 * Shows a web page in a WebView with back and close controls, and ties certain pages back into the
 * app. The WebViewClient watches each URL: some are turned into in-app navigation, a system intent
 * or a rewritten load. Once two specific pages finish loading, it injects script that hands their
 * HTML to the JavaScript bridge. The bridge parses that HTML and either broadcasts the chosen
 * store or checks the payment result, then pops this fragment. File-chooser requests from the page
 * open the system content picker, and the pending WebView callback is kept in a field until
 * onActivityResult delivers the picked Uri and clears it. currentPageUrl is shared between the
 * WebViewClient and the bridge.
 */
package com.miviria.hikingmap.frgs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.RecordTrack;
import com.miviria.hikingmap.frgs.utils.AlertCaller;
import com.miviria.hikingmap.frgs.utils.DownloadFIleTask;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.prefs.MwPref;


import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WebFragment extends MWFragment {
    private static final String TAG = WebFragment.class.getSimpleName();

    private Context mContext;
    private WebView webView;
    private TextView textView;
    private ImageView imageViewClose;
    private LinearLayout layoutBack;

    /**
     * Pending single-Uri callback from the openFileChooser overloads; onActivityResult hands it a
     * Uri, or null when nothing was picked, and then clears it.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending Uri-array callback from onShowFileChooser; when both are set, this one takes
     * precedence in onActivityResult.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * Set only by newInstance(RecordTrack) and not saved in the arguments, so a fragment rebuilt
     * by the framework has null here and keeps the download text hidden.
     */
    private RecordTrack recordTrack;

    private MwPref mwPref;

    /**
     * Written on the main thread by the WebViewClient and read by the bridge methods, which
     * WebView calls on its own background thread; volatile makes the latest URL visible there.
     */
    private volatile String currentPageUrl;

    /**
     * JavaScript bridge, registered under two script names; each method does nothing unless the
     * page currently shown is the one it expects, so the same call from another page is ignored.
     */
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            // Exact match only: a query string or fragment on the return page makes this call a
            // no-op.
            if (!TextUtils.equals(currentPageUrl, "https://www.marathonsworld.com/api/store_hiking/chooseCVSStoreReturn.php")) {
                return;
            }
            Log.d(TAG, "showSource>> " + html);
            // Every input element found becomes one id-to-value pair; a repeated id keeps the last
            // value, because JSONObject.put replaces the earlier one.
            org.jsoup.nodes.Document doc = Jsoup.parse(html);
            Elements elements = doc.select("input");
            // A page with no input elements broadcasts nothing and leaves this fragment open.
            if (elements != null && elements.size() > 0) {
                JSONObject json = new JSONObject();
                for (Element element : elements) {
                    Log.d(TAG, "id: " + element.attr("id") + ", value: " + element.attr("value"));
                    String key = element.attr("id");
                    String value = element.attr("value");
                    try {
                        json.put(key, value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                broadcastCvsReturn(json);
            }
        }

        @JavascriptInterface
        public void linePayConfirm(String value) {
            // The volatile field is read once, so the null check and the prefix test see the same
            // value.
            String pageUrl = currentPageUrl;
            // A prefix match, unlike showSource's exact match, so the confirm page may carry query
            // parameters.
            if ((pageUrl == null) || !pageUrl.startsWith("https://www.marathonsworld.com/api/store_hiking/linePayConfirm.php")) {
                return;
            }
            // Only a body of exactly "0" counts as success; "1", " 0" or null all show the failure
            // alert.
            if ((value == null) || (!TextUtils.equals(value, "0"))) {
                // showAlert posts to the main looper because this runs on the bridge thread.
                showAlert(mContext.getString(R.string.line_pay_payment_was_unsuccessful));
            }

            // Popped whether payment succeeded or not.
            getFragmentManager().popBackStack();
        }
    }


    /**
     * The track is kept in a field; the URL built from its target id travels in the arguments
     * under "url", so a recreated fragment still has a page to load.
     */
    public static WebFragment newInstance(RecordTrack recordTrack) {
        WebFragment fragment = new WebFragment();
        if (recordTrack != null) {
            fragment.recordTrack = recordTrack;
            Bundle bundle = new Bundle();
            bundle.putString("url", "https://www.marathonsworld.com/artapp/route_detail_app.php?routeId=" + recordTrack.getTargetId());
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    /**
     * The given URL must be non-null, because onViewCreated calls startsWith on it.
     */
    public static WebFragment newInstance(String url) {
        WebFragment fragment = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mContext and mwPref are set here, before onViewCreated and the download task use them.
        mContext = activity;
        mwPref = new MwPref(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_web, container, false);

        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // newInstance puts the page to load, a track's page too, in the arguments.
        String url = getArguments().getString("url");

        findViews(view);
        // Steps back one history entry, then refreshes the button, which hides itself once no
        // earlier entry is left.
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }

                updateBackButton();
            }
        });

        // The download text is hidden by default and shown only on a route-detail page opened with
        // a track.
        textView.setVisibility(View.GONE);
        if (url.startsWith("https://www.marathonsworld.com/artapp/route_detail_app.php")) {
            if (recordTrack != null) {
                textView.setVisibility(View.VISIBLE);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        prepareDownloadTrack(recordTrack);
                    }
                });
            }
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The same bridge class is exposed twice, so the injected script can call
        // window.cvs_return and window.linepay_confirm separately.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "cvs_return");
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "linepay_confirm");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded at load start so bridge calls see the page being loaded; history may
                // have changed, so the back button is refreshed too.
                currentPageUrl = url;
                super.onPageStarted(view, url, favicon);
                updateBackButton();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading url>> " + url);

                // App-command URLs are handed to UtilsMgr and never loaded in the WebView.
                if (UtilsMgr.isMwAppCmd(url)) {
                    UtilsMgr.sendMwAppCmd(mContext, url);
                    return true;
                }

                if (url != null) {
                    // Returning true cancels the original load; for example ".../hiking/checkout"
                    // is replaced by a load of ".../hiking/checkout-app".
                    if (url.equals("https://www.marathonsworld.com/hiking/checkout")) {
                        view.loadUrl(url + "-app");
                        return true;
                    } else if (url.equals("https://www.marathonsworld.com/hiking/")) {
                        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MW_MALL, false, true, null);
                        return true;
                    } else if (url.startsWith("https://www.marathonsworld.com/hiking/my-account?view-order=")) {
                        // This branch pops the fragment but still falls through to return false,
                        // so the WebView goes on loading the URL.
                        getActivity().getSupportFragmentManager().popBackStack();
                    } else if (url.startsWith("https://www.marathonsworld.com/store/checkout/order-received")) {
                        // The fragment is popped, then the order id parsed from the URL opens the
                        // order-content screen.
                        getActivity().getSupportFragmentManager().popBackStack();
                        String orderId = Consts.getOrderId(url);
                        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MALL_ORDER_CONTENT, false, true, orderId);
                    } else if (url.equals("market://details?id=com.miviria.hikingmap")) {
                        // The store link leaves the WebView through an ACTION_VIEW intent.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=com.miviria.hikingmap"));
                        startActivity(intent);
                        return true;
                    }
                }

                // false lets the WebView load the URL itself.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "onPageFinished url>> " + url);
                // Set again here because redirects can make the finished URL differ from the one
                // seen in onPageStarted.
                currentPageUrl = url;

                if (url.equals("https://www.marathonsworld.com/api/store_hiking/chooseCVSStoreReturn.php")) {
                    // Sends the html element's inner markup, wrapped in head tags, to showSource,
                    // which parses it with Jsoup.
                    view.loadUrl("javascript:window.cvs_return.showSource('<head>'+" +
                            "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                }

                if (url.contains("https://www.marathonsworld.com/api/store_hiking/linePayConfirm.php")) {
                    // Sends the body's inner HTML to linePayConfirm, which treats exactly "0" as
                    // success.
                    view.loadUrl("javascript:window.linepay_confirm.linePayConfirm(document.getElementsByTagName('body')[0].innerHTML);");
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // Replaces the page's confirm() with a native dialog; returning true tells WebView
                // this method owns the JsResult.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After confirming, the page is reloaded 500 ms later through
                        // refreshWebView.
                        result.confirm();
                        refreshWebView();
                    }
                });
                builder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
                // Without a back-press dismissal, the script always gets an answer from one of the
                // two buttons.
                builder.setCancelable(false);
                builder.create();
                builder.show();
                return true;
            }

            // These overloads carry no @Override; each stores the single-Uri callback and opens
            // the same picker.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadMessage = valueCallback;
                openChooserActivity();
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                uploadMessage = valueCallback;
                openChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                openChooserActivity();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Log.e(TAG, "onShowFileChooser");
                // Returning true means the callback must be answered later, which
                // onActivityResultAboveL does, even with null.
                uploadMessageAboveL = filePathCallback;
                openChooserActivity();
                return true;
            }
        });
        // Loaded after both clients are set, so the first page already goes through them.
        webView.loadUrl(url);

        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // A freshly loaded WebView has no history, so the back control starts hidden.
        updateBackButton();
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return 0;
    }

    private void findViews(View view) {
        webView = (WebView) view.findViewById(R.id.webFrag_web);
        textView = (TextView) view.findViewById(R.id.webFrag_webText);
        imageViewClose = (ImageView) view.findViewById(R.id.webFrag_close);
        layoutBack = (LinearLayout) view.findViewById(R.id.webFrag_back);
    }

    /**
     * The back control is visible only while the WebView has an earlier history entry.
     */
    private void updateBackButton() {
        if (webView.canGoBack()) {
            layoutBack.setVisibility(View.VISIBLE);
        } else {
            layoutBack.setVisibility(View.GONE);
        }
    }

    private void openChooserActivity() {
        // Any MIME type, limited to openable content; the result comes back to onActivityResult
        // under Consts.FILE_CHOOSER_RESULT_CODE.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, "File Chooser"), Consts.FILE_CHOOSER_RESULT_CODE);
    }

    /**
     * The download task's result is handled on the main thread once it ends. On success the app
     * switches to the watch screen with this track.
     */
    private void prepareDownloadTrack(RecordTrack recordTrack) {
        if (recordTrack != null) {
            // Downloads the file at the track's bin-zip path.
            new DownloadFIleTask(mwPref, recordTrack.getBinZipPath()) {
                @Override
                protected void onPostExecute(Boolean downLoadSuccess) {
                    if (downLoadSuccess) {
                        Log.e(TAG, "Download gpx ok!");
                        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.GPSWATCH,
                                false, true, recordTrack);
                    } else {
                        Toast.makeText(mContext, "Download failed! routeId: " + recordTrack.getTargetId(), Toast.LENGTH_LONG).show();
                    }
                }
            }.execute();
        }
    }

    private void refreshWebView() {
        // Handler is created on the calling thread's looper; this is called from a dialog button
        // on the main thread, so the reload runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.reload();
            }
        }, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    private void broadcastCvsReturn(JSONObject json) {
        Intent intent = new Intent();
        intent.setAction("PREF_CVS_RETURN");
        // Action and extra key are both "PREF_CVS_RETURN"; the extra is Gson's reflective
        // serialization of the JSONObject, not JSONObject.toString().
        intent.putExtra("PREF_CVS_RETURN", new Gson().toJson(json));
        mContext.sendBroadcast(intent);

        // The fragment closes once the store choice has been sent.
        getFragmentManager().popBackStack();
    }

    private void showAlert(String message) {
        // The main-looper Handler lets the bridge thread show a dialog; it has an empty title, and
        // OK only dismisses it.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                AlertCaller.showOkDialog(mContext, "", message, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d(TAG, "requestCode>> " + requestCode + " resultCode>> " + resultCode + ", Intent>> " + intent);

        Uri result = null;

        // Results are used only while a file-chooser callback is pending.
        if (uploadMessage != null || uploadMessageAboveL != null) {
            if (intent != null && resultCode == Activity.RESULT_OK) {
                // A cancelled or empty pick leaves result null, which tells the page that no file
                // was chosen.
                result = intent.getData();
            }

            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                // Cleared so a later activity result is not delivered to this callback again.
                uploadMessage = null;
            }
        }
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Results with another request code are ignored and leave the callback pending.
        if (requestCode != Consts.FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multi-select: one Uri per ClipData item, in order.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A single data string, when present, replaces any ClipData list with a
                // one-element array.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // Always answered and cleared once past the guard, with null on cancel.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }
}
