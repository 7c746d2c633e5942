/*
 * Turns watermark text into the query string that ImageService places after "|" in image URLs.
 * initParams fills a map with the encoded text, a font name, a colour, pixel sizes and offsets,
 * and the bottom-right position. getParams then writes "watermark=2" followed by each map entry as
 * key=value, joined with "&". Text values go through encode, which applies URL-safe Base64 and
 * lets sideTrimTail strip the trailing "=".
 */
package com.pelrenia.originalitytreasure.ui.main.discoveries;

import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.uimodule.util.Base64Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WaterMarkService {

    /**
     * Query keys; initParams fills text, type, size, color, p, x and y.
     */
    private static final String PARAMS_WATER_MARK = "watermark";
    private static final String PARAMS_TEXT = "text";
    private static final String PARAMS_TYPE = "type";
    private static final String PARAMS_SIZE = "size";
    private static final String PARAMS_COLOR = "color";
    private static final String PARAMS_X = "x";
    private static final String PARAMS_Y = "y";
    private static final String PARAMS_P = "p";
    private static final String PARAMS_VOFFSET = "voffset";
    private static final String PARAMS_S = "s";
    private static final String PARAMS_T = "t";

    /**
     * 通用参数
     */
    public HashMap<String, String> initParams(String text) {
        // Text, type and color are passed through encode, while size, x and y are plain pixel
        // integers converted from 9, 14 and 10 dp.
        HashMap<String, String> params = new HashMap<>();
        params.put(PARAMS_TEXT, encode(text));
        params.put(PARAMS_TYPE, encode("fangzhengshusong"));
        params.put(PARAMS_SIZE, getSize());
        params.put(PARAMS_COLOR, encode("#ffffff"));
        params.put(PARAMS_P, getPosition(POSITION.RIGHT_BOTTOM));
        params.put(PARAMS_X, getX());
        params.put(PARAMS_Y, getY());
        return params;
    }

    /**
     * 把请求参数转换为 key=value 的参数拼接方式
     */
    public String getParams(HashMap<String, String> params) {
        StringBuffer waterMarkParams = new StringBuffer();
        waterMarkParams.append(getKeyValue(PARAMS_WATER_MARK, "2"));
        waterMarkParams.append("&");

        // HashMap iteration order is unspecified, so the order of the pairs after "watermark=2"
        // can vary. The separator goes only between entries, so an empty map leaves a trailing
        // "&".
        for (Iterator it = params.entrySet().iterator();
             it.hasNext(); ) {

            Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
            String key = entry.getKey();
            String val = entry.getValue();
            waterMarkParams.append(getKeyValue(key, val));
            if (it.hasNext()) {
                waterMarkParams.append("&");
            }
        }
        return waterMarkParams.toString();
    }

    /**
     * Watermark anchors that getPosition maps to the digits 1 to 9, row by row from the top-left.
     */
    private enum POSITION {
        LEFT_UP,
        MIDDLE_UP, //中上
        RIGHT_UP,
        LEFT_MIDDLE,
        CENTER,
        RIGHT_MIDDLE,//中右
        LEFT_BOTTOM,
        MIDDLE_BOTTOM, //中下
        RIGHT_BOTTOM,//默认
    }

    /**
     * 字体大小
     */
    private String getSize() {
        return "" + Util.dp2px(9, App.getAppContext());
    }

    /**
     * 水印横轴坐标
     */
    private String getX() {
        return "" + Util.dp2px(14, App.getAppContext());
    }

    /**
     * 水印纵轴坐标
     */
    private String getY() {
        return "" + Util.dp2px(10, App.getAppContext());
    }

    private String getKeyValue(String key, String value) {
        StringBuffer keyValueBuffer = new StringBuffer();
        keyValueBuffer.append(key);
        keyValueBuffer.append("=");
        keyValueBuffer.append(value);
        return keyValueBuffer.toString();
    }

    /**
     * 用于处理特殊字符的编码
     */
    private String encode(String stream) {
        // A Base64 result of "ab+/cd==" becomes "ab-_cd": "+" and "/" are swapped for "-" and "_",
        // then sideTrimTail removes the "=" padding.
        String base64Result = Base64Util.encode(stream);
        base64Result = base64Result.replace("+", "-");
        base64Result = base64Result.replace("/", "_");

        String result = sideTrimTail(base64Result, "=");
        return result;
    }

    /**
     * 去掉字符串末尾的指定字符
     */
    public static String sideTrimTail(String target, String trim) {
        // Null or empty input, or an empty trim set, returns target unchanged.
        if ((target == null) || (target.length() == 0) || (trim == null) || (trim.length() == 0)) {
            return target;
        }

        // trim goes into a regex character class as it is, so each of its characters is removed in
        // any mix and order, not the string as a whole. CASE_INSENSITIVE makes letters match
        // either case, and "*+" lets the match be empty.
        Pattern p = Pattern.compile("["
                + trim
                + "]*+",
                Pattern.CASE_INSENSITIVE);

        // Reversing turns the tail into a prefix that lookingAt can match. For "abc==" the
        // reversed "==cba" matches up to 2, leaving "cba", which reverses back to "abc".
        StringBuffer sb = new StringBuffer(target).reverse();
        Matcher m = p.matcher(sb);

        if (m.lookingAt()) {
            int epos = m.end();
            target = new StringBuffer(sb.substring(epos)).reverse().toString();
        }

        return target;
    }

    /**
     * 位置
     * 1/2/3
     * 4/5/6
     * 7/8/9
     */
    private String getPosition(POSITION position) {
        // The default branch also yields "9", the same as RIGHT_BOTTOM.
        String positionStr;
        switch (position) {
            case LEFT_UP:
                positionStr = "1";
                break;
            case MIDDLE_UP:
                positionStr = "2";
                break;
            case RIGHT_UP:
                positionStr = "3";
                break;
            case LEFT_MIDDLE:
                positionStr = "4";
                break;
            case CENTER:
                positionStr = "5";
                break;
            case RIGHT_MIDDLE:
                positionStr = "6";
                break;
            case LEFT_BOTTOM:
                positionStr = "7";
                break;
            case MIDDLE_BOTTOM:
                positionStr = "8";
                break;
            case RIGHT_BOTTOM:
                positionStr = "9";
                break;
            default:
                positionStr = "9";
                break;
        }
        return positionStr;
    }
}
