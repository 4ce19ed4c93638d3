/*
 * Runs a camera screen that captures a photo with the legacy Camera API or takes one picked from
 * the gallery, shows it under a swipeable set of overlay layouts, and saves a screenshot of the
 * result as a JPEG. onViewCreated reads distance, time and race id from an optional TrainingRecord
 * and peak name and elevation from an optional map, builds the overlays, then opens the camera.
 * The first location fix starts a weather lookup and a reverse geocode whose results land in
 * shared fields. correctViewDisplay copies those fields into whichever overlay is current, and
 * runs again when weather arrives, a frame is picked or a fling moves the flipper. The share
 * button stores a cropped screenshot under Pictures, announces its path by broadcast and pops the
 * back stack.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.AdapterPhotoFrames;
import com.miviria.hikingmap.datas.DBMyTrack;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.frgs.utils.GetRaceFrameLogoTask;
import com.miviria.hikingmap.frgs.utils.GetWeatherTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.TaskResult;
import com.miviria.hikingmap.utils.MwTextView;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.Consts;
import com.miviria.hikingmap.utils.locations.GdLocation;
import com.miviria.hikingmap.views.CameraPreview;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Acts as both the weather task callback and the GdLocation listener, but of the listener methods
 * only onLocationChanged does any work. Instances come from the newInstance factories, which set
 * at most one of trainingRecord and nearMap before the fragment is attached.
 */
public class TakePictureFragment extends MWFragment implements GetWeatherTask.TaskCallback, GdLocation.Event {
    private static final String TAG = "TakePictureFragment";
    /**
     * Minimum horizontal travel in pixels between the down and up events of a fling before the
     * overlay changes. A swipe of 150 pixels leaves the overlay where it is.
     */
    private static final int MIN_MOVE = 200;

    private Context mContext;
    /**
     * cameraPreviewLayout hosts the live CameraPreview and picturePreviewLayout the captured or
     * picked image. Every flow below switches the two together, so only one of them is visible at
     * a time.
     */
    private FrameLayout cameraPreviewLayout, picturePreviewLayout;
    private CameraPreview cameraPreview;

    private ViewFlipper viewFlipper;
    private ImageView takeImage, shareImage;

    /**
     * beforeTakeLayout and afterTakeLayout are swapped along with the two preview layouts. The
     * first pair shows the state before a capture, the second the state after a capture or gallery
     * pick.
     */
    private RelativeLayout beforeTakeLayout, afterTakeLayout;
    private LinearLayout galleryLayout, deleteLayout, saveLayout, layoutCancel, switchCamLayout;

    private RecyclerView recyclerViewFrames;
    private AdapterPhotoFrames adapterPhotoFrames;

    /**
     * Set only by newInstance and may be null. When it is null, onViewCreated reads no distance,
     * time or race data.
     */
    private TrainingRecord trainingRecord;
    /**
     * Peak chosen on the map. When present, its name and elevation feed the overlays, its marker
     * is reverse geocoded instead of the device fix, and the cancel button replaces the gallery
     * button.
     */
    private TrainingRecord.Map nearMap;
    /**
     * tempBitmap holds the cropped capture or gallery image shown in the preview, and finalBitmap
     * holds the saved screenshot. Both are recycled on delete and on detach.
     */
    private Bitmap finalBitmap, tempBitmap;
    private Camera.PictureCallback pictureCallback;
    /**
     * Always 0 or 1, toggled by switchCamLayoutListener and passed to Camera.open and
     * CameraPreview. In cropBitmap it selects the argument 0 for camera 0 and -1 otherwise.
     */
    private int currentCameraId = 0;

    /**
     * Created in onAttach and fed by the flipper's touch listener, so flings on the overlays reach
     * MyGestureListener.
     */
    private MyGestureListener mgListener;
    private GestureDetector mDetector;

    /**
     * Created in onViewCreated only after the camera permission check passes, so it stays null
     * when that method returns early.
     */
    private GdLocation gdLocation;
    /**
     * True until the first location fix arrives. onLocationChanged clears it, so weather and
     * address are fetched once per fragment instance.
     */
    private boolean isNeedLocation = true;

    /**
     * Chooses the scaling path in cropBitmap. It also decides whether delete reopens the camera or
     * only restarts its preview. The gallery result sets it and the shutter button clears it.
     */
    private boolean isFromGallery = false;
    private double currentDistance;
    private long currentTime;
    private String currentTemperature = "";
    private String currentWeather = "";
    private String currentCountry = "";
    private String currentLocality = "";
    /**
     * Seconds since the epoch, taken on attach. A non-zero value makes correctViewDisplay show
     * both time fields.
     */
    private long currentTimeNew = 0;

    /**
     * Positive only when the training record reports a race. Then a single race overlay replaces
     * the twelve frames, and the race name and logo are fetched in the background.
     */
    private long raceId = 0;
    private String raceName = "";

    private String raceLogoPath = "";
    /**
     * Logo size in pixels as reported by the race task, used as the exact size of the logo frame.
     * It stays 0 by 0 until that task succeeds.
     */
    private int logoWidth = 0, logoHeight = 0;

    /**
     * mCallbackManager comes from the host activity. shareDialog is used for link shares; photo
     * shares build their own dialog.
     */
    private CallbackManager mCallbackManager = null;
    private ShareDialog shareDialog = null;

