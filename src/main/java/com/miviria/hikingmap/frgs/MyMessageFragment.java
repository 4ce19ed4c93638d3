/*
 * Chat screen for one MyMessageChannel. The channel only arrives through newInstance(channel) and
 * lives in a field, not in the arguments. Without a channel the screen shows no name and loads
 * nothing, and the send and delete actions return at once. messages is the one list behind the
 * adapter and is kept oldest first. getMessages puts older pages from MessageGetTask in front of
 * it, sendMessage appends what MessageAddTask returns, and a confirmed delete clears it. The
 * picture to send lives in imageFile, set through showImage either by onActivityResult after a
 * gallery pick or by the broadcast receiver, which lives from onViewCreated to onDestroyView.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.Like;
import com.miviria.hikingmap.datas.MessageAdapter;
import com.miviria.hikingmap.datas.MyMessage;
import com.miviria.hikingmap.datas.MyMessageChannel;
import com.miviria.hikingmap.frgs.utils.DeleteMessageTask;
import com.miviria.hikingmap.frgs.utils.FragUtils.FragID;
import com.miviria.hikingmap.frgs.utils.GetClubInfoForMsgTask;
import com.miviria.hikingmap.frgs.utils.GetFriendInfoForMsgTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.MessageAddTask;
import com.miviria.hikingmap.frgs.utils.MessageGetTask;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.PageConsts;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * One message channel: with a user (receiver type 0) or with a club's members (type 1). Messages
 * show oldest first under day headers; scrolling to the top loads older ones. A message carries
 * text, a picture (chosen from the gallery or taken with ChatTakePictureFragment) or both. A
 * channel that comes with a mall product or an order starts its message with it.
 */
public class MyMessageFragment extends MWFragment {
    private static final String TAG = "MyMessageFragment";
    /**
     * Largest number of messages one request asks for; a page shorter than this ends the paging
     * toward older messages.
     */
    private static final int PAGE_SIZE = 30;
    /**
     * Request code for the gallery pick, checked in onActivityResult.
     */
    private static final int REQ_CHOOSE_PHOTO = 20007;

    private Context mContext;
    private MyMessageChannel mChannel = null;

    private LinearLayout layoutBack;
    private TextView textViewName;
    private ImageView imageViewDelete;
    private StickyListHeadersListView listView;
    private EditText editTextMessage;
    private TextView textViewSend;
    private ImageView imageViewAdd;
    private RadioGroup radioGroupPhoto;
    private RadioButton radioButtonChoosePhoto;
    private RadioButton radioButtonTakePicture;
    private RelativeLayout layoutImage;
    private ImageView imageViewImage;
    private ImageView imageViewImageHide;

    private MessageAdapter adapter;
    /**
     * Changed in place and followed by notifyDataSetChanged; being final, it is never replaced, so
     * the adapter keeps seeing the same list.
     */
    private final ArrayList<MyMessage> messages = new ArrayList<>();
    /**
     * True while MessageGetTask runs; the scroll listener starts no second request meanwhile.
     */
    private boolean loading = false;
    /**
     * Set once a page comes back shorter than PAGE_SIZE, or after a delete; stops loading when the
     * list is scrolled to the top.
     */
    private boolean noOlder = false;
    /**
     * Picture attached to the next message, or null for none; kept across view recreation so
     * initViews can show it again.
     */
    private File imageFile = null;
    /**
     * Registered in onViewCreated and unregistered in onDestroyView, so it only lives while a view
     * exists.
     */
    private BroadcastReceiver pictureReceiver;

    public static MyMessageFragment newInstance() {
        return new MyMessageFragment();
    }

