/*
 * Hosts five order-list tabs, each a MyOrdersFrag that gets its position through the page_type
 * argument, above a tab strip built from the menus array. The tab index passed in the intent picks
 * the first tab. Tapping a tab recolors the strip and swaps fragments by hiding the old one and
 * showing the new one. The header menu button opens a pay-state popup; the choice is kept per tab
 * in filterIds and passed to that tab's fragment through refresh.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.base.BaseFragment;
import com.pelrenia.originalitytreasure.model.ActionItem;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.pop.MenuPopView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单页面
 *
 */
public class MyOrdersAct extends BaseActivity implements View.OnClickListener {

    /**
     * Index of the selected tab. It indexes menus, fragments and filterIds alike, so it must stay
     * between 0 and 4.
     */
    private int currentId = -1;
    /**
     * Index of the fragment now shown; it starts at 0 so the first checkFragment has a fragment to
     * hide.
     */
    private int currentFragmentId = 0;

    private static final String REQUEST_PAGEID = "request_page_id";


    /**
     * Pay-state filter chosen for each tab, stored as a numeric string at the tab's index.
     */
    private List<String> filterIds;

    private List<MyOrdersFrag> fragments;

    private LinearLayout menuLL;

    /**
     * Tab titles; their order fixes the tab indices, which are also the page_type values the
     * fragments receive.
     */
    private int[] menus = new int[]{
            R.string.mine_order_all,
            R.string.mine_order_certification,
            R.string.mine_order_patents,
            R.string.mine_order_trademarks,
            R.string.mine_order_copyrights
    };

    /**
     * pageId selects the starting tab as an index into menus.
     */
    public static Intent getIntent(Context context, int pageId) {
        Intent intent = new Intent(context, MyOrdersAct.class);
        intent.putExtra(REQUEST_PAGEID, pageId);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.act_my_orders;
    }

    @Override
    protected void initData() {
        // A missing extra falls back to the first tab.
        currentId = getIntent().getIntExtra(REQUEST_PAGEID, 0);

        filterIds = new ArrayList<>();
        fragments = new ArrayList<>();
        filterIds.clear();
        // One fragment and one default filter of "1" per tab; the count 5 matches the five entries
        // in menus.
        for (int i = 0; i < 5; i++) {
            MyOrdersFrag orderFrag = new MyOrdersFrag();
            Bundle bundle = new Bundle();
            bundle.putInt("page_type", i);
            orderFrag.setArguments(bundle);
            fragments.add(orderFrag);
            filterIds.add("1");
        }

    }

    @Override
    protected void findViews() {
        HeaderView header = (HeaderView) findViewById(R.id.header);
        header.init(HeaderView.HeaderStyle.DEFAULT_HEADER);
        header.setTitle(R.string.header_title_my_orders);
        header.setLeftListener(new BackListener());
        header.setRightIV(R.mipmap.widget_header_descoveries_menu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuPopView menuPop = initPopWindow();
                // The stored filter is parsed back to an int to mark the popup's selected row, so
                // it must stay a numeric string.
                String filterStr = filterIds.get(currentId);
                menuPop.show(v, Integer.parseInt(filterStr));
            }
        });

        menuLL = (LinearLayout) findViewById(R.id.ll_my_orders_menu);
        initMenuView();
    }

    private void initMenuView() {
        int len = menus.length;
        for (int i = 0; i < len; i++) {
            LinearLayout menuItem = (LinearLayout) View.inflate(this, R.layout.tabs_menu_item, null);
            // Zero width with weight 1 gives every tab an equal share of the strip.
            LinearLayout.LayoutParams lllPram = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            TextView titleTV = (TextView) menuItem.getChildAt(0);
            titleTV.setText(menus[i]);
            menuItem.setOnClickListener(this);
            // The tab index travels in the tag and is read back in onClick.
            menuItem.setTag(i);
            menuLL.addView(menuItem, lllPram);
        }
    }

    @Override
    protected void showContent() {
        setCurrentMenu(currentId);
        checkFragment(currentId);
    }

    private void setCurrentMenu(int id) {
        resetMenu();
        // Each tab item holds its title at child 0 and its indicator line at child 1.
        LinearLayout menuItem = (LinearLayout) menuLL.getChildAt(id);
        TextView titleTV = (TextView) menuItem.getChildAt(0);
        titleTV.setTextColor(getResources().getColor(R.color.tabs_menu_text_checked));
        menuItem.getChildAt(1).setBackgroundResource(R.color.tabs_menu_line_checked);
    }

    private void resetMenu() {
        for (int i = 0; i < menuLL.getChildCount(); i++) {
            LinearLayout menuItem = (LinearLayout) menuLL.getChildAt(i);
            TextView titleTV = (TextView) menuItem.getChildAt(0);
            titleTV.setTextColor(getResources().getColor(R.color.tabs_menu_text_unchecked));
            menuItem.getChildAt(1).setBackgroundResource(R.color.tabs_menu_line_unchecked);
        }
    }

    /**
     * Fragments are added once and afterwards only hidden and shown, with onPause and onResume
     * called directly. On the first call the old and new fragment can be the same one; hide is
     * queued before show, so that fragment ends up visible.
     */
    private void checkFragment(int id) {
        BaseFragment newFrag = fragments.get(id);
        BaseFragment oldFrag = fragments.get(currentFragmentId);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        oldFrag.onPause();
        if (newFrag.isAdded()) {
            newFrag.onResume();
        } else {
            ft.add(R.id.my_orders_container, newFrag);
        }
        ft.hide(oldFrag);
        ft.show(newFrag);
        ft.commit();
        currentFragmentId = id;
    }

    @Override
    public void onClick(View v) {
        int id = (int) v.getTag();
        // Tapping the tab that is already selected does nothing.
        if (currentId != id) {
            currentId = id;
            setCurrentMenu(currentId);
            checkFragment(currentId);
        }
    }

    private MenuPopView initPopWindow() {
        MenuPopView menuPop = new MenuPopView(this);
        menuPop.addAction(new ActionItem(this, R.string.my_orders_all, null));
        menuPop.addAction(new ActionItem(this, R.string.my_orders_need_pay, R.mipmap.my_orders_need_pay));
        menuPop.addAction(new ActionItem(this, R.string.my_orders_already_pay, R.mipmap.my_orders_already_payed));
        menuPop.setOnItemClickedListener(new MenuPopView.OnItemClickedListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                String payType = "";
                switch (position) {
                    case 0: {
                        payType = "0";
                        break;
                    }
                    case 1: {
                        payType = "1";
                        break;
                    }
                    case 2: {
                        payType = "2";
                        break;
                    }
                    default:
                        break;
                }
                filterIds.set(currentId, payType);
                fragments.get(currentId).refresh(payType);
            }
        });
        return menuPop;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        filterIds = null;
        menus = null;
        menuLL.removeAllViews();
        fragments.clear();
        fragments = null;
    }
}
