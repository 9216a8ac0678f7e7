// Stand-in for the Arrownock IM SDK: a read receipt (the hub never sends one).
package com.arrownock.im.callback;

public class AnIMReadACKCallbackData {
}
