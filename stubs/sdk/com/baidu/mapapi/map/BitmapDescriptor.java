// Stand-in for the Baidu map SDK: a marker icon (never drawn).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
