// Stand-in for the SlidingMenu library's SlidingMenu: a full-window FrameLayout laid over the
// activity's content, holding the menu view on the left, hidden until showMenu(). It does not
// slide, drag or draw a shadow; tapping the strip beside the menu hides it again.
package com.slidingmenu.lib;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int SLIDING_WINDOW = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int LEFT = 0;

    private View menu;
    private int behindOffset;

    /**
     * Adds itself, hidden, on top of the activity's window.
     */
    public SlidingMenu(Activity activity, int slideStyle) {
        super(activity);
        setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
            }
        });
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setTouchModeBehind(int mode) {
    }

    public void setTouchModeAbove(int mode) {
    }

    /**
     * The width of the strip left uncovered beside the menu.
     */
    public void setBehindOffset(int offset) {
        behindOffset = offset;
        if (menu != null) {
            ((LayoutParams) menu.getLayoutParams()).rightMargin = offset;
            menu.requestLayout();
        }
    }

    public void setMode(int mode) {
    }

    public void setShadowWidthRes(int resId) {
    }

    public void setShadowDrawable(int resId) {
    }

    public void setFadeDegree(float degree) {
    }

    public void setBehindScrollScale(float scale) {
    }

    public void setMenu(View v) {
        if (menu != null) {
            removeView(menu);
        }
        menu = v;
        // Clickable, so taps on the menu itself do not reach the strip's hide listener.
        menu.setClickable(true);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.rightMargin = behindOffset;
        addView(menu, lp);
    }

    public void showMenu() {
        setVisibility(VISIBLE);
        bringToFront();
    }
}
