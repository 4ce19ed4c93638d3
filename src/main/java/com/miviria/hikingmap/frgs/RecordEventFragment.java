/*
 * Fills a record-event popup from a single PopupEvent and, when the popup is detached, can open a
 * category-rank screen. newInstance puts the event into the argument bundle, and onAttach keeps
 * the Activity as context. onViewCreated then binds the views and picks the title, badge, labels
 * and background through a switch on the event number. The host must be a MWMainActivity: onResume
 * and onPause register and unregister the fragment with it, and onDetach asks it to replace this
 * fragment when the event carries a non-zero age category.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.PopupEvent;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.Consts;

import java.text.DateFormatSymbols;

/**
 * Event numbers follow a visible pattern. For last digits 0 to 5, a 6xxx case labels the badge
 * with a month name and uses a bronze badge, a 7xxx case uses the year and a silver badge, and an
 * 8xxx case hides the label. The last digit picks the record kind: 0 to 3 are the fastest 5k, 10k,
 * 21k and 42k, 4 is the longest distance and 5 the longest time. Digit 6 is a first record, 7 a
 * completed goal, 8 the monthly accumulated distance and 9 the total accumulated distance.
 */
public class RecordEventFragment extends MWFragment {

    /**
     * Set in onAttach, which runs before onCreateView and onViewCreated, so the string, typeface
     * and replaceFragment calls below can rely on it.
     */
    private Context context;
    private RelativeLayout bg;
    private TextView eventTitle;
    private ImageView badge;
    private LinearLayout pbLayout;
    private TextView badgeText, badgeText2, badgeDigit;
    private LinearLayout accumulateDistanceLayout;
    private TextView accumulateDistance;

    /**
     * Kept after onViewCreated because onDetach passes the same event on to the category-rank
     * screen.
     */
    private PopupEvent popupEvent;
    /**
     * Stays 0 when no event arrived, which stops onDetach from opening the rank screen.
     */
    private int ageCategory = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.frag_record_event, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        bg = (RelativeLayout) view.findViewById(R.id.recordEventFrag_bg);
        eventTitle = (TextView) view.findViewById(R.id.recordEventFrag_eventTitle);
        badge = (ImageView) view.findViewById(R.id.recordEventFrag_badge);
        pbLayout = (LinearLayout) view.findViewById(R.id.recordEventFrag_pbLayout);
        badgeText = (TextView) view.findViewById(R.id.recordEventFrag_badgeText);
        badgeText2 = (TextView) view.findViewById(R.id.recordEventFrag_badgeText2);
        badgeDigit = (TextView) view.findViewById(R.id.recordEventFrag_badgeDigit);
        accumulateDistanceLayout = (LinearLayout) view.findViewById(R.id.recordEventFrag_accumulateDistanceLayout);
        accumulateDistance = (TextView) view.findViewById(R.id.recordEventFrag_accumulateDistance);

        // Hidden by default. Any event number whose case never mentions pbLayout, including
        // numbers with no case, shows no record block.
        pbLayout.setVisibility(View.GONE);

        // Both numeric fields get the same typeface from UtilsMgr, which needs the context stored
        // in onAttach.
        badgeDigit.setTypeface(UtilsMgr.getDinTf(context));
        accumulateDistance.setTypeface(UtilsMgr.getDinTf(context));

