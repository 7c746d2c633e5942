/*
 * Full-screen pager for browsing a list of image URLs, opened through newIntent, which passes the
 * non-empty URLs as JSON together with a start index and a nickname. initData restores those
 * extras, findViews builds the pager and its adapter, and showContent jumps to the start page,
 * reading both imagesVP and mData, so it has to run after the other two. Each page is a
 * PicShowItemView built from the URL returned by ImageService.getImageUrl for that entry and the
 * nickname. The title shows the current position as n/total when there is more than one image.
 */
package com.pelrenia.originalitytreasure.ui.main.discoveries;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.DiscoveryItemOri;
import com.pelrenia.originalitytreasure.oss.ImageService;
import com.pelrenia.originalitytreasure.widget.PicShowItemView;
import com.pelrenia.uimodule.util.LogUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DiscoveryImageShowAct extends BaseActivity {

    private static final String KEY_DATA = "data";
    private static final String KEY_INDEX = "index";
    private static final String KEY_NICK_NAME = "nick_name";

    /**
     * Only items with a non-empty URL are passed on, as a JSON list of strings. index is lowered
     * by the empty items before it, so it applies to that filtered list.
     */
    public static Intent newIntent(Context context, int index, List<DiscoveryItemOri> data, String nickName) {
        Intent intent = new Intent(context, DiscoveryImageShowAct.class);
        Bundle bundle = new Bundle();
        List<String> urls = new ArrayList<>();
        int position = 0;
        int filteredIndex = index;
        // For items [A, empty, B, C] and index 3, the empty item sits before position 3, so
        // filteredIndex becomes 2, which points at C in the passed list [A, B, C].
        for (DiscoveryItemOri item : data) {
            if(!TextUtils.isEmpty(item.getUrl())) {
                urls.add(item.getUrl());
            } else if (position < index) {
                filteredIndex--;
            }
            position++;
        }
        Gson gson = new Gson();
        // gson is always a Gson instance, so serialization goes through
        // NBSGsonInstrumentation.toJson.
        String json = !(gson instanceof Gson) ? gson.toJson(urls) : NBSGsonInstrumentation.toJson(gson, urls);
        bundle.putString(KEY_DATA, json);
        bundle.putInt(KEY_INDEX, filteredIndex);
        bundle.putString(KEY_NICK_NAME,nickName);
        intent.putExtras(bundle);
        return intent;
    }

    private TextView titleTV;
    private ViewPager imagesVP;

    private int index;
    private List<String> mData;
    private ImagesAdapter mAdapter;
    private String nickName;

    private ImageService imageService;

    @Override
    protected int getContentViewResId() {
        return R.layout.act_discovery_image_show;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            LogUtils.w("bundle is null!");

        } else {
            // A missing index opens the first page.
            index = bundle.getInt(KEY_INDEX, 0);
            nickName = bundle.getString(KEY_NICK_NAME);
            Gson gson = new Gson();
            String json = bundle.getString(KEY_DATA);
            Type listType = new TypeToken<List<String>>() {}.getType();
            // The URL list is parsed back through the instrumentation wrapper. When the bundle is
            // null, mData stays null and the adapter count is 0.
            mData = (List<String>) (!(gson instanceof Gson) ? gson.fromJson(json, listType) : NBSGsonInstrumentation.fromJson(gson, json, listType));
        }
    }

    @Override
    protected void findViews() {
        titleTV = (TextView) findViewById(R.id.tv_discovery_image_show_title);
        ImageView backIV = (ImageView) findViewById(R.id.iv_discovery_image_show_back);
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // The listener and adapter are removed before mData is cleared, so the pager does
                // not read the list after it is emptied.
                imagesVP.clearOnPageChangeListeners();
                imagesVP.setAdapter(null);
                mData.clear();
                imageService = null;
                finish();
            }
        });
        // ImageService is created and initialised before the adapter is attached, because
        // instantiateItem uses it to build every page URL.
        imageService = new ImageService();
        imageService.init();
        imagesVP = (ViewPager) findViewById(R.id.vp_discovery_image_show);
        mAdapter = new ImagesAdapter();
        imagesVP.setAdapter(mAdapter);
        imagesVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Valid pages run from 0 to size minus 1, and a position equal to the size is
                // skipped.
                if(position != mData.size()){
                    setPageIndex(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void showContent() {
        // With an empty list, index 0 equals the size, so no page is selected and the title is
        // left unset.
        if(index != mData.size()){
            imagesVP.setCurrentItem(index);
            setPageIndex(index);
        }
    }

    private void setPageIndex(int position) {
        // A single image shows no counter; page 0 of 3 shows "1/3".
        if (mData != null && mData.size() > 1) {
            int index = position + 1;
            titleTV.setText(index + "/" + mData.size());
        }
    }

    private int getDataCount() {
        return mData != null ? mData.size() : 0;
    }

    private class ImagesAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return getDataCount();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // The stored entry is passed with the nickname to getImageUrl. The resulting page is
            // added to the container at full size and returned as its own key, which matches the
            // identity check in isViewFromObject.
            String url = imageService.getImageUrl(mData.get(position), nickName);
            PicShowItemView result = new PicShowItemView(container.getContext(), url, null);
            container.addView(result, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return result;
        }

        @Override
        public int getItemPosition(Object object) {
            // A page stays put only while its URL is still in mData; otherwise POSITION_NONE lets
            // the pager drop and rebuild it when the data set changes.
            if (mData != null &&  object instanceof PicShowItemView) {
                PicShowItemView view = (PicShowItemView)object;
                if (!TextUtils.isEmpty(view.getUrl()) && mData.contains(view.getUrl())) {
                    return PagerAdapter.POSITION_UNCHANGED;
                }
            }
            return PagerAdapter.POSITION_NONE;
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back detaches the pager, clears the list and finishes. Every key, back included, returns
        // false without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            imagesVP.clearOnPageChangeListeners();
            imagesVP.setAdapter(null);
            mData.clear();
            finish();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // References are released after the base class has finished its own teardown.
        super.onDestroy();
        imagesVP = null;
        mData = null;
        imageService = null;
    }
}
