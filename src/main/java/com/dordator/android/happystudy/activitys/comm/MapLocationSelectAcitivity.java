/*
 * Lets the user pick a point on a Baidu map and returns it to the caller. A marker is dropped and
 * reverse-geocoded at three kinds of point: the map centre after each pan, the first device fix,
 * or a lat/lng/address passed in the extras. One geocoder listener stores the address, lat and lng
 * that the toolbar submit button hands back. isFirstLoc lets a preset point suppress the jump to
 * the first fix. MapView lifecycle calls are forwarded in onResume, onPause and onDestroy, and
 * location updates stop in onDestroy.
 */
package com.dordator.android.happystudy.activitys.comm;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.dordator.android.core.LogUtil;
import com.dordator.android.core.injector.annotation.ContentView;
import com.dordator.android.core.injector.annotation.ViewInject;
import com.dordator.android.happystudy.R;
import com.dordator.android.happystudy.activitys.me.PersionEditInfoActivity;
import com.dordator.android.happystudy.base.BaseAppActivity;
import com.dordator.android.happystudy.base.utils.LocationHelper;

@ContentView(R.layout.activity_map_location)
public class MapLocationSelectAcitivity extends BaseAppActivity {

    @ViewInject(R.id.mapViewSelect)
    private MapView mMapView;
    private BaiduMap mBaiduMap;

    // UI相关
    private boolean isFirstLoc = true; // 是否首次定位

    /**
     * One icon is shared by every marker this screen draws: the pan centre, the first fix and the
     * preset point.
     */
    BitmapDescriptor mark = BitmapDescriptorFactory
            .fromResource(R.drawable.icon_markf);
    /**
     * Boxed so that null can mean no point has been resolved yet; the submit handler relies on lat
     * being null in that case.
     */
    private Double lat;
    private Double lng;
    private String address;
    private GeoCoder geoCoder;
    private LocationHelper locationHelper;
    @ViewInject(R.id.locationAddress)
    private TextView locationAddress;

    private PoiSearch poiSearch = null;


    @Override
    protected void init() {
        // Created first, because both the map-status listener and the location callback below call
        // reverseGeoCode on it.
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

            }

