/*
 * Binds a list of MallProduct entries into a RecyclerView. A null entry becomes a loading row with
 * an indeterminate progress bar, and every other entry becomes a product card showing name, joined
 * sizes, price, image and tags. Callers fill the shared list through add and bracket each page
 * fetch with addLoad before and removeLoad after, because removeLoad drops whatever element is
 * last. Tapping a card hands the product to the hosting MWMainActivity, which must be the Context
 * given to the constructor, to open a detail or group-list fragment.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.views.ProductTagView;
import com.miviria.hikingmap.views.utils.WarpLinearLayout;

import java.util.ArrayList;

public class AdapterMallProduct extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AdapterMallProduct";

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<MallProduct> mallProducts;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    /**
     * Values above 0 select item_recycle_product, while 0 or below (the default from the
     * two-argument constructor) select item_recycle_product_h.
     */
    private int orientation = 0;

    public AdapterMallProduct(Context context, ArrayList<MallProduct> mallProducts) {
        this.mContext = context;
        this.mallProducts = mallProducts;
        mInflater = LayoutInflater.from(context);
    }

    public AdapterMallProduct(Context context, ArrayList<MallProduct> mallProducts, int orientation) {
        this.mContext = context;
        this.mallProducts = mallProducts;
        mInflater = LayoutInflater.from(context);
        this.orientation = orientation;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any viewType other than the two constants, though getItemViewType only
        // ever returns those two.
        RecyclerView.ViewHolder vh = null;
        final View v;

        if(viewType == VIEW_TYPE_ITEM)
        {
            if(orientation > 0){
                v = mInflater.inflate(R.layout.item_recycle_product, parent, false);
            } else {
                v = mInflater.inflate(R.layout.item_recycle_product_h, parent, false);
            }
            vh = new ProductViewHolder(v);
        }
        else if(viewType == VIEW_TYPE_LOADING)
        {
            v = mInflater.inflate(R.layout.item_recycle_loading, parent, false);
            vh = new LoadingViewHolder(v);
        }
        return vh;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Null entries are the placeholders appended by addLoad, so they map to the loading row.
        return mallProducts.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        if(mallProducts != null){
            return mallProducts.size();
        } else {
            return 0;
        }

    }

    /**
     * Creates the list if absent, clears it when newList is true, then appends and redraws every
     * row; products must be non-null because addAll throws NullPointerException on null. Run
     * removeLoad first, or a loading placeholder would be left between the old and new products.
     */
    public void add(ArrayList<MallProduct> products, boolean newList)
    {
        if (mallProducts == null){
            mallProducts = new ArrayList<MallProduct>();
        }

        if(newList){
            mallProducts.clear();
        }

        mallProducts.addAll(products);

        notifyDataSetChanged();
    }

    public void addLoad(){
        if (mallProducts == null){
            mallProducts = new ArrayList<MallProduct>();
        }

        mallProducts.add(null);
        // The placeholder's index is the new last position, e.g. 10 products plus the null gives
        // size 11 and an insert at index 10.
        notifyItemInserted(mallProducts.size() - 1);
    }

    public void removeLoad()
    {
        if(mallProducts != null){
            // Removes the last element whatever it is; on an empty list the index is -1 and remove
            // throws IndexOutOfBoundsException.
            mallProducts.remove(mallProducts.size() - 1);
            // After removal size() equals the old last index, e.g. 11 becomes 10 and position 10
            // is reported removed.
            notifyItemRemoved(mallProducts.size());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ProductViewHolder)
        {
            ProductViewHolder productviewholder = (ProductViewHolder)holder;
            final MallProduct product = mallProducts.get(position);
            final String originPrice = product.getPrice();

            productviewholder.textViewName.setText(product.getName());

            // Reset on every bind because holders are recycled, so a previous product's sizes
            // would otherwise stay visible.
            productviewholder.textViewSizes.setVisibility(View.GONE);
            // getSizes must not return null. Names are joined with "/", e.g. S, M, L gives
            // "S/M/L".
            if(product.getSizes().size() > 0){
                String tmpSizes = "";
                for(MallProductSize size: product.getSizes()){
                    if(!TextUtils.isEmpty(tmpSizes)){
                        tmpSizes += "/";
                    }

                    tmpSizes += size.getName();
                }
                productviewholder.textViewSizes.setText(tmpSizes);
                productviewholder.textViewSizes.setVisibility(View.VISIBLE);
            }

            productviewholder.textViewPrice.setText("");
            if(!TextUtils.isEmpty(originPrice)){
                // For a VIP product the price and message share one text: price "1200" with
                // message "VIP 1000" gives "NT 1200VIP 1000". The strikethrough spans from 0 to
                // length minus message length, here 0 to 7, covering only "NT 1200".
                if(product.getVipLevel() > 0 && !TextUtils.isEmpty(product.getVipMsg())){
                    String priceBuff = String.format("NT %s", product.getPrice()) + product.getVipMsg();
                    SpannableStringBuilder builder = new SpannableStringBuilder(priceBuff);
                    builder.setSpan(new StrikethroughSpan(), 0, builder.length() - product.getVipMsg().length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    productviewholder.textViewPrice.setText(builder);
                } else {
                    productviewholder.textViewPrice.setText(String.format("NT %s", originPrice));
                }
            }

            int loadImg = product.getLoadingImage();
            if(loadImg > 0){
                // Products with a loading image get no click action and no tags
                productviewholder.imageView.setImageResource(loadImg);
                productviewholder.layoutFrame.setOnClickListener(null);
                productviewholder.layoutTags.setVisibility(View.GONE);
                return;
            }
            String imagePath = product.getImagePath();
            if (imagePath != null && !TextUtils.isEmpty(imagePath)) {
                UtilsMgr.getImageLoader(mContext).displayImage(imagePath, productviewholder.imageView, UtilsMgr.getDisplayOptionsSmall(), null);
            } else {
                // Cancelling stops a pending load from an earlier bind of this recycled view from
                // landing after the image is cleared.
                UtilsMgr.getImageLoader(mContext).cancelDisplayTask(productviewholder.imageView);
                productviewholder.imageView.setImageDrawable(null);
            }

            productviewholder.layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toNextPage(product);
                }
            });

            productviewholder.layoutTags.setVisibility(View.GONE);
            productviewholder.layoutTags.setGrivate(1);

            if(product.getTags() != null && product.getTags().size() > 0){
                // Clears tag views left from the product previously bound to this holder before
                // adding the new ones.
                if(productviewholder.layoutTags.getChildCount() > 0){
                    productviewholder.layoutTags.removeAllViews();
                }
                productviewholder.layoutTags.setVisibility(View.VISIBLE);

                for(ProductTag tag: product.getTags()){
                    productviewholder.layoutTags.addView(new ProductTagView(mContext, null, tag));
                }
            }
        }
        else if(holder instanceof LoadingViewHolder)
        {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Type "product" opens MW_MALL_DETAIL; any other value, including null, opens
     * MW_MALL_GROUP_LIST. The cast throws ClassCastException unless mContext is an MWMainActivity.
     */
    private void toNextPage(MallProduct product){
        FragUtils.FragID fragId = FragUtils.FragID.MW_MALL_GROUP_LIST;
        String linkType = product.getType();
        if(linkType != null && linkType.equals("product")){
            fragId = FragUtils.FragID.MW_MALL_DETAIL;
        }

        ((MWMainActivity)mContext).replaceFragment(fragId,
                false, true, product);
    }

    /**
     * Looks up its views once per inflated row, so both product layouts must define all six ids.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder{
        protected LinearLayout layoutFrame;
        private WarpLinearLayout layoutTags;
        protected ImageView imageView;
        protected TextView textViewName;
        protected TextView textViewSizes;
        protected TextView textViewPrice;

        public ProductViewHolder(final View itemView) {
            super(itemView);
            layoutTags = (WarpLinearLayout)itemView.findViewById(R.id.itemRecycleProduct_tags);
            layoutFrame = (LinearLayout)itemView.findViewById(R.id.itemRecycleProduct_frame);
            imageView = (ImageView)itemView.findViewById(R.id.itemRecycleProduct_image);
            textViewName = (TextView)itemView.findViewById(R.id.itemRecycleProduct_name);
            textViewSizes = (TextView)itemView.findViewById(R.id.itemRecycleProduct_sizes);
            textViewPrice = (TextView)itemView.findViewById(R.id.itemRecycleProduct_price);
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        protected ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.itemRecycleLoading_progress);
        }
    }
}
