/*
 * Shows a peak's page: its name, medal icon, summary lines, a map marker, the user's records and
 * ranking boxes. One of three factories builds it, either from an existing Medal or from a peak
 * id. initViews then sizes the icon, wires click handlers, sets up the records list and starts a
 * summary task and a ranking task. Their callbacks parse JSON strings: parsePeakSummary fills in
 * the name, summary text, icon, map, owner box and records, then hides the loading layout, while
 * parseRankList adds year and month ranking boxes to layoutRankList. The medal field is shared
 * state, and the summary parse gives it content when it started without any.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdapterMedalRecords;
import com.miviria.hikingmap.datas.Medal;
import com.miviria.hikingmap.datas.MedalOwner;
import com.miviria.hikingmap.datas.MedalRecord;
import com.miviria.hikingmap.frgs.utils.DownloadFIleNewTask;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GMapFragment;
import com.miviria.hikingmap.frgs.utils.GetOsmRankingTask;
import com.miviria.hikingmap.frgs.utils.GetOsmSummaryTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.MedalBoxView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeakPageFragment extends MWFragment{

    private static final String TAG = PeakPageFragment.class.getSimpleName();

    private LinearLayout layoutBack;
    private LinearLayout layoutPeakFrame;
    private TextView textViewPeakName;
    private TextView textViewPeakSummary;
    private ImageView imageViewIcon;
    private RecyclerView recyclerViewRecords;
    private LinearLayout layoutLoading;
    private TextView textViewRecordHeader;
    private LinearLayout layoutRecords;
    private LinearLayout layoutRankYearAll;

    private Context mContext;

    private AdapterMedalRecords adapterMedalRecords;

    /**
     * Taken from MWMainActivity in onAttach; initViews needs it for the user id and the display
     * width.
     */
    MwPref mwPref;
    private Medal medal;

    /**
     * medalOwnersYear also decides where parseRankList inserts the month box.
     */
    private ArrayList<MedalOwner> medalOwnersYear;
    private ArrayList<MedalOwner> medalOwnersMonth;

    /**
     * True only when built by newInstanceMapPeak; it is passed to both tasks and chooses between
     * the two records screens.
     */
    private boolean isPeak = false;
    /**
     * Icon size in pixels, computed in initViews before any call to updateMedalIcon; while either
     * is zero, updateMedalIcon keeps the layout's own size.
     */
    int medalWidth;
    int medalHeight;
    /**
     * The icon width is the display width divided by this value, and the icon height is that width
     * times SPLIT_MEDAL_H.
     */
    private static final int SPLIT_MEDAL = 5;
    private static final double SPLIT_MEDAL_H = 1.2d;

    /**
     * Stays null until initMap runs; showMap only logs while it is null.
     */
    private GMapFragment gMapFragment = null;
    private LinearLayout layoutRankList;

    /**
     * Set only by the two id-based factories; when set, initViews uses the current user as the
     * query id and leaves the name and icon to the summary reply.
     */
    private String targetId;
    /**
     * The "y" object from the ranking reply, handed to the ranking screen when the year-all row is
     * tapped; it is null until that reply arrives.
     */
    private JSONObject objectYears;
    /**
     * Peak position from the summary reply; toPeak prefers it over the medal content's
     * coordinates.
     */
    private LatLng peakLatLng;

    public PeakPageFragment(){

    }

    /**
     * Wraps a medal that already has content, so its name and icon link can be shown before any
     * reply arrives.
     */
    public static PeakPageFragment newInstance(Medal medal){
        Log.e(TAG, "newInstance");
        PeakPageFragment fragment = new PeakPageFragment();
        fragment.medal = medal;
        return fragment;
    }

    /**
     * Builds a medal of type 300 without content from a string id; Long.parseLong throws
     * NumberFormatException if peakId is not a decimal number.
     */
    public static PeakPageFragment newInstanceMapMedal(String peakId){
        Log.e(TAG, "newInstanceMapMedal");
        PeakPageFragment fragment = new PeakPageFragment();
        fragment.medal = new Medal();
        fragment.medal.setLinkId(Long.parseLong(peakId));
        fragment.medal.setType(300);
        fragment.targetId = peakId;
        return fragment;
    }

    /**
     * Same as newInstanceMapMedal but takes a numeric id, and sets isPeak so that both tasks get
     * true and the records row opens PEAK_RECORDS_USE_DEFINE_ID.
     */
    public static PeakPageFragment newInstanceMapPeak(long peakId){
        Log.e(TAG, "newInstanceMapPeak");
        PeakPageFragment fragment = new PeakPageFragment();
        fragment.medal = new Medal();
        fragment.medal.setLinkId(peakId);
        fragment.medal.setType(300);
        fragment.targetId = String.valueOf(peakId);
        fragment.isPeak = true;

        return fragment;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        mwPref = ((MWMainActivity)getActivity()).getPref();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_peak_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    private void findViews(View view){
        layoutBack = view.findViewById(R.id.fragPeakPage_back);
        layoutPeakFrame = view.findViewById(R.id.fragPeakPage_peakFrame);
        textViewPeakName = view.findViewById(R.id.fragPeakPage_peakName);
        textViewPeakSummary = view.findViewById(R.id.fragPeakPage_peakSummary);
        imageViewIcon = view.findViewById(R.id.fragPeakPage_icon);
        recyclerViewRecords = view.findViewById(R.id.fragPeakPage_ridList);
        textViewRecordHeader = view.findViewById(R.id.fragPeakPage_recordHeader);
        layoutLoading = view.findViewById(R.id.fragPeakPage_loading);
        layoutRecords = view.findViewById(R.id.fragPeakPage_records);
        layoutRankYearAll = view.findViewById(R.id.fragPeakPage_rankYearAll);
        layoutRankList = view.findViewById(R.id.fragPeakPage_rankList);
    }

    private void initViews(){
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        String myUid = mwPref.getUid();
        // For id-based pages the current user counts as the owner, so the peak frame stays visible
        // whenever a uid is stored.
        if(targetId != null){
            medal.setQueryId(myUid);
        }

        String queryId = medal.getQueryId();
        Log.e(TAG, "myUid: " + myUid + ", queryId: " + queryId);
        // Example: a medal whose query id is another user's uid hides the frame, so toPeak cannot
        // be reached from that page.
        if(myUid == null || queryId == null || !myUid.equals(queryId)) layoutPeakFrame.setVisibility(View.GONE);
        layoutLoading.setVisibility(View.VISIBLE);

        if(targetId != null){
            // The id-based factories give no content, so the name stays blank until
            // parsePeakSummary sets it.
            textViewPeakName.setText("");
        } else {
            textViewPeakName.setText(medal.getContent().getMedalName());
        }

        float displayWidth = mwPref.getDisplayWidth();

        // Example: a display width of 360 gives 72 dp; if that converts to 216 px, the height is
        // (int)(216 × 1.2) = 259. Both must be set before updateMedalIcon runs below.
        medalWidth = (int)mwPref.convertDpToPixel(displayWidth/SPLIT_MEDAL);
        medalHeight = (int)(medalWidth * SPLIT_MEDAL_H);
        initAdapter();

        // Read once here; the click handler sends this id to the records screen.
        Long linkId = medal.getLinkId();
        Log.e(TAG, "linkId: " + linkId + ", isPeak: " + isPeak);
        layoutRecords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isPeak){
                    ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.PEAK_RECORDS_USE_DEFINE_ID, false, true, linkId);
                } else {
                    ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.PEAK_RECORDS, false, true, linkId);
                }
            }
        });

        // Only medals that arrived with content have an icon link at this point; id-based pages
        // get theirs from the summary reply.
        if(targetId == null){
            Medal.Content content = medal.getContent();
            if(content != null){
                String link = content.getMedalLink();
                updateMedalIcon(link);
            }
        }

        // Created before the tasks start so that parsePeakSummary has a list to add records to.
        adapterMedalRecords = new AdapterMedalRecords(mContext, new ArrayList<MedalRecord>());
        recyclerViewRecords.setHasFixedSize(true);
        recyclerViewRecords.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        recyclerViewRecords.setAdapter(adapterMedalRecords);
        recyclerViewRecords.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        // Both requests use the medal's link id, and the summary request also sends type 300 and
        // the query id. The replies may arrive in either order, which changes where the boxes end
        // up in layoutRankList.
        getOsmSummary(medal.getLinkId(), 300, queryId);
        getOsmRankList(medal.getLinkId());

        // Runs after the tasks start; if a summary reply reached showMap before this, the marker
        // would be skipped and only logged.
        initMap();

        layoutPeakFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toPeak();
            }
        });
    }

    /**
     * Opens the map screen at the peak. It does nothing while the medal has no content, which on
     * id-based pages lasts until the summary reply names the peak.
     */
    private void toPeak(){
        if(medal.getContent() == null) return;

        LatLng location = peakLatLng != null ? peakLatLng : new LatLng(medal.getContent().getLat(),
                medal.getContent().getLon());
        Log.e(TAG, "toPeak>> " + location);

        ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.MAP, false, true, location);
    }

    /**
     * The parameter named userId receives the medal's link id from initViews.
     */
    private void getOsmRankList(long userId){
        GetOsmRankingTask task = new GetOsmRankingTask(mContext, userId, isPeak);
        task.setTaskCallback(new GetOsmRankingTask.TaskCallback() {
            @Override
            public void onFinish(boolean status, String obj) {
                if(status){
                    parseRankList(obj);
                }
            }
        });
        task.execute();
    }

    /**
     * "show_y" and "show_ym" pick which entry to read from the "y" and "ym" objects; a missing key
     * stays 0, and then only an entry named "0" would be used.
     */
    private void parseRankList(String obj){
        try {
            JSONObject object = new JSONObject(obj);
            int keyYear = 0;
            int keyMonth = 0;
            if(!object.isNull("show_y")) keyYear = object.getInt("show_y");
            if(!object.isNull("show_ym")) keyMonth = object.getInt("show_ym");

            if(!object.isNull("y")){
                JSONObject objectYear = object.getJSONObject("y");
                // Kept even when no entry matches keyYear, so the year-all screen still receives
                // every year.
                objectYears = objectYear;

                Log.e(TAG, "keyYear>> " + keyYear);

                String title = String.format("%d排名", keyYear);
                if(!objectYear.isNull(String.valueOf(keyYear))){
                    ArrayList<MedalOwner> yearArr = MedalOwner.getInstances(objectYear.getString(String.valueOf(keyYear)));
                    for(MedalOwner medalOwner : yearArr){
                        medalOwner.setTitle(title);
                    }
                    Log.e(TAG, "year arr: " + yearArr.size());

                    medalOwnersYear = yearArr;

                    MedalBoxView medalBoxView = new MedalBoxView(mContext, null, title, yearArr);
                    // The year box goes to the top of the ranking list.
                    layoutRankList.addView(medalBoxView, 0);
                }
            }

            if(!object.isNull("ym")){
                JSONObject objectYearMonth = object.getJSONObject("ym");

                Log.e(TAG, "keyMonth>> " + keyMonth);

                // The title splits keyMonth with /100 and %100, so 202405 gives year 2024 and
                // month 5.
                String title = String.format("%d年%d月份排名", (keyMonth/100), (keyMonth % 100));
                if(!objectYearMonth.isNull(String.valueOf(keyMonth))){
                    ArrayList<MedalOwner> monthArr = MedalOwner.getInstances(objectYearMonth.getString(String.valueOf(keyMonth)));
                    for(MedalOwner medalOwner : monthArr){
                        medalOwner.setTitle(title);
                    }
                    Log.e(TAG, "month arr: " + monthArr.size());

                    medalOwnersMonth = monthArr;

                    MedalBoxView medalBoxView = new MedalBoxView(mContext, null, title, monthArr);
                    // Placed right after the year box when one was added, otherwise at the top;
                    // the owner box from parsePeakSummary is appended, so it ends up after both.
                    layoutRankList.addView(medalBoxView, medalOwnersYear != null ? 1 : 0);
                }
            }

        } catch (JSONException e){
            // A malformed reply stops parsing at the failing field, and boxes already added stay
            // in the list.
            e.printStackTrace();
        }
    }

    private void getOsmSummary(long linkId, int linkType, String userId){
        GetOsmSummaryTask task = new GetOsmSummaryTask(mContext, linkId, linkType, userId, isPeak);
        task.setTaskCallback(new GetOsmSummaryTask.TaskCallback() {
            @Override
            public void onFinish(boolean status, String obj) {
                if(status){
                    parsePeakSummary(obj);
                }
            }
        });
        task.execute();
    }

    private void initAdapter() {
        layoutRankYearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.PEAK_RANKING, false, true, objectYears);
            }
        });
    }

    /**
     * Fills the page from the summary reply; each section is optional and is skipped when its key
     * is missing or null.
     */
    private void parsePeakSummary(String obj){
        try {
            JSONObject jsonObject = new JSONObject(obj);
            if(!jsonObject.isNull("user_name")){
                String userName = jsonObject.getString("user_name");
                textViewRecordHeader.setText(userName + " 的" + mContext.getString(R.string.tab_race_record));
            }
            if(!jsonObject.isNull("summary")){
                JSONObject summaryObj = jsonObject.getJSONObject("summary");
                if(!summaryObj.isNull("node_name")){
                    String nodeName = summaryObj.getString("node_name");
                    // Id-based pages start without content, so content is created here; toPeak and
                    // the owner titles later read the name from it.
                    if(medal.getContent() == null){
                        medal.setContent(new Medal.Content());
                    }
                    medal.getContent().setMedalName(nodeName);

                    textViewPeakName.setText(nodeName);
                    // The city goes on the current line; each tag below starts a new line.
                    if(!summaryObj.isNull("city"))
                        updatePeakSummary("城市: " + summaryObj.getString("city"), false);

                    if(!summaryObj.isNull("medal_link")){
                        updateMedalIcon(summaryObj.getString("medal_link"));
                    }

                    if(!summaryObj.isNull("tags")){
                        JSONArray jsonArray = summaryObj.getJSONArray("tags");
                        for(int i = 0; i < jsonArray.length(); i++){
                            JSONObject obj1 = jsonArray.getJSONObject(i);

                            Iterator<String> keys = obj1.keys();
                            while(keys.hasNext()){
                                String key = keys.next();
                                Object value = obj1.get(key);

                                // The "ele" tag gets its own label and a unit suffix; every other
                                // tag is shown as key: value.
                                if(key.equals("ele")){
                                    key = "高度";
                                    value = value + "公尺";
                                }

                                updatePeakSummary(key + ": " + value, true);
                            }
                        }
                    }

                    // The map marker and peakLatLng need all three fields; if any is missing,
                    // toPeak falls back to the content's coordinates.
                    if(!summaryObj.isNull("osm_lat") && !summaryObj.isNull("osm_lon") &&
                            !summaryObj.isNull("osm_peak_id")){

                        Location location = new Location("mw_provider");
                        location.setLatitude(summaryObj.getDouble("osm_lat"));
                        location.setLongitude(summaryObj.getDouble("osm_lon"));
                        peakLatLng = new LatLng(location.getLatitude(), location.getLongitude());

                        showMap(location, summaryObj.getLong("osm_peak_id"), nodeName);
                    }
                }
            }

            if(!jsonObject.isNull("user_list")){
                ArrayList<MedalOwner> userArr = MedalOwner.getInstances(jsonObject.getString("user_list"));
                Log.e(TAG, "userArr: " + userArr.size());

                // Each owner gets the peak name as title; content is created first if the summary
                // had no node_name.
                for(MedalOwner medalOwner : userArr){
                    if(medal.getContent() == null) medal.setContent(new Medal.Content());
                    medalOwner.setTitle(medal.getContent().getMedalName());
                }

                medal.setMedalOwners(userArr);

                MedalBoxView medalBoxView = new MedalBoxView(mContext, null, "登頂排名" , userArr);
                // Appended, so it follows any ranking boxes already in the list.
                layoutRankList.addView(medalBoxView);
            }

            if(!jsonObject.isNull("records")){
                ArrayList<MedalRecord> medalRecordArr = MedalRecord.getInstances(jsonObject.getString("records"));

                if(adapterMedalRecords != null) adapterMedalRecords.add(medalRecordArr, true);
            }

        } catch (JSONException e){
            e.printStackTrace();
        }

        // This runs after a JSON error too, so every successful reply hides the loading layout,
        // 100 ms later on the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                layoutLoading.setVisibility(View.GONE);
            }
        }, 100);
    }

    private void showMap(Location location, long peakId, String name){

        Log.e(TAG, "showMap>> " + location + ", " + name);
        if(gMapFragment != null){
            gMapFragment.showLocation(location, peakId, name);
        } else {
            Log.e(TAG, "showMap>> null");
        }
    }

    private void updatePeakSummary(String summary, boolean isNewLine){
        // Appends rather than replaces; for example, a city and two tags give three lines.
        if(isNewLine) textViewPeakSummary.setText(textViewPeakSummary.getText() + "\n");
        textViewPeakSummary.setText(textViewPeakSummary.getText() + summary);
    }

    private void updateMedalIcon(String medalLink){
        // Resizes the image only when initViews has computed both dimensions.
        if(medalWidth > 0 & medalHeight > 0){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(medalWidth, medalHeight);
            imageViewIcon.setLayoutParams(params);
        }

        // A locally stored copy is shown directly; otherwise the image loader fetches the URL
        // while checkMedalIcon downloads the file for later visits.
        final BitmapDrawable checkDrawable = checkMedalIcon(medalLink);
        if(checkDrawable != null){
            imageViewIcon.setImageDrawable(checkDrawable);
        } else {
            UtilsMgr.getImageLoader(mContext).displayImage(medalLink, imageViewIcon, UtilsMgr.getDisplayOptions(), null);
        }
    }

    private BitmapDrawable checkMedalIcon(final String iconPath){
        // The file name is guessed from the URL alone, so two links ending in the same name map to
        // one file.
        String fileName = URLUtil.guessFileName(iconPath, null, null);

        // First visit: starts the download and returns null, so the caller falls back to the image
        // loader; the callback only logs once progress reaches 99 or more.
        if(!Consts.isDownloadFileExists(mContext, fileName)){
            DownloadFIleNewTask task = new DownloadFIleNewTask(mContext, iconPath);
            task.setTaskCallback(new DownloadFIleNewTask.TaskCallback() {
                @Override
                public void updateProgress(final int progress) {
                    if(progress >= 99){
                        Log.e(TAG, "Download ok! >> "+ iconPath);
                    }
                }
            });
            task.execute();
            return null;
        } else {
            File file = Consts.getFile(mContext, fileName);
            // Returns null if no file is at this path, and createFromPath also gives null when the
            // file cannot be decoded.
            if(file.exists()){
                return ((BitmapDrawable) BitmapDrawable.createFromPath(file.getAbsolutePath()));
            }
            return null;
        }
    }

    private void initMap(){
        FragmentManager fragmentManager = getChildFragmentManager();
        // Reuses a map fragment already held by the child manager, for example one restored after
        // recreation, instead of adding a second one.
        SupportMapFragment mapFrag = (SupportMapFragment) fragmentManager.findFragmentById(R.id.fragPeakPage_map);
        if(mapFrag == null){
            mapFrag = new SupportMapFragment();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.fragPeakPage_map, mapFrag).commit();
        }

        if(mapFrag != null){
            // commit is asynchronous, so the map fragment may not be attached yet when it is
            // wrapped here.
            gMapFragment = new GMapFragment(mContext, mapFrag);
            gMapFragment.createEndMarker(true);
        } else {
            Log.e(TAG, "map null");
        }
    }

    @Override
    public int msgId() {
        // PAGE_ID_PEAK identifies this page for message dispatch, and msgDispatch below ignores
        // every message.
        return PageConsts.PAGE_ID_PEAK;
    }

    @Override
    public void msgDispatch(Message msg) {

    }
}
