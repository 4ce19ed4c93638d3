/*
 * Text view that applies a typeface loaded from an asset path given in the view's XML attributes.
 * Constructors that get an AttributeSet read that path and pass it to TypefaceCache, which loads
 * and caches the Typeface.
 */
package com.miviria.hikingmap.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.miviria.hikingmap.R;

public class MwTextView extends androidx.appcompat.widget.AppCompatTextView {
	private static final String TAG = "MwTextView";
	/**
	 * Created without attributes, so no custom font is applied.
	 */
	public MwTextView(Context context) {
	    super(context);
	}
	
	public MwTextView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    setCustomFontFamily(context, attrs);
	}
	
	public MwTextView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    setCustomFontFamily(context, attrs);
	}

	private void setCustomFontFamily(Context context, AttributeSet attrs) {
	    // Index 0 of the MwTextView styleable is read as the font's asset path.
	    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MwTextView);
	    String text = a.getString(0);
	    
	    if (!TextUtils.isEmpty(text))
	      setCustomFontFamily(context, text);
	    // The TypedArray is recycled on every path, including when no font path was given.
	    a.recycle();
	}

	/**
	 * Returns true even when the typeface could not be loaded; in that case the current typeface
	 * is kept.
	 */
	public boolean setCustomFontFamily(Context context, String text) {
	    Typeface tf = TypefaceCache.get(context, text);
	    if (tf != null) {
	      setTypeface(tf);
	    }
	    
	    return true;
	}
}
