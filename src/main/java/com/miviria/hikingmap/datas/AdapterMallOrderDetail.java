/*
 * Shows the detail of one order as a list of MallOrderDetail rows, each drawn by the holder its
 * getType() value selects: 1 header, 3 green key/value, 4 product with image, 5 tracking, 6
 * service question, 7 coupon, and anything else a plain key/value line. Labels are looked up at
 * bind time as string resources named after the row key, mostly with an item_ prefix. Taps reach
 * the hosting screen through the optional AdapterListener. A QA row calls questionMwService. A
 * tracking row copies its value to the clipboard and, when it has a URL, shows a message dialog
 * whose dismissal calls trackAction with that URL.
 */
package com.miviria.hikingmap.datas;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.DialogFragmentMessage;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class AdapterMallOrderDetail extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "AdapterMallOrderDetail";
    private Context mContext;
    /**
     * Stays null until setupAdapterListener is called; every use checks for null, so without a
     * listener these taps do nothing.
     */
    private AdapterListener adapterListener=null;
    private LayoutInflater mInflater;
    private String packageName;

    /**
     * Set by copyHandle from the last tapped tracking row and read only when its dialog is
     * dismissed, so trackAction receives the URL of whichever row was tapped most recently at that
     * moment.
     */
    private String trackUrl;

    public interface AdapterListener {
        void questionMwService();
        void trackAction(String url);
    }


    /**
     * The constructor's list is stored itself; add() clears and extends it in place.
     */
    private ArrayList<MallOrderDetail> mList;

    /**
     * Each holder class caches the views of one row layout, and onBindViewHolder picks its branch
     * by the holder's class.
     */
    public class ViewHolderHeader extends RecyclerView.ViewHolder {
        protected TextView textView;
        public ViewHolderHeader(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.itemOrderDetailHeader_header);
        }
    }
    public class ViewHolderNormal extends RecyclerView.ViewHolder {
        protected TextView textViewKey;
        protected TextView textViewValue;
        public ViewHolderNormal(View v) {
            super(v);
            textViewKey = (TextView) v.findViewById(R.id.itemOrderDetailNormal_key);
            textViewValue = (TextView) v.findViewById(R.id.itemOrderDetailNormal_value);
        }
    }
    public class ViewHolderGNormal extends RecyclerView.ViewHolder {
        protected TextView textViewKey;
        protected TextView textViewValue;
        public ViewHolderGNormal(View v) {
            super(v);
            textViewKey = (TextView) v.findViewById(R.id.itemOrderDetailGNormal_key);
            textViewValue = (TextView) v.findViewById(R.id.itemOrderDetailGNormal_value);
        }
    }
    public class ViewHolderProduct extends RecyclerView.ViewHolder {
        protected BezelImageView imageView;
        protected TextView textViewKey;
        protected TextView textViewValue;
        protected TextView textViewPreValue;
        public ViewHolderProduct(View v) {
            super(v);
            imageView = (BezelImageView) v.findViewById(R.id.itemOrderDetailProduct_image);
            textViewKey = (TextView) v.findViewById(R.id.itemOrderDetailProduct_key);
            textViewValue = (TextView) v.findViewById(R.id.itemOrderDetailProduct_value);
            textViewPreValue = (TextView) v.findViewById(R.id.itemOrderDetailProduct_preValue);
        }
    }

    public class ViewHolderTracking extends RecyclerView.ViewHolder {
        protected RelativeLayout layoutFrame;
        protected TextView textViewKey;
        protected TextView textViewValue;

        public ViewHolderTracking(View v) {
            super(v);
            layoutFrame = (RelativeLayout) v.findViewById(R.id.itemOrderDetailTracking);
            textViewKey = (TextView) v.findViewById(R.id.itemOrderDetailTracking_key);
            textViewValue = (TextView) v.findViewById(R.id.itemOrderDetailTracking_value);
        }
    }
    public class ViewHolderQA extends RecyclerView.ViewHolder {
        protected TextView textView;
        public ViewHolderQA(View v) {
            super(v);
            textView = (TextView) v.findViewById(R.id.itemRecyclerQA_service);
        }
    }
    public class ViewHolderCoupon extends RecyclerView.ViewHolder {
        protected TextView textViewKey;
        protected TextView textViewValue;
        protected TextView textViewPreValue;
        public ViewHolderCoupon(View v) {
            super(v);
            textViewKey = v.findViewById(R.id.itemRecyclerCoupon_key);
            textViewValue = v.findViewById(R.id.itemRecyclerCoupon_value);
            textViewPreValue = v.findViewById(R.id.itemRecyclerCoupon_preValue);
        }
    }

    /**
     * packageName is read once here for all getIdentifier lookups in onBindViewHolder.
     */
    public AdapterMallOrderDetail(Context ctx, ArrayList<MallOrderDetail> list) {
        mContext = ctx;
        mList = list;
        mInflater = LayoutInflater.from(mContext);
        packageName = mContext.getPackageName();
    }
    public void setupAdapterListener(AdapterListener aL){
        adapterListener = aL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the row's own type number from getItemViewType; unknown numbers, including 0
        // and 2, fall through to the plain layout.
        if (viewType == 1) {
            return new ViewHolderHeader(mInflater.inflate(R.layout.item_recycler_order_header, parent, false));
        } else if (viewType == 3) {
            return new ViewHolderGNormal(mInflater.inflate(R.layout.item_recycler_order_green, parent, false));
        } else if (viewType == 4)
            return new ViewHolderProduct(mInflater.inflate(R.layout.item_recycler_order_product, parent, false));
        else if (viewType == 5)
            return new ViewHolderTracking(mInflater.inflate(R.layout.item_recycler_order_tracking, parent, false));
        else if (viewType == 6)
            return new ViewHolderQA(mInflater.inflate(R.layout.item_recycler_qa, parent, false));
        else if (viewType == 7)
            return new ViewHolderCoupon(mInflater.inflate(R.layout.item_recycler_coupon, parent, false));
        else return new ViewHolderNormal(mInflater.inflate(R.layout.item_recycler_order_normal, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MallOrderDetail row = mList.get(position);
        String key = row.getKey();
        String title;
        if (holder instanceof ViewHolderHeader) {
            // Header keys are used as resource names as they are, without the item_ prefix.
            int resourcesId = mContext.getResources().getIdentifier(key, "string", packageName);
            ((ViewHolderHeader)holder).textView.setText(mContext.getString(resourcesId));
        } else if (holder instanceof ViewHolderGNormal) {
            // Example: key total looks up the string resource item_total. getIdentifier returns 0
            // when no such string exists, and the raw key is shown instead.
            title= String.format("item_%s", key);
            int resourcesId = mContext.getResources().getIdentifier(title, "string", packageName);
            if (resourcesId > 0)
                ((ViewHolderGNormal)holder).textViewKey.setText(mContext.getString(resourcesId));
            else ((ViewHolderGNormal)holder).textViewKey.setText(key);
            ((ViewHolderGNormal)holder).textViewValue.setText(row.getValue());
        } else if (holder instanceof ViewHolderProduct) {
            ViewHolderProduct vH = (ViewHolderProduct)holder;
            String imageUrl = row.getUrl();
            // Without a URL, any pending load for this recycled ImageView is cancelled and the
            // image cleared, so it cannot keep a picture from an earlier row.
            if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
                UtilsMgr.getImageLoader(mContext)
                        .displayImage(imageUrl, vH.imageView, UtilsMgr.getDisplayOptions(), null);
            } else {
                UtilsMgr.getImageLoader(mContext).cancelDisplayTask(vH.imageView);
                vH.imageView.setImageDrawable(null);
            }
            // Product rows show key, value and pre-value text as given, with no resource lookup.
            vH.textViewKey.setText(row.getKey());
            vH.textViewValue.setText(row.getValue());
            vH.textViewPreValue.setText(row.getPreValue());
        } else if (holder instanceof ViewHolderTracking) {
            ViewHolderTracking vh = (ViewHolderTracking)holder;
            String shipInfo= row.getValue();
            title = String.format("item_%s", key);
            int resourcesId = mContext.getResources().getIdentifier(title, "string", packageName);
            vh.textViewKey.setText(mContext.getString(resourcesId));
            vh.textViewValue.setText(shipInfo);

            // The listener captures this row, so a tap copies the value of the row currently bound
            // to the holder.
            vh.layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyHandle(row);
                }
            });
        } else if (holder instanceof ViewHolderQA) {
            ((ViewHolderQA)holder).textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapterListener!=null) adapterListener.questionMwService();
                }
            });
        } else if (holder instanceof ViewHolderCoupon) {
            title= String.format("item_%s", key);
            int resourcesId = mContext.getResources().getIdentifier(title, "string", packageName);
            ViewHolderCoupon vH = (ViewHolderCoupon)holder;
            // A key without a string of its own is shown as it came.
            vH.textViewKey.setText(resourcesId != 0 ? mContext.getString(resourcesId) : key);
            vH.textViewValue.setText(row.getValue());
            vH.textViewPreValue.setText(row.getPreValue());
        } else {
            title= String.format("item_%s", key);
            int resourcesId = mContext.getResources().getIdentifier(title, "string", packageName);
            ((ViewHolderNormal)holder).textViewKey.setText(resourcesId != 0 ? mContext.getString(resourcesId) : key);
            ((ViewHolderNormal)holder).textViewValue.setText(row.getValue());
        }
    }

    /**
     * Copies the row value and records its URL before showDialog reads trackUrl; a null row copies
     * nothing and leaves trackUrl as it was.
     */
    private void copyHandle(MallOrderDetail row) {
        String value = "";
        if (row!=null) {
            trackUrl = row.getUrl();
            value = row.getValue();
            copyToClipboardNew(value);
        }
        showDialog();
    }
    public void copyToClipboardNew(String value) {
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Your OTP", value);
        clipboard.setPrimaryClip(clip);
    }
    public void copyToClipboard(String value) {
    }

    /**
     * With a URL, shows DialogFragmentMessage with the copied notice and hands trackUrl to
     * trackAction once the message is read. Without a URL only a toast is shown.
     */
    private void showDialog(){
        if(!TextUtils.isEmpty(trackUrl)){
            // mContext must be an MWMainActivity to supply the fragment manager.
            FragmentManager fm = ((MWMainActivity)mContext).getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            DialogFragmentMessage.MessageReadListener aL = new DialogFragmentMessage.MessageReadListener() {
                @Override
                public void messageReadDone() {
                    if(adapterListener!=null)
                        adapterListener.trackAction(trackUrl);
                }
            };
            DialogFragmentMessage dm = new DialogFragmentMessage();
            dm.setDisplayContent(mContext.getString(R.string.item_copied));
            dm.setMessageReadListener(aL);
            // DialogFragment.show with a transaction adds the dialog and commits the transaction
            // itself.
            dm.show(ft, TAG);
        }else{
            Toast.makeText(mContext, "Copy failed", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The row's type number is passed by RecyclerView to onCreateViewHolder; the empty-list
        // case yields 0, the plain layout.
        if (mList != null && mList.size() > 0) {
            MallOrderDetail row = mList.get(position);
            return row.getType();
        } else return 0;
    }

    @Override
    public int getItemCount() {
        return (mList!=null)?mList.size():0;
    }

    /**
     * shouldClear true replaces all rows and false appends them; every visible row is then
     * rebound.
     */
    public void add(ArrayList<MallOrderDetail> msgs, boolean shouldClear) {
        if (mList == null) mList = new ArrayList<>();
        if (shouldClear) mList.clear();
        mList.addAll(msgs);

        notifyDataSetChanged();
    }
}
