package com.dordator.android.happystudy.models;

import com.dordator.android.core.base.Entity;

/**
 * 消息
 */
public class MessageModel extends Entity {

}
