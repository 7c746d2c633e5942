/*
 * Builds a full-screen drop-down popup that lists originality types in rows of three, anchored
 * under the main activity's header. getInstance binds the host activity and a fragment acting as
 * ITypeChange, initItems fills the rows once data arrives, and show places the popup. Tapping an
 * item reports its list position to the fragment, moves the checked styling from checkedItemId to
 * that item, and dismisses. Tapping the background only dismisses, and every dismissal restores
 * full window opacity and calls hideMenu.
 */
package com.pelrenia.originalitytreasure.widget.pop;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.model.OriginalityType;
import com.pelrenia.originalitytreasure.ui.MainAct;

import java.util.List;

public class DiscoveriesTypePopView extends PopupWindow {

    /**
     * Each instance keeps the activity and fragment passed to its own getInstance call.
     */
    private MainAct context;

    private LinearLayout menuLL;// 所有item的容器

    private List<OriginalityType> types;// 所有类型的集合

    private ITypeChange iTypeChange;// 监听类型改变

    private int checkTextColor;// 选中文字的颜色
    private int unCheckTextColor;// 未选中文字的颜色
    /**
     * Starts at 0, which matches initItems styling the first item as checked.
     */
    private int checkedItemId;//当前已经选中了哪一项的id

    /**
     * 构造
     */
    private DiscoveriesTypePopView(View contentView, int width, int height,
                                   boolean focusable) {
        super(contentView, width, height, focusable);
    }

    /**
     * The activity must be a MainAct and the fragment must implement ITypeChange, because both are
     * cast directly. init reads colours through the activity, so context is assigned before init
     * runs.
     */
    public static DiscoveriesTypePopView getInstance(Activity activity, Fragment fragment) {
        View contentView = LayoutInflater.from(activity).inflate(
                R.layout.widget_discoveries_type_pop, null);
        DiscoveriesTypePopView popView = new DiscoveriesTypePopView(contentView,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popView.context = (MainAct) activity;
        popView.iTypeChange = (ITypeChange) fragment;
        popView.init();
        popView.setTouchable(true);
        popView.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                NBSEventTrace.onTouchEvent(v, event);
                // Returning false lets every touch continue to normal handling; the interceptor
                // only reports the event.
                return false;
            }
        });
        popView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.discovery_pop_bg));

        return popView;
    }

    private void init() {
        View contentView = this.getContentView();
        // The root fills the screen, so a tap that lands outside every item reaches this listener
        // with -1.
        contentView.setOnClickListener(new TypeClick(-1));//点击了覆盖层的后的点击事件
        menuLL = (LinearLayout) contentView.findViewById(R.id.discoveries_types_container);
        checkTextColor = context.getResources().getColor(R.color.discoveries_types_checked);
        unCheckTextColor = context.getResources().getColor(R.color.discoveries_types_unchecked);
    }

    /**
     * 初始化下拉所有选项
     */
    public void initItems(List<OriginalityType> typeList) {
        // A null or empty list leaves the popup and types unchanged.
        if (typeList == null || typeList.size() == 0) {
            return;
        }
        types = typeList;
        LayoutInflater inflater = LayoutInflater.from(context);

        // 一行一行的动态修改弹出窗里面的文字，一行有3个
        LinearLayout rowLL = new LinearLayout(menuLL.getContext());
        TextView typeTV = new TextView(menuLL.getContext());
        // Position i goes to row i / 3, column i % 3. With 7 types, index 5 lands in the third
        // slot of the second row and index 6 starts a third row. Each row is added to menuLL right
        // after it is created.
        for (int i = 0; i < typeList.size(); i++) {
            if (i % 3 == 0) {// 第一个
                rowLL = (LinearLayout) inflater.inflate(R.layout.widget_discoveries_type_pop_row, null);
                typeTV = (TextView) rowLL.findViewById(R.id.discoveries_types_pop_row_first);
            } else if (1 == i % 3) {// 第二个
                typeTV = (TextView) rowLL.findViewById(R.id.discoveries_types_pop_row_second);
            } else if (2 == i % 3) {// 第三个
                typeTV = (TextView) rowLL.findViewById(R.id.discoveries_types_pop_row_third);
            }
            typeTV.setText(typeList.get(i).getName());
            typeTV.setTextColor(unCheckTextColor);
            typeTV.setBackgroundResource(R.drawable.bg_discovery_type_unchecked);
            if (0 == i) {// 默认第一个是选中的
                typeTV.setTextColor(checkTextColor);
                typeTV.setBackgroundResource(R.drawable.bg_discovery_type_checked);
            }
            // The listener carries the list position, not any id taken from the type object.
            typeTV.setOnClickListener(new TypeClick(i));
            if (i % 3 == 0) {// 第一个
                menuLL.addView(rowLL);
            }
        }

    }

    /**
     * 更新弹出窗口的样式
     *
     * @param beforeClickId 上一次选中项的id
     * @param afterCheckId  点击项的id
     */
    private void updateItems(int beforeClickId, int afterCheckId) {
        // 一行一行的动态修改弹出窗里面的文字，一行有3个
        // 1.上次点击
        LinearLayout beforeClickRowLL = (LinearLayout) menuLL.getChildAt(beforeClickId / 3);
        TextView beforeClickTV = (TextView) beforeClickRowLL.getChildAt(beforeClickId % 3);
        beforeClickTV.setTextColor(unCheckTextColor);
        beforeClickTV.setBackgroundResource(R.drawable.bg_discovery_type_unchecked);
        // 2.本次点击
        LinearLayout afterCheckRowLL = (LinearLayout) menuLL.getChildAt(afterCheckId / 3);
        TextView afterCheckTV = (TextView) afterCheckRowLL.getChildAt(afterCheckId % 3);
        afterCheckTV.setTextColor(checkTextColor);
        afterCheckTV.setBackgroundResource(R.drawable.bg_discovery_type_checked);
        checkedItemId = afterCheckId;
    }


    /**
     * 显示弹出窗口
     */
    public void show() {
        // If the activity window is not active yet, one retry is posted 600 ms later, and it is
        // skipped if the window is still inactive.
        if (context.getWindow().isActive()) {
            showAsDropDown(context.findViewById(R.id.widget_header_bottom));
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (context.getWindow().isActive()) {
                        showAsDropDown(context.findViewById(R.id.widget_header_bottom));
                    }
                }
            }, 600);
        }
        update();
        // The dismiss listener is set on every show; it resets alpha to 1 and tells the fragment
        // the menu has closed.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1f;
                context.getWindow().setAttributes(lp);
                iTypeChange.hideMenu();// 通知发现的fragment更新ui样式
            }
        });
    }

    /**
     * 每一个小类型点击监听器
     */
    private class TypeClick implements View.OnClickListener {

        private int id;

        public TypeClick(int typeId) {
            this.id = typeId;
        }

        @Override
        public void onClick(View v) {
            NBSEventTrace.onClickEvent(v);
            // -1 marks the background overlay. Any other value is a list position: it is sent to
            // the fragment, the styles are updated, and then dismiss runs the listener set in
            // show.
            if (-1 == id) {// 点击在阴影层上,不是任何一个项的上面
                dismiss();
            } else {
                // 更新样式
                iTypeChange.typeChange(id);
                updateItems(checkedItemId, id);
                dismiss();
            }
        }
    }

    /**
     * 监听接口
     */
    public interface ITypeChange {
        /**
         * 选择类型改变了
         *
         * @param typeId 类型对应的id
         */
        void typeChange(int typeId);

        /**
         * 隐藏菜单的时候
         */
        void hideMenu();
    }

}
