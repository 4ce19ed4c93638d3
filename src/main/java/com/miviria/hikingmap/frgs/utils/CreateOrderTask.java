/*
 * Submits a mall order on a background thread and routes the reply to one of two callbacks.
 * doInBackground sends the MallOrderInfo through MwMall.createOrder, then reads payment_url and
 * error_msg from the JSON reply into fields. onPostExecute calls onFinish with the payment URL
 * when the result is true, or createFailed with the error message otherwise. The callback is
 * optional and is set through setTaskCallback.
 */
package com.miviria.hikingmap.frgs.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.connects.mwapiv1.MwMall;
import com.miviria.hikingmap.datas.MallCartShip;
import com.miviria.hikingmap.datas.MallOrderInfo;
import com.miviria.hikingmap.utils.prefs.MwPref;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderTask extends AsyncTask<Void, Void, Boolean> {
    private Context mContext;
    private MallOrderInfo mallOrderInfo;
    private MallCartShip cartShip;
    /**
     * Stays null when the reply has no payment_url, and onFinish then receives null.
     */
    private String paymentUrl;
    /**
     * Filled from error_msg in the same step that sets the result to false, so createFailed
     * receives the server's text.
     */
    private String errorMessage;

    public interface TaskCallback {
        public void onFinish(boolean success, String result);
        public void createFailed(String message);
    }

    private TaskCallback callback = null;

    public void setTaskCallback(TaskCallback cb) {
        callback = cb;
    }
    public CreateOrderTask(Context context, MallOrderInfo mallOrderInfo, MallCartShip cartShip) {
        this.mContext = context;
        this.mallOrderInfo = mallOrderInfo;
        this.cartShip = cartShip;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // only an error message in the response marks the order as failed
        boolean result = true;
        try {
            // The context must be an MWMainActivity; a failed cast is caught by the outer catch
            // and leaves the result as it was.
            MwPref mwPref = ((MWMainActivity)mContext).getPref();
            if (mwPref != null) {
				MwMall mwMall = new MwMall(mwPref);
				MwBase.RetVal retVal = mwMall.createOrder(mallOrderInfo);
                if (retVal.isOK()) {
                    try {
                        JSONObject jsonObject = new JSONObject(retVal.ret_str);
                        // isNull is true both when the key is missing and when it holds JSON null,
                        // so either case leaves the field unset.
                        if (!jsonObject.isNull("payment_url")) {
                            paymentUrl = jsonObject.getString("payment_url");
                        }
                        // The error check is separate from the payment_url read, so a reply
                        // carrying both keys stores the URL but still reports failure.
                        if (!jsonObject.isNull("error_msg")) {
                            result = false;
                            errorMessage = jsonObject.getString("error_msg");
                        }
                        if (!jsonObject.isNull("order")) {
                            JSONObject orderJsonObject = jsonObject.getJSONObject("order");
                            if (!orderJsonObject.isNull("currency")) {
                                orderJsonObject.getString("currency");
                            }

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
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            // The boolean picks the callback method: true goes to onFinish with the URL, false
            // goes to createFailed with the message.
            if (result) {
                callback.onFinish(result, paymentUrl);
            } else {
                callback.createFailed(errorMessage);
            }

        }
    }

}
