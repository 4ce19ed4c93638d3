/*
 * Builds a MallCartError from a cart response only when it carries a non-zero error code, together
 * with the optional message and cart key.
 */
package com.miviria.hikingmap.datas;

import org.json.JSONException;
import org.json.JSONObject;

public class MallCartError {
    int error;
    String errorMsg;
    String cartKey;

    public void setError(int error) {
        this.error = error;
    }

    public int getError() {
        return error;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setCartKey(String cartKey) {
        this.cartKey = cartKey;
    }

    public String getCartKey() {
        return cartKey;
    }

    /**
     * A missing, JSON-null or zero error returns null, so a null result means there is no error to
     * report. error_msg and cart_key stay null when absent. For example, {"error":3} gives error 3
     * with both strings null.
     */
    public static MallCartError newInstance(JSONObject obj){
        MallCartError cartError = null;
        try {
            if(obj.isNull("error")){
                return null;
            }
            if(obj.getInt("error") == 0){
                return null;
            }
            cartError = new MallCartError();
            cartError.setError(obj.getInt("error"));
            if(! obj.isNull("error_msg")){
                cartError.setErrorMsg(obj.getString("error_msg"));
            }
            if(! obj.isNull("cart_key")){
                cartError.setCartKey(obj.getString("cart_key"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cartError;
    }
}
