// Stand-in for the Arrownock IM SDK: a notice (the hub never sends one).
package com.arrownock.im.callback;

public class AnIMNoticeCallbackData {
}
