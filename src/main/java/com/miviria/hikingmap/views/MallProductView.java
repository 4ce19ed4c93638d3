/*
 * Shows one ordered product as a row built from the item_recycler_order_product layout. The
 * constructor inflates the layout into this view, keeps the name, price, quantity and image URL,
 * then finds the child views and fills them. All data is fixed at construction and there are no
 * setters, so each product needs a new view.
 */
package com.miviria.hikingmap.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

public class MallProductView extends RelativeLayout {

    private Context mContext;

    private BezelImageView imageView;
    private TextView textViewKey;
    private TextView textViewValue;
    private TextView textViewPreValue;

    private String productName;
    private String productPrice;
    private String productQuantity;
    private String imageUrl;

    /**
     * The data comes from the extra constructor arguments, not from attrs. The inflate must run
     * before findViews, because findViews looks up children of the inflated layout.
     */
    public MallProductView(Context context, AttributeSet attrs, String productName, String productPrice, String productQuantity, String imageUrl) {
        super(context, attrs);

        inflate(context, R.layout.item_recycler_order_product, this);

        mContext = context;

        this.productName = productName;
        this.productPrice = productPrice;
        this.productQuantity = productQuantity;
        this.imageUrl = imageUrl;

        findViews();

        initViews();
    }

    private void findViews() {
        imageView = (BezelImageView) findViewById(R.id.itemOrderDetailProduct_image);
        textViewKey = (TextView) findViewById(R.id.itemOrderDetailProduct_key);
        textViewValue = (TextView) findViewById(R.id.itemOrderDetailProduct_value);
        textViewPreValue = (TextView) findViewById(R.id.itemOrderDetailProduct_preValue);
    }

    private void initViews() {
        // The image is requested only for a non-empty URL. With no URL, the image view keeps
        // whatever the layout gives it.
        if (this.imageUrl != null && !TextUtils.isEmpty(this.imageUrl)) {
            UtilsMgr.getImageLoader(mContext).displayImage(this.imageUrl, imageView, UtilsMgr.getDisplayOptions(), null);
        }

        textViewKey.setText(productName);
        textViewValue.setText(productPrice);
        textViewPreValue.setText(productQuantity);
    }
}
