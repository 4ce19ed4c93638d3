/*
 * Lays out medal icons in rows of six. Construction finds the inner row container and starts a
 * UrLoadMedalsTask for the given user, passing this view to it. setMedals rebuilds the rows from a
 * list, and requeryMedal starts the same load again. A query uid of -1 is sent to the task as
 * null, and any other value as its decimal string. Each icon shows only the drawable chosen by its
 * medal's type.
 */
package com.miviria.hikingmap.views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.Medal;
import com.miviria.hikingmap.frgs.utils.UrLoadMedalsTask;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.List;

public class MedalsView {
		
	MwPref _pref;
	
	LinearLayout _medal_layout;
	LinearLayout _show_medal_layout;
	long _query_uid;
	
	public MedalsView(MwPref pref, LinearLayout container, long query_uid){
		_pref = pref;
		
		_show_medal_layout = container;
		_query_uid = query_uid;
		
		findViews();
		new UrLoadMedalsTask(_show_medal_layout.getContext(), this, (_query_uid == -1) ? null : String.valueOf(_query_uid)).execute();
	}
	
	private void findViews(){
		_medal_layout = (LinearLayout) _show_medal_layout.findViewById(R.id.modal_layout);
	}
	
	public void requeryMedal(){
		new UrLoadMedalsTask(_show_medal_layout.getContext(), this, (_query_uid == -1) ? null : String.valueOf(_query_uid)).execute();
	}
	
	public void setMedals(List<Medal> m){
		// A null or empty list hides the whole container. Rows left by an earlier call stay in the
		// inner layout, but they are not visible.
		if(m == null || m.size() <= 0){
			_show_medal_layout.setVisibility(View.GONE);
		}else{			
			// Old rows are removed so that repeated calls replace the rows instead of appending to
			// them.
			if(_medal_layout.getChildCount() > 0){
				_medal_layout.removeAllViews();				
			}
			
			int i = 0, m_index = 0;
			// Full rows are built only while at least one medal would remain after them, so the
			// loop always leaves 1 to 6 medals for the closing row. With 13 medals it builds rows
			// at 0 and 6 and stops at i = 12.
			for(i = 0; i + 6 < m.size(); i += 6){
				RelativeLayout rl = (RelativeLayout) LayoutInflater.from(_show_medal_layout.getContext()).inflate(R.layout.subitem_home_medal, null);
				
				ImageView iview0 = (ImageView) rl.findViewById(R.id.medal_col0);
				ImageView iview1 = (ImageView) rl.findViewById(R.id.medal_col1);
				ImageView iview2 = (ImageView) rl.findViewById(R.id.medal_col2);
				ImageView iview3 = (ImageView) rl.findViewById(R.id.medal_col3);
				ImageView iview4 = (ImageView) rl.findViewById(R.id.medal_col4);
				ImageView iview5 = (ImageView) rl.findViewById(R.id.medal_col5);
				
				// Each pass fills all six columns from medals i to i + 5, which the loop condition
				// guarantees exist.
				for(m_index = 0; m_index < 6; ++m_index){
					Medal iter_m = m.get(i + m_index);
					switch(m_index){
					case 0:
						iview0.setImageResource(iter_m.getTypeRes());
						break;
					case 1:
						iview1.setImageResource(iter_m.getTypeRes());
						break;
					case 2:
						iview2.setImageResource(iter_m.getTypeRes());
						break;
					case 3:
						iview3.setImageResource(iter_m.getTypeRes());
						break;
					case 4:
						iview4.setImageResource(iter_m.getTypeRes());
						break;
					case 5:
						iview5.setImageResource(iter_m.getTypeRes());
						break;							
					}					
				}				
					
				_medal_layout.addView(rl);
			}
			
			// i ends as a multiple of six with 1 to 6 medals left, so it equals m.size() - 1 only
			// when one medal remains, and that case has m.size() % 6 == 1. The closing row is
			// therefore built for every non-empty list. Example: 7 medals build one full row, then
			// reach here with i = 6 and a single medal left.
			if (((i != m.size() - 1)) || m.size() % 6 == 1) {
				/*
				 * Non-standard layout.
				 */
				RelativeLayout rl = (RelativeLayout) LayoutInflater.from(_show_medal_layout.getContext()).inflate(R.layout.subitem_home_medal, null);
				ImageView iview0 = (ImageView) rl.findViewById(R.id.medal_col0);
				ImageView iview1 = (ImageView) rl.findViewById(R.id.medal_col1);
				ImageView iview2 = (ImageView) rl.findViewById(R.id.medal_col2);
				ImageView iview3 = (ImageView) rl.findViewById(R.id.medal_col3);
				ImageView iview4 = (ImageView) rl.findViewById(R.id.medal_col4);
				ImageView iview5 = (ImageView) rl.findViewById(R.id.medal_col5);
				
				m_index = 0;
				// Leftover medals fill the columns from the left. Columns beyond the last medal
				// keep the layout's own images.
				for(int starti = i; starti < m.size(); ++starti){
					Medal iter_m = m.get(starti);
					switch(m_index){
					case 0:
						iview0.setImageResource(iter_m.getTypeRes());
						break;
					case 1:
						iview1.setImageResource(iter_m.getTypeRes());
						break;
					case 2:
						iview2.setImageResource(iter_m.getTypeRes());
						break;
					case 3:
						iview3.setImageResource(iter_m.getTypeRes());
						break;
					case 4:
						iview4.setImageResource(iter_m.getTypeRes());
						break;
					case 5:
						iview5.setImageResource(iter_m.getTypeRes());
						break;							
					}		
					++m_index;
				}
					
				_medal_layout.addView(rl);
			}
			
			// The outer container is shown again in case an earlier empty list hid it.
			_show_medal_layout.setVisibility(View.VISIBLE);
			_medal_layout.setVisibility(View.VISIBLE);
		}
	}
}
