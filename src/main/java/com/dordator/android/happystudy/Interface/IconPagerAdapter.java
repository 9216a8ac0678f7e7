/*
 * Gives an icon resource id for each index and the total item count.
 */
package com.dordator.android.happystudy.Interface;

public interface IconPagerAdapter {
    int getIconResId(int index);
    int getCount();
}
