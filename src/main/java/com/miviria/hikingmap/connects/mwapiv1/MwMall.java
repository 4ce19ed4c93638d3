/*
 * Wraps the store endpoints of the mall API. Each public method checks that the signature, uid and
 * password stored in MwPref are all non-null, starts a parameter list from AuthPairs(), appends
 * its own fields, and passes the list with MALL_API_PATH and an endpoint file name to
 * runCommandNew, returning that RetVal unchanged. When any credential is missing, no request is
 * made and a newly built RetVal with err_type FAIL comes back, so a FAIL result may come from this
 * class and not from the server. The methods share no state beyond the inherited preference
 * object, and none has to be called before another.
 */
package com.miviria.hikingmap.connects.mwapiv1;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.miviria.hikingmap.datas.MallCategory;
import com.miviria.hikingmap.datas.MallOrderInfo;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass of MwBase; the constructor hands the preference object up so that the credential
 * getters, AuthPairs, getToken and getAuth all read the same stored values.
 */
public class MwMall extends MwBase {
    public MwMall(MwPref pref) {
        super(pref);
    }

    /**
     * Base path passed to runCommandNew alongside each endpoint constant below; it is public,
     * unlike the endpoint names.
     */
    public static final String MALL_API_PATH = "https://www.mall-api.example/api/store_hiking/";

    /**
     * Endpoint file names; each one is used by exactly one method in this class, so renaming an
     * endpoint touches a single call.
     */
    private static final String DELETE_CART_ITEM = "deleteCartItem.php";
    private static final String ADD_TO_WISHLIST = "add_to_wishlist.php";
    private static final String REMOVE_FROM_WISHLIST = "remove_from_wishlist.php";
    private static final String CANCEL_ORDER = "cancelOrder.php";
    private static final String CREATE_ORDER = "createOrder.php";
    private static final String DELETE_COUPON_IN_CART = "deleteCouponInCart.php";
    private static final String GET_CART_ITEMS = "getCartItems.php";
    private static final String GET_CART_ITEMS_COUNT = "getCartItemsCount.php";
    private static final String GET_CHECKOUT_FIELDS = "getCheckoutFields.php";
    private static final String GET_MY_COUPONS = "getCouponByUid.php";
    private static final String GET_ORDER_SHIPPING_STATUS = "getOrderShippingStatus.php";
    private static final String GET_PRODUCT_RATING = "getProductRatings.php";
    private static final String GET_STORE_CATEGORIES = "getStoreCategories.php";
    private static final String GET_STORE_INDEX_GROUPS = "getStoreIndexGroups.php";
    private static final String GET_STORE_ORDER_DETAIL = "getStoreOrderDetail.php";
    private static final String GET_STORE_ORDER_LIST = "getStoreOrdersList.php";
    private static final String GET_STORE_PRODUCT_DETAIL = "getStoreProductDetail.php";
    private static final String GET_STORE_PRODUCT_LIST = "getStoreProductsList.php";
    private static final String GET_WISHLIST = "get_wishlist.php";
    private static final String SEARCH_PRODUCT = "searchProduct.php";
    private static final String SET_COUPON_IN_CART = "setCouponInCart.php";
    private static final String SET_PRODUCT_ITEM_IN_CART = "setProductItemInCart.php";
    private static final String UPDATE_CART_ITEMS = "updateCartItems.php";

    /**
     * Shipping method value that makes createOrder add the five cvs_store fields and override the
     * billing country; the match uses equals, so case and spelling must agree exactly.
     */
    public static final String ECPAY_SHIPPING = "ecpay_shipping";

