package com.miviria.hikingmap.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.Race;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.GetRaceByIdTask;
import com.miviria.hikingmap.utils.consts.Consts;

import java.util.ArrayList;

/**
 * The events calendar: a month of races, which RaLoadRacesTask loads into a RaceAdapter.
 */
public class EventView {

    /**
     * One row per race: name, place, date and, while sign-up is open, a sign-up mark; once sign-up
     * has ended the row says so. A tap opens the race's detail in the main activity.
     */
    public static class RaceAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater inflater;
        private ArrayList<Race> races = new ArrayList<>();

        public RaceAdapter(Context context) {
            mContext = context;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Appends the races; a null list, as a failed load gives, adds nothing.
         */
        public void add(ArrayList<Race> inputRaces) {
            if (inputRaces != null) {
                races.addAll(inputRaces);
            }
            notifyDataSetChanged();
        }

        public void clear() {
            races.clear();
        }

        @Override
        public int getCount() {
            return races.size();
        }

        @Override
        public Race getItem(int position) {
            return races.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_event, parent, false);
                holder = new ViewHolder();
                holder.layoutFrame = (LinearLayout) convertView.findViewById(R.id.event_layout);
                holder.textViewName = (TextView) convertView.findViewById(R.id.event_name_txt);
                holder.textViewPlace = (TextView) convertView.findViewById(R.id.event_place_txt);
                holder.textViewDate = (TextView) convertView.findViewById(R.id.event_date_txt);
                holder.textViewSignup = (TextView) convertView.findViewById(R.id.event_signup_txt);
                holder.imageViewSignup = (ImageView) convertView.findViewById(R.id.eventSignupIcon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Race race = getItem(position);
            holder.textViewName.setText(race.getName());
            holder.textViewPlace.setText(race.getPlace());
            holder.textViewDate.setText(race.getDate());
            showSignupStatus(race, holder);

            // Set on every bind, so a reused row opens the race it now shows.
            holder.layoutFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    prepareRace(race.getId());
                }
            });

            return convertView;
        }

        /**
         * Sign-up dates are "yyyy-MM-dd HH:mm:ss", as the race list reads them, and are compared
         * in seconds with now. Open means started (or
         * no start given) and not ended (or no end given); ended shows the closed text; a sign-up
         * that has not started, or a race without sign-up dates, shows nothing.
         */
        private void showSignupStatus(Race race, ViewHolder holder) {
            long start = Consts.getDateToLongNew(race.getSignupDate(), Consts.DATEFORMAT_YMD_HMS);
            long end = Consts.getDateToLongNew(race.getSignupEnd(), Consts.DATEFORMAT_YMD_HMS);
            long now = System.currentTimeMillis() / 1000;

            holder.textViewSignup.setVisibility(View.GONE);
            holder.imageViewSignup.setVisibility(View.GONE);
            if (start <= 0 && end <= 0) {
                return;
            }
            if (end > 0 && end < now) {
                holder.textViewSignup.setText(mContext.getString(R.string.event_signup_closed));
                holder.textViewSignup.setVisibility(View.VISIBLE);
            } else if (start <= now) {
                holder.textViewSignup.setText(mContext.getString(R.string.event_signup));
                holder.textViewSignup.setVisibility(View.VISIBLE);
                holder.imageViewSignup.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The race is loaded again by id for its full detail. Only the main activity shows race
         * details; elsewhere (the record editor also loads races) the tap does nothing.
         */
        private void prepareRace(String raceId) {
            if (!(mContext instanceof MWMainActivity)) {
                return;
            }
            GetRaceByIdTask task = new GetRaceByIdTask(mContext, raceId);
            task.setTaskCallback(new GetRaceByIdTask.TaskCallback() {
                @Override
                public void onFinish(Race race) {
                    if (race != null) {
                        ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.RACE_DETAIL_NEW, false, true, race);
                    }
                }
            });
            task.execute();
        }

        class ViewHolder {
            LinearLayout layoutFrame;
            TextView textViewName;
            TextView textViewPlace;
            TextView textViewDate;
            TextView textViewSignup;
            ImageView imageViewSignup;
        }
    }
}
