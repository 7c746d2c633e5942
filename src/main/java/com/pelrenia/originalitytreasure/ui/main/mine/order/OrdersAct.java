/*
 * Shows a "my orders" screen with a row of five tabs, each tab tied to one order-list fragment,
 * and a header menu that filters the current tab by payment state. initData reads the starting tab
 * from the intent and builds the fragment list and a per-tab filter list. findViews inflates the
 * tab row, and showContent highlights and shows the starting tab. Tab clicks and popup choices
 * both use currentId to index menus, fragments and filterIds, so these three must stay in the same
 * order and length.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.base.BaseFragment;
import com.pelrenia.originalitytreasure.model.ActionItem;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.pop.MenuPopView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单Act
 */
public class OrdersAct extends BaseActivity implements View.OnClickListener {

    /**
     * Order type codes that OrdersAdapter compares with each order's parsed type. They are not tab
     * indices: trademark and patent are numbered the other way round from the PAGE_ values.
     */
    public static final int ORDER_CERTIFICATE = 1;
    public static final int ORDER_TRADEMARK = 2;
    public static final int ORDER_PATENT = 3;
    public static final int ORDER_COPYRIGHT = 4;

    /**
     * Payment filter codes. The popup maps its positions 0, 1 and 2 to ALL, NEED and ALREADY, and
     * the chosen code is stored per tab and passed to the fragment.
     */
    public static final String REQUEST_TYPE_NEED = "1";
    public static final String REQUEST_TYPE_ALREADY = "2";
    public static final String REQUEST_TYPE_ALL = "0";

    /**
     * Tab indices, in the same order as the menus array and the fragments list.
     */
    public static final int PAGE_ALL = 0;
    public static final int PAGE_CERTIFICATE = 1;
    public static final int PAGE_PATENT = 2;
    public static final int PAGE_TRADEMARK = 3;
    public static final int PAGE_COPYRIGHT = 4;
    /**
     * One fragment per tab, indexed by tab position; built in initData and never replaced while
     * the activity lives.
     */
    private List<BaseOrderFrag> fragments;
    /**
     * Last filter code chosen for each tab, indexed like fragments. Each entry starts as "1" and
     * is parsed to an int when the popup is shown.
     */
    private List<String> filterIds;

    /**
     * Selected tab index; set from the intent in initData, then by tab clicks.
     */
    private int currentId = PAGE_ALL;
    private int[] menus = {
            R.string.mine_order_all,
            R.string.mine_order_certification,
            R.string.mine_order_patents,
            R.string.mine_order_trademarks,
            R.string.mine_order_copyrights};
    private LinearLayout menuLL;
    /**
     * Index of the fragment now shown, so checkFragment knows which one to hide; starts at 0
     * before anything is shown.
     */
    private int currentFragmentId = 0;

    /**
     * pageType must be a numeric tab index from "0" to "4"; initData parses it and showContent
     * uses it to index the tab views and fragments.
     */
    public static Intent getIntent(Context context, String pageType) {
        Intent intent = new Intent(context, OrdersAct.class);
        intent.putExtra("page_order_type", pageType);
        return intent;
    }

    /**
     * Saves nothing and skips super, so a recreated activity starts again from the intent's tab
     * and the fresh fragments built in initData.
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
    }

    @Override protected int getContentViewResId() {
        return R.layout.act_my_orders;
    }

    @Override protected void initData() {
        String pageOrderType = getIntent().getStringExtra("page_order_type");
        // A missing or empty extra keeps PAGE_ALL; a non-numeric value makes parseInt throw.
        if (!TextUtils.isEmpty(pageOrderType)) {
            currentId = Integer.parseInt(pageOrderType);
        }

        fragments = new ArrayList<>();
        fragments.add(new OrdersFrag());  //全部
        fragments.add(new CertificateOrdersFrag());     //认证
        fragments.add(new PatentOrdersFrag());  //专利
        fragments.add(new TrademarkOrdersFrag());  //商标
        fragments.add(new CopyrightOrdersFrag());  //版权
        // Exactly five entries are needed because onClick and the popup index this list by tab
        // position.
        filterIds = new ArrayList<>();
        filterIds.clear();
        filterIds.add("1");
        filterIds.add("1");
        filterIds.add("1");
        filterIds.add("1");
        filterIds.add("1");
    }

    @Override protected void findViews() {
        HeaderView headerView = (HeaderView) findViewById(R.id.header);
        headerView.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        headerView.setTitle(R.string.header_title_my_orders);
        headerView.setLeftListener(new BackListener());
        headerView.setRightIV(R.mipmap.widget_header_descoveries_menu, new View.OnClickListener() {
            @Override public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                // A new popup is built on each click and preselected with the current tab's stored
                // filter, for example "2" becomes 2.
                MenuPopView popView = initPopWindow();
                String type = filterIds.get(currentId);
                popView.show(view, Integer.parseInt(type));
            }
        });

        menuLL = (LinearLayout) findViewById(R.id.ll_my_orders_menu);
        initMenuView();
    }

    private void initMenuView() {
        LinearLayout menuItemLL;
        LinearLayout.LayoutParams menuItemParams;
        int menuItemCount = menus.length;
        // Each item is tagged with its index, which onClick reads back as the tab index. Width 0
        // with weight 1 gives the five tabs equal widths.
        for (int i = 0; i < menuItemCount; i++) {
            menuItemLL = (LinearLayout) View.inflate(this, R.layout.tabs_menu_item, null);
            menuItemParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

            // The item layout's child 0 is the label and child 1 is the underline; setCurrentMenu
            // and resetMenu rely on the same order.
            TextView textView = (TextView) menuItemLL.getChildAt(0);
            textView.setText(menus[i]);
            menuItemLL.setOnClickListener(this);
            menuItemLL.setTag(i);
            menuLL.addView(menuItemLL, menuItemParams);
        }
    }

    /**
     * Needs the tabs built by initMenuView and the fragments from initData to exist already.
     */
    @Override protected void showContent() {
        setCurrentMenu(currentId);
        checkFragment(currentId);
    }

