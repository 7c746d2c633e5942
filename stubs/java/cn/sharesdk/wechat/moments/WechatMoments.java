// Stand-in for ShareSDK's WechatMoments platform: only its name, for OnekeyShare.setPlatform.
package cn.sharesdk.wechat.moments;

public class WechatMoments {

    public static final String NAME = "WechatMoments";
}
