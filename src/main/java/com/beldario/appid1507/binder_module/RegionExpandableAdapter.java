/*
 * Feeds a two-level expandable list in which each group is a map read through its groupName key
 * and each child is a map read through its cityName key. Groups and children are kept in parallel
 * lists, so the child list at index g belongs to the group at index g. Both lists must therefore
 * have the same length and order. Both levels inflate the same row layout. Only group rows set the
 * trailing icon, which switches between two drawables as the group expands or collapses.
 */
package com.beldario.appid1507.binder_module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1507.R;

import java.util.ArrayList;
import java.util.Map;

public class RegionExpandableAdapter extends BaseExpandableListAdapter{

    Context context;

    // Массив для хранения категорий регионов
    ArrayList<Map<String, String>> groups;

    // Массив для хранения городов в регионах
    ArrayList<ArrayList<Map<String, String>>> childrenByGroup;

    ArrayList<Map<String, String>> extraItems;

    /**
     * Stores references to the given lists rather than copies, so each view is built from whatever
     * the lists hold at that moment.
     */
    public RegionExpandableAdapter(
        Context context,
        ArrayList<Map<String, String>> groups,
        ArrayList<ArrayList<Map<String, String>>> childrenByGroup,
        ArrayList<Map<String, String>> extraItems
    ){
        this.context = context;
        this.groups = groups;
        this.childrenByGroup = childrenByGroup;
        this.extraItems = extraItems;


    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return childrenByGroup.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // IDs are plain positions. Because hasStableIds returns false, the list does not rely on
        // an item keeping its ID after the data changes.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        // Reuses the recycled row when the list supplies one. Otherwise it inflates a new row that
        // is not attached to the parent, since the list attaches it itself.
        if(view == null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.standart_listview_item, parent, false);
        }

        TextView textView = (TextView) view.findViewById(R.id.standart_listview_item_text);
        // Only the cityName entry of the child map is shown; any other keys in the map are ignored
        // here.
        textView.setText(childrenByGroup.get(groupPosition).get(childPosition).get("cityName"));
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childrenByGroup.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        if(view == null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.standart_listview_item, parent, false);
        }

        TextView textView = (TextView) view.findViewById(R.id.standart_listview_item_text);
        textView.setText(groups.get(groupPosition).get("groupName"));

        // Показывает значок раскрытия группы справа
        ImageView chevronRight = (ImageView) view.findViewById(R.id.standart_listview_item_icon);
        // The icon is made visible explicitly here. getChildView never touches it, so child rows
        // keep whatever visibility the layout itself gives.
        chevronRight.setVisibility(View.VISIBLE);
        // The drawable is chosen on every bind because a recycled group row may still show the
        // other state.
        if(isExpanded){
            chevronRight.setImageResource(R.drawable.ic_expand_more_grey600_24dp);
        } else {
            chevronRight.setImageResource(R.drawable.ic_chevron_right_grey600_24dp);
        }
        return view;

    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }



}
