/*
 * Builds the watermark parameter string appended to OSS image URLs. initParams fills a map with
 * URL-safe Base64 text, font type and color, pixel size, anchor position and offsets, and
 * getParams joins it into key=value pairs after a leading "watermark=2". Entries follow HashMap
 * iteration order, so the order of parameters after the first is not fixed. Pixel values come from
 * Util.dp2px on the app context.
 */
package com.pelrenia.originalitytreasure.oss;

import com.pelrenia.originalitytreasure.App;
import com.pelrenia.originalitytreasure.util.Util;
import com.pelrenia.uimodule.util.Base64Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描述: 提供OSS的水印信息 <br>
 */
public class WaterMarkService {

    private static final String PARAMS_S = "s";
    private static final String PARAMS_T = "t";
    private static final String PARAMS_VOFFSET = "voffset";
    private static final String PARAMS_COLOR = "color";
    private static final String PARAMS_SIZE = "size";
    private static final String PARAMS_TYPE = "type";
    private static final String PARAMS_TEXT = "text";
    private static final String PARAMS_Y = "y";
    private static final String PARAMS_X = "x";
    private static final String PARAMS_P = "p";
    private static final String PARAMS_WATER_MARK = "watermark";

    /**
     * Text fields are encoded with encode; size, x and y are dp converted to pixels, and the
     * position is anchored bottom-right ("9").
     */
    public HashMap<String, String> initParams(String text) {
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

    public String getParams(HashMap<String, String> params) {
        StringBuffer sb = new StringBuffer();
        // "watermark=2" is always first; the map entries follow, separated by "&".
        String watermakValue = "2";
        sb.append(getKeyValue(PARAMS_WATER_MARK, watermakValue));
        sb.append("&");
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> next = iterator.next();
            String key = next.getKey();
            String val = next.getValue();
            sb.append(getKeyValue(key, val));
            // Checking hasNext avoids a trailing "&"; an empty map leaves a single "watermark=2&".
            if (iterator.hasNext()) {
                sb.append("&");
            }
        }
        return sb.toString();
    }

    private String getSize() {
        return Util.dp2px(9, App.getAppContext()) + "";
    }

    private String getX() {
        return Util.dp2px(14, App.getAppContext()) + "";
    }

    private String getY() {
        return Util.dp2px(10, App.getAppContext()) + "";
    }

    private String getKeyValue(String key, String value) {
        StringBuffer keyvalue = new StringBuffer();
        keyvalue.append(key);
        keyvalue.append("=");
        keyvalue.append(value);
        return keyvalue.toString();
    }

    private String encode(String stream) {
        // Standard Base64 is made URL-safe: "+" becomes "-", "/" becomes "_", and trailing "="
        // padding is cut, so "a+b/c==" turns into "a-b_c".
        String result = Base64Util.encode(stream);
        result = result.replace("+", "-");
        result = result.replace("/", "_");
        result = sideTrimTail(result, "=");
        return result;
    }

    /**
     * 去掉stream末尾所有属于trimStr的字符
     */
    public static String sideTrimTail(String stream, String trimStr) {
        // Null or empty input, or an empty trim set, returns the stream unchanged.
        if ((null == stream) || (0 == stream.length()) || (null == trimStr) || (0 == trimStr.length())) {
            return stream;
        }

        // trimStr is placed unescaped inside a character class, so every character of it is one to
        // strip; the possessive "*+" takes the whole run.
        Pattern p = Pattern.compile("[" + trimStr + "]*+", Pattern.CASE_INSENSITIVE);

        // Reversing turns the trailing run into a leading one that lookingAt can measure, e.g.
        // "abc==" becomes "==cba", the match ends at 2, and "cba" reversed back gives "abc".
        StringBuffer buffer = new StringBuffer(stream).reverse();
        Matcher m = p.matcher(buffer);
        // Because "*" also matches empty input this always succeeds; an end of 0 leaves the string
        // as it was.
        if (m.lookingAt()) {
            int epos = m.end();
            stream = new StringBuffer(buffer.substring(epos)).reverse().toString();
        }

        return stream;
    }

    /**
     * The nine anchors of a 3x3 grid, read row by row from the top left.
     */
    private enum POSITION {LEFT_UP, MIDDLE_UP, RIGHT_UP, LEFT_MIDDLE, CENTER, RIGHT_MIDDLE, LEFT_BOTTOM, MIDDLE_BOTTOM, RIGHT_BOTTOM}

    private String getPosition(POSITION position) {
        String positionStr;
        // Each constant maps to its 1-based grid index, from "1" at the top left to "9" at the
        // bottom right.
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
