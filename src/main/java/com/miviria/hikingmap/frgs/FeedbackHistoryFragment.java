/*
 * Shows the signed-in user's feedback reports in a list. The list is filled by a
 * GetFeedbackReportTask that is handed the adapter, while the fragment itself only switches the
 * loading layout and the empty or no-network text in the task's callback. FeedbackReportAdapter
 * builds one row per report and a fresh set of comment rows inside it. A like on a comment is sent
 * through SetFeedbackCommentLikeTask, which receives the comment and its like views. The fragment
 * is registered with MWMainActivity between onResume and onPause, and msgDispatch ignores every
 * message.
 */
package com.miviria.hikingmap.frgs;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.connects.mwapiv1.data.MdbReport;
import com.miviria.hikingmap.datas.FeedbackReport;
import com.miviria.hikingmap.frgs.utils.GetFeedbackReportTask;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.frgs.utils.SetFeedbackCommentLikeTask;
import com.miviria.hikingmap.frgs.utils.TaskResult;
import com.miviria.hikingmap.utils.consts.PageConsts;

import java.util.ArrayList;

/**
 * The feedback the user has reported, newest as the server sends them, each with the comments
 * written on it; a comment of someone else can be liked.
 */
public class FeedbackHistoryFragment extends MWFragment {
    private static final String TAG = "FeedbackHistoryFragment";

    private Context mContext;
    private ListView listView;
    private LinearLayout layoutLoading;
    private TextView textViewEmpty;
    private FeedbackReportAdapter adapter;

    public static FeedbackHistoryFragment newInstance() {
        return new FeedbackHistoryFragment();
    }

    @Override
    public int msgId() {
        // Identifies this page to MWMainActivity while it is registered through addFrag.
        return PageConsts.PAGE_ID_FEEDBACK_HISTORY;
    }

    @Override
    public void msgDispatch(Message msg) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the adapter and the task, both created after attach in onViewCreated.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_feedback_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        listView = view.findViewById(R.id.feedbackHistoryFrag_list);
        layoutLoading = view.findViewById(R.id.feedbackHistoryFrag_loading);
        textViewEmpty = view.findViewById(R.id.feedbackHistoryFrag_empty);

        // The adapter must exist before loadReports, because the task is given this adapter to
        // fill.
        adapter = new FeedbackReportAdapter(mContext);
        listView.setAdapter(adapter);
        loadReports();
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

    private void loadReports() {
        // Reset before each load so a previous empty or no-network message does not stay over the
        // new results.
        layoutLoading.setVisibility(View.VISIBLE);
        textViewEmpty.setVisibility(View.GONE);
        GetFeedbackReportTask task = new GetFeedbackReportTask(mContext, adapter);
        task.delegate = new GetFeedbackReportTask.TaskCallback() {
            @Override
            public void onFinish(TaskResult result) {
                layoutLoading.setVisibility(View.GONE);
                // Any other result leaves the empty text hidden, and the rows shown are whatever
                // the task put into the adapter.
                if (result == TaskResult.OK_NO_DATA) {
                    textViewEmpty.setText(R.string.no_data);
                    textViewEmpty.setVisibility(View.VISIBLE);
                } else if (result == TaskResult.NG_NO_NETWORK) {
                    textViewEmpty.setText(R.string.no_network);
                    textViewEmpty.setVisibility(View.VISIBLE);
                }
            }
        };
        task.execute();
    }

    /**
     * One row a report: its text, time and status, then its comments. The user's own comments
     * use their own row layout and cannot be liked.
     */
    public static class FeedbackReportAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<FeedbackReport> reports = new ArrayList<>();
        private String ownUid;

        public FeedbackReportAdapter(Context context) {
            mContext = context;
            // The uid is read once, so comments are matched against the uid stored when the
            // adapter was built; the context must be an MWMainActivity or this cast throws.
            ownUid = ((MWMainActivity) context).getPref().getUid();
        }

        /** With renew, the list is replaced; otherwise the reports are appended. */
        public void add(ArrayList<FeedbackReport> list, boolean renew) {
            if (renew) {
                reports.clear();
            }
            // Example: with renew false and 5 reports already shown, adding 3 gives 8 rows; with
            // renew true it gives 3.
            reports.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return reports.size();
        }

        @Override
        public Object getItem(int position) {
            return reports.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across a renew.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View v = convertView;
            // A recycled row keeps its views, which is why the comment container is emptied below
            // before refilling.
            if (v == null) {
                v = inflater.inflate(R.layout.view_feedback_item, parent, false);
            }
            FeedbackReport report = reports.get(position);
            TextView description = v.findViewById(R.id.feedbackReportItem_description);
            TextView time = v.findViewById(R.id.feedbackReportItem_time);
            TextView status = v.findViewById(R.id.feedbackReportItem_status);
            LinearLayout comments = v.findViewById(R.id.feedbackReportItem_comments);

            description.setText(report.getDescription());
            time.setText(report.getCreate_time());
            status.setText(report.getStatus());
            // Without this, a recycled row would keep the previous report's comments and then get
            // this report's comments appended after them.
            comments.removeAllViews();
            for (final MdbReport.FeedbackComment comment : report.getComments()) {
                // TextUtils.equals also accepts nulls, so a comment with no user_id counts as the
                // user's own when ownUid is null too.
                boolean own = TextUtils.equals(comment.user_id, ownUid);
                View row = inflater.inflate(own ? R.layout.subitem_feedback_comment_o : R.layout.subitem_feedback_comment,
                        comments, false);
                ((TextView) row.findViewById(R.id.feedbackItem_profileText)).setText(comment.name);
                ((TextView) row.findViewById(R.id.feedbackItem_commentText)).setText(comment.comment);
                ((TextView) row.findViewById(R.id.feedbackItem_commentTime)).setText(comment.create_time);
                final ImageView likeImage = row.findViewById(R.id.feedbackItem_likeImage);
                final TextView likeText = row.findViewById(R.id.feedbackItem_likeText);
                likeText.setText(String.valueOf(comment.like_user_cnt));
                // A count of 0 hides the number entirely rather than showing "0".
                likeText.setVisibility(comment.like_user_cnt > 0 ? View.VISIBLE : View.GONE);
                // Comment rows are inflated fresh on every bind, so a row never carries a like
                // listener from an earlier comment.
                if (!own) {
                    likeImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The task gets the image and count views so it can update this row
                            // itself; each tap starts a new task.
                            new SetFeedbackCommentLikeTask(mContext, comment, likeImage, likeText).execute();
                        }
                    });
                }
                comments.addView(row);
            }
            return v;
        }
    }
}
