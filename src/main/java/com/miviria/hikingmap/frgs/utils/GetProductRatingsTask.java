package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwMall;
import com.miviria.hikingmap.datas.MallProductRating;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class GetProductRatingsTask extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private int productId;
    /**
     * Stays null unless the request succeeds and parsing returns, so callers must handle a null
     * list when isOK is false.
     */
    private ArrayList<MallProductRating> productRatings;
    private TaskCallback callback = null;

    public GetProductRatingsTask(Context context, int productId) {
        super();

        this.mContext = context;
        this.productId = productId;
    }

    public void setTaskCallback(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean isOK = false;
        try {
            MWMainActivity activity = (MWMainActivity) mContext;
            MwPref pref = activity.getPref();
            if (pref != null) {
                MwMall mall = new MwMall(pref);
                MwBase.RetVal val = mall.getProductRatings(productId);
                if (val.isOK()) {
                    productRatings = MallProductRating.getInstances(val.ret_str);
                    // The flag is set only after parsing returns, so an exception from
                    // MallProductRating.getInstances gives false.
                    isOK = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isOK;
    }

    @Override
    protected void onPostExecute(Boolean isOK) {
        super.onPostExecute(isOK);
        if (callback!=null) {
            callback.onFinish(isOK, productRatings);
        }
    }

    public interface TaskCallback {
        void onFinish(boolean isOK, ArrayList<MallProductRating> datas);
    }
}
