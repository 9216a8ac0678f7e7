// Stand-in for the Arrownock IM SDK: a delivery receipt (the hub never sends one).
package com.arrownock.im.callback;

public class AnIMReceiveACKCallbackData {
}
