/*
 * Shows wishlist products in a RecyclerView with image, name and price, and marks sale items with
 * a struck-through regular price and a discount label. Tapping a row opens the product through the
 * app command built by toProduct. Tapping delete tells the listener at once, then asks the server
 * to remove the product through RemoveFromWishlistTask. The local broadcast is sent and the item
 * dropped from the list only after that task reports success. Items whose price is empty show only
 * their name and have no delete action.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.RemoveFromWishlistTask;
import com.miviria.hikingmap.utils.UtilsMgr;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterWishlist extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = AdapterWishlist.class.getSimpleName();

    private Context mContext = null;
    private LayoutInflater mInflater;
    private ArrayList<WishItem> mList;
    /**
     * Receives actionDelete as soon as delete is tapped, before the server answers and whether or
     * not removal later succeeds.
     */
    private AdapterWishlistListener listener = null;

    public interface AdapterWishlistListener {
        void actionDelete();
    }

    public AdapterWishlist(Context context, ArrayList<WishItem> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
    }
    public void setAdapterListener(AdapterWishlistListener l) {
        listener = l;
    }
    /**
     * RecyclerView.ViewHolder for layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        protected RelativeLayout layoutFrame;
        protected ImageView imageView;
        protected TextView productName;
        protected TextView textViewPrice;
        protected ImageView imageViewDelete;
        protected TextView textViewDiscount;


        public ViewHolder(View itemView) {
            super(itemView);
            layoutFrame = (RelativeLayout) itemView.findViewById(R.id.itemRecycleWishProduct);
            imageView = (ImageView) itemView.findViewById(R.id.itemRecycleWishProduct_image);
            productName = (TextView) itemView.findViewById(R.id.itemRecycleWishProduct_name);
            textViewPrice = (TextView) itemView.findViewById(R.id.itemRecycleWishProduct_price);
            imageViewDelete = (ImageView) itemView.findViewById(R.id.itemRecycleWishProduct_del);
            textViewDiscount = (TextView) itemView.findViewById(R.id.itemRecycleWishProduct_discount);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View item = mInflater.inflate(R.layout.item_recycle_wish_product, viewGroup, false);
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final WishItem item = mList.get(position);
        String price = item.price;
        ((ViewHolder)viewHolder).layoutFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toProduct(item.id);
            }
        });

        ((ViewHolder)viewHolder).productName.setText(item.name);
        ((ViewHolder)viewHolder).textViewDiscount.setVisibility(View.GONE);
        ((ViewHolder)viewHolder).textViewPrice.setText("");
        // Discount visibility and price text were reset just above, so a recycled holder shows no
        // leftover values. A nonempty price gets the image, price and delete action; an empty one
        // clears the image and the delete listener.
        if (!TextUtils.isEmpty(price)) {
            // Glide's memory cache is skipped, and a loading placeholder shows until the image
            // arrives.
            Glide.with(mContext)
                    .load(item.image)
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.ic_loading_product)
                    .into(((ViewHolder)viewHolder).imageView);

            // Only an onSale value of exactly 1 shows sale pricing.
            if (item.onSale == 1) {
                ((ViewHolder)viewHolder).textViewDiscount.setVisibility(View.VISIBLE);
                String price1 = String.format("NT$%s", item.regularPrice);
                String price2 = String.format(" NT$%s", item.price);

                // The discount is the sale price in tenths of the regular price: price "800" with
                // regularPrice 1000 gives 8.0, shown as " 8.0 " on a line above a suffix
                // character. price must parse as a float.
                float d =  Float.valueOf(item.price) * 10 / item.regularPrice;
                String discount = String.format(" %.1f ", d) +"\n" + "\u6298";
                ((ViewHolder)viewHolder).textViewDiscount.setText(discount);

                SpannableStringBuilder builder = new SpannableStringBuilder(price1 + price2);
                // Only the regular price part is struck through; for regular price 1000 that is
                // "NT$1000", characters 0 to 7.
                builder.setSpan(new StrikethroughSpan(), 0, price1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                ((ViewHolder)viewHolder).textViewPrice.setText(builder);
            } else {
                String priceText = String.format("NT$%s", price);
                ((ViewHolder)viewHolder).textViewPrice.setText(priceText);
            }
            ((ViewHolder)viewHolder).imageViewDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.actionDelete();
                    }
                    // Removal is requested whether or not a listener is set.
                    removeFromList(item);
                }
            });
        } else {
            // Clearing the Glide request stops a load started for an earlier item on this recycled
            // view from filling the image later.
            Glide.clear(((ViewHolder)viewHolder).imageView);
            ((ViewHolder)viewHolder).imageView.setImageDrawable(null);
            ((ViewHolder)viewHolder).imageViewDelete.setOnClickListener(null);
        }

    }

    /**
     * Sends "mwapp:" followed by a JSON object with cmd "store", auth "0" and the product id as a
     * string, so product 15 is sent as "15".
     */
    private void toProduct(int id) {
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", "store");
            json.put("auth", "0");
            json.put("product", String.valueOf(id));
            String mwCmd = "mwapp:" + json.toString();

            UtilsMgr.sendMwAppCmd(mContext, mwCmd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void removeFromList(WishItem item) {
        final int productId = item.id;
        RemoveFromWishlistTask task = new RemoveFromWishlistTask(mContext, productId);
        task.setTaskCallback(new RemoveFromWishlistTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, String msg) {
                // On failure nothing is undone, and the item stays in the list.
                if (success) {
                    broadcastDelete(productId);
                    delItem(item);
                }
            }
        });
        task.execute();
    }

    /**
     * The action and the extra key are the same string, and receivers get the product id as an int
     * extra.
     */
    private void broadcastDelete(int id) {
        Log.e(TAG, "broadcastDelete>> " + id);
        Intent intent = new Intent();
        intent.setAction("PREF_REMOVE_FROM_WISHLIST");
        intent.putExtra("PREF_REMOVE_FROM_WISHLIST", id);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Removes the first element equal to the captured WishItem, so it is found even if its
     * position changed after binding.
     */
    private void delItem(final WishItem item) {
        if (item != null) {
            mList.remove(item);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    /**
     * Creates the list if there is none, clears it when asked, then appends; list must be
     * non-null, because addAll throws on null.
     */
    public void add(ArrayList<WishItem> list, boolean clearDatas) {
        if (mList == null) {
            mList = new ArrayList<WishItem>();
        }
        if (clearDatas) mList.clear();

        mList.addAll(list);
        this.notifyDataSetChanged();
    }
}
