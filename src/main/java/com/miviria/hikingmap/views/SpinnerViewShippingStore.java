package com.miviria.hikingmap.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdapterFieldOption;
import com.miviria.hikingmap.datas.FieldOption;
import com.miviria.hikingmap.datas.MallOrderInfo;
import com.miviria.hikingmap.datas.ShippingStore;

import java.util.ArrayList;

/**
 * Checkout row listing the convenience stores the user picked up from before. Picking one hands
 * the store to the listener, which fills the store pick-up row, and through it the order, with
 * it.
 */
public class SpinnerViewShippingStore extends LinearLayout {

    private Context mContext;
    private ArrayList<ShippingStore> stores;

    private TextView textViewLabel;
    private Spinner spinner;

    private ShippingStoreListener listener = null;

    public interface ShippingStoreListener {
        void onSelect(ShippingStore store);
    }

    public SpinnerViewShippingStore(Context context, AttributeSet attrs, MallOrderInfo orderInfo, ArrayList<ShippingStore> stores) {
        super(context, attrs);
        // Same row layout as the payment row: a label and a spinner.
        inflate(context, R.layout.spinner_view_payment, this);
        // Full width as a row of the checkout list, which otherwise wraps its rows' content.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mContext = context;
        this.stores = stores;

        textViewLabel = (TextView) findViewById(R.id.spinnerViewPayment_label);
        spinner = (Spinner) findViewById(R.id.spinnerViewPayment_spinner);

        initViews();
    }

    public void setShippingStoreListener(ShippingStoreListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        textViewLabel.setText(mContext.getString(R.string.item_shipping_history));

        // Row 0 is the prompt; row i + 1 is stores[i], shown as "name, address".
        ArrayList<FieldOption> options = new ArrayList<>();
        FieldOption prompt = new FieldOption();
        prompt.setValue(mContext.getString(R.string.item_select_an_option));
        options.add(prompt);
        for (ShippingStore store : stores) {
            FieldOption option = new FieldOption();
            option.setKey(store.getStoreId());
            option.setValue(store.getStoreName() + ", " + store.getStoreAddress());
            options.add(option);
        }
        spinner.setAdapter(new AdapterFieldOption(mContext, options));

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position <= 0) {
                    return;
                }
                if (listener != null) {
                    listener.onSelect(stores.get(position - 1));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
