/*
 * Title bar that inflates widget_header once and reconfigures it into one of several styles: a
 * default bar with left, middle and right slots, or a search bar that takes its place.
 * init(HeaderStyle) applies a style by changing only some of the views, so anything a style does
 * not touch keeps its state from the layout or an earlier call. Callers then fill text, icons and
 * click listeners through the setters, and receive search keywords through OnClickSearchListener.
 */
package com.pelrenia.originalitytreasure.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.uimodule.widget.CircleImageView;

public class HeaderView extends LinearLayout {

    private LinearLayout leftLL;
    private TextView leftTV;
    private ImageView leftIV;
    private CircleImageView leftAvatarIV;

    private LinearLayout middleLL;
    private TextView middleTV;
    private ImageView middleIV;

    private TextView rightTV;
    private ImageView rightIV;


    private LayoutInflater mInflater;
    /**
     * The inflated header root; findViewByHeaderId searches only inside it.
     */
    private View mHeader;

    /**
     * Container of the default left, middle and right bar, swapped with searchLL by setSearch and
     * back by the discoveries and originalities styles.
     */
    private RelativeLayout defaultRL;
    //原创发现-发现搜索
    private LinearLayout searchLL;
    private ImageView searchIconIV;
    private ImageView searchClearIV;
    private EditText searchET;
    private TextView searchCancelTV;

