/*
 * Shows a training record's photos in a swiping pager that wraps from the last photo to the first
 * and back. onCreate copies the record's photo list, photo count and start index. onViewCreated
 * inflates one page view per photo, hands them to the inner adapter and loads the start page. A
 * page's image and caption are loaded only when it becomes current: once when the view is created,
 * then each time the pager comes to rest. The scroll listener handles each new state before
 * storing it, so the handler can compare against the previous state.
 */
package com.miviria.hikingmap.frgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.miviria.hikingmap.MWMainActivity;
import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.PhotoItem;
import com.miviria.hikingmap.datas.TrainingRecord;
import com.miviria.hikingmap.frgs.utils.MWFragment;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.utils.consts.PageConsts;

import java.util.ArrayList;

public class PhotosFragment extends MWFragment {
	TrainingRecord _t_record;
	ArrayList<PhotoItem> _photo_data;
    ViewPager _pager;
    private Context mContext;
    private int mScrollState;
    private int mCurrentPosition;
    
    private int _count = 0;
    private int _cur_pos = 0;
    private View[] _photo_views;
    PhotoAdapter _adapter;
    
    /**
     * The record is kept only when non-null; without one, onCreate leaves the count at 0 and the
     * pager has no pages.
     */
    public static PhotosFragment newInstance(final TrainingRecord tr) {
        PhotosFragment fragment = new PhotosFragment();
        if (null != tr)
        	fragment._t_record = tr;
        return fragment;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The start index comes from the record and is raised to 0 when negative, so -1 becomes 0.
        if (null != _t_record) {
        	_photo_data = _t_record._photos;
        	_count = _t_record._photos.size();
        	_photo_views = new View[_count];
        	_cur_pos = _t_record._photo_idx;
        	if (_cur_pos < 0) _cur_pos = 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_photos, container, false);
        return v;
    }
    
    /**
     * Every page view is built here, before the adapter exists, because instantiateItem only reads
     * from _photo_views and never inflates a view itself.
     */
    void createPhotoViews() {
      	for (int i = 0; i < _count; ++i)	
      		_photo_views[i] = View.inflate(getActivity(), R.layout.view_photo, null);
    }
    
    @Override
    public void onViewCreated(View v, Bundle b) {
    	createPhotoViews();
        
        _adapter = new PhotoAdapter();
        _adapter.setCount(_count);
        _pager = (ViewPager)v.findViewById(R.id.pager);
        
        _pager.setAdapter(_adapter);
        _pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
            	mCurrentPosition = i;
            }
			@Override
			public void onPageScrollStateChanged(int arg0) {
				// The order matters: handleScrollState needs the previous state still in
				// mScrollState, so the new state is stored only afterwards.
				handleScrollState(arg0);
		        mScrollState = arg0;
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}            
        });
        
        _pager.setCurrentItem(_cur_pos);
        if (_count > 0)
        	loadPhoto(_cur_pos);
    }
    
    private void handleScrollState(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            setNextItemIfNeeded();
        }
    }

    /**
     * Reaching idle straight from settling means a normal page change just ended, so the current
     * page is reset in place without animation and loaded. Reaching idle from any other state
     * means a drag ended with no page change, which wraps around at either end; with 5 photos,
     * dragging past page 4 jumps to page 0.
     */
    private void setNextItemIfNeeded() {
        if (!isScrollStateSettling()) {
            handleSetNextItem();
        }
        else{
            _pager.setCurrentItem(mCurrentPosition, false);
            loadPhoto(mCurrentPosition);
        }
    }

    private boolean isScrollStateSettling() {
        return mScrollState == ViewPager.SCROLL_STATE_SETTLING;
    }

    // Wraps around: the first page jumps to the last and the last to the first.
    private void handleSetNextItem() {
        // Pages between the two ends fall through both branches and nothing happens. With a single
        // photo, position 0 is also the last position, so the first branch matches and the pager
        // stays on page 0.
        final int lastPosition = _count - 1;
        if (mCurrentPosition == 0) {
            _pager.setCurrentItem(lastPosition, false);
            loadPhoto(lastPosition);
        } else if (mCurrentPosition == lastPosition) {
            _pager.setCurrentItem(0, false);
            loadPhoto(0);
        }
    }
    
    /**
     * The full-size url is used when it is non-empty, otherwise the thumbnail url. The caption is
     * shown only for a non-empty description; otherwise it is set to GONE so it takes up no space.
     */
    void loadPhoto(int pos) {
        View curView = _photo_views[pos];
        if (null != curView) {
        	ImageView img = (ImageView)curView.findViewById(R.id.photoImage);
        	String url = _photo_data.get(pos).urlThumbnail;
        	if (!_photo_data.get(pos).url.isEmpty())
        		url = _photo_data.get(pos).url;        		
            UtilsMgr.getImageLoader(mContext).displayImage(url, img, UtilsMgr.getDisplayOptions(), null);
            
            TextView tv = (TextView)_photo_views[pos].findViewById(R.id.photoText);
        	if (!TextUtils.isEmpty(_photo_data.get(pos).description)) {
        		tv.setText(_photo_data.get(pos).description);
                tv.setVisibility(View.VISIBLE);                    		
        	}
        	else
        		tv.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onResume() {
    	// The fragment is registered with the host activity only while resumed, and onPause
    	// removes it, so the two calls must stay paired. The host must be an MWMainActivity, or
    	// the cast throws ClassCastException.
    	super.onResume();
        ((MWMainActivity) getActivity()).addFrag(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((MWMainActivity) getActivity()).removeFrag(this);
    }

    @Override
    public int msgId() {
    	return PageConsts.PAGE_ID_PHOTOLIST;
    }

    @Override
    public void msgDispatch(Message m) {

    }
    
    /**
     * Serves the prebuilt views from _photo_views instead of creating new ones. Its own _count
     * shadows the fragment's field and is set through setCount, which notifies the pager of the
     * change.
     */
    class PhotoAdapter extends PagerAdapter
    {
    	private int _count = 0;
    	
    	@Override
        public int getCount() {
            return _count;
        }
        
        public void setCount(int count)
        {
            _count = count;
            notifyDataSetChanged();
        }

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view =  _photo_views[position];
            container.addView(view, 0);
            return view;
		}
		
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The removed view stays in _photo_views, so swiping back re-adds that same view with
            // the image it already loaded.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the view itself as the page key, so an identity check is the
            // whole test.
            return arg0 == arg1;
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter saves no state of its own when the pager saves and
            // restores.
            return null;
        }
    }
}
