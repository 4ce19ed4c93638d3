/*
 * Builds a user's medal page: a profile header, hiking summary figures, a border chosen by climb
 * count, a layered city image, a grid of medals and two rows of mission medals. The user shown
 * depends on which newInstance variant set medalOwner, climbPhoto or userBasicInfo; if none is
 * set, the signed-in user's uid and cached medals from MwPref are used. initViews reads mwPref,
 * which onAttach sets only when the host is an MWMainActivity. initViews then starts three async
 * tasks (city summary, hiking summary, medals), and their callbacks fill the views, falling back
 * to data stored in MwPref when online data is missing. A broadcast receiver re-sorts the grid on
 * "ACTION_REFRESH_MEDALS" and is registered only while the fragment is active.
 */
package com.miviria.hikingmap.frgs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.connects.mwapiv1.MwBase;
import com.miviria.hikingmap.datas.AdapterMedalData;
import com.miviria.hikingmap.datas.ClimbPhoto;
import com.miviria.hikingmap.datas.Medal;
import com.miviria.hikingmap.datas.MedalOwner;
import com.miviria.hikingmap.datas.UserBasicInfo;
import com.miviria.hikingmap.datas.UserProfile;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GetHikingSummaryTask;
import com.miviria.hikingmap.frgs.utils.GetMedalNewTask;
import com.miviria.hikingmap.frgs.utils.GetOsmCitySummaryTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.MwTextView;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.internets.GdInternet;
import com.miviria.hikingmap.utils.ios.GdFile;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;
import com.miviria.hikingmap.views.MedalView;
import com.miviria.hikingmap.views.utils.WarpLinearLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedalFragmentNew extends MWFragment {
    private static final String TAG = "MedalFragmentNew";

    /**
     * Set in onAttach and used for image loading, task construction and receiver registration, and
     * cast to MWMainActivity in the click handlers.
     */
    private Context mContext;
    private RecyclerView layoutMedals;
    private ImageView imageViewBorder;
    private BezelImageView imageViewProfile;
    private MwTextView textViewUserName;

    private RelativeLayout layoutTop;
    private LinearLayout layoutBack;
    private LinearLayout layoutMission;
    private LinearLayout layoutMissionContinued;
    private LinearLayout layoutLoading;
    /**
     * The first row gets completed mission, VIP and OM medals; the continued row gets only
     * missions whose completed flag is not 1 (see refreshMissions).
     */
    private WarpLinearLayout layoutMissionMedals, layoutMissionMedalsContinued;

    /**
     * Created inside a runnable posted by initAdapter, so it stays null until that runnable has
     * run on the main thread.
     */
    private AdapterMedalData adapterMedalData;

    private TextView textViewClimbTimes;
    private TextView textViewPeaks;
    private TextView textViewPeaksN;
    private TextView textViewPeaksM;
    private LinearLayout layoutSummary;
    private MwTextView textViewFitness;
    private MwTextView textViewWeekTss;
    private LinearLayout layoutFitnessWeekTss;
    /**
     * Assigned only in onAttach when the host context is an MWMainActivity; for any other host it
     * stays null.
     */
    MwPref mwPref;

    /**
     * Filled only in the signed-in-user branch of initViews, from MwPref's cached personal medals.
     * For other users it stays null, so initAdapter starts with an empty adapter and medals arrive
     * later through refreshMedalsNew.
     */
    ArrayList<Medal> userMedals = null;
    /**
     * Each newInstance variant sets at most one of these three. initViews checks medalOwner first,
     * then climbPhoto, then userBasicInfo.
     */
    private MedalOwner medalOwner = null;
    private ClimbPhoto climbPhoto = null;
    private UserBasicInfo userBasicInfo = null;

    /**
     * Used both as the number of grid columns and as the divisor of the display width for one
     * medal. For example, a display width of 360 gives 90 per medal before the dp-to-pixel
     * conversion.
     */
    private final static int SPLIT_MEDAL = 4;
    /**
     * Height-to-width ratio: a medal 270 px wide becomes (int)(270 * 1.2) = 324 px tall.
     */
    private final static double SPLIT_MEDAL_H = 1.2;

    /**
     * Computed once in initViews and passed to the adapter and to every MedalView, so grid and
     * mission medals share one size.
     */
    int medalWidth, medalHeight;
    /**
     * Created lazily by getUiReceiver. Its isRegister flag lets onResume and onPause skip
     * registering twice or unregistering when it is not registered.
     */
    private UiReceiver uiReceiver;

    private ImageView imageViewOsmCity;

    /**
     * Indexed by city_code - 1, so codes 1 to 20 map to osm_city_1 through osm_city_20.
     * parseSummary and getCityDrawable both check a code against this length before indexing.
     */
    private final int[] mResCity = {
            R.drawable.osm_city_1,
            R.drawable.osm_city_2,
            R.drawable.osm_city_3,
            R.drawable.osm_city_4,
            R.drawable.osm_city_5,
            R.drawable.osm_city_6,
            R.drawable.osm_city_7,
            R.drawable.osm_city_8,
            R.drawable.osm_city_9,
            R.drawable.osm_city_10,
            R.drawable.osm_city_11,
            R.drawable.osm_city_12,
            R.drawable.osm_city_13,
            R.drawable.osm_city_14,
            R.drawable.osm_city_15,
            R.drawable.osm_city_16,
            R.drawable.osm_city_17,
            R.drawable.osm_city_18,
            R.drawable.osm_city_19,
            R.drawable.osm_city_20
    };

    /**
     * Return whichever source object the factory stored. Each is null when a different newInstance
     * variant or a null argument was used.
     */
    public MedalOwner getMedalOwner() {
        return medalOwner;
    }

    public ClimbPhoto getClimbPhoto() {
        return climbPhoto;
    }

    public UserBasicInfo getUserBasicInfo() {
        return userBasicInfo;
    }

    /**
     * Leaves all three source fields null, so initViews shows the signed-in user.
     */
    public static MedalFragmentNew newInstance() {
        return new MedalFragmentNew();
    }

    public static MedalFragmentNew newInstance(UserBasicInfo userBasicInfo) {
        MedalFragmentNew medalFragment = new MedalFragmentNew();
        // A null argument leaves the field unset, so the result behaves the same as newInstance().
        if (userBasicInfo != null) {
            medalFragment.userBasicInfo = userBasicInfo;
        }
        return medalFragment;
    }

    public static MedalFragmentNew newInstance(MedalOwner medalOwner) {
        MedalFragmentNew medalFragment = new MedalFragmentNew();
        if (medalOwner != null) {
            medalFragment.medalOwner = medalOwner;
        }
        return medalFragment;
    }

    public static MedalFragmentNew newInstance(ClimbPhoto climbPhoto) {
        MedalFragmentNew medalFragment = new MedalFragmentNew();
        if (climbPhoto != null) {
            medalFragment.climbPhoto = climbPhoto;
        }
        return medalFragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        mContext = context;

        // Only an MWMainActivity host provides MwPref; initViews dereferences mwPref
        // unconditionally.
        if (mContext instanceof MWMainActivity)
            mwPref = ((MWMainActivity)mContext).getPref();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.frag_medal_new, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // findViews must run first because initViews dereferences every view it looks up.
        findViews(view);
        initViews();
    }

    private UiReceiver getUiReceiver() {
        if (uiReceiver == null) {
            uiReceiver = new UiReceiver();
        }
        return uiReceiver;
    }

    /**
     * Non-static inner class, so onReceive can call sortMedals on the enclosing fragment.
     */
    public class UiReceiver extends BroadcastReceiver {
        public boolean isRegister = false;
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter built in initReceiver lists only "ACTION_REFRESH_MEDALS", so this single
            // case covers every intent the receiver is given.
            switch (intent.getAction()) {
                case "ACTION_REFRESH_MEDALS":
                    // The sort key is carried in an extra named like the action and defaults to 0
                    // when absent.
                    int sortRes = intent.getIntExtra("ACTION_REFRESH_MEDALS", 0);
                    Log.e(TAG, "sortMedals 1>> " + sortRes);
                    sortMedals(sortRes);
                    break;
            }
        }
    }

    /**
     * Last sort key applied to the adapter. Starting at -1 means the first broadcast always sorts,
     * even when its key is 0.
     */
    int tempSort = -1;
    private void sortMedals(int sort) {
        Log.e(TAG, "sortMedals new>> " + sort + ", old>> " + tempSort);

        // A repeated broadcast with the same key is ignored, so the adapter is not re-sorted
        // needlessly.
        if (tempSort != sort) {
            tempSort = sort;
            adapterMedalData.sortBy(tempSort);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);

        // On first display, initViews has already registered the receiver, so isRegister is true
        // and nothing happens here. After onPause has unregistered it, this registers it again.
        if (uiReceiver != null && !uiReceiver.isRegister) {
            initReceiver();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);

        if (uiReceiver != null && uiReceiver.isRegister) {
            // getUiReceiver returns the same instance that initReceiver registered, since
            // uiReceiver is non-null here.
            getActivity().unregisterReceiver(getUiReceiver());
            uiReceiver.isRegister = false;
        }
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_MEDAL_NEW;
    }

    /**
     * Every lookup searches the inflated frag_medal_new view, including the ids prefixed
     * homeFrag_.
     */
    private void findViews(View view) {
        layoutMission = view.findViewById(R.id.fragMedalNew_missionLayout);
        layoutMissionMedals = view.findViewById(R.id.fragMedalNew_missionMedals);
        layoutMissionContinued = view.findViewById(R.id.fragMedalNew_missionContinuedLayout);
        layoutMissionMedalsContinued = view.findViewById(R.id.fragMedalNew_missionContinuedMedals);
        layoutMedals = view.findViewById(R.id.fragMedalNew_content);
        layoutLoading = view.findViewById(R.id.fragMedalNew_loading);
        imageViewBorder = view.findViewById(R.id.fragMedalNew_border);
        imageViewProfile = view.findViewById(R.id.fragMedalNew_profileImage);
        textViewUserName = view.findViewById(R.id.fragMedalNew_profileText);
        layoutTop = view.findViewById(R.id.fragMedalNew_topBar);
        layoutBack = view.findViewById(R.id.fragMedalNew_back);
        textViewClimbTimes = view.findViewById(R.id.fragMedalNew_climbTimes);
        textViewPeaks = view.findViewById(R.id.fragMedalNew_peaks);
        textViewPeaksN = view.findViewById(R.id.fragMedalNew_peaksN);
        textViewPeaksM = view.findViewById(R.id.fragMedalNew_peaksM);

        layoutSummary = view.findViewById(R.id.fragMedalNew_summary);

        textViewFitness = view.findViewById(R.id.homeFrag_fitnessIndexValue);
        textViewWeekTss = view.findViewById(R.id.homeFrag_weeklyScoreValue);
        layoutFitnessWeekTss = view.findViewById(R.id.homeFrag_fitnessAndWeeklyScoreLayout);

        imageViewOsmCity = view.findViewById(R.id.fragMedalNew_osmSummaryCity);
    }

    private void initViews() {
        // Both mission rows receive setGrivate(1) before any medal view is added to them.
        layoutMissionMedals.setGrivate(1);
        layoutMissionMedalsContinued.setGrivate(1);

        // Hidden by default; each branch below that shows another user's page makes it visible
        // again, along with the back button.
        layoutTop.setVisibility(View.GONE);

        // The display width comes from MwPref and is treated as dp, then converted to pixels on
        // the next line.
        float width = mwPref.getDisplayWidth() / (float) SPLIT_MEDAL;

        medalWidth = (int)mwPref.convertDpToPixel(width);
        medalHeight = (int)(medalWidth * SPLIT_MEDAL_H);

        // Registered here rather than in onResume, because on first display onResume runs after
        // onViewCreated and checks isRegister.
        initReceiver();

        String uid = null;

        if (medalOwner != null) {
            uid = String.valueOf(medalOwner.getUid());
            layoutTop.setVisibility(View.VISIBLE);

            UtilsMgr.getImageLoader(mContext).displayImage(medalOwner.getUserIcon(), imageViewProfile, UtilsMgr.getDisplayOptions(), null);
            // With isBlock false and a non-null uid, the label reads name@uid.
            updateUserNameWithBlockStatus(medalOwner.getUserName(), String.valueOf(medalOwner.getUid()), false);

            // Back pops the fragment back stack and returns to whatever page opened this one.
            layoutBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });

            Log.e(TAG, "initAdapter>> " + userMedals);
            // userMedals is still null in this branch, so the grid starts empty and the loading
            // view stays until refreshMedalsNew hides it.
            initAdapter();

        } else if (climbPhoto != null) {
            uid = String.valueOf(climbPhoto.getUserId());
            layoutTop.setVisibility(View.VISIBLE);

            UtilsMgr.getImageLoader(mContext).displayImage(climbPhoto.getIconPath(), imageViewProfile, UtilsMgr.getDisplayOptions(), null);
            updateUserNameWithBlockStatus(climbPhoto.getUserName(), String.valueOf(climbPhoto.getUserId()), false);

            layoutBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });

            initAdapter();

        } else if (userBasicInfo != null) {
            uid = String.valueOf(userBasicInfo.getUid());
            layoutTop.setVisibility(View.VISIBLE);

            UtilsMgr.getImageLoader(mContext).displayImage(userBasicInfo.getIcon(), imageViewProfile, UtilsMgr.getDisplayOptions(), null);
            updateUserNameWithBlockStatus(userBasicInfo.getName(), String.valueOf(userBasicInfo.getUid()), false);

            layoutBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });

            initAdapter();
        } else {
            // Signed-in user: uid comes from MwPref. The header and grid are filled in a posted
            // runnable, so the tasks started below are launched before the cached medals are read.
            uid = mwPref.getUid();

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    userMedals = mwPref.getPersonalMedals();
                    updateProfile();

                    initAdapter();
                }
            });
        }

        // uid is null only in the signed-in branch when MwPref holds no uid. In that case no task
        // runs and neither click handler is set.
        if (uid == null) {
            return;
        }

        testOsmCityMask(uid);
        
        getHikingSummary(uid);
        // The uid must be numeric here; Long.parseLong throws NumberFormatException otherwise.
        prepareGetMedals(Long.parseLong(uid));

        // The summary layout opens the record summary only on the user's own page; on other users'
        // pages it has no click handler.
        if (uid.equals(mwPref.getUid())) {
            layoutSummary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.RECORD_SUMMARY, false, true, null);
                }
            });
        }

        // The anonymous class below needs an effectively final copy, because uid is reassigned in
        // the branches above.
        String finalUid = uid;
        layoutFitnessWeekTss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MWMainActivity)mContext).replaceFragment(FragUtils.FragID.FITNESS_HISTORY, false, true, finalUid);
            }
        });
    }

    /**
     * Fetches the city summary for queryUid. The callback draws online data when available and
     * otherwise falls back to the summary stored in MwPref, if there is one.
     */
    private void testOsmCityMask(String queryUid) {
        GetOsmCitySummaryTask task = new GetOsmCitySummaryTask(mContext);
        task.setQueryUid(queryUid);
        task.setTaskCallback(new GetOsmCitySummaryTask.TaskCallback() {
            @Override
            public void onFinish(boolean onlineDataAvailable, String summaryData) {
                // The callback can arrive after the fragment has left its activity, and
                // getCityDrawable needs a context and resources, so it stops here in that case.
                if(!isAdded()) return;

                if (onlineDataAvailable) {  // summaryData is online data
                    parseSummary(summaryData);
                } else {                    // fall back to locally stored data
                    String localData = mwPref.getHikingCitySummary();
                    if (!TextUtils.isEmpty(localData)) {
                        parseSummary(localData);
                    }
                }
            }
        });
        task.execute();
    }

    /**
     * One layer is added per summary entry that has a city_code from 1 to mResCity.length. Other
     * entries are skipped. If city_code is present, lv is required: a missing lv throws JSONException, which
     * ends the loop, but the layers collected so far are still shown.
     */
    private void parseSummary(String result) {
        if (!TextUtils.isEmpty(result)) {
            ArrayList<Drawable> drawableList = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (!jsonObject.isNull("summaries")) {
                    JSONArray summaries = jsonObject.getJSONArray("summaries");
                    for (int i = 0; i < summaries.length(); i++) {
                        JSONObject summary = summaries.getJSONObject(i);
                        if (!summary.isNull("city_code")) {
                            int cityCode = summary.getInt("city_code");
                            int lv = summary.getInt("lv");

                            // Codes outside 1 to mResCity.length are skipped here, so
                            // getCityDrawable never reaches its IllegalArgumentException from this
                            // loop.
                            if (cityCode >= 1 && cityCode <= mResCity.length) {
                                drawableList.add(getCityDrawable(cityCode, lv));
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // An empty list still builds a LayerDrawable with no layers, which replaces the image
            // with nothing drawn.
            Drawable[] drawables = drawableList.toArray(new Drawable[drawableList.size()]);
            // Layers are drawn in summary order, so later entries are painted over earlier ones.
            LayerDrawable layerDrawable = new LayerDrawable(drawables);
            imageViewOsmCity.setImageDrawable(layerDrawable);
        }
    }

    /**
     * 根據 cityCode 和 level 動態生成對應的圖層
     *
     * @param cityCode 城市代碼
     * @param level 等級
     * @return 回傳生成的 Drawable 圖層
     */
    private Drawable getCityDrawable(int cityCode, int level) {
        // 根據 level 獲取對應的顏色資源 ID
        int colorResId;
        // Levels 2 to 5 get their own colour, and every other value falls to city_lv_1. For
        // example, lv 7 logs a warning and uses city_lv_1, as do lv 1 and lv 0.
        switch (level) {
            case 2:
                colorResId = R.color.city_lv_2;  // 第二層顏色資源
                break;
            case 3:
                colorResId = R.color.city_lv_3;  // 第三層顏色資源
                break;
            case 4:
                colorResId = R.color.city_lv_4;  // 第四層顏色資源
                break;
            case 5:
                colorResId = R.color.city_lv_5;  // 第五層顏色資源
                break;
            default:
                Log.w("getCityDrawable", "Invalid level: " + level + ", defaulting to level 1 color.");
                colorResId = R.color.city_lv_1;  // 預設為第一層顏色資源
        }

        // 確保 context 不為 null，必要時使用 requireContext
        Context context = getContext();
        // requireContext throws IllegalStateException when the fragment is not attached, so a
        // missing context ends here rather than inside getColor.
        if (context == null) {
            context = requireContext();
        }

        // 從資源中獲取顏色
        int color;
        try {
            color = ContextCompat.getColor(context, colorResId);  // 從資源中獲取顏色
        } catch (Resources.NotFoundException e) {
            Log.e("getCityDrawable", "Color resource not found for level: " + level, e);
            color = ContextCompat.getColor(context, R.color.city_lv_1);  // 預設為第一層顏色
        } catch (NullPointerException e) {
            Log.e("getCityDrawable", "Context is null while fetching color resource.", e);
            throw new IllegalStateException("Context is null. Make sure getCityDrawable() is called in a valid lifecycle state.");
        }

        // 根據 cityCode 選擇 drawable
        if (cityCode >= 1 && cityCode <= mResCity.length) {
            return drawColor(mResCity[cityCode - 1], color);
        }

        // cityCode 不合法時拋出異常
        throw new IllegalArgumentException("Invalid cityCode: " + cityCode);
    }

    private Drawable drawColor(int resId, int dstColor) {
        // mutate gives this drawable its own state, so the colour filter does not tint other
        // drawables loaded from the same resource. This matters because each city layer needs its
        // own level colour.
        Drawable drawable = getResources().getDrawable(resId).mutate();
        // SRC_ATOP paints the colour only over the drawable's non-transparent pixels, so each city
        // keeps its shape.
        drawable.setColorFilter(dstColor, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    private void initReceiver() {
        IntentFilter filter =  new IntentFilter("ACTION_REFRESH_MEDALS");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within the app.
        mContext.registerReceiver(getUiReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
        // The field is non-null here because getUiReceiver on the line above created it if needed.
        uiReceiver.isRegister = true;
    }

    /**
     * Fallback used when the online hiking summary returns null: it parses the JSON string cached
     * in MwPref, and does nothing when the string is empty or unparsable.
     */
    private void showHikingSummary() {
        String summary = mwPref.getHikingSummary();
        if (!TextUtils.isEmpty(summary)) {
            try {
                JSONObject jsonObject = new JSONObject(summary);
                updateSummary(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initAdapter() {
        // The loading view is shown at once, while the layout manager and adapter are attached in
        // a posted runnable on the main thread.
        layoutLoading.setVisibility(View.VISIBLE);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GridLayoutManager mGridLayoutManager = new GridLayoutManager(mContext, SPLIT_MEDAL, RecyclerView.VERTICAL, false);
                layoutMedals.setLayoutManager(mGridLayoutManager);
                layoutMedals.setHasFixedSize(true);

                // With cached medals, loading is hidden one second later; otherwise the adapter
                // starts empty and loading stays until refreshMedalsNew hides it.
                if (userMedals != null) {
                    adapterMedalData = new AdapterMedalData(mContext, userMedals, medalWidth, medalHeight);
                    hideLoading();
                } else {
                    adapterMedalData = new AdapterMedalData(mContext, new ArrayList<>(), medalWidth, medalHeight);
                }

                layoutMedals.setAdapter(adapterMedalData);
            }
        });
    }

    private void hideLoading() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                layoutLoading.setVisibility(View.GONE);
            }
        }, 1000);
    }

    /**
     * The signed-in user's header prefers the image file saved locally and downloads it only when
     * the file is missing. The name is always taken from the stored profile.
     */
    private void updateProfile() {
        UserProfile userProfile = mwPref.getUserProfile();
        if (GdFile.isFileExist(mwPref.getUserImagePath())) {
            final BitmapDrawable bitmap = (BitmapDrawable) BitmapDrawable.createFromPath(mwPref.getUserImagePath());
            // createFromPath can return null for an unreadable file, so the bitmap is checked
            // before it is set.
            if (bitmap != null && bitmap.getBitmap() != null && !bitmap.getBitmap().isRecycled()) {
                imageViewProfile.setImageDrawable(bitmap);
            }
        } else {
            Log.e(TAG, "error! file not exist");

            if (userProfile != null) {
                Log.e(TAG, "   downloadImg >> " + userProfile.img_url);

                refreshProfileImg(userProfile.img_url);
            }
        }

        if (userProfile != null) {
            updateUserNameWithBlockStatus(userProfile.name, userProfile.uid, false);
        }
    }

    /**
     * Downloads on a background thread, then checks for the file once, one second later, on the
     * main thread. If the download takes longer than that, only an error is logged and the image
     * is not updated.
     */
    private void refreshProfileImg(String img_url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MwBase mwAccount = new MwBase(mwPref);
                    mwAccount.downloadImg(img_url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // update user photo
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (GdFile.isFileExist(mwPref.getUserImagePath())) {
                    final BitmapDrawable bitmap = (BitmapDrawable) BitmapDrawable.createFromPath(mwPref.getUserImagePath());
                    if (bitmap != null && bitmap.getBitmap() != null && !bitmap.getBitmap().isRecycled()) {
                        imageViewProfile.setImageDrawable(bitmap);
                    }
                } else {
                    Log.e(TAG, "Error! profile img still null");
                }
            }
        }, 1000);
    }

    /**
     * Builds the header label. Blocked names go through Html.fromHtml to drop markup before the
     * block suffix is added. Otherwise a name "hiker" with uid "42" shows as "hiker@42", and a
     * null uid shows the name alone. Every caller in this class passes false for isBlock.
     */
    private void updateUserNameWithBlockStatus(String name, String uid, boolean isBlock) {
        Log.d(TAG, "updateProfileText: " + name + ", isBlock: " + isBlock);
        if (isBlock) {
            textViewUserName.setText(Html.fromHtml(name).toString() + mContext.getString(R.string.home_name_block));
        } else {
            if (uid != null) {
                textViewUserName.setText(name + "@" + uid);
            } else {
                textViewUserName.setText(name);
            }
        }
    }

    /**
     * Without a network connection nothing is requested, so the grid keeps its cached or empty
     * contents. A uid of -1 is sent as a null query uid.
     */
    private void prepareGetMedals(long uid) {
        if (!GdInternet.isConnect(mContext)) {
            Log.e(TAG, "no_network");
            return;
        }

        GetMedalNewTask task = new GetMedalNewTask(mContext, uid == -1 ? null : String.valueOf(uid));
        task.setTaskCallback(new GetMedalNewTask.TaskCallback() {
            @Override
            public void onFinish(boolean isSuccess, ArrayList<Medal> medals, ArrayList<Medal> medalsMission, ArrayList<Medal> medalsOmMission, ArrayList<Medal> medalsVipMission) {
                if (isSuccess) {
                    String id = mwPref.getUid();

                    // If MwPref holds no uid, the result is dropped entirely, even for another
                    // user's page.
                    if (id != null) {

                        // Only the signed-in user's own medals replace the cache in MwPref; other
                        // users' medals are only displayed.
                        if (uid == Long.parseLong(id)) {
                            mwPref.tempPersonalMedals(medals);
                        }

                        // Each of the four lists is handed over after an equal one-second delay.
                        // These runnables are posted in this order, and three of them add views to
                        // the same first mission row.
                        refreshMedalsLater(medals);
                        refreshOmMedalsLater(medalsOmMission);
                        refreshVipMissionMedalsLater(medalsVipMission);
                        refreshMissionMedalsLater(medalsMission);
                    }
                }
            }
        });
        task.execute();
    }

    /**
     * VIP mission medals all go to the first row, whatever their completion flag, and that row is
     * shown only when the list is non-empty.
     */
    private void refreshVipMissions(ArrayList<Medal> medals) {
        Log.e(TAG, "refreshVipMissions>> " + medals.size());
        if (!medals.isEmpty()) {
            for (Medal medal : medals) {
                View pin = createMedalViewNew(medal);
                layoutMissionMedals.addView(pin);
            }
            layoutMission.setVisibility(View.VISIBLE);
        }
    }

    /**
     * OM mission medals are appended to the same first row as the VIP ones.
     */
    private void refreshOmMissions(ArrayList<Medal> medals) {
        Log.e(TAG, "refreshOmMissions>> " + medals.size());
        if (!medals.isEmpty()) {
            for (Medal medal : medals) {
                View pin = createOmMedalView(medal);
                layoutMissionMedals.addView(pin);
            }
            layoutMission.setVisibility(View.VISIBLE);
        }
    }

    private void refreshMissions(ArrayList<Medal> medals) {
        Log.e(TAG, "refreshMissions>> " + medals.size());
        if (!medals.isEmpty()) {
            int countCompleted = 0;
            int countProgress = 0;
            for (Medal medal : medals) {
                View pin;

                // Only a completed value of exactly 1 counts as done; any other value puts the
                // medal in the continued row.
                if (medal.getCompleted() == 1) {
                    pin = createMedalViewNew(medal);
                    layoutMissionMedals.addView(pin);
                    countCompleted++;   // add completed mission to top layout

                } else {
                    pin = createMedalViewNew(medal);
                    layoutMissionMedalsContinued.addView(pin);
                    countProgress++;    // add uncompleted mission to bottom layout
                }
            }
            // Each row is made visible only when it received at least one medal, so an empty row
            // stays hidden.
            if (countCompleted > 0) {
                layoutMission.setVisibility(View.VISIBLE);
            }
            if (countProgress > 0) {
                layoutMissionContinued.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds a MedalView from medal sized to medalWidth and medalHeight and returns its view.
     * createOmMedalView below builds an identical MedalView.
     */
    private View createMedalViewNew(Medal medal) {
        MedalView medalView = new MedalView(mContext, null, medal, true, medalWidth, medalHeight);
        return medalView.getView();
    }

    private View createOmMedalView(Medal medal) {
        MedalView medalView = new MedalView(mContext, null, medal, true, medalWidth, medalHeight);
        return medalView.getView();
    }

    /**
     * The four ...Later methods each wait one second, then run their refresh on the main thread
     * with the list from the task callback.
     */
    private void refreshMedalsLater(ArrayList<Medal> medals) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshMedalsNew(medals);
            }
        }, 1000);
    }

    private void refreshVipMissionMedalsLater(ArrayList<Medal> medals) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshVipMissions(medals);
            }
        }, 1000);
    }

    private void refreshOmMedalsLater(ArrayList<Medal> medals) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshOmMissions(medals);
            }
        }, 1000);
    }

    private void refreshMissionMedalsLater(ArrayList<Medal> medals) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshMissions(medals);
            }
        }, 1000);
    }

    private void refreshMedalsNew(ArrayList<Medal> medals) {
        // Guards against a result that arrives before initAdapter's posted runnable has created
        // the adapter; in that case the medals are not added.
        if (adapterMedalData != null) {
            adapterMedalData.add(medals, true);
        }

        Log.e(TAG, "sortMedals 2>> ");

        // A further one-second delay, so loading disappears about two seconds after the task
        // result.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                layoutLoading.setVisibility(View.GONE);
            }
        }, 1000);
    }

    /**
     * Loads the hiking summary for uid. A null result falls back to the summary cached in MwPref
     * through showHikingSummary.
     */
    private void getHikingSummary(String uid) {
        GetHikingSummaryTask task = new GetHikingSummaryTask(mContext);
        task.setQueryUid(uid);
        task.setTaskCallback(new GetHikingSummaryTask.TaskCallback() {
            @Override
            public void onFinish(JSONObject summary) {
                if (summary != null) {
                    updateSummary(summary);
                } else {
                    showHikingSummary();
                }
            }
        });
        task.execute();
    }

    private void updateSummary(JSONObject summary) {
        // Posted to the main looper, so the view changes below run on the main thread whichever
        // thread calls this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!summary.isNull("climb_times")) {
                        String climbTimes = summary.getString("climb_times");
                        // A climb count of "0" leaves the summary layout hidden and the border
                        // unchanged, though the count text is still set.
                        if (!climbTimes.equals("0")) {
                            layoutSummary.setVisibility(View.VISIBLE);
                            updateBorder(Integer.valueOf(climbTimes));
                        }
                        textViewClimbTimes.setText(climbTimes);
                    }
                    if (!summary.isNull("peaks")) {
                        textViewPeaks.setText(summary.getString("peaks"));
                    }
                    if (!summary.isNull("peaksN")) {
                        String peaksN = summary.getString("peaksN");
                        textViewPeaksN.setText(peaksN);
                    }
                    if (!summary.isNull("peaksM")) {
                        String peaksM = summary.getString("peaksM");
                        textViewPeaksM.setText(peaksM);
                    }

                    if (!summary.isNull("fitness")) {
                        // optDouble returns 0 for a value that is not numeric. "%.1f" keeps one
                        // decimal, so 12.345 is shown as 12.3, with the device locale's decimal
                        // separator.
                        double fitness = summary.optDouble("fitness", 0);
                        textViewFitness.setText(String.format("%.1f", fitness));
                    }

                    if (!summary.isNull("week_tss")) {
                        double weekTSS = summary.optDouble("week_tss", 0);
                        textViewWeekTss.setText(String.format("%.1f", weekTSS));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Counts under 50 leave the border unchanged. From 50 to 99 the border is ic_border_500, each
     * further hundred moves one drawable up, and 1000 or more uses ic_border_10000. For example,
     * 250 falls in the 200 to 299 band and picks ic_border_2000.
     */
    private void updateBorder(Integer climbTimes) {
        if (climbTimes >= 50) {
            int resId;
            if (climbTimes >= 100) {
                if (climbTimes >= 200) {
                    if (climbTimes >= 300) {
                        if (climbTimes >= 400) {
                            if (climbTimes >= 500) {
                                if (climbTimes >= 600) {
                                    if (climbTimes >= 700) {
                                        if (climbTimes >= 800) {
                                            if (climbTimes >= 900) {
                                                if (climbTimes >= 1000) {
                                                    resId = R.drawable.ic_border_10000;
                                                } else {
                                                    resId = R.drawable.ic_border_9000;
                                                }
                                            } else {
                                                resId = R.drawable.ic_border_8000;
                                            }
                                        } else {
                                            resId = R.drawable.ic_border_7000;
                                        }
                                    } else {
                                        resId = R.drawable.ic_border_6000;
                                    }
                                } else {
                                    resId = R.drawable.ic_border_5000;
                                }
                            } else {
                                resId = R.drawable.ic_border_4000;
                            }
                        } else {
                            resId = R.drawable.ic_border_3000;
                        }
                    } else {
                        resId = R.drawable.ic_border_2000;
                    }
                } else {
                    resId = R.drawable.ic_border_1000;
                }
            } else {
                resId = R.drawable.ic_border_500;
            }

            imageViewBorder.setImageResource(resId);
        }
    }
}
