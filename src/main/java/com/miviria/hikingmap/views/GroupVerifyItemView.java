/*
 * Binds one club applicant into a row with approve and refuse buttons, and sends the decision
 * through ReplyClubInviteTask, which returns the outcome via the ReplyDelegate callback. A press
 * hides the pressed button behind its progress bar. On success, an approval marks the applicant
 * level 3 and shows the pass mark, while a refusal is handed to the VerifyDelegate; either way a
 * local PREF_REFRESH_CLUBINFO broadcast is sent. On failure the pressed button comes back. Rows
 * are recycled through a ViewHolder stored in the view's tag.
 */
package com.miviria.hikingmap.views;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.ClubApplicants;
import com.miviria.hikingmap.frgs.utils.ReplyClubInviteTask;
import com.miviria.hikingmap.utils.MwTextView;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

public class GroupVerifyItemView implements ReplyClubInviteTask.ReplyDelegate {
    private static final String TAG = GroupVerifyItemView.class.getSimpleName();
    private static final Boolean DEBUG = true;

    private Context mContext;
    private RelativeLayout parentLayout;
    private ViewHolder viewHolder;
    private ClubApplicants mApplicants;
    /**
     * Optional; without it, a successful refusal still sends the refresh broadcast but nothing
     * else reacts in this row.
     */
    private VerifyDelegate delegate = null;
    private String club_id;

    public interface VerifyDelegate {
        void verifyRefused(ClubApplicants applicants);
    }

    /**
     * cid is the club the reply is sent for. A non-null view must be a row built by this class,
     * because its tag is cast to this ViewHolder.
     */
    public GroupVerifyItemView(Context context, View view, String cid, ClubApplicants applicants) {
        mContext = context;
        mApplicants = applicants;
        club_id = cid;

        if (view == null){
            view = LayoutInflater.from(mContext).inflate(R.layout.item_mwgroup_invite, null);
            viewHolder = new ViewHolder();
            parentLayout = (RelativeLayout)view;
            findViews();
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)view.getTag();
            parentLayout = (RelativeLayout)view;
        }

        initViews();
    }

    ///////////////////////////////////////////////////

    class ViewHolder {
        BezelImageView bezelImageViewUserIcon;
        MwTextView textViewUserName;
        Button buttonAgree;
        Button buttonRefused;
        ImageView imageViewApprovePass;
        ProgressBar progressBarAgree;
        ProgressBar progressBarRefused;
    }

    public void setVerifyDelegate(VerifyDelegate delegate) {
        this.delegate = delegate;
    }

    private void findViews() {
        viewHolder.bezelImageViewUserIcon = (BezelImageView)parentLayout.findViewById(R.id.itemGroupInvite_icon);
        viewHolder.textViewUserName = (MwTextView)parentLayout.findViewById(R.id.itemGroupInvite_name);
        viewHolder.buttonAgree = (Button)parentLayout.findViewById(R.id.itemGroupInvite_approve);
        viewHolder.buttonRefused = (Button)parentLayout.findViewById(R.id.itemGroupInvite_refused);
        viewHolder.imageViewApprovePass = (ImageView)parentLayout.findViewById(R.id.itemGroupInvite_approve_pass);
        viewHolder.progressBarAgree = (ProgressBar)parentLayout.findViewById(R.id.itemGroupInvite_progressAgree);
        viewHolder.progressBarRefused = (ProgressBar)parentLayout.findViewById(R.id.itemGroupInvite_progressRefused);
    }

    private void initViews() {
        String url = mApplicants.getUser_icon();
        // An empty or null icon URL shows the placeholder image instead of loading one.
        if (url != null && !TextUtils.isEmpty(url) && !url.equals("")) {
            UtilsMgr.getImageLoader(parentLayout.getContext())
                    .displayImage(url, viewHolder.bezelImageViewUserIcon, UtilsMgr.getDisplayOptions(), null);
        } else {
            viewHolder.bezelImageViewUserIcon.setImageResource(R.drawable.group_empty_image);
        }

        viewHolder.textViewUserName.setText(Html.fromHtml(mApplicants.getUser_name()).toString());
        viewHolder.textViewUserName.setTypeface(UtilsMgr.getAvenirTf(parentLayout.getContext()));

        // A reused row drops the previous applicant's state; an applicant approved here keeps
        // its mark when the list is bound again.
        boolean approved = mApplicants.getLevel() == 3;
        viewHolder.buttonAgree.setVisibility(approved ? View.INVISIBLE : View.VISIBLE);
        viewHolder.buttonRefused.setVisibility(approved ? View.INVISIBLE : View.VISIBLE);
        viewHolder.imageViewApprovePass.setVisibility(approved ? View.VISIBLE : View.GONE);
        // Both spinners start hidden on every bind, so a recycled row never shows a request in
        // progress from another applicant.
        viewHolder.progressBarAgree.setVisibility(View.GONE);
        viewHolder.progressBarRefused.setVisibility(View.GONE);

        // Reply codes sent to the task are "1" to approve and "2" to refuse; replyCallback tests
        // for "1" and treats any other code as a refusal.
        viewHolder.buttonAgree.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                replyClubInvite("1",viewHolder.buttonAgree,viewHolder.progressBarAgree);
            }
        });

        viewHolder.buttonRefused.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                replyClubInvite("2",viewHolder.buttonRefused,viewHolder.progressBarRefused);
            }
        });
    }

    public View getView() {
        return parentLayout;
    }

    /////////////////////////////////////////////

    private void replyClubInvite(String agree, Button button, ProgressBar progressBar) {
        // INVISIBLE rather than GONE keeps the button's space in the layout while the progress bar
        // is shown.
        button.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        ReplyClubInviteTask replyClubInviteTask = new ReplyClubInviteTask(mContext, club_id, agree, mApplicants.getUid());
        // The delegate must be set before execute so that the result reaches replyCallback.
        replyClubInviteTask.delegate = this;
        replyClubInviteTask.execute();
    }

    @Override
    public void replyCallback(boolean response, String agree) {
        if(DEBUG) Log.d(TAG, "replyCallback, response: " + response + ", status: " + agree);
        // If an approval succeeds (true, "1"), the level becomes 3, the spinner hides, and both
        // buttons become invisible beside the pass mark; a later rebind reads level 3 and shows
        // the same state. If a refusal succeeds (true, "2"), this row's views are not changed here
        // and the applicant goes to the delegate.
        if(response) {
            if ("1".equals(agree)) {
                mApplicants.setLevel(3);
                viewHolder.progressBarAgree.setVisibility(View.GONE);
                viewHolder.imageViewApprovePass.setVisibility(View.VISIBLE);
                viewHolder.buttonAgree.setVisibility(View.INVISIBLE);
                viewHolder.buttonRefused.setVisibility(View.INVISIBLE);
            } else {
                if(delegate != null)
                    delegate.verifyRefused(mApplicants);
            }

            sendBroadcastRefreshClub();
        } else if ("1".equals(agree)) {
            viewHolder.progressBarAgree.setVisibility(View.GONE);
            viewHolder.buttonAgree.setVisibility(View.VISIBLE);
        } else {
            viewHolder.progressBarRefused.setVisibility(View.GONE);
            viewHolder.buttonRefused.setVisibility(View.VISIBLE);
        }

    }

    private void sendBroadcastRefreshClub() {
        // A local broadcast reaches only receivers registered with LocalBroadcastManager in this
        // app process under the same action string.
        Intent intent = new Intent();
        intent.setAction("PREF_REFRESH_CLUBINFO");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

}
