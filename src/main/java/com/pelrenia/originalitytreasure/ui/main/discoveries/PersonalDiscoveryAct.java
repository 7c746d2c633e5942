/*
 * Shows one published discovery received through the launching intent and lets the viewer praise,
 * collect, share, report or delete it. initData unpacks the item and creates the image and media
 * helpers; findViews picks either an image pager or a type-specific display view; showContent then
 * fills those views based on the item's creation type. Footer taps and the header's right button
 * call APIClient. One of three response handlers parses the reply and, on success, flips the local
 * praise or collect state or closes the screen after a delete. The mHttpHandler field is shared by
 * these handlers so that only the latest request stays active, and onDestroy cancels it.
 */
package com.pelrenia.originalitytreasure.ui.main.discoveries;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.model.DiscoveriesItem;
import com.pelrenia.originalitytreasure.model.DiscoveryItemOri;
import com.pelrenia.originalitytreasure.multimedia.HomeMediaPlayManager;
import com.pelrenia.originalitytreasure.multimedia.VideoPlayerAct;
import com.pelrenia.originalitytreasure.network.HttpHanderUtil;
import com.pelrenia.originalitytreasure.oss.ImageService;
import com.pelrenia.originalitytreasure.util.ActionSheet;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.widget.HeaderView;
import com.pelrenia.originalitytreasure.widget.OriginalityDisplayView;
import com.pelrenia.originalitytreasure.widget.PicShowItemView;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 个人发布的原创
 */
public class PersonalDiscoveryAct extends BaseActivity implements View.OnClickListener
{
    /**
     * The discovery being displayed, read from the intent extra and updated in place when praise
     * or collect succeeds, so counts shown in the footer follow this object.
     */
    private DiscoveriesItem oriItem;
    private HeaderView mHeaderView;
    //图片浏览使用
    private int imageShowingId;
    /**
     * Number of content entries, used as the total in the image title, e.g. "1/3".
     */
    private int imagesNum;
    private ViewPager imagesVP;
    private ImageAdapter imageAdapter;
    private ImageService imageService;
    /**
     * Content entries of the item; for image types each entry is one pager page, for text, audio
     * and video only the first entry is read.
     */
    private List<DiscoveryItemOri> mContent;
    //通用显示部分
    private OriginalityDisplayView displayView;

    private HomeMediaPlayManager mMediaPlay;
    /**
     * The in-flight request handler, set in each handler's onPreExecute and cleared in onFinish,
     * so that a new request cancels the previous one.
     */
    private AsyncHttpResponseHandler mHttpHandler;

    private TextView footerTitleTV;
    private TextView footerPraiseTV;
    private TextView footerShareTV;
    private TextView footerCollectTV;
    private ImageView footerPraiseIV;
    private ImageView footerShareIV;
    private ImageView footerCollectIV;


    /**
     * The item is stored under the "data" key, which initData reads back, so both places must use
     * the same key.
     */
    public static Intent newIntent(Context context, DiscoveriesItem item)
    {
        Intent intent = new Intent(context, PersonalDiscoveryAct.class);
        Bundle data = new Bundle();
        data.putSerializable("data", item);
        intent.putExtras(data);
        return intent;
    }

    @Override
    protected int getContentViewResId()
    {
        return R.layout.act_published_originality;
    }

    @Override
    protected void initData()
    {
        // Reads the item serialized by newIntent; the rest of the screen assumes it and its
        // content list are present.
        oriItem = (DiscoveriesItem) getIntent().getSerializableExtra("data");
        mContent = oriItem.getContent();
        imagesNum = mContent.size();
        imageService = new ImageService();
        imageService.init();
        mMediaPlay = new HomeMediaPlayManager();
    }

    @Override
    protected void findViews()
    {
        // Header first, since initDisplayView's page listener and later refreshTitle calls write
        // to mHeaderView.
        initHeaderView();
        initDisplayView();
        initOptionsView();
    }

