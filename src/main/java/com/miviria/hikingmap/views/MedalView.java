/*
 * Builds one medal card from the item_medal_view_wrap layout, using a ViewHolder cached as the
 * view's tag so recycled views can be rebound. initViews picks one of two displays from the
 * medal's content. A mission shows its name plus either a completion date or a progress bar, and
 * clicking opens the mission page. Any other medal shows its name, peak count and a detail line,
 * and clicking either sends the medal's click action as an app command or opens the peak page. The
 * icon comes from a downloaded file, a remote URL, or a type resource, in that order of
 * preference.
 */
package com.miviria.hikingmap.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.Medal;
import com.miviria.hikingmap.frgs.utils.DownloadFIleNewTask;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.utils.MwTextView;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.Consts;

import java.io.File;

public class MedalView {

    private final static String TAG = MedalView.class.getSimpleName();

    private Context mContext;
    private Medal medal;
    private boolean isWrap;

    private ViewHolder viewHolder;
    private RelativeLayout parentLayout;

    private int mWidth;
    private int mHeight;

    public interface MedalViewListener {
        void onClick(String link);
        void showMission(String missionId);
    }

    /**
     * A non-null convertView must come from this class, since its tag is cast to ViewHolder and
     * its root to RelativeLayout. Binding happens inside the constructor, so the returned view is
     * ready to display.
     */
    public MedalView(Context mContext, View convertView, Medal medal, boolean isWrap, int mWidth, int mHeight) {
        this.mContext = mContext;
        this.medal = medal;
        this.isWrap = isWrap;

        this.mWidth = mWidth;
        this.mHeight = mHeight;

        if (convertView == null) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_medal_view_wrap, null);

            viewHolder = new ViewHolder();

            parentLayout = (RelativeLayout) view;

            findViews();

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