            // Every pan, the first fix and a preset point all end here. Whichever reply arrives
            // last sets address, lat, lng and the label; a failed one (no location) changes nothing.
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
                if (reverseGeoCodeResult == null || reverseGeoCodeResult.getLocation() == null
                        || reverseGeoCodeResult.getAddressDetail() == null) {
                    return;
                }
                // Logs only; the label and the returned values use getAddress, not the joined
                // detail fields.
                LogUtil.i("address:" + reverseGeoCodeResult.getAddress());
                LogUtil.i("addressDetail:" + reverseGeoCodeResult.getAddressDetail().province
                        + reverseGeoCodeResult.getAddressDetail().city
                        + reverseGeoCodeResult.getAddressDetail().district
                        + reverseGeoCodeResult.getAddressDetail().street
                        + reverseGeoCodeResult.getAddressDetail().streetNumber
                );
                address = reverseGeoCodeResult.getAddress();
                lat = reverseGeoCodeResult.getLocation().latitude;
                lng = reverseGeoCodeResult.getLocation().longitude;
                locationAddress.setText("当前位置：" + address);
            }
        });
        mBaiduMap = mMapView.getMap();
        mBaiduMap
                .setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
                    public void onMapStatusChangeStart(MapStatus mapStatus) {

                    }

                    public void onMapStatusChange(MapStatus mapStatus) {

                    }

                    // After a pan or zoom settles, the centre becomes the chosen point. A fresh
                    // marker is drawn there and the address is looked up again.
                    public void onMapStatusChangeFinish(MapStatus mapStatus) {
                        //获取地图中心点的位置
                        LatLng ptCenter = mBaiduMap.getMapStatus().target;

                        //构建Marker图标
                        OverlayOptions option = new MarkerOptions()
                                .position(ptCenter)
                                .icon(mark)
                                .zIndex(9)
                                .draggable(true);
                        // Clearing first keeps only one marker on the map; this also removes the
                        // first-fix marker added without a clear.
                        mBaiduMap.clear();
                        Marker mMarkerA = (Marker) mBaiduMap.addOverlay(option);

                        //地图状态改变完成，并获得位置点信息
                        ReverseGeoCodeOption geoCodeOption = new ReverseGeoCodeOption().location(ptCenter);// 要反地理编码的地理坐标点
                        // Asynchronous: lat, lng, address and the label change only when
                        // onGetReverseGeoCodeResult runs.
                        geoCoder.reverseGeoCode(geoCodeOption);

                    }
                });
        locationHelper = new LocationHelper(this, new LocationHelper.OnAfterBaiDuLocation() {
            @Override
            public void OnAfter(BDLocation location) {
                //MapView 销毁后不在处理新接收的位置
                if (location == null || mMapView == null) {
                    return;
                }
                // 构造定位数据
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        // 方向信息，顺时针0-360
                        .direction(100).latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                // 设置定位数据
                mBaiduMap.setMyLocationData(locData);
                // Only the first fix drops a marker, geocodes it and zooms to 18, unless a preset
                // point came first. Later fixes only update the my-location data, so the point the
                // user chose is not pulled back.
                if (isFirstLoc) {
                    isFirstLoc = false;
                    LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
                    OverlayOptions option = new MarkerOptions()
                            .position(ll)
                            .icon(mark)
                            .zIndex(9)
                            .draggable(true);
                    // No clear happens here, so this marker sits beside any overlay that is
                    // already present until the next pan clears the map.
                    Marker mMarkerB = (Marker) mBaiduMap.addOverlay(option);


                    ReverseGeoCodeOption geoCodeOption = new ReverseGeoCodeOption().location(ll);
                    geoCoder.reverseGeoCode(geoCodeOption);
                    MapStatus.Builder builder = new MapStatus.Builder();
                    // Zoom 18 is the level used both here and for a preset point.
                    builder.target(ll).zoom(18.0f);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

                }

            }
        });
        // Location updates keep arriving until onDestroy calls stopLocation; each update refreshes
        // the my-location data.
        locationHelper.startLocation();

        // Runs after startLocation. Once isFirstLoc is false here, a fix that arrives later
        // neither moves the map nor geocodes.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getDouble yields 0.0 for a missing key, so any extras bundle leaves lat and
            // lng non-null.
            lat = bundle.getDouble("lat");
            lng = bundle.getDouble("lng");
            address = bundle.getString("address");
            // A preset point is used only when it arrived with a non-empty address.
            if (address != null && !address.equals("") && lng != null) {
                isFirstLoc = false;
                // The passed address is shown at once; the reverse geocode below may then replace
                // it, along with lat and lng.
                locationAddress.setText("当前位置：" + address);
                //构建Marker图标
                LatLng ptCenter = new LatLng(lat, lng);
                OverlayOptions option = new MarkerOptions()
                        .position(ptCenter)
                        .icon(mark)
                        .zIndex(9)
                        .draggable(true);
                // Same steps as a finished pan: clear, one marker, reverse geocode. The centre is
                // then animated to the point at zoom 18.
                mBaiduMap.clear();
                Marker mMarkerA = (Marker) mBaiduMap.addOverlay(option);

                //反地理编码获得位置点信息
                ReverseGeoCodeOption geoCodeOption = new ReverseGeoCodeOption().location(ptCenter);// 要反地理编码的地理坐标点
                geoCoder.reverseGeoCode(geoCodeOption);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(ptCenter).zoom(18.0f).build()));

            }
        }

        // The submit control lives in this custom toolbar view rather than in an options menu.
        setCustomView(R.layout.menu_add);
        TextView submit=(TextView) toolbar.findViewById(R.id.addmenuoption);
        TextView title=(TextView) toolbar.findViewById(R.id.addmenutitle);
        title.setText("地址");
        // Returns addressName, lat and lng with RESULT_OK and editType EDIT_ADDRESS.
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Nothing to hand back until a point has been found.
                if (lat == null) return;
                // A caller reads these keys; editType tells PersionEditInfoActivity-style callers
                // which field is being edited.
                Bundle bundle = new Bundle();
                bundle.putString("addressName", address);
                bundle.putDouble("lat", lat);
                // lng is set together with lat in every path above, so the null check on lat is
                // enough to unbox both.
                bundle.putDouble("lng", lng);
                bundle.putInt("editType", PersionEditInfoActivity.EDIT_ADDRESS);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }


    /**
     * Returns true without inflating any menu resource, so the toolbar carries no option items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.tb_ok) {
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The MapView is released and location stops together, so the callback stops updating a
     * destroyed map.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        locationHelper.stopLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

}
