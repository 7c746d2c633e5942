/*
 * Binds one user's published discoveries into timeline rows, each with a date label, an icon
 * chosen by the item's creation type, and the description text. getItemViewType turns the creation
 * type string into one of the Constants type codes, and getItemView uses that code to either load
 * a thumbnail or set a fixed document icon. The creation time is cut to a day by formatDate and
 * then styled by getShowDate. The dates map is shared across every getItemView call, so the first
 * item id seen for a day owns that day's visible date label and line.
 */
package com.pelrenia.originalitytreasure.ui.main.discoveries;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.Constants;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.base.BaseAdapter;
import com.pelrenia.originalitytreasure.model.DiscoveriesItem;
import com.pelrenia.originalitytreasure.model.DiscoveryItemOri;
import com.pelrenia.originalitytreasure.oss.ImageService;
import com.pelrenia.originalitytreasure.util.DisplayImageOptionsUtil;
import com.pelrenia.originalitytreasure.util.Util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DiscoveriesTimeLineAdapter extends BaseAdapter<DiscoveriesItem> {

    //解决两个相同日期，只显示第一个日期
    private HashMap<String,String> dates = new HashMap<>();
    private ImageService imageService = new ImageService();
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public DiscoveriesTimeLineAdapter(Context context) {
        super(context);
        // init runs once here, before getItemView calls getHeadPhotoUrl on picture rows.
        imageService.init();
        imageLoader = ImageLoader.getInstance();
        options =  DisplayImageOptionsUtil.videoRoundCornerOptions;
    }


    @Override
    public int getItemResource(int viewType) {
        return R.layout.item_published_discovery_timeline;
    }

    @Override
    public int getItemViewType(int position) {
        // A creation type matching no case keeps this default of 1.
        int itemViewType = 1;
        switch (Util.String2Int(getItem(position).getCreationtype())) {
            case Constants.TYPE_PIC://图片
                itemViewType = Constants.TYPE_PIC;
                break;
            case Constants.TYPE_AUDIO://音频
                itemViewType = Constants.TYPE_AUDIO;
                break;
            case Constants.TYPE_VIDEO://小视频
                itemViewType = Constants.TYPE_VIDEO;
                break;
            case Constants.TYPE_TXT://断章
                itemViewType = Constants.TYPE_TXT;
                break;
            case Constants.TYPE_PICS://多图
                itemViewType = Constants.TYPE_PICS;
                break;
        }
        return itemViewType;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        final DiscoveriesItem data = getItem(position);
        TextView date = (TextView)holder.getView(R.id.tv_item_published_discovery_timeline_date);
        String showData = null;
        try {
            showData = formatDate(data.getCtime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If formatDate throws, showData stays null and the label is set to an empty string
        // instead of the styled date.
        date.setText(showData == null ? "" : getShowDate(showData));

        ImageView icon = (ImageView) holder.getView(R.id.iv_item_published_discovery_timeline_icon);
        ImageView iconUpon = (ImageView) holder.getView(R.id.iv_item_published_discovery_timeline_icon_upon);

        switch (getItemViewType(position)) {
            case Constants.TYPE_PIC:
            case Constants.TYPE_PICS:
                // Picture types show only the first content entry's URL, so content must hold at
                // least one item for these types.
                List<DiscoveryItemOri> items = data.getContent();
                String headPhotoUrl = items.get(0).getUrl();
                headPhotoUrl = imageService.getHeadPhotoUrl(headPhotoUrl);
                imageLoader.displayImage(headPhotoUrl, icon, options);
                break;
            case Constants.TYPE_VIDEO://微视频
                icon.setImageResource(R.mipmap.icon_document_video);
                break;
            case Constants.TYPE_AUDIO://音乐/
                icon.setImageResource(R.mipmap.icon_document_audio);
                break;
            case Constants.TYPE_TXT:
                // Only the text type changes iconUpon's visibility; the other branches leave it as
                // it was.
                iconUpon.setVisibility(View.GONE);
                icon.setImageResource(R.mipmap.icon_document_text);
                break;
        }

        TextView name = (TextView)holder.getView(R.id.tv_item_published_discovery_timeline_name);
        name.setText(data.getDescription());

        View line = holder.getView(R.id.view_item_published_discovery_timeline_line);

        // The first item bound for a day records its id and shows the date and connecting line.
        // Binding that same item again finds its own id and still shows them. Any other item on
        // that day hides the date with INVISIBLE, which keeps its space, and removes the line with
        // GONE.
        if(!dates.containsKey(showData)) {
            dates.put(showData,data.getId());
            date.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        } else {
            if(dates.containsKey(showData) && data.getId().equals(dates.get(showData))){
                date.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
            }else {
                date.setVisibility(View.INVISIBLE);
                line.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * 日期格式化相关
     */
    private String formatDate(String originPostTime)
            throws ParseException {
        // Parses the full timestamp including seconds and re-emits only the year-month-day part; a
        // string that does not match throws ParseException, which getItemView catches.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat simpleFormatter = new SimpleDateFormat("yyyy-MM-dd");
        Date resultDate = df.parse(originPostTime);
        return simpleFormatter.format(resultDate);
    }

    private Spannable getShowDate(String createDate){
        DateFormat originFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The output puts the day, then a slash, then the month followed by 月, so the slash splits
        // the number drawn large from the month part drawn small.
        DateFormat targetFormat = new SimpleDateFormat("dd/MM月");

        String showDateStr = null;
        try {

            Date date = originFormat.parse(createDate);
            showDateStr = targetFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Spannable sp = new SpannableString(showDateStr);
        //数字部分大字体
        int bigTextSize = Util.dp2px(18,App.getAppContext());
        //月份部分小字体
        int smallTextSize = Util.dp2px(14,App.getAppContext());

        // The day digits before the slash get 18dp converted to pixels, and the slash through the
        // end gets 14dp. Both spans use indexOf on the same string, so they meet exactly at the
        // slash.
        sp.setSpan(new AbsoluteSizeSpan(bigTextSize),0,showDateStr.indexOf("/"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new AbsoluteSizeSpan(smallTextSize),showDateStr.indexOf("/"),showDateStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }
}
