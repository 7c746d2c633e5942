/*
 * Renders a list of collected discovery items and picks a row layout from each item's creation
 * type: single image, audio, video, text, or several images. It also binds each row's header,
 * praise, collect and share controls. Praise and share clicks call the server through APIClient,
 * and only on a success response do they update the item and the row in place. The collect control
 * and the header menu pass the item to IRightMenu, which is called without a null check, so it
 * must be set through setIRightMenu first. Media views forward clicks to the listener from
 * setClickListener, and the optional Listener tells audio rows which item is playing.
 */
package com.pelrenia.originalitytreasure.ui.main.mine.collection;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.DiscoveriesItem;
import com.pelrenia.originalitytreasure.oss.ImageService;
import com.pelrenia.originalitytreasure.ui.main.discoveries.MyDiscoveriesAct;
import com.pelrenia.originalitytreasure.ui.main.discoveries.SharePopView;
import com.pelrenia.originalitytreasure.util.ActionSheet;
import com.pelrenia.originalitytreasure.util.DisplayImageOptionsUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.widget.ExpandableTextView;

public class MyCollectionsAdapter extends BaseAdapter<DiscoveriesItem> implements View.OnClickListener {
    /**
     * Cast from the constructor argument, so the adapter only works inside a BaseActivity. It
     * shows toasts and the loading view, starts activities and anchors the share and menu popups.
     */
    private BaseActivity context;
    /**
     * Receives un-collect requests from the collect footer and the header menu; both call sites
     * pass false.
     */
    private IRightMenu iRightMenu;
    /**
     * Shared by the image, audio and video views. Their tag holds the DiscoveriesItem, or a clone
     * carrying the clicked image index, so the listener can tell what was tapped.
     */
    private View.OnClickListener mClickLis;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private ImageService imageService;
    /**
     * Playback state source read while binding audio rows; it may be null, and then every audio
     * row shows the idle icon.
     */
    private Listener mLis;

    /**
     * A context that is not a BaseActivity throws ClassCastException here. imageService is
     * initialised before any row is bound because getItemView builds every avatar and image URL
     * through it.
     */
    public MyCollectionsAdapter(Context context) {
        super(context);
        this.context = (BaseActivity) context;
        imageService = new ImageService();
        imageService.init();

        imageLoader = ImageLoader.getInstance();
        options = DisplayImageOptionsUtil.imageOptions;
    }

    /**
     * The listener is attached while rows are bound, so rows already on screen keep the old one
     * until they are bound again.
     */
    public void setClickListener(View.OnClickListener clickLis) {
        this.mClickLis = clickLis;
    }

    public void setListener(Listener lis) {
        mLis = lis;
    }

    @Override
    public int getItemResource(int viewType) {
        // A view type that none of the four cases match keeps this layout, which is the one the
        // TYPE_PICS branch of getItemView reads its three thumbnails from.
        int layoutId = R.layout.item_published_ori_images;

        switch (viewType) {
            case Constants.TYPE_PIC:
                layoutId = R.layout.item_published_ori_image;
                break;
            case Constants.TYPE_AUDIO:
                layoutId = R.layout.item_published_ori_audio;
                break;
            case Constants.TYPE_VIDEO:
                layoutId = R.layout.item_published_ori_video;
                break;
            case Constants.TYPE_TXT:
                layoutId = R.layout.item_published_ori_text;
                break;

        }
        return layoutId;
    }

