/*
 * Stands in for comment loading: fetchRemoteComment ignores its arguments and at once calls
 * onFailure on the calling thread, so onSuccess is never reached.
 */
package com.dordator.android.happystudy.controller;

import android.content.Context;

import com.dordator.android.happystudy.models.Comment;

import java.util.List;

/**
 * 圈子帖子的评论。服务器没有评论列表接口（评论显示在帖子网页 CIRCLE_DETAIL_HTML 里），
 * 所以取评论总是报告失败。
 */
public class SocialManager {

    public interface FetchCommentCallback {
        void onSuccess(List<Comment> data);

        void onFailure();
    }

    public static void fetchRemoteComment(Context context, String postId, int limit, FetchCommentCallback callback) {
        callback.onFailure();
    }
}
