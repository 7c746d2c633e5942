/*
 * Binds each Score record to the item_my_score layout, filling in its name, creation time and
 * score value; MyScoresAct adds pages of records through the BaseAdapter methods, and this class
 * only supplies the row layout and binding.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.score;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.Score;

/**
 * 我的积分列表
 */
public class MyScoresAdapter extends BaseAdapter<Score> {

    public MyScoresAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemResource(int viewType) {
        return R.layout.item_my_score;
    }

    @Override
    public View getItemView(int position, View convertView, final ViewHolder viewHolder) {
        // The views come from the holder, so each bind only sets the three texts of the record at
        // this position.
        Score score = getItem(position);
        // 名称
        TextView nameTV = (TextView) viewHolder.getView(R.id.item_my_score_name);
        nameTV.setText(score.getStandardname());
        // 时间
        TextView dateTV = (TextView) viewHolder.getView(R.id.item_my_score_date);
        dateTV.setText(score.getCreatetime());
        // 积分
        TextView scoreTV = (TextView) viewHolder.getView(R.id.item_my_score_score);
        scoreTV.setText(score.getStandardvalue());
        return convertView;
    }

}
