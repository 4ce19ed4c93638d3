/*
 * Builds one row of a shoes list, reusing a recycled row when one is passed in. The constructor
 * reads the distance unit from the preferences of the hosting MWMainActivity. It then inflates the
 * layout and caches its child views in a ViewHolder stored as the view's tag, or takes that holder
 * back from a recycled view. Next, initViews resets each visibility it may toggle and fills in the
 * header, name, distance and time owned for this record. A click on the content area reports the
 * record to the listener set through setShoesItemListener.
 */
package com.miviria.hikingmap.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.Shoes;
import com.miviria.hikingmap.utils.MwTextView;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ShoesItemViewNew {
	@SuppressWarnings("unused")
	private final static String TAG = "ShoesItemViewNew";
	@SuppressWarnings("unused")
	private final static Boolean DEBUG = true;
	private Context mContext;
	private Shoes mShoes;
	
	private RelativeLayout parentLayout;
	private ViewHolder viewHolder;
	private MwPref mwPref;
	private int unitType;
	
	public interface ShoesItemListener {
		void onClick(Shoes shoes);
	}
	
	/**
	 * Read at click time, so a listener set after construction still receives clicks; null makes
	 * clicks do nothing.
	 */
	private ShoesItemListener listener = null;
	
	public ShoesItemViewNew(Context context, View view, Shoes shoes) {
		super();
		mContext = context;
		mShoes = shoes;
		// The context must be an MWMainActivity, otherwise this cast throws.
		mwPref = ((MWMainActivity) mContext).getPref();
		unitType = mwPref.getUserDistanceUnit();
		
		// A passed view must have been made by this class, since findViews is skipped and its tag
		// is cast back to ViewHolder; the layout root must be a RelativeLayout.
		if (view == null) {
			LayoutInflater myLayoutInflater = LayoutInflater.from(mContext);
			view = myLayoutInflater.inflate(R.layout.item_shoes_view, null);
			
			viewHolder = new ViewHolder();
			parentLayout = (RelativeLayout)view;
			findViews();
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)view.getTag();
			parentLayout = (RelativeLayout)view;
		}
		initViews();
	}
	
	public void setShoesItemListener(ShoesItemListener listener) {
		this.listener = listener;
	}
	
	public View getView() {
		return parentLayout;
	}
	
	class ViewHolder {
		LinearLayout layoutHeader;
		TextView headerText;
		
		LinearLayout layoutContent;
		LinearLayout layoutDetail;
		ImageView shoesDefaultImage;
		TextView textViewShoesName;
		MwTextView textViewValue;
		TextView textViewUseTime;
		
	}
	
	void findViews() {
		viewHolder.layoutHeader = (LinearLayout)parentLayout.findViewById(R.id.itemShoesView_header);
		viewHolder.headerText = (TextView)parentLayout.findViewById(R.id.itemShoesView_headerText);
		
		viewHolder.layoutContent = (LinearLayout)parentLayout.findViewById(R.id.itemShoesView_content);
		viewHolder.layoutDetail = (LinearLayout)parentLayout.findViewById(R.id.itemShoesView_detail);
		viewHolder.shoesDefaultImage = (ImageView)parentLayout.findViewById(R.id.itemShoesView_image);
		viewHolder.textViewShoesName = (TextView)parentLayout.findViewById(R.id.itemShoesView_name);
		viewHolder.textViewValue = (MwTextView)parentLayout.findViewById(R.id.itemShoesView_value);
		viewHolder.textViewUseTime = (TextView)parentLayout.findViewById(R.id.itemShoesView_useTime);
	}
	
	void initViews() {
		// A recycled row gets a new listener bound to this record, replacing the one for its
		// previous record.
		viewHolder.layoutContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(mShoes);
				}
			}
		});
		
		// Each visibility that a header type may change is reset first, because a recycled row
		// keeps the state left by its previous record.
		viewHolder.layoutHeader.setVisibility(View.GONE);
		viewHolder.shoesDefaultImage.setVisibility(View.GONE);
		
		viewHolder.layoutContent.setVisibility(View.VISIBLE);
		viewHolder.layoutDetail.setVisibility(View.VISIBLE);
		
		int headerType = mShoes.getHeaderType();
		// -1 means no header. Types 1 and 2 label the active and retired sections; any other value
		// labels the default section, shows the default image and hides the detail block.
		if (headerType != -1) {
			viewHolder.layoutHeader.setVisibility(View.VISIBLE);
			switch (headerType) {
				case 1:
					viewHolder.headerText.setText(mContext.getString(R.string.tab_shoes_active));
					break;
				case 2:
					viewHolder.headerText.setText(mContext.getString(R.string.tab_shoes_retired));
					break;
				default:
					viewHolder.shoesDefaultImage.setVisibility(View.VISIBLE);
					viewHolder.layoutDetail.setVisibility(View.GONE);
					viewHolder.headerText.setText(mContext.getString(R.string.tab_shoes_default));
					break;
			}
		}
		
		viewHolder.textViewShoesName.setText(getName());
		viewHolder.textViewValue.setText(getDistance());
		viewHolder.textViewUseTime.setText(getUseTime());
	}
	
	private String getName() {
		// Header type 3 uses the record's own name; every other type, -1 included, joins the
		// model's brand and name, so getModel() must be non-null there.
		if (mShoes.getHeaderType() == 3) {
			return mShoes.getName();
		} else {
			return mShoes.getModel().getBrandName() + " " + mShoes.getModel().getName();
		}
	}
	
	private String getDistance() {
		// One decimal and literal unit suffixes: 10 km shows as "10.0km", or "6.2mi" with unit
		// type 2. A missing or unparseable total counts as 0.
		DecimalFormat decimalFormat = new DecimalFormat("0.0");
		
		double distance = 0;
		if (mShoes.getTotalDist() != null && !TextUtils.isEmpty(mShoes.getTotalDist())) {
			try {
				distance = Double.parseDouble(mShoes.getTotalDist());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		String distanceStr;
		// unit type 2: miles
		if (unitType == 2) {
			distanceStr = decimalFormat.format(distance * 0.621371192) + "mi";
		} else {
			distanceStr = decimalFormat.format(distance) + "km";
		}
		
		return distanceStr;
	}
	
	private String getUseTime() {
		if (mShoes.getOwnDate() != null) {
			Calendar startCalendar = new GregorianCalendar();
			startCalendar.setTime(mShoes.getOwnerDate());
			Calendar endCalendar = new GregorianCalendar();
			endCalendar.setTime(new Date());
			int diffYear = endCalendar.get(Calendar.YEAR) - startCalendar.get(Calendar.YEAR);
		    int diffMonth = endCalendar.get(Calendar.MONTH) - startCalendar.get(Calendar.MONTH);

		    if (diffMonth < 0) {
		        diffMonth += 12;
		        diffYear--;
		    }

		    int dayDiff = 0;
		    dayDiff = endCalendar.get(Calendar.DAY_OF_MONTH) - startCalendar.get(Calendar.DAY_OF_MONTH);
		    
		    if (dayDiff < 0) {
		        dayDiff = dayDiff + startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		        diffMonth--;
		        if (diffMonth < 0) {
		            diffMonth += 12;
		            diffYear--;
		        }
		    }
			
			String time = "";
			
			// From one year up, only years and months are shown and days are dropped, so 1 year, 0
			// months and 12 days gives only the year part. Below a year, months and days are
			// joined.
			if (diffYear >= 1) {
				time = String.valueOf(diffYear) + mContext.getString(R.string.year);
				if(diffMonth >= 1){
					time = time + String.valueOf(diffMonth) + mContext.getString(R.string.months);
				}
			} else {
				if (diffMonth >= 1){
					time = String.valueOf(diffMonth) + mContext.getString(R.string.months);
				}
				if (dayDiff >= 1) {
					time = time + String.valueOf(dayDiff) + mContext.getString(R.string.day);
				}
			}
			
			// When every shown part is zero, the text falls back to one day.
			if (time == "") {
				time = 1 + mContext.getResources().getString(R.string.day);
			}
			
			return time;
		}
		// Without an ownership date the text is empty.
		return "";
	}
	
	
}
