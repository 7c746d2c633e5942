/*
 * Binds feed entries of DiscoveriesItem to list rows: it picks a layout per creation type, then
 * fills a shared header (avatar, name, time, menu), a footer (praise, collect, share) and a body
 * that depends on the type. Footer taps call APIClient. Only when the parsed StringResponse
 * reports success does the code flip the item's flag and count in place and update the views
 * captured at bind time; the hosting BaseActivity's loading view is shown around each request.
 * Header taps reach this adapter's own onClick through a position tag, while media taps go to the
 * outside click listener with the item as tag. Audio play state comes from the Listener, and a
 * delete or report chosen in the row menu is handed to IRightMenu.
 */
package com.pelrenia.originalitytreasure.ui.main.discoveries;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.api.response.StringResponse;
import com.pelrenia.originalitytreasure.base.BaseActivity;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.DiscoveriesItem;
import com.pelrenia.originalitytreasure.multimedia.VideoPlayerAct;
import com.pelrenia.originalitytreasure.oss.ImageService;
import com.pelrenia.originalitytreasure.util.ActionSheet;
import com.pelrenia.originalitytreasure.util.AlertDialogUtil;
import com.pelrenia.originalitytreasure.util.DisplayImageOptionsUtil;
import com.pelrenia.uimodule.util.LogUtils;
import com.pelrenia.uimodule.util.ResponseUtil;
import com.pelrenia.uimodule.widget.ExpandableTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DiscoveriesAdapter extends BaseAdapter<DiscoveriesItem> implements View.OnClickListener {
    /**
     * Host activity used for toasts, the loading view and starting activities; the constructor
     * casts the passed Context to BaseActivity, so any other Context throws ClassCastException.
     */
    private BaseActivity context;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * Handler for media views (single image, audio play button, video thumbnail, multi-image
     * slots); unlike the header views, those views carry a DiscoveriesItem or a clone of it as
     * their tag, not a position.
     */
    private View.OnClickListener mClickLis;
    /**
     * Source of audio playback state; while it is null every audio row shows the idle icon.
     */
    private Listener mLis;

    /**
     * One ImageService per adapter, initialised once in the constructor before any row is bound,
     * and used to turn stored paths into URLs for avatars, images and thumbnails.
     */
    private ImageService imageService;

    public DiscoveriesAdapter(Context context) {
        super(context);
        this.context = (BaseActivity) context;
        imageService = new ImageService();
        imageService.init();
        imageLoader = ImageLoader.getInstance();
        // The same display options object is shared by every image load in every row.
        options = DisplayImageOptionsUtil.imageOptions;
    }

    /**
     * Each bind attaches the current value to the media views, so rows bound before this call keep
     * the earlier handler until they are bound again.
     */
    public void setClickListener(View.OnClickListener clickLis) {
        this.mClickLis = clickLis;
    }

    /**
     * Setting the listener does not rebind rows; the audio icons reflect it on their next bind.
     */
    public void setListener(Listener lis) {
        this.mLis = lis;
    }

    /**
     * Maps a view type to its row layout: four single-kind types have their own layout, and every
     * other value, including the multi-image type, falls to the multi-image layout.
     */
    @Override
    public int getItemResource(int viewType) {
        int itemResource;
        switch (viewType) {
            case Constants.TYPE_PIC:
                itemResource = R.layout.item_published_ori_image;
                break;
            case Constants.TYPE_AUDIO:
                itemResource = R.layout.item_published_ori_audio;
                break;
            case Constants.TYPE_VIDEO:
                itemResource = R.layout.item_published_ori_video;
                break;
            case Constants.TYPE_TXT:
                itemResource = R.layout.item_published_ori_text;
                break;
            default:
                itemResource = R.layout.item_published_ori_images;
                break;
        }
        return itemResource;
    }

    /**
     * Drops the seconds by parsing with the first pattern and re-emitting with the second; a value
     * that fails to parse is returned unchanged, so the row still shows the raw text.
     * DateFormat.parse may stop before the end of the text, so characters after the seconds are
     * ignored rather than rejected.
     */
    private String formatCTime(String cTime) {

        SimpleDateFormat sourceFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat destFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date sourceDate;
        try {
            sourceDate = sourceFormatter.parse(cTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return cTime;
        }
        cTime = destFormatter.format(sourceDate);
        return cTime;
    }

    /**
     * Sets every icon, text, visibility and listener again on each call because rows are reused,
     * so whatever one item's branch changed must not carry over to the next item shown in the same
     * row.
     */
    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        final DiscoveriesItem item = getItem(position);

        ImageView avatarIV = holder.getView(R.id.iv_discoveries_item_header_avatar);
        // An empty or null headphoto falls back to the bundled avatar, so a reused row never keeps
        // the previous author's picture.
        if (!TextUtils.isEmpty(item.getHeadphoto())) {
            String headPhotoUrl = item.getHeadphoto();
            headPhotoUrl = imageService.getHeadPhotoUrl(headPhotoUrl);
            imageLoader.displayImage(headPhotoUrl, avatarIV, options);
        } else {
            avatarIV.setImageResource(R.mipmap.discoveries_item_avatar);
        }
        // The position tag is read back in onClick to find the item; the menu icon below is tagged
        // the same way.
        avatarIV.setTag(position);
        avatarIV.setOnClickListener(this);

        TextView nameTV = holder.getView(R.id.tv_discoveries_item_header_name);
        nameTV.setText(item.getNickname());

        TextView dateTV = holder.getView(R.id.tv_discoveries_item_header_time);
        String showCTime = formatCTime(item.getCtime());
        dateTV.setText(showCTime);

        ImageView menuIV = holder.getView(R.id.iv_discoveries_item_header_menu);
        menuIV.setTag(position);
        menuIV.setOnClickListener(this);

        final ImageView praiseIV = holder.getView(R.id.iv_discoveries_item_footer_praise);
        // The unpraised icon shows only when the flag is exactly "0"; any other value, null
        // included, shows the praised icon.
        if ("0".equals(item.getPraised())) {
            praiseIV.setImageResource(R.mipmap.discoveries_item_footer_praise);
        } else {
            praiseIV.setImageResource(R.mipmap.discoveries_item_footer_praised);
        }
        // Logged-out users always see the unpraised icon, whatever the item's flag says.
        if (!Constants.hashLogin()) {
            praiseIV.setImageResource(R.mipmap.discoveries_item_footer_praise);
        }

        final TextView praiseTV = holder.getView(R.id.tv_discoveries_item_footer_praise);
        praiseTV.setText(item.getPraisecount() + "");

        LinearLayout praiseLL = holder.getView(R.id.ll_discoveries_item_footer_praise);
        praiseLL.setTag(position);
        praiseLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Constants.hashLogin()) {
                    context.showToast(R.string.tip_no_praise_permission);
                    return;
                }
                // Sends the item's current praised flag. The handler reads only isSuccess from the
                // reply, so the new state is worked out locally by flipping that flag.
                APIClient.praiseDiscoveryItem(item.getId(), Constants.getUserInfo().getNickName(), item.getDescription(), item.getPraised(),
                        new TextHttpResponseHandler() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                context.showLoadingView();
                            }

                            @Override
                            public void onSuccess(int statusCode, String content) {
                                try {
                                    StringResponse response = new Gson().fromJson(content, StringResponse.class);
                                    ResponseUtil.checkResponse(response);
                                    if (response.isSuccess()) {
                                        // Only "1" counts as praised here: with count 5 and flag
                                        // "1" a success gives count 4 and flag "0"; with flag "0"
                                        // it gives 6 and "1".
                                        if ("1".equals(item.getPraised())) {
                                            praiseIV.setImageResource(R.mipmap.discoveries_item_footer_praise);
                                            item.setPraisecount(item.getPraisecount() - 1);
                                            praiseTV.setText(item.getPraisecount() + "");
                                            item.setPraised("0");
                                        } else {
                                            praiseIV.setImageResource(R.mipmap.discoveries_item_footer_praised);
                                            item.setPraisecount(item.getPraisecount() + 1);
                                            praiseTV.setText(item.getPraisecount() + "");
                                            item.setPraised("1");
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any exception from parsing or checking the reply lands here;
                                    // the item and its views stay as they were.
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
                                // Pairs with showLoadingView in onPreExecute; the library calls
                                // onFinish after both success and failure, so the loading view is
                                // always hidden.
                                context.hideLoadingView();
                            }
                        });
            }
        });

        final ImageView collectIV = holder.getView(R.id.iv_discoveries_item_footer_collect);
        // Same icon rule as praise: only "0" shows the uncollected icon, and being logged out
        // forces it.
        if ("0".equals(item.getCollected())) {
            collectIV.setImageResource(R.mipmap.discoveries_item_footer_collect);
        } else {
            collectIV.setImageResource(R.mipmap.discoveries_item_footer_collected);
        }
        if (!Constants.hashLogin()) {
            collectIV.setImageResource(R.mipmap.discoveries_item_footer_collect);
        }

        final TextView collectTV = holder.getView(R.id.tv_discoveries_item_footer_collect);
        collectTV.setText(item.getCollectcount() + "");

        LinearLayout collectLL = holder.getView(R.id.ll_discoveries_item_footer_collect);
        collectLL.setTag(position);
        // Own entries hide the collect control. The click listener is set only in the other
        // branch; a listener left on a reused row from an earlier bind cannot be reached while the
        // view is GONE.
        if (Constants.isMyPublishedOri(item.getUserid())) {
            collectLL.setVisibility(View.GONE);
        } else {
            collectLL.setVisibility(View.VISIBLE);
            collectLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Constants.hashLogin()) {
                        context.showToast(R.string.tip_no_collect_permission);
                        return;
                    }
                    // Only the item id is sent; on success the direction of the change comes from
                    // the local collected flag.
                    APIClient.collectDiscoveryItem(item.getId(), new TextHttpResponseHandler() {
                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            context.showLoadingView();
                        }

                        @Override
                        public void onSuccess(int statusCode, String content) {
                            try {
                                StringResponse response = new Gson().fromJson(content, StringResponse.class);
                                ResponseUtil.checkResponse(response);
                                if (response.isSuccess()) {
                                    // Same flip as praise: count 3 with flag "1" becomes 2 with
                                    // flag "0", and the reverse adds one.
                                    if ("1".equals(item.getCollected())) {
                                        item.setCollectcount(item.getCollectcount() - 1);
                                        collectTV.setText(item.getCollectcount() + "");
                                        collectIV.setImageResource(R.mipmap.discoveries_item_footer_collect);
                                        item.setCollected("0");
                                    } else {
                                        item.setCollectcount(item.getCollectcount() + 1);
                                        collectTV.setText(item.getCollectcount() + "");
                                        collectIV.setImageResource(R.mipmap.discoveries_item_footer_collected);
                                        item.setCollected("1");
                                    }
                                }
                            } catch (Exception e) {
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
        }

        LinearLayout shareLL = holder.getView(R.id.ll_discoveries_item_footer_share);
        final TextView shareTV = holder.getView(R.id.tv_discoveries_item_footer_share);
        shareTV.setText(item.getSharecount() + "");
        shareLL.setTag(position);
        shareLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Constants.hashLogin()) {
                    context.showToast(R.string.tip_no_share_permission);
                    return;
                }

                SharePopView sharePopView = SharePopView.getInstance(context);
                sharePopView.show(item);
                // The server is told only when sharing completes; cancel and error are just logged
                // with the platform name.
                sharePopView.setShareListener(new SharePopView.IShareListener() {

                    @Override
                    public void shareCancel(String platform) {
                        LogUtils.i(platform);
                    }

                    @Override
                    public void shareError(String platform) {
                        LogUtils.i(platform);
                    }

                    @Override
                    public void shareComplete(String platform) {
                        APIClient.shareDiscoveryItem(platform, new TextHttpResponseHandler() {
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
                                    StringResponse response = new Gson().fromJson(content, StringResponse.class);
                                    ResponseUtil.checkResponse(response);
                                    // A success adds one to the share count, e.g. 7 becomes 8. A
                                    // non-success reply or a request failure changes nothing and
                                    // shows no toast, unlike praise and collect.
                                    if (response.isSuccess()) {
                                        context.showToast(R.string.option_success);
                                        item.setSharecount(item.getSharecount() + 1);
                                        shareTV.setText(item.getSharecount() + "");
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

        // The title is shown for every type except audio, whose description goes in the audio
        // row's own label instead; the text case below may hide it again when the description is
        // empty.
        if (Constants.TYPE_AUDIO != Constants.getType(item.getCreationtype())) {
            TextView titleTV = holder.getView(R.id.item_published_ori_title);
            titleTV.setVisibility(View.VISIBLE);
            titleTV.setText(item.getDescription());
        }

        // Each case looks up ids from the layout that getItemResource gave this same view type, so
        // the case and the layout must stay in step.
        switch (getItemViewType(position)) {
            case Constants.TYPE_PIC:
                ImageView imageIV = holder.getView(R.id.iv_item_published_ori_image);
                // Clearing first stops a reused row from showing the previous item's image while
                // the new one loads.
                imageIV.setImageDrawable(null);
                // Requires the content list to have at least one entry; the audio, video and text
                // cases below read index 0 as well.
                String imageUrl = item.getContent().get(0).getUrl();
                imageUrl = imageService.getImageUrl(imageUrl, item.getNickname());
                imageLoader.displayImage(imageUrl, imageIV, options);
                imageIV.setTag(item);
                imageIV.setOnClickListener(mClickLis);
                break;
            case Constants.TYPE_AUDIO:
                //标签
                TextView audioNameTV = holder.getView(R.id.tv_item_published_ori_audio_name);
                audioNameTV.setText(item.getDescription());

                ImageView audioPlayIV = holder.getView(R.id.iv_item_published_ori_audio_play);
                String location = item.getContent().get(0).getUrl();
                // && binds tighter than ||, so the row shows as playing only when a listener
                // exists, it reports playing and the ids match, and then either both md5 values
                // match with the item's md5 non-empty, or the first content URL is non-empty and
                // equals the play URL.
                if (mLis != null && mLis.isPlay()
                        && item.getId().equals(mLis.getId())
                        && (!TextUtils.isEmpty(item.getMd5()) && item.getMd5().equals(mLis.getMd5())
                        || (!TextUtils.isEmpty(location) && location.equals(mLis.getPlayUrl())))
                        ) {
                    audioPlayIV.setImageResource(R.mipmap.icon_document_audio_playing);
                } else {
                    audioPlayIV.setImageResource(R.mipmap.icon_document_audio);
                }
                audioPlayIV.setTag(item);
                audioPlayIV.setOnClickListener(mClickLis);
                break;
            case Constants.TYPE_VIDEO:
                ImageView videoIV = holder.getView(R.id.iv_item_published_ori_video_thumbnail);
                ImageView webVideoIV = holder.getView(R.id.iv_item_published_ori_web_video_thumbnail);
                String videoThumbnailUrl = item.getContent().get(0).getThumbnail();
                // Spaces are removed before the emptiness check, so a thumbnail made only of
                // spaces counts as missing and gets the web-video placeholder.
                videoThumbnailUrl = videoThumbnailUrl.replace(" ", "");
                if (TextUtils.isEmpty(videoThumbnailUrl)) {
                    webVideoIV.setImageResource(R.mipmap.icon_video_from_web);
                    webVideoIV.setVisibility(View.VISIBLE);
                } else {
                    webVideoIV.setVisibility(View.INVISIBLE);
                    videoThumbnailUrl = imageService.getImageUrl(videoThumbnailUrl, item.getNickname());
                    imageLoader.displayImage(videoThumbnailUrl, videoIV, options);
                }
                videoIV.setTag(item);
                videoIV.setOnClickListener(mClickLis);
                break;
            case Constants.TYPE_TXT:
                // Both branches work on the title view made visible above. An empty description
                // hides it for this bind only, because the next non-audio bind sets it visible
                // again.
                if (TextUtils.isEmpty(item.getDescription())) {
                    TextView titleTV = holder.getView(R.id.item_published_ori_title);
                    titleTV.setVisibility(View.GONE);
                } else {
                    TextView titleTV = holder.getView(R.id.item_published_ori_title);
                    titleTV.setText(item.getDescription());
                }

                String remark = item.getContent().get(0).getRemark();
                if (TextUtils.isEmpty(remark)) {
                    // An empty remark shows a placeholder string instead of a blank body.
                    remark = mContext.getString(R.string.tip_text_dis_no_content);
                }
                ExpandableTextView textTV = holder.getView(R.id.expand_text_view);
                // The expanded state is stored on the item in its playing flag and written back by
                // the listener, so a reused row restores whether the text was open.
                textTV.setText(remark, item.isPlaying());
                textTV.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
                    @Override
                    public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                        //隐藏的状态发生变化，保存展开状态
                        item.setIsPlaying(isExpanded);
                    }
                });
                LinearLayout textOriAllLL = holder.getView(R.id.ll_discoveries_item_footer_expand_collapse);
                textOriAllLL.setVisibility(View.VISIBLE);
                break;
            case Constants.TYPE_PICS:
                ImageView firstImageIV = holder.getView(R.id.iv_item_published_ori_image_first);
                firstImageIV.setImageDrawable(null);
                firstImageIV.setTag(item);
                firstImageIV.setOnClickListener(mClickLis);
                String firstImageUrl = item.getContent().get(0).getUrl();
                firstImageUrl = imageService.getImageUrl(firstImageUrl, item.getNickname());
                imageLoader.displayImage(firstImageUrl, firstImageIV, options);

                ImageView secondImageIV = holder.getView(R.id.iv_item_published_ori_image_second);
                secondImageIV.setImageDrawable(null);
                // Clones carry the index of the tapped image to the click listener through the
                // tag; the first slot passes the item itself.
                DiscoveriesItem secondImageItem = (DiscoveriesItem) item.clone();
                secondImageItem.setClickedImageId(1);
                secondImageIV.setTag(secondImageItem);
                secondImageIV.setOnClickListener(mClickLis);
                // This layout requires at least two content entries.
                String secondImageUrl = item.getContent().get(1).getUrl();
                secondImageUrl = imageService.getImageUrl(secondImageUrl, item.getNickname());
                imageLoader.displayImage(secondImageUrl, secondImageIV, options);

                ImageView thirdImageIV = holder.getView(R.id.iv_item_published_ori_image_third);
                thirdImageIV.setImageDrawable(null);

                View thirdParentLayout = (View) thirdImageIV.getParent();
                // The parent is reset to visible on every bind, since an earlier item in this
                // reused row may have hidden it.
                thirdParentLayout.setVisibility(View.VISIBLE);

                //判断存不存在第三张图片
                if (item.getCount() > 2) {
                    if (!TextUtils.isEmpty(item.getContent().get(2).getUrl())) {
                        DiscoveriesItem thirdImageItem = (DiscoveriesItem) item.clone();
                        thirdImageItem.setClickedImageId(2);
                        thirdImageIV.setTag(thirdImageItem);
                        thirdImageIV.setOnClickListener(mClickLis);
                        String thirdImageUrl = item.getContent().get(2).getUrl();
                        thirdImageUrl = imageService.getImageUrl(thirdImageUrl, item.getNickname());
                        imageLoader.displayImage(thirdImageUrl, thirdImageIV, options);
                    } else {
                        View parent = (View) thirdImageIV.getParent();
                        parent.setVisibility(View.INVISIBLE);
                    }
                } else {
                    View parent = (View) thirdImageIV.getParent();
                    parent.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                break;
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 8;
    }

    /**
     * The creation type string is parsed directly as the view type, so a null or non-numeric value
     * throws NumberFormatException; both the bind switch and action depend on this value.
     */
    @Override
    public int getItemViewType(int position) {
        return Integer.parseInt(getItem(position).getCreationtype());
    }

    /**
     * Runs only for views that registered this adapter, each tagged with an Integer position; in
     * this file those are the avatar and the menu icon.
     */
    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        final DiscoveriesItem discoveriesItem = getItem(position);
        switch (v.getId()) {
            case R.id.iv_discoveries_item_header_avatar:
                // The avatar opens that author's list of discoveries, passing the id, name and
                // photo.
                Intent intent = MyDiscoveriesAct.newIntent(context, discoveriesItem.getUserid(),
                        discoveriesItem.getNickname(), discoveriesItem.getHeadphoto());
                context.startActivity(intent);
                break;
            case R.id.iv_discoveries_item_header_menu:
                ActionSheet instance = ActionSheet.getInstance(context);
                // The menu offers delete for the user's own entry and report for anyone else's; in
                // both lists index 1 is cancel, so only the other index acts.
                if (Constants.isMyPublishedOri(discoveriesItem.getUserid())) {
                    instance.setItems(new int[]{R.string.delete, R.string.cancel}, 0,
                            R.color.pop_items_menu_text_red, -1, -1);
                    instance.setListener(new ActionSheet.IListener() {
                        @Override
                        public void onItemClicked(int position, int itemId) {
                            if (1 != position) {
                                // Deletion asks for confirmation first, then hands the item to
                                // IRightMenu with isMine true, so setIRightMenu must have been
                                // called before the user gets here.
                                AlertDialogUtil.showMsgRightDialog(context, context.getString(R.string.discovery_confirm_delete),
                                        context.getString(R.string.delete),
                                        new AlertDialogUtil.ConfirmListener() {
                                            @Override
                                            public void success() {
                                                iRightMenu.operateDiscovery(discoveriesItem, true);
                                            }
                                        });
                            }
                        }
                    });
                } else {
                    instance.setItems(new int[]{R.string.report, R.string.cancel}, 0,
                            R.color.pop_items_menu_text_red, -1, -1);
                    instance.setListener(new ActionSheet.IListener() {
                        @Override
                        public void onItemClicked(int position, int itemId) {
                            if (1 != position) {
                                // Reporting needs a login, which is checked only after the choice
                                // is made; the item then goes to IRightMenu with isMine false.
                                if (!Constants.hashLogin()) {
                                    context.showToast(R.string.tip_no_report_permission);
                                    return;
                                }
                                iRightMenu.operateDiscovery(discoveriesItem, false);
                            }
                        }
                    });
                }
                instance.show();
                break;
            default:
                // Any other position-tagged view falls through to action.
                action(position, discoveriesItem);
                break;
        }
    }

    /**
     * Opens the image viewer at index 0 with the full content list for picture rows, or plays the
     * first content URL for video rows; every other type does nothing.
     */
    private void action(int position, DiscoveriesItem discoveriesItem) {
        switch (getItemViewType(position)) {
            case Constants.TYPE_PIC:
                context.startActivity(DiscoveryImageShowAct.newIntent(context, 0,
                        discoveriesItem.getContent(), discoveriesItem.getNickname()));
                break;
            case Constants.TYPE_VIDEO:
                context.startActivity(VideoPlayerAct.getIntent(context, "",
                        discoveriesItem.getContent().get(0).getUrl()));
                break;
            default:
                break;
        }
    }

    /**
     * Implemented by the owner of the audio player; isPlay, getId, getMd5 and getPlayUrl are read
     * on each audio bind to choose the play icon.
     */
    public interface Listener {
        boolean isPlay();

        String getId();

        String getTime();

        String getMd5();

        String getPlayUrl();
    }

    /**
     * Receives the delete or report choice from the row menu.
     */
    private IRightMenu iRightMenu;

    public void setIRightMenu(IRightMenu iRightMenu) {
        this.iRightMenu = iRightMenu;
    }

    public interface IRightMenu {

        /**
         * isMine is true for deleting one's own entry and false for reporting someone else's.
         */
        void operateDiscovery(DiscoveriesItem discoveriesItem, boolean isMine);
    }

}
