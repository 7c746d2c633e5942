/*
 * A bottom bar of four tabs plus a middle menu button, which reports taps to a MainTabOption host.
 * Each tab's index is stored as its tag, and that index selects the entries in the icon, text and
 * tab arrays. A tap on any tab other than index 0 asks the host for login unless
 * Constants.hashLogin() is true. Otherwise every tab is redrawn as normal, the tapped one as
 * pressed, and the host is told to show it. The shared Constants.HAS_pushed flag decides whether
 * the messages tab (index 2) shows its pushed icon.
 */
package com.pelrenia.originalitytreasure.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;

public class MainBottomTabsView extends LinearLayout implements OnClickListener {

    private View mTabsContainer;
    private LinearLayout[] tabs = new LinearLayout[4];
    private ImageView[] tabIcons = new ImageView[4];
    private TextView[] tabTVs = new TextView[4];
    private int[] normalIcons = new int[]{R.mipmap.main_bottom_tabs_discoveries_normal, R.mipmap.main_bottom_tabs_originalities_normal, R.mipmap.main_bottom_tabs_messages_normal, R.mipmap.main_bottom_tabs_mine_normal};
    private int[] pressIcons = new int[]{R.mipmap.main_bottom_tabs_discoveries_press, R.mipmap.main_bottom_tabs_originalities_press, R.mipmap.main_bottom_tabs_messages_press, R.mipmap.main_bottom_tabs_mine_press};

    private int[] tabTexts = new int[]{R.string.tab_discoveries, R.string.tab_originality, R.string.tab_messages, R.string.tab_mine};

    /**
     * Never null-checked, so setMainTabOption must be called before any tab or the middle menu can
     * be tapped.
     */
    private MainTabOption mainTabOption;

    public MainBottomTabsView(Context context) {
        super(context);
        init(context);
    }

    public MainBottomTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setMainTabOption(MainTabOption mainTabOption) {
        this.mainTabOption = mainTabOption;
    }

    private void init(Context context) {
        mTabsContainer = LayoutInflater.from(context).inflate(R.layout.widget_main_bottom_tabs, null);
        mTabsContainer.setOnClickListener(this);
        addView(mTabsContainer);
        initViews();
    }

    private void initViews() {
        tabs[0] = (LinearLayout) mTabsContainer.findViewById(R.id.widget_bottom_tabs_discoveries);
        tabs[1] = (LinearLayout) mTabsContainer.findViewById(R.id.widget_bottom_tabs_originalities);
        tabs[2] = (LinearLayout) mTabsContainer.findViewById(R.id.widget_bottom_tabs_messages);
        tabs[3] = (LinearLayout) mTabsContainer.findViewById(R.id.widget_bottom_tabs_mine);

        for (int i = 0; i < 4; i++) {
            // The tag is the boxed index 0 to 3, which clickTab unboxes. That index has to line up
            // with the order of normalIcons and pressIcons.
            tabs[i].setTag(i);
            tabs[i].setOnClickListener(this);
            // This relies on the tab layout holding the icon as child 0 and the label as child 1.
            tabIcons[i] = (ImageView) tabs[i].getChildAt(0);
            tabTVs[i] = (TextView) tabs[i].getChildAt(1);
        }

        ImageView middleMenuIV = (ImageView) mTabsContainer.findViewById(R.id.widget_bottom_tabs_menu);
        middleMenuIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // The middle button skips the login check and goes straight to the host.
                mainTabOption.showExpandMenu();
            }
        });
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        switch (v.getId()) {
            case R.id.widget_bottom_tabs_discoveries:
            case R.id.widget_bottom_tabs_originalities:
            case R.id.widget_bottom_tabs_mine:
            case R.id.widget_bottom_tabs_messages:
                clickTab(v);
                break;
            default:
                break;
        }
    }

    private void clickTab(View v) {
        int tabId = (int) v.getTag();
        // For example, tapping tab 3 while logged out calls only needLogin, and the bar keeps its
        // previous highlighted tab.
        if (tabId != 0 && !Constants.hashLogin()) {
            mainTabOption.needLogin();
        } else {
            refreshTabState(tabId);
            // after the reset, so the pushed-message icon stays visible
            if (Constants.HAS_pushed && (tabId != 2)) {
                handlePushedMsg();
            }
            mainTabOption.showTab(tabId);
            // Opening messages clears the pushed flag once the tab is shown, so its resume still
            // reloads the counts; the redraw above already shows its pressed icon.
            if (tabId == 2) {
                Constants.HAS_pushed = false;
            }
        }
    }

    private void refreshTabState(int tabId) {
        resetTabState();
        // tabId is used directly as an array index, so it must be 0 to 3.
        tabIcons[tabId].setImageResource(pressIcons[tabId]);
        tabTVs[tabId].setTextColor(getResources().getColor(R.color.main_bottom_tabs_text_press));
    }

    private void resetTabState() {
        for (int i = 0; i < 4; i++) {
            tabIcons[i].setImageResource(normalIcons[i]);
            tabTVs[i].setTextColor(getResources().getColor(R.color.main_bottom_tabs_text_normal));
        }
    }

    public void chooseTabById(int tabId) {
        // performClick goes through onClick and clickTab, so a tab picked in code passes the same
        // login check and host callbacks as a user tap.
        tabs[tabId].performClick();
    }

    public void handlePushedMsg() {
        // Only the icon changes. The next resetTabState puts the normal icon back, which is why
        // clickTab applies this again after each reset.
        tabIcons[2].setImageResource(R.mipmap.main_bottom_tabs_messages_pushed);
    }

    public interface MainTabOption {
        void showTab(int tabId);

        void showExpandMenu();

        void needLogin();
    }


}
