// Stand-in for the Baidu map SDK: place search (the app only declares a field of this type).
package com.baidu.mapapi.search.poi;

public class PoiSearch {
    private PoiSearch() {
    }
}
