/*
 * Binds TrademarkType rows, each with three text fields and a CheckBox whose checked state comes
 * from a position-keyed map. initSelectedMap fills that map, callers can swap or read it, and
 * getItemView reads it for each row. The constructor's size only decides whether CheckBoxes are
 * shown.
 */
package com.pelrenia.originalitytreasure.ui.service;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.TrademarkType;

import java.util.HashMap;

public class TrademarkTypeListAdapter extends BaseAdapter<TrademarkType> {

    /**
     * Keys are list positions, and getItemView needs an entry for every position it renders. get
     * returns null for a missing key, and unboxing that null in setChecked throws
     * NullPointerException.
     */
    private HashMap<Integer,Boolean> isSelected=new HashMap<Integer,Boolean>();

    /**
     * When this count is 1, every row hides its CheckBox.
     */
    private int sum;

    public TrademarkTypeListAdapter(Context context,int SIZE) {
        super(context);
        sum=SIZE;
    }

    @Override
    public int getItemResource(int viewType) {
        return R.layout.trademark_type_list_item;
    }

    /**
     * Puts true for positions 0 to SIZE-1; for example, SIZE 3 fills keys 0, 1 and 2. Keys beyond
     * that range keep their values.
     */
    public void initSelectedMap(int SIZE){
        for(int i=0;i<SIZE;i++){
            isSelected.put(i,true);
        }
    }

    public void setIsSelected(HashMap<Integer,Boolean> selected){
        this.isSelected=selected;
    }

    public HashMap<Integer,Boolean> getIsSelected(){
        return isSelected;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        TrademarkType mTrademarkType=getItem(position);
        TextView first=(TextView)holder.getView(R.id.trademark_type_list_item_first);
        // The first field is wrapped between the first_left and first_right strings.
        first.setText(first.getContext().getString(R.string.first_left) + mTrademarkType.getFirst()
                + first.getContext().getString(R.string.first_right));
        TextView second=(TextView)holder.getView(R.id.trademark_type_list_item_second);
        second.setText(mTrademarkType.getSecond());
        TextView third=(TextView)holder.getView(R.id.trademark_type_list_item_third);
        third.setText(mTrademarkType.getThird());
        CheckBox cb=(CheckBox)holder.getView(R.id.cb_search_selected);
        if(sum==1){
            cb.setVisibility(View.GONE);
        }else{
            cb.setVisibility(View.VISIBLE);
        }
        cb.setChecked(getIsSelected().get(position));
        return convertView;
    }
}
