/*
 * Immutable menu entry that holds only its display name, fixed at construction.
 */
package com.dordator.android.happystudy.utils;

/**
 * PopupWindowMenu 的一项。
 */
public class MenuItem {
    private final String name;

    public MenuItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