    /**
     * Clears every tab's highlight first, so only the clicked tab stays checked.
     */
    private void setCurrentMenu(int clickedItemId) {
        resetMenu();
        LinearLayout itemLL = (LinearLayout) menuLL.getChildAt(clickedItemId);
        TextView itemTV = (TextView) itemLL.getChildAt(0);
        itemTV.setTextColor(getResources().getColor(R.color.tabs_menu_text_checked));
        itemLL.getChildAt(1).setBackgroundResource(R.color.tabs_menu_line_checked);
    }

    private void resetMenu() {
        LinearLayout itemLL;
        TextView itemTV;
        for (int i = 0; i < menuLL.getChildCount(); i++) {
            itemLL = (LinearLayout) menuLL.getChildAt(i);
            itemTV = (TextView) itemLL.getChildAt(0);
            itemTV.setTextColor(getResources().getColor(R.color.tabs_menu_text_unchecked));
            itemLL.getChildAt(1).setBackgroundResource(R.color.tabs_menu_line_unchecked);
        }
    }

    /**
     * Adds a fragment only the first time it is shown; after that it is hidden and shown. hide and
     * show do not run the fragment lifecycle, so onPause and onResume are called directly. On the
     * first call currentFragmentId is 0: starting on tab 3 adds fragment 3, hides fragment 0 and
     * shows 3, while starting on tab 0 adds, hides and shows the same fragment, and show, applied
     * last, leaves it visible.
     */
    private void checkFragment(int checkedFragmentId) {
        BaseFragment checkedFragment = fragments.get(checkedFragmentId);
        BaseFragment currentFragment = fragments.get(currentFragmentId);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        currentFragment.onPause();
        if (checkedFragment.isAdded()) {
            checkedFragment.onResume();
        } else {
            fragmentTransaction.add(R.id.my_orders_container, checkedFragment);
        }
        fragmentTransaction.hide(currentFragment);
        fragmentTransaction.show(checkedFragment);
        fragmentTransaction.commit();
        // Recorded so the next switch hides this fragment.
        currentFragmentId = checkedFragmentId;
    }

    @Override public void onClick(View view) {
        NBSEventTrace.onClickEvent(view);
        int clickedItemId = (Integer) view.getTag();
        // Tapping the tab that is already selected does nothing.
        if (currentId != clickedItemId) {
            currentId = clickedItemId;
            setCurrentMenu(currentId);
            checkFragment(currentId);
        }
    }

    private MenuPopView initPopWindow() {
        MenuPopView popView = new MenuPopView(this);
        popView.addAction(new ActionItem(this, R.string.my_orders_all, null));
        popView.addAction(new ActionItem(this, R.string.my_orders_need_pay, R.mipmap.my_orders_need_pay));
        popView.addAction(new ActionItem(this, R.string.my_orders_already_pay, R.mipmap.my_orders_already_payed));
        // Stores the choice for the current tab, so the next popup preselects it, and passes it to
        // that tab's fragment through updatePayState.
        popView.setOnItemClickedListener(new MenuPopView.OnItemClickedListener() {
            @Override public void onItemClick(ActionItem item, int position) {
                String type = "";
                switch (position) {
                    case 0:
                        type = REQUEST_TYPE_ALL;
                        break;
                    case 1:
                        type = REQUEST_TYPE_NEED;
                        break;
                    case 2:
                        type = REQUEST_TYPE_ALREADY;
                        break;
                }
                filterIds.set(currentId, type);
                fragments.get(currentId).updatePayState(type);
            }
        });
        return popView;
    }

    /**
     * Drops the lists and tab views; after this, clicks and popup callbacks must not arrive.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        filterIds = null;
        menus = null;
        menuLL.removeAllViews();
        fragments.clear();
        fragments = null;
    }
}
