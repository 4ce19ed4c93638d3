/*
 * Lists users in a RecyclerView; each row shows an avatar loaded through the shared image loader,
 * "name@uid" and the last login time. A tap on a row passes that row's UserBasicInfo to the
 * listener set with setAdapterListener, when one is set. add appends to the items or replaces
 * them, and each call redraws every row.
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
import com.miviria.hikingmap.utils.MwTextView;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class AdapterUsers extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = AdapterUsers.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Held by reference and may be null until add creates a list.
     */
    private ArrayList<UserBasicInfo> mList;
    /**
     * Optional; row taps are dropped while it is null.
     */
    private AdapterUsersListener listener = null;

    public interface AdapterUsersListener {
        void onSelectUser(UserBasicInfo user);
    }

    public AdapterUsers(Context context, ArrayList<UserBasicInfo> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context); }

    public void setAdapterListener(AdapterUsersListener l) {
        listener = l;
    }
    /**
     * Layout item view holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        protected LinearLayout infoItem;
        protected BezelImageView userImage;
        protected MwTextView userName;
        protected TextView loginTime;

        public ViewHolder(View itemView) {
            super(itemView);
            infoItem = (LinearLayout) itemView.findViewById(R.id.viewUserInfo_item);
            userImage = (BezelImageView) itemView.findViewById(R.id.viewUserInfo_image);
            userName = (MwTextView) itemView.findViewById(R.id.viewUserInfo_name);
            loginTime = (TextView) itemView.findViewById(R.id.viewUserInfo_loginTime);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View item = mInflater.inflate(R.layout.view_user_info, viewGroup, false);
        return new ViewHolder(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The holder is cast to ViewHolder without a check, which holds because onCreateViewHolder
        // only creates that type.
        final UserBasicInfo userInfo = mList.get(position);
        String imagePath = userInfo.getIcon();
        // With no icon path, the loader cancels a pending load and shows its empty-path image.
        if (imagePath != null && !TextUtils.isEmpty(imagePath)) {
            UtilsMgr.getImageLoader(mContext).displayImage(imagePath, ((ViewHolder) viewHolder).userImage, UtilsMgr.getDisplayOptions(), null);
        } else {
            UtilsMgr.getImageLoader(mContext).displayImage(null, ((ViewHolder) viewHolder).userImage, UtilsMgr.getDisplayOptions(), null);
        }
        ((ViewHolder) viewHolder).userName.setText(userInfo.getName() + "@" + userInfo.getUid());
        ((ViewHolder) viewHolder).loginTime.setText(mContext.getString(R.string.item_last_login)  + userInfo.getLoginTime());
        ((ViewHolder) viewHolder).infoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens, so one set after binding still
                // receives taps.
                if (listener != null) {
                    listener.onSelectUser(userInfo);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    /**
     * Creates the list if there is none, clears it when clearDatas is true, then appends. list
     * must be non-null, because addAll throws NullPointerException on null.
     */
    public void add(ArrayList<UserBasicInfo> list, boolean clearDatas) {
        if (mList == null) {
            mList = new ArrayList<UserBasicInfo>();
        }
        if (clearDatas) mList.clear();
        mList.addAll(list);
        this.notifyDataSetChanged();
    }
}