    private DBMyTrack dbMyTrack = null;
    /**
     * Guards takePicture. It is true once a preview is ready and false from the shutter press
     * until showOnPreview runs, so a second tap before the callback cannot start another capture.
     */
    private boolean safeToTakePicture = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host is cast to MWMainActivity in several methods, so this fragment works only
        // inside that activity.
        mContext = activity;

        checkFBNeed();

        mgListener = new MyGestureListener();
        mDetector = new GestureDetector(mContext, mgListener);

        // Taken once here and never updated, so every overlay shows the time the screen was
        // opened, not the time of capture.
        currentTimeNew = System.currentTimeMillis() / 1000;

        if (dbMyTrack == null) {
            dbMyTrack = new DBMyTrack(mContext);
        }

    }

    /**
     * Creates the callback manager through the host activity and the share dialog only when each
     * is still null, so a repeated attach reuses them.
     */
    private void checkFBNeed() {
        if (mCallbackManager == null) {
            mCallbackManager = ((MWMainActivity) mContext).createCallbackManager();
        }

        if (shareDialog == null) {
            shareDialog = new ShareDialog(this.getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_take_picture, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without the camera permission the method returns before any view is found or set up, and
        // the camera is not opened.
        if (!UtilsMgr.checkPermissions(mContext, Consts.REQUEST_PERMISSION_CAMERA)) {
            UtilsMgr.requestPermissions(mContext, Consts.REQUEST_PERMISSION_CAMERA);
            return;
        }

        //Calculate current distance & time interval
        currentDistance = 0;
        // Chooses the distance field by workout type. For example, type 8 reads _dist_swim and
        // types 7 and 11 read _dist_bike. Any type not listed keeps 0.
        if (trainingRecord != null) {
            switch (trainingRecord._workout_type) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 6:
                    currentDistance = trainingRecord._distance_km;
                    break;
                case 7:
                case 11:
                    currentDistance = trainingRecord._dist_bike;
                    break;
                case 8:
                    currentDistance = trainingRecord._dist_swim;
                    break;
                case 12:
                case 20:
                    currentDistance = trainingRecord._distance_km;
                    break;
            }

            currentTime = trainingRecord._time_interval;
            raceId = trainingRecord.getRaceId();

            Log.e(TAG, "raceId>> " + raceId);
            // The logo task runs asynchronously and its callback only stores fields. The race name
            // and logo therefore appear the next time correctViewDisplay runs, such as after the
            // weather result.
            if (raceId > 0) {
                GetRaceFrameLogoTask getRaceFrameLogoTask = new GetRaceFrameLogoTask(mContext, raceId);
                getRaceFrameLogoTask.setupGetRaceFrameLogoCallback(new GetRaceFrameLogoTask.GetRaceFrameLogoCallback() {
                    @Override
                    public void onFinish(boolean isSuccess, String name, String logoLink, int logoWidth, int logoHeight) {
                        if (isSuccess) {
                            raceName = name;
                            raceLogoPath = logoLink;
                            TakePictureFragment.this.logoWidth = logoWidth;
                            TakePictureFragment.this.logoHeight = logoHeight;
                        }
                    }
                });
                getRaceFrameLogoTask.execute();
            }
        }

        // Must run before initViews and the first correctViewDisplay, so the peak name, elevation
        // and temperature offset are set when the first overlay is filled.
        checkLocation();

        // findViews, initViews and the first correctViewDisplay depend on each other in this
        // order. initViews also needs raceId, set above, to choose between the race overlay and
        // the frame list.
        findViews(view);

        initViews();

        correctViewDisplay(viewFlipper.getCurrentView());

        // Created before the camera is opened, so a camera failure below still leaves location
        // tracking, and with it weather and address, running once onResume forwards to it.
        gdLocation = new GdLocation(mContext, this);

        Camera camera = null;
        try {
            // Opens the default camera without an id, which matches currentCameraId 0. If it
            // throws, a toast is shown and setup stops with no preview and no picture callback, so
            // the shutter then does nothing.
            camera = Camera.open();
        } catch (Exception e) {
            Toast.makeText(mContext, mContext.getString(R.string.camera_not_available), Toast.LENGTH_LONG).show();
            return;
        }

        //Create our Preview view and set it as the content of our activity.
        cameraPreview = new CameraPreview(mContext, camera, currentCameraId);
        cameraPreviewLayout.addView(cameraPreview);

        safeToTakePicture = true;

        // Runs after takePicture. It decodes the JPEG bytes, crops through cropBitmap with
        // orientation 0, which the camera branch ignores in favour of a fixed rotation, shows the
        // result, then recycles the full-size decode because only the crop is kept.
        pictureCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] bytes, Camera camera) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                tempBitmap = cropBitmap(bitmap, 0);

                showOnPreview(tempBitmap);

                bitmap.recycle();
                System.gc();
            }
        };
    }

    /**
     * Reads the peak name and the first elevation entry of nearMap. A positive elevation also sets
     * temperatureEle to 0.006 degrees per metre, truncated to whole degrees. For 2500 m, 2500 *
     * 0.006 = 15, so temperatureEle is -15 and a forecast of 20 is shown as 5°C.
     */
    private void checkLocation() {
        if (nearMap != null) {
            peakName = nearMap.getOsmName();

            int ele = 0;
            if (nearMap._ets != null && nearMap._ets.length > 0)
                ele = nearMap._ets[0];

            if (ele > 0) {
                peakEle = ele;
                temperatureEle = -(int) (ele * 0.006);
                Log.e(TAG, "ele>> " + ele + ", temperatureEle>> " + temperatureEle);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);

        if (gdLocation != null) {
            gdLocation.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);

        if (gdLocation != null) {
            gdLocation.onPause();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Releases the preview and screenshot bitmaps when the fragment leaves its activity.
        Consts.recycleBitmap(finalBitmap);
        Consts.recycleBitmap(tempBitmap);
    }

    @Override
    public void onGetWeatherTaskFinish(TaskResult result, String weather, String weatherSymbol, String temperature, String temperatureUnit) {
        // Only a successful result is kept. The temperature string must parse as a number, because
        // correctViewDisplay passes it to Double.parseDouble. The current overlay is redrawn so
        // the temperature shows at once.
        if (result == TaskResult.OK) {
            currentWeather = weather;
            currentTemperature = temperature;

            correctViewDisplay(viewFlipper.getCurrentView());
        }
    }

    @Override
    public void onLocationChanged(int type, Location location) {
        // Handles only the first fix. Weather always uses the device position, while the address
        // uses the map marker when nearMap is set. The address result is stored without a redraw,
        // so country and locality appear on the next correctViewDisplay.
        if (isNeedLocation) {
            isNeedLocation = false;

            GetWeatherTask getWeatherTask = new GetWeatherTask(mContext, location.getLatitude(), location.getLongitude());
            getWeatherTask.hook(this);
            getWeatherTask.execute();

            if (nearMap != null) {
                Location locMarker = new Location("mw_provider");
                locMarker.setLatitude(Consts.nearMap.getLatLngMarker().latitude);
                locMarker.setLongitude(Consts.nearMap.getLatLngMarker().longitude);

                getAddress(nearMap.getLatLngMarker().latitude, nearMap.getLatLngMarker().longitude);
            } else {
                getAddress(location.getLatitude(), location.getLongitude());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "requestCode>> " + requestCode + " resultCode>> " + resultCode + ", Intent>> " + data);

        // Handles only the gallery pick started by galleryLayoutListener. A cancelled pick leaves
        // the screen unchanged.
        if (requestCode == Consts.REQ_CODE_PICK_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // From Android R the picked Uri is mapped by Consts.getImageUri before a path is
                // resolved.
                Uri selectedImage = data.getData();
                String picPath = "";
                if (selectedImage != null) {
                    String fileSrc;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        fileSrc = Consts.getPath(mContext, Consts.getImageUri(mContext, selectedImage));
                        if (fileSrc != null) {
                            picPath = fileSrc;
                        }
                    } else {
                        fileSrc = Consts.getPath(mContext, selectedImage); // 從 Intent 取得圖片的路徑
                        if (fileSrc != null) {
                            picPath = fileSrc;
                        }
                    }
                }

                // The layouts switch to the after-capture state even when no path could be
                // resolved. In that case preparePickImage does nothing and no new image is added
                // to the preview.
                isFromGallery = true;
                beforeTakeLayout.setVisibility(View.GONE);
                afterTakeLayout.setVisibility(View.VISIBLE);
                cameraPreviewLayout.setVisibility(View.GONE);
                picturePreviewLayout.setVisibility(View.VISIBLE);

                preparePickImage(picPath);
            }
        }
    }

    /**
     * Reads the EXIF orientation and passes it through cropBitmap to Consts.scaleBitmap. If EXIF
     * cannot be read, the orientation stays 0. isFromGallery is already true here, so cropBitmap
     * takes its gallery branch.
     */
    private void preparePickImage(String picPath) {
        if (!TextUtils.isEmpty(picPath)) {
            int orientation = 0;
            ExifInterface exif;
            try {
                exif = new ExifInterface(picPath);
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            } catch (IOException e) {
                e.printStackTrace();
            }

            Bitmap cropBitmap = Consts.getSampleSize(picPath);
            tempBitmap = cropBitmap(cropBitmap, orientation);

            showOnPreview(tempBitmap);

            System.gc();
        }
    }

    /**
     * Replaces any earlier preview image with a fresh ImageView; a null or recycled bitmap gives
     * an empty view. Setting safeToTakePicture here enables the shutter again once the previous
     * capture has been shown.
     */
    private void showOnPreview(Bitmap bm) {
        cameraPreviewLayout.setVisibility(View.GONE);
        picturePreviewLayout.setVisibility(View.VISIBLE);
        picturePreviewLayout.removeAllViews();

        ImageView imageView = new ImageView(mContext);
        if (bm != null && !bm.isRecycled()) {
            imageView.setImageBitmap(bm);
        }

        RelativeLayout.LayoutParams rLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        picturePreviewLayout.addView(imageView, rLP);

        safeToTakePicture = true;
    }


    public static TakePictureFragment newInstance() {
        return new TakePictureFragment();
    }

    /**
     * A null record leaves trainingRecord null, so no distance, time or race data is read.
     */
    public static TakePictureFragment newInstance(TrainingRecord _trainingRecord) {
        TakePictureFragment fragment = new TakePictureFragment();
        if (_trainingRecord != null) {
            fragment.trainingRecord = _trainingRecord;
        }

        return fragment;
    }

    /**
     * A null map leaves nearMap null, and the screen behaves as the plain camera with the gallery
     * button.
     */
    public static TakePictureFragment newInstance(TrainingRecord.Map map) {
        TakePictureFragment fragment = new TakePictureFragment();
        if (map != null) {
            fragment.nearMap = map;
        }

        return fragment;
    }

    void findViews(View view) {
        cameraPreviewLayout = (FrameLayout) view.findViewById(R.id.takePictureFrag_cameraPreviewLayout);
        picturePreviewLayout = (FrameLayout) view.findViewById(R.id.takePictureFrag_picturePreviewLayout);
        viewFlipper = view.findViewById(R.id.takePictureFrag_viewFlipper);

        beforeTakeLayout = view.findViewById(R.id.takePictureFrag_beforeTakeLayout);
        afterTakeLayout = view.findViewById(R.id.takePictureFrag_afterTakeLayout);

        galleryLayout = view.findViewById(R.id.takePictureFrag_galleryLayout);

        layoutCancel = view.findViewById(R.id.takePictureFrag_cancel);

        takeImage = view.findViewById(R.id.takePictureFrag_takeImage);
        switchCamLayout = view.findViewById(R.id.takePictureFrag_switchCamLayout);

        deleteLayout = view.findViewById(R.id.takePictureFrag_deleteLayout);
        shareImage = view.findViewById(R.id.takePictureFrag_shareImage);

        saveLayout = view.findViewById(R.id.takePictureFrag_saveLayout);

        recyclerViewFrames = view.findViewById(R.id.takePictureFrag_frames);
    }

    void initViews() {
        // With a map, the screen offers cancel, which pops the back stack, instead of the gallery
        // button.
        if (nearMap != null) {
            layoutCancel.setVisibility(View.VISIBLE);
            galleryLayout.setVisibility(View.GONE);
        } else {
            galleryLayout.setVisibility(View.VISIBLE);
            layoutCancel.setVisibility(View.GONE);
        }

        // Race mode hides the frame picker. adapterPhotoFrames then stays null, which makes
        // updateFrameNew do nothing.
        if (raceId > 0) {
            recyclerViewFrames.setVisibility(View.GONE);
        } else {
            recyclerViewFrames.setHasFixedSize(true);

            // Twelve thumbnails in the same order as the twelve overlay layouts added below; both
            // skip number 7. So adapter index idx is also the ViewFlipper child index that
            // updateFrame selects.
            ArrayList<Integer> frameArray = new ArrayList<>();
            frameArray.add(R.drawable.topshot_1);
            frameArray.add(R.drawable.topshot_2);
            frameArray.add(R.drawable.topshot_3);
            frameArray.add(R.drawable.topshot_4);
            frameArray.add(R.drawable.topshot_5);
            frameArray.add(R.drawable.topshot_6);
            frameArray.add(R.drawable.topshot_8);
            frameArray.add(R.drawable.topshot_9);
            frameArray.add(R.drawable.topshot_10);
            frameArray.add(R.drawable.topshot_11);
            frameArray.add(R.drawable.topshot_12);
            frameArray.add(R.drawable.topshot_13);

            adapterPhotoFrames = new AdapterPhotoFrames(mContext, frameArray);
            recyclerViewFrames.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            recyclerViewFrames.setAdapter(adapterPhotoFrames);

            adapterPhotoFrames.setAdapterListener(new AdapterPhotoFrames.AdapterPhotoFramesListener() {
                @Override
                public void onSelect(int idx) {
                    updateFrame(idx);
                }
            });
        }

        layoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        //viewFlipper
        if (raceId > 0) {
            // The race overlay is the only child, so showNext, showPrevious and setDisplayedChild
            // all stay on it.
            View viewRace = LayoutInflater.from(mContext).inflate(R.layout.picture_layout_7, null, false);
            viewFlipper.addView(viewRace);
        } else {
            View view1 = LayoutInflater.from(mContext).inflate(R.layout.picture_layout_1, null, false);
            viewFlipper.addView(view1);

            View view2 = LayoutInflater.from(mContext).inflate(R.layout.picture_layout_2, null, false);
            viewFlipper.addView(view2);

            View view3 = LayoutInflater.from(mContext).inflate(R.layout.picture_layout_3, null, false);
            viewFlipper.addView(view3);

            View view4 = LayoutInflater.from(mContext).inflate(R.layout.picture_layout_4, null, false);
            viewFlipper.addView(view4);

            View view5 = LayoutInflater.from(mContext).inflate(R.layout.picture_layout_5, null, false);
            viewFlipper.addView(view5);

            View view6 = LayoutInflater.from(mContext).inflate(R.layout.picture_layout_6, null, false);
            viewFlipper.addView(view6);

            View view8 = LayoutInflater.from(mContext).inflate(R.layout.picture_layout_8, null, false);
            viewFlipper.addView(view8);

            View view9 = LayoutInflater.from(mContext).inflate(R.layout.picture_layout_9, null, false);
            viewFlipper.addView(view9);

            View view10 = LayoutInflater.from(mContext).inflate(R.layout.picture_layout_10, null, false);
            viewFlipper.addView(view10);

            View view11 = LayoutInflater.from(mContext).inflate(R.layout.picture_layout_11, null, false);
            viewFlipper.addView(view11);

            View view12 = LayoutInflater.from(mContext).inflate(R.layout.picture_layout_12, null, false);
            viewFlipper.addView(view12);

            View view13 = LayoutInflater.from(mContext).inflate(R.layout.picture_layout_13, null, false);
            viewFlipper.addView(view13);
        }

        // Start state: the controls before capture and the live preview are visible, and the
        // captured image is hidden.
        beforeTakeLayout.setVisibility(View.VISIBLE);
        afterTakeLayout.setVisibility(View.GONE);
        cameraPreviewLayout.setVisibility(View.VISIBLE);
        picturePreviewLayout.setVisibility(View.GONE);
        viewFlipper.setVisibility(View.VISIBLE);

        galleryLayout.setOnClickListener(galleryLayoutListener);

        takeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layouts switch even when no capture is allowed. takePicture is issued only
                // when a preview with a camera exists and no capture is already pending.
                isFromGallery = false;

                beforeTakeLayout.setVisibility(View.GONE);
                afterTakeLayout.setVisibility(View.VISIBLE);

                if (cameraPreview != null && safeToTakePicture && cameraPreview.getCamera() != null) {
                    cameraPreview.getCamera().takePicture(null, null, pictureCallback);
                    safeToTakePicture = false;
                }
            }
        });

        switchCamLayout.setOnClickListener(switchCamLayoutListener);
        deleteLayout.setOnClickListener(deleteLayoutListener);

        // Runs prepareMergeSportText, which takes a screenshot, saves the file and pops the back
        // stack. No share dialog is opened from here.
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prepareMergeSportText();
            }
        });

        saveLayout.setVisibility(View.GONE);

        // Every touch on the overlays is consumed and fed to the gesture detector, so views inside
        // an overlay never receive touches themselves.
        viewFlipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mDetector.onTouchEvent(motionEvent);
                return true;
            }
        });

        // Picks a random starting overlay from 0 to 4. For example, 3 shows picture_layout_4 and
        // highlights its thumbnail. In race mode, setDisplayedChild wraps any index past the
        // single child back to 0.
        Random random = new Random();
        int rand = random.nextInt(5);
        updateFrame(rand);
        updateFrameNew(rand);
    }

    /**
     * Turns horizontal flings into overlay changes. If start x minus end x exceeds MIN_MOVE, the
     * next overlay is shown; the reverse shows the previous one. A fling from x 700 to x 400 gives
     * 300, which is over 200, so showNext runs. The thumbnail highlight and overlay text are
     * refreshed after every fling, even one too short to change the overlay.
     */
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            if (event1.getX() - event2.getX() > MIN_MOVE) {
                viewFlipper.setInAnimation(mContext, R.anim.slide_right_in);
                viewFlipper.setOutAnimation(mContext, R.anim.slide_left_out);
                viewFlipper.showNext();
            } else if (event2.getX() - event1.getX() > MIN_MOVE) {
                viewFlipper.setInAnimation(mContext, R.anim.slide_left_in);
                viewFlipper.setOutAnimation(mContext, R.anim.slide_right_out);
                viewFlipper.showPrevious();
            }

            updateFrameNew(viewFlipper.getDisplayedChild());

            return true;
        }
    }

    /**
     * Used when a thumbnail is chosen and at start. It moves the flipper to that child and fills
     * its text fields, but does not change the thumbnail highlight.
     */
    private void updateFrame(int position) {
        Log.e(TAG, "updateFrame>> " + position);

        viewFlipper.setDisplayedChild(position);
        correctViewDisplay(viewFlipper.getCurrentView());
    }

    /**
     * Matches the thumbnail highlight to a flipper index and refills the current overlay. Does
     * nothing in race mode, where no adapter exists.
     */
    private void updateFrameNew(int position) {
        Log.e(TAG, "updateFrameNew>> " + position);

        if (adapterPhotoFrames != null) {
            adapterPhotoFrames.updateSelect(position);
            correctViewDisplay(viewFlipper.getCurrentView());
        }
    }


    /**
     * Sends a broadcast with action BC_ACTION_SHARE_FINISH and no extras.
     */
    private void sendFinishIntent() {
        Intent intent = new Intent();
        intent.setAction("BC_ACTION_SHARE_FINISH");
        mContext.sendBroadcast(intent);
    }

    /**
     * Renders v into a new ARGB_4444 bitmap the size of the given bitmap, whose own pixels are not
     * drawn. v must already have layout params, such as those set by inflateLayout, because its
     * layout size comes from them. Anything outside the bitmap's size is clipped.
     */
    public Bitmap loadBitmapFromView(View v, Bitmap bitmap) {
        Log.e(TAG, "loadBitmapFromView getWidth>> " + bitmap.getWidth() + ", getHeight>> " + bitmap.getHeight());

        Bitmap b = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(b);
        v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
        v.draw(c);

        return b;
    }


    /**
     * Filled from nearMap by checkLocation. An empty name or an elevation of 0 keeps the matching
     * overlay field hidden.
     */
    private String peakName = "";
    private int peakEle = 0;
    private float distGap = 0;

    /**
     * Offset of zero or below added to the fetched temperature. It stays 0 unless nearMap has a
     * positive elevation.
     */
    private double temperatureEle = 0.0;

    /**
     * Starts the system image picker. The result returns to onActivityResult with
     * Consts.REQ_CODE_PICK_IMAGE.
     */
    private View.OnClickListener galleryLayoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e(TAG, "galleryLayoutListener");
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, Consts.REQ_CODE_PICK_IMAGE);
        }
    };

    /**
     * Returns to the capture state. After a gallery pick, the camera is opened again with
     * currentCameraId and the preview rebuilt. After a capture, the same camera only needs
     * startPreview, because the Camera API stops the preview when a picture is taken. Both bitmaps
     * are then recycled.
     */
    private View.OnClickListener deleteLayoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e(TAG, "deleteLayoutListener");
            beforeTakeLayout.setVisibility(View.VISIBLE);
            afterTakeLayout.setVisibility(View.GONE);
            cameraPreviewLayout.setVisibility(View.VISIBLE);
            picturePreviewLayout.setVisibility(View.GONE);

            if (isFromGallery){
                Camera camera = null;
                try {
                    camera = Camera.open(currentCameraId);
                } catch (Exception e) {
                    Toast.makeText(mContext, mContext.getString(R.string.camera_not_available), Toast.LENGTH_LONG).show();
                }

                if (camera != null) {
                    //Create our Preview view and set it as the content of our activity.
                    cameraPreviewLayout.removeAllViews();

                    cameraPreview = new CameraPreview(mContext, camera, currentCameraId);
                    cameraPreviewLayout.addView(cameraPreview);

                    safeToTakePicture = true;
                }
            } else {
                if (cameraPreview != null) {
                    if (cameraPreview.getCamera() != null) {
                        cameraPreview.getCamera().startPreview();
                    }
                }
            }

            Consts.recycleBitmap(finalBitmap);
            Consts.recycleBitmap(tempBitmap);
        }
    };

    /**
     * Alternates between camera ids 0 and 1, stopping the current preview before opening the other
     * id. If opening fails, only a toast is shown and the layout is left as it was.
     */
    private View.OnClickListener switchCamLayoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e(TAG, "switchCamLayoutListener");
            if (currentCameraId == 0) {
                currentCameraId = 1;
            } else {
                currentCameraId = 0;
            }

            if (cameraPreview != null)
                cameraPreview.stopCamera();

            Camera camera = null;
            try {
                camera = Camera.open(currentCameraId);
            } catch (Exception e) {
                Toast.makeText(mContext, mContext.getString(R.string.camera_not_available), Toast.LENGTH_LONG).show();
            }

            if (camera != null) {
                //Create our Preview view and set it as the content of our activity.
                cameraPreviewLayout.removeAllViews();

                cameraPreview = new CameraPreview(mContext, camera, currentCameraId);
                cameraPreviewLayout.addView(cameraPreview);

                safeToTakePicture = true;
            }
        }
    };

    /**
     * Fills whichever text and image views the given overlay contains. Each layout holds only some
     * of these ids, so missing ones come back null and are skipped. Text fields without data are
     * set INVISIBLE rather than GONE, so the layout keeps its spacing.
     */
    private void correctViewDisplay(View view) {
        MwTextView nameTextView = (MwTextView) view.findViewById(R.id.name);
        MwTextView eleTextView = (MwTextView) view.findViewById(R.id.ele);
        MwTextView timeTextView = (MwTextView) view.findViewById(R.id.time);
        MwTextView timeNowTextView = (MwTextView) view.findViewById(R.id.timeNow);
        MwTextView countryTextView = (MwTextView) view.findViewById(R.id.country);
        MwTextView localityTextView = (MwTextView) view.findViewById(R.id.locality);

        TextView tackPicture_raceName = (TextView) view.findViewById(R.id.tackPicture_raceName);
        ImageView tackPicture_raceLogo = (ImageView) view.findViewById(R.id.tackPicture_raceLogo);
        RelativeLayout tackPicture_logoFrame = (RelativeLayout) view.findViewById(R.id.tackPicture_logoFrame);

        MwTextView temperatureTextView = (MwTextView) view.findViewById(R.id.temperature);

        if (raceName != "") {
            if (tackPicture_raceName != null) {
                tackPicture_raceName.setText(raceName);
            }
        }

        if (!TextUtils.isEmpty(raceLogoPath)) {
            if (tackPicture_raceLogo != null) {
                // Sizes the logo frame to the size reported by the race task, with a 30 pixel left
                // margin, above tackPicture_bottom, and loads the image asynchronously. A layout
                // with tackPicture_raceLogo must also contain tackPicture_logoFrame, since that
                // view is used without a null check.
                RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(logoWidth, logoHeight);
                logoParams.setMargins(30, 0, 0, 0);
                logoParams.addRule(RelativeLayout.ABOVE, R.id.tackPicture_bottom);

                tackPicture_logoFrame.setLayoutParams(logoParams);
                tackPicture_logoFrame.setVisibility(View.VISIBLE);

                UtilsMgr.getImageLoader(mContext).displayImage(raceLogoPath, tackPicture_raceLogo, UtilsMgr.getDisplayOptions(), null);
            }
        }

        if (nameTextView != null) {
            nameTextView.setVisibility(View.INVISIBLE);
            if (!TextUtils.isEmpty(peakName)) {
                nameTextView.setVisibility(View.VISIBLE);
                nameTextView.setText(peakName);
            }
        }

        if (timeTextView != null) {
            timeTextView.setVisibility(View.VISIBLE);
            // Format types 0 here and 10 below select two different renderings of the same attach
            // time in Consts.getDateFormatWithType.
            if (currentTimeNew != 0) {
                timeTextView.setText((Consts.getDateFormatWithType(currentTimeNew, 0)));

                // In the non-race order, child index 5 is picture_layout_6, and only its time
                // field gets the rotate animation.
                if (viewFlipper.getDisplayedChild() == 5) {
                    RotateAnimation anim = (RotateAnimation) AnimationUtils.loadAnimation(mContext, R.anim.rotateanimation);
                    timeTextView.setAnimation(anim);
                }
            } else {
                timeTextView.setVisibility(View.INVISIBLE);
            }
        }

        if (timeNowTextView != null) {
            timeNowTextView.setVisibility(View.VISIBLE);
            if (currentTimeNew != 0) {
                timeNowTextView.setText((Consts.getDateFormatWithType(currentTimeNew, 10)));
            } else {
                timeNowTextView.setVisibility(View.INVISIBLE);
            }
        }

        if (temperatureTextView != null) {
            temperatureTextView.setVisibility(View.INVISIBLE);
            // A parsed value of exactly 0 hides the field. Otherwise the elevation offset is added
            // and the sum rounded to whole degrees: 12.4 with temperatureEle -9 gives 3.4, shown
            // as 3°C.
            if (!TextUtils.isEmpty(currentTemperature)) {
                double temperatureDouble = Double.parseDouble(currentTemperature);
                if (temperatureDouble != 0) {
                    temperatureTextView.setText(String.format("%.0f\u00B0C", (temperatureDouble + temperatureEle)));
                    temperatureTextView.setVisibility(View.VISIBLE);
                }
            }
        }

        if (countryTextView != null) {
            countryTextView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(currentCountry)) {
                countryTextView.setText(currentCountry);
            } else {
                countryTextView.setVisibility(View.INVISIBLE);
            }
        }

        if (localityTextView != null) {
            localityTextView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(currentLocality)) {
                localityTextView.setText(currentLocality);
            } else {
                localityTextView.setVisibility(View.INVISIBLE);
            }
        }

        // Elevation is hidden first and shown only for a positive peakEle, for example 3952 as
        // 3952M.
        if (eleTextView != null) {
            eleTextView.setVisibility(View.INVISIBLE);
        }
        if (eleTextView != null && peakEle > 0) {
            eleTextView.setVisibility(View.VISIBLE);
            eleTextView.setText(String.format("%dM", peakEle));
        }
    }

    /**
     * Inflates a layout off-screen and forces it to exactly the bitmap's width and height with
     * EXACTLY measure specs and a layout pass. It can then be drawn into a canvas of that size
     * without being attached to a window.
     */
    private View inflateLayout(int layout, Bitmap bitmap) {
        View textView = LayoutInflater.from(mContext).inflate(layout, null);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
        textView.setLayoutParams(params);
        textView.measure(View.MeasureSpec.makeMeasureSpec(bitmap.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(bitmap.getHeight(), View.MeasureSpec.EXACTLY));
        textView.layout(0, 0, bitmap.getWidth(), bitmap.getHeight());

        return textView;
    }

    /**
     * Builds a path under the public Pictures/HikingMap folder, creating the folder when needed,
     * and returns null only if it cannot be created. Names have one-second resolution, so two
     * saves in the same second map to the same file and the later write replaces the earlier.
     */
    File getOutputMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "HikingMap");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");

        return mediaFile;
    }

    /**
     * Skips the lookup when either coordinate is exactly 0.
     */
    public void getAddress(double lat, double lng) {
        if (lat != 0 && lng != 0)
            new GetAddressTask().execute(lat, lng);
    }

    /**
     * Reverse geocodes off the main thread, asking Geocoder for at most one result. Any exception
     * makes the task return null, which onPostExecute ignores.
     */
    private class GetAddressTask extends AsyncTask<Double, Void, List<Address>> {
        @Override
        protected List<Address> doInBackground(Double... params) {
            try {
                Log.e(TAG, "new GetAddressTask");
                Geocoder gcd = new Geocoder(mContext);
                List<Address> addresses = gcd.getFromLocation(params[0], params[1], 1);

                return addresses;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {
            // Only the first address is used. Either of its fields may be null, which
            // correctViewDisplay treats like empty and hides.
            if (addresses != null && !addresses.isEmpty()) {
                currentCountry = addresses.get(0).getCountryName();
                currentLocality = addresses.get(0).getLocality();

                Log.e(TAG, "country>> " + currentCountry + ", locality>> " + currentLocality);
            }
        }
    }

    /**
     * Writes finalBitmap as a JPEG at quality 100, asks the media scanner to index the file so
     * gallery apps list it, then broadcasts the path. Does nothing without a bitmap. If the folder
     * cannot be made or writing throws, no broadcast is sent.
     */
    private void saveFile() {
        if (finalBitmap != null) {
            File dirpic = getOutputMediaFile();
            if (dirpic == null) {
                Log.e(TAG, "getOutputMediaFile null!");
                return;
            }

            try {
                FileOutputStream out = new FileOutputStream(dirpic);
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();

                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(dirpic);
                mediaScanIntent.setData(contentUri);
                mContext.sendBroadcast(mediaScanIntent);

                broadcastPhoto(dirpic.getAbsolutePath());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses BC_TOP_SHOT both as the action and as the extra key that carries the absolute file
     * path.
     */
    private void broadcastPhoto(String path) {
        Log.e(TAG, "broadcastPhoto>> " + path);
        Intent intent = new Intent();
        intent.setAction("BC_TOP_SHOT");
        intent.putExtra("BC_TOP_SHOT", path);
        mContext.sendBroadcast(intent);
    }

    /**
     * Gallery images go to Consts.scaleBitmap with their EXIF orientation. Camera frames go to
     * Consts.scaleBitmapNew with a fixed ORIENTATION_ROTATE_90, 0 for camera 0 or -1 for the
     * other, and the preview's optimal size; this branch therefore needs cameraPreview to exist.
     */
    private Bitmap cropBitmap(Bitmap bitmap, int orientation) {
        Log.e(TAG, "cropBitmap isFromGallery>> " + isFromGallery + ", orientation>> " + orientation);

        if (isFromGallery) {
            return Consts.scaleBitmap(bitmap, orientation, 0);
        } else {
            int cameraOrientation = ExifInterface.ORIENTATION_ROTATE_90;

            Display display = ((MWMainActivity) mContext).getWindowManager().getDefaultDisplay();
            Point size = new Point();
            try {
                display.getRealSize(size); // or getSize(size)
            } catch (NoSuchMethodError err) {
                size.x = display.getWidth();
                size.y = display.getHeight();
            }

            Log.e(TAG, "currentCameraId>> " + currentCameraId);
            Log.e(TAG, "bitmap.getWidth>> " + bitmap.getWidth() + ", bitmap.getHeight>> " + bitmap.getHeight());
            Log.e(TAG, "getOptimalWidth>> " + cameraPreview.getOptimalWidth() + ", getOptimalHeight>> " + cameraPreview.getOptimalHeight());
            return Consts.scaleBitmapNew(bitmap, cameraOrientation, currentCameraId == 0 ? 0 : -1, cameraPreview.getOptimalWidth(), cameraPreview.getOptimalHeight());
        }
    }

    /**
     * Replaces the record id used by the link share. trainingRecord must be non-null, so only
     * fragments created with a record can take this call.
     */
    public void refreshTraining(String serialNo) {
        trainingRecord._id = serialNo;

        Log.e(TAG, "refreshTraining>> " + serialNo);
    }

    /**
     * FB Share
     */
    private void prepareShareToFB(int itemType) {
        // Passes straight through to prepareShare: itemType 1 shares the saved bitmap, 2 a link.
        prepareShare(itemType);
    }

    /**
     * The screenshot must be taken while this screen is still on top, and saveFile needs
     * finalBitmap, so both run before the back stack is popped.
     */
    private void prepareMergeSportText() {
        finalBitmap = getScreenShot();
        saveFile();

        getFragmentManager().popBackStack();
    }

    /**
     * Type 1 shares finalBitmap as a photo, so it needs a screenshot taken first. Type 2 shares a
     * link built from trainingRecord._id, with a quote that uses one verb for workout types 7 and
     * 11 and another otherwise, plus the distance to two decimals. It runs only when
     * ShareDialog.canShow allows link content. Any other type does nothing.
     */
    private void prepareShare(int itemType) {
        switch (itemType) {
            case 1:
                SharePhoto photo = new SharePhoto.Builder()
                        .setBitmap(finalBitmap)
                        .build();
                SharePhotoContent content = new SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .build();
                prepareShareDialog(content);
                break;
            case 2:
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    String url = "http://www.share.example/artapp/fbOpenGraph.php" + "?" + "rid=" + trainingRecord._id + "&" + "ver=" + "2";
                    String quote = "使用 Marathon's World " + (trainingRecord._workout_type != 7 && trainingRecord._workout_type != 11 ? "跑了" : "騎了") + String.format("%.2f", trainingRecord.getDistance()) + "公里。";
                    ShareLinkContent content1 = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).setQuote(quote).build();
                    shareDialog.show(content1, ShareDialog.Mode.AUTOMATIC);
                }
                break;
        }
    }

    private void prepareShareDialog(ShareContent content) {
        // Photo shares use a new dialog bound to this fragment, not the field created in
        // checkFBNeed, which only the link share uses.
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
    }

    /**
     * Copies the whole window through the decor view's drawing cache. It then crops a region the
     * size of the flipper, starting at x 0 and at y equal to the top of the visible frame. The
     * crop matches the overlay only when the flipper sits at the top left of that frame, and
     * Bitmap.createBitmap throws if the region runs past the screenshot.
     */
    private Bitmap getScreenShot() {
        View screenView = ((MWMainActivity) mContext).getWindow().getDecorView();
        screenView.setDrawingCacheEnabled(true);
        screenView.buildDrawingCache();

        //Bitmap is returned of the type Bitmap
        Bitmap bitmap = screenView.getDrawingCache();
        Rect rectangle = new Rect();
        Window window = ((MWMainActivity) mContext).getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int bar = rectangle.top;

        int height_viewFlipper = viewFlipper.getHeight();
        int width_viewFlipper = viewFlipper.getWidth();
        Log.e(TAG, "bar>> " + bar + ", height_viewFlipper>> " + height_viewFlipper + ", width_viewFlipper>> " + width_viewFlipper);

        Bitmap finalBitmap = Bitmap.createBitmap(bitmap, 0, bar, width_viewFlipper, height_viewFlipper);
        screenView.destroyDrawingCache();

        return finalBitmap;
    }

    /**
     * The other GdLocation.Event callbacks do nothing: status, provider and GPS changes do not
     * affect this screen.
     */
    @Override
    public void onStatusChanged(int provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(int provider) {

    }

    @Override
    public void onProviderDisabled(int provider) {

    }

    @Override
    public void onGPSStatusEvent(int state) {

    }

    /**
     * Messages are ignored, and msgId reports 0 for this listener.
     */
    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        return 0;
    }

}