        Bundle bundle = getArguments();
        // The key must match the one newInstance writes.
        popupEvent = bundle.getParcelable("popup_event");
        if(popupEvent != null) {
            ageCategory = popupEvent.getAgeCategory();
            long duration = popupEvent.getDuration();
            long distance = popupEvent.getDistance();
            // Integer.valueOf produces a boxed Integer that is unboxed for the switch. Each case
            // changes only the views it names; everything else keeps its layout default.
            switch (Integer.valueOf(popupEvent.getEventNum())) {
                // CONSECUTIVE DAYS
                case 10000:
                    String days = String.valueOf(popupEvent.getConsecutiveDays());
                    // The format argument is the raw day count, so its decimal text, for example
                    // "12" for 12 days, appears in the title and can be found for the span.
                    String title = String.format(context.getString(R.string.popup_consecutive_days), popupEvent.getConsecutiveDays());
                    // enlarge the day count inside the title
                    SpannableString spannable = new SpannableString(title);
                    // The span enlarges the first occurrence of the count to 1.75 times the
                    // surrounding size. If "12" starts at index 4, characters 4 and 5 are
                    // enlarged. If the formatted title did not contain the count, indexOf would
                    // return -1 and setSpan would reject the range.
                    spannable.setSpan(new RelativeSizeSpan(1.75F), title.indexOf(days), title.indexOf(days) + days.length(), 0);
                    eventTitle.setText(spannable);
                    bg.setBackgroundResource(R.drawable._ic_event_bg);
                    badge.setImageResource(R.drawable._ic_consecutive);
                    break;
                // GOAL COMPLETE
                case 6007:
                case 7007:
                case 8007:
                    // 6007, 7007 and 8007 share one screen that hides both the record block and
                    // the accumulate block.
                    pbLayout.setVisibility(View.GONE);
                    accumulateDistanceLayout.setVisibility(View.GONE);
                    // completeType 1, 2 and 3 choose run, bike and swim. Any other value,
                    // including 0, falls back to the run title and badge.
                    switch (popupEvent.getCompleteType()) {
                        case 1:
                            eventTitle.setText(context.getString(R.string.goal_comp_run));
                            badge.setImageResource(R.drawable._ic_goal_comp_run);
                            break;
                        case 2:
                            eventTitle.setText(context.getString(R.string.goal_comp_bike));
                            badge.setImageResource(R.drawable._ic_goal_comp_bike);
                            break;
                        case 3:
                            eventTitle.setText(context.getString(R.string.goal_comp_swim));
                            badge.setImageResource(R.drawable._ic_goal_comp_swim);
                            break;
                        default:
                            eventTitle.setText(context.getString(R.string.goal_comp_run));
                            badge.setImageResource(R.drawable._ic_goal_comp_run);
                            break;
                    }

                    break;
                // CHALLENGE FINISHED
                case 9000:
                    // A finished challenge reuses the record block, showing the challenge name and
                    // a finished-days line instead of a period and a record kind.
                    pbLayout.setVisibility(View.VISIBLE);
                    eventTitle.setText(context.getString(R.string.event_title_finish_challenge));
                    badgeText.setText(popupEvent.getChallengeName());
                    badgeText2.setText(String.format(context.getString(R.string.event_finished_days), popupEvent.getFinishedDays()));
                    // INVISIBLE rather than GONE keeps the space the digit takes up in the layout.
                    badgeDigit.setVisibility(View.INVISIBLE);
                    break;
                // TOTAL RECORD
                case 8006:
                    // The first-record cases 6006, 7006 and 8006 differ only in title and badge
                    // image.
                    eventTitle.setText(context.getString(R.string.first_record_all));
                    pbLayout.setVisibility(View.GONE);
                    accumulateDistanceLayout.setVisibility(View.GONE);
                    badge.setImageResource(R.drawable._ic_first_record_all);
                    break;
                case 8000:
                    pbLayout.setVisibility(View.VISIBLE);
                    // All-time records drop the period label and keep whatever badge image the
                    // layout defines.
                    badgeText.setVisibility(View.GONE);
                    badgeText2.setText(context.getString(R.string.fastest_5k));
                    // duration comes from the event and is turned into display text by
                    // Consts.strTime.
                    badgeDigit.setText(Consts.strTime(duration));
                    break;
                case 8001:
                    pbLayout.setVisibility(View.VISIBLE);
                    badgeText.setVisibility(View.GONE);
                    badgeText2.setText(context.getString(R.string.fastest_10k));
                    badgeDigit.setText(Consts.strTime(duration));
                    break;
                case 8002:
                    pbLayout.setVisibility(View.VISIBLE);
                    badgeText.setVisibility(View.GONE);
                    badgeText2.setText(context.getString(R.string.fastest_21k));
                    badgeDigit.setText(Consts.strTime(duration));
                    break;
                case 8003:
                    pbLayout.setVisibility(View.VISIBLE);
                    badgeText.setVisibility(View.GONE);
                    badgeText2.setText(context.getString(R.string.fastest_42k));
                    badgeDigit.setText(Consts.strTime(duration));
                    break;
                case 8004:
                    pbLayout.setVisibility(View.VISIBLE);
                    badgeText.setVisibility(View.GONE);
                    badgeText2.setText(context.getString(R.string.longest_distance));
                    // distance is a long, so the label has no decimals: 21 gives "21km".
                    badgeDigit.setText(String.valueOf(distance) + "km");
                    break;
                case 6009:
                case 7009:
                case 8009:
                    // 6009, 7009 and 8009 share this total-accumulate screen whatever their
                    // prefix.
                    eventTitle.setText(context.getString(R.string.run_accumulate));
                    pbLayout.setVisibility(View.GONE);
                    accumulateDistanceLayout.setVisibility(View.VISIBLE);
                    // Opaque black text here on bg_3, while the monthly case uses opaque white on
                    // bg_2.
                    accumulateDistance.setTextColor(0xff000000);

                    bg.setBackgroundResource(R.drawable._ic_event_bg_3);
                    badge.setImageResource(R.drawable._ic_run_total_accumulate);

                    // getDistanceAchieve is shown through String.valueOf with no unit added,
                    // unlike the km suffix on record distances.
                    accumulateDistance.setText(String.valueOf(popupEvent.getDistanceAchieve()));
                    break;
                case 8005:
                    pbLayout.setVisibility(View.VISIBLE);
                    badgeText.setVisibility(View.GONE);
                    badgeText2.setText(context.getString(R.string.longest_time));
                    badgeDigit.setText(Consts.strTime(duration));
                    break;
                // YEAR RECORD
                case 7006:
                    eventTitle.setText(context.getString(R.string.first_record_of_this_year));
                    pbLayout.setVisibility(View.GONE);
                    accumulateDistanceLayout.setVisibility(View.GONE);
                    badge.setImageResource(R.drawable._ic_first_record_year);
                    break;
                case 7000:
                    pbLayout.setVisibility(View.VISIBLE);
                    // Year records put the event's year number, as plain digits, on the label
                    // line.
                    badgeText.setText(String.valueOf(popupEvent.getYear()));
                    badgeText2.setText(context.getString(R.string.fastest_5k));
                    // Silver marks the 7xxx year tier, and the 6xxx month cases below use bronze.
                    badge.setImageResource(R.drawable._ic_badge_silver);
                    badgeDigit.setText(Consts.strTime(duration));
                    break;
                case 7001:
                    pbLayout.setVisibility(View.VISIBLE);
                    badgeText.setText(String.valueOf(popupEvent.getYear()));
                    badgeText2.setText(context.getString(R.string.fastest_10k));
                    badge.setImageResource(R.drawable._ic_badge_silver);
                    badgeDigit.setText(Consts.strTime(duration));
                    break;
                case 7002:
                    pbLayout.setVisibility(View.VISIBLE);
                    badgeText.setText(String.valueOf(popupEvent.getYear()));
                    badgeText2.setText(context.getString(R.string.fastest_21k));
                    badge.setImageResource(R.drawable._ic_badge_silver);
                    badgeDigit.setText(Consts.strTime(duration));
                    break;
                case 7003:
                    pbLayout.setVisibility(View.VISIBLE);
                    badgeText.setText(String.valueOf(popupEvent.getYear()));
                    badgeText2.setText(context.getString(R.string.fastest_42k));
                    badge.setImageResource(R.drawable._ic_badge_silver);
                    badgeDigit.setText(Consts.strTime(duration));
                    break;
                case 7004:
                    pbLayout.setVisibility(View.VISIBLE);
                    badgeText.setText(String.valueOf(popupEvent.getYear()));
                    badgeText2.setText(context.getString(R.string.longest_distance));
                    badge.setImageResource(R.drawable._ic_badge_silver);
                    badgeDigit.setText(String.valueOf(distance) + "km");
                    break;
                case 7005:
                    pbLayout.setVisibility(View.VISIBLE);
                    badge.setImageResource(R.drawable._ic_badge_silver);
                    badgeText.setText(String.valueOf(popupEvent.getYear()));
                    badgeText2.setText(context.getString(R.string.longest_time));
                    badgeDigit.setText(Consts.strTime(duration));
                    break;
                // MONTH RECORD
                case 6008:
                case 7008:
                case 8008:
                    // getMonth is 1-based, so month 3 reads index 2 of getMonths(), the
                    // default-locale name of the third month. The accumulate text is appended with
                    // no separator. getMonths has 13 entries, so a value outside 1 to 13 throws
                    // ArrayIndexOutOfBoundsException.
                    eventTitle.setText(new DateFormatSymbols().getMonths()[popupEvent.getMonth() - 1] + context.getString(R.string.run_accumulate));
                    pbLayout.setVisibility(View.GONE);
                    accumulateDistanceLayout.setVisibility(View.VISIBLE);
                    // White text here on bg_2, while the total case uses black text on bg_3.
                    accumulateDistance.setTextColor(0xffffffff);

                    bg.setBackgroundResource(R.drawable._ic_event_bg_2);
                    badge.setImageResource(R.drawable._ic_run_month_accumulate);

                    accumulateDistance.setText(String.valueOf(popupEvent.getDistanceAchieve()));
                    break;
                case 6006:
                    eventTitle.setText(context.getString(R.string.first_record_of_this_month));
                    pbLayout.setVisibility(View.GONE);
                    accumulateDistanceLayout.setVisibility(View.GONE);
                    badge.setImageResource(R.drawable._ic_first_record_month);
                    break;

                case 6000:
                    pbLayout.setVisibility(View.VISIBLE);
                    // Uses the same 1-based lookup as the month-accumulate title: month 1 gives
                    // index 0, the first month name.
                    badgeText.setText(new DateFormatSymbols().getMonths()[popupEvent.getMonth() - 1]);
                    badgeText2.setText(context.getString(R.string.fastest_5k));
                    badge.setImageResource(R.drawable._ic_badge_bronze);
                    badgeDigit.setText(Consts.strTime(duration));
                    break;
                case 6001:
                    pbLayout.setVisibility(View.VISIBLE);
                    badgeText.setText(new DateFormatSymbols().getMonths()[popupEvent.getMonth() - 1]);
                    badgeText2.setText(context.getString(R.string.fastest_10k));
                    badge.setImageResource(R.drawable._ic_badge_bronze);
                    badgeDigit.setText(Consts.strTime(duration));
                    break;
                case 6002:
                    pbLayout.setVisibility(View.VISIBLE);
                    badgeText.setText(new DateFormatSymbols().getMonths()[popupEvent.getMonth() - 1]);
                    badgeText2.setText(context.getString(R.string.fastest_21k));
                    badge.setImageResource(R.drawable._ic_badge_bronze);
                    badgeDigit.setText(Consts.strTime(duration));
                    break;
                case 6003:
                    pbLayout.setVisibility(View.VISIBLE);
                    badgeText.setText(new DateFormatSymbols().getMonths()[popupEvent.getMonth() - 1]);
                    badgeText2.setText(context.getString(R.string.fastest_42k));
                    badge.setImageResource(R.drawable._ic_badge_bronze);
                    badgeDigit.setText(Consts.strTime(duration));
                    break;
                case 6004:
                    pbLayout.setVisibility(View.VISIBLE);
                    badgeText.setText(new DateFormatSymbols().getMonths()[popupEvent.getMonth() - 1]);
                    badgeText2.setText(context.getString(R.string.longest_distance));
                    badge.setImageResource(R.drawable._ic_badge_bronze);
                    badgeDigit.setText(String.valueOf(distance) + "km");
                    break;
                case 6005:
                    pbLayout.setVisibility(View.VISIBLE);
                    badgeText.setText(new DateFormatSymbols().getMonths()[popupEvent.getMonth() - 1]);
                    badgeText2.setText(context.getString(R.string.longest_time));
                    badge.setImageResource(R.drawable._ic_badge_bronze);
                    badgeDigit.setText(Consts.strTime(duration));
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        // Registration with MWMainActivity lasts from onResume to onPause. The cast throws
        // ClassCastException if the host is another Activity type.
        super.onResume();
        ((MWMainActivity)getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        // Unregisters in the matching callback, so the fragment stays registered only while it is
        // resumed.
        super.onPause();
        ((MWMainActivity)getActivity()).removeFrag(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Runs when the popup leaves its activity. A non-zero age category replaces it with the
        // CATEGORY_RANK fragment and hands that fragment the same event, using the context stored
        // in onAttach.
        if(ageCategory != 0) {
            ((MWMainActivity) context).replaceFragment(FragUtils.FragID.CATEGORY_RANK, false, true, popupEvent);
        }
    }

    /**
     * The only shown code that fills the arguments. Building the fragment through this factory
     * lets onViewCreated find the event under the expected key.
     */
    public static RecordEventFragment newInstance(PopupEvent popupEvent) {
        RecordEventFragment frag = new RecordEventFragment();
        Bundle b = new Bundle();
        // PopupEvent travels as a Parcelable, so the arguments survive the fragment being
        // recreated from saved state.
        b.putParcelable("popup_event", popupEvent);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public int msgId() {
        // Returns 0, and msgDispatch below does nothing with any message, so the popup reacts to
        // no dispatched messages.
        return 0;
    }

    @Override
    public void msgDispatch(Message message) {
    }
}
