/*
 * Stand-in for ShareSDK's Wechat platform (cn.sharesdk.wechat.friends), which no registry here
 * serves: only its NAME, the platform name given to OnekeyShare.setPlatform.
 */
package cn.sharesdk.wechat.friends;

/**
 * ShareSDK's Wechat is a Platform subclass; this class holds only NAME and cannot be instantiated.
 */
public final class Wechat {

    public static final String NAME = "Wechat";

    private Wechat() {
    }
}
