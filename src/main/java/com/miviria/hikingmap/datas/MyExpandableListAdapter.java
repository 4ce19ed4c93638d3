/*
 * Shows an expandable list whose groups are header strings and whose children are JSON objects,
 * looked up in a map keyed by those same strings. Each group row shows its header. Each child row
 * shows the user name with uid, a count, a user icon loaded through UtilsMgr's image loader, and a
 * rank number. update swaps both collections and redraws. The child count and lookups read the map
 * entry for each header directly, so every header needs a list in the map.
 */
package com.miviria.hikingmap.datas;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miviria.hikingmap.R;
import com.miviria.hikingmap.utils.UtilsMgr;
import com.miviria.hikingmap.views.ImageViews.BezelImageView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> listDataHeader;
    private HashMap<String, List<JSONObject>> listDataChild;

    public MyExpandableListAdapter(Context context, List<String> listDataHeader, HashMap<String, List<JSONObject>> listDataChild) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
    }

    public void update(List<String> listDataHeader, HashMap<String, List<JSONObject>> listDataChild){
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return this.listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the size of the list stored under this group's header string.
        return this.listDataChild.get(this.listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this.listDataChild.get(this.listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they do not stay with an item when update changes the data.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.expand_list_header, null);
        }

        TextView textView = (TextView) convertView
                .findViewById(R.id.expandList_header);
        textView.setText(headerTitle);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {

        final JSONObject jsonObject = (JSONObject) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.expand_list_child, null);
        }

        TextView name = (TextView) convertView.findViewById(R.id.expandList_name);
        TextView rank = (TextView) convertView.findViewById(R.id.expandList_rank);
        TextView cnt = (TextView) convertView.findViewById(R.id.expandList_cnt);
        BezelImageView userImage = (BezelImageView)convertView.findViewById(R.id.expandList_personalImage);
        ImageView ranking = (ImageView) convertView.findViewById(R.id.expandList_border);

        try {
            // The name is shown as "name(uid)", e.g. user_name "hiker" with uid 7 gives
            // "hiker(7)". Either key missing shows an empty name.
            if(!jsonObject.isNull("uid") && !jsonObject.isNull("user_name")){
                name.setText(String.format("%s(%s)", jsonObject.getString("user_name"), jsonObject.getString("uid")));
            } else {
                // Text is reset because convertView may be a recycled row that still shows another
                // user's data.
                name.setText("");
            }
            if(!jsonObject.isNull("cnt")){
                cnt.setText(jsonObject.getString("cnt"));
            } else {
                cnt.setText("");
            }

            // Displaying a null URI first resets the image view, so a recycled row without an icon
            // does not keep a previous user's picture.
            UtilsMgr.getImageLoader(context).displayImage(null, userImage, UtilsMgr.getDisplayOptions(), null);
            if(!jsonObject.isNull("user_icon")){
                String icon = jsonObject.getString("user_icon");
                if(icon!=null && !TextUtils.isEmpty(icon)) {
                    UtilsMgr.getImageLoader(context).displayImage(icon, userImage, UtilsMgr.getDisplayOptions(), null);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The rank is the 1-based child position, e.g. the third child shows "3". It follows list
        // order, not a value from the JSON.
        int pos = childPosition+1;
        rank.setText("" + pos);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
