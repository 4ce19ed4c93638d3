/*
 * A toggle that tracks or untracks a product on the wishlist. updateInfo binds a product id and
 * status, and updateStatus renders the label, text colour and image selected state for that
 * status. A tap starts a remove task when the product is tracked and an add task otherwise. On
 * success, the callback updates the display if the view still shows the same product, then sends a
 * local broadcast whose action name doubles as the extra key holding the product id. A failed task
 * leaves the status unchanged and sends nothing.
 */
package com.miviria.hikingmap.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.AddToWishlistTask;
import com.miviria.hikingmap.frgs.utils.RemoveFromWishlistTask;

public class TrackProductView extends RelativeLayout {
    private static final String TAG = "TrackProductView";

    private Context mContext;
    private int productId = 0;
    private int trackStatus = 0; // 1 for tracked, and 0 for untracked

    private LinearLayout layoutFrame;
    private TextView textView;
    private ImageView imageView;

    /**
     * Only the XML constructor exists, so the view is created from layouts. Its children are
     * inflated into this view before findViews looks them up.
     */
    public TrackProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_track_product, this);
        mContext = context;

        findViews();
        initViews();
    }

    public void updateInfo(int productId, int trackStatus) {
        this.productId = productId;
        updateStatus(trackStatus);
    }

    public void updateStatus(int trackStatus) {
        this.trackStatus = trackStatus;

        // The untracked text and colour are the defaults. Only a status of exactly 1 switches to
        // the tracked look, so any other value renders as untracked.
        String name = mContext.getString(R.string.item_mall_track);
        int color = mContext.getResources().getColor(R.color.gray_depiction);
        boolean seleted = false;
        if (this.trackStatus == 1) {
            name = mContext.getString(R.string.item_mall_tracked);
            color = mContext.getResources().getColor(R.color.main_green);
            seleted = true;
        }
        imageView.setSelected(seleted);
        textView.setText(name);
        textView.setTextColor(color);
    }

    /**
     * The action string and the extra key are the same, so receivers read the id under the action
     * name.
     */
    private void broadcastDelete(int productId) {
        Log.e(TAG, "broadcastDelete>> " + productId);
        Intent intent = new Intent();
        intent.setAction("PREF_REMOVE_FROM_WISHLIST");
        intent.putExtra("PREF_REMOVE_FROM_WISHLIST", productId);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void broadcastAdd(int productId) {
        Log.e(TAG, "broadcastAdd>> " + productId);
        Intent intent = new Intent();
        intent.setAction("PREF_ADD_TO_WISHLIST");
        intent.putExtra("PREF_ADD_TO_WISHLIST", productId);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void findViews() {
        layoutFrame = (LinearLayout) findViewById(R.id.viewTrackProduct_frame);
        textView = (TextView) findViewById(R.id.viewTrackProduct_text);
        imageView = (ImageView) findViewById(R.id.viewTrackProduct_image);
    }

    private void initViews() {
        layoutFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshTrack();
            }
        });
    }

    private void refreshTrack() {
        // The id is captured now, because productId may change through updateInfo before the task
        // finishes.
        final int requestId = productId;
        if (trackStatus == 1) {
            RemoveFromWishlistTask removeTask = new RemoveFromWishlistTask(mContext, productId);
            removeTask.setTaskCallback(new RemoveFromWishlistTask.TaskCallback() {
                @Override
                public void onFinish(boolean success, String msg) {
                    if (success) {
                        // Skipping the update when the id has changed keeps the old product's
                        // result from overwriting the status of the product now shown.
                        if (productId == requestId) {
                            updateStatus(0);
                        }
                        // requestId is the id given to the task; the view may have been rebound
                        // to another product by updateInfo in between.
                        broadcastDelete(requestId);
                    }
                }
            });
            // trackStatus only changes inside the success callback, so the shown state stays as
            // before until the task reports back.
            removeTask.execute();
        } else {
            AddToWishlistTask addTask = new AddToWishlistTask(mContext, productId);
            addTask.setTaskCallback(new AddToWishlistTask.TaskCallback() {
                @Override
                public void onFinish(boolean success, String msg) {
                    if (success) {
                        if (productId == requestId) {
                            updateStatus(1);
                        }
                        // The broadcast is sent on success even when the view has moved on, so
                        // other listeners still learn about the original product.
                        broadcastAdd(requestId);
                    }
                }
            });
            addTask.execute();
        }
    }
}
