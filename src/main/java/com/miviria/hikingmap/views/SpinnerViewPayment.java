package com.miviria.hikingmap.views;

import android.content.Context;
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
import com.miviria.hikingmap.datas.Payment;

import java.util.ArrayList;

/**
 * Checkout row choosing how to pay. A choice is written into the order (method and sub method)
 * before the listener hears of it, so the listener may still take it back with resetSpinner.
 */
public class SpinnerViewPayment extends LinearLayout {

    private Context mContext;
    private MallOrderInfo orderInfo;
    private ArrayList<Payment> payments;

    private TextView textViewLabel;
    private Spinner spinner;

    private SpinnerViewListener listener = null;

    public interface SpinnerViewListener {
        void changePaywayTo(String code);
    }

    public SpinnerViewPayment(Context context, AttributeSet attrs, MallOrderInfo orderInfo, ArrayList<Payment> payments) {
        super(context, attrs);
        inflate(context, R.layout.spinner_view_payment, this);
        // Full width as a row of the checkout list, which otherwise wraps its rows' content.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mContext = context;
        this.orderInfo = orderInfo;
        this.payments = payments;

        textViewLabel = (TextView) findViewById(R.id.spinnerViewPayment_label);
        spinner = (Spinner) findViewById(R.id.spinnerViewPayment_spinner);

        initViews();
    }

    public void setupViewListener(SpinnerViewListener listener) {
        this.listener = listener;
    }

    /**
     * Back to the prompt, and the order has no payment method again.
     */
    public void resetSpinner() {
        spinner.setSelection(0);
        orderInfo.setPayment_method(null);
        orderInfo.setPayment_sub_method(null);
    }

    /**
     * Called when checkout finds no payment method: says so and opens the choices.
     */
    public void letUserSelectShipMethod() {
        Toast.makeText(mContext, mContext.getString(R.string.item_choose_payment), Toast.LENGTH_SHORT).show();
        spinner.performClick();
    }

    private void initViews() {
        textViewLabel.setText(mContext.getString(R.string.item_choose_payment));

        // Row 0 is the prompt, which cannot be picked; row i + 1 is payments[i].
        ArrayList<FieldOption> options = new ArrayList<>();
        FieldOption prompt = new FieldOption();
        prompt.setValue(mContext.getString(R.string.item_select_an_option));
        options.add(prompt);
        for (Payment payment : payments) {
            FieldOption option = new FieldOption();
            option.setKey(payment.getMethod());
            option.setValue(payment.getTitle());
            options.add(option);
        }
        spinner.setAdapter(new AdapterFieldOption(mContext, options));

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The prompt row is also reported when the spinner is first laid out and after a
                // reset; it changes nothing.
                if (position <= 0) {
                    return;
                }
                Payment payment = payments.get(position - 1);
                orderInfo.setPayment_method(payment.getMethod());
                orderInfo.setPayment_sub_method(payment.getMethodSub());
                if (listener != null) {
                    listener.changePaywayTo(payment.getMethod());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
