package com.miviria.hikingmap.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A list that lays its adapter's rows out side by side and scrolls sideways. The rows are built
 * again whenever the adapter reports a change, so each row keeps the listeners its adapter set.
 */
public class MyHorizontalListView extends HorizontalScrollView {

    private LinearLayout layoutItems;
    private ListAdapter mAdapter = null;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshItems();
        }

        @Override
        public void onInvalidated() {
            layoutItems.removeAllViews();
        }
    };

    public MyHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);

        layoutItems = new LinearLayout(context);
        layoutItems.setOrientation(LinearLayout.HORIZONTAL);
        addView(layoutItems, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Replaces the adapter; the old one is no longer observed.
     */
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(dataSetObserver);
        }
        refreshItems();
    }

    private void refreshItems() {
        layoutItems.removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            layoutItems.addView(mAdapter.getView(i, null, layoutItems));
        }
    }
}
