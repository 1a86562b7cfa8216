/*
 * Map screen built on the Baidu map and location libraries that either picks the device's current
 * place or shows a place passed in. The intent's mode sets the flow: mode 3 draws the given
 * coordinates and never starts location, while other modes start the LocationClient. Its listener
 * stores the fix, centers the map with an address bubble, starts a nearby POI search and stops
 * itself. The title's right text returns the fix with setResult in mode 1, or forwards it to
 * CrmFollowPublishActivity in mode 2. The coordinate and address fields are shared by the
 * listener, the drawing code and the click handler.
 */
package com.eldara.crm.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.eldara.crm.R;
import com.eldara.crm.photo.activity.CrmFollowPublishActivity;
import com.eldara.crm.utils.CommonUtils;
import com.eldara.crm.widget.TitleView;

import java.util.List;

public class CrmLocationActivity extends BaseActivity{
    private TitleView titleView;
    private ImageView btnLocation;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * 1, 2 or 3 from the intent; a missing extra means 1.
     */
    private int mode;
    /**
     * moduleId, sourceId, activityType and nameValue are read only in mode 2 and are only passed
     * on to CrmFollowPublishActivity.
     */
    private int moduleId, sourceId;
    private int activityType;
    private String nameValue;
    Intent mIntent;

    private BitmapDescriptor mCustomMarker;
    LocationClient mLocClient;
    private Context mContext;
    /**
     * While true, the next relocationMapAddress call recenters the map and opens the bubble, then
     * clears it; the locate button sets it back.
     */
    private boolean isFirstLoc = true; // 是否首次定位
    private InfoWindow mInfoWindow;
    /**
     * Stays -1 until a fix arrives or mode 3 supplies coordinates; confirming before a fix sends
     * these defaults.
     */
    private double Latitude = -1;
    private double Longitude = -1;
    /**
     * Accuracy radius for the location layer; mode 3 never gets a fix, so its circle keeps this
     * 800 default.
     */
    private float  Radius = 800;
    private String Address = "";
    private String Street = "";
    private boolean isLocationSuccess;

