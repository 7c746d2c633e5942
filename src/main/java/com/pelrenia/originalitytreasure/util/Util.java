package com.pelrenia.originalitytreasure.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.MimeTypeMap;

import com.pelrenia.originalitytreasure.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's general helper: number parsing, local copies of works named by
 * their MD5, display sizes and times, file types and small bitmap tasks.
 */
public class Util {

    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp");
    private static final List<String> VIDEOS = Arrays.asList("mp4", "avi", "rmvb", "flv", "f4v", "3gp", "mkv", "mov", "wmv");
    private static final List<String> AUDIOS = Arrays.asList("mp3", "wav", "amr", "aac", "m4a", "ogg", "wma");
    private static final List<String> DOCS = Arrays.asList("txt", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf");

    /** 0 for null or non-numeric text. */
    public static int String2Int(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** 0 for null or non-numeric text. */
    public static long String2Long(String str) {
        try {
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** 0 for null or non-numeric text. */
    public static double String2Double(String str) {
        try {
            return Double.parseDouble(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getEditTextContent(CharSequence text) {
        return text.toString().trim();
    }

    public static int dp2px(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * 上传名称: the current time in milliseconds, also used as a work's first certification time.
     */
    public static String getUploadName() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Copies srcPath to dir + fileName; a fileName that is already an absolute path is the target
     * itself.
     */
    public static void copyFile(String fileName, String srcPath, String dir) throws IOException {
        File dest = new File(fileName).isAbsolute() ? new File(fileName) : new File(dir, fileName);
        dest.getParentFile().mkdirs();
        InputStream in = new FileInputStream(srcPath);
        OutputStream out;
        try {
            out = new FileOutputStream(dest);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /** 本地副本的路径: the copy in Directorys.LOCAL named by the work's MD5; null without an MD5. */
    public static String getFilePathByMd5(String md5) {
        return TextUtils.isEmpty(md5) ? null : Constants.Directorys.LOCAL + md5;
    }

    /** Same as getFilePathByMd5; the caller checks that the file still exists. */
    public static String getLocalUrl(String md5) {
        return getFilePathByMd5(md5);
    }

    /** 去掉URL的查询参数 */
    public static String cutUrl(String url) {
        int index = url.indexOf("?");
        return index < 0 ? url : url.substring(0, index);
    }

    /** Lower-case hex MD5 of the file, or "" when it cannot be read. */
    public static String fileMd5(String path) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(path);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    digest.update(buf, 0, n);
                }
            } finally {
                in.close();
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** The file's last modification time, "yyyy-MM-dd HH:mm:ss". */
    public static String getFileSaveTime(String path) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(new File(path).lastModified()));
    }

    /**
     * List time of a "yyyy-MM-dd HH:mm[:ss]" date: "HH:mm" for today, else "yyyy-MM-dd".
     */
    public static String getOriListShowTime(String time) throws ParseException {
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(time);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        if (day.format(date).equals(day.format(new Date()))) {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        }
        return day.format(date);
    }

    /** As getOriListShowTime, for a time in milliseconds. */
    public static String getShowTimeFromTimestamp(String timestamp) throws ParseException {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(String2Long(timestamp)));
        return getOriListShowTime(time);
    }

    /** 支付状态: "2" is paid, anything else unpaid. */
    public static String getPayState(String payState) {
        return "2".equals(payState) ? "已支付" : "未支付";
    }

    /** 支付状态: an empty ptime (time of payment) is unpaid. */
    public static String getPay(String ptime) {
        return TextUtils.isEmpty(ptime) ? "未支付" : "已支付";
    }

    /** 作品类型名称：2 图片 3 音频 4 视频 6 文字，其它为文件 */
    public static String getTypeStr(String type) {
        switch (String2Int(type)) {
            case Constants.TYPE_PIC:
                return "图片";
            case Constants.TYPE_AUDIO:
                return "音频";
            case Constants.TYPE_VIDEO:
                return "视频";
            case Constants.TYPE_TXT:
                return "文字";
            default:
                return "文件";
        }
    }

    /** A size in bytes sent as text. */
    public static double getSpace(String size) {
        return String2Double(size);
    }

    /** A size in bytes as text shown with B, KB, MB or GB. */
    public static String getDisplaySize(String size) {
        double bytes = getSpace(size);
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        while (bytes >= 1024 && unit < units.length - 1) {
            bytes /= 1024;
            unit++;
        }
        return new DecimalFormat("#.##").format(bytes) + units[unit];
    }

    public static String getMIMEType(File file) {
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf(".") + 1).toLowerCase(Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type == null ? "*/*" : type;
    }

    public static boolean isImage(String ext) {
        return IMAGES.contains(ext.toLowerCase(Locale.US));
    }

    public static boolean isVideo(String ext) {
        return VIDEOS.contains(ext.toLowerCase(Locale.US));
    }

    public static boolean isAudio(String ext) {
        return AUDIOS.contains(ext.toLowerCase(Locale.US));
    }

    public static boolean isDoc(String ext) {
        return DOCS.contains(ext.toLowerCase(Locale.US));
    }

    /** kind is a MediaStore.Images.Thumbnails kind, e.g. 1 = MINI_KIND. */
    public static Bitmap getVideoThumbnail(String videoPath, int kind) {
        return ThumbnailUtils.createVideoThumbnail(videoPath, kind);
    }

    /** Writes the bitmap as PNG for a ".png" path, else as JPEG; false when that fails. */
    public static boolean saveMyBitmap(String path, Bitmap bitmap) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            boolean png = path.toLowerCase(Locale.US).endsWith(".png");
            boolean ok = bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return ok;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
