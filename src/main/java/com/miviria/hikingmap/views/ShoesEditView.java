/*
 * Wraps an inflated form for creating or editing one Shoes record without being a View itself, so
 * callers add getView() to their own layout. The constructor looks up the widgets and adds a date
 * picker. It chooses edit or new mode from whether a Shoes was passed, then fills the form in
 * initView. Photo picking is handed to the Event callback, and the chosen file comes back through
 * updatePhoto. updateShoes writes the form values back into the same Shoes object, converting the
 * distance between miles and km when the profile unit is 2, and reports whether anything changed.
 */
package com.miviria.hikingmap.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.Shoes;
import com.miviria.hikingmap.utils.images.GdPicture;
import com.miviria.hikingmap.utils.images.ImageDownloader;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class ShoesEditView
{
	public interface Event
	{
		void changePhoto();
	}
	
	Context _cxt;
	MwPref _pref;
	/**
	 * Root of the inflated layout; getView searches only inside it.
	 */
	LinearLayout _parent_view;
	
	Event _evt;
	
	ImageView _shoes_img;
	AutoCompleteTextView _shoes_brand_txt;
	AutoCompleteTextView _shoes_model_txt;
	EditText _shoes_init_dist_edit;
	CheckBox _shoes_in_use_cbx;
	CheckBox _shoes_set_default_cbx;
	EditText _shoes_desc_edit;
	RelativeLayout _shoes_start_use_date_layout;
	DatePickerView _date_picker_view;
	
	Shoes _shoes;
	boolean _is_new = true;
	/**
	 * Follows the default checkbox and is forced to false when the in-use box is unchecked.
	 */
	boolean _set_to_default = false;
	
	boolean _change_photo = false;
	/**
	 * Stays null until updatePhoto decodes a picked file, so updateShoes leaves the image alone
	 * otherwise.
	 */
	String _photo_path = null;
	
	public boolean isNew()
	{
		return _is_new;
	}
	
	public Shoes getShoes()
	{
		return _shoes;
	}
	
	public boolean photoChanged(){ return _change_photo; }
	public String getShoesImgPath(){ return _photo_path; }
	
	
	public boolean setDefault()
	{
		return _set_to_default;
	}
	
	final <E extends View> E getView(int id){
		// The cast is unchecked, so a widget of the wrong type fails with ClassCastException only
		// where the result is assigned.
		return (E)_parent_view.findViewById(id);
	}
	
	public boolean isLocalFile(String urlString) {
		try {
			new URL(urlString);
		} catch(MalformedURLException e) {
			//string is not URL
			return true;
		}
		return false;
	}
	
	void initView()
	{
		if(_is_new == false)
		{
			Bitmap img = null;
			if(_shoes.getImg() != null && !TextUtils.isEmpty(_shoes.getImg())){
				// Remote addresses go to ImageDownloader; anything else is read as a file path and
				// decoded at 400x400, and a missing file leaves the image view as it was.
				if(!isLocalFile(_shoes.getImg())){
					ImageDownloader imageDownloader = new ImageDownloader();
					imageDownloader.setMode(ImageDownloader.Mode.CORRECT);
					imageDownloader.download(_shoes.getImg(), _shoes_img, false);
				} else {
					File imgFile = (TextUtils.isEmpty(_shoes.getImg()) ? null : new File(_shoes.getImg()));
					if(imgFile != null && imgFile.exists())
					{
						img = GdPicture.getBitmap(imgFile.getAbsolutePath(), 400, 400);
					}
					
					if(_shoes_img != null && img != null && !img.isRecycled())
					{
						_shoes_img.setImageBitmap(img);
					}
				}
			}
			
			if(_shoes.getModel() != null)
			{
				_shoes_brand_txt.setText(_shoes.getModel().getBrandName());
				_shoes_model_txt.setText(_shoes.getModel().getName());
			}
			
			Time t = _shoes.getOwnerTime();
			// Time.month is zero-based and the picker takes a 1-based month, so a stored month of
			// 2 is shown as 3.
			_date_picker_view.setDate(t.year, t.month + 1, t.monthDay);
			String init_dist = _shoes.getInitDist();
			// Stored as km; shown in miles when the profile unit is 2, with four decimals and a '.', so
			// updateShoes parses it and converts back to the same two-decimal km.
			try {
				if (_pref.getUserProfile().unit == 2) {
					// Worked example: a stored "16.09" divided by 1.609344 is 9.99786..., shown as
					// "9.9979". If the stored distance is null, parseDouble throws
					// NullPointerException and the null value is kept.
					init_dist = new DecimalFormat("0.####", DecimalFormatSymbols.getInstance(Locale.US)).format(Double.parseDouble(init_dist) / 1.609344);
				}
			} catch(NullPointerException e) {
				//keep stored value
			} catch(NumberFormatException e) {
				//keep stored value
			}
			_shoes_init_dist_edit.setText(init_dist);
			_shoes_in_use_cbx.setSelected(_shoes.isDuty());
			_shoes_in_use_cbx.setChecked(_shoes.isDuty());
			_shoes_set_default_cbx.setChecked(_shoes.isDefault());
			// For shoes not in use, the default box is disabled but still shows the stored default
			// flag.
			if(!_shoes.isDuty()){
				_shoes_set_default_cbx.setEnabled(false);
				_shoes_set_default_cbx.setSelected(false);
			}
			_shoes_desc_edit.setText(_shoes.getDescription());
		}
		else
		{
			Time t = new Time();
			t.setToNow();
			// Today's date is written into new shoes straight away, keeping Time's zero-based
			// month so that updateShoes compares like with like.
			_shoes.setOwnerDate(t.year, t.month, t.monthDay);
			_date_picker_view.setDate(t.year, t.month + 1, t.monthDay);
			_shoes_in_use_cbx.setChecked(true);
			_shoes_set_default_cbx.setChecked(false);
			_shoes_set_default_cbx.setEnabled(true);
		}
		
		// All listeners are attached after the initial values are set, so filling the form fires
		// none of them; _set_to_default changes only when the user toggles a box.
		_shoes_img.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				if(_evt != null)
					_evt.changePhoto();
			}});
		
		
		_shoes_in_use_cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton b, boolean checked)
			{
				if(checked == false){
					_shoes_set_default_cbx.setSelected(false);
					_shoes_set_default_cbx.setEnabled(false);
					_set_to_default = false; // no default when not in use
					// setChecked(false) also fires the default box's listener, which clears
					// _set_to_default a second time.
					_shoes_set_default_cbx.setChecked(false);
				} else {
					_shoes_set_default_cbx.setSelected(true);
					_shoes_set_default_cbx.setEnabled(true);
				}
			}});
		
		_shoes_set_default_cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton b, boolean checked)
			{
				if(checked)
				{
					_set_to_default = true;				
				}
				else 
				{
					_set_to_default = false;				
				}
			}
		});
	}		
	
	public ShoesEditView(Context ctx, MwPref pref, Shoes shoes, Event evt)
	{
		_cxt = ctx;
		_pref = pref;
		_evt = evt;
		// Inflated with no parent, so the widgets and date picker exist before initView writes to
		// them.
		_parent_view = (LinearLayout)LayoutInflater.from(_cxt).inflate(R.layout.view_shoes_edit, null);
		
		_shoes_img = this.<ImageView>getView(R.id.photo_img);
		_shoes_brand_txt = this.<AutoCompleteTextView>getView(R.id.brand_edit);
		_shoes_model_txt = this.<AutoCompleteTextView>getView(R.id.model_edit);
		_shoes_start_use_date_layout = this.<RelativeLayout>getView(R.id.start_use_date_layout);
		_shoes_init_dist_edit = this.<EditText>getView(R.id.user_shoes_init_dist_edit);
		_shoes_in_use_cbx = this.<CheckBox>getView(R.id.status_in_use_cbx);
		_shoes_set_default_cbx = this.<CheckBox>getView(R.id.status_set_default_cbx);
		_shoes_desc_edit = this.<EditText>getView(R.id.description_edit);
		_date_picker_view = new DatePickerView(_cxt);
		_shoes_start_use_date_layout.addView(_date_picker_view.getView());
		if(shoes != null)
		{
			_is_new = false;
			_shoes = shoes;
		}
		else
		{
			_shoes = new Shoes();
			_is_new = true;
		}
		
		initView();
	}
	
	public LinearLayout getView()
	{
		return _parent_view;
	}
	
	/**
	 * Compares each form value with the Shoes, writes only the ones that differ, and returns true
	 * if any did. It assumes getModel() returns a non-null model.
	 */
	public boolean updateShoes()
	{
		boolean ret = false; 
		
		String brand = _shoes_brand_txt.getText().toString();
		if(brand != null)
			brand = brand.trim();
		
		// An empty or blank brand falls back to a string resource, and the same applies to the
		// model below.
		if(brand == null || TextUtils.isEmpty(brand))
			brand = _cxt.getResources().getString(R.string.user_shoes_brand);				
		
		if(!TextUtils.equals(brand, _shoes.getModel().getBrandName())){							
			_shoes.getModel().setBrandName(brand);
			ret = true;
		}				
		
		String model = _shoes_model_txt.getText().toString();
		if(model != null)
			model = model.trim();
		
		if(model == null || TextUtils.isEmpty(model))
			model = _cxt.getResources().getString(R.string.user_shoes_model);
		
		if(!TextUtils.equals(model, _shoes.getModel().getName())){							
			_shoes.getModel().setName(model);
			ret = true;
		}
		
		Calendar calendar = _date_picker_view.getCalendar();
		Time t = _shoes.getOwnerTime();
		// Calendar.MONTH is also zero-based, so it compares directly with Time.month.
		if(t.year != calendar.get(Calendar.YEAR) || t.month != calendar.get(Calendar.MONTH) || t.monthDay != calendar.get(Calendar.DATE))
		{			
			_shoes.setOwnerDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
			ret = true;
		}
		
		double user_init_dist;
		String str_init_dist = _shoes_init_dist_edit.getText().toString();
		// Empty or unparseable text becomes 0.0 km.
		if(str_init_dist == null || TextUtils.isEmpty(str_init_dist))
			user_init_dist = 0.0;
		else
		{
			try{
				user_init_dist = Double.parseDouble(str_init_dist);
			}catch(NumberFormatException e){
				user_init_dist = 0.0;
			}
		}
		
		// Convert to metric if in imperial unit
				try {
					int user_profile_unit = _pref.getUserProfile().unit;
					if (user_profile_unit == 2) {
						// For example, 10 miles becomes 16.09344 km, which the next steps store as
						// "16.09".
						user_init_dist = user_init_dist * 1.609344;
					}
				}catch(NullPointerException e){
					//keep old metric value
				}
		
		DecimalFormat df = new DecimalFormat("0.00");
		str_init_dist = df.format(user_init_dist);
		
		
		if(!TextUtils.equals(str_init_dist, _shoes.getInitDist()))
		{			
			_shoes.setInitDist(str_init_dist);
			ret = true;
		}
		
		if(_shoes_in_use_cbx.isChecked() != _shoes.isDuty())
		{
			_shoes.setDuty(_shoes_in_use_cbx.isChecked());
			ret = true;
		}
		
		if(_shoes_set_default_cbx.isChecked() != _shoes.isDefault())
		{
			_shoes.setDefault(_shoes_set_default_cbx.isChecked());
			ret = true;
		}
		
		if(isNew())
		{
			// For new shoes, duty and default are written even when they already match, and these
			// writes do not change ret.
			_shoes.setDuty(_shoes_in_use_cbx.isChecked());
			_shoes.setDefault(_shoes_set_default_cbx.isChecked());
		}
		
		String desc = _shoes_desc_edit.getText().toString();
		if(desc == null)
			desc = "";
		if(!TextUtils.equals(desc, _shoes.getDescription()))
		{			
			_shoes.setDescription(desc);
			ret = true;
		}
		
		// Only a path recorded by updatePhoto that differs from the stored image replaces it.
		if(_photo_path != null && !TextUtils.equals(_photo_path, _shoes.getImg()))
		{			
			_change_photo = true;
			_shoes.setImg(_photo_path);
			ret = true;
		}
			
		return ret;
	}
	
	public void updatePhoto(String path)
	{		
		if(_shoes_img != null)
		{
			Bitmap img = null;			
			File file = (TextUtils.isEmpty(path) ? null : new File(path));
			// The path is recorded and the photo marked changed only when a bitmap is decoded; an
			// empty path or a missing file leaves the earlier state unchanged.
			if(file != null && file.exists())
			{
				img = GdPicture.getBitmap(file.getAbsolutePath(), 400, 400);
			}
			
			if(_shoes_img != null && img != null && !img.isRecycled())
			{
				_change_photo = true;
				_photo_path = path;
				_shoes_img.setImageBitmap(img);
			}
			
		}
	}
}
