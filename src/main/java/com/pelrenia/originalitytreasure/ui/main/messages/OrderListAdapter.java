/*
 * Binds OrderMessage rows to act_messages_order_item, showing a marker for state "2" and, when
 * flag is 1, a checkbox per row. The checkbox state is read from isSelected by list position, so
 * every shown position needs an entry before flag is set to 1.
 */
package com.pelrenia.originalitytreasure.ui.main.messages;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.OrderMessage;

import java.util.HashMap;

/**
 * 订单消息列表和系统通知列表
 */
public class OrderListAdapter extends BaseAdapter<OrderMessage> {
    /**
     * 状态标识0普通状态1删除状态
     */
    private int flag;
    /**
     * 存放多选列表中选中状态
     */
    private HashMap<Integer, Boolean> isSelected = new HashMap<>();

    public OrderListAdapter(Context context) {
        super(context);
    }

    /**
     * Puts false for positions 0 to count-1; any keys at or above count keep their old values.
     */
    public void initSelectedMap(int count) {
        for (int i = 0; i < count; i++) {
            isSelected.put(i,false);
        }
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Replaces the map itself; getIsSelected hands out this same map, so changes made by callers
     * show up on the next bind.
     */
    public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        this.isSelected = isSelected;
    }

    public int getFlag() {
        return flag;
    }

    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    @Override
    public int getItemResource(int viewType) {
        return R.layout.act_messages_order_item;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        final OrderMessage orderMessage = getItem(position);
        TextView contentTV = holder.getView(R.id.iv_messages_order_item_content);
        ImageView redPointIV = holder.getView(R.id.iv_messages_order_item_icon);
        TextView dateTV = holder.getView(R.id.iv_messages_order_item_date);
        CheckBox checkBox = holder.getView(R.id.cb_message_delete);
        if ("2".equals(orderMessage.getState())) {
            redPointIV.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so rows stay aligned.
            redPointIV.setVisibility(View.INVISIBLE);
        }
        if (flag == 1) {
            checkBox.setVisibility(View.VISIBLE);
            // The map must hold an entry for this position, since the Boolean it returns is
            // unboxed by setChecked.
            checkBox.setChecked(isSelected.get(position));
        }else {
            checkBox.setVisibility(View.GONE);
        }
        contentTV.setText(orderMessage.getContent());
        dateTV.setText(orderMessage.getTime());
        convertView.setTag(holder);
        return convertView;
    }

}
