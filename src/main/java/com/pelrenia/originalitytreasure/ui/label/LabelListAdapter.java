/*
 * Binds each label to a row; in mode 1 it shows a checkbox whose state comes from isSelected,
 * keyed by adapter position. The activity builds that map with initSelectedMap and writes it on
 * tap. When a row is bound, a label whose id appears in selectedLabels is forced to true.
 */
package com.pelrenia.originalitytreasure.ui.label;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.Label;

import java.util.HashMap;
import java.util.List;

public class LabelListAdapter extends BaseAdapter<Label> {

    private int flag;
    private List<Label> selectedLabels;
    /**
     * Keys are adapter positions; each position must be filled by initSelectedMap before its row
     * is bound.
     */
    private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

    public void setSelectedLabels(List<Label> selectedLabels) {
        this.selectedLabels = selectedLabels;
    }

    public LabelListAdapter(Context context) {
        super(context);
    }

    /**
     * Sets positions 0 to sum - 1 to false, replacing any earlier ticks in that range.
     */
    public void initSelectedMap(int sum) {
        for (int i = 0; i < sum; i++) {
            isSelected.put(i, false);
        }
    }

    public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
        this.isSelected = isSelected;
    }

    public HashMap<Integer, Boolean> getIsSelected() {
        return this.isSelected;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }

    @Override
    public int getItemResource(int viewType) {
        return R.layout.adp_item_label_list;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        Label label = getItem(position);
        TextView labelName = (TextView) holder.getView(R.id.tv_label_name);
        LinearLayout mLayout = (LinearLayout) holder.getView(R.id.ly_add_data);
        mLayout.setTag(label);
        labelName.setText(label.getFoldername());
        ImageView arrowImage = (ImageView) holder.getView(R.id.iv_label_arrow);
        if (flag == 1) {
            CheckBox checkBox = (CheckBox) holder.getView(R.id.cb_label_selected);
            checkBox.setVisibility(View.VISIBLE);
            // Binding can only set an entry to true; unticking is recorded when the activity
            // writes false on tap.
            if (selectedLabels != null && selectedLabels.size() > 0) {
                if (hasSelected(label)) {
                    isSelected.put(position, true);
                }
            }
            // The stored value is unboxed into setChecked, so this needs an entry for this
            // position.
            checkBox.setChecked(isSelected.get(position));
        } else {
            arrowImage.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private boolean hasSelected(Label label) {
        // Matches by folder id; the caller has already checked that selectedLabels is non-null.
        for (int i = 0; i < selectedLabels.size(); i++) {
            if (label.getFolderid().equals(selectedLabels.get(i).getFolderid())) {
                return true;
            }
        }
        return false;
    }
}
