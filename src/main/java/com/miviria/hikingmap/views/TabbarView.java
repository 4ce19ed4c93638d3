/*
 * Builds a row of three tabs (my daily, newest, friend) inside a new LinearLayout that is added to
 * the given parent. The active tab is highlighted by its text colour, and the parent slides in and
 * out with AutoHideAnim. A tap only reports the tab's EventType to Event. Moving the highlight is
 * left to the caller through setActive. hide and show are guarded by _is_hide, so a repeated call
 * is ignored.
 */
package com.miviria.hikingmap.views;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.anims.AutoHideAnim;

public class TabbarView {
    LinearLayout _tabbar_layout;
    RelativeLayout _parent_layout;
    boolean _is_hide = false;
    AutoHideAnim _ah_anim = null;
    Event _evt;
    ItemView _mydaily_view;
    ItemView _newsest_view;
    ItemView _friend_view;
    EventType _cur_type = EventType.CLICK_MYDAILY;

    public interface Event {
        public void doAction(EventType e);
    }

    public enum EventType {
        NONE,
        CLICK_MYDAILY,
        CLICK_NEWSEST,
        CLICK_FRIEND,
        CLICK_LOCAL
    }

    public TabbarView(RelativeLayout parent, Event e, EventType cur_type) {
        _parent_layout = parent;
        _tabbar_layout = new LinearLayout(parent.getContext());
        // The tab row is added before the items are created, so the items are inflated into a
        // layout that is already attached.
        _parent_layout.addView(_tabbar_layout);
        _evt = e;
        _cur_type = cur_type;
        initItems();
    }

    public void hide() {
        if (_is_hide) return;
        _is_hide = true;
        // The animation is created on the first hide, and the parent's height is captured only
        // then. Later size changes are not passed to it.
        if (_ah_anim == null) {
            _ah_anim = new AutoHideAnim(_parent_layout);
            _ah_anim.setHeight(_parent_layout.getHeight());
        }
        _ah_anim.hide();
        _parent_layout.startAnimation(_ah_anim);
    }

    public void show() {
        // show before any hide returns here because _is_hide starts false, so _ah_anim is never
        // used while still null.
        if (!_is_hide) return;
        _is_hide = false;
        _ah_anim.show();
        _parent_layout.startAnimation(_ah_anim);
    }

    public void setActive(EventType type) {
        // NONE and CLICK_LOCAL match no case and leave every highlight unchanged.
        switch (type) {
            case CLICK_MYDAILY:
                _mydaily_view.setActive(true);
                _newsest_view.setActive(false);
                _friend_view.setActive(false);
                break;
            case CLICK_NEWSEST:
                _mydaily_view.setActive(false);
                _newsest_view.setActive(true);
                _friend_view.setActive(false);
                break;
            case CLICK_FRIEND:
                _mydaily_view.setActive(false);
                _newsest_view.setActive(false);
                _friend_view.setActive(true);
                break;
        }
    }

    void initItems() {
        _mydaily_view = new ItemView(_tabbar_layout, EventType.CLICK_MYDAILY);
        _newsest_view = new ItemView(_tabbar_layout, EventType.CLICK_NEWSEST);
        _friend_view = new ItemView(_tabbar_layout, EventType.CLICK_FRIEND);

        // Only the matching item is marked active. The others are never set, so their text keeps
        // the colour from the layout until setActive is called.
        switch (_cur_type) {
            case CLICK_MYDAILY:
                _mydaily_view.setActive(true);
                break;
            case CLICK_NEWSEST:
                _newsest_view.setActive(true);
                break;
            case CLICK_FRIEND:
                _friend_view.setActive(true);
        }
    }

    class ItemView {
        boolean _active = false;
        LinearLayout _item_layout;
        ImageView _item_img;
        TextView _item_txt;
        EventType _type;

        public ItemView(LinearLayout parent, EventType type) {
            _type = type;

            LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null root drops the layout_* attributes of the item's root, so
            // addView uses LinearLayout's default parameters.
            _item_layout = (LinearLayout) layoutInflater.inflate(R.layout.item_tab, null);
            findViews();
            initViews();
            parent.addView(_item_layout);
        }

        void setActive(boolean v) {
            _active = v;
            // Active tabs use the highlight colour and inactive tabs use white. _active records
            // the state but nothing here reads it back.
            if (_active) _item_txt.setTextColor(Color.parseColor("#f2fe52"));
            else _item_txt.setTextColor(Color.parseColor("#FFFFFF"));
        }

        void findViews() {
            _item_img = (ImageView) _item_layout.findViewById(R.id.item_img);
            _item_txt = (TextView) _item_layout.findViewById(R.id.item_txt);
        }

        void initViews() {
            switch (_type) {
                case CLICK_MYDAILY:
                    _item_img.setImageResource(R.drawable.daily_tab_icon_my_daily);
                    _item_txt.setText(R.string.tab_mydaily);
                    break;
                case CLICK_NEWSEST:
                    _item_img.setImageResource(R.drawable.daily_tab_icon_newsest);
                    _item_txt.setText(R.string.tab_newsest);
                    break;
                case CLICK_FRIEND:
                    _item_img.setImageResource(R.drawable.daily_tab_icon_friend);
                    _item_txt.setText(R.string.tab_friend);
                default:
                    break;
            }

            _item_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // _evt is the outer view's field, read at tap time. A null Event makes the tap
                    // do nothing.
                    if (_evt != null) _evt.doAction(_type);
                }
            });
        }
    }

}
