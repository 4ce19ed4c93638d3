/*
 * Lists the user's message channels. When the view is created, an empty MessageChannelAdapter is
 * attached to the ListView and GetMessageChannelTask runs. When that task finishes, a successful
 * result fills the adapter and broadcasts the unread count under "PREF_UNREAD_MESSAGE". The
 * loading layout is hidden on both success and failure. The fragment is registered with
 * MWMainActivity only while it is resumed.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.MessageChannelAdapter;
import com.miviria.hikingmap.datas.MyMessageChannel;
import com.miviria.hikingmap.frgs.utils.GetMessageChannelTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;

import java.util.ArrayList;

public class MessageListFragment extends MWFragment {
    private static final String TAG = "MessageListFragment";
    private ListView listView;
    private LinearLayout layoutLoading;
    private MessageChannelAdapter channelAdapter;
    private Context mContext;

    public static MessageListFragment newInstance() {

        MessageListFragment myFragment = new MessageListFragment();

        return myFragment;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public int msgId() {
        // Returns 0 instead of a PageConsts page id.
        return 0;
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
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_message_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findViews(view);
        initViews();
    }

    private void findViews(View view) {
        listView = view.findViewById(R.id.fragMessage_list);
        layoutLoading = view.findViewById(R.id.fragMessage_loading);
    }

    private void initViews() {
        channelAdapter = new MessageChannelAdapter(mContext);
        listView.setAdapter(channelAdapter);
        getMessageChannels();
    }

    /**
     * Public so the list can be reloaded, but it needs channelAdapter and layoutLoading, which
     * exist only after onViewCreated.
     */
    public void getMessageChannels() {
        GetMessageChannelTask task = new GetMessageChannelTask(mContext, true);
        task.setTaskCallback(new GetMessageChannelTask.TaskCallback() {
            @Override
            public void onFinish(Boolean isSuccess, ArrayList<MyMessageChannel> myMessageChannels) {
                if (isSuccess) {
                    refreshList(myMessageChannels);
                }
                // Hidden even on failure. Nothing here shows it again, so a later reload runs
                // without a loading indicator.
                layoutLoading.setVisibility(View.GONE);
            }
        });
        task.execute();
    }

    private void refreshList(ArrayList<MyMessageChannel> inputChannels) {
        // The count comes only from the channels in this result.
        int count = MyMessageChannel.getUnreadCount(inputChannels);
        refreshMessageBadgeView(count);
        channelAdapter.add(inputChannels, true);
    }

    private void refreshMessageBadgeView(int count) {
        // The extra uses the same string as the action, so receivers read the count with
        // "PREF_UNREAD_MESSAGE" as the key.
        Intent intent = new Intent();
        intent.setAction("PREF_UNREAD_MESSAGE");
        intent.putExtra("PREF_UNREAD_MESSAGE", count);
        mContext.sendBroadcast(intent);
    }

}
