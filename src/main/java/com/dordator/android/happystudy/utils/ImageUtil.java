/*
 * Holds a shared request-code constant and a static entry point for starting image selection from
 * an activity.
 */
package com.dordator.android.happystudy.utils;

import android.app.Activity;

import java.util.ArrayList;

public class ImageUtil {

    public static final int REQUEST_CODE = 123;


    public static void startImageSelect(Activity fromAcitity, ArrayList<String> mResults){
    }
}
