/*
 * Collapses or expands a view's height over 200 ms by replacing its RelativeLayout params on each
 * frame, with the direction set by the last hide() or show() call (collapse by default) and the
 * full height taken from setHeight().
 */
package com.miviria.hikingmap.anims;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

public class AutoHideAnim extends Animation
{
	View		_view;
	int 		_height;
	boolean		_hide = true;
	
	public AutoHideAnim(View v)
	  {
		_view = v;
		
	    this.setDuration(200);
	    this.setFillAfter(false);
	    this.setInterpolator(new AccelerateDecelerateInterpolator());
	  }
	
	public void hide()
	{
		_hide = true;
	}
	
	public void show()
	{
		_hide = false;
	}
	
	/**
	 * Set this before starting; it defaults to 0, which keeps the view at zero height in both
	 * directions.
	 */
	public void setHeight(int h)
	{
		_height = h;
	}
	
	  @Override
	  public void initialize(int width, int height, int parentWidth, int parentHeight)
	  {
	    super.initialize(width, height, parentWidth, parentHeight);
	  }

	  @Override
	  protected void applyTransformation(float interpolatedTime, Transformation t)
	  {
		  if(_hide)
		  {
			    super.applyTransformation(interpolatedTime, t);
			    // Height shrinks linearly, with a full-parent width: with _height 300 at time 0.25
			    // the view gets 225 pixels, and it reaches 0 at the end.
			    _view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(_height*(1-interpolatedTime))));
		  }
		    else
		    {
			    super.applyTransformation(interpolatedTime, t);			  
			    _view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(_height*(interpolatedTime))));
		    }	  
	  }
}
