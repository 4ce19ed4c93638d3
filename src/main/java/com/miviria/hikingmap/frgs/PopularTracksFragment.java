/*
 * Lists popular hiking tracks in a vertical RecyclerView, filtered by a spinner of peak types and
 * place labels. When the view is created, the loading panel is shown and an empty adapter is
 * attached. The spinner is then filled and GetPopularTracksTask is started. The task's callback
 * adds the results on success and hides the loading panel either way. Each spinner pick is turned
 * into a filter key by medalTypeToString and sent to one of two adapter filters, chosen by its
 * index. Tapping the back panel pops the fragment back stack.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdapterPopularTracks;
import com.miviria.hikingmap.datas.PopularTrack;
import com.miviria.hikingmap.frgs.utils.GetPopularTracksTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class PopularTracksFragment extends MWFragment {
    private static final String TAG = "PopularTracksFragment";

    private Context mContext;
    MwPref mwPref;

    private RecyclerView recyclerViewTracks;
    private LinearLayout layoutLoading;
    private LinearLayout layoutBack;
    private Spinner spinnerType;

    private ArrayList<String> medalTypes = new ArrayList<>();
    private AdapterPopularTracks adapterPopularTracks;

    public static PopularTracksFragment newInstance() {
        PopularTracksFragment fragment = new PopularTracksFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        // getActivity() must be an MWMainActivity here, or the cast throws ClassCastException.
        mwPref = ((MWMainActivity) getActivity()).getPref();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_popular_tracks, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle b) {
        super.onViewCreated(v, b);
        findViews(v);
        initViews();
    }

    @Override
    public void onResume() {
        // The fragment is registered with the host activity only while resumed, and onPause
        // removes it, so the two calls must stay paired.
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_POPULAR_TRACKS;
    }

    @Override
    public void msgDispatch(Message m) {

    }

    private void findViews(View v){
        layoutBack = v.findViewById(R.id.fragPopularTracks_back);
        recyclerViewTracks = v.findViewById(R.id.fragPopularTracks_tracks);
        layoutLoading = v.findViewById(R.id.fragPopularTracks_loading);
        spinnerType = v.findViewById(R.id.fragPopularTracks_spinner);
    }

    private void initViews(){
        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // The panel stays visible until the task's callback calls hideLoading.
        layoutLoading.setVisibility(View.VISIBLE);

        // The adapter starts empty so the list can be attached before the task returns;
        // refreshList fills it later.
        adapterPopularTracks = new AdapterPopularTracks(mContext, new ArrayList<PopularTrack>());

        // This tells RecyclerView that changes to the adapter's content do not change the list's
        // own size, so it can skip relayout of the list itself.
        recyclerViewTracks.setHasFixedSize(true);
        recyclerViewTracks.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerViewTracks.setAdapter(adapterPopularTracks);

        initSpinnerData();
        getPopularTracks();
    }

    private void initSpinnerData(){
        // The list is cleared first so that calling this again on the same fragment instance, for
        // example after its view is recreated, does not add duplicate entries.
        medalTypes.clear();
        // The order of these labels is part of the contract. Indices 0 to 6 are the default entry
        // and the peak types, and index 7 onward are place labels; filterPeak relies on this
        // split. Every label also needs a matching case in medalTypeToString.
        medalTypes.add("預設排序");
        medalTypes.add("百岳");
        medalTypes.add("小百岳");
        medalTypes.add("3000m");
        medalTypes.add("2000m");
        medalTypes.add("1000m");
        medalTypes.add("一般山頭");
        medalTypes.add("基隆市");
        medalTypes.add("臺北市");
        medalTypes.add("新北市");
        medalTypes.add("桃園市");
        medalTypes.add("新竹縣");
        medalTypes.add("新竹市");
        medalTypes.add("苗栗縣");
        medalTypes.add("臺中市");
        medalTypes.add("臺南市");
        medalTypes.add("彰化縣");
        medalTypes.add("嘉義縣");
        medalTypes.add("嘉義市");
        medalTypes.add("雲林縣");
        medalTypes.add("南投縣");
        medalTypes.add("高雄市");
        medalTypes.add("屏東縣");
        medalTypes.add("宜蘭縣");
        medalTypes.add("花蓮縣");
        medalTypes.add("臺東縣");

        // The closed spinner uses spinner_simple_text and the open list uses spinner_medal_sort;
        // both show the same medalTypes entries.
        ArrayAdapter<String> medalSortAdapter = new ArrayAdapter<>(mContext, R.layout.spinner_simple_text, medalTypes);
        medalSortAdapter.setDropDownViewResource(R.layout.spinner_medal_sort);
        spinnerType.setAdapter(medalSortAdapter);
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Every selection re-runs the filter from the chosen index, including a return to
                // the first entry.
                filterPeak(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    // Entries after the peak types are cities and filter by city name.
    private void filterPeak(int position){
        String medalType = medalTypeToString(position);

        // For example, index 3 gives the icon file name for 3000m and goes to filterStr. Index 7
        // is the first place label and goes to filterByCityStr with that same label. Index 0
        // yields null, which goes to filterStr.
        if(position > 6){
            adapterPopularTracks.filterByCityStr(medalType);
        }else {
            adapterPopularTracks.filterStr(medalType);
        }
    }

    private void getPopularTracks(){
        GetPopularTracksTask popularTracksTask = new GetPopularTracksTask(mContext);
        popularTracksTask.setTaskCallback(new GetPopularTracksTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess, ArrayList<PopularTrack> list) {
                // On failure the adapter is left untouched, but the loading panel is hidden in
                // both cases so it does not stay on screen.
                if(isSuccess){
                    refreshList(list);
                }
                hideLoading();
            }
        });
        popularTracksTask.execute();
    }

    private void refreshList(ArrayList<PopularTrack> list){
        if(adapterPopularTracks != null){
            adapterPopularTracks.add(list, true);
        }
    }

    /**
     * Peak-type labels map to icon file names, place labels map to themselves, and the first entry
     * maps to null. A label with no case would also return null. The switch reads the label stored
     * at position, so position must lie within medalTypes.
     */
    private String medalTypeToString(int position){
        String method = null;

        switch (medalTypes.get(position)){
            case "預設排序":
                method = null;
                break;
            case "百岳":
                method = "ic_peak_m_100.png";
                break;
            case "小百岳":
                method = "ic_peak_s_100.png";
                break;
            case "3000m":
                method = "ic_peak_ele_3000.png";
                break;
            case "2000m":
                method = "ic_peak_ele_2000.png";
                break;
            case "1000m":
                method = "ic_peak_ele_1000.png";
                break;
            case "一般山頭":
                method = "ic_peak_n.png";
                break;
            case "基隆市":
                method = "基隆市";
                break;
            case "臺北市":
                method = "臺北市";
                break;
            case "新北市":
                method = "新北市";
                break;
            case "桃園市":
                method = "桃園市";
                break;
            case "新竹縣":
                method = "新竹縣";
                break;
            case "新竹市":
                method = "新竹市";
                break;
            case "苗栗縣":
                method = "苗栗縣";
                break;
            case "臺中市":
                method = "臺中市";
                break;
            case "臺南市":
                method = "臺南市";
                break;
            case "彰化縣":
                method = "彰化縣";
                break;
            case "嘉義縣":
                method = "嘉義縣";
                break;
            case "嘉義市":
                method = "嘉義市";
                break;
            case "雲林縣":
                method = "雲林縣";
                break;
            case "南投縣":
                method = "南投縣";
                break;
            case "高雄市":
                method = "高雄市";
                break;
            case "屏東縣":
                method = "屏東縣";
                break;
            case "宜蘭縣":
                method = "宜蘭縣";
                break;
            case "花蓮縣":
                method = "花蓮縣";
                break;
            case "臺東縣":
                method = "臺東縣";
                break;
        }
        return method;
    }

    private void hideLoading(){
        // Posting to the main looper runs the visibility change on the UI thread, whichever thread
        // delivers the callback; the 100 ms delay only postpones the hiding.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                layoutLoading.setVisibility(View.GONE);
            }
        },100);
    }

}
