/*
 * Stand-in for ShareSDK's WechatMoments platform (cn.sharesdk.wechat.moments), which no registry
 * here serves: only its NAME, the platform name given to OnekeyShare.setPlatform.
 */
package cn.sharesdk.wechat.moments;

/**
 * ShareSDK's WechatMoments is a Platform subclass; this class holds only NAME and cannot be
 * instantiated.
 */
public final class WechatMoments {

    public static final String NAME = "WechatMoments";

    private WechatMoments() {
    }
}
