/*
 * Shows online marathon status entries in two layouts chosen by each entry's type. Type 2 gets a
 * web view row that loads the entry's view URL; any other type gets a normal row with award image,
 * race name and description. In both layouts a tap passes the entry's click action to
 * UtilsMgr.sendMwAppCmd. getItemViewType supplies the type that onCreateViewHolder uses to pick a
 * holder, and onBindViewHolder then binds whichever holder class it receives.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class AdapterOMStatus extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private MwPref mwPref;
    private LayoutInflater mInflater;

    private ArrayList<OnlineMarathonStatus> mList;

    /**
     * The context must be an MWMainActivity, since it is cast here to read the preference object.
     */
    public AdapterOMStatus(Context context, ArrayList<OnlineMarathonStatus> list) {
        this.mContext = context;
        this.mwPref = ((MWMainActivity)mContext).getPref();
        this.mList = list;
        this.mInflater = LayoutInflater.from(context);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        // view type 2 is the web view item
        if(viewType == 2) {
            View view = mInflater.inflate(R.layout.item_recycle_om_status_webview, parent, false);
            return new ViewHolderWeb(view);
        } else {
            View view = mInflater.inflate(R.layout.item_recycle_om_status_normal, parent, false);
            return new ViewHolderNormal(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The entry is read before the holder class is checked, because both layouts need it.
        final OnlineMarathonStatus omStatus = mList.get(position);

        // The holder class decides the binding here. It agrees with the entry's type because the
        // holder was built from getItemViewType for a position of that same type.
        if(holder instanceof ViewHolderNormal) {
            String imagePath = omStatus.getAwardPath();
            // With an empty award path no image load starts, and the icon is cleared.
            if(!TextUtils.isEmpty(imagePath)) {
                // Loader and display options come from UtilsMgr. The null argument means no
                // loading listener is attached.
                UtilsMgr.getImageLoader(mContext)
                        .displayImage(imagePath, ((ViewHolderNormal) holder).imageView, UtilsMgr.getDisplayOptions(), null);
            } else {
                // Cancelling the pending task keeps an image requested by an earlier bind of this
                // recycled view from appearing after the icon is cleared.
                UtilsMgr.getImageLoader(mContext).cancelDisplayTask(((ViewHolderNormal) holder).imageView);
                ((ViewHolderNormal) holder).imageView.setImageDrawable(null);
            }

            ((ViewHolderNormal) holder).textViewTitle.setText(omStatus.getRaceName());
            ((ViewHolderNormal) holder).textViewDesc.setText(omStatus.getRaceDesc());

            ((ViewHolderNormal) holder).layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilsMgr.sendMwAppCmd(mContext, omStatus.getClickAction());
                }
            });
        } else if(holder instanceof ViewHolderWeb) {
            // The web row's settings are applied again on every bind, before loadUrl. A recycled
            // web view therefore loads each URL with JavaScript on, default caching and a hardware
            // layer.
            final String rawData = omStatus.getViewUrl();

            ((ViewHolderWeb) holder).webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            ((ViewHolderWeb) holder).webView.getSettings().setJavaScriptEnabled(true);
            ((ViewHolderWeb) holder).webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            ((ViewHolderWeb) holder).webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            ((ViewHolderWeb) holder).textView.setOnClickListener(new View.OnClickListener() {
                // Only the text view carries the click action; no listener is set on the web view
                // itself.
                @Override
                public void onClick(View v) {
                    UtilsMgr.sendMwAppCmd(mContext, omStatus.getClickAction());
                }
            });
            ((ViewHolderWeb) holder).webView.loadUrl(rawData);
        }

    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // With an empty or missing list it returns 0, the normal layout. Otherwise the entry's
        // type is cast to int, so type 2 selects the web layout and 0 or 1 the normal one.
        if(mList != null && mList.size() > 0) {
            return (int) mList.get(position).getType();
        } else {
            return 0;
        }
    }



    /**
     * Holds the web row's frame, web view and clickable text, found once per inflated layout.
     */
    class ViewHolderWeb extends RecyclerView.ViewHolder {

        protected RelativeLayout layoutFrame;
        protected WebView webView;
        protected TextView textView;

        public ViewHolderWeb(View itemView) {
            super(itemView);
            this.layoutFrame = (RelativeLayout) itemView.findViewById(R.id.itemRecycleOmStatusWeb);
            this.webView = (WebView) itemView.findViewById(R.id.itemRecycleOmStatusWeb_view);
            this.textView = (TextView) itemView.findViewById(R.id.itemRecycleOmStatusWeb_content);
        }
    }

    /**
     * Holds the normal row's frame, award icon, title and description, found once per inflated
     * layout.
     */
    class ViewHolderNormal extends RecyclerView.ViewHolder {

        protected LinearLayout layoutFrame;
        protected BezelImageView imageView;
        protected TextView textViewTitle;
        protected TextView textViewDesc;

        public ViewHolderNormal(View itemView) {
            super(itemView);
            this.layoutFrame = (LinearLayout) itemView.findViewById(R.id.itemRecycleOmStatusNormal_frame);
            this.imageView = (BezelImageView) itemView.findViewById(R.id.itemRecycleOmStatusNormal_icon);
            this.textViewTitle = (TextView) itemView.findViewById(R.id.itemRecycleOmStatusNormal_title);
            this.textViewDesc = (TextView) itemView.findViewById(R.id.itemRecycleOmStatusNormal_desc);
        }
    }
}
