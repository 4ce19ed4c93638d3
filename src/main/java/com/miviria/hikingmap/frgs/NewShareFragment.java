/*
 * Builds a share from a category, a text and picked photos, and posts it in two stages. Picks come
 * back through onActivityResult, are saved as local files and are added both to the photos list
 * and as thumbnails in layoutPhotos; addPhotoView and its remove dialog keep the list and the row
 * of views in step. share() posts category and text, its callback starts postPhoto at index 0,
 * which chains through the photos one task at a time, and finishShare re-enables the button and
 * reports the outcome.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.PhotoItem;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.PostNewSharePhotoTask;
import com.miviria.hikingmap.frgs.utils.PostNewShareTask;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.PageConsts;

import java.io.File;
import java.util.ArrayList;

/**
 * Posts a share to the wall: its category (R.array.share_category, sent as the index), its text
 * and photos from the gallery. The share is created first, then its photos are uploaded one by one.
 */
public class NewShareFragment extends MWFragment {
    private static final String TAG = "NewShareFragment";
    /**
     * Request code that matches the picker's result in onActivityResult to this fragment's photo
     * request.
     */
    private static final int REQ_ADD_PHOTO = 20008;

    private Context mContext;

    private Spinner spinnerType;
    private EditText editTextContent;
    private LinearLayout layoutPhotos;
    private ImageView imageViewAddPhoto;
    private TextView textViewShare;

    /**
     * Lives on the fragment instance rather than the view, so picks outlast a rebuilt view;
     * onViewCreated redraws them.
     */
    private final ArrayList<PhotoItem> photos = new ArrayList<>();

    public static NewShareFragment newInstance() {
        return new NewShareFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_new_share, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        spinnerType = view.findViewById(R.id.fragNewShare_shareType);
        editTextContent = view.findViewById(R.id.fragNewShare_shareContent);
        layoutPhotos = view.findViewById(R.id.fragNewShare_photos);
        imageViewAddPhoto = view.findViewById(R.id.fragNewShare_addPhoto);
        textViewShare = view.findViewById(R.id.fragNewShare_share);

        ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(mContext,
                R.array.share_category, android.R.layout.simple_spinner_item);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerType.setAdapter(typeAdapter);

        // When the view is rebuilt while the fragment instance is kept, photos still holds earlier
        // picks, so their thumbnails are recreated here.
        for (PhotoItem photo : photos) {
            addPhotoView(photo);
        }
        imageViewAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatTakePictureFragment.pickPicture(NewShareFragment.this, REQ_ADD_PHOTO);
            }
        });
        textViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    @Override
    public void onResume() {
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
        return PageConsts.PAGE_ID_NEW_SHARE;
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without a content URI are ignored.
        if (requestCode == REQ_ADD_PHOTO && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            File file = ChatTakePictureFragment.savePickedPicture(mContext, data.getData());
            // A null file means the picked picture could not be saved locally, and nothing is
            // added.
            if (file != null) {
                PhotoItem photo = new PhotoItem();
                photo.url = file.getAbsolutePath();
                photo.urlThumbnail = file.getAbsolutePath();
                photos.add(photo);
                addPhotoView(photo);
            }
        }
    }

    /**
     * A tap on a photo removes it after a confirmation.
     */
    private void addPhotoView(final PhotoItem photo) {
        // Inflated with layoutPhotos as parent only for layout parameters and not attached;
        // addView at the end attaches it.
        final ImageView image = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.view_photo_item, layoutPhotos, false);
        UtilsMgr.getImageLoader(mContext).displayImage("file://" + photo.urlThumbnail, image, UtilsMgr.getDisplayOptions(), null);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleConfirmDialogFragment dialog = new SimpleConfirmDialogFragment();
                dialog.setDisplayContent(mContext.getString(R.string.confirm_to_remove_photo), null, null);
                dialog.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
                    @Override
                    public void onClick(boolean isConfirmed) {
                        if (isConfirmed) {
                            // List item and view are removed together so what is uploaded matches
                            // what is shown.
                            photos.remove(photo);
                            layoutPhotos.removeView(image);
                        }
                    }
                });
                dialog.show(getFragmentManager(), "SimpleConfirmDialogFragment");
            }
        });
        layoutPhotos.addView(image);
    }

    private void share() {
        String content = editTextContent.getText().toString().trim();
        // A share needs text or at least one photo; text of only spaces is trimmed to empty and
        // counts as none.
        if (TextUtils.isEmpty(content) && photos.isEmpty()) {
            ((MWMainActivity) mContext).showMsg(R.string.dlg_msg_description_empty);
            return;
        }
        // Disabled so a second tap cannot post the share twice; finishShare turns it back on.
        textViewShare.setEnabled(false);
        // The category goes as the spinner position, for example the third entry of
        // R.array.share_category is sent as 2.
        PostNewShareTask task = new PostNewShareTask(mContext, spinnerType.getSelectedItemPosition(), content);
        task.setupTaskCallback(new PostNewShareTask.TaskCallback() {
            @Override
            public void onFinish(boolean success, String shareId) {
                // A success without a share id cannot carry photos, so it is handled as a failure.
                if (success && shareId != null) {
                    postPhoto(shareId, 0);
                } else {
                    finishShare(false);
                }
            }
        });
        task.execute();
    }

    /**
     * Uploads the photos from index on, one after another; a failed photo ends the share.
     */
    private void postPhoto(final String shareId, final int index) {
        // Ends the chain: with no photos, index 0 is already past the end and the share finishes
        // right after the text post; with two photos the calls run at indexes 0, 1 and 2, the last
        // one finishing.
        if (index >= photos.size()) {
            finishShare(true);
            return;
        }
        // Each upload starts only from the previous upload's callback, so photos go up strictly in
        // list order.
        PostNewSharePhotoTask task = new PostNewSharePhotoTask(mContext, shareId, photos.get(index));
        task.setTaskCallback(new PostNewSharePhotoTask.TaskCallback() {
            @Override
            public void onFinish(Boolean success) {
                if (success) {
                    postPhoto(shareId, index + 1);
                } else {
                    // The chain stops at the first failed photo; photos after it are not sent, and
                    // the share itself already exists.
                    finishShare(false);
                }
            }
        });
        task.execute();
    }

    private void finishShare(boolean success) {
        // The callbacks can arrive after the view is gone; then no button, message or back-stack
        // change is touched.
        if (getView() == null) {
            return;
        }
        textViewShare.setEnabled(true);
        if (success) {
            ((MWMainActivity) mContext).showMsg(R.string.upload_success);
            // On success the screen is left by popping the back stack; on failure it stays with
            // the button enabled so the user can try again.
            getFragmentManager().popBackStack();
        } else {
            ((MWMainActivity) mContext).showMsg(R.string.upload_failed);
        }
    }
}
