/*
 * Binds one shoes record to an inflated row and keeps that row in step with later changes to the
 * record. The constructor looks up each child view once. It then fills in the photo, the
 * brand-and-model name, the distance in the chosen unit, the time owned and the rating, and wires
 * the edit and remove rows to the Event callback unless the row is personal. Later calls find
 * their row by shoes id through sameShoes: the two progress setters show a spinner only on the
 * matching row, and updateShoes redraws that row from the new record and then hides the action
 * spinner.
 */
package com.miviria.hikingmap.views;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.Shoes;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.images.GdPicture;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ShoesItemView {
	
	Shoes _shoes;
	ProgressBar _photo_changed_pb;
	RelativeLayout _action_pb;
	BezelImageView _photo_img;
	TextView _shoes_name_txt;
	TextView _shoes_rating_txt;
	TextView _shoes_use_txt;
	TextView _use_time_txt;
	LinearLayout _shoes_remove_ll;
	LinearLayout _shoes_edit_ll;
	ImageView _shoes_default_img;
	ImageView _shoes_rating_img;
	View _base;
	/**
	 * Receiver of edit and remove clicks; it is read at click time, so setEvent can replace it
	 * after construction, and a null value makes clicks do nothing.
	 */
	Event _evt;
	/**
	 * When true, the edit and remove rows are hidden and get no click listeners.
	 */
	boolean _is_personal = false;
	int _unit_type = 0;

	/**
	 * Callbacks for the edit and remove rows; each receives the record held at click time, which
	 * may be a newer one set by updateShoes.
	 */
	public interface Event{
		public void edit(Shoes shoes);
		public void remove(Shoes shoes);
	}
	
	public ShoesItemView(View view, Shoes shoes, int unit_type, Event evt, boolean is_personal){
		_is_personal = is_personal;
		_base = view;
		_unit_type = unit_type;
		_photo_img = (BezelImageView) view.findViewById(R.id.photo_img);
		_shoes_name_txt = (TextView) _base.findViewById(R.id.shoes_name_txt);
		_shoes_use_txt = (TextView) _base.findViewById(R.id.shoes_use_txt);
		_shoes_rating_txt = (TextView) _base.findViewById(R.id.shoes_rating_txt);
		_use_time_txt = (TextView) _base.findViewById(R.id.use_time_txt);
		_shoes_remove_ll = (LinearLayout) _base.findViewById(R.id.shoes_remove_ll);
		_shoes_edit_ll = (LinearLayout) _base.findViewById(R.id.shoes_edit_ll);
		_shoes_default_img = (ImageView) _base.findViewById(R.id.shoes_default_btn);
		_shoes_rating_img = (ImageView) _base.findViewById(R.id.shoes_rating_img);
		_photo_changed_pb = (ProgressBar) _base.findViewById(R.id.photo_changed_pb);
		_action_pb = (RelativeLayout) _base.findViewById(R.id.action_progess_layout);

		_evt = evt;
		_shoes = shoes;
		// An image is loaded only when a path or URL is present; otherwise the layout's own image
		// stays. A string that parses as a URL goes to the shared image loader, and anything else
		// is read as a local file.
		if(shoes.getImg() != null && !TextUtils.isEmpty(shoes.getImg())){
			if(!isLocalFile(_shoes.getImg())){
				UtilsMgr.getImageLoader(_base.getContext()).displayImage(shoes.getImg(), _photo_img,UtilsMgr.getDisplayOptions(), null);
			}else{
				Bitmap bmp = null;
				if (!TextUtils.isEmpty(_shoes.getImg())) {
					File file = new File(_shoes.getImg());
					if (file.exists()) {
						bmp = GdPicture.getBitmap(file.getAbsolutePath(), 400, 400);
					}
				}
				
				// A missing file, or a null or recycled bitmap, leaves the current photo untouched
				// rather than clearing it.
				if(_photo_img != null && bmp != null && !bmp.isRecycled()){
					_photo_img.setImageBitmap(bmp);
				}				
			}
		}
		
		// getModel() must be non-null here; the name is the brand and the model joined by one
		// space.
		String name = shoes.getModel().getBrandName()+" "+shoes.getModel().getName();
		
		_shoes_name_txt.setText(name);
		
		DecimalFormat decimalFormat = new DecimalFormat("0.00");  
		
		double distance = 0;
		
		// A missing or unparseable total distance is shown as 0, and the parse error is only
		// printed.
		if(_shoes.getTotalDist() != null && !TextUtils.isEmpty(_shoes.getTotalDist())){
			try {
				distance = Double.parseDouble(_shoes.getTotalDist());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		String distanceStr ="";
		
		// unit type 2: miles
		if(_unit_type == 2){
			// 0.621371192 converts kilometres to miles, so a total of 10 km shows as 6.21 followed
			// by the miles suffix; the pattern always gives two decimals.
			distanceStr = ""+decimalFormat.format(distance*0.621371192);  
			distanceStr = distanceStr + _base.getContext().getResources().getString(R.string.mi);  
			
		}else{
			distanceStr = ""+decimalFormat.format(distance);  
			distanceStr = distanceStr + _base.getContext().getResources().getString(R.string.km);  
			
		}
		_shoes_use_txt.setText(distanceStr);
		
		// Time owned is counted as calendar years, months and days between the ownership date and
		// now. A negative month difference borrows a year: going from month index 10 to month
		// index 2 gives -8, which becomes 4 months and one year fewer.
		if(_shoes.getOwnDate() != null){
			Calendar startCalendar = new GregorianCalendar();
			startCalendar.setTime(_shoes.getOwnerDate());
			Calendar endCalendar = new GregorianCalendar();
			endCalendar.setTime(new Date());
			int diffYear = endCalendar.get(Calendar.YEAR) - startCalendar.get(Calendar.YEAR);
		    int diffMonth = endCalendar.get(Calendar.MONTH) - startCalendar.get(Calendar.MONTH);
		    if (diffMonth < 0) {
		    	diffMonth += 12;
		    	diffYear--;
		    }
		    int dayDiff = endCalendar.get(Calendar.DAY_OF_MONTH) - startCalendar.get(Calendar.DAY_OF_MONTH);
		    // A negative day difference borrows a month counted as the purchase month's length. Day 5
		    // minus day 20 of a 31-day month gives -15, shown as 16 days.
		    if (dayDiff < 0) {
		    	dayDiff = dayDiff + startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		    	diffMonth--;
		    	if (diffMonth < 0) {
		    		diffMonth += 12;
		    		diffYear--;
		    	}
		    }
			
			// Non-zero parts are joined without separators, so 1 year, 0 months and 3 days gives
			// "1", the year text, "3" and the day text.
			String time = "";
			
			if(diffYear >= 1){
				time = String.valueOf(diffYear)+_base.getContext().getResources().getString(R.string.year);
			}
			
			if(diffMonth >= 1){
				time = time + String.valueOf(diffMonth)+_base.getContext().getResources().getString(R.string.months);
			}
			
			if(dayDiff >= 1){
				time = time + String.valueOf(dayDiff)+_base.getContext().getResources().getString(R.string.day);
			}
			
			// When every part is zero, as for shoes owned since today, the text falls back to one
			// day.
			if(time == ""){
				time = 1 + _base.getContext().getResources().getString(R.string.day);
			}
			
			_use_time_txt.setText(time);
		}
		
		// A null rating hides both the rating text and its star icon; otherwise the rating value
		// is passed into the stars format string.
		if(_shoes.getRating() != null){
			_shoes_rating_txt.setText(String.format(_base.getContext().getResources().getString(R.string.stars),_shoes.getRating()));
		}else{
			_shoes_rating_txt.setVisibility(View.GONE);
			_shoes_rating_img.setVisibility(View.GONE);
		}
		
		// Both listeners read _evt and _shoes when clicked, not when set.
		if(!_is_personal){
			_shoes_edit_ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(_evt != null){
						_evt.edit(_shoes);
					}
				}
			});			
		}else{
			_shoes_edit_ll.setVisibility(View.GONE);
		}
		
		if(!_is_personal){
			_shoes_remove_ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(_evt != null){
						_evt.remove(_shoes);
					}
				}
			});			
		}else{
			_shoes_remove_ll.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Ignores a null drawable and one whose bitmap is missing or recycled, keeping the current
	 * photo.
	 */
	public void setPhotoBitmap(BitmapDrawable bmp){
		if(_photo_img != null && bmp != null && bmp.getBitmap() != null && !bmp.getBitmap().isRecycled()){
			_photo_img.setImageDrawable(bmp);
		}		
	}
	
	public void setEvent(Event evt){
		_evt = evt;		
	}
	
	public View getBaseView(){
		return _base;
	}
	
	/**
	 * Rows are matched by id, and TextUtils.equals treats two null ids as equal; both _shoes and
	 * the argument must be non-null.
	 */
	public boolean sameShoes(Shoes shoes){
		return TextUtils.equals(_shoes.getId(), shoes.getId());
	}
	
	public Shoes getShoes(){
		return _shoes;
	}
	
	/**
	 * Returns true when the string is not a parseable URL, such as a plain file path without a
	 * scheme; any string with a recognised protocol counts as remote.
	 */
	public boolean isLocalFile(String url) {
	    try {
	        new URL(url);
	    } catch (MalformedURLException e) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Shows the photo spinner only on the matching row; updateShoes hides it again once the new
	 * record has an image.
	 */
	public void setPhotoChangedProgressBar(Shoes shoes){
		if(sameShoes(shoes)){
			_photo_changed_pb.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Shows the action spinner only on the matching row; updateShoes hides it on every row it is
	 * called for, matching or not.
	 */
	public void setActionProgressBar(Shoes shoes){
		if(sameShoes(shoes)){
			_action_pb.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Clears the default flag on the held record and hides the default marker; nothing in this
	 * class shows the marker again.
	 */
	public void setShoesUnDefault(){
		_shoes.setDefault(false);
		_shoes_default_img.setVisibility(View.GONE);	
	}
	
	/**
	 * Redraws only when the ids match. Unlike the constructor, the distance here is the initial
	 * distance plus the recorded distance, and the rating, listeners and personal flag stay as
	 * first set. The photo spinner is hidden only when the new record has an image.
	 */
	public void updateShoes(Shoes shoes){
		if(sameShoes(shoes)){
			_shoes = shoes;
			if(shoes.getImg() != null && !TextUtils.isEmpty(shoes.getImg())){
				if(!isLocalFile(_shoes.getImg())){
					UtilsMgr.getImageLoader(_base.getContext()).displayImage(shoes.getImg(), _photo_img,UtilsMgr.getDisplayOptions(), null);
				}else{
					Bitmap bmp = null;
					if (!TextUtils.isEmpty(_shoes.getImg())) {
						File file = new File(_shoes.getImg());
						if (file.exists()) {
							bmp = GdPicture.getBitmap(file.getAbsolutePath(), 400, 400);
						}
					}
					
					if(_photo_img != null && bmp != null && !bmp.isRecycled()){
						_photo_img.setImageBitmap(bmp);
					}				
				}
				_photo_changed_pb.setVisibility(View.GONE);
			}
			
			String name = shoes.getModel().getBrandName()+" "+shoes.getModel().getName();
			
			_shoes_name_txt.setText(name);
			
			DecimalFormat decimalFormat = new DecimalFormat("0.00");  
			
			double distance = 0;
			
			// Each part counts as 0 when it is missing or unparseable: an initial 100 plus a
			// recorded 25.5 shows 125.50 km, or 77.98 mi with unit type 2.
			if(_shoes.getInitDist() != null && !TextUtils.isEmpty(_shoes.getInitDist())){
				try {
					distance = Double.parseDouble(_shoes.getInitDist());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			
			if(_shoes.getDist() != null && !TextUtils.isEmpty(_shoes.getDist())){
				try {
					distance += Double.parseDouble(_shoes.getDist());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			
			String distanceStr ="";
			
			// unit type 2: miles
			if(_unit_type == 2){
				distanceStr = ""+decimalFormat.format(distance*0.621371192);  
				distanceStr = distanceStr + _base.getContext().getResources().getString(R.string.mi);  
				
			}else{
				distanceStr = ""+decimalFormat.format(distance);  
				distanceStr = distanceStr + _base.getContext().getResources().getString(R.string.km);  
				
			}
			_shoes_use_txt.setText(distanceStr);
			
			if(_shoes.getOwnDate() != null){
				Calendar startCalendar = new GregorianCalendar();
				startCalendar.setTime(_shoes.getOwnerDate());
				Calendar endCalendar = new GregorianCalendar();
				endCalendar.setTime(new Date());
				int diffYear = endCalendar.get(Calendar.YEAR) - startCalendar.get(Calendar.YEAR);
			    int diffMonth = endCalendar.get(Calendar.MONTH) - startCalendar.get(Calendar.MONTH);
			    if (diffMonth < 0) {
			    	diffMonth += 12;
			    	diffYear--;
			    }
			    // Calendar.DATE is the same field as DAY_OF_MONTH, so this matches the
			    // constructor's day arithmetic.
			    int dayDiff = endCalendar.get(Calendar.DATE) - startCalendar.get(Calendar.DATE);
			    if (dayDiff < 0) {
			    	dayDiff += startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			    	diffMonth--;
			    	if (diffMonth < 0) {
			    		diffMonth += 12;
			    		diffYear--;
			    	}
			    }
				
				String time = "";
				
				if(diffYear >= 1){
					time = String.valueOf(diffYear)+_base.getContext().getResources().getString(R.string.year);
				}
				
				if(diffMonth >= 1){
					time = time + String.valueOf(diffMonth)+_base.getContext().getResources().getString(R.string.months);
				}
				
				if(dayDiff >= 1){
					time = time + String.valueOf(dayDiff)+_base.getContext().getResources().getString(R.string.day);
				}
				
				if(time == ""){
					time = 1 + _base.getContext().getResources().getString(R.string.day);
				}
				
				_use_time_txt.setText(time);
			}
		}
		// Runs whether or not the ids matched, so every call clears this row's action spinner.
		_action_pb.setVisibility(View.GONE);
	}
}
