/*
 * Shows a list of monthly record summaries for one person, either the one passed to newInstance
 * or, by default, the profile stored in the host's preferences. onCreateView settles whose records
 * to show and starts GetRecordSummary with the adapter; the adapter's add hides the loading panel
 * when results are handed to it. onViewCreated binds the views, shows the add-record action only
 * when _user's uid matches the displayed id, and picks the title. Releasing a touched row builds a
 * Data snapshot of the person plus that row's year and month, and asks MWMainActivity to replace
 * this page with the summary-select page.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.RecordEditActivity;
import com.miviria.hikingmap.datas.RecordSummary;
import com.miviria.hikingmap.datas.UserProfile;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GetRecordSummary;
import com.miviria.hikingmap.utils.UtilsMgr;

import java.util.ArrayList;

public class RecordSummaryFragment extends Fragment {
    /**
     * Payload handed to replaceFragment when a row is released: the fragment's person fields plus
     * the row's year and month.
     */
    public class Data {
        int year, month;
        long _personal_id = -1;
        String _personal_name;
        boolean _is_personal = true;
        UserProfile _user_profile;
    }

    public RecordSummaryFragment() {
    }

    /**
     * False for the default own-records view. When true, the title names _personal_name instead of
     * using the generic text. newInstance sets it from Personal, and onCreateView's fallback
     * forces it false.
     */
    boolean _is_personal_psf = false;
    /**
     * Held per instance. newInstance sets it from a non-null Personal; otherwise onCreateView
     * fills it from the signed-in user's profile.
     */
    UserProfile _user;
    String _personal_name;
    /**
     * -1 means no person was supplied, and onCreateView treats it as the cue to fall back to the
     * stored user profile.
     */
    long _personal_id = -1;

    /**
     * The host activity becomes the context; onCreateView and the row listener cast it to
     * MWMainActivity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    /**
     * Registers with the host while resumed; onPause removes it again, pairing each add with a
     * remove.
     */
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mAdapter = new RecordSummaryAdapter();

        // Reached with -1 after newInstance(), newInstance(null) or a Personal whose id is -1.
        // Long.parseLong throws NumberFormatException if the stored uid is not a decimal number.
        if (_personal_id == -1) {
            UserProfile up = ((MWMainActivity) mContext).getPref().getUserProfile();
            _personal_id = Long.parseLong(up.uid);
            _personal_name = up.name;
            _is_personal_psf = false;
            _user = up;
        }

        // The adapter is handed to the task, which is how fetched summaries reach add; the layout
        // is inflated only after the task has been started.
        GetRecordSummary getRecordSummary = new GetRecordSummary(mContext, _personal_id, mAdapter);
        getRecordSummary.execute();

        return inflater.inflate(R.layout.frag_record_summary, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        textViewTitle = (TextView) view.findViewById(R.id.recordSummaryFrag_title);

        addRecord = (TextView) view.findViewById(R.id.recordSummaryFrag_addRecord);
        loadingLayout = (LinearLayout) view.findViewById(R.id.recordSummaryFrag_loadingLayout);

        list = (ListView) view.findViewById(R.id.recordSummaryFrag_list);
        // Hidden by default and shown only when _user's uid parses to the displayed id, e.g. uid
        // "42" with _personal_id 42. A null uid keeps it hidden.
        addRecord.setVisibility(View.GONE);
        if (_user.uid != null && Long.parseLong(_user.uid) == _personal_id) {
            addRecord.setVisibility(View.VISIBLE);
            addRecord.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    getActivity().onBackPressed();
                    Intent intent = new Intent(getActivity(), RecordEditActivity.class);
                    startActivity(intent);
                }
            });
        }

        list.setAdapter(mAdapter);
        // Not in personal mode, the title is the generic own-records text; otherwise it is the
        // personal_daily pattern filled with the name.
        if (!_is_personal_psf) {
            textViewTitle.setText(mContext.getString(R.string.tab_mydaily));
        } else {
            textViewTitle.setText(String.format(mContext.getString(R.string.personal_daily), _personal_name));
        }
    }


    public class RecordSummaryAdapter extends BaseAdapter {
        private ArrayList<RecordSummary> list;

        /**
         * Hides the loading panel on every call, even when l is null. The first call keeps the
         * given list object itself rather than copying it, and later non-null lists are appended
         * to it.
         */
        public void add(ArrayList<RecordSummary> l) {
            RecordSummaryFragment.this.loadingLayout.setVisibility(View.GONE);
            if (list == null) {
                list = l;
            } else {
                if (l != null) {
                    list.addAll(l);
                }
            }
        }

        /**
         * Returns 0 before the first add, so the ListView renders empty while loading.
         */
        @Override
        public int getCount() {
            if (list != null) {
                return list.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row is reused when offered; the ViewHolder stored in its tag saves
            // repeating the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record_summary, null);
                holder = new ViewHolder();
                holder.recordSummaryItem = (RelativeLayout) convertView.findViewById(R.id.recordSummaryItem);
                holder.image = (ImageView) convertView.findViewById(R.id.recordSummaryItem_image);
                holder.runDist = (TextView) convertView.findViewById(R.id.recordSummaryItem_runDist);
                holder.monthOfYear = (TextView) convertView.findViewById(R.id.recordSummaryItem_monthOfYear);
                holder.sportCount = (TextView) convertView.findViewById(R.id.recordSummaryItem_sportCount);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The month text holds a year and a month separated by a hyphen: piece 0 is parsed as
            // the year and piece 1 as the month. Text without a hyphen raises
            // ArrayIndexOutOfBoundsException, and a non-numeric piece raises NumberFormatException
            // in parseInt below or in the listener.
            final String[] monthOfYear = list.get(position).getMonthOfYear().split("-");
            // A new listener replaces the old one each time a row is rebound, so a recycled row
            // opens the month it currently shows. Returning true consumes the events, so after
            // ACTION_DOWN the row also receives ACTION_UP or ACTION_CANCEL.
            holder.recordSummaryItem.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // The pressed state is drawn by hand: gray on press, then the default
                            // background on release or cancel.
                            holder.recordSummaryItem.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray));
                            break;
                        case MotionEvent.ACTION_UP:

                            // Navigation happens only when the context is MWMainActivity;
                            // otherwise a release just restores the background.
                            if (mContext != null && mContext instanceof MWMainActivity) {
                                Data d = new Data();
                                d._personal_id = _personal_id;
                                d._personal_name = _personal_name;
                                d._is_personal = _is_personal_psf;
                                d._user_profile = _user;
                                d.year = Integer.parseInt(monthOfYear[0]);
                                d.month = Integer.parseInt(monthOfYear[1]);
                                ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.SUMMARY_SELECT, false, true, d);
                            }
                            // falls through: both release and cancel restore the background
                        case MotionEvent.ACTION_CANCEL:
                            holder.recordSummaryItem.setBackgroundColor(mContext.getResources().getColor(R.color.item_default_bg));
                            break;
                        default:
                    }
                    return true;
                }
            });
            holder.runDist.setTypeface(UtilsMgr.getDinTf(getActivity()));

            // Rounded to one decimal place, e.g. 12.46 becomes "12.5".
            holder.runDist.setText(String.format("%.1f", list.get(position).getRunDist()));
            holder.monthOfYear.setText(String.format(getString(R.string.year_and_month), Integer.parseInt(monthOfYear[0]), Integer.parseInt(monthOfYear[1])));
            holder.sportCount.setText(String.valueOf(list.get(position).getSportCount()));

            return convertView;
        }

        public class ViewHolder {
            RelativeLayout recordSummaryItem;
            ImageView image;
            TextView runDist, monthOfYear, sportCount;
        }

    }

    private Context mContext;
    private RecordSummaryAdapter mAdapter;

    private TextView addRecord, textViewTitle;
    private LinearLayout loadingLayout;
    private ListView list;

    /**
     * A null personal gives the same fragment as newInstance(), and onCreateView then falls back
     * to the stored profile. The values are set directly on the instance fields, not stored in
     * arguments.
     */
    public static RecordSummaryFragment newInstance(HomeFragment.Personal personal) {
        RecordSummaryFragment f = new RecordSummaryFragment();
        if (personal != null) {
            f._personal_name = personal._personal_name;
            f._personal_id = personal._personal_id;
            f._is_personal_psf = personal._is_personal;
            f._user = personal._user_profile;
        }
        return f;
    }


    /**
     * Leaves _personal_id at -1, which selects the own-records fallback in onCreateView.
     */
    public static RecordSummaryFragment newInstance() {
        RecordSummaryFragment f = new RecordSummaryFragment();
        return f;
    }
}
