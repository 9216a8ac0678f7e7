package com.dordator.android.happystudy.models;

import com.dordator.android.core.base.Entity;

/**
 * 圈子帖子的一条评论。
 */
public class Comment extends Entity {
}