    public HeaderView(Context context) {
        super(context);
        init(context);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Must be set before a search-style header gets a search action, since the search handlers
     * call it without a null check.
     */
    private OnClickSearchListener searchListener;

    public void setSearchListener(OnClickSearchListener searchListener) {
        this.searchListener = searchListener;
    }

    private void init(Context context) {
        mInflater = LayoutInflater.from(context);
        // Inflated with a null parent and added as the only child, so the layout root's layout_
        // attributes are dropped.
        mHeader = mInflater.inflate(R.layout.widget_header, null);
        this.addView(mHeader);
        initViews();
    }

    private void initViews() {

        // Lookups run on this view, which at this point holds only mHeader, so each field points
        // into the inflated layout.
        defaultRL = (RelativeLayout) findViewById(R.id.widget_header_default_rl);
        leftLL = (LinearLayout) findViewById(R.id.widget_header_left_ll);
        leftTV = (TextView) findViewById(R.id.widget_header_left_tv);
        leftIV = (ImageView) findViewById(R.id.widget_header_left_iv);
        leftAvatarIV = (CircleImageView) findViewById(R.id.widget_header_left_avatar);

        middleTV = (TextView) findViewById(R.id.widget_header_middle_tv);
        middleIV = (ImageView) findViewById(R.id.widget_header_middle_iv);

        rightTV = (TextView) findViewById(R.id.widget_header_right_tv);
        rightIV = (ImageView) findViewById(R.id.widget_header_right_iv);

        searchLL = (LinearLayout) findViewById(R.id.widget_header_search_ll);
        searchIconIV = (ImageView) findViewById(R.id.widget_header_search_icon);
        searchClearIV = (ImageView) findViewById(R.id.widget_header_search_clear);
        searchET = (EditText) findViewById(R.id.widget_header_search_keyword);
        searchCancelTV = (TextView) findViewById(R.id.widget_header_search_cancel);
    }

    /**
     * 根据控件Id查找该控件
     *
     * @param id
     * @return
     */
    public View findViewByHeaderId(int id) {
        return mHeader.findViewById(id);
    }

    /**
     * 设置标题栏样式(默认和分类)
     *
     * @param style
     */
    public void init(HeaderStyle style) {
        // Both MSG_EDIT and THREE_TEXT run setMessageEdit.
        switch (style) {
            case DEFAULT_HEADER:
                setDefaultHeader();
                break;
            case DISCOVERIES:
                setDiscoveries();
                break;
            case SEARCH:
                setSearch();
                break;
            case ORIGINALITIES:
                setOriginalities();
                break;
            case ONLY_TITLE:
                setOnlyTitle();
                break;
            case PUBLISHED_ORI:
                setPublishedOriginality();
                break;
            case MSG_EDIT:
                setMessageEdit();
                break;
            case THREE_TEXT:
                setMessageEdit();
                break;
            case LAST_STEP:
                setLastStepHeader();
                break;
            default:
                break;
        }
    }

    private void setThreeText() {
        leftIV.setVisibility(GONE);
    }

    private void setMessageEdit() {
        // Hides the back arrow, turns the left text into a cancel label and clears the right text.
        leftIV.setVisibility(GONE);
        leftTV.setText(R.string.cancel);
        rightTV.setText("");
    }

    private void setDefaultHeader() {
        leftTV.setText(R.string.header_view_back);
        // Shows the arrow again in case an earlier style such as ORIGINALITIES hid it.
        if (leftIV.getVisibility() != VISIBLE) {
            leftIV.setVisibility(VISIBLE);
        }
        leftIV.setImageResource(R.mipmap.widget_header_back);
    }

    /**
     * Same as the default header except for the left label.
     */
    private void setLastStepHeader() {
        leftTV.setText(R.string.header_view_last_step);
        if (leftIV.getVisibility() != VISIBLE) {
            leftIV.setVisibility(VISIBLE);
        }
        leftIV.setImageResource(R.mipmap.widget_header_back);
    }

    private void setOriginalities() {
        // Restores the default bar and hides the search bar in case the header was switched from
        // the search style.
        if (View.GONE == defaultRL.getVisibility()) {
            defaultRL.setVisibility(View.VISIBLE);
        }
        if (searchLL.getVisibility() == View.VISIBLE) {
            searchLL.setVisibility(View.GONE);
        }
        leftIV.setVisibility(GONE);
        leftTV.setText(R.string.header_view_publish_originality);
        middleTV.setText(R.string.header_title_originality);
    }

    private void setDiscoveries() {

        if (searchLL.getVisibility() == View.VISIBLE) {
            searchLL.setVisibility(View.GONE);
        }
        if (View.GONE == defaultRL.getVisibility()) {
            defaultRL.setVisibility(View.VISIBLE);
        }
        // middleLL is only looked up here, so setMiddleListener works only after
        // init(DISCOVERIES).
        middleLL = (LinearLayout) findViewById(R.id.widget_header_middle_ll);
        leftIV.setVisibility(GONE);
        // This style shows the round avatar on the left instead of the back arrow.
        leftAvatarIV.setVisibility(VISIBLE);
        middleTV.setText(R.string.header_title_all_discovery);
        middleIV.setImageResource(R.mipmap.widget_header_originals_types_show);
        rightIV.setImageResource(R.mipmap.widget_header_descoveries_menu);
    }

    /**
     * Resets the middle icon to the one setDiscoveries applies; setMidIVUp switches it to the
     * other icon.
     */
    public void setMidIVDown() {
        middleIV.setImageResource(R.mipmap.widget_header_originals_types_show);
    }

    public void setMidIVUp() {
        middleIV.setImageResource(R.mipmap.widget_header_originals_types_hide);
    }

    private void setSearch() {
        if (defaultRL.getVisibility() == View.VISIBLE) {
            defaultRL.setVisibility(View.GONE);
        }
        if (View.GONE == searchLL.getVisibility()) {
            searchLL.setVisibility(View.VISIBLE);
        }
        // The listeners are registered on each call, and addTextChangedListener adds rather than
        // replaces, so calling init(SEARCH) twice leaves two watchers.
        searchClearIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                // Clearing the text also fires onTextChanged with an empty string, which hides the
                // clear icon as well.
                searchET.setText("");
                searchClearIV.setVisibility(View.GONE);
            }
        });
        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown only while the box holds at least one character.
                if (s.length() > 0) {
                    searchClearIV.setVisibility(View.VISIBLE);
                } else {
                    searchClearIV.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        findViewByHeaderId(R.id.widget_header_search_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // The keyword is trimmed before it is passed on, so "  cat " reaches the listener
                // as "cat", and all-space input arrives as an empty string.
                String searchContent = searchET.getText().toString().trim();
                searchListener.search(searchContent);
            }
        });
        searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Fires for the keyboard's search action or a hardware Enter key; returning true
                // consumes it, and any other action falls through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String searchContent = searchET.getText().toString().trim();
                    searchListener.search(searchContent);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    private void setPublishedOriginality() {
        // Unlike the default style this does not force leftIV visible, so it stays hidden if an
        // earlier style hid it.
        leftIV.setImageResource(R.mipmap.widget_header_back);
        leftTV.setText(R.string.header_title_personal_discovery);
        rightIV.setImageResource(R.mipmap.iv_ori_detail_header_right);
    }

    private void setOnlyTitle() {
        leftIV.setVisibility(GONE);
    }

    public void setMiddleListener(OnClickListener listener) {
        middleLL.setOnClickListener(listener);
    }

    public void setTitle(int titleStringId) {
        middleTV.setText(titleStringId);
    }

    public void setTitle(CharSequence title) {
        middleTV.setText(title);
    }

    public void setRightIV(int drawableId, OnClickListener listener) {
        rightIV.setImageResource(drawableId);
        rightIV.setOnClickListener(listener);
    }

    public void setRightTV(int stringId, OnClickListener listener) {
        rightTV.setText(stringId);
        rightTV.setOnClickListener(listener);
    }

    public void setLeftListener(OnClickListener listener) {
        leftLL.setOnClickListener(listener);
    }

    public void setRightIVListener(OnClickListener listener) {
        rightIV.setOnClickListener(listener);
    }

    public void setRightTVListener(int rightText, OnClickListener listener) {
        rightTV.setText(rightText);
        rightTV.setOnClickListener(listener);
    }

    /**
     * The listener goes on the text only, not on leftLL as setLeftListener does, so taps on the
     * arrow are not covered.
     */
    public void setLeftTVListener(int leftText, OnClickListener listener) {
        leftTV.setText(leftText);
        leftTV.setOnClickListener(listener);
    }

    public String getInputText() {
        // Returns the raw text, untrimmed, unlike the keyword the search listener receives.
        return searchET != null ? searchET.getText().toString() : "";
    }

    public void setLeftLLInVisible() {
        // INVISIBLE keeps the left area's space in the layout, unlike GONE.
        if (leftLL != null)
            leftLL.setVisibility(INVISIBLE);
    }

    public enum HeaderStyle {DEFAULT_HEADER, ORIGINALITIES, DISCOVERIES, SEARCH, ONLY_TITLE, PUBLISHED_ORI, MSG_EDIT, THREE_TEXT, LAST_STEP}

    /**
     * Receives the trimmed search keyword from the icon tap or the keyboard search or Enter
     * action.
     */
    public interface OnClickSearchListener {
        void search(String keyword);
    }
}
