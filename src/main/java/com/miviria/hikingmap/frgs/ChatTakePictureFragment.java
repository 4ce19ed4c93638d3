/*
 * Runs a short capture flow. While no picture is held, onResume opens the back camera into a
 * CameraPreview inside layoutFrame. A shot or a gallery pick closes the camera, stores a JPEG in
 * the cache directory and switches to a still view with retake and use. Retake deletes the file
 * and reopens the camera; use delivers the file and pops the back stack. The fields cameraPreview,
 * safeToTakePicture, pictureFile and fromGallery carry this state between callbacks: a non-null
 * pictureFile means the still view is showing, and fromGallery picks the broadcast action when no
 * caller screen is found. savePickedPicture and pickPicture are static and need only a Context or
 * a Fragment.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;
import com.miviria.hikingmap.views.CameraPreview;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a picture with the camera, or picks one from the gallery, for a chat message or a wall
 * comment, and hands it back as a file in the cache directory. A screen that opened it with its
 * own tag (WallFragment, RecordFragment or a PictureTarget) gets the picture as a comment photo;
 * without a tag the file name is broadcast: a camera shot as PREF_SEND_CHAT_IMAGE, a gallery pick
 * as PREF_CHOOSE_PHOTO, the extra under the action's own name (RecordEditActivity, MyMessageFragment).
 */
public class ChatTakePictureFragment extends MWFragment {
    private static final String TAG = "ChatTakePictureFragment";
    /**
     * Lets onActivityResult tell the gallery result apart from other results the fragment
     * receives.
     */
    private static final int REQ_PICK_PICTURE = 20003;

    /**
     * A screen that takes the picture as a comment photo.
     */
    public interface PictureTarget {
        /**
         * deliver always passes an empty content string, so only the file is filled in.
         */
        void prepareLeaveComment(String content, File file);
    }

    private Context mContext;
    /** The simple class name of the screen that asked, or null to broadcast the picture. */
    private String callerTag = null;

    private FrameLayout layoutFrame;
    private ImageView imageViewPicture;
    private LinearLayout layoutBar;
    private ImageView imageViewShoot;
    private ImageView imageViewGallery;
    private LinearLayout layoutAfterShoot;
    private TextView textViewRetake;
    private TextView textViewUse;

    private CameraPreview cameraPreview;
    /**
     * True only while a camera is open and no capture is in flight; the shoot button checks it.
     */
    private boolean safeToTakePicture = false;
    /**
     * Non-null exactly while the still view is showing. onResume uses it to decide whether to
     * reopen the camera.
     */
    private File pictureFile = null;
    /**
     * Decides which broadcast action deliver uses when no caller screen is found.
     */
    private boolean fromGallery = false;

    public static ChatTakePictureFragment newInstance() {
        return new ChatTakePictureFragment();
    }

    /**
     * callerTag must match the caller's getClass().getSimpleName(), since that is what findCaller
     * compares against.
     */
    public static ChatTakePictureFragment newInstance(String callerTag) {
        ChatTakePictureFragment frag = new ChatTakePictureFragment();
        frag.callerTag = callerTag;
        return frag;
    }

