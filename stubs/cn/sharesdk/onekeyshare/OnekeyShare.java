/*
 * Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare), which no registry here serves.
 * The setters record what would be shared; show(Context) sends nothing and only logs the
 * recorded fields (toString lists them).
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

/**
 * ShareSDK's OnekeyShare.show opens its share panel, or shares straight to the platform given by
 * setPlatform; this one opens nothing and shares nothing, whatever the fields hold.
 */
public class OnekeyShare {

    private String platform;
    private boolean ssoDisabled;
    private String title;
    private String titleUrl;
    private String text;
    private String url;
    private String comment;
    private String site;
    private String siteUrl;
    private String imageUrl;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** Sends nothing: the share is only logged. */
    public void show(Context context) {
        Log.i("OnekeyShare", "not shared (stand-in): " + this);
    }

    @Override
    public String toString() {
        return "OnekeyShare{platform=" + platform + ", ssoDisabled=" + ssoDisabled
                + ", title=" + title + ", titleUrl=" + titleUrl + ", text=" + text
                + ", url=" + url + ", comment=" + comment + ", site=" + site
                + ", siteUrl=" + siteUrl + ", imageUrl=" + imageUrl + "}";
    }
}
