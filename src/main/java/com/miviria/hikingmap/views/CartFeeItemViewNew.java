package com.miviria.hikingmap.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.MallCartFee;

/**
 * One fee row of an order: the fee's label on the left and its amount, with the "NT$" prefix the
 * order screen uses for every amount, on the right.
 */
public class CartFeeItemViewNew extends LinearLayout {

    private TextView textViewLabel;
    private TextView textViewAmount;

    public CartFeeItemViewNew(Context context, AttributeSet attrs, MallCartFee fee) {
        super(context, attrs);
        inflate(context, R.layout.item_view_cart_fee_new, this);

        textViewLabel = (TextView) findViewById(R.id.itemViewCartFeeNew_label);
        textViewAmount = (TextView) findViewById(R.id.itemViewCartFeeNew_amount);

        // The amount is kept as the text the server sent, so it is shown without formatting.
        textViewLabel.setText(fee.getLabel());
        textViewAmount.setText("NT$" + fee.getAmount());
    }
}