    /**
     * Copies a picked picture into the cache directory; null when it cannot be read.
     */
    public static File savePickedPicture(Context context, Uri uri) {
        // The name carries the current milliseconds so successive picks do not overwrite each
        // other.
        File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             FileOutputStream out = new FileOutputStream(file)) {
            // A content provider may give no stream; that counts as an unreadable picture.
            if (in == null) {
                return null;
            }
            out.write(UtilsMgr.getFile(in));
            return file;
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "savePickedPicture: " + e);
            return null;
        }
    }

    /**
     * Starts the gallery for a picture; the fragment gets the result with requestCode.
     */
    public static void pickPicture(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The chooser result goes to the onActivityResult of the given fragment, not of its
        // activity.
        fragment.startActivityForResult(Intent.createChooser(intent, fragment.getString(R.string.gallery)), requestCode);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_chat_take_picture, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // RecordEditActivity hosts this screen too, and it keeps no screen list.
        if (getActivity() instanceof MWMainActivity) {
            ((MWMainActivity) getActivity()).addFrag(this);
        }
        // onActivityResult runs before onResume, so after a successful gallery pick pictureFile is
        // already set and the camera stays closed. A cancelled pick reopens it here.
        if (pictureFile == null) {
            openCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() instanceof MWMainActivity) {
            ((MWMainActivity) getActivity()).removeFrag(this);
        }
        // The camera is released on every pause and reopened in onResume only if no picture is
        // held.
        closeCamera();
    }

    @Override
    public int msgId() {
        return PageConsts.PAGE_ID_CHAT_TAKE_PICTURE;
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    private void findViews(View view) {
        layoutFrame = view.findViewById(R.id.fragChatTakePicture_frame);
        imageViewPicture = view.findViewById(R.id.fragChatTakePicture_pre);
        layoutBar = view.findViewById(R.id.fragChatTakePicture_bar);
        imageViewShoot = view.findViewById(R.id.fragChatTakePicture_button);
        imageViewGallery = view.findViewById(R.id.fragChatTakePicture_gallery);
        layoutAfterShoot = view.findViewById(R.id.fragChatTakePicture_afterShoot);
        textViewRetake = view.findViewById(R.id.fragChatTakePicture_re);
        textViewUse = view.findViewById(R.id.fragChatTakePicture_use);
    }

    private void initViews() {
        showShooting();

        imageViewShoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A shot is taken only when a preview exists, its camera is open and no earlier
                // shot is still pending.
                if (cameraPreview != null && cameraPreview.getCamera() != null && safeToTakePicture) {
                    // A second tap before the picture arrives takes nothing.
                    safeToTakePicture = false;
                    cameraPreview.getCamera().takePicture(null, null, new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] bytes, Camera camera) {
                            onShot(bytes);
                        }
                    });
                } else if (cameraPreview == null) {
                    Toast.makeText(mContext, mContext.getString(R.string.camera_not_available), Toast.LENGTH_LONG).show();
                }
            }
        });

        imageViewGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPicture(ChatTakePictureFragment.this, REQ_PICK_PICTURE);
            }
        });

        textViewRetake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The discarded picture is deleted from the cache before shooting again.
                if (pictureFile != null) {
                    pictureFile.delete();
                    pictureFile = null;
                }
                showShooting();
                openCamera();
            }
        });

        textViewUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pictureFile != null) {
                    deliver(pictureFile);
                    // The screen removes itself right after handing the file over.
                    getFragmentManager().popBackStack();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result changes nothing, and the camera keeps running.
        if (requestCode == REQ_PICK_PICTURE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            File file = savePickedPicture(mContext, data.getData());
            if (file != null) {
                // The camera is closed before the still view replaces the preview, as onShot does
                // after a shot.
                closeCamera();
                fromGallery = true;
                showPicture(file);
            }
        }
    }

    private void openCamera() {
        // Already open; opening again would add a second preview to the frame.
        if (cameraPreview != null) {
            return;
        }
        Camera camera;
        try {
            // Camera.open throws when the camera is held by another app and returns null when the
            // device has no back-facing camera. Both cases end in the toast below.
            camera = Camera.open();
        } catch (Exception e) {
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(mContext, mContext.getString(R.string.camera_not_available), Toast.LENGTH_LONG).show();
            return;
        }
        cameraPreview = new CameraPreview(mContext, camera, 0);
        layoutFrame.addView(cameraPreview);
        // The camera is ready; the shoot button may take a picture from now on.
        safeToTakePicture = true;
    }

    private void closeCamera() {
        if (cameraPreview != null) {
            cameraPreview.stopCamera();
            layoutFrame.removeView(cameraPreview);
            cameraPreview = null;
        }
        // Cleared even when no preview existed, so no shot can start after closing.
        safeToTakePicture = false;
    }

    /**
     * The shot is turned upright (the back camera's picture is landscape) and kept as a JPEG file.
     */
    private void onShot(byte[] bytes) {
        File file = new File(mContext.getCacheDir(), "chat_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Bytes that cannot be decoded are written to the file unchanged instead of rotated.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                Matrix matrix = new Matrix();
                // A quarter turn swaps width and height; for example, a 4000 x 3000 shot becomes
                // 3000 x 4000.
                matrix.postRotate(90);
                Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // Re-encoded as JPEG at quality 90.
                upright.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                out.write(bytes);
            }
        } catch (IOException e) {
            Log.e(TAG, "onShot: " + e);
            if (cameraPreview != null && cameraPreview.getCamera() != null) {
                // takePicture stops the preview, so it is restarted here to let the user shoot
                // again after a failed write.
                cameraPreview.getCamera().startPreview();
                safeToTakePicture = true;
            }
            return;
        }
        // Only a successful write reaches the still view; the camera is released first.
        closeCamera();
        fromGallery = false;
        showPicture(file);
    }

    private void showShooting() {
        imageViewPicture.setVisibility(View.GONE);
        layoutFrame.setVisibility(View.VISIBLE);
        layoutBar.setVisibility(View.VISIBLE);
        layoutAfterShoot.setVisibility(View.GONE);
    }

    private void showPicture(File file) {
        pictureFile = file;
        // The file is decoded at full size for the still view.
        imageViewPicture.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        imageViewPicture.setVisibility(View.VISIBLE);
        layoutFrame.setVisibility(View.GONE);
        layoutBar.setVisibility(View.GONE);
        layoutAfterShoot.setVisibility(View.VISIBLE);
    }

    private void deliver(File file) {
        Fragment caller = findCaller();
        // The caller screens are tried in a fixed order; a screen found by tag that matches none
        // of them falls through to the broadcast.
        if (caller instanceof WallFragment) {
            ((WallFragment) caller).prepareLeaveComment("", file);
        } else if (caller instanceof RecordFragment) {
            ((RecordFragment) caller).prepareLeaveComment("", file);
        } else if (caller instanceof PictureTarget) {
            ((PictureTarget) caller).prepareLeaveComment("", file);
        } else {
            // For example, a gallery pick sends PREF_CHOOSE_PHOTO and a camera shot sends
            // PREF_SEND_CHAT_IMAGE.
            String action = fromGallery ? MwPref.PREF_CHOOSE_PHOTO : MwPref.PREF_SEND_CHAT_IMAGE;
            Intent intent = new Intent(action);
            // setPackage limits the broadcast to this app's own receivers.
            intent.setPackage(mContext.getPackageName());
            // Only the file name travels, not the full path, under the action's own name as the
            // extra key.
            intent.putExtra(action, file.getName());
            mContext.sendBroadcast(intent);
        }
    }

    private Fragment findCaller() {
        // Without a tag or an activity no caller is looked for, and deliver broadcasts instead.
        if (callerTag == null || getActivity() == null) {
            return null;
        }
        // Searches only the activity's top-level fragments and returns the first whose simple
        // class name matches.
        for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
            if (fragment != null && callerTag.equals(fragment.getClass().getSimpleName())) {
                return fragment;
            }
        }
        return null;
    }
}
