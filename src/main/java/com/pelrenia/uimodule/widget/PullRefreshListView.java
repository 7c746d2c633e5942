/*
 * A ListView with a pull-down header and a load-more footer, both inflated in init and added as
 * non-selectable rows. The header hides behind a negative top padding equal to its own height;
 * while refresh is allowed and none runs, onTouchEvent tracks a drag that starts with the list at
 * its top, turns half its length into header padding and moves mState through pull, release and
 * refreshing. The footer follows mCanLoadMore and mLoadingMore from scroll events or a tap, and no
 * load starts while a refresh runs. Callers end each round with onRefreshComplete or
 * onLoadMoreComplete.
 */
package com.pelrenia.uimodule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrenia.uimodule.R;

/**
 * 下拉刷新、滑到底部自动加载更多的ListView。
 * <p>
 * 下拉超过头部高度后松开即刷新(setCanRefresh(true)时)，刷新结束调用onRefreshComplete；
 * setCanLoadMore(true)时显示底部“加载更多”，列表滑到底部或点击底部即加载，结束调用onLoadMoreComplete。
 * triggerRefresh由代码发起一次刷新(同样回调onListViewRefresh)。
 */
public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface PullRefreshListener {
        /**
         * 下拉刷新，应重新加载第一页
         */
        void onListViewRefresh();

        /**
         * 加载下一页
         */
        void onListViewLoadMore();
    }

    /**
     * mState goes from DONE to PULL_TO_REFRESH or RELEASE_TO_REFRESH while dragging, to REFRESHING
     * on release past the header height or from triggerRefresh, and back to DONE from
     * onRefreshComplete or a drag dropped short.
     */
    private static final int STATE_DONE = 0;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    /**
     * 手指移动距离与头部下拉距离之比
     */
    private static final float PULL_RATIO = 2f;

    private View mHeaderView;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderText;
    private TextView mHeaderTime;
    /**
     * Header height at zero top padding, used both as the hiding offset and as the pull needed to
     * refresh.
     */
    private int mHeaderHeight;

    private View mFooterContent;
    private ProgressBar mFooterProgress;
    private TextView mFooterText;

    private PullRefreshListener mListener;
    private boolean mCanRefresh;
    private boolean mCanLoadMore;
    /**
     * True from loadMore until onLoadMoreComplete; it blocks further loads and keeps the footer
     * shown even after setCanLoadMore(false).
     */
    private boolean mLoadingMore;
    private int mState = STATE_DONE;

    private int mScrollState = SCROLL_STATE_IDLE;
    /**
     * Set once a drag begins with position 0 shown; mStartY is the touch y at that moment, and the
     * pull is measured from it.
     */
    private boolean mTracking;
    private float mStartY;

    public PullRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);

        mHeaderView = inflater.inflate(R.layout.uimodule_pull_refresh_header, this, false);
        mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.uimodule_pull_refresh_header_progress);
        mHeaderText = (TextView) mHeaderView.findViewById(R.id.uimodule_pull_refresh_header_text);
        mHeaderTime = (TextView) mHeaderView.findViewById(R.id.uimodule_pull_refresh_header_time);
        measureHeader();
        // A top padding of minus the header height pushes its content above the list's top edge.
        setHeaderPadding(-mHeaderHeight);
        addHeaderView(mHeaderView, null, false);

        View footer = inflater.inflate(R.layout.uimodule_pull_refresh_footer, this, false);
        mFooterContent = footer.findViewById(R.id.uimodule_pull_refresh_footer_content);
        mFooterProgress = (ProgressBar) footer.findViewById(R.id.uimodule_pull_refresh_footer_progress);
        mFooterText = (TextView) footer.findViewById(R.id.uimodule_pull_refresh_footer_text);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        addFooterView(footer, null, false);

        // super is called so the list listens to its own scrolling; a caller's setOnScrollListener
        // replaces this listener and ends the automatic loading.
        super.setOnScrollListener(this);
    }

    public void setPullRefreshListener(PullRefreshListener listener) {
        mListener = listener;
    }

    /**
     * 是否允许下拉刷新
     */
    public void setCanRefresh(boolean canRefresh) {
        mCanRefresh = canRefresh;
    }

    /**
     * 是否还有更多数据：true时显示底部并在滑到底部时加载
     */
    public void setCanLoadMore(boolean canLoadMore) {
        mCanLoadMore = canLoadMore;
        // While a load runs the footer stays as it is; onLoadMoreComplete then applies the new
        // flag.
        if (!mLoadingMore) {
            updateFooter();
        }
    }

    /**
     * 代码发起刷新：回到顶部，showHeader为true时显示“正在刷新”头部，然后回调onListViewRefresh
     */
    public void triggerRefresh(boolean showHeader) {
        setSelection(0);
        if (showHeader) {
            // With showHeader false mState is left as it was, so the header stays hidden and a
            // drag can still begin.
            setState(STATE_REFRESHING);
        }
        if (mListener != null) {
            mListener.onListViewRefresh();
        }
    }

    /**
     * 刷新结束，收起头部；lastUpdated不为null时显示在头部
     */
    public void onRefreshComplete(String lastUpdated) {
        if (lastUpdated != null) {
            mHeaderTime.setText(lastUpdated);
            mHeaderTime.setVisibility(VISIBLE);
            // Measured again because the shown time line changes the header's height, which the
            // hiding offset and pull threshold rely on.
            measureHeader();
        }
        setState(STATE_DONE);
    }

    /**
     * 加载更多结束
     */
    public void onLoadMoreComplete() {
        mLoadingMore = false;
        updateFooter();
    }

    private void loadMore() {
        // Returns without loading when there is no more data, a load or a refresh is running, or
        // no listener is set.
        if (!mCanLoadMore || mLoadingMore || mState == STATE_REFRESHING || mListener == null) {
            return;
        }
        mLoadingMore = true;
        updateFooter();
        mListener.onListViewLoadMore();
    }

    private void updateFooter() {
        mFooterContent.setVisibility(mCanLoadMore || mLoadingMore ? VISIBLE : GONE);
        mFooterProgress.setVisibility(mLoadingMore ? VISIBLE : GONE);
        mFooterText.setText(mLoadingMore ? "正在加载..." : "加载更多");
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads the next page when the user scrolls the footer into view. Layout passes (idle
        // state) do not load, so a failed load is not retried in a loop; the footer can be tapped.
        boolean hasData = totalItemCount > getHeaderViewsCount() + getFooterViewsCount();
        // For example, with one header, one footer and 10 rows totalItemCount is 12, and a load
        // starts once first plus visible reaches 12, that is, with the footer in view.
        if (mScrollState != SCROLL_STATE_IDLE && hasData
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mCanRefresh && mState != STATE_REFRESHING) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startTracking(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A down away from the top leaves tracking off, so each move retries; a drag
                    // that scrolls the list back to its top starts pulling from there.
                    if (!mTracking) {
                        startTracking(ev);
                    }
                    if (mTracking) {
                        // The header moves by half the finger's distance; e.g. with a 120 px
                        // header a 300 px drag gives pull 150, which reaches 120, so a release
                        // then refreshes.
                        int pull = (int) ((ev.getY() - mStartY) / PULL_RATIO);
                        if (pull > 0) {
                            // Past the touch slop the list is sent a copy of the event as
                            // ACTION_CANCEL, so it drops its own press and scroll handling while
                            // the header is dragged.
                            if (ev.getY() - mStartY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                                MotionEvent cancel = MotionEvent.obtain(ev);
                                cancel.setAction(MotionEvent.ACTION_CANCEL);
                                super.onTouchEvent(cancel);
                                cancel.recycle();
                            }
                            // Padding runs from -mHeaderHeight up to 0 at the threshold and past
                            // it beyond, e.g. 150 - 120 = 30 px.
                            setHeaderPadding(pull - mHeaderHeight);
                            setState(pull >= mHeaderHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH);
                            setSelection(0);
                            // Consumed here, so the list itself never sees these moves.
                            return true;
                        } else if (mState != STATE_DONE) {
                            // Dragging back above the start point hides the header; setState also
                            // clears tracking, so the next move starts a fresh drag from its own
                            // point.
                            setState(STATE_DONE);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mTracking = false;
                    if (mState == STATE_RELEASE_TO_REFRESH) {
                        setState(STATE_REFRESHING);
                        if (mListener != null) {
                            mListener.onListViewRefresh();
                        }
                    } else if (mState == STATE_PULL_TO_REFRESH) {
                        setState(STATE_DONE);
                    }
                    break;
                default:
                    break;
            }
        }
        // The event reaches the list too, except for the pull moves returned above.
        return super.onTouchEvent(ev);
    }

    /**
     * 只在列表位于顶部时开始跟踪下拉
     */
    private void startTracking(MotionEvent ev) {
        // Position 0 is the header row, so this holds only while the list is scrolled to its top.
        if (getFirstVisiblePosition() == 0) {
            mTracking = true;
            mStartY = ev.getY();
        }
    }

    private void setState(int state) {
        mState = state;
        switch (state) {
            case STATE_PULL_TO_REFRESH:
                mHeaderProgress.setVisibility(GONE);
                mHeaderText.setText("下拉刷新");
                break;
            case STATE_RELEASE_TO_REFRESH:
                mHeaderProgress.setVisibility(GONE);
                mHeaderText.setText("松开刷新");
                break;
            case STATE_REFRESHING:
                // Padding 0 shows the whole header while refreshing, whatever the pull reached.
                setHeaderPadding(0);
                mHeaderProgress.setVisibility(VISIBLE);
                mHeaderText.setText("正在刷新...");
                break;
            default:
                // Every other state, DONE included, ends tracking and hides the header by its full
                // height.
                mTracking = false;
                setHeaderPadding(-mHeaderHeight);
                mHeaderProgress.setVisibility(GONE);
                break;
        }
    }

    /**
     * 头部内容的高度(顶部padding为0时)
     */
    private void measureHeader() {
        int top = mHeaderView.getPaddingTop();
        // The current top padding is saved and restored around the measure, so measuring neither
        // shows nor hides the header; UNSPECIFIED specs give its natural height.
        setHeaderPadding(0);
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeaderHeight = mHeaderView.getMeasuredHeight();
        setHeaderPadding(top);
    }

    private void setHeaderPadding(int top) {
        mHeaderView.setPadding(mHeaderView.getPaddingLeft(), top,
                mHeaderView.getPaddingRight(), mHeaderView.getPaddingBottom());
    }
}
