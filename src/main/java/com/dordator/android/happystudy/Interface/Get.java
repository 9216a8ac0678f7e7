/*
 * Callback interface with a single method that takes no arguments and returns nothing.
 */
package com.dordator.android.happystudy.Interface;

public interface Get {
    public void get();
}
