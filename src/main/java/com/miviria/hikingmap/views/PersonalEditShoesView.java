/*
 * Shows one user's shoes in three stacked sections (default, on duty, retired) inside an existing
 * layout, one inflated row per shoe with a ShoesItemView stored as the row's tag. The constructor
 * looks up the views and starts UrLoadShoesTask; rows then come in through setShoes or addShoes.
 * addShoes picks the section from the shoe's flags, and the update, delete and progress-bar
 * methods find rows by matching their tags with sameShoes. Each section's container and its _ll
 * view are shown together and hidden once the section is empty. Row edit/remove actions and the
 * add button are passed to the Event callback.
 */
package com.miviria.hikingmap.views;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.datas.Shoes;
import com.miviria.hikingmap.frgs.utils.UrLoadShoesTask;
import com.miviria.hikingmap.utils.MWStringMgr;
import com.miviria.hikingmap.utils.prefs.MwPref;

import java.util.ArrayList;

public class PersonalEditShoesView
{
    /**
     * Action kinds passed to Event.doAction; SHOES_ADD carries a null shoe, while edit and remove
     * carry the row's shoe.
     */
    public enum EventType {
        NONE,
        SHOES_ADD,
        SHOES_EDIT,
        SHOES_REMOVE,
    }

    /**
     * Callback for user actions on the whole view or on a single row; every call site skips it
     * when _evt is null.
     */
    public interface Event {
        void doAction(EventType type, Shoes shoes);
    }

    /**
     * Root layout found by id in the given RelativeLayout; all other views are looked up inside
     * it.
     */
    LinearLayout _parent_layout;
    ImageView _shoes_add_img;

    LinearLayout _duty_shoes_layout;
    LinearLayout _retire_shoes_layout;
    LinearLayout _defult_shoes_layout;
    /**
     * Each _ll view is shown and hidden together with the row container of the same section.
     */
    LinearLayout _retire_shoes_ll;
    LinearLayout _duty_shoes_ll;
    LinearLayout _defult_shoes_ll;
    MWStringMgr _str_mgr;
    Event _evt;
    MwPref _pref;
    int _unit_type;
    /**
     * -1 means no user id, in which case initViews passes null to the load task.
     */
    long _query_uid = -1;
    /**
     * When true the add button is hidden, and the flag is handed to every ShoesItemView row.
     */
    boolean _is_personal = false;

    /**
     * Parsed shoe list; removeAllShoes sets it to null and delShoes removes entries from it, but
     * updateShoes leaves it unchanged.
     */
    ArrayList<Shoes> _shoes;

    public PersonalEditShoesView(MwPref pref, RelativeLayout root, Event evt, long uid, boolean is_personal)
    {
        _pref = pref;
        _unit_type = pref.getUserDistanceUnit();
        _query_uid = uid;
        _is_personal = is_personal;
        if (pref.getOwnerShoes() != null)
            _shoes = Shoes.getShoes(pref.getOwnerShoes());
        _parent_layout = (LinearLayout) root.findViewById(R.id.user_shoes_layout);
        _str_mgr = _pref.getStrMgr();
        _evt = evt;
        // Tagging the root with this instance lets code holding only the root view get back to
        // this object.
        _parent_layout.setTag(this);

        // findViews must run after _parent_layout is set because getView(int) searches inside it,
        // and initViews needs the views it finds.
        findViews();
        initViews();
    }

