// Stand-in for ShareSDK's SinaWeibo platform: only its name, for OnekeyShare.setPlatform.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {

    public static final String NAME = "SinaWeibo";
}
