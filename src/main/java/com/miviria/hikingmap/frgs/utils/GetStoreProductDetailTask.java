/*
 * Requests full details for one product by its id on a background thread and reads the "product"
 * object out of the answer. The parsed product is kept in detail and handed, with the success
 * flag, to an optional callback on the UI thread.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwMall;
import com.miviria.hikingmap.datas.MallProduct;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONObject;

/**
 * Loads the full product (descriptions, images, sizes, tags) of a product shown in a list. The
 * callback gets null for the product when the answer holds none.
 */
public class GetStoreProductDetailTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    /**
     * Only its id is used; a null product makes getId throw inside the try, which reports false.
     */
    private MallProduct product;
    private TaskCallback callback = null;

    private MallProduct detail;

    public interface TaskCallback {
        void onFinish(boolean isSuccess, MallProduct mallProduct);
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public GetStoreProductDetailTask(Context context, MallProduct product) {
        mContext = context;
        this.product = product;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = false;
        try {
            MwPref mPref = ((MWMainActivity) mContext).getPref();
            if (mPref != null) {
                MwMall mMall = new MwMall(mPref);
                MwBase.RetVal retVal = mMall.getStoreProductDetail(product.getId());
                if (retVal.isOK()) {
                    result = true;
                    // The JSONObject constructor throws JSONException when the body is not an
                    // object; since result is already true, the callback then gets true and a null
                    // product.
                    JSONObject jsonObject = new JSONObject(retVal.ret_str);
                    // isNull is true both for a missing key and for an explicit JSON null, so
                    // either case leaves detail null.
                    if (!jsonObject.isNull("product")) {
                        detail = MallProduct.newInstance(jsonObject.getJSONObject("product"));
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
            // detail is read here after being written on the background thread, which AsyncTask
            // makes visible.
            callback.onFinish(successfull, detail);
        }
    }
}
