/*
 * Feeds the race cards of one RaceModelSection into a RecyclerView. The constructor reads the
 * section's item list once. onBindViewHolder fills each card with name, logo and date, and shows
 * either the place or a numeric score with stars. Clicking a card opens the race detail fragment
 * in MWMainActivity for that race's id, but only when the device is online. Sections of type 5 can
 * also show a sign-up badge; cards in any other section keep it hidden.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.frgs.utils.FragUtils;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.internets.GdInternet;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

import java.util.ArrayList;

public class SectionListDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

	/**
	 * Assigned only in the constructor from the section; getItemCount reports 0 when it is null.
	 */
	private ArrayList<RaceModel> itemsList;
    private Context mContext;
    private RaceModelSection modelSection;



    public SectionListDataAdapter(Context context, RaceModelSection modelSection) {
    	this.mContext = context;
        this.modelSection = modelSection;
        itemsList = modelSection.getAllItemsInSection();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
    		  			  		
        // Inflated with a null parent, so layout parameters from the RecyclerView are not applied
        // to the card's root view.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_recycle_card, null);

        return new SingleItemRowHolder(v);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
    	RaceModel singlModel = itemsList.get(i);
        String raceLogo = singlModel.getRaceLogo();
        String raceName = singlModel.getRaceName();
        // Strips HTML markup and decodes entities, e.g. "A &amp; B" becomes "A & B". A null name
        // is passed to setText unchanged.
        if(raceName != null)
            raceName = Html.fromHtml(raceName).toString();
			    	
        // Only sections of type 5 can show the one-key sign-up badge
        if(modelSection.getType() != 5){

            SingleItemRowHolder holder = (SingleItemRowHolder) viewHolder;
            holder.raceName.setText(raceName);
            // The placeholder is set first so a recycled holder does not keep the previous race's
            // logo while the new one loads, or when this race has no logo.
            holder.raceIcon.setImageResource(R.drawable.ic_race_interest);
            if(raceLogo != null && !TextUtils.isEmpty(raceLogo)){
                UtilsMgr.getImageLoader(mContext).displayImage(
                        raceLogo, holder.raceIcon, UtilsMgr.getDisplayOptionsNew(15), null);
            }

            holder.raceDate.setText(singlModel.getRaceDate());
            holder.racePlace.setText(singlModel.getRacePlace());
            float score = singlModel.getRaceScore();
            // Visibilities are reset on every bind because holders are reused, so a card that last
            // showed a score must show the place again for an unrated race.
            holder.racePlace.setVisibility(View.VISIBLE);
            holder.layoutScoreFrame.setVisibility(View.GONE);
            // A score of 0 or below counts as unrated and keeps the place visible. A positive
            // score replaces the place with the text and rating bar; for example, 3.46 is shown as
            // "3.5" and the bar receives 3.46.
            if(score > 0){
                holder.textViewScore.setText(String.format("%.1f", score));
                holder.ratingBar.setRating(score);
                holder.racePlace.setVisibility(View.GONE);
                holder.layoutScoreFrame.setVisibility(View.VISIBLE);
            }

            // Sections other than type 5 never show the sign-up badge.
            holder.appSignup.setVisibility(View.GONE);

        }else{
            SingleItemRowHolder holder = (SingleItemRowHolder) viewHolder;
            holder.raceName.setText(raceName);
            holder.raceIcon.setImageResource(R.drawable.ic_race_interest);
            if(raceLogo != null && !TextUtils.isEmpty(raceLogo)){
                UtilsMgr.getImageLoader(mContext).displayImage(
                        raceLogo, holder.raceIcon, UtilsMgr.getDisplayOptionsNew(15), null);
            }

            holder.raceDate.setText(singlModel.getRaceDate());
            holder.racePlace.setText(singlModel.getRacePlace());
            float score = singlModel.getRaceScore();
            // Same reset as the other branch, so recycled cards start from place shown and score
            // hidden.
            holder.racePlace.setVisibility(View.VISIBLE);
            holder.layoutScoreFrame.setVisibility(View.GONE);
            if(score > 0){
                holder.textViewScore.setText(String.format("%.1f", score));
                holder.ratingBar.setRating(score);
                holder.racePlace.setVisibility(View.GONE);
                holder.layoutScoreFrame.setVisibility(View.VISIBLE);
            }

            // The badge shows only for a positive one-key sign-up id; it is hidden first so 0 or a
            // negative id leaves a reused card without it.
            int oneKeySignupId = singlModel.getOneKeySignUpId();
            holder.appSignup.setVisibility(View.GONE);
            if(oneKeySignupId > 0){
                holder.appSignup.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return (null != itemsList ? itemsList.size() : 0);
    }

    /**
     * Looks up the card's child views once per inflated card so binding does not search the view
     * tree each time. It is an inner class because its click handler reads the adapter's itemsList
     * and mContext.
     */
    public class SingleItemRowHolder extends RecyclerView.ViewHolder {
        protected TextView raceName;
        protected BezelImageView raceIcon;
        protected TextView raceDate;
        protected TextView racePlace;
        private LinearLayout layoutScoreFrame;
        private TextView textViewScore;
        protected RatingBar ratingBar;
        protected TextView appSignup;

        public SingleItemRowHolder(View view) {
            super(view);


            this.raceName = (TextView) view.findViewById(R.id.itemRecycleCard_raceName);
            this.raceIcon = (BezelImageView) view.findViewById(R.id.itemRecycleCard_raceIcon);
            this.raceDate = (TextView) view.findViewById(R.id.itemRecycleCard_raceDate);
            this.racePlace = (TextView) view.findViewById(R.id.itemRecycleCard_racePlace);
            this.layoutScoreFrame = (LinearLayout) view.findViewById(R.id.itemRecycleCard_scoreFrame);
            this.textViewScore = (TextView) view.findViewById(R.id.itemRecycleCard_scoreText);
            this.ratingBar = (RatingBar) view.findViewById(R.id.itemRecycleCard_score);
            this.appSignup = (TextView) view.findViewById(R.id.itemRecycleCard_appSignUp);


            // One listener per holder. It resolves the item at click time from getAdapterPosition
            // instead of capturing a position, so it follows whatever race the holder currently
            // shows.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Offline, a toast is the only effect and no fragment is opened.
                    if(!GdInternet.isConnect(mContext)){
                        Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    int position = getAdapterPosition();

                    // The next call casts the adapter's Context, so that Context must be an
                    // MWMainActivity; the race id travels with the RACE_DETAIL_NEW fragment id and
                    // two flags.
                    RaceModel singleListItem = itemsList.get(position);
                    ((MWMainActivity) mContext).replaceFragment(FragUtils.FragID.RACE_DETAIL_NEW,
                            false, true, singleListItem.getRaceId());
                }
            });


        }

    }

}
