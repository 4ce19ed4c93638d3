/*
 * Runs the mall checkout form. When the view is created it fetches the checkout fields in the
 * background and fills one MallOrderInfo that the row adapter and every spinner view write into.
 * Changes to shipping and payment rebuild the rows and keep a cash-on-delivery rule between the
 * two choices. A broadcast receiver, registered only while the fragment is resumed, carries the
 * chosen pickup store back in. On checkout the fragment validates the order, submits it with
 * CreateOrderTask, and then opens the order content or a payment page.
 */
package com.miviria.hikingmap.frgs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdapterBillingInfo;
import com.miviria.hikingmap.datas.BillingInfo;
import com.miviria.hikingmap.datas.CvsType;
import com.miviria.hikingmap.datas.MallCartCheckoutField;
import com.miviria.hikingmap.datas.MallCartShip;
import com.miviria.hikingmap.datas.MallOrderInfo;
import com.miviria.hikingmap.datas.Payment;
import com.miviria.hikingmap.datas.ShipWay;
import com.miviria.hikingmap.datas.ShippingStore;
import com.miviria.hikingmap.frgs.utils.AlertCaller;
import com.miviria.hikingmap.frgs.utils.CreateOrderTask;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GetCheckoutFieldsTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.views.SpinnerViewCountryTown;
import com.miviria.hikingmap.views.SpinnerViewCvsType;
import com.miviria.hikingmap.views.SpinnerViewPayment;
import com.miviria.hikingmap.views.SpinnerViewShipWay;
import com.miviria.hikingmap.views.SpinnerViewShippingStore;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MallBillingInfoFragment extends MWFragment {

    private static final String TAG = MallBillingInfoFragment.class.getSimpleName();

    /**
     * Cash-on-delivery payment code; the two spinner listeners accept it only when the shipping
     * method is "ecpay_shipping".
     */
    private static final String PAYMENT_COD = "cod";

    /**
     * Created in onAttach, registered in onResume and unregistered in onPause, so store results
     * arrive only while the page is resumed.
     */
    CVSReturnReceiver cvsReturnReceiver;
    IntentFilter intentFilterCVS;
    private Context mContext;
    private RecyclerView recyclerView;
    private LinearLayout layoutCheckout, loadingLayout;

    /**
     * The single order object handed to the adapter and to each spinner view; their selections are
     * written into it, and prepareCreateOrder reads them back out of it.
     */
    private MallOrderInfo orderInfo;

    private AdapterBillingInfo adapterBillingInfo;
    private SpinnerViewShipWay spinnerViewShipWay;
    /**
     * Built lazily the first time store shipping is chosen and reused after that; it stays null
     * until then, which is why the store listener and the receiver check it first.
     */
    private SpinnerViewCvsType spinnerViewCvsType = null;
    private SpinnerViewPayment spinnerViewPayment;
    private SpinnerViewShippingStore spinnerViewShippingStore;
    private SpinnerViewCountryTown spinnerViewCountryTown;

    /**
     * Set only through newInstance and passed on to CreateOrderTask; it stays null when
     * newInstance receives null.
     */
    private MallCartShip cartShip;

    /**
     * Billing fields from the server after updateDefaultInfo has removed the two region keys; null
     * until a fetch succeeds.
     */
    private ArrayList<BillingInfo> billingInfos = null;

    /**
     * cartShip is put on the instance and not into an arguments bundle, so only an instance built
     * here carries it.
     */
    public static MallBillingInfoFragment newInstance(MallCartShip ship) {

        MallBillingInfoFragment fragment = new MallBillingInfoFragment();
        if (ship != null) {
            fragment.cartShip = ship;
        }

        return fragment;
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_MALL_BILLING_INFO;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);

        // onAttach runs before onResume, so in the normal lifecycle both objects already exist
        // here.
        if (null != cvsReturnReceiver && null != intentFilterCVS) {
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within the app itself.
            mContext.registerReceiver(cvsReturnReceiver, intentFilterCVS, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);

        if (null != cvsReturnReceiver) {
            mContext.unregisterReceiver(cvsReturnReceiver);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;

        // The sender must use this same action string, and the receiver also reads it as the extra
        // key.
        intentFilterCVS = new IntentFilter();
        intentFilterCVS.addAction("PREF_CVS_RETURN");
        cvsReturnReceiver = new CVSReturnReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_mall_billing_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        // findViews must run first, because initViews uses the layouts it looks up.
        initViews();
    }

    private void findViews(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.fragMallBillingInfo_content);
        layoutCheckout = (LinearLayout) rootView.findViewById(R.id.fragMallBillingInfo_checkout);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.fragMallBillingInfo_loading);
    }

    private void initViews() {

        // A fresh order is built each time the view is created, so earlier selections are not
        // kept.
        orderInfo = new MallOrderInfo();

        // INVISIBLE keeps the checkout bar's space in the layout; refreshCheckoutFields swaps the
        // two visibilities once data arrives.
        loadingLayout.setVisibility(View.VISIBLE);
        layoutCheckout.setVisibility(View.INVISIBLE);
        layoutCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareCreateOrder();
            }
        });

        // The adapter starts with no rows; refreshCheckoutFields fills them.
        adapterBillingInfo = new AdapterBillingInfo(mContext, orderInfo, new ArrayList<>());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapterBillingInfo);

        getCheckoutFields();
    }

    private void getCheckoutFields() {
        GetCheckoutFieldsTask task = new GetCheckoutFieldsTask(mContext);
        task.setTaskCallback(new GetCheckoutFieldsTask.TaskCallback() {
            @Override
            public void onFinish(boolean result, MallCartCheckoutField data) {
                // Only a successful fetch reaches refreshCheckoutFields; on failure nothing
                // changes and the loading view stays up.
                if (result) {
                    refreshCheckoutFields(data);
                }
            }
        });
        task.execute();
    }


    /**
     * Rows are added in a fixed order: basic fields, shipping, payment, then country and town. The
     * shipping-store spinner is built here but added only by displayCvstype. The loading swap at
     * the end runs even when data is null.
     */
    private void refreshCheckoutFields(MallCartCheckoutField data) {

        if (data != null) {
            billingInfos = data.getBillingInfos();
            // Must run before normalInfo and before any later use of billingInfos, so the region
            // keys never show as text rows.
            updateDefaultInfo();

            ArrayList<Payment> payments = data.getPayments();
            ArrayList<ShipWay> shipWays = data.getShipWays();
            ArrayList<CvsType> cvsTypes = data.getCvsTypes();

            if (adapterBillingInfo != null) {
                adapterBillingInfo.updateDonateUnits(data.getDonateUnits());
                adapterBillingInfo.add(normalInfo(), true);

                if (shipWays != null) {
                    spinnerViewShipWay = new SpinnerViewShipWay(mContext, null, orderInfo, shipWays);
                    spinnerViewShipWay.setupViewListener(new SpinnerViewShipWay.SpinnerViewListener() {
                        @Override
                        public void updateShipWay(String shipWay) {

                            Log.e(TAG, "updateShipWay: " + shipWay);
                            orderInfo.setShipping_method(shipWay);
                            // Example: payment is already "cod" and the user picks a non-store
                            // method; the store rows are removed, a toast is shown, and the
                            // shipping spinner is reset.
                            if (shipWay != null && shipWay.equals("ecpay_shipping")) {
                                displayCvstype(cvsTypes);
                            } else {
                                displayCvstype(null);

                                String paymentMethod = orderInfo.getPayment_method();
                                if (paymentMethod != null && paymentMethod.equals(PAYMENT_COD)) {
                                    Toast.makeText(mContext, mContext.getString(R.string.product_support_no_cod), Toast.LENGTH_LONG).show();
                                    spinnerViewShipWay.resetSpinner();
                                }
                            }
                        }
                    });
                    adapterBillingInfo.addRowShipway(spinnerViewShipWay);
                }

                if (payments != null) {
                    spinnerViewPayment = new SpinnerViewPayment(mContext, null, orderInfo, payments);
                    spinnerViewPayment.setupViewListener(new SpinnerViewPayment.SpinnerViewListener() {
                        @Override
                        public void changePaywayTo(String code) {

                            // The same rule from the payment side. Choosing "cod" is undone only
                            // when a non-store shipping method is already set. When shipping is
                            // still null the choice stands, and the shipping listener enforces the
                            // rule later.
                            if (orderInfo != null && code != null) {

                                String shipWay = orderInfo.getShipping_method();
                                if (code.equals(PAYMENT_COD)) {
                                    if (shipWay != null && !shipWay.equals("ecpay_shipping")) {
                                        Toast.makeText(mContext, mContext.getString(R.string.product_support_no_cod), Toast.LENGTH_LONG).show();
                                        spinnerViewPayment.resetSpinner();
                                    }
                                }

                            }
                        }
                    });
                    adapterBillingInfo.addRowPayment(spinnerViewPayment);
                }

                // A store picked from the history list is passed to the CVS type spinner, if that
                // spinner has been built yet.
                if (data.getShippingStores() != null) {
                    spinnerViewShippingStore = new SpinnerViewShippingStore(mContext, null, orderInfo, data.getShippingStores());
                    spinnerViewShippingStore.setShippingStoreListener(new SpinnerViewShippingStore.ShippingStoreListener() {
                        @Override
                        public void onSelect(ShippingStore store) {
                            if (spinnerViewCvsType != null) {
                                spinnerViewCvsType.updateByShippingHistory(store);
                            }
                        }
                    });
                }

                if (data.getHashMapCountryTown() != null) {
                    spinnerViewCountryTown = new SpinnerViewCountryTown(mContext, null, orderInfo, data.getHashMapCountryTown(), data.getBillingCountry());
                    spinnerViewCountryTown.setSpinnerViewListener(new SpinnerViewCountryTown.SpinnerViewListener() {
                        @Override
                        public void onSelect(String country, String town) {
                            // Writes into the same two region fields that updateDefaultInfo filled
                            // from the server defaults.
                            updateBillInfo(country, town);
                        }
                    });
                    adapterBillingInfo.addRowCountryTown(spinnerViewCountryTown);
                }
            }
        }

        loadingLayout.setVisibility(View.GONE);
        layoutCheckout.setVisibility(View.VISIBLE);
    }

    private void updateBillInfo(String country, String town) {

        orderInfo.setBilling_address_v2_1(country);
        orderInfo.setBilling_address_v2_2(town);
    }

    /**
     * With types given, the rows become the five basic fields, the store history row when one
     * exists, and the CVS type row. With null, the CVS selection is reset, every remaining billing
     * field is shown, and both store rows are removed.
     */
    private void displayCvstype(ArrayList<CvsType> types) {

        if (adapterBillingInfo != null) {

            if (types != null) {
                if (spinnerViewCvsType == null) {
                    spinnerViewCvsType = new SpinnerViewCvsType(mContext, null, orderInfo, types);
                }
                adapterBillingInfo.add(normalInfo(), true);
                if (spinnerViewShippingStore != null) {
                    adapterBillingInfo.addRowShippingStore(spinnerViewShippingStore);
                }
                adapterBillingInfo.addRowCvsType(spinnerViewCvsType);
            } else {

                if (spinnerViewCvsType != null) {
                    spinnerViewCvsType.resetCvsType();
                }
                adapterBillingInfo.add(billingInfos, true);
                adapterBillingInfo.removeRowCvsType();
                adapterBillingInfo.removeRowShippingHistory();
            }
        }
    }

    /**
     * Keeps only the five basic keys, in their server order. Returns null when no fields have been
     * loaded.
     */
    private ArrayList<BillingInfo> normalInfo() {
        if (billingInfos != null) {
            ArrayList<BillingInfo> normalInfos = new ArrayList<>();
            for (BillingInfo info : billingInfos) {
                String key = info.getKey();
                info.getValue();

                switch (key) {
                    case "order_comments":
                    case "billing_name":
                    case "billing_email":
                    case "billing_phone":
                    case "billing_address_v2_3":
                        normalInfos.add(info);
                        break;
                }
            }

            return normalInfos;
        }

        return null;
    }

    /**
     * Copies the three address parts into the order. It removes parts 1 and 2 because the
     * country/town spinner edits them, and keeps part 3 so it still appears as a text row.
     */
    private void updateDefaultInfo() {
        if (orderInfo == null || billingInfos == null) {
            return;
        }

        // Removals are gathered and applied after the loop, because removing from the list while
        // iterating it would throw ConcurrentModificationException. Example: [billing_name, v2_1,
        // v2_2, v2_3] becomes [billing_name, v2_3].
        ArrayList<BillingInfo> removeInfos = new ArrayList<>();
        for (BillingInfo info : billingInfos) {
            String key = info.getKey();
            String value = info.getValue();

            switch (key) {
                case "billing_address_v2_1":
                    orderInfo.setBilling_address_v2_1(value);
                    removeInfos.add(info);
                    break;
                case "billing_address_v2_2":
                    orderInfo.setBilling_address_v2_2(value);
                    removeInfos.add(info);
                    break;
                case "billing_address_v2_3":
                    orderInfo.setBilling_address_v2_3(value);
                    break;
            }
        }

        billingInfos.removeAll(removeInfos);
        Log.e(TAG, "    >> " + billingInfos.size());
    }

    /**
     * First copies the invoice choices from the adapter into the order. It then runs the checks in
     * order, and the first failure shows a message or opens a spinner and stops. Only when every
     * check passes is the order submitted.
     */
    private void prepareCreateOrder() {

        if (orderInfo == null) {
            return;
        }

        JSONObject object = adapterBillingInfo.getInvoiceData();
        if (object != null) {
            Log.e(TAG, "getInvoiceData>>" + object.toString());
            try {
                // Sub-fields are copied only when invoice_type is present, and each one only when
                // it is non-null, so earlier values stay otherwise.
                if (!object.isNull("invoice_type")) {
                    orderInfo.invoice_type = object.getString("invoice_type");

                    if (!object.isNull("invoice_sub_type"))
                        orderInfo.invoice_sub_type = object.getString("invoice_sub_type");

                    if (!object.isNull("invoice_barcode"))
                        orderInfo.invoice_barcode = object.getString("invoice_barcode");

                    if (!object.isNull("natural_person_barcode"))
                        orderInfo.natural_person_barcode = object.getString("natural_person_barcode");

                    if (!object.isNull("invoice_donate"))
                        orderInfo.invoice_donate = object.getString("invoice_donate");

                    if (!object.isNull("invoice_gui_number"))
                        orderInfo.invoice_gui_number = object.getString("invoice_gui_number");

                    if (!object.isNull("invoice_company"))
                        orderInfo.invoice_company = object.getString("invoice_company");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String billingName = orderInfo.getBilling_name();
        String billingPhone = orderInfo.getBilling_phone();
        String billingAddress = orderInfo.getBilling_address_v2_3();
        String billingCountry = orderInfo.getBilling_country();
        String shipWay = orderInfo.getShipping_method();
        String paymentMethod = orderInfo.getPayment_method();
        String cvsStoreId = orderInfo.getCvs_store_id();

        // The first field that fails stops the chain, so the user sees one message at a time.
        if (TextUtils.isEmpty(billingName)) {
            Toast.makeText(mContext, mContext.getString(R.string.item_enter_name), Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(billingPhone)) {
            Toast.makeText(mContext, mContext.getString(R.string.item_enter_phone), Toast.LENGTH_LONG).show();
        } else if (billingPhone.length() < 10) {
            Toast.makeText(mContext, mContext.getString(R.string.phone_must_be_a_ten_digits_number), Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(billingCountry) || billingCountry.equals(mContext.getString(R.string.item_choose_nation))) {
            Toast.makeText(mContext, mContext.getString(R.string.item_choose_nation), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(billingAddress)) {
            Toast.makeText(mContext, mContext.getString(R.string.item_enter_address), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(shipWay)) {
            // A missing selection opens the matching spinner instead of showing a toast.
            spinnerViewShipWay.letUserSelectShipMethod();
        } else if (shipWay.equals("ecpay_shipping") && TextUtils.isEmpty(cvsStoreId)) {
            spinnerViewCvsType.letUserSelectShipMethod();
        } else if (TextUtils.isEmpty(paymentMethod)) {
            spinnerViewPayment.letUserSelectShipMethod();
        } else {

            //檢查統編索取方式
            if (orderInfo.invoice_type.equals("0")) {
                if (orderInfo.invoice_sub_type.equals("2")) {
                    if ((TextUtils.isEmpty(orderInfo.invoice_barcode)) || (orderInfo.invoice_barcode.charAt(0) != '/')) {
                        Toast.makeText(mContext, mContext.getString(R.string.item_enter_phone_barcode_hint), Toast.LENGTH_LONG).show();
                        return;
                    }
                } else if (orderInfo.invoice_sub_type.equals("3")) {
                    if ((TextUtils.isEmpty(orderInfo.natural_person_barcode))) {
                        Toast.makeText(mContext, mContext.getString(R.string.item_enter_nature_barcode_hint), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            } else if (orderInfo.invoice_type.equals("1")) {

                //donateUnit 不做格式判斷
            } else if ((TextUtils.isEmpty(orderInfo.invoice_gui_number))) {
                Toast.makeText(mContext, mContext.getString(R.string.item_unified_enter), Toast.LENGTH_LONG).show();
                return;
            } else if ((TextUtils.isEmpty(orderInfo.invoice_company))) {
                Toast.makeText(mContext, mContext.getString(R.string.item_company_enter), Toast.LENGTH_LONG).show();
                return;
            }

            Log.e(TAG, "paymentMethod>> " + paymentMethod);
            // Each wallet code needs its app on the device. The first also needs versionCode 230
            // or higher; failing that, the toast shows the version found, or "(NF)" when the
            // package is missing.
            if (TextUtils.equals(paymentMethod, "linepay")) {  // linepay

                int version;
                try {
                    version = mContext.getPackageManager().getPackageInfo("jp.naver.line.android", 0).versionCode;

                    if (230 > version) {
                        Toast.makeText(mContext, mContext.getString(R.string.line_does_not_install_on_this_device_or_current_version_is_too_old) + "(" + version + ")", Toast.LENGTH_LONG).show();
                        return;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Toast.makeText(mContext, mContext.getString(R.string.line_does_not_install_on_this_device_or_current_version_is_too_old) + "(NF)", Toast.LENGTH_LONG).show();
                    return;
                }

            } else if (TextUtils.equals(paymentMethod, "pxpayplus")) {
                if (!Consts.isExistApp(mContext, "com.pxpayplus.app")) {
                    Toast.makeText(mContext, mContext.getString(R.string.pxpat_does_not_install_on_this_device_or_current_version_is_too_old) + "(NF)", Toast.LENGTH_LONG).show();
                    return;
                }
            }

            // Loading is shown and checkout disabled so the order cannot be sent twice; the OK
            // button of the failure dialog re-enables it.
            loadingLayout.setVisibility(View.VISIBLE);
            layoutCheckout.setClickable(false);

            CreateOrderTask task = new CreateOrderTask(mContext, orderInfo, cartShip);
            task.

                    setTaskCallback(new CreateOrderTask.TaskCallback() {
                        @Override
                        public void onFinish(boolean result, String url) {
                            Log.e(TAG, "createOrder result>> " + result + ", paymentMethod>> " + paymentMethod + ", url>> " + url);
                            loadingLayout.setVisibility(View.GONE);

                            if (result) {  //create order success

                                if (paymentMethod.equals(PAYMENT_COD)) {
                                    String orderId = Consts.getOrderId(url);
                                    backOrderContent(orderId);
                                } else {
                                    cleanFrags();
                                    // The two wallet codes send the url unchanged as an app
                                    // command; every other method wraps it in a webview command.
                                    if (TextUtils.equals(paymentMethod, "linepay") || TextUtils.equals(paymentMethod, "pxpayplus")) {
                                        displayLinePaymentPage(url);
                                    } else {
                                        displayPaymentPage(url);
                                    }
                                }
                            }
                        }

                        @Override
                        public void createFailed(String message) {
                            loadingLayout.setVisibility(View.GONE);
                            showAlert(message);
                        }
                    });
            task.execute();
        }
    }

    /**
     * Posted to the main looper. The three replacements run in this order, and only the last one
     * carries the order id.
     */
    private void backOrderContent(String orderId) {

        //display offline payment order prog
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.DASHBOARD, false, true, null);
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MW_MALL, false, true, null);
                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.MALL_ORDER_CONTENT, false, true, orderId);
            }
        });
    }

    private void showAlert(String reason) {

        // Posting makes the dialog get built on the main thread. Its OK button is the one place
        // that makes checkout clickable again.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {

                AlertCaller.showOkDialog(mContext, "Create Failed", reason, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        layoutCheckout.setClickable(true);
                    }
                });
            }
        });
    }

    /**
     * Sends "mwapp:" followed by a JSON object with cmd "webview", auth "1" and the payment url.
     */
    private void displayPaymentPage(String url) {

        final String AuthReceiveUrlEncoded = url;
        try {
            JSONObject j1 = new JSONObject();
            j1.put("cmd", "webview");
            j1.put("auth", "1");    //True
            j1.put("url", AuthReceiveUrlEncoded);

            String mcmd = "mwapp:" + j1.toString();
            UtilsMgr.sendMwAppCmd(mContext, mcmd);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    private void displayLinePaymentPage(String url) {
        UtilsMgr.sendMwAppCmd(mContext, url);
    }

    /**
     * Each call queues the removal of one back-stack entry, so this asks for three pops before the
     * payment page opens.
     */
    private void cleanFrags() {

        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
            getFragmentManager().popBackStack();
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Reads the store result from the string extra stored under the action name and writes it into
     * the order.
     */
    public class CVSReturnReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("PREF_CVS_RETURN")) {
                if (orderInfo == null) {
                    return;
                }
                Gson gson = new Gson();
                JSONObject object = gson.fromJson(intent.getStringExtra("PREF_CVS_RETURN"), JSONObject.class);

                // Each field defaults to an empty string when the result lacks it.
                String storeId = "", storeName = "", Telephone = "", address = "", cvsSubType = "";
                try {
                    if (!object.isNull("CVSStoreID")) {

                        storeId = object.getString("CVSStoreID");
                    }
                    if (!object.isNull("CVSStoreName")) {

                        storeName = object.getString("CVSStoreName");
                    }
                    if (!object.isNull("CVSTelephone")) {

                        Telephone = object.getString("CVSTelephone");
                    }
                    if (!object.isNull("CVSAddress")) {

                        address = object.getString("CVSAddress");
                    }

                    if (!object.isNull("CVSSubType")) {
                        cvsSubType = object.getString("CVSSubType");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // All five fields are written every time, so a result without a store id clears an
                // earlier one, and checkout then asks for a store again.
                orderInfo.setCvs_store_id(storeId);
                orderInfo.setCvs_store_name(storeName);
                orderInfo.setCvs_store_addr(address);
                orderInfo.setCvs_store_phone(Telephone);
                orderInfo.setCvs_subtype(cvsSubType);
                Log.e(TAG, "cvs_subtype: " + cvsSubType);

                // Example: name "A" and address "B" display as "A, B"; with no address it shows
                // "A, ".
                String addressInfo = "";
                if (storeName != "") {
                    addressInfo += storeName + ", ";
                }

                if (address != "") {
                    addressInfo += address;
                }

                if (spinnerViewCvsType != null) {
                    spinnerViewCvsType.showCvsReturn(addressInfo);
                }
            }
        }

    }
}
