/*
 * Shows a list of picture addresses as swipeable pages under an index/total title, and returns the
 * list to the caller when it closes. The newIntent variants serialize the list to JSON under
 * KEY_DATA along with a start index. initData reads these back, findViews builds the pager whose
 * adapter creates one PicShowItemView per address, and showContent moves to the start page.
 * isShowOption decides whether the delete button stays visible.
 */
package com.pelrenia.originalitytreasure.multimedia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.DiscoveryItemOri;
import com.pelrenia.originalitytreasure.widget.PicShowItemView;
import com.pelrenia.uimodule.util.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PictureShowAct extends BaseActivity implements View.OnClickListener {
    private ViewPager vp;
    private PicPagerAdapter mAdapter;
    private List<String> mData;
    private int index;
    private TextView titleTV;
    private boolean isShowOption;

    public static final String KEY_DATA = "data";
    public static final String KEY_INDEX = "index";
    public static final String KEY_IS_SHOW_OPTION = "isShowOption";

    /**
     * Wraps the single url into a one-item list opened at index 0.
     */
    public static Intent newIntent(Context context, String md5, String url, boolean isShowOption) {
        List<String> list = new ArrayList<>();
        list.add(url);
        return newIntent(context, list, 0, isShowOption);
    }

    public static Intent newIntent(Context context, List<String> data, int index, boolean isShowOption) {
        Intent intent = new Intent(context, PictureShowAct.class);
        Bundle bundle = new Bundle();
        Gson gson = new Gson();
        bundle.putString(KEY_DATA, gson.toJson(data));
        bundle.putInt(KEY_INDEX, index);
        bundle.putBoolean(KEY_IS_SHOW_OPTION, isShowOption);
        intent.putExtras(bundle);
        return intent;
    }

    public static Intent newIntent(Context context, int selectIndex, List<DiscoveryItemOri> data, boolean isShowOption) {

        Intent intent = new Intent(context, PictureShowAct.class);
        Bundle bundle = new Bundle();
        List<String> urlList = new ArrayList<>();
        // Entries with an empty URL are dropped, and selectIndex is shifted back by those before it.
        int position = 0;
        int newIndex = selectIndex;
        // For urls [a, "", b, "", c] with selectIndex 4, the two empty entries before it give
        // newIndex 2, which is c in [a, b, c]. If the selected entry is itself empty, the index
        // lands on the next non-empty one, if there is one.
        for (DiscoveryItemOri ori : data) {
            if (!TextUtils.isEmpty(ori.getUrl())) {
                urlList.add(ori.getUrl());
            } else if (position < selectIndex) {
                newIndex--;
            }
            position++;
        }
        Gson gson = new Gson();
        bundle.putString(KEY_DATA, gson.toJson(urlList));
        bundle.putInt(KEY_INDEX, newIndex);
        bundle.putBoolean(KEY_IS_SHOW_OPTION, isShowOption);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_picture_show;
    }

    @Override
    public void findViews() {
        titleTV = (TextView) findViewById(R.id.nav_title);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_del).setOnClickListener(this);
        vp = (ViewPager) findViewById(R.id.view_pager);
        mAdapter = new PicPagerAdapter();
        vp.setAdapter(mAdapter);

        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position != mData.size()) {
                    // 设置选中的索引
                    setPageIndex(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void showContent() {

        // The title is set here as well because setCurrentItem does not report a page that is
        // already shown, such as index 0, through onPageSelected.
        if (index != mData.size()) {
            vp.setCurrentItem(index);
            setPageIndex(index);
        }
        if (!isShowOption) {
            findViewById(R.id.btn_del).setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void initData() {
        Bundle bun = getIntent().getExtras();
        // Without extras mData stays null and getDataCount reports no pages.
        if (bun == null) {
            LogUtils.w("bundle is null!");
            return;
        }
        index = bun.getInt(KEY_INDEX, 0);

        Gson gson = new Gson();
        // KEY_DATA holds the JSON list written by newIntent.
        mData = gson.fromJson(bun.getString(KEY_DATA), new TypeToken<List<String>>() {
        }.getType());

        isShowOption = bun.getBoolean(KEY_IS_SHOW_OPTION, false);
    }

    private int getDataCount() {
        return (mData != null) ? mData.size() : 0;
    }

    /**
     * 设置当前索引
     */
    private void setPageIndex(int position) {

        // The title is 1-based and left unchanged for a single picture: position 0 of 3 shows
        // "1/3".
        if (mData != null && mData.size() > 1) {
            titleTV.setText((position + 1) + "/" + mData.size());
        }
    }

    /**
     * 获取地址加上file标识
     */
    private String getDataUrl(int posi) {
        String str = null;
        if (mData != null) {
            str = mData.get(posi);
            if (!TextUtils.isEmpty(str)
                    && !str.startsWith("http://")
                    && !str.startsWith("oss://")) {
                str = "file://" + str;
            } else if (!TextUtils.isEmpty(str) && str.contains("?")) {
                str = str.substring(0, str.indexOf("?"));
            }
        }
        return str;
    }

    private class PicPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return getDataCount();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // A new view per page is added to the container and returned as that page's key, which
            // isViewFromObject compares by identity.
            PicShowItemView picShowItem = new PicShowItemView(container.getContext(), mData.get(position), null);
            container.addView(picShowItem, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return picShowItem;
        }

        @Override
        public int getItemPosition(Object object) {
            // A page stays while its url is still in mData; otherwise POSITION_NONE makes the
            // pager drop it on the next data change.
            if (mData != null && object instanceof PicShowItemView) {
                PicShowItemView picItemView = (PicShowItemView) object;
                if (!TextUtils.isEmpty(picItemView.getUrl()) && mData.contains(picItemView.getUrl())) {
                    return PagerAdapter.POSITION_UNCHANGED;
                } else {
                    return PagerAdapter.POSITION_NONE;
                }
            }
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        // Every close, by button or back key, returns the current list as "result" with RESULT_OK.
        data.putExtra("result", (Serializable) mData);
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is consumed here so it takes the same finish path as the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
