/*
 * Builds a tag label from the ProductTag given at construction: the inflated title shows the tag's
 * text in its front colour, over a rounded background drawn in its back colour with the corner
 * radius from a dimension resource.
 */
package com.miviria.hikingmap.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.ProductTag;

/**
 * A small rounded label on a product card, in the text and background colours the tag carries
 * (colour strings such as "#FF5722").
 */
public class ProductTagView extends LinearLayout {

    private TextView textViewTitle;

    public ProductTagView(Context context, AttributeSet attrs, ProductTag tag) {
        super(context, attrs);
        inflate(context, R.layout.item_product_tag, this);

        textViewTitle = (TextView) findViewById(R.id.itemProductTag_title);

        textViewTitle.setText(tag.getTitle());
        // Color.parseColor throws IllegalArgumentException on a string it cannot read, so both
        // colour strings must be in a form it accepts or construction fails.
        textViewTitle.setTextColor(Color.parseColor(tag.getColorFront()));

        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(getResources().getDimension(R.dimen.product_tag_corner_radius));
        background.setColor(Color.parseColor(tag.getColorBackground()));
        textViewTitle.setBackground(background);
    }
}
