package com.miviria.hikingmap.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdapterFieldOption;
import com.miviria.hikingmap.datas.FieldOption;
import com.miviria.hikingmap.datas.MallOrderInfo;
import com.miviria.hikingmap.datas.ShipWay;

import java.util.ArrayList;

/**
 * Checkout row choosing how the order is shipped. The listener gets the chosen ship way's method
 * (e.g. "ecpay_shipping" for convenience-store pick-up) and writes it into the order.
 */
public class SpinnerViewShipWay extends LinearLayout {

    private Context mContext;
    private MallOrderInfo orderInfo;
    private ArrayList<ShipWay> shipWays;

    private TextView textViewLabel;
    private Spinner spinner;

    private SpinnerViewListener listener = null;

    public interface SpinnerViewListener {
        void updateShipWay(String shipWay);
    }

    public SpinnerViewShipWay(Context context, AttributeSet attrs, MallOrderInfo orderInfo, ArrayList<ShipWay> shipWays) {
        super(context, attrs);
        // Same row layout as the payment row: a label and a spinner.
        inflate(context, R.layout.spinner_view_payment, this);
        // Full width as a row of the checkout list, which otherwise wraps its rows' content.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mContext = context;
        this.orderInfo = orderInfo;
        this.shipWays = shipWays;

        textViewLabel = (TextView) findViewById(R.id.spinnerViewPayment_label);
        spinner = (Spinner) findViewById(R.id.spinnerViewPayment_spinner);

        initViews();
    }

    public void setupViewListener(SpinnerViewListener listener) {
        this.listener = listener;
    }

    /**
     * Back to the prompt, and the order has no ship way again.
     */
    public void resetSpinner() {
        spinner.setSelection(0);
        orderInfo.setShipping_method(null);
    }

    /**
     * Called when checkout finds no ship way: says so and opens the choices.
     */
    public void letUserSelectShipMethod() {
        Toast.makeText(mContext, mContext.getString(R.string.item_choose_ship_method), Toast.LENGTH_SHORT).show();
        spinner.performClick();
    }

    private void initViews() {
        textViewLabel.setText(mContext.getString(R.string.item_choose_ship_method));

        // Row 0 is the prompt, which cannot be picked; row i + 1 is shipWays[i].
        ArrayList<FieldOption> options = new ArrayList<>();
        FieldOption prompt = new FieldOption();
        prompt.setValue(mContext.getString(R.string.item_select_an_option));
        options.add(prompt);
        for (ShipWay shipWay : shipWays) {
            FieldOption option = new FieldOption();
            option.setKey(shipWay.getId());
            option.setValue(shipWay.getTitle());
            options.add(option);
        }
        spinner.setAdapter(new AdapterFieldOption(mContext, options));

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The prompt row is also reported on first layout and after a reset; it changes
                // nothing.
                if (position <= 0) {
                    return;
                }
                // The spinner reports its choice again when the list lays its row out anew; only
                // a change goes on, since the listener rebuilds the rows.
                String shipWay = shipWays.get(position - 1).getId();
                if (TextUtils.equals(shipWay, orderInfo.getShipping_method())) {
                    return;
                }
                if (listener != null) {
                    listener.updateShipWay(shipWay);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
