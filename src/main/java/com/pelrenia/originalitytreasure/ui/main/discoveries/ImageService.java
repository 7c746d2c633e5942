/*
 * Builds image URLs whose part after "@" requests a width in pixels, and for discovery pictures
 * appends a text watermark query produced by WaterMarkService. init() must run before getImageUrl,
 * because it caches the screen width. Until then, getImageUrl requests width 0.
 */
package com.pelrenia.originalitytreasure.ui.main.discoveries;

import android.text.TextUtils;

import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.multimedia.camera.DisplayUtil;
import com.pelrenia.originalitytreasure.util.Util;

import java.util.HashMap;

/**
 * 处理图片
 */
public class ImageService {

    /**
     * Screen width in pixels, read once by init(); stays 0 before that call.
     */
    private int screedWidth;

    public void init() {
        initScreenWidth();
    }

    private void initScreenWidth() {
        screedWidth = DisplayUtil.getScreenMetrics(App.getAppContext()).x;
    }

    /**
     * 图片地址 + 宽度 + 文本水印
     */
    public String getImageUrl(String imageUrl, String nickName) {
        // For url "a.jpg" on a 1080-pixel-wide screen the result is "a.jpg@1080w|" followed by the
        // watermark query, which starts with "watermark=2&".
        StringBuffer stringBuffer = new StringBuffer();

        // 图片地址
        stringBuffer.append(imageUrl);
        stringBuffer.append("@");

        // 图片大小
        stringBuffer.append(getImageWidth());
        stringBuffer.append("w");
        stringBuffer.append("|");

        // 水印
        String text = formatText(nickName);
        stringBuffer.append(getWaterMark(text));
        return stringBuffer.toString();
    }

    /**
     * Avatar URL with a fixed 30dp width in pixels and no watermark; if 30dp converts to 90
     * pixels, "b.png" becomes "b.png@90w".
     */
    public String getHeadPhotoUrl(String imageUrl) {
        StringBuffer stringBuffer = new StringBuffer();

        // 图片地址
        stringBuffer.append(imageUrl);
        stringBuffer.append("@");

        stringBuffer.append(getHeadPhotoWidth());
        stringBuffer.append("w");
        return stringBuffer.toString();
    }

    private String getWaterMark(String text) {
        WaterMarkService waterMarkService = new WaterMarkService();
        // 水印参数
        HashMap<String, String> waterMarkParams = waterMarkService.initParams(text);
        return waterMarkService.getParams(waterMarkParams);
    }

    /**
     * A null or empty nickname is passed on unformatted; otherwise the nickname fills the format
     * string resource.
     */
    private String formatText(String nickName) {
        String text = nickName;
        if (!TextUtils.isEmpty(nickName)) {
            String format = App.getAppContext().getString(R.string.format_discovery_item_water_mark);
            text = String.format(format, nickName);
        }
        return text;
    }

    private int getImageWidth() {
        return screedWidth;
    }

    private String getHeadPhotoWidth() {
        return "" + Util.dp2px(30, App.getAppContext());
    }
}
