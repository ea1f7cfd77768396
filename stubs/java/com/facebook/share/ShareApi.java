/*
 * Stand-in for the Facebook SDK's ShareApi (Facebook's sharing service can't be had here): shared
 * content is kept in shared and reported as a success.
 */
package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.List;

public class ShareApi {
    public static final List<ShareLinkContent> shared = new ArrayList<ShareLinkContent>();

    public static void share(ShareLinkContent content, FacebookCallback<Sharer.Result> callback) {
        shared.add(content);
        callback.onSuccess(new Sharer.Result());
    }
}
