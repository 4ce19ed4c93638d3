/*
 * Requests one page of products for a category on a background thread and parses the product list
 * and an optional title from the same body. Both go, with the success flag, to an optional
 * callback on the UI thread. The category and page are fixed at construction, so each page needs a
 * new task.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwMall;
import com.miviria.hikingmap.datas.MallCategory;
import com.miviria.hikingmap.datas.MallProduct;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads one page of a category's products, with the category title the server gives (null when
 * it gives none). An empty page marks the end of the list.
 */
public class GetStoreProductsListTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    /**
     * Passed to getStoreProductsList as is; the task reads nothing from it.
     */
    private MallCategory category;
    /**
     * Forwarded unchanged; the task does not check its range.
     */
    private int page;
    private TaskCallback callback = null;

    private String title;
    private ArrayList<MallProduct> products;

    public interface TaskCallback {
        void onFinish(boolean isSuccess, String title, ArrayList<MallProduct> data);
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public GetStoreProductsListTask(Context context, MallCategory category, int page) {
        mContext = context;
        this.category = category;
        this.page = page;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        try {
            MwPref mPref = ((MWMainActivity) mContext).getPref();
            if (mPref != null) {
                MwMall mMall = new MwMall(mPref);
                MwBase.RetVal retVal = mMall.getStoreProductsList(category, page);
                if (retVal.isOK()) {
                    result = true;
                    // Products are parsed before the title, so a failure while reading the title
                    // leaves the page's products in place.
                    products = MallProduct.getInstances(retVal.ret_str);
                    // This inner try catches only JSONException from the title read, so a body
                    // without a usable title does not turn a loaded page into a failure; other
                    // exceptions reach the outer catch.
                    try {
                        JSONObject jsonObject = new JSONObject(retVal.ret_str);
                        // isNull covers a missing key and an explicit null; both leave title null.
                        if (!jsonObject.isNull("title")) {
                            title = jsonObject.getString("title");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean successfull) {
        super.onPostExecute(successfull);
        if (callback != null) {
            callback.onFinish(successfull, title, products);
        }
    }
}
