/*
 * Lists popular tracks in a RecyclerView and opens a track's peak page when its row is tapped. Two
 * lists are kept: mList holds every track, and mList2 holds the result of the last filter, by
 * medal link or by city. Rows come from mList2 whenever it is non-empty and from mList otherwise,
 * so a filter that matches nothing shows the full list. Each row's medal icon is read from a
 * downloaded file if one exists. Otherwise a download starts and the icon is loaded from its URL
 * in the meantime.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.DownloadFIleNewTask;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.Consts;

import java.io.File;
import java.util.ArrayList;

public class AdapterPopularTracks extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private final static String TAG = "AdapterPopularTracks";

    private Context mContext;
    private LayoutInflater mInflater = null;
    private ArrayList<PopularTrack> mList = null;
    /**
     * Filtered subset of mList. An empty list means no filter is in effect. Each filter call
     * replaces it with a new list.
     */
    private ArrayList<PopularTrack> mList2 = new ArrayList<>();

    private String filterStr;
    private boolean showCity = false;

    public AdapterPopularTracks (Context context, ArrayList<PopularTrack> list){
        this.mContext=context;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mList = list;
    }

    /**
     * Keeps the tracks whose medal link contains str; for example, str "gold" keeps a link ending
     * in "gold_01.png". A null str leaves mList2 empty, which returns the view to the full list.
     */
    public void filterStr(String str) {
        Log.e(TAG, "filterStr>> " + str);
        showCity = false;
        mList2 = new ArrayList<>();
        filterStr = str;

        if (str != null) {
            for (PopularTrack track : mList) {
                if (track.getMedal_link().contains(filterStr)) {
                    mList2.add(track);
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Keeps the tracks whose city contains the chosen city name. Only the names listed in the
     * switch match anything. Any other str, or a null str, leaves mList2 empty, so the full list
     * is shown. Tracks with no city are skipped before the switch.
     */
    public void filterByCityStr(String str) {
        Log.e(TAG, "filterByCityStr>> " + str);
        showCity = true;
        mList2 = new ArrayList<>();

        if(str != null) {
            filterStr = str;

            for (PopularTrack track : mList) {
                if (track.getCity() == null) {continue; }

                // Each case compares the track's city with the same text as its label, so a listed
                // name matches any city string that contains it.
                switch (filterStr) {
                    case "嘉義市":
                        if (track.getCity().contains("嘉義市")) { mList2.add(track); }
                        break;
                    case "臺北市":
                        if (track.getCity().contains("臺北市")) { mList2.add(track); }
                        break;
                    case "桃園市":
                        if (track.getCity().contains("桃園市")) { mList2.add(track); }
                        break;
                    case "臺南市":
                        if (track.getCity().contains("臺南市")) { mList2.add(track); }
                        break;
                    case "高雄市":
                        if (track.getCity().contains("高雄市")) { mList2.add(track); }
                        break;
                    case "基隆市":
                        if (track.getCity().contains("基隆市")) { mList2.add(track); }
                        break;
                    case "新竹市":
                        if (track.getCity().contains("新竹市")) { mList2.add(track); }
                        break;
                    case "臺中市":
                        if (track.getCity().contains("臺中市")) { mList2.add(track); }
                        break;
                    case "新北市":
                        if (track.getCity().contains("新北市")) { mList2.add(track); }
                        break;
                    case "宜蘭縣":
                        if (track.getCity().contains("宜蘭縣")) { mList2.add(track); }
                        break;
                    case "新竹縣":
                        if (track.getCity().contains("新竹縣")) { mList2.add(track); }
                        break;
                    case "苗栗縣":
                        if (track.getCity().contains("苗栗縣")) { mList2.add(track); }
                        break;
                    case "彰化縣":
                        if (track.getCity().contains("彰化縣")) { mList2.add(track); }
                        break;
                    case "南投縣":
                        if (track.getCity().contains("南投縣")) { mList2.add(track); }
                        break;
                    case "雲林縣":
                        if (track.getCity().contains("雲林縣")) { mList2.add(track); }
                        break;
                    case "嘉義縣":
                        if (track.getCity().contains("嘉義縣")) { mList2.add(track); }
                        break;
                    case "屏東縣":
                        if (track.getCity().contains("屏東縣")) { mList2.add(track); }
                        break;
                    case "花蓮縣":
                        if (track.getCity().contains("花蓮縣")) { mList2.add(track); }
                        break;
                    case "臺東縣":
                        if (track.getCity().contains("臺東縣")) { mList2.add(track); }
                        break;
                    default:
                        break;
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * If no list is held yet, the passed list is adopted by reference, not copied, so later add
     * calls change that same list. With clear set, the old rows are dropped before appending.
     * mList2 is not rebuilt here, so while a filter result is non-empty the rows shown stay those
     * of the last filter.
     */
    public void add(ArrayList<PopularTrack> mList, boolean clear){
        if (this.mList == null){
            this.mList = mList;
        } else {
            if (clear) {
                this.mList.clear();
            }
            if (mList != null) {
                this.mList.addAll(mList);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count uses the same rule as onBindViewHolder: the filtered list when it has entries,
        // otherwise the full list. The two must agree, or binding would index past the end of the
        // list.
        if (mList2.size() > 0) {
            return mList2.size();
        } else {
            return (mList !=null?mList.size():0);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        protected LinearLayout layoutFrame;
        protected TextView textViewIdx;
        protected TextView textViewName;
        protected TextView textViewCnt;
        protected ImageView imageViewMedal;

        public ViewHolder(View view) {
            super(view);

            this.layoutFrame = (LinearLayout) view.findViewById(R.id.itemViewPopularTrack_frame);
            this.textViewIdx = (TextView) view.findViewById(R.id.itemViewPopularTrack_id);
            this.textViewName = (TextView) view.findViewById(R.id.itemViewPopularTrack_name);
            this.textViewCnt = (TextView) view.findViewById(R.id.itemViewPopularTrack_cnt);
            this.imageViewMedal = (ImageView) view.findViewById(R.id.itemViewPopularTrack_icon);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.item_view_popular_tracks, parent, false);
        ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolder){
            PopularTrack item = null;

            if (mList2.size() > 0)
                item = mList2.get(position);
            else
                item = mList.get(position);

            final String IDENTIFY = item.getLinkId();
            ViewHolder vh = (ViewHolder)holder;

            // UI
            vh.textViewIdx.setText("No." + (position+1));

            showCity = true;
            // Name and city are joined as name(city); for example, a medal named Peak in city X
            // reads "Peak(X)". A null city prints as "null" through string concatenation.
            String str = item.getMedal_name() + "(" +  item.getCity()+ ")";
            vh.textViewName.setText(str);
            vh.textViewCnt.setText(item.getCnt());
            String iconUrl = item.getMedal_link();
            updateMedalIcon(vh.imageViewMedal, iconUrl);

            // IDENTIFY is captured at each bind, so a recycled row's click opens the track that
            // row currently shows.
            vh.layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toPeakPage(IDENTIFY);
                }
            });
        }
    }

    /**
     * mContext must be an MWMainActivity, or the cast throws when a row is tapped. The track's
     * link id is passed on to the peak page fragment.
     */
    private void toPeakPage(String IDENTIFY) {
        Log.e(TAG, ">> PEAK_PAGE");
        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.PEAK_PAGE, false, true, IDENTIFY);
    }

    /**
     * Uses the locally stored medal file when checkMedalIcon can decode one. Otherwise the image
     * loader fetches the icon from the URL with the shared display options.
     */
    private void updateMedalIcon(ImageView imgView, String url) {
        BitmapDrawable bmDraw = checkMedalIcon(url);

        // update imageview
        if (bmDraw != null) {
            imgView.setImageDrawable(bmDraw);
        } else {
            UtilsMgr.getImageLoader(mContext).displayImage(url, imgView, UtilsMgr.getDisplayOptions(), null);
        }
    }

    // check medal file is exists
    private BitmapDrawable checkMedalIcon(final String url) {
        // The local file is looked up by a name guessed from the URL alone, with no content
        // disposition or MIME type to guide the guess.
        String fName = URLUtil.guessFileName(url, null, null);

        // When the file is absent, a background download starts and null is returned at once, so
        // this bind falls back to the loader. A later bind, after the download finishes, reads the
        // file. Each bind made while the file is still missing starts another download.
        if (!Consts.isDownloadFileExists(mContext, fName)) {
            // download medal
            DownloadFIleNewTask dfTask = new DownloadFIleNewTask(mContext, url);
            dfTask.setTaskCallback(new DownloadFIleNewTask.TaskCallback() {
                @Override
                public void updateProgress(int progress) {
                    // Progress is only logged; the row is not refreshed when the download
                    // completes.
                    if (progress >= 99) {
                        Log.e(TAG, "Download ok! >> " + url);
                    }
                }
            });
            dfTask.execute();
        } else {
            File downloadFile = Consts.getFile(mContext, fName);

            // The file is checked again before decoding. If it is missing, or createFromPath
            // cannot build a drawable, the result is null and the URL path is used.
            if (downloadFile.exists()) {
                BitmapDrawable bmImg = (BitmapDrawable) BitmapDrawable.createFromPath(downloadFile.getAbsolutePath());
                return bmImg;
            }
        }

        return null;
    }

}