    public LinearLayout getView()
    {
        return _parent_layout;
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails with ClassCastException at
     * the caller's assignment, not here.
     */
    public final <E extends View> E getView(int id)
    {
        return (E) _parent_layout.findViewById(id);
    }

    /**
     * A null json or a null parse result clears every section. Otherwise the parsed shoes are
     * added to the rows already shown, since nothing is removed first.
     */
    public void setShoes(String json)
    {
        if (json == null) {
            removeAllShoes();
            return;
        }

        _shoes = Shoes.getShoes(json);

        // no shoes -- clear the list
        if (_shoes == null) {
            removeAllShoes();
            return;
        }

        for (int i = 0; i < _shoes.size(); i++)
            addShoes(_shoes.get(i), null);
    }

    void findViews()
    {
        _shoes_add_img = getView(R.id.add_shoes_img);

        _duty_shoes_layout = getView(R.id.duty_shoes_layout);
        _retire_shoes_layout = getView(R.id.retire_shoes_layout);
        _defult_shoes_layout = getView(R.id.defult_shoes_layout);

        _retire_shoes_ll = getView(R.id.retire_shoes_ll);
        _duty_shoes_ll = getView(R.id.duty_shoes_ll);
        _defult_shoes_ll = getView(R.id.defult_shoes_ll);
    }

    void initViews()
    {
        // A _query_uid of -1 is passed as a null id, otherwise as its decimal string.
        new UrLoadShoesTask(_parent_layout.getContext(), _parent_layout,
                _query_uid == -1 ? null : String.valueOf(_query_uid))
                .execute();

        // For a non-personal view a click on the add image raises SHOES_ADD with no shoe; for a
        // personal view the image is removed from the layout.
        if (_is_personal == false) {
            _shoes_add_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_evt != null)
                        _evt.doAction(EventType.SHOES_ADD, null);
                }
            });
        } else {
            _shoes_add_img.setVisibility(View.GONE);
        }
    }

    /**
     * Empties all three sections, hides both views of each, and drops the cached list.
     */
    void removeAllShoes()
    {
        _duty_shoes_layout.removeAllViews();
        _duty_shoes_layout.setVisibility(View.GONE);
        _duty_shoes_ll.setVisibility(View.GONE);
        _defult_shoes_layout.removeAllViews();
        _defult_shoes_layout.setVisibility(View.GONE);
        _defult_shoes_ll.setVisibility(View.GONE);
        _retire_shoes_layout.removeAllViews();
        _retire_shoes_layout.setVisibility(View.GONE);
        _retire_shoes_ll.setVisibility(View.GONE);
        _shoes = null;
    }

    /**
     * Inflates one row, attaches its ShoesItemView as the tag, and files it by flags: default
     * takes priority over duty, and a shoe that is neither goes to retired.
     */
    public void addShoes(Shoes data, RelativeLayout shoe_progress_bar)
    {
        LayoutInflater inflater = LayoutInflater.from(_parent_layout.getContext());
        RelativeLayout items = (RelativeLayout) inflater.inflate(
                R.layout.view_shoes_item, null);

        ShoesItemView item = new ShoesItemView(items, data, _unit_type, new ShoesItemView.Event() {
            @Override
            public void remove(Shoes shoes)
            {
                if (_evt != null)
                    _evt.doAction(EventType.SHOES_REMOVE, shoes);
            }

            @Override
            public void edit(Shoes shoes)
            {
                if (_evt != null)
                    _evt.doAction(EventType.SHOES_EDIT, shoes);
            }
        }, _is_personal);
        // The tag is how updateShoes, delShoes and the progress-bar methods later find this row's
        // ShoesItemView.
        items.setTag(item);

        // A non-null progress bar is hidden and the root made visible once a row arrives; internal
        // re-adds pass null.
        if (shoe_progress_bar != null) {
            shoe_progress_bar.setVisibility(View.GONE);
            _parent_layout.setVisibility(View.VISIBLE);
        }

        if (data.isDefault()) {
            // move the old default shoes to the duty or retire list
            if (_defult_shoes_layout.getChildCount() > 0) {
                View exist_item_view = _defult_shoes_layout.getChildAt(0);
                ShoesItemView exist_item = (ShoesItemView)exist_item_view.getTag();
                Shoes old_data = exist_item.getShoes();
                old_data.setDefault(false);

                _defult_shoes_layout.removeView(exist_item_view);

                addShoes(old_data, null);
            }

            _defult_shoes_layout.addView(items);
            _defult_shoes_layout.setVisibility(View.VISIBLE);
            _defult_shoes_ll.setVisibility(View.VISIBLE);
        } else if (data.isDuty()) {
            _duty_shoes_layout.addView(items);
            _duty_shoes_layout.setVisibility(View.VISIBLE);
            _duty_shoes_ll.setVisibility(View.VISIBLE);
        } else { // is retire
            _retire_shoes_layout.addView(items);
            _retire_shoes_layout.setVisibility(View.VISIBLE);
            _retire_shoes_ll.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Searches default, then duty, then retired for a row with sameShoes. If the new flags still
     * fit that section the row is updated in place; otherwise it is removed and re-added by
     * addShoes. Example: a duty shoe now flagged default fails the duty check, is removed, and
     * addShoes puts it in default, moving the previous default shoe out. A shoe found in no
     * section is ignored.
     */
    public void updateShoes(Shoes data)
    {
        // same as old data, change to new position
        for (int i = 0; i < _defult_shoes_layout.getChildCount(); i++)
        {
            View exist_item = _defult_shoes_layout.getChildAt(i);
            if ((exist_item instanceof RelativeLayout) == false)
                continue;

            ShoesItemView exist_item_mgr = (ShoesItemView)exist_item.getTag();

            if ((exist_item_mgr != null) && (exist_item_mgr.sameShoes(data)) == true) {
                // condition is not changed -- just update it
                if ((data.isDuty() == true) && (data.isDefault() == true)) {
                    exist_item_mgr.updateShoes(data);
                    return;
                }

                _defult_shoes_layout.removeView(exist_item);

                // Only the _ll view is hidden here; the emptied container stays visible with no
                // children.
                if (_defult_shoes_layout.getChildCount() <= 0)
                    _defult_shoes_ll.setVisibility(View.GONE);

                addShoes(data, null);

                return; // find and removed
            }
        }

        for (int i = 0; i < _duty_shoes_layout.getChildCount(); i++)
        {
            View exist_item = _duty_shoes_layout.getChildAt(i);
            if ((exist_item instanceof RelativeLayout) == false)
                continue;

            ShoesItemView exist_item_mgr = (ShoesItemView)exist_item.getTag();

            if ((exist_item_mgr != null) && (exist_item_mgr.sameShoes(data) == true)) {
                if ((data.isDuty() == true) && (data.isDefault() == false)) {
                    exist_item_mgr.updateShoes(data);
                    return;
                }

                _duty_shoes_layout.removeView(exist_item);

                if (_duty_shoes_layout.getChildCount() <= 0)
                    _duty_shoes_ll.setVisibility(View.GONE);

                addShoes(data, null);

                return; // find and removed
            }
        }

        for (int i = 0; i < _retire_shoes_layout.getChildCount(); i++)
        {
            View exist_item = _retire_shoes_layout.getChildAt(i);
            if ((exist_item instanceof RelativeLayout) == false)
                continue;

            ShoesItemView exist_item_mgr = (ShoesItemView)exist_item.getTag();

            if ((exist_item_mgr != null) && (exist_item_mgr.sameShoes(data)) == true) {
                if ((data.isDuty() == false) && (data.isDefault() == false)) {
                    exist_item_mgr.updateShoes(data);
                    return;
                }

                _retire_shoes_layout.removeView(exist_item);

                if (_retire_shoes_layout.getChildCount() <= 0)
                    _retire_shoes_ll.setVisibility(View.GONE);

                addShoes(data, null);

                return; // find and removed
            }
        }
    }

    /**
     * The section searched comes from the shoe's current flags in the same order as addShoes, so a
     * shoe whose flags no longer match its displayed section is not found. Only the first matching
     * row is removed.
     */
    public void delShoes(Shoes shoe)
    {
        if (shoe.isDefault() == true) {

            for (int i = 0; i < _defult_shoes_layout.getChildCount(); i++)
            {
                View child = _defult_shoes_layout.getChildAt(i);
                if ((child instanceof RelativeLayout) == false)
                    continue;

                ShoesItemView item = (ShoesItemView)child.getTag();

                if ((item != null) && (item.sameShoes(shoe) == true)) {
                    _defult_shoes_layout.removeView(child);

                    // ArrayList.remove(Object) matches by equals, which may differ from the
                    // sameShoes test used for the row.
                    if (_shoes != null)
                        _shoes.remove(shoe);
                    break;
                }
            }

            if (_defult_shoes_layout.getChildCount() <= 0) {
                _defult_shoes_ll.setVisibility(View.GONE);
            }

            return;
        }

        if (shoe.isDuty() == true) {
            for (int i = 0; i < _duty_shoes_layout.getChildCount(); i++)
            {
                View child = _duty_shoes_layout.getChildAt(i);
                if ((child instanceof RelativeLayout) == false)
                    continue;

                ShoesItemView item = (ShoesItemView)child.getTag();

                if ((item != null) && (item.sameShoes(shoe) == true)) {
                    _duty_shoes_layout.removeView(child);

                    if (_shoes != null)
                        _shoes.remove(shoe);
                    break;
                }
            }

            if (_duty_shoes_layout.getChildCount() <= 0) {
                _duty_shoes_ll.setVisibility(View.GONE);
            }

            return;
        }

        // Reached only for shoes that are neither default nor duty.
        for (int i = 0; i < _retire_shoes_layout.getChildCount(); i++)
        {
            View child = _retire_shoes_layout.getChildAt(i);
            if ((child instanceof RelativeLayout) == false)
                continue;

            ShoesItemView item = (ShoesItemView)child.getTag();

            if ((item != null) && (item.sameShoes(shoe) == true)) {
                _retire_shoes_layout.removeView(child);
                if (_shoes != null)
                    _shoes.remove(shoe);
                break;
            }
        }

        if (_retire_shoes_layout.getChildCount() <= 0) {
            _retire_shoes_ll.setVisibility(View.GONE);
        }
    }

    /**
     * Searches only the duty section, so a shoe shown under default or retired gets no progress
     * call.
     */
    public void setPhotoChangedProgressBar(Shoes shoe)
    {
        for (int i = 0; i < _duty_shoes_layout.getChildCount(); i++)
        {
            View child = _duty_shoes_layout.getChildAt(i);
            if ((child instanceof RelativeLayout) == false)
                continue;

            ShoesItemView item = (ShoesItemView) child.getTag();
            if ((item != null) && (item.sameShoes(shoe) == true)) {
                item.setPhotoChangedProgressBar(shoe);
                return;
            }
        }
    }

    /**
     * Picks the section with the same default-then-duty-then-retired order as addShoes and
     * forwards to the first row whose item matches.
     */
    public void setActionProgressBar(Shoes shoe)
    {
        if (shoe.isDefault() == true) {
            for (int i = 0; i < _defult_shoes_layout.getChildCount(); i++) {
                View child = _defult_shoes_layout.getChildAt(i);
                if ((child instanceof RelativeLayout) == false)
                    continue;

                ShoesItemView item = (ShoesItemView) child.getTag();

                if ((item != null) && (item.sameShoes(shoe) == true)) {
                    item.setActionProgressBar(shoe);
                    return;
                }
            }
        } else if (shoe.isDuty() == true) {
            for (int i = 0; i < _duty_shoes_layout.getChildCount(); i++) {
                View child = _duty_shoes_layout.getChildAt(i);
                if ((child instanceof RelativeLayout) == false)
                    continue;

                ShoesItemView item = (ShoesItemView) child.getTag();

                if ((item != null) && (item.sameShoes(shoe) == true)) {
                    item.setActionProgressBar(shoe);
                    return;
                }
            }
        } else {
            for (int i = 0; i < _retire_shoes_layout.getChildCount(); i++) {
                View child = _retire_shoes_layout.getChildAt(i);
                if ((child instanceof RelativeLayout) == false)
                    continue;

                ShoesItemView item = (ShoesItemView) child.getTag();

                if ((item != null) && (item.sameShoes(shoe) == true)) {
                    item.setActionProgressBar(shoe);
                    return;
                }
            }
        }
    }
}
