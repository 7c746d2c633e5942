/*
 * Builds OSS image-processing URLs by appending an "@<width>w" suffix to an original image URL
 * and, for photos, a "|" and the watermark parameter string produced by WaterMarkService. init
 * must run before getImageUrl so the cached screen width is set; until then the suffix carries a
 * width of 0. Avatar URLs use a fixed 30dp width converted to pixels on each call.
 */
package com.pelrenia.originalitytreasure.oss;

import android.text.TextUtils;

import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.multimedia.camera.DisplayUtil;
import com.pelrenia.originalitytreasure.util.Util;

import java.util.HashMap;

public class ImageService {

    /**
     * Screen width in pixels, taken from the x of the screen metrics; stays 0 until init runs.
     */
    private int screedWidth;

    public void init() {
        initScreenWidth();
    }

    private void initScreenWidth() {
        screedWidth = DisplayUtil.getScreenMetrics(App.getAppContext()).x;
    }

    /**
     * 获得水印图片url
     * 水印图片,http://oss.aliyuncs.com/xxxx/picture1.jpg@100w|watermark=2&p=9&x=10&y=10&voffset=50&size=20&text=5YGH5pWw5o2u&type=ZmFuZ3poZW5nc2hlaXRp&color=I2ZmMDAwMA
     *
     * @param originImgUrl
     * @return
     */
    public String getImageUrl(String originImgUrl, String sightName) {
        // Example: with a 1080px screen and "a.jpg" the result is "a.jpg@1080w|watermark=2&"
        // followed by the encoded watermark pairs.
        StringBuffer sb = new StringBuffer();
        sb.append(originImgUrl);
        sb.append("@");
        sb.append(getImageWidth());
        sb.append("w");
        sb.append("|");
        // A null or empty sight name skips formatting and is passed on unchanged as the watermark
        // text.
        sightName = formatText(sightName);
        sb.append(getWaterMark(sightName));
        return sb.toString();
    }

    /**
     * 获得头像url
     *
     * @param originImgUrl
     * @return
     */
    public String getHeadPhotoUrl(String originImgUrl) {
        StringBuffer sb = new StringBuffer();
        sb.append(originImgUrl);
        sb.append("@");
        sb.append(getHeadPhotoWidth());
        sb.append("w");
        return sb.toString();
    }

    private String getWaterMark(String text) {
        // A new service per call; getParams only serializes the map it is handed, so initParams
        // must fill it first.
        WaterMarkService service = new WaterMarkService();
        HashMap<String, String> params = service.initParams(text);
        return service.getParams(params);
    }

    private String formatText(String sightName) {
        if (!TextUtils.isEmpty(sightName)) {
            // The string resource is a format pattern taking the sight name as its single
            // argument.
            String format = App.getAppContext().getString(R.string.format_discovery_item_water_mark);
            sightName = String.format(format, sightName);
        }
        return sightName;
    }

    private int getImageWidth() {
        return screedWidth;
    }

    private String getHeadPhotoWidth() {
        // Pixel value from Util.dp2px on the app context, turned into a string for appending.
        return Util.dp2px(30, App.getAppContext()) + "";
    }

    private String getWidthBySize(int width) {
        return String.format("%s", width);
    }
}