    /**
     * Sends nothing beyond the auth pairs. The three-way null guard here is repeated in every
     * method of the class, and a missing value short-circuits to a locally built FAIL result
     * without any network call.
     */
    public RetVal getStoreCategories() {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            return runCommandNew(MALL_API_PATH, GET_STORE_CATEGORIES, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * Same shape as getStoreCategories: auth pairs only, to a different endpoint.
     */
    public RetVal getStoreIndexGroups() {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            return runCommandNew(MALL_API_PATH, GET_STORE_INDEX_GROUPS, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * Sends the category's type, its numeric id as text and the page number. category must be
     * non-null, because its getters are called inside the guard. currentPage is passed through
     * unchanged, so the caller supplies whatever numbering the server expects.
     */
    public RetVal getStoreProductsList(MallCategory category, int currentPage) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("type", category.getType()));
            nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(category.getId())));
            nameValuePairs.add(new BasicNameValuePair("page", String.valueOf(currentPage)));
            return runCommandNew(MALL_API_PATH, GET_STORE_PRODUCT_LIST, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * product_id is sent as its decimal text; for example, 42 becomes "42".
     */
    public RetVal getStoreProductDetail(int product_id) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("product_id", String.valueOf(product_id)));
            return runCommandNew(MALL_API_PATH, GET_STORE_PRODUCT_DETAIL, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * Sends product_id and quantity together. Nothing here checks quantity, so zero or negative
     * values reach the server as given.
     */
    public RetVal setProductItemInCart(int product_id, int quantity) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("product_id", String.valueOf(product_id)));
            nameValuePairs.add(new BasicNameValuePair("quantity", String.valueOf(quantity)));
            return runCommandNew(MALL_API_PATH, SET_PRODUCT_ITEM_IN_CART, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * Lists the user's orders using only the auth pairs; one order is then fetched with
     * getStoreOrderDetail.
     */
    public RetVal getStoreOrderList() {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            return  runCommandNew(MALL_API_PATH, GET_STORE_ORDER_LIST, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * Returns the server's count result as a RetVal; no local cart state is read or updated.
     */
    public RetVal getCartItemsCount() {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            return runCommandNew(MALL_API_PATH, GET_CART_ITEMS_COUNT, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * store_type is always sent as the fixed string "1"; callers cannot choose another value
     * through this method.
     */
    public RetVal getMyCoupons() {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("store_type", "1"));
            return runCommandNew(MALL_API_PATH, GET_MY_COUPONS, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * Fetches the full cart using only the auth pairs; getCartItemsCount is a separate request and
     * does not depend on this one.
     */
    public RetVal getCartItems() {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            return runCommandNew(MALL_API_PATH, GET_CART_ITEMS, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * coupon_code goes through String.valueOf before being added. setCouponInCart and
     * deleteCouponInCart send the same field and differ only in the endpoint.
     */
    public RetVal setCouponInCart(String coupon_code) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("coupon_code", String.valueOf(coupon_code)));
            return runCommandNew(MALL_API_PATH, SET_COUPON_IN_CART, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    public RetVal deleteCouponInCart(String coupon_code) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("coupon_code", String.valueOf(coupon_code)));
            return runCommandNew(MALL_API_PATH, DELETE_COUPON_IN_CART, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * Identifies the cart line by an item_key string, not by a product id as setProductItemInCart
     * does.
     */
    public RetVal deleteCartItem(String itemKey) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("item_key", itemKey));
            return runCommandNew(MALL_API_PATH, DELETE_CART_ITEM, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * Builds a one-entry JSON object that maps productKey to {"qty": qty} and sends its text as
     * cart_items. For example, qty 3 and key "abc" give {"abc":{"qty":3}}. Only one cart line can
     * be changed per call.
     */
    public RetVal updateCartItems(int qty, String productKey) {
        // Declared outside the try so that, if building the JSON throws, the initial value is what
        // gets sent as cart_items.
        String jsonCartItems = "";
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("qty", qty);

            JSONObject cartItems = new JSONObject();
            cartItems.put(productKey, jsonParam);
            jsonCartItems = cartItems.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON is built before this guard runs, so that work happens even when the request is
        // skipped for missing credentials.
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            Log.e(TAG, "cart_items>> " + jsonCartItems);
            nameValuePairs.add(new BasicNameValuePair("cart_items", jsonCartItems));
            return runCommandNew(MALL_API_PATH, UPDATE_CART_ITEMS, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * version is fixed at "4" for this endpoint, while createOrder sends "2"; the two values are
     * independent of each other.
     */
    public RetVal getCheckoutFields() {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("version", "4"));
            return runCommandNew(MALL_API_PATH, GET_CHECKOUT_FIELDS, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * Copies shipping, payment and billing fields from info into one request. The whole info
     * object is serialized with Gson for a log line before the credential guard runs, so info must
     * be non-null even when no request is sent.
     */
    public RetVal createOrder(MallOrderInfo info) {
        Gson gson = new Gson();
        Log.e(TAG, "createOrder>> " + gson.toJson(info));

        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();

            // The country is held in a local variable so that the shipping branch can override it
            // without changing info.
            String shipping_method = info.getShipping_method();
            String countryCode = info.getBilling_country();
            nameValuePairs.add(new BasicNameValuePair("shipping_method", shipping_method));
            // The cvs_store fields are added only when shipping_method equals ECPAY_SHIPPING, so
            // for any other method they are never sent, even if info holds values for them.
            if (shipping_method.equals(ECPAY_SHIPPING)) {
                nameValuePairs.add(new BasicNameValuePair("cvs_store_id", info.getCvs_store_id()));
                nameValuePairs.add(new BasicNameValuePair("cvs_store_name", info.getCvs_store_name()));
                nameValuePairs.add(new BasicNameValuePair("cvs_store_phone", info.getCvs_store_phone()));
                nameValuePairs.add(new BasicNameValuePair("cvs_store_addr", info.getCvs_store_addr()));
                nameValuePairs.add(new BasicNameValuePair("cvs_subtype", info.getCvs_subtype()));
                // Replaces whatever billing country info holds; the overridden value is the one
                // added as billing_country below.
                countryCode = "TW";
            }
            nameValuePairs.add(new BasicNameValuePair("payment_method", info.getPayment_method()));
            nameValuePairs.add(new BasicNameValuePair("payment_sub_method", info.getPayment_sub_method()));
            nameValuePairs.add(new BasicNameValuePair("billing_name", info.getBilling_name()));
            nameValuePairs.add(new BasicNameValuePair("billing_phone", info.getBilling_phone()));
            nameValuePairs.add(new BasicNameValuePair("billing_country", countryCode));
            nameValuePairs.add(new BasicNameValuePair("billing_address_v2_1", info.getBilling_address_v2_1()));
            nameValuePairs.add(new BasicNameValuePair("billing_address_v2_2", info.getBilling_address_v2_2()));
            nameValuePairs.add(new BasicNameValuePair("billing_address_v2_3", info.getBilling_address_v2_3()));
            // Joins the three v2 address parts with single spaces, so "A", "B" and "C" become "A B
            // C". The parts are also sent separately above, so the server receives both forms.
            nameValuePairs.add(new BasicNameValuePair("billing_address_1", info.getBilling_address_v2_1() + " " +
                    info.getBilling_address_v2_2() + " " + info.getBilling_address_v2_3()));
            nameValuePairs.add(new BasicNameValuePair("order_comments", info.getOrder_comments()));
            // version is fixed at "2" for order creation.
            nameValuePairs.add(new BasicNameValuePair("version", "2"));
            // TextUtils.equals accepts a null payment method without throwing. Only for the one
            // matching method is a confirm URL added; it carries the uid, the token from getToken
            // and the value from getAuth, all built from the same preference values as the auth
            // pairs.
            if (TextUtils.equals(info.getPayment_method(), "linepay")) {
                nameValuePairs.add(new BasicNameValuePair("linepay_confirm_url",
                        "https://www.mall-api.example/api/store_hiking/linePayConfirm.php?"
                                + "uid=" + _mw_pref.getUid()
                                + "&token=" + getToken(_mw_pref.getSignature(), _mw_pref.getPassword())
                                + "&auth=" + getAuth()));
            }

            // The fields are added in a fixed order: shipping_method first, any cvs fields next,
            // then payment, billing, order_comments, version and the optional confirm URL.
            return runCommandNew(MALL_API_PATH, CREATE_ORDER, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * Sends product_id as text, the same way as getStoreProductDetail, but to the ratings
     * endpoint.
     */
    public RetVal getProductRatings(int product_id) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("product_id", String.valueOf(product_id)));
            return runCommandNew(MALL_API_PATH, GET_PRODUCT_RATING, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * searchKey is sent as given, together with the page number as text; nothing here trims it or
     * rejects an empty value.
     */
    public RetVal searchProduct(String searchKey, int page) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("search_key", searchKey));
            nameValuePairs.add(new BasicNameValuePair("page", String.valueOf(page)));
            return runCommandNew(MALL_API_PATH, SEARCH_PRODUCT, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * Here order_id is a String, while cancelOrder and getOrderShippingStatus take a long; in all
     * three it ends up as text under the same key.
     */
    public RetVal getStoreOrderDetail(String orderId) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("order_id", orderId));
            return runCommandNew(MALL_API_PATH, GET_STORE_ORDER_DETAIL, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * A long order_id is converted with String.valueOf, so 1001 is sent as "1001".
     */
    public RetVal cancelOrder(long order_id) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("order_id", String.valueOf(order_id)));
            return runCommandNew(MALL_API_PATH, CANCEL_ORDER, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * Uses the same order_id parameter as cancelOrder, but only reads status from the shipping
     * endpoint.
     */
    public RetVal getOrderShippingStatus(long order_id) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("order_id", String.valueOf(order_id)));
            return runCommandNew(MALL_API_PATH, GET_ORDER_SHIPPING_STATUS, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * Fetches the wishlist using only the auth pairs; addToWishlist and removeFromWishlist change
     * it one product at a time.
     */
    public RetVal getWishlist() {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            return runCommandNew(MALL_API_PATH, GET_WISHLIST, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    /**
     * addToWishlist and removeFromWishlist send identical parameters and differ only in the
     * endpoint they call.
     */
    public RetVal addToWishlist(int product_id) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("product_id", String.valueOf(product_id)));
            return runCommandNew(MALL_API_PATH, ADD_TO_WISHLIST, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }

    public RetVal removeFromWishlist(int product_id) {
        if (_mw_pref.getSignature() != null && _mw_pref.getUid() != null && _mw_pref.getPassword() != null) {
            List<NameValuePair> nameValuePairs = AuthPairs();
            nameValuePairs.add(new BasicNameValuePair("product_id", String.valueOf(product_id)));
            return runCommandNew(MALL_API_PATH, REMOVE_FROM_WISHLIST, nameValuePairs);
        } else {
            RetVal ret_val = new RetVal();
            ret_val.err_type = ErrorType.FAIL;
            return ret_val;
        }
    }
}
