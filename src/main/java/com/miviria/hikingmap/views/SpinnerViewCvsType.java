package com.miviria.hikingmap.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdapterFieldOption;
import com.miviria.hikingmap.datas.CvsType;
import com.miviria.hikingmap.datas.FieldOption;
import com.miviria.hikingmap.datas.MallOrderInfo;
import com.miviria.hikingmap.datas.ShippingStore;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.Consts;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Checkout row for convenience-store pick-up: the store chain, and below it the chosen store.
 * Choosing a chain opens the chain's store map in the app's web view; the store picked there comes
 * back through showCvsReturn (the checkout screen receives it and has already written it into the
 * order). A store from the pick-up history is filled in through updateByShippingHistory.
 */
public class SpinnerViewCvsType extends LinearLayout {

    private Context mContext;
    private MallOrderInfo orderInfo;
    private ArrayList<CvsType> cvsTypes;

    private TextView textViewLabel;
    private Spinner spinner;
    private TextView textViewStore;

    /**
     * Set by a touch on the spinner, so only a chain the user picked opens the store map; a
     * selection made in code does not.
     */
    private boolean isUserSelect = false;

    public SpinnerViewCvsType(Context context, AttributeSet attrs, MallOrderInfo orderInfo, ArrayList<CvsType> cvsTypes) {
        super(context, attrs);
        inflate(context, R.layout.spinner_view_cvs_type, this);
        // Full width as a row of the checkout list, which otherwise wraps its rows' content.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mContext = context;
        this.orderInfo = orderInfo;
        this.cvsTypes = cvsTypes;

        textViewLabel = (TextView) findViewById(R.id.spinnerViewCvsType_label);
        spinner = (Spinner) findViewById(R.id.spinnerViewCvsType_spinner);
        textViewStore = (TextView) findViewById(R.id.spinnerViewCvsType_store);

        initViews();
    }

    /**
     * Shows the store picked on the store map, as "name, address".
     */
    public void showCvsReturn(String addressInfo) {
        textViewStore.setText(addressInfo);
        textViewStore.setVisibility(View.VISIBLE);
    }

    /**
     * Uses a store from the pick-up history: its chain is selected and the store goes into the
     * order as if it had been picked on the map.
     */
    public void updateByShippingHistory(ShippingStore store) {
        orderInfo.setCvs_store_id(store.getStoreId());
        orderInfo.setCvs_store_name(store.getStoreName());
        orderInfo.setCvs_store_addr(store.getStoreAddress());
        orderInfo.setCvs_store_phone(store.getStorePhone());
        orderInfo.setCvs_subtype(store.getStoreType());

        for (int i = 0; i < cvsTypes.size(); i++) {
            if (TextUtils.equals(cvsTypes.get(i).getType(), store.getStoreType())) {
                isUserSelect = false;
                spinner.setSelection(i + 1);
                break;
            }
        }

        showCvsReturn(store.getStoreName() + ", " + store.getStoreAddress());
    }

    /**
     * Leaving store pick-up: no chain, no store, and the order's store fields are cleared.
     */
    public void resetCvsType() {
        isUserSelect = false;
        spinner.setSelection(0);
        textViewStore.setText("");
        textViewStore.setVisibility(View.GONE);

        orderInfo.setCvs_store_id("");
        orderInfo.setCvs_store_name("");
        orderInfo.setCvs_store_addr("");
        orderInfo.setCvs_store_phone("");
        orderInfo.setCvs_subtype("");
    }

    /**
     * Called when checkout finds no store: says so and opens the chains.
     */
    public void letUserSelectShipMethod() {
        Toast.makeText(mContext, mContext.getString(R.string.item_pickup_shop), Toast.LENGTH_SHORT).show();
        isUserSelect = true;
        spinner.performClick();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        textViewLabel.setText(mContext.getString(R.string.item_pickup_shop));
        textViewStore.setVisibility(View.GONE);

        // Row 0 is the prompt; row i + 1 is cvsTypes[i].
        ArrayList<FieldOption> options = new ArrayList<>();
        FieldOption prompt = new FieldOption();
        prompt.setValue(mContext.getString(R.string.item_select_an_option));
        options.add(prompt);
        for (CvsType cvsType : cvsTypes) {
            FieldOption option = new FieldOption();
            option.setKey(cvsType.getType());
            option.setValue(cvsType.getTitle());
            options.add(option);
        }
        spinner.setAdapter(new AdapterFieldOption(mContext, options));

        spinner.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isUserSelect = true;
                return false;
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position <= 0 || !isUserSelect) {
                    return;
                }
                isUserSelect = false;
                chooseStore(cvsTypes.get(position - 1).getType());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A tap on the chosen store opens the map again to pick another one of the same chain.
        textViewStore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = spinner.getSelectedItemPosition();
                if (position > 0) {
                    chooseStore(cvsTypes.get(position - 1).getType());
                }
            }
        });
    }

    /**
     * Opens the store map of one chain in the app's web view, with the user's auth, e.g.
     * ".../chooseCVSStore.php?cvs_sub_type=UNIMART".
     */
    private void chooseStore(String cvsSubType) {
        String url = Uri.parse(Consts.MW_MALL_CHOOSE_CVS_STORE).buildUpon()
                .appendQueryParameter("cvs_sub_type", cvsSubType)
                .build()
                .toString();
        try {
            JSONObject request = new JSONObject();
            request.put("cmd", "webview");
            request.put("auth", "1");
            request.put("url", url);

            UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + request.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
