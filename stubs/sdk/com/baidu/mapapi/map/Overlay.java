// Stand-in for the Baidu map SDK: something shown on a BaiduMap.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
