/*
 * Shows the user's coupons as RecyclerView rows with a number, a validity period and an image. A
 * tapped coupon's URL is opened in a web view by sending an app command through UtilsMgr. The list
 * can be replaced or extended through add, which redraws every row.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterCoupon extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * May be null, in which case getItemCount reports zero.
     */
    private ArrayList<MyCoupon> mList;

    public AdapterCoupon(Context context, ArrayList<MyCoupon> list) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.mList = list;
    }

    /* class ListHolder */
    class ListHolder extends RecyclerView.ViewHolder {
        protected LinearLayout layoutFrame;
        protected BezelImageView imageView;
        protected TextView textViewNumber, textViewDate;

        public ListHolder(View view) {
            super(view);

            layoutFrame = (LinearLayout) view.findViewById(R.id.viewCoupon_frame);
            imageView = (BezelImageView) view.findViewById(R.id.viewCoupon_image);
            textViewNumber = (TextView) view.findViewById(R.id.viewCoupon_couponNumber);
            textViewDate = (TextView) view.findViewById(R.id.viewCoupon_couponDate);
        }
    }

    /**
     * With no list yet, the given list itself is adopted, so later clears and appends also change
     * the caller's list. Otherwise isReset clears first, and a null argument only triggers a
     * redraw.
     */
    public void add(ArrayList<MyCoupon> list, boolean isReset) {
        if (mList == null) {
            mList = list;
        } else {
            if (isReset) {
                mList.clear();
            }
            if (list != null) {
                mList.addAll(list);
            }
        }
        notifyDataSetChanged();
    }

    /* implement methods */
    @Override
    public int getItemCount() {
        return (mList != null) ? mList.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.view_coupon, parent, false);
        return new ListHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rows are filled only for a ListHolder, the only holder type onCreateViewHolder creates.
        if (holder instanceof ListHolder) {
            final MyCoupon coupon = mList.get(position);

            ((ListHolder) holder).textViewNumber.setText(
                    String.format(mContext.getString(R.string.item_coupon_number), coupon.getNumber()));

            // Start and expiry strings each pass through Consts.parseDate before filling the
            // validity text.
            String _date = coupon.getStartTime();
            String date_ = coupon.getExpiryTime();

            ((ListHolder) holder).textViewDate.setText(
                    String.format(mContext.getString(R.string.item_validity_period),Consts.parseDate(_date), Consts.parseDate(date_)));

            String path = coupon.getImagePath();

            ((ListHolder) holder).imageView.setImageResource(R.drawable.ic_loading_product);
            // The loading drawable is set first, so a recycled row never keeps the previous
            // coupon's image, either while loading or when this coupon has no path.
            if (path != null && !TextUtils.isEmpty(path)) {
                UtilsMgr.getImageLoader(mContext).displayImage(
                        path, ((ListHolder) holder).imageView, UtilsMgr.getDisplayOptions(), null);
            }

            ((ListHolder) holder).layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    displayCoupon(coupon);
                }
            });
        }
    }

    /**
     * Builds a JSON object holding cmd webview, auth "0" and the coupon URL, prefixes its text
     * with mwapp: and hands it to UtilsMgr.sendMwAppCmd. A JSONException is only printed, and
     * nothing is sent.
     */
    private void displayCoupon(MyCoupon coupon) {
        String url = coupon.getUrl();
        try {
            JSONObject data = new JSONObject();
            data.put("cmd", "webview");
            data.put("auth", "0");
            data.put("url", url);
            UtilsMgr.sendMwAppCmd(mContext, "mwapp:" + data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