            parentLayout = (RelativeLayout) convertView;
        }

        initViews();
    }

    private MedalViewListener listener = null;

    public void setMedalViewListener(MedalViewListener viewListener) {
        listener = viewListener;
    }

    public View getView() {
        return parentLayout;
    }

    void findViews() {
        viewHolder.layoutFrame = (RelativeLayout) parentLayout.findViewById(R.id.itemMedalView);
        viewHolder.layoutMedal = (LinearLayout) parentLayout.findViewById(R.id.itemMedalView_item);
        viewHolder.imageViewIcon = (ImageView) parentLayout.findViewById(R.id.itemMedalView_icon);
        viewHolder.textViewContent = (MwTextView) parentLayout.findViewById(R.id.itemMedalView_content);
        viewHolder.textViewDetail = (MwTextView) parentLayout.findViewById(R.id.itemMedalView_detail);
        viewHolder.layoutProgress = (RelativeLayout) parentLayout.findViewById(R.id.itemMedalView_progress);
        viewHolder.progressBar = (ProgressBar) parentLayout.findViewById(R.id.itemMedalView_progressBar);
        viewHolder.progressText = (TextView) parentLayout.findViewById(R.id.itemMedalView_progressText);
    }

    void initViews() {
        // The progress area is hidden first because a reused view may still show it from an
        // unfinished mission. Only that case turns it back on.
        viewHolder.layoutProgress.setVisibility(View.GONE);


        // The medal block width is fixed only when both sizes are positive. Its height wraps its
        // content.
        if (mWidth > 0 & mHeight > 0) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            viewHolder.layoutMedal.setLayoutParams(layoutParams);
        }


        // Both URLs stay null when content is absent, which leaves the type resource as the icon
        // source at the end.
        String medalUrl = null;
        String userDefineUrl = null;

        Medal.Content content = medal.getContent();
        if (content != null) {
            userDefineUrl = content.getUserDefineMedal();
            medalUrl = content.getMedalLink();

            // A non-null mission name marks a mission item. Any other content is shown as a medal.
            if (content.getMissionName() != null) {
                int isFinished = medal.getCompleted();
                // The link id is fixed here so the click listener below can use it.
                final String linkID = String.valueOf(medal.getLinkId());
                String name = content.getMissionName();
                viewHolder.textViewContent.setText(name);

                String state = content.getMissionState();
                // Only a completed value of 1 counts as finished and shows the date. Any other
                // value shows the state text and the mission percent on the progress bar instead.
                if (isFinished == 1) {
                    String date = Consts.getDateFormatWithType(medal.getDate(), 0);
                    viewHolder.textViewDetail.setText(date);
                    viewHolder.textViewDetail.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.textViewDetail.setVisibility(View.GONE);

                    viewHolder.layoutProgress.setVisibility(View.VISIBLE);
                    viewHolder.progressText.setText(state);
                    // The progress drawable is tinted with the star colour, replacing its own
                    // colour through SRC_IN.
                    viewHolder.progressBar.getProgressDrawable().setColorFilter(
                            mContext.getResources().getColor(R.color.star_yellow), PorterDuff.Mode.SRC_IN);
                    viewHolder.progressBar.setProgress(content.getMissionPercent());
                }

                viewHolder.layoutMedal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toMission(linkID);
                    }
                });
            } else {
                String name = content.getMedalName();
                int pt = content.getPeakTimes();
                long createdTime = content.getPeakOfTime();
                String displayText = name;
                // The peak count is appended only when it is above one. A name "A" with a count of
                // 3 reads "A x 3", while a count of 1 shows just "A".
                if (pt > 1)
                    displayText += " x " + pt;

                viewHolder.textViewContent.setText(displayText);
                viewHolder.textViewDetail.setVisibility(View.VISIBLE);

                // The detail line depends on the medal type. Type 600 shows the ranking after "No.
                // ", types 101 and 104 show an empty line, and every other type shows the peak
                // date.
                if (medal.getType() == 600) {
                    viewHolder.textViewDetail.setText("No. " + content.getRanking());
                } else if (medal.getType() == 101 || medal.getType() == 104) {
                    viewHolder.textViewDetail.setText("");
                } else {
                    String date = Consts.getDateFormatWithType(createdTime, 0);
                    viewHolder.textViewDetail.setText(date);
                }

                viewHolder.layoutMedal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click action is read from the medal when clicked, not captured at
                        // bind time.
                        String alink = medal.getContent().getClickAction();

                        if (alink != null && !alink.isEmpty()) {
                            Log.e(TAG, ">> OM result page");
                            Context c = view.getContext();

                            // A non-empty click action is handed to UtilsMgr as an app command
                            // using the clicked view's context. A null or empty action opens the
                            // peak page with this medal instead.
                            UtilsMgr.sendMwAppCmd(c, alink);
                        }
                        else {
                            Log.e(TAG, ">> PEAK_PAGE");

                            MWMainActivity activity = (MWMainActivity) mContext;
                            activity.replaceFragment(FragUtils.FragID.PEAK_PAGE, false, true, medal);
                        }
                    }
                });
            }

        }else {
            Log.e(TAG, "content null");
        }

        if (mHeight > 0) {
            // When mHeight is positive, the icon becomes a square whose side is 80% of the width.
            // A width of 100 gives an 80 by 80 icon.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (mWidth * 0.8), (int) (mWidth * 0.8));
            viewHolder.imageViewIcon.setLayoutParams(layoutParams);
        }

        // The medal link has priority. A downloaded copy is used if one is found; otherwise the
        // image loader fetches the URL. The user-defined URL is used only when there is no medal
        // link, and it gets the server header prepended first.
        if (medalUrl != null) {
            BitmapDrawable bd = checkMedalIcon(medalUrl);
            if(bd != null){
                viewHolder.imageViewIcon.setImageDrawable(bd);
            }else {
                UtilsMgr.getImageLoader(mContext).displayImage(medalUrl,
                        viewHolder.imageViewIcon, UtilsMgr.getDisplayOptions(), null);
            }
        } else if (userDefineUrl != null) {
            UtilsMgr.getImageLoader(mContext).displayImage(Consts.addServerHeader(userDefineUrl),
                    viewHolder.imageViewIcon, UtilsMgr.getDisplayOptions(), null);
        }
        else {
            // With neither URL, or with no content at all, the icon falls back to the drawable
            // chosen by the medal type.
            viewHolder.imageViewIcon.setImageResource(medal.getTypeRes());
        }
    }

    // Returns the cached icon, or starts its download and returns null
    private BitmapDrawable checkMedalIcon(final String linkUrl){

        // The local file is looked up under the name that URLUtil guesses from the URL. If no file
        // is found, a download task is started and null is returned, so the caller loads the URL
        // through the image loader for this bind.
        String fileName = URLUtil.guessFileName(linkUrl, null, null);
        boolean isNeedDownload = !Consts.isDownloadFileExists(mContext, fileName);

        if(isNeedDownload){
            DownloadFIleNewTask task = new DownloadFIleNewTask(mContext, linkUrl);
            task.setTaskCallback(new DownloadFIleNewTask.TaskCallback() {
                @Override
                public void updateProgress(int progress) {
                    // Progress reports only matter here for logging, once they reach 99.
                    if(progress >= 99){
                        Log.e(TAG, "Download ok! >> " + linkUrl);
                    }
                }
            });
            task.execute();
        }else {
            File file = Consts.getFile(mContext, fileName);
            // If the file is gone even though the check above passed, or BitmapDrawable cannot
            // decode it, the result is null and the caller falls back to the image loader.
            if(file.exists()){
                return (BitmapDrawable) BitmapDrawable.createFromPath(file.getAbsolutePath());
            }
        }

        return null;
    }

    /**
     * Opens the mission fragment with the mission's link id. The context must be an
     * MWMainActivity.
     */
    private void toMission(String linkID) {
        Log.e(TAG, "toMission>> " + linkID);

        MWMainActivity activity = (MWMainActivity) mContext;
        activity.replaceFragment(FragUtils.FragID.MEDAL_MISSION, false, true, linkID);
    }

    /**
     * Cached child views for one card, stored as the root view's tag.
     */
    class ViewHolder {
        RelativeLayout layoutFrame;
        LinearLayout layoutMedal;
        ImageView imageViewIcon;
        RelativeLayout layoutProgress;
        MwTextView textViewContent;
        ProgressBar progressBar;
        TextView progressText;
        MwTextView textViewDetail;
    }
}
