/*
 * Describes a chosen file by name, url and an integer type code, and maps that code to an icon
 * resource. Type holds the code constants plus upper-case aliases for coarse categories, and
 * Type.getRes turns any code into a mipmap id. FileInfo itself only stores values and implements
 * Serializable so instances can be written with Java serialization.
 */
package com.pelrenia.originalitytreasure.model;

import com.pelrenia.originalitytreasure.R;

import java.io.Serializable;

public class FileInfo implements Serializable {

    /**
     * getRes uses these constants as case labels, so the thirteen codes from 1 to 13 must stay
     * distinct or the switch no longer compiles; the upper-case aliases reuse existing values and
     * are not case labels, so they may share codes.
     */
    public static class Type {
        /**
         * 文件夹
         */
        public static final int folder = 13,

        /**
         * 未知的
         */
        def = 1,
        /**
         * 未知语音
         */
        mid = 2,
        /**
         * mp3文件
         */
        mp3 = 3,
        /**
         * office文件
         */
        office = 4,
        /**
         * pdf文件
         */
        pdf = 5,
        /**
         * 图片
         */
        picture = 6,
        /**
         * rar压缩包
         */
        rar = 7,
        /**
         * 文档文件
         */
        txt = 8,
        /**
         * 视频
         */
        video = 9,
        /**
         * 未知语音
         */
        wav = 10,
        /**
         * 未知语音
         */
        wma = 11,
        /**
         * zip压缩包
         */
        zip = 12;

        /**
         * 按扩展名归类的类型(SelectFileAct)，沿用上面对应的图标
         */
        public static final int IMAGE = picture, VIDEO = video, AUDIO = mp3, DOC = txt, OTHER = def;

        /**
         * Picks the icon by exact code match: getRes(Type.IMAGE) is getRes(6) and returns
         * file_icon_picture, while getRes(Type.OTHER), which is def = 1, matches no case and falls
         * to the default icon, as does any number outside 1..13.
         */
        public static int getRes(int type) {
            int res;
            switch (type) {
                case mid:
                    res = R.mipmap.file_icon_mid;
                    break;

                case mp3:
                    res = R.mipmap.file_icon_mp3;
                    break;

                case office:
                    res = R.mipmap.file_icon_office;
                    break;

                case pdf:
                    res = R.mipmap.file_icon_pdf;
                    break;

                case picture:
                    res = R.mipmap.file_icon_picture;
                    break;

                case rar:
                    res = R.mipmap.file_icon_rar;
                    break;

                case txt:
                    res = R.mipmap.file_icon_txt;
                    break;

                case video:
                    res = R.mipmap.file_icon_video;
                    break;

                case wav:
                    res = R.mipmap.file_icon_wav;
                    break;

                case wma:
                    res = R.mipmap.file_icon_wma;
                    break;

                case zip:
                    res = R.mipmap.file_icon_zip;
                    break;
                //文件夹
                case folder:
                    res = R.mipmap.folder;
                    break;
                default://该处的文件类型包含未找到的类型
                    res = R.mipmap.file_icon_default;
                    break;

            }
            return res;
        }
    }

    private String name;
    private String url;
    /**
     * Expected to hold one of the Type codes; an unset int field is 0, which getRes maps to the
     * default icon.
     */
    private int type;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
