/*
 * Drives a bar of workout-type icons inside an existing LinearLayout, acting like a radio group:
 * one type is selected at a time and shown with its highlighted icon. The constructor records the
 * starting type and builds one ItemView per icon, each lit if it matches that type. A click on an
 * icon unlights the previously selected item, lights the clicked one and updates the shared
 * current type, then reports the clicked type to the Event callback. ItemView is an inner class,
 * so every item reads and writes the outer _c_type, _evt and item list.
 */
package com.miviria.hikingmap.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miviria.hikingmap.R;

import java.util.ArrayList;

public class WorkoutTypeBarView {
    public enum EventType{
        NONE,
        CLICK_BASIC_RUN,
        CLICK_DIST_RUN,
        CLICK_TIME_RUN,
        CLICK_CALORIES_RUN,
        CLICK_PACE_RUN,
        CLICK_BIKE,
        CLICK_MANUAL_ADD,
    };
    public class ItemView{
        EventType _type;
        boolean _on_off;
        ImageView _item_img;
        /**
         * findViews must run before initViews, which draws the initial icon and attaches the click
         * handler to the ImageView that was found.
         */
        public ItemView(LinearLayout menubar_layout,EventType t,boolean onoff){
            _type=t;
            _on_off=onoff;
            findViews(menubar_layout);
            initViews();
        }
        public EventType getType(){
            return _type;
        }
        void findViews(LinearLayout menubar_layout){
            // Only the six types created in initItems have a case here; each maps to its own
            // ImageView id in the bar layout.
            switch(_type){
                case CLICK_BASIC_RUN:{
                    _item_img = (ImageView)menubar_layout.findViewById(R.id.basic_run_img);
                }break;
                case CLICK_DIST_RUN:{
                    _item_img = (ImageView)menubar_layout.findViewById(R.id.dis_run_img);
                }break;
                case CLICK_TIME_RUN:{
                    _item_img = (ImageView)menubar_layout.findViewById(R.id.time_run_img);
                }break;
                case CLICK_CALORIES_RUN:{
                    _item_img = (ImageView)menubar_layout.findViewById(R.id.cal_run_img);
                }break;
                case CLICK_BIKE:{
                    _item_img = (ImageView)menubar_layout.findViewById(R.id.bike_img);
                }break;
                case CLICK_MANUAL_ADD:{
                    _item_img = (ImageView)menubar_layout.findViewById(R.id.menual_add_img);
                }break;
            }
        }
        void initViews(){
            setImage(_on_off);
            _item_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicking the item that is already selected skips the swap but still fires
                    // the event below.
                    if(_c_type!=_type) {
                        // The old item is looked up by the shared current type before _c_type is
                        // overwritten.
                        ItemView old_on = findItemView(_c_type);
                        old_on.setImage(false);
                        _c_type=_type;
                        setImage(true);
                    }
                    if(_evt!=null)
                        _evt.doAction(_type);
                }
            });
        }
        public void setImage(boolean on_off){
            // On picks the ic_tab_*_h drawable for the item's type; off picks the plain ic_tab_*
            // drawable.
            if(on_off){
                switch(_type){
                    case CLICK_BASIC_RUN:{
                        _item_img.setImageResource(R.drawable.ic_tab_running_h);
                    }break;
                    case CLICK_DIST_RUN:{
                        _item_img.setImageResource(R.drawable.ic_tab_disrun_h);
                    }break;
                    case CLICK_TIME_RUN:{
                        _item_img.setImageResource(R.drawable.ic_tab_timerun_h);
                    }break;
                    case CLICK_CALORIES_RUN:{
                        _item_img.setImageResource(R.drawable.ic_tab_calrun_h);
                    }break;
                    case CLICK_BIKE:{
                        _item_img.setImageResource(R.drawable.ic_tab_bike_h);
                    }break;
                    case CLICK_MANUAL_ADD:{
                        _item_img.setImageResource(R.drawable.ic_tab_add_h);
                    }break;
                }
            }
            else{
                switch(_type){
                    case CLICK_BASIC_RUN:{
                        _item_img.setImageResource(R.drawable.ic_tab_running);
                    }break;
                    case CLICK_DIST_RUN:{
                        _item_img.setImageResource(R.drawable.ic_tab_disrun);
                    }break;
                    case CLICK_TIME_RUN:{
                        _item_img.setImageResource(R.drawable.ic_tab_timerun);
                    }break;
                    case CLICK_CALORIES_RUN:{
                        _item_img.setImageResource(R.drawable.ic_tab_calrun);
                    }break;
                    case CLICK_BIKE:{
                        _item_img.setImageResource(R.drawable.ic_tab_bike);
                    }break;
                    case CLICK_MANUAL_ADD:{
                        _item_img.setImageResource(R.drawable.ic_tab_add);
                    }break;
                }
            }
        }
    };
    public interface Event {
        abstract public void doAction(EventType t);
    };
    /**
     * Items are kept in creation order, and findItemView scans this list linearly.
     */
    ArrayList<ItemView> _item_views = new ArrayList<ItemView>();
    LinearLayout _menubar_layout;
    /**
     * This default is replaced by the constructor's type argument before any item is built.
     */
    EventType _c_type=EventType.CLICK_BASIC_RUN;
    Event _evt;
    public WorkoutTypeBarView(LinearLayout menubar_layout,Event evt,EventType type){
        _menubar_layout = menubar_layout;
        _evt=evt;
        // Set before initItems, because each new ItemView compares its type with _c_type to choose
        // its starting icon.
        _c_type=type;
        initItems();
    }
    /**
     * Reflects the most recently clicked item, since the click handler updates _c_type.
     */
    public EventType getType(){
        return _c_type;
    }
    void initItems(){
        _item_views.add(new ItemView(_menubar_layout,EventType.CLICK_BASIC_RUN,_c_type==EventType.CLICK_BASIC_RUN));
        _item_views.add(new ItemView(_menubar_layout,EventType.CLICK_DIST_RUN,_c_type==EventType.CLICK_DIST_RUN));
        _item_views.add(new ItemView(_menubar_layout,EventType.CLICK_TIME_RUN,_c_type==EventType.CLICK_TIME_RUN));
        _item_views.add(new ItemView(_menubar_layout,EventType.CLICK_CALORIES_RUN,_c_type==EventType.CLICK_CALORIES_RUN));
        _item_views.add(new ItemView(_menubar_layout,EventType.CLICK_BIKE,_c_type==EventType.CLICK_BIKE));

        // Manual add starts lit only when the initial type is CLICK_MANUAL_ADD, like the others.
        _item_views.add(new ItemView(_menubar_layout,EventType.CLICK_MANUAL_ADD,_c_type==EventType.CLICK_MANUAL_ADD));
    }
    public ItemView findItemView(EventType t){
        for(int i=0;i<_item_views.size();++i){
            ItemView itemview=_item_views.get(i);
            if(itemview._type==t)
                return itemview;
        }
        // Returns null when no item has the given type, e.g. NONE or CLICK_PACE_RUN, which
        // initItems never creates.
        return null;
    }

};