    public static MyMessageFragment newInstance(MyMessageChannel channel) {
        MyMessageFragment frag = new MyMessageFragment();
        // Kept only in the field; the channel is not written to the argument bundle.
        frag.mChannel = channel;
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The context is the host activity, which is cast to MWMainActivity for navigation and
        // messages.
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_group_messages, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
        registerPictureReceiver();
        if (mChannel != null) {
            showName();
            // messages lives on the fragment, so a rebuilt view keeps the loaded chat; only a
            // fresh fragment prefills the input and loads the first page.
            if (messages.isEmpty()) {
                prefillMessage();
                // The range runs from time 0 to now, both in epoch seconds.
                getMessages(0, System.currentTimeMillis() / 1000);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after unregistering, so a second call finds nothing to unregister.
        if (pictureReceiver != null) {
            mContext.unregisterReceiver(pictureReceiver);
            pictureReceiver = null;
        }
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
        return PageConsts.PAGE_ID_GROUP_MESSAGES;
    }

    @Override
    public void msgDispatch(Message msg) {
    }

    private void findViews(View view) {
        layoutBack = view.findViewById(R.id.fragGroupMessages_back);
        textViewName = view.findViewById(R.id.fragGroupMessages_groupName);
        imageViewDelete = view.findViewById(R.id.fragGroupMessages_delete);
        listView = view.findViewById(R.id.fragGroupMessages_list);
        editTextMessage = view.findViewById(R.id.fragGroupMessages_message);
        textViewSend = view.findViewById(R.id.fragGroupMessages_confirm);
        imageViewAdd = view.findViewById(R.id.fragGroupMessages_add);
        radioGroupPhoto = view.findViewById(R.id.fragGroupMessages_radioGroup);
        radioButtonChoosePhoto = view.findViewById(R.id.fragGroupMessages_choosePhoto);
        radioButtonTakePicture = view.findViewById(R.id.fragGroupMessages_takePicture);
        layoutImage = view.findViewById(R.id.fragGroupMessages_imageFrame);
        imageViewImage = view.findViewById(R.id.fragGroupMessages_imageSource);
        imageViewImageHide = view.findViewById(R.id.fragGroupMessages_imageHide);
    }

    private void initViews() {
        // The adapter keeps this list, so the messages survive a return to this screen.
        adapter = new MessageAdapter(mContext);
        adapter.add(messages, false);
        listView.setAdapter(adapter);
        adapter.onMessageClickListener(new MessageAdapter.MessageAdapterListener() {
            @Override
            public void onMemberClick(MyMessage myMessage) {
                // The author of the message is passed to the dashboard page as a Like holding
                // their id, name and image URL.
                Like like = new Like();
                like.setId(String.valueOf(myMessage.getUserId()));
                like.setName(myMessage.getUserName());
                like.setImgUrl(myMessage.getUserImage());
                ((MWMainActivity) mContext).replaceFragment(FragID.DASHBOARD, false, true, like);
            }

            @Override
            public void onImageClick(MyMessage myMessage) {
                DialogFragmentImage dialog = new DialogFragmentImage();
                // The dialog gets the message's image path as the URL to show.
                dialog.setupImageUrl(mContext, myMessage.getImagePath());
                dialog.show(getFragmentManager(), "DialogFragmentImage");
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The top reached: the messages before the oldest one shown.
                if (firstVisibleItem == 0 && totalItemCount > 0 && !loading && !noOlder && !messages.isEmpty()) {
                    // Example: if the oldest message shown has createTime 1000, the request covers
                    // 0 to 999, so that message is not fetched again.
                    getMessages(0, messages.get(0).getCreateTime() - 1);
                }
            }
        });

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        imageViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });

        radioGroupPhoto.setVisibility(View.GONE);
        imageViewAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button toggles the two picture options.
                radioGroupPhoto.setVisibility(radioGroupPhoto.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        radioButtonChoosePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves neither option checked and hides the group before the picker opens.
                radioGroupPhoto.clearCheck();
                radioGroupPhoto.setVisibility(View.GONE);
                // The picked picture comes back to onActivityResult with REQ_CHOOSE_PHOTO.
                ChatTakePictureFragment.pickPicture(MyMessageFragment.this, REQ_CHOOSE_PHOTO);
            }
        });
        radioButtonTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioGroupPhoto.clearCheck();
                radioGroupPhoto.setVisibility(View.GONE);
                // Without a caller the picture comes back as a broadcast.
                ((MWMainActivity) mContext).replaceFragment(FragID.CHAT_TAKE_PICTURE, true, true, null);
            }
        });

        // Shows a picture chosen before the view was rebuilt, or hides the frame when there is
        // none.
        showImage(imageFile);
        imageViewImageHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImage(null);
            }
        });

        textViewSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }

    /**
     * The picture taken (PREF_SEND_CHAT_IMAGE) or picked (PREF_CHOOSE_PHOTO) in
     * ChatTakePictureFragment, named by its file in the cache directory.
     */
    private void registerPictureReceiver() {
        pictureReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The extra is keyed by the action name itself and holds the picture's file name.
                String fileName = intent.getStringExtra(intent.getAction());
                if (fileName == null) {
                    return;
                }
                // Only the last part of the name is used, resolved against this app's cache
                // directory; for example, a/b/pic.jpg becomes pic.jpg in the cache directory.
                File file = new File(mContext.getCacheDir(), new File(fileName).getName());
                // A name with no matching file is ignored.
                if (file.isFile()) {
                    showImage(file);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(MwPref.PREF_SEND_CHAT_IMAGE);
        filter.addAction(MwPref.PREF_CHOOSE_PHOTO);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
        mContext.registerReceiver(pictureReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no data URI, changes nothing.
        if (requestCode == REQ_CHOOSE_PHOTO && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // A null result leaves the current picture as it is.
            File file = ChatTakePictureFragment.savePickedPicture(mContext, data.getData());
            if (file != null) {
                showImage(file);
            }
        }
    }

    private void showImage(File file) {
        // imageFile always matches what the frame shows; null hides the frame and clears the
        // drawable.
        imageFile = file;
        if (file == null) {
            layoutImage.setVisibility(View.GONE);
            imageViewImage.setImageDrawable(null);
        } else {
            layoutImage.setVisibility(View.VISIBLE);
            // The image loader is given a file URI built from the absolute path.
            UtilsMgr.getImageLoader(mContext).displayImage("file://" + file.getAbsolutePath(), imageViewImage, UtilsMgr.getDisplayOptions(), null);
        }
    }

    /**
     * A club channel shows its member count; a channel without a name asks for it.
     */
    private void showName() {
        // Club channels are those whose type equals POST_TYPE_USER_TO_GROUP; every other type is
        // treated as a single user.
        final boolean isClub = mChannel.getChannelType() == MyMessage.POST_TYPE_USER_TO_GROUP;
        String name = mChannel.getChannelName();
        if (name != null) {
            // Example: a club named Hikers with 12 members shows as "Hikers (12)".
            textViewName.setText(isClub ? name + " (" + mChannel.getChannelMemberCount() + ")" : name);
            return;
        }
        // One callback serves both tasks; for a club, its second value carries the member count as
        // text.
        GetFriendInfoForMsgTask.TaskCallback callback = new GetFriendInfoForMsgTask.TaskCallback() {
            @Override
            public void onFinish(String username, String subUserIndex) {
                if (username == null) {
                    return;
                }
                mChannel.setChannelName(username);
                if (isClub) {
                    try {
                        // A value that is not a number leaves the member count unchanged; the name
                        // is still stored and shown.
                        mChannel.setChannelMemberCount(Long.parseLong(subUserIndex));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                // The name is saved on the channel even if the view is gone, so the next showName
                // call shows it without a request.
                if (getView() != null) {
                    // The name is set by now, so this call takes the branch above and requests
                    // nothing.
                    showName();
                }
            }
        };
        if (isClub) {
            GetClubInfoForMsgTask task = new GetClubInfoForMsgTask(mContext, mChannel.getTargetId());
            task.callback = callback;
            task.execute();
        } else {
            GetFriendInfoForMsgTask task = new GetFriendInfoForMsgTask(mContext, mChannel.getTargetId());
            task.callback = callback;
            task.execute();
        }
    }

    /**
     * A question about a product or an order starts with what it is about.
     */
    private void prefillMessage() {
        // A product name takes precedence over an order id when the channel carries both.
        if (mChannel.getMallProduct() != null && mChannel.getMallProduct().getName() != null) {
            editTextMessage.setText(mChannel.getMallProduct().getName() + "\n");
        } else if (mChannel.getOrderId() != null) {
            String order;
            try {
                // The order_number string is formatted with the id as a long; an id that is not a
                // number is used as it is.
                order = mContext.getString(R.string.order_number, Long.parseLong(mChannel.getOrderId()));
            } catch (NumberFormatException e) {
                order = mChannel.getOrderId();
            }
            editTextMessage.setText(order + "\n");
        }
        // Puts the cursor after any prefilled text, or at 0 when nothing was filled in.
        editTextMessage.setSelection(editTextMessage.getText().length());
    }

    /**
     * Up to PAGE_SIZE messages between the two times (epoch seconds); they go before the ones
     * shown. A shorter page means there are no older ones.
     */
    private void getMessages(long dateStart, long dateEnd) {
        loading = true;
        // Read before the request, since the callback will change messages.
        final boolean firstPage = messages.isEmpty();
        MessageGetTask task = new MessageGetTask(mContext, mChannel.getTargetId(), mChannel.getChannelType(),
                dateStart, dateEnd, PAGE_SIZE);
        task.setMessageGetCallback(new MessageGetTask.MessageGetCallback() {
            @Override
            public void onFinish(boolean isSuccess, ArrayList<MyMessage> list) {
                loading = false;
                if (!isSuccess || list == null) {
                    if (!isSuccess && getView() != null) {
                        ((MWMainActivity) mContext).showMsg(R.string.no_network);
                    }
                    // A successful answer with a null list ends paging; a failure leaves paging
                    // open, so the next scroll to the top tries again.
                    noOlder = isSuccess;
                    return;
                }
                // Example: 30 messages keep paging open; 12 end it.
                noOlder = list.size() < PAGE_SIZE;
                // Each older page covers times before the oldest message shown, so sorting it and
                // putting it in front keeps the whole list oldest first.
                sortByTime(list);
                messages.addAll(0, list);
                // The messages are kept even when the view is gone; a rebuilt view shows them
                // through initViews.
                if (getView() == null) {
                    return;
                }
                adapter.notifyDataSetChanged();
                // The first page shows the newest message; an older page keeps the row in view.
                if (!list.isEmpty()) {
                    // Example: a first page of 30 selects row 29, the newest. An older page of 30
                    // selects row 30, the row that was at the top before.
                    listView.setSelection(firstPage ? messages.size() - 1 : list.size());
                }
            }
        });
        task.execute();
    }

    private static void sortByTime(ArrayList<MyMessage> list) {
        Collections.sort(list, new Comparator<MyMessage>() {
            @Override
            public int compare(MyMessage a, MyMessage b) {
                // Long.compare orders by createTime without the overflow that subtracting two
                // longs could cause.
                return Long.compare(a.getCreateTime(), b.getCreateTime());
            }
        });
    }

    private void sendMessage() {
        if (mChannel == null) {
            return;
        }
        final String content = editTextMessage.getText().toString().trim();
        // A message needs trimmed text or a picture; a message with text only or a picture only is
        // sent.
        if (TextUtils.isEmpty(content) && imageFile == null) {
            return;
        }
        // Disabled until the callback runs, so a second tap cannot send the same message twice.
        textViewSend.setEnabled(false);
        MessageAddTask task = new MessageAddTask(mContext, mChannel.getTargetId(), mChannel.getChannelType(),
                MyMessage.TYPE_TEXT, content, imageFile);
        task.setMessageAddCallback(new MessageAddTask.MessageAddCallback() {
            @Override
            public void onFinish(boolean isSuccess, ArrayList<MyMessage> list) {
                if (isSuccess && list != null) {
                    sortByTime(list);
                    // The returned messages are sorted and then appended after the newest ones.
                    messages.addAll(list);
                }
                if (getView() == null) {
                    return;
                }
                textViewSend.setEnabled(true);
                if (isSuccess) {
                    // Only a successful send clears the text and the picture; after a failure both
                    // stay for another try.
                    editTextMessage.setText("");
                    showImage(null);
                    adapter.notifyDataSetChanged();
                    if (!messages.isEmpty()) {
                        listView.setSelection(messages.size() - 1);
                    }
                } else {
                    ((MWMainActivity) mContext).showMsg(R.string.no_network);
                }
            }
        });
        task.execute();
    }

    private void confirmDelete() {
        if (mChannel == null) {
            return;
        }
        SimpleConfirmDialogFragment dialog = new SimpleConfirmDialogFragment();
        dialog.setDisplayContent(mContext.getString(R.string.delete_all_message), null, null);
        dialog.setConfirmListener(new SimpleConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onClick(boolean isConfirmed) {
                if (!isConfirmed) {
                    return;
                }
                // The delete request names only the channel's target id.
                DeleteMessageTask task = new DeleteMessageTask(mContext, mChannel.getTargetId());
                task.setTaskCallback(new DeleteMessageTask.TaskCallback() {
                    @Override
                    public void onFinish(boolean success) {
                        if (success) {
                            messages.clear();
                            // Paging stops after the clear; the scroll listener also needs a
                            // non-empty list before it loads.
                            noOlder = true;
                            if (getView() != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            ((MWMainActivity) mContext).showMsg(R.string.no_network);
                        }
                    }
                });
                task.execute();
            }
        });
        dialog.show(getFragmentManager(), "SimpleConfirmDialogFragment");
    }
}
