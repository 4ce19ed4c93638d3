/*
 * Shows a clickable banner holding the user's icon and reports a click on it as ACTION_NEW_SHARE.
 * The constructor inflates view_wall_action into this layout, then looks up the frame and the icon
 * and configures them. The preferences object comes from the hosting MWMainActivity.
 */
package com.miviria.hikingmap.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.utils.ios.GdFile;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

public class WallActionView extends RelativeLayout {
    public enum WallAction {
        ACTION_NEW_SHARE
    }

    public interface WallActionListener {
        void onClickAction(WallAction action);
    }

    private Context mContext;
    private MwPref mwPref;

    private WallActionListener listener = null;

    private LinearLayout layoutFrame;
    private BezelImageView imageViewUserIcon;

    public void setActionListener(WallActionListener l){
        listener = l;
    }

    public WallActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_wall_action, this);

        mContext = context;
        // The context must be an MWMainActivity; any other context makes this cast throw.
        mwPref = ((MWMainActivity)mContext).getPref();

        findViews();
        initViews();
    }


    private void findViews(){
        layoutFrame = (LinearLayout)findViewById(R.id.viewWallAction_frame);
        imageViewUserIcon = (BezelImageView)findViewById(R.id.viewWallAction_userIcon);
    }

    private void initViews(){
        // The icon is replaced only when the stored image path names an existing file that decodes
        // to a usable, non-recycled bitmap; otherwise the layout's default image stays.
        if( mwPref != null
            && GdFile.isFileExist(mwPref.getUserImagePath()) )
        {
            BitmapDrawable bpp = (BitmapDrawable)BitmapDrawable.createFromPath(mwPref.getUserImagePath());
            if(imageViewUserIcon!=null
               && bpp!=null
               && bpp.getBitmap()!=null
               && !bpp.getBitmap().isRecycled())
            {
                imageViewUserIcon.setImageDrawable(bpp);
            }
        }

        layoutFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setActionListener may be called after
                // construction; with none set, the click does nothing.
                if(listener!=null) listener.onClickAction(WallAction.ACTION_NEW_SHARE);
            }
        });
    }

}