    @Override
    public View getItemView(int position, View convertView, final ViewHolder holder) {
        final DiscoveriesItem item = getItem(position);

        // 头像
        ImageView avatarIV = (ImageView) holder.getView(R.id.iv_discoveries_item_header_avatar);
        // An empty head photo shows the bundled avatar; otherwise the stored value is turned into
        // a full URL by imageService before loading.
        if (TextUtils.isEmpty(item.getHeadphoto())) {
            avatarIV.setImageResource(R.mipmap.discoveries_item_avatar);
        } else {
            String headPhotoUrl = item.getHeadphoto();
            headPhotoUrl = imageService.getHeadPhotoUrl(headPhotoUrl);

            imageLoader.displayImage(headPhotoUrl, avatarIV, options);
        }
        // onClick reads this Integer tag back to find the item for the avatar and menu clicks.
        avatarIV.setTag(position);
        avatarIV.setOnClickListener(this);

        // 用户名
        TextView nameTV = (TextView) holder.getView(R.id.tv_discoveries_item_header_name);
        nameTV.setText(item.getNickname());

        // 时间
        TextView dateTV = (TextView) holder.getView(R.id.tv_discoveries_item_header_time);
        dateTV.setText(item.getCtime());

        // 菜单
        ImageView menuIV = (ImageView) holder.getView(R.id.iv_discoveries_item_header_menu);
        menuIV.setTag(position);
        menuIV.setOnClickListener(this);

        // 点赞
        final ImageView praiseIV = (ImageView) holder.getView(R.id.iv_discoveries_item_footer_praise);
        // Only the exact string "0" counts as not praised; any other value, including null, shows
        // the praised icon.
        if ("0".equals(item.getPraised())) { // 未赞
            praiseIV.setImageResource(R.mipmap.discoveries_item_footer_praise);
        } else { // 已赞
            praiseIV.setImageResource(R.mipmap.discoveries_item_footer_praised);
        }
        // Logged-out users always see the unpraised icon, whatever the stored flag says.
        if (!Constants.hashLogin()) { // 未登录
            praiseIV.setImageResource(R.mipmap.discoveries_item_footer_praise);
        }

        final TextView praiseTV = (TextView) holder.getView(R.id.tv_discoveries_item_footer_praise);
        // The count is turned into a string so setText receives text; an int argument would be
        // read as a resource id.
        praiseTV.setText("" + item.getPraisecount());

        LinearLayout praiseLL = (LinearLayout) holder.getView(R.id.ll_discoveries_item_footer_praise);
        praiseLL.setTag(position);
        // A logged-out user gets a toast and no request. Otherwise the item's current praised flag
        // goes to the server, and the response decides the new state.
        praiseLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                if (!Constants.hashLogin()) {
                    context.showToast(R.string.tip_no_praise_permission);
                    return;
                }

                APIClient.praiseDiscoveryItem(item.getId(), Constants.getUserInfo().getNickName(),
                        item.getDescription(), item.getPraised(), new TextHttpResponseHandler() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                // The loading view stays up for the whole request; onFinish hides
                                // it after either success or failure.
                                context.showLoadingView();
                            }

                            @Override
                            public void onSuccess(int statusCode, String content) {
                                try {
                                    Gson gson = new Gson();
                                    StringResponse response = NBSGsonInstrumentation.fromJson(gson, content, StringResponse.class);
                                    ResponseUtil.checkResponse(response);

                                    // On success the local state is toggled: a flag of "1" lowers
                                    // the count and sets "0", anything else raises it and sets
                                    // "1". Example: count 5 with flag "0" becomes 6 with flag "1".
                                    if (response.isSuccess()) {
                                        if ("1".equals(item.getPraised())) {
                                            praiseIV.setImageResource(R.mipmap.discoveries_item_footer_praise);
                                            item.setPraisecount(item.getPraisecount() - 1);
                                            praiseTV.setText("" + item.getPraisecount());
                                            item.setPraised("0");
                                        } else {
                                            praiseIV.setImageResource(R.mipmap.discoveries_item_footer_praised);
                                            item.setPraisecount(item.getPraisecount() + 1);
                                            praiseTV.setText("" + item.getPraisecount());
                                            item.setPraised("1");
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any exception from parsing or from the response check lands
                                    // here, and the user sees a data format error instead of a
                                    // crash.
                                    LogUtils.w(e);
                                    context.showToast(R.string.tip_data_format_error);
                                }
                            }

                            @Override
                            public void onFailure(Throwable error, String content) {
                                LogUtils.d(content);
                                context.showToast(R.string.tip_http_request_error);
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                context.hideLoadingView();
                            }
                        });
            }
        });

        // 收藏
        final ImageView collectIV = (ImageView) holder.getView(R.id.iv_discoveries_item_footer_collect);
        // The same rules as the praise icon: only "0" is uncollected, and logged-out users always
        // see the uncollected icon.
        if ("0".equals(item.getCollected())) { // 未收藏
            collectIV.setImageResource(R.mipmap.discoveries_item_footer_collect);
        } else { // 已收藏
            collectIV.setImageResource(R.mipmap.discoveries_item_footer_collected);
        }
        if (!Constants.hashLogin()) { // 未登录
            collectIV.setImageResource(R.mipmap.discoveries_item_footer_collect);
        }

        TextView collectTV = (TextView) holder.getView(R.id.tv_discoveries_item_footer_collect);
        collectTV.setText("" + item.getCollectcount());

        LinearLayout collectLL = (LinearLayout) holder.getView(R.id.ll_discoveries_item_footer_collect);
        collectLL.setTag(position);
        // Users cannot collect their own posts, so the control is hidden. Otherwise it is shown
        // again, because a recycled row may have hidden it, and it asks IRightMenu to un-collect
        // with no login check.
        if (Constants.isMyPublishedOri(item.getUserid())) {
            collectLL.setVisibility(View.GONE);
        } else {
            collectLL.setVisibility(View.VISIBLE);
            collectLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTrace.onClickEvent(v);
                    iRightMenu.operateDiscovery(item, false);
                }
            });
        }

        LinearLayout shareLL = (LinearLayout) holder.getView(R.id.ll_discoveries_item_footer_share);
        final TextView shareTV = (TextView) holder.getView(R.id.tv_discoveries_item_footer_share);
        shareTV.setText("" + item.getSharecount());
        shareLL.setTag(position);
        // Sharing needs a login. The shared SharePopView is shown for this item, and only a
        // completed share is reported to the server with the result string it passes back.
        shareLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                if (!Constants.hashLogin()) {
                    context.showToast(R.string.tip_no_share_permission);
                    return;
                }

                SharePopView sharePopView = SharePopView.getInstance(context);
                sharePopView.show(item);
                sharePopView.setShareListener(new SharePopView.IShareListener() {
                    @Override
                    public void shareCancel(String shareResult) {
                        LogUtils.i(shareResult);
                    }

                    @Override
                    public void shareError(String shareResult) {
                        LogUtils.i(shareResult);
                    }

                    @Override
                    public void shareComplete(String shareResult) {
                        // Cancel and error results are only logged. On a completed share the count
                        // rises by one only after the server confirms, and failures are logged
                        // without a toast.
                        APIClient.shareDiscoveryItem(shareResult, new TextHttpResponseHandler() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                context.showLoadingView();
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                context.hideLoadingView();
                            }

                            @Override
                            public void onSuccess(int statusCode, String content) {
                                try {
                                    Gson gson = new Gson();
                                    StringResponse response = NBSGsonInstrumentation.fromJson(gson, content, StringResponse.class);
                                    ResponseUtil.checkResponse(response);

                                    if (response.isSuccess()) {
                                        context.showToast(R.string.option_success);

                                        item.setSharecount(item.getSharecount() + 1);
                                        shareTV.setText("" + item.getSharecount());
                                    }
                                } catch (Exception e) {
                                    LogUtils.w(e);
                                }
                            }

                            @Override
                            public void onFailure(Throwable error, String content) {
                                LogUtils.d(content);
                            }
                        });
                    }
                });
            }
        });

        // 标题
        if (Constants.TYPE_AUDIO != Constants.getType(item.getCreationtype())) {
            TextView titleTV = (TextView) holder.getView(R.id.item_published_ori_title);
            titleTV.setVisibility(View.VISIBLE);
            titleTV.setText(item.getDescription());
        }

        // ---- 不同类型UI加载 ----
        switch (getItemViewType(position)) {
            case Constants.TYPE_PIC:
                // 一张图片
                ImageView imageView = (ImageView) holder.getView(R.id.iv_item_published_ori_image);
                // Clearing first stops a recycled view from showing the previous row's image while
                // the new one loads.
                imageView.setImageDrawable(null);

                String imageUrl = item.getContent().get(0).getUrl();
                imageUrl = imageService.getImageUrl(imageUrl, item.getNickname());
                imageLoader.displayImage(imageUrl, imageView, options);

                imageView.setTag(item);
                imageView.setOnClickListener(mClickLis);
                break;
            case Constants.TYPE_AUDIO:
                // 录音
                TextView audioNameTV = (TextView) holder.getView(R.id.tv_item_published_ori_audio_name);
                audioNameTV.setText(item.getDescription());

                ImageView audioIV = (ImageView) holder.getView(R.id.iv_item_published_ori_audio_play);
                String location = item.getContent().get(0).getUrl();
                // The playing icon is shown only if the listener exists and reports playback, the
                // ids match, and either a non-empty md5 or a non-empty content URL matches the
                // listener's. Example: same id, empty md5 and equal URLs give the playing icon.
                if (mLis != null && mLis.isPlay() && item.getId().equals(mLis.getId())
                        && ((!TextUtils.isEmpty(item.getMd5()) && item.getMd5().equals(mLis.getMd5()))
                        || (!TextUtils.isEmpty(location) && location.equals(mLis.getPlayUrl())))) {
                    audioIV.setImageResource(R.mipmap.icon_document_audio_playing);
                } else {
                    audioIV.setImageResource(R.mipmap.icon_document_audio);
                }
                audioIV.setTag(item);
                audioIV.setOnClickListener(mClickLis);

                break;
            case Constants.TYPE_VIDEO:
                // 录像、链接
                ImageView imageView1 = (ImageView) holder.getView(R.id.iv_item_published_ori_video_thumbnail);

                ImageView webIV = (ImageView) holder.getView(R.id.iv_item_published_ori_web_video_thumbnail);
                String thumbnail = item.getContent().get(0).getThumbnail();
                // Spaces are stripped before the check. An empty thumbnail shows the web video
                // icon, and a non-empty one hides that icon and loads the thumbnail.
                thumbnail = thumbnail.replace(" ", "");
                if(TextUtils.isEmpty(thumbnail)){
                    webIV.setImageResource(R.mipmap.icon_video_from_web);
                    webIV.setVisibility(View.VISIBLE);
                }else {
                    webIV.setVisibility(View.INVISIBLE);
                    imageLoader.displayImage(thumbnail, imageView1, options);
                }

                imageView1.setTag(item);
                imageView1.setOnClickListener(mClickLis);
                break;

            case Constants.TYPE_TXT:
                // 文档
                if (TextUtils.isEmpty(item.getDescription())) {
                    TextView titleTV1 = (TextView) holder.getView(R.id.item_published_ori_title);
                    titleTV1.setVisibility(View.GONE);
                } else {
                    TextView titleTV1 = (TextView) holder.getView(R.id.item_published_ori_title);
                    titleTV1.setText(item.getDescription());
                }

                String remark = item.getContent().get(0).getRemark();
                // An empty remark falls back to a placeholder string, so the expandable view never
                // shows blank text.
                if(TextUtils.isEmpty(remark)){
                    remark = mContext.getString(R.string.tip_text_dis_no_content);
                }
                ExpandableTextView textTV = (ExpandableTextView) holder.getView(R.id.expand_text_view);
                // The item's playing flag doubles as the expanded state for text rows. The change
                // listener writes it back, so expansion survives scrolling and recycling.
                textTV.setText(remark, item.isPlaying());
                textTV.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
                    @Override
                    public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                        item.setIsPlaying(isExpanded);
                    }
                });

                LinearLayout textOriAllLL = (LinearLayout) holder.getView(R.id.ll_discoveries_item_footer_expand_collapse);
                textOriAllLL.setVisibility(View.VISIBLE); // 显示“切换展开和收缩的布局”
                break;

            case Constants.TYPE_PICS:
                // 多张图片
                ImageView firstIV = (ImageView) holder.getView(R.id.iv_item_published_ori_image_first);
                firstIV.setImageDrawable(null);
                firstIV.setTag(item);
                firstIV.setOnClickListener(mClickLis);

                String firstUrl = item.getContent().get(0).getUrl();
                firstUrl = imageService.getImageUrl(firstUrl, item.getNickname());
                imageLoader.displayImage(firstUrl, firstIV, options);

                ImageView secondIV = (ImageView) holder.getView(R.id.iv_item_published_ori_image_second);
                secondIV.setImageDrawable(null);
                // The second and third thumbnails each get a clone tagged with their image index,
                // 1 and 2, so the click listener knows which image was tapped without changing the
                // shared item.
                DiscoveriesItem secondImageItem = (DiscoveriesItem) item.clone();
                secondImageItem.setClickedImageId(1);
                secondIV.setTag(secondImageItem);
                secondIV.setOnClickListener(mClickLis);

                String secondUrl = item.getContent().get(1).getUrl();
                secondUrl = imageService.getImageUrl(secondUrl, item.getNickname());
                imageLoader.displayImage(secondUrl, secondIV, options);

                ImageView thirdIV = (ImageView) holder.getView(R.id.iv_item_published_ori_image_third);
                thirdIV.setImageDrawable(null);

                View thirdParentView = (View) thirdIV.getParent();
                // Reset to visible first, because an earlier binding of this recycled row may have
                // hidden it.
                thirdParentView.setVisibility(View.VISIBLE);

                // The third slot shows an image only when the count is above 2 and the third URL
                // is non-empty. Otherwise its parent turns INVISIBLE and keeps its space, so a
                // count of 2 leaves an empty third cell.
                if (item.getCount() > 2) {
                    if (!TextUtils.isEmpty(item.getContent().get(2).getUrl())) {
                        DiscoveriesItem thirdImageItem = (DiscoveriesItem) item.clone();
                        thirdImageItem.setClickedImageId(2);
                        thirdIV.setTag(thirdImageItem);
                        thirdIV.setOnClickListener(mClickLis);

                        String thirdUrl = item.getContent().get(2).getUrl();
                        thirdUrl = imageService.getImageUrl(thirdUrl, item.getNickname());
                        imageLoader.displayImage(thirdUrl, thirdIV, options);
                    } else {
                        View parentView = (View) thirdIV.getParent();
                        parentView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    View parentView = (View) thirdIV.getParent();
                    parentView.setVisibility(View.INVISIBLE);
                }
                break;
        }

        return convertView;

    }

    @Override
    public int getViewTypeCount() {
        // ListView needs each getItemViewType result to fall between 0 and 7, so creation type
        // values must stay in that range.
        return 8;
    }

    @Override
    public int getItemViewType(int position) {
        // The creation type string is used directly as the view type; a null or non-numeric value
        // throws NumberFormatException.
        return Integer.parseInt(getItem(position).getCreationtype());
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        // Only the avatar and menu views use this listener, and both store an Integer position in
        // their tag before it is unboxed here.
        int position = (int) v.getTag();
        final DiscoveriesItem discoveriesItem = getItem(position);
        switch (v.getId()) {
            case R.id.iv_discoveries_item_header_avatar:
                // 点击头像
                context.startActivity(MyDiscoveriesAct.newIntent(context, discoveriesItem.getUserid(), discoveriesItem.getNickname(), discoveriesItem.getHeadphoto()));
                break;
            case R.id.iv_discoveries_item_header_menu:
                // 点击菜单
                ActionSheet actionMenuSheet = ActionSheet.getInstance(context);
                // Two entries are offered, un-collect and cancel, and the listener below treats
                // key 1 as cancel.
                actionMenuSheet.setItems(new int[]{R.string.cancel_collect, R.string.cancel}, 0, R.color.pop_items_menu_text_red, -1, -1);
                actionMenuSheet.setListener(new ActionSheet.IListener() {
                    @Override
                    public void onItemClicked(int key, int selected) {
                        // 除“取消”外都执行取消收藏
                        if (1 != key) {
                            iRightMenu.operateDiscovery(discoveriesItem, false);
                        }
                    }
                });
                actionMenuSheet.show();
                break;
        }
    }

    /**
     * Must be called before a collect footer or menu un-collect click, since both call this
     * callback without a null check.
     */
    public void setIRightMenu(IRightMenu iRightMenu) {
        this.iRightMenu = iRightMenu;
    }

    /**
     * isCollect tells the handler which way to change the item's collected state; every call from
     * this adapter passes false.
     */
    public interface IRightMenu {
        void operateDiscovery(DiscoveriesItem item, boolean isCollect);
    }

    /**
     * Describes the current audio playback. getId, getMd5, getPlayUrl and isPlay drive the audio
     * row's icon, and getTime is not read here.
     */
    public interface Listener {
        String getId();

        String getMd5();

        String getPlayUrl();

        boolean isPlay();

        String getTime();
    }
}
