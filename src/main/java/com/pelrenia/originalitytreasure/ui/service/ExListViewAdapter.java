/*
 * Adapts a list of ServiceType groups to an ExpandableListView, with each group's service items as
 * its children. Group rows show the type name, and child rows show the item name, a price with a ¥
 * prefix, a checkbox and a tips icon. Checkbox state lives in a map keyed by group and child
 * position, built by initSelectedMap and read each time a child row is bound. Tapping a tips icon
 * passes the item's service type to the listener set through setmClickTipsListener.
 * notifyDataSetChanged re-expands every group after each refresh.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.model.ServiceType;
import com.pelrenia.originalitytreasure.model.ServiceTypeItem;

import java.util.HashMap;
import java.util.List;

/**
 * Expandable list of service types: each group is a ServiceType and its children are its service
 * items. Checkbox state is kept in a map keyed by group index, a comma and child index, not in the
 * items.
 */
public class ExListViewAdapter extends BaseExpandableListAdapter {

    /**
     * The same list the caller passed in, so clearData and any outside change to that list alter
     * what the adapter shows.
     */
    private List<ServiceType> mParentData;
    /**
     * Kept only so notifyDataSetChanged can expand every group.
     */
    private ExpandableListView mListView;
    private LayoutInflater mInflater;
    /**
     * Keys are positional, so they describe the current list only until the data changes.
     */
    private HashMap<String, Boolean> isSelected;
    private OnClickTipsListener mClickTipsListener;

    public ExListViewAdapter(Context context, List<ServiceType> parentList, ExpandableListView listView) {
        this.mParentData = parentList;
        this.mInflater = LayoutInflater.from(context);
        this.mListView = listView;
        isSelected = new HashMap<String, Boolean>();
        initSelectedMap();
    }

    /**
     * Empties the caller's list itself. The selection map keeps its old keys until initSelectedMap
     * runs again.
     */
    public void clearData() {
        this.mParentData.clear();
    }

    /**
     * Rebuilds the map from the current groups. Call it after the data changes so that every child
     * position has a key again.
     */
    public void initSelectedMap() {
        //初始化数据
        //先清空Map  
        isSelected.clear();
        for (int i = 0; i < mParentData.size(); i++) {
            for (int j = 0; j < mParentData.get(i).getServiceItems().size(); j++) {
                // The key is the group index, a comma and the child index, so group 2, child 3
                // gives "2,3". Every child starts unchecked.
                isSelected.put(i + "," + j, false);
            }
        }
    }

    public void setmClickTipsListener(OnClickTipsListener mTipsListener) {
        this.mClickTipsListener = mTipsListener;
    }

    /**
     * Replaces the whole map. Children bound later read their checked state from the new map, so
     * it needs a "group,child" key for each visible child.
     */
    public void setIsSelected(HashMap<String, Boolean> isSelected) {
        this.isSelected = isSelected;
    }

    //getIsSelected获取存放数据的HashMap
    public HashMap<String, Boolean> getIsSelected() {
        // Returns the live map, not a copy, so changes a caller makes here show the next time a
        // child row is bound.
        return isSelected;
    }

    @Override
    public int getGroupCount() {
        return mParentData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mParentData.get(groupPosition).getServiceItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mParentData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mParentData.get(groupPosition).getServiceItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Only the child index is returned, so children in different groups share ids. For example,
     * the first child of groups 0 and 1 both get id 0.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder mParentHolder;
        // Inflates the row and caches its TextView in a tag only when no recycled view is given.
        // Recycled rows reuse the cached holder.
        if (convertView == null) {
            mParentHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adp_select_service_patent, null);
            mParentHolder.serviceTypeView = (TextView) convertView.findViewById(R.id.tv_service_type);
            convertView.setTag(mParentHolder);
        }
        mParentHolder = (ViewHolder) convertView.getTag();
        mParentHolder.serviceTypeView.setText(mParentData.get(groupPosition).getGenrename());
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolderChild mChildHolder;
        if (convertView == null) {
            mChildHolder = new ViewHolderChild();
            convertView = mInflater.inflate(R.layout.item_select_service, null);
            mChildHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_service_select);
            mChildHolder.nameTv = (TextView) convertView.findViewById(R.id.tv_service_name);
            mChildHolder.priceTv = (TextView) convertView.findViewById(R.id.tv_service_price);
            mChildHolder.tipsIv = (ImageView) convertView.findViewById(R.id.iv_service_tips);
            convertView.setTag(mChildHolder);
        }
        // The item is looked up before the holder is read, and a null item leaves the recycled row
        // showing its previous content.
        final ServiceTypeItem typeItem = mParentData.get(groupPosition).getServiceItems().get(childPosition);
        mChildHolder = (ViewHolderChild) convertView.getTag();
        if (typeItem != null) {
            mChildHolder.nameTv.setText(typeItem.getServename());
            mChildHolder.priceTv.setText("¥ " + typeItem.getMoneysum());

            //Map集合中存储的boolean值，表示每个checkbox是否被选中  
            Boolean isChecked = isSelected.get(groupPosition + "," + childPosition);
            mChildHolder.checkBox.setChecked(isChecked);//set方法是系统自带的方法  

            // A service type of "0" hides the tips icon, and any other value shows it.
            if ("0".equals(typeItem.getServetype())) {
                mChildHolder.tipsIv.setVisibility(View.GONE);
            } else {
                mChildHolder.tipsIv.setVisibility(View.VISIBLE);
            }

            // A new listener is attached on every bind, so a recycled row always reports the item
            // it currently shows.
            mChildHolder.tipsIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    mClickTipsListener.tip(typeItem.getServetype());
                }
            });
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        // Counts the groups before refreshing, then expands each one, so the list always appears
        // fully expanded after new data arrives.
        int count = getGroupCount();
        super.notifyDataSetChanged();
        for (int i = 0; i < count; i++) {
            mListView.expandGroup(i);
        }
    }

    public class ViewHolder {
        TextView serviceTypeView;
    }

    public class ViewHolderChild {
        CheckBox checkBox;
        TextView nameTv;
        TextView priceTv;
        ImageView tipsIv;
    }

    /**
     * 点击提示按钮回调
     */
    public interface OnClickTipsListener {
        void tip(String serviceType);
    }
}
