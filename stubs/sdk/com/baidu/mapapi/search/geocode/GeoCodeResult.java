// Stand-in for the Baidu map SDK: result of a forward geocode (the stand-in never makes one).
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
