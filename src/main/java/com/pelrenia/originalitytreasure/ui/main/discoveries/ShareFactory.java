/*
 * Supplies the share content for one discovery. create builds a OnekeyShare bound to a platform,
 * and the getters return the discovery's page URL from APIClient, its description, and the title
 * and site strings from resources. getIconPath copies the bundled share icon from assets into the
 * app's files directory the first time it is needed and returns that file path, so a share can
 * refer to the image by file path.
 */
package com.pelrenia.originalitytreasure.ui.main.discoveries;

import android.content.Context;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.pelrenia.originalitytreasure.R;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.model.DiscoveriesItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Description:  分享工厂类
 */
public class ShareFactory {

    private static final String ICON_SHARE = "icon_cyb_share.png";

    private Context context;
    private DiscoveriesItem discovery;

    public ShareFactory(Context context, DiscoveriesItem discoveryItem) {
        this.context = context;
        this.discovery = discoveryItem;
    }

    public OnekeyShare create(String platform) {
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setSilent(true);
        // 设置执行分享的平台
        oks.setPlatform(platform);
        return oks;
    }

    public String getWebPage() {
        return APIClient.getDiscoveryUrl(discovery.getId());
    }

    public String getTitle() {
        return context.getString(R.string.discovery_share_title);
    }

    public String getText() {
        return discovery.getDescription();
    }

    public String getSite() {
        return context.getResources().getString(R.string.app_name);
    }

    public String getSiteUrl() {
        return context.getResources().getString(R.string.app_site);
    }

    public String getIconPath() {
        // The icon lives under the app's internal files directory with the same name as the asset.
        String shareIconPath = context.getFilesDir().getAbsolutePath() + File.separator + ICON_SHARE;
        copyIcon(shareIconPath, context);
        return shareIconPath;
    }

    /**
     * Copies only when the file is missing, so an existing file is never refreshed. An IOException
     * is printed and swallowed; the file then stays absent and the next call tries again.
     */
    public void copyIcon(String path, Context context) {
        File outFile = new File(path);
        if (!outFile.exists()) {
            InputStream in = null;
            try {
                in = context.getResources().getAssets().open(ICON_SHARE);
                byte[] data = inputStream2Byte(in);
                write2SDCard(data, path);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Reads one byte at a time until read returns -1 and holds the whole stream in memory; the
     * caller closes the stream.
     */
    public byte[] inputStream2Byte(InputStream is) throws IOException {
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        int ch;
        while ((ch = is.read()) != -1) {
            bytestream.write(ch);
        }
        byte imgdata[] = bytestream.toByteArray();
        bytestream.close();
        return imgdata;
    }

    /**
     * Writes data to path, replacing any existing file. Errors are printed rather than thrown, so
     * the caller cannot tell that the write failed.
     */
    public void write2SDCard(byte[] data, String path) {
        try {
            FileOutputStream fos = new FileOutputStream(new File(path));
            try {
                fos.write(data);
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
}