    private void initHeaderView()
    {
        mHeaderView = (HeaderView) findViewById(R.id.header);
        mHeaderView.init(HeaderView.HeaderStyle.PUBLISHED_ORI);
        TextView titleTV = (TextView) mHeaderView.findViewByHeaderId(R.id.widget_header_middle_tv);
        titleTV.setTextSize(14);
        // Back button stops any audio before closing so playback does not outlive the screen.
        mHeaderView.setLeftListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NBSEventTrace.onClickEvent(v);
                stopMediaPlay();
                finish();
            }
        });
        mHeaderView.setRightIVListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NBSEventTrace.onClickEvent(v);
                stopMediaPlay();
                // The owner of the item gets a delete menu; anyone else gets a report menu.
                if (Constants.isMyPublishedOri(oriItem.getUserid()))
                {
                    showDeleteMenu();
                }
                else
                {
                    showReportMenu();
                }
            }
        });
    }

    private void initDisplayView()
    {
        int type = Constants.getType(oriItem.getCreationtype());
        // Image types use the ViewPager and never inflate displayView, so displayView stays null
        // for them; stopMediaPlay checks for that.
        if (Constants.TYPE_PIC == type || Constants.TYPE_PICS == type)
        {
            imagesVP = (ViewPager) findViewById(R.id.act_published_ori_images);
            imagesVP.setVisibility(View.VISIBLE);
            imagesVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageScrollStateChanged(int state)
                {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {
                }

                @Override
                public void onPageSelected(int position)
                {
                    // Keeps the zero-based page index so the header title can show the one-based
                    // position.
                    imageShowingId = position;
                    refreshTitle();
                }
            });
        }
        else
        {
            ScrollView scrollView = (ScrollView) findViewById(R.id.act_published_ori_scrollview);
            scrollView.setVisibility(View.VISIBLE);
            ViewStub displayVS = (ViewStub) findViewById(R.id.act_published_ori_display);
            // Inflating the ViewStub replaces it in the layout, so this branch can run only once
            // per activity.
            displayView = (OriginalityDisplayView) displayVS.inflate().findViewById(R.id.frag_discoveries_item_display);
            displayView.setOriginalType(Constants.getType(oriItem.getCreationtype()), false);
        }
        mMediaPlay.setListener(new HomeMediaPlayManager.IListener()
        {
            @Override
            public void onPrepare()
            {
            }

            @Override
            public void onPrepared()
            {
            }

            @Override
            public void onPause()
            {
            }

            // Playback failure shows a toast and resets the audio icon to its idle image.
            @Override
            public void onError()
            {
                showToast(R.string.tensity_failure_play_audio);
                displayView.setAudioImage(R.mipmap.icon_document_audio);
            }

            @Override
            public void onCompletion(boolean onCompletion)
            {
                displayView.setAudioImage(R.mipmap.icon_document_audio);
            }

            @Override
            public void onStop()
            {
            }
        });
    }

    private void initOptionsView()
    {
        LinearLayout praiseLL = (LinearLayout) findViewById(R.id.ll_published_originality_praise);
        praiseLL.setOnClickListener(this);
        LinearLayout shareLL = (LinearLayout) findViewById(R.id.ll_published_originality_share);
        shareLL.setOnClickListener(this);
        footerTitleTV = (TextView) findViewById(R.id.tv_published_originality_title);
        footerPraiseTV = (TextView) findViewById(R.id.tv_published_originality_praise);
        footerPraiseIV = (ImageView) findViewById(R.id.iv_published_originality_praise);
        footerShareTV = (TextView) findViewById(R.id.tv_published_originality_share);
        footerShareIV = (ImageView) findViewById(R.id.iv_published_originality_share);
        LinearLayout collectLL = (LinearLayout) findViewById(R.id.ll_published_originality_collect);
        // Own posts hide the collect button and leave footerCollectTV and footerCollectIV null;
        // setSocialActionView repeats the same ownership check before touching them.
        if (Constants.isMyPublishedOri(oriItem.getUserid()))
        {
            collectLL.setVisibility(View.GONE);
        }
        else
        {
            collectLL.setOnClickListener(this);
            footerCollectTV = (TextView) findViewById(R.id.tv_published_originality_collect);
            footerCollectIV = (ImageView) findViewById(R.id.iv_published_originality_collect);
        }
    }

    /**
     * Expects findViews to have run, since it writes into the footer, pager and display views set
     * up there.
     */
    @Override
    protected void showContent()
    {
        refreshTitle();
        setSocialActionView(oriItem);
        switch (Constants.getType(oriItem.getCreationtype()))
        {
            case Constants.TYPE_PIC:
            case Constants.TYPE_PICS:
                footerTitleTV.setText(oriItem.getDescription());
                // The adapter reads mContent directly, so every content entry becomes one page.
                imageAdapter = new ImageAdapter();
                imagesVP.setAdapter(imageAdapter);
                break;
            case Constants.TYPE_AUDIO:
                footerTitleTV.setVisibility(View.GONE);
                displayView.setAudioOri(oriItem.getDescription(), new AudioPlayListener());
                break;
            case Constants.TYPE_TXT:
                footerTitleTV.setVisibility(View.GONE);
                displayView.setTitleTV(oriItem.getDescription());
                // Text posts keep their body in the remark of the first content entry, with the
                // description used as the title.
                displayView.setTextOri(oriItem.getContent().get(0).getRemark());
                break;
            case Constants.TYPE_VIDEO:
                footerTitleTV.setText(oriItem.getDescription());
                final String videoUrl = oriItem.getContent().get(0).getUrl();
                String thumbnail = oriItem.getContent().get(0).getThumbnail();
                // The stored thumbnail value is turned into a loadable URL through imageService,
                // using the author's nickname.
                thumbnail = imageService.getImageUrl(thumbnail, oriItem.getNickname());
                displayView.setVideoOri(thumbnail, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        NBSEventTrace.onClickEvent(v);
                        // Opens the full-screen player with an empty string and the first entry's
                        // video URL.
                        startActivity(VideoPlayerAct.getIntent(PersonalDiscoveryAct.this, "", videoUrl));
                    }
                });
                break;
        }
    }

    /**
     * Called on first display and on every page change, so image titles stay in step with the
     * current page.
     */
    private void refreshTitle()
    {
        switch (Constants.getType(oriItem.getCreationtype()))
        {
            case Constants.TYPE_PIC:
            case Constants.TYPE_PICS:
                mHeaderView.setTitle(initImageDiscoveryTitle());
                break;
            case Constants.TYPE_TXT:
            case Constants.TYPE_VIDEO:
            case Constants.TYPE_AUDIO:
                mHeaderView.setTitle(initCommonDiscoveryTitle());
                break;
        }
    }

    private String initCommonDiscoveryTitle()
    {
        return getShowDate(oriItem.getCtime());
    }

    private String initImageDiscoveryTitle()
    {
        String date = getShowDate(oriItem.getCtime());
        StringBuffer title = new StringBuffer();
        // Produces the date, a line break and the page counter; e.g. page index 1 of 4 images
        // gives "03月05日 14:20\n2/4".
        title.append(date).append("\n").append(imageShowingId + 1).append("/").append(imagesNum);
        return title.toString();
    }

    /**
     * Converts a "yyyy-MM-dd HH:mm:ss" timestamp to month-day hour:minute form; when parsing fails
     * the exception is printed and null is returned, so the header gets a null title.
     */
    private String getShowDate(String createDate)
    {
        DateFormat sourceFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat destFormatter = new SimpleDateFormat("MM月dd日 HH:mm");
        Date date;
        String dateStr = null;
        try
        {
            date = sourceFormatter.parse(createDate);
            dateStr = destFormatter.format(date);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return dateStr;
    }

    private void showDeleteMenu()
    {
        ActionSheet sheet = ActionSheet.getInstance(this);
        int[] items = new int[]{R.string.delete, R.string.cancel};
        // The menu has two entries, with index 0 the action and index 1 cancel.
        sheet.setItems(items, 0, R.color.pop_items_menu_text_red, -1, -1);
        sheet.setListener(new ActionSheet.IListener()
        {
            @Override
            public void onItemClicked(int item, int resource)
            {
                // Any index other than 1 (cancel) counts as choosing delete, which still needs a
                // confirm dialog before the request is sent.
                if (1 != item)
                {
                    AlertDialogUtil.showMsgRightDialog(PersonalDiscoveryAct.this, getString(R.string.discovery_confirm_delete), getString(R.string.delete), new AlertDialogUtil.ConfirmListener()
                    {
                        @Override
                        public void success()
                        {
                            deleteOri(oriItem.getId());
                        }
                    });
                }
            }
        });
        sheet.show();
    }

    private void showReportMenu()
    {
        ActionSheet sheet = ActionSheet.getInstance(this);
        int[] items = new int[]{R.string.report, R.string.cancel};
        sheet.setItems(items, 0, R.color.pop_items_menu_text_red, -1, -1);
        sheet.setListener(new ActionSheet.IListener()
        {
            @Override
            public void onItemClicked(int item, int resource)
            {
                // Index 0 is report; reporting opens ReportAct only for a logged-in user,
                // otherwise a toast explains the missing permission.
                if (1 != item)
                {
                    if (Constants.hashLogin())
                    {
                        startActivity(ReportAct.newIntent(PersonalDiscoveryAct.this, oriItem.getId()));
                    }
                    else
                    {
                        showToast(R.string.tip_no_report_permission);
                    }
                }
            }
        });
        sheet.show();
    }

    private void setSocialActionView(DiscoveriesItem oriItem)
    {
        // 点赞、分享不分登录与否
        footerPraiseTV.setText(oriItem.getPraisecount() + "");
        footerShareTV.setText(oriItem.getSharecount() + "");
        // The praised flag is a string: "0" shows the plain icon, any other value shows the
        // praised icon.
        if ("0".equals(oriItem.getPraised()))
        {
            footerPraiseIV.setImageResource(R.mipmap.discoveries_item_footer_praise);
        }
        else
        {
            footerPraiseIV.setImageResource(R.mipmap.discoveries_item_footer_praised);
        }
        // Collect views exist only for items not owned by the viewer, matching initOptionsView.
        if (!Constants.isMyPublishedOri(oriItem.getUserid()))
        {
            footerCollectTV.setText(oriItem.getCollectcount() + "");
            if ("0".equals(oriItem.getCollected()))
            {
                footerCollectIV.setImageResource(R.mipmap.discoveries_item_footer_collect);
            }
            else
            {
                footerCollectIV.setImageResource(R.mipmap.discoveries_item_footer_collected);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        NBSEventTrace.onClickEvent(v);
        // Any footer tap stops audio first, so sharing or network calls do not run over playback.
        stopMediaPlay();
        switch (v.getId())
        {
            // Praise, collect and share each require login; a guest only sees a permission toast.
            case R.id.ll_published_originality_praise:
                if (Constants.hashLogin())
                {
                    praise(oriItem);
                }
                else
                {
                    showToast(R.string.tip_no_praise_permission);
                }
                break;
            case R.id.ll_published_originality_collect:
                if (Constants.hashLogin())
                {
                    collect(oriItem.getId());
                }
                else
                {
                    showToast(R.string.tip_no_collect_permission);
                }
                break;
            case R.id.ll_published_originality_share:
                if (Constants.hashLogin())
                {
                    SharePopView sharePopView = SharePopView.getInstance(this);
                    sharePopView.show(oriItem);
                }
                else
                {
                    showToast(R.string.tip_no_share_permission);
                }
                break;
        }
    }

    private void stopMediaPlay()
    {
        // Stops only when audio is actually playing and the display view exists, which excludes
        // image posts where displayView is null.
        if (mMediaPlay != null && mMediaPlay.isPlaying() && displayView != null)
        {
            mMediaPlay.stopPlay();
            displayView.setAudioImage(R.mipmap.icon_document_audio);
        }
    }

    private void praise(DiscoveriesItem item)
    {
        // Sends the current praised flag with the request; the local toggle happens only after the
        // server reports success.
        APIClient.praiseDiscoveryItem(item.getId(), item.getNickname(),
                item.getDescription(), item.getPraised(), new PraiseHandler());
    }

    /**
     * Toggles based on the local flag: with praised "0" and 5 praises the footer becomes 6 and the
     * flag "1"; a second success brings it back to 5 and "0".
     */
    private void praiseSuccess()
    {
        if ("1".equals(oriItem.getPraised()))
        {
            footerPraiseIV.setImageResource(R.mipmap.discoveries_item_footer_praise);
            oriItem.setPraisecount(oriItem.getPraisecount() - 1);
            footerPraiseTV.setText(oriItem.getPraisecount() + "");
            oriItem.setPraised("0");
        }
        else
        {
            footerPraiseIV.setImageResource(R.mipmap.discoveries_item_footer_praised);
            oriItem.setPraisecount(oriItem.getPraisecount() + 1);
            footerPraiseTV.setText(oriItem.getPraisecount() + "");
            oriItem.setPraised("1");
        }
    }

    private void collect(String id)
    {
        APIClient.collectDiscoveryItem(id, new CollectHandler());
    }

    /**
     * Same toggle as praiseSuccess, for the collect count and flag.
     */
    private void collectSuccess()
    {
        if ("1".equals(oriItem.getCollected()))
        {
            footerCollectIV.setImageResource(R.mipmap.discoveries_item_footer_collect);
            oriItem.setCollectcount(oriItem.getCollectcount() - 1);
            footerCollectTV.setText(oriItem.getCollectcount() + "");
            oriItem.setCollected("0");
        }
        else
        {
            oriItem.setCollectcount(oriItem.getCollectcount() + 1);
            footerCollectTV.setText(oriItem.getCollectcount() + "");
            footerCollectIV.setImageResource(R.mipmap.discoveries_item_footer_collected);
            oriItem.setCollected("1");
        }
    }

    private void deleteOri(String id)
    {
        APIClient.deletePublishedOriginality(id, new DeleteHandler());
    }

    /**
     * Returns RESULT_OK with "data" set to "delete" so the calling screen can tell the item was
     * removed, then closes.
     */
    private void deleteSuccess()
    {
        showToast(R.string.del_success);
        Intent intent = new Intent();
        intent.putExtra("data", "delete");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy()
    {
        // Audio is stopped before the activity is torn down, and the pending request is cancelled
        // and dropped so no handler callback updates a finished screen.
        stopMediaPlay();
        super.onDestroy();
        HttpHanderUtil.cancel(mHttpHandler);
        mHttpHandler = null;
    }

    /**
     * Handles the praise request reply; CollectHandler and DeleteHandler follow the same steps and
     * differ only in the success action.
     */
    private class PraiseHandler extends TextHttpResponseHandler
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Cancels whatever request was still pending before this one takes the shared slot.
            HttpHanderUtil.cancel(mHttpHandler);
            mHttpHandler = this;
            showLoadingView();
        }

        @Override
        public void onSuccess(int i, String s)
        {
            StringResponse response;
            // The loading view is hidden before parsing so it goes away on both the parse-error
            // and success paths.
            hideLoadingView();
            try
            {
                Gson mGson = new Gson();
                // Parses the body into StringResponse, then checkResponse validates it; any
                // exception here shows a data-format toast and leaves the item unchanged.
                response = NBSGsonInstrumentation.fromJson(mGson, s, StringResponse.class);
                ResponseUtil.checkResponse(response);
            }
            catch (Exception e)
            {
                LogUtils.w(e);
                showToast(R.string.tip_data_format_error);
                return;
            }
            // Only a successful response flips the local state; an unsuccessful one is silently
            // ignored.
            if (response.isSuccess())
            {
                praiseSuccess();
            }
        }

        /**
         * Network failure hides the loader, shows a request-error toast and logs the response
         * text.
         */
        @Override
        public void onFailure(Throwable throwable, String s)
        {
            hideLoadingView();
            showToast(R.string.tip_http_request_error);
            LogUtils.d(s);
        }

        @Override
        public void onFinish()
        {
            super.onFinish();
            // Clears the shared slot once this request ends, whatever its outcome.
            mHttpHandler = null;
        }
    }

    /**
     * Handles the collect request reply, toggling the collect state only when the server reports
     * success.
     */
    private class CollectHandler extends TextHttpResponseHandler
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            HttpHanderUtil.cancel(mHttpHandler);
            mHttpHandler = this;
            showLoadingView();
        }

        @Override
        public void onSuccess(int i, String s)
        {
            StringResponse response;
            hideLoadingView();
            try
            {
                Gson mGson = new Gson();
                // A parse or check failure shows the format-error toast and skips collectSuccess.
                response = NBSGsonInstrumentation.fromJson(mGson, s, StringResponse.class);
                ResponseUtil.checkResponse(response);
            }
            catch (Exception e)
            {
                LogUtils.w(e);
                showToast(R.string.tip_data_format_error);
                return;
            }
            if (response.isSuccess())
            {
                collectSuccess();
            }
        }

        @Override
        public void onFailure(Throwable throwable, String s)
        {
            hideLoadingView();
            showToast(R.string.tip_http_request_error);
            LogUtils.d(s);
        }

        @Override
        public void onFinish()
        {
            super.onFinish();
            mHttpHandler = null;
        }
    }

    /**
     * Handles the delete request reply; success closes the screen through deleteSuccess.
     */
    private class DeleteHandler extends TextHttpResponseHandler
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            HttpHanderUtil.cancel(mHttpHandler);
            mHttpHandler = this;
            showLoadingView();
        }

        @Override
        public void onSuccess(int i, String s)
        {
            StringResponse response;
            hideLoadingView();
            try
            {
                Gson mGson = new Gson();
                response = NBSGsonInstrumentation.fromJson(mGson, s, StringResponse.class);
                ResponseUtil.checkResponse(response);
            }
            catch (Exception e)
            {
                LogUtils.w(e);
                showToast(R.string.tip_data_format_error);
                return;
            }
            if (response.isSuccess())
            {
                // Finishing the activity here means no further footer updates follow a successful
                // delete.
                deleteSuccess();
            }
        }

        @Override
        public void onFailure(Throwable throwable, String s)
        {
            hideLoadingView();
            LogUtils.d(s);
            showToast(R.string.tip_http_request_error);
        }

        @Override
        public void onFinish()
        {
            super.onFinish();
            mHttpHandler = null;
        }
    }

    /**
     * Pages one PicShowItemView per content entry, each built from that entry's URL resolved
     * through imageService.
     */
    private class ImageAdapter extends PagerAdapter
    {
        @Override
        public View instantiateItem(ViewGroup container, int position)
        {
            String content = mContent.get(position).getUrl();
            content = imageService.getImageUrl(content, oriItem.getNickname());
            PicShowItemView item = new PicShowItemView(container.getContext(), content, null);
            // Added at full size so each image fills the pager page.
            container.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return item;
        }

        /**
         * Returns POSITION_UNCHANGED only when the page's view has a non-empty URL found in
         * mContent; every other case returns POSITION_NONE, which makes the pager rebuild that
         * page when notified of a change.
         */
        @Override
        public int getItemPosition(Object object)
        {
            if (mContent != null)
            {
                if (object instanceof PicShowItemView)
                {
                    PicShowItemView tableRow = (PicShowItemView) object;
                    if (!TextUtils.isEmpty(tableRow.getUrl()) && mContent.contains(tableRow.getUrl()))
                    {
                        return POSITION_UNCHANGED;
                    }
                }
            }
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // The view returned by instantiateItem is the page key, so it is removed directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount()
        {
            // Zero pages when there is no content list.
            return mContent != null ? mContent.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View v, Object obj)
        {
            // Matching by identity works because instantiateItem returns the view itself as the
            // page object.
            return v == obj;
        }
    }

    /**
     * Toggles audio playback for audio posts and swaps the display icon to match.
     */
    private class AudioPlayListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            NBSEventTrace.onClickEvent(v);
            if (mMediaPlay.isPlaying())
            {
                mMediaPlay.stopPlay();
                displayView.setAudioImage(R.mipmap.icon_document_audio);
            }
            else
            {
                // Plays the first content entry's URL; an empty URL leaves playback and the icon
                // unchanged.
                String path = oriItem.getContent().get(0).getUrl();
                if (!TextUtils.isEmpty(path))
                {
                    mMediaPlay.startPlay(path);
                    displayView.setAudioImage(R.mipmap.icon_document_audio_playing);
                }
            }
        }
    }
}
