package com.pelrenia.originalitytreasure.oss;

import com.google.gson.Gson;
import com.pelrenia.originalitytreasure.api.APIClient;
import com.pelrenia.originalitytreasure.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The app's STS client. It runs on the OSS SDK's worker thread, so the
 * request blocks: a form POST of userName and pwd to APIClient.getOSSToken(), whose JSON answer
 * carries the four token fields at the top level.
 */
public class FederationTokenGetter {

    /**
     * Returns null when the request or the parsing fails.
     */
    public static FederationToken getToken(String userName, String pwd) {
        HttpURLConnection conn = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(APIClient.getOSSToken()).openConnection();
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(15 * 1000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            String body = "userName=" + URLEncoder.encode(userName, "UTF-8")
                    + "&pwd=" + URLEncoder.encode(pwd, "UTF-8");
            out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            conn.disconnect();
            return new Gson().fromJson(buf.toString("UTF-8"), FederationToken.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            FileUtil.closeQuietly(out);
            FileUtil.closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
