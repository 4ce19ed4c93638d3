package com.miviria.hikingmap.anims;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnim extends Animation {
	
	  private boolean forward=true;
	  private View    fromView, toView;

	  private float    centerX;
	  private float    centerY;
	  private long     dur=1500;

	  public FlipAnim(View fromView, View toView)
	  {
	    this.fromView = fromView;
	    this.toView   = toView;

	    this.setDuration(dur);
	    this.setFillAfter(false);
	    this.setInterpolator(new AccelerateDecelerateInterpolator());
	  }


	  public FlipAnim(View fromView, View toView, int duration)
	  {
	    this.fromView = fromView;
	    this.toView   = toView;
	    this.dur      = duration;
	    
	    this.setDuration(dur);
	    this.setFillAfter(false);
	    this.setInterpolator(new AccelerateDecelerateInterpolator());
	  }

	  /**
	   * Also sets the rotation direction to positive; a second call swaps the views back but
	   * leaves the direction reversed.
	   */
	  public void reverse()
	  {
	    forward = false;
	    View temp = toView;
	    toView = fromView;
	    fromView = temp;
	  }

	  @Override
	  public void initialize(int width, int height, int parentWidth, int parentHeight)
	  {
	    super.initialize(width, height, parentWidth, parentHeight);
	    // Integer division happens before widening: width 101 gives 50.
	    centerX = width  / 2;
	    centerY = height / 2;
	    camera  = new Camera();
	  }

	  private Camera camera;

	  @Override
	  protected void applyTransformation(float interpolatedTime, Transformation t)
	  {
	    // Angle around the y-axis of the rotation at the given time. It is
	    // calculated both in radians and in the equivalent degrees.
	    final double radians = Math.PI * interpolatedTime;
	    float degrees = (float) (180.0 * radians / Math.PI);

	    // Once we reach the midpoint in the animation, we need to hide the
	    // source view and show the destination view. We also need to change
	    // the angle by 180 degrees so that the destination does not come in
	    // flipped around
	    if (interpolatedTime >= 0.5f)
	    {
	      // At time 0.75 this turns 135 into -45, so the destination view starts face-on at -90
	      // and ends at 0.
	      degrees -= 180f;
		  // Runs on every frame past the midpoint, not just once.
		  fromView.setVisibility(View.GONE);
		  toView.setVisibility(View.VISIBLE);
	    }

	    if (forward) degrees = -degrees; //determines direction of rotation when flip begins

	    final Matrix matrix = t.getMatrix();

	    camera.save();
	    camera.rotateY(degrees);
	    camera.getMatrix(matrix);
	    camera.restore();

	    // Moves the pivot from the top-left corner to the view centre.
	    matrix.preTranslate(-centerX, -centerY);
	    matrix.postTranslate(centerX, centerY);
	  }

	}