    // 搜索相关
    private PoiSearch mPoiSearch = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locationmap);
        initViews();
        initValues();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume (), 实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // The client and the search stop, and the location layer is disabled, before the map view
        // is destroyed.
        mLocClient.stop();
        mPoiSearch.destroy();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        // The location listener checks for null here, so fixes that arrive after destroy are
        // ignored.
        mMapView = null;
    }

    private void initViews(){
        titleView = (TitleView) findViewById(R.id.id_crm_titleView);
        btnLocation = (ImageView) findViewById(R.id.btn_locationmap);
        mMapView = (MapView) findViewById(R.id.location_mapview);
    }

    private void initValues(){
        Intent dataIntent = getIntent();
        mode = dataIntent.getIntExtra("mode", 1);
        if(mode == 3){
            isLocationSuccess = dataIntent.getBooleanExtra("isLocationSuccess", false);
            Latitude = dataIntent.getDoubleExtra("Latitude", -1);
            Longitude = dataIntent.getDoubleExtra("Longitude", -1);
            Address = dataIntent.getStringExtra("Address");
        }else if(mode == 2){
            moduleId = dataIntent.getIntExtra("moduleId", -1);
            sourceId = dataIntent.getIntExtra("sourceId", -1);
            activityType = dataIntent.getIntExtra("activityType", -1);
            nameValue = dataIntent.getStringExtra("nameValue");
        }

        // Mode 3 is view-only: the locate button is hidden and the title uses
        // R.string.looklocation. The other modes show cancel and ok texts and the locate button.
        if(mode == 3){
            titleView.setTextColor(0, getResources().getColor(R.color.white), 0, 0);
            titleView.setBackground(R.drawable.crm_back_btn, 0, 0, 0);
            titleView.setIsShow(0, 0, View.GONE, View.GONE);
            titleView.setBackColor(getResources().getColor(R.color.titleBackground));
            titleView.setTitle(0, R.string.looklocation, 0, 0);
            btnLocation.setVisibility(View.GONE);
        }else {
            titleView.setTextColor(getResources().getColor(R.color.white), getResources().getColor(R.color.white), 0, getResources().getColor(R.color.white));
            titleView.setBackground(0, 0, 0, 0);
            titleView.setBackColor(getResources().getColor(R.color.titleBackground));
            titleView.setTitle(R.string.cancel, R.string.selectlocation, 0, R.string.ok);
            btnLocation.setVisibility(View.VISIBLE);
        }

        // 自定义定位图标
        mCustomMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
        // 不显示缩放比例尺
        mMapView.showZoomControls(false);
        // 不显示比例尺索引号
        mMapView.showScaleControl(false);
        //地图初始化
        mBaiduMap = mMapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 设置定位图层配置信息，只有先允许定位图层后设置定位图层配置信息才会生效，可以定制精度圈是否显示，定位图标是否显示，设置定位图标，精度圈填充颜色、边框颜色等
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,
                true, mCustomMarker));
        // 设置默认固定缩放比例
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18f));
        // 定位初始化
        mLocClient = new LocationClient(getApplicationContext());
        // The listener is registered before start(), and start() is the call that begins
        // delivering fixes.
        mLocClient.registerLocationListener(new MyLocationListener());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setAddrType("all"); // 要返回结果，必须设置该项
        mLocClient.setLocOption(option);
        // 创建POI检索实例
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(onGetPoiSearchResult);

        // In mode 3 isFirstLoc is still true, so this single call centers the map and shows the
        // bubble for the passed-in address.
        if(mode == 3) {
            relocationMapAddress();
        }else {
            mLocClient.start();
        }
    }

    private void setListener(){
        btnLocation.setOnClickListener(onClickListener);
        // One listener serves the locate button and the title's left and right texts, and it tells
        // them apart by view id.
        titleView.setListeners(onClickListener, null, null, onClickListener);
    }

    InfoWindow.OnInfoWindowClickListener onInfoWindowClickListener = new InfoWindow.OnInfoWindowClickListener() {
        // Tapping the bubble does nothing.
        @Override
        public void onInfoWindowClick() {
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_locationmap:
                        // Resetting the flag makes the coming fix recenter the map and redraw the
                        // bubble, not just move the marker.
                        isFirstLoc = true;
                        mLocClient.start();
                        break;
                case R.id.id_left_text:
                        finish();
                        break;
                case R.id.id_right_text:
                        // In mode 3 neither branch applies, and the right text only closes the
                        // screen.
                        if(mode == 1){
                            // first mode of location
                            mIntent = new Intent();
                            mIntent.putExtra("Latitude", Latitude);
                            mIntent.putExtra("Longitude", Longitude);
                            mIntent.putExtra("Address", Address);
                            // The caller gets the last fix, or -1 and an empty address if none has
                            // arrived yet.
                            setResult(RESULT_OK, mIntent);
                        }else if(mode == 2){
                            mIntent = new Intent(CrmLocationActivity.this, CrmFollowPublishActivity.class);
                            mIntent.putExtra("moduleId", moduleId);
                            mIntent.putExtra("sourceId", sourceId);
                            mIntent.putExtra("activityType", activityType);
                            mIntent.putExtra("nameValue", nameValue);
                            mIntent.putExtra("Latitude", Latitude);
                            mIntent.putExtra("Longitude", Longitude);
                            mIntent.putExtra("Address", Address);
                            startActivity(mIntent);
                        }
                        // The screen closes after confirming in every mode, including after
                        // forwarding in mode 2.
                        finish();
                        break;
            }
        }
    };

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null) {
                return;
            }
            // Each fix overwrites these fields, which the drawing, search and confirm code then
            // read.
            Latitude = location.getLatitude();
            Longitude = location.getLongitude();
            Radius = location.getRadius();
            Address = location.getAddrStr();
            Street = location.getStreet();
            CommonUtils.LOGV("samton", "Latitude = " + Latitude + " Longitude = " +
                            Longitude + " Address = " + Address + " street = " + Street);

            relocationMapAddress();
            // The search result comes back later through onGetPoiResult.
            searchPoiNearBy();
            //获取到定位信息即可停止定位
            mLocClient.stop();
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
            // POI data from the location client is only logged.
            CommonUtils.LOGV("samton", "poi info = " + poiLocation.getPoi());
        }

    }

    private void searchPoiNearBy(){
        //发起检索
        LatLng ll = new LatLng(Latitude, Longitude);
        PoiNearbySearchOption option = new PoiNearbySearchOption();
        // The street from the last fix is the keyword, searched within 800 m of the fix; the
        // Radius field is not used here.
        option.keyword(Street);
        option.location(ll);
        option.radius(800);
        mPoiSearch.searchNearby(option);
    }

    private void relocationMapAddress(){
        // 构造定位数据
        MyLocationData locData = new MyLocationData.Builder()
                .accuracy(Radius)
                .direction(0)
                .latitude(Latitude)
                .longitude(Longitude).build();
        // 设置定位数据
        mBaiduMap.setMyLocationData(locData);
        // The marker always moves to the stored coordinates. Centering and the bubble happen only
        // while isFirstLoc is set, so later fixes do not recenter the map.
        if (isFirstLoc) {
            isFirstLoc = false;
            LatLng ll = new LatLng(Latitude, Longitude); //构造我的位置
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(ll);
            mBaiduMap.animateMapStatus(mapStatusUpdate); // 让地图中心移到当前位置
            // The button is never added to a layout; it is only rendered into the info window's
            // bitmap, so the bubble shows the address as it was at this call.
            Button button = new Button(getApplicationContext());
            button.setBackgroundResource(R.drawable.icon_location_mapinfo);
            button.setText(Address);
            button.setTextSize(13);
            button.setTextColor(getResources().getColor(R.color.classify_font));
            //参数3：距离Y正向坐标（地点正上方）
            mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -50, onInfoWindowClickListener);
            mBaiduMap.showInfoWindow(mInfoWindow);
        }
    }

    OnGetPoiSearchResultListener onGetPoiSearchResult = new OnGetPoiSearchResultListener(){
        public void onGetPoiDetailResult(PoiDetailResult result){
            //获取Place详情页检索结果
        }

        public void onGetPoiResult(PoiResult result){
            //获取POI检索结果
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                List<PoiInfo> allPoi = result.getAllPoi();
                for(PoiInfo info: allPoi){
                    CommonUtils.LOGV("samton", "poi address = " + info.address + " name = " + info.name);
                }
            }
        }
    };
}
