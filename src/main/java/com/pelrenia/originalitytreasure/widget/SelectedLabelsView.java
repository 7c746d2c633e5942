/*
 * Shows one selected label as a name with a delete icon. The owner sets the text through either
 * setLabelName overload and supplies the delete action, because the view handles no clicks itself.
 */
package com.pelrenia.originalitytreasure.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrenia.originalitytreasure.R;

/**
 * <li> desc: 自定义选中的标签</li>
 */
public class SelectedLabelsView extends LinearLayout {

    private LayoutInflater mInflater;
    /**
     * 显示标签的名字
     */
    private TextView labelName;
    /**
     * 删除标签的控件
     */
    private ImageView deleteLabel;

    public SelectedLabelsView(Context context) {
        super(context);
        init(context);
    }

    public SelectedLabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mInflater = LayoutInflater.from(context);
        // The inflated root is added as this layout's only child, and both inner views are looked
        // up once here for use by the setters.
        View view = mInflater.inflate(R.layout.widage_selected_label, null, false);
        addView(view);
        labelName = (TextView) view.findViewById(R.id.widage_selected_label_name);
        deleteLabel = (ImageView) view.findViewById(R.id.widage_selected_label_delete);
    }

    public void setLabelName(String name) {
        labelName.setText(name);
    }

    public void setLabelName(int stringNameId) {
        labelName.setText(stringNameId);
    }

    /**
     * The listener goes on the delete icon only, not on the whole label.
     */
    public void setDeleteLabelListener(OnClickListener mListener){
        deleteLabel.setOnClickListener(mListener);
    }
}
