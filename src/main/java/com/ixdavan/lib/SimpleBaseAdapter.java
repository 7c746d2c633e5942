/*
 * Base for ListView adapters backed by the mutable list mData. getView inflates a row only when no
 * recycled view is given, keeps a ViewHolder in the row's tag, and passes both to the subclass's
 * getItemView. Of the data methods, only setList and addAllDataAndNorify call
 * notifyDataSetChanged. After addAllData, removeData, clearData or edits through getData, the
 * caller must notify.
 */
package com.ixdavan.lib;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器模板：数据保存在mData中；子类给出每种类型的行布局(getItemResource)并在getItemView中
 * 通过ViewHolder.getView(id)绑定数据
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mData = new ArrayList<T>();

    public SimpleBaseAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * 行布局，viewType为getItemViewType(position)
     */
    public abstract int getItemResource(int viewType);

    /**
     * 绑定position行的数据，一般返回convertView
     */
    public abstract View getItemView(int position, View convertView, ViewHolder holder);

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a row's id changes when rows above it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so this position's view-type layout
        // is inflated and its new holder stored as the tag. A recycled row reuses its holder, so
        // earlier findViewById results carry over.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    getItemResource(getItemViewType(position)), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        return getItemView(position, convertView, holder);
    }

    public List<T> getData() {
        return mData;
    }

    /**
     * 替换全部数据并刷新
     */
    public void setList(List<T> list) {
        mData.clear();
        addAllDataAndNorify(list);
    }

    /**
     * 追加数据(不刷新)，null忽略
     */
    public void addAllData(List<T> list) {
        if (list != null) {
            mData.addAll(list);
        }
    }

    /**
     * 追加数据并刷新，null只刷新
     */
    public void addAllDataAndNorify(List<T> list) {
        addAllData(list);
        notifyDataSetChanged();
    }

    /**
     * 删除position行(不刷新)
     */
    public void removeData(int position) {
        // List.remove(int) throws IndexOutOfBoundsException for a position outside 0..size-1.
        mData.remove(position);
    }

    /**
     * 清空数据(不刷新)
     */
    public void clearData() {
        mData.clear();
    }

    /**
     * 行控件缓存
     */
    public class ViewHolder {
        private final SparseArray<View> views = new SparseArray<View>();
        private final View convertView;

        public ViewHolder(View convertView) {
            this.convertView = convertView;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            // Each id is searched in the row once and then cached. An id not found in the row
            // stores null, which SparseArray.get cannot tell from absent, so that id is searched
            // again on every call.
            View view = views.get(id);
            if (view == null) {
                view = convertView.findViewById(id);
                views.put(id, view);
            }
            // This is an unchecked cast to the caller's V, so a wrong type fails with
            // ClassCastException where the result is assigned.
            return (V) view;
        }
    }
}
