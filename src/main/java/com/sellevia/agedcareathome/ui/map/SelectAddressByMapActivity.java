/*
 * Lets the user pick an address, either from points of interest near a map location or from typed
 * search suggestions, and hands it back to the caller. Each location fix centres the map and sets
 * the city, and each fix or finished map drag triggers a reverse geocode whose POI list fills the
 * lower list. Typing swaps the map panel for a suggestion list limited to the current city.
 * Picking a POI or a suggestion finishes with RESULT_OK and the extras "address", "lat" and "lon";
 * going back from the map panel finishes with RESULT_CANCELED. The showingMap flag is shared by
 * the text watcher, back and the key handler, and tracks which of the two panels is visible.
 */
package com.sellevia.agedcareathome.ui.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.util.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 百度地图服务
 */
public class SelectAddressByMapActivity extends BaseActivity {

    private EditText addressInput;//输入提示文字
    private MapView mapView;//地图
    private TextView cityView;//城市
    private LinearLayout mapLayout;//地图布局
    private ListView poiListView;
    private LinearLayout searchLayout;
    private ListView searchListView;//搜索列表
    private Context context = this;

    private LocationClient locationClient = null;//定位SDK的核心类
    private GeoCoder geoCoder = null;
    private SuggestionSearch suggestionSearch;
    private BaiduMap baiduMap;//地图控制器

    /**
     * Kept in step with suggestionAdapter, so entry i here is the suggestion shown as row i and a
     * click index can be looked up directly; both hold only suggestions that have a non-null
     * point.
     */
    private List<SuggestionResult.SuggestionInfo> suggestions = new ArrayList<>();

    private ArrayAdapter<String> suggestionAdapter;
    /**
     * City of the latest location fix with a trailing 市 removed; it stays null until the first
     * fix, and no suggestion search is sent while it is null.
     */
    private String city;
    /**
     * True while the map panel is visible and the search list is hidden; typing and back switch
     * it.
     */
    private boolean showingMap = true;//标识当前是不是显示地图

    /**
     * 定位监听的回调方法
     */
    public class LocationReceiver extends BDAbstractLocationListener {
        /**
         * Handles each location fix: it shows the fix as the my-location marker, animates the
         * camera there at zoom 18, records the city and starts a reverse geocode whose result
         * refills the POI list.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Without a map controller nothing is drawn, and the city update and the reverse
            // geocode are skipped as well.
            if (baiduMap == null) {
                return;
            }
            MyLocationData data = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(location.getDirection())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
            baiduMap.setMyLocationData(data);
            //移动到我的位置
            MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(),location.getLongitude()),18.0f);
            baiduMap.animateMapStatus(msu);
            LatLng latLng = new LatLng(location.getLatitude(),location.getLongitude());
            city = location.getCity();
            // Example: "北京市" ends in 市 and becomes "北京"; a name without that suffix, or null, is
            // left unchanged.
            if(city != null && city.endsWith("市")){
                city = city.substring(0,city.length() - 1 );
            }
            cityView.setText(city);
            //反地理编码
            ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
            reverseGeoCodeOption.location(latLng);
            // Needs geoCoder to exist already; the result arrives in the listener that
            // bindListeners sets.
            geoCoder.reverseGeoCode(reverseGeoCodeOption);
        }
    }

    private LocationReceiver locationListener = new LocationReceiver();

    //显示搜索结果
    private void showSuggestions(SuggestionResult suggestionResult) {
        // A null result or a null suggestion list leaves the current rows on screen unchanged.
        if (suggestionResult == null || null == suggestionResult.getAllSuggestions()) {
            return;
        }
        suggestions.clear();
        suggestionAdapter.clear();
        List<SuggestionResult.SuggestionInfo> result = suggestionResult.getAllSuggestions();
        if (result != null) {
            // Suggestions without a coordinate are skipped, so every kept entry can be returned
            // with lat and lon; the row text joins district and key.
            for (SuggestionResult.SuggestionInfo info : result) {
                if (info.pt != null) {
                    suggestions.add(info);
                    suggestionAdapter.add(info.district + info.key);
                }
            }
        }
        suggestionAdapter.notifyDataSetChanged();
    }

    //点击某条搜索记录
    private void onSuggestionClick(AdapterView<?> adapterView, View view, int i, long l) {
        // i indexes suggestions directly because showSuggestions filled it in the same order as
        // the adapter rows, and pt is non-null for every entry kept there.
        SuggestionResult.SuggestionInfo info = suggestions.get(i);
        String sugAddress = "";
        if (info.pt != null) {
            sugAddress = " 经度:" + info.pt.longitude + " 纬度:" + info.pt.latitude;
        }
        Logger2.log(info.district + info.key + sugAddress);
        Intent intent = new Intent();
        // The caller receives the suggestion key as the address, and the point's latitude and
        // longitude as doubles.
        intent.putExtra("address", info.key).putExtra("lat", info.pt.latitude).putExtra("lon", info.pt.longitude);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 初始化地图视图
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        mapView = findViewById(R.id.mapView);
        // The map view must get onCreate with the saved state; the onResume, onPause,
        // onSaveInstanceState and onDestroy overrides below pass it the rest of the lifecycle.
        mapView.onCreate(context, savedInstanceState);
    }

    /**
     * 初始化地图
     */
    @Override
    protected void initData() {
        // Needs initData(Bundle) to have set mapView, and initViews to have set searchListView, which
        // is used at the end of this method.
        baiduMap = mapView.getMap();
        //禁用旋转手势
        baiduMap.getUiSettings().setRotateGesturesEnabled(false);
        //禁用俯视手势
        baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        //构建地图状态
        MapStatus ms = new MapStatus.Builder().build();
        //构建更新地图状态
        MapStatusUpdate u =  MapStatusUpdateFactory.newMapStatus(ms);
        //改变地图状态
        baiduMap.setMapStatus(u);
        //开启定位图层
        baiduMap.setMyLocationEnabled(true);
        //配置自己的坐标图标
        baiduMap.setMyLocationConfigeration(
                new MyLocationConfiguration(
                        MyLocationConfiguration.LocationMode.NORMAL,
                        true,
                        null
                ));
        // Created after the map controller is configured, since each fix draws on it; it is
        // stopped again in onDestroy.
        locationClient = new LocationClient(getApplicationContext());
        //注册定位监听
        locationClient.registerLocationListener(locationListener);
        //配置定位参数
        LocationClientOption locationClientOption = new LocationClientOption();
        //设置坐标类型，比如百度，火星坐标系
        locationClientOption.setCoorType("bd09ll");
        //设置是否需要地址信息
        locationClientOption.setIsNeedAddress(true);
        //是否需要定位描述
        locationClientOption.setIsNeedLocationDescribe(true);
        //是否需要周边POI列表
        locationClientOption.setIsNeedLocationPoiList(true);
        //设置高精度模式
        locationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //需要开启GPS
        locationClientOption.setOpenGps(true);
        //设置定位频率
        locationClientOption.setScanSpan(10);
        //应用定位参数
        locationClient.setLocOption(locationClientOption);
        //开启定位
        locationClient.start();
        //创建建议检索实例
        suggestionSearch = SuggestionSearch.newInstance();
        //创建地理编码检索实例
        geoCoder = GeoCoder.newInstance();
        //设置适配器
        suggestionAdapter = new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line);
        // The list starts empty, and showSuggestions fills it as results arrive.
        searchListView.setAdapter(suggestionAdapter);
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initViews() {
        addressInput = findViewById(R.id.et_address);
        cityView = findViewById(R.id.tv_city);
        LinearLayout searchBar = findViewById(R.id.ll_searchBar);
        mapLayout = findViewById(R.id.ll_map);
        poiListView = findViewById(R.id.listView_result);
        searchListView = findViewById(R.id.listView_search);
        searchLayout = findViewById(R.id.ll_searchList);
    }

    /**
     * 设置布局文件
     */
    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_select_address_by_map);
    }

    /**
     * 绑定监听
     */
    @Override
    protected void bindListeners() {
        //注册检索监听
        suggestionSearch.setOnGetSuggestionResultListener(suggestionResult -> showSuggestions(suggestionResult));
        //点击某条搜索注册
        searchListView.setOnItemClickListener((adapterView, view, i, l) -> onSuggestionClick(adapterView, view, i, l));
        //设置反地理编码位置坐标的监听
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            //将结果显示到列表
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

                // Runs for every reverse geocode, whether from a location fix or a finished map
                // drag; each result replaces the POI adapter and the click handler with ones bound
                // to this result's list.
                List<PoiInfo> poiInfos = result.getPoiList();
                Logger2.log("这里的值:" + poiInfos);
                // With no POI list, the previous rows and their click handler stay in place.
                if (poiInfos == null || poiInfos.equals("")) {
                    return;
                }
                PoiAdapter poiAdapter = new PoiAdapter(context, poiInfos);
                poiListView.setAdapter(poiAdapter);
                //点击某条poi事件
                poiListView.setOnItemClickListener((adapterView, view, i, l) -> {
                    // The handler closes over this result's poiInfos, the same list as the adapter
                    // set just above, so i indexes the rows on screen.
                    PoiInfo poiInfo = poiInfos.get(i);
                    Logger2.log(poiInfo.address + "  " + poiInfo.name);
                    Intent intent = new Intent();
                    // Unlike a suggestion pick, the returned address is the POI's address field,
                    // and the coordinates come from its location.
                    intent.putExtra("address", poiInfo.address).putExtra("lat", poiInfo.location.latitude).putExtra("lon", poiInfo.location.longitude);
                    setResult(RESULT_OK, intent);
                    finish();
                });
            }

            //根据地址搜索，不做实现
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                // Forward geocoding is never requested in this class, so this result is ignored.
                return;
            }
        });
        //地图状态变化监听
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            // Fires once the map stops moving; the new centre is reverse geocoded, so the POI list
            // follows the point under the map centre.
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                //当前地图状态的值
                LatLng latLng= mapStatus.target;
                Logger2.log("最后停止点:" + latLng.latitude + "," + latLng.longitude);
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
            }
        });
        addressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An empty field returns to the map panel, and the flag check keeps the visibility
                // change from repeating. Example: typing "a" and then deleting it switches to the
                // search list and back once each.
                if (charSequence.length() <= 0) {
                    if(!showingMap) {
                        mapLayout.setVisibility(View.VISIBLE);
                        searchLayout.setVisibility(View.GONE);
                        showingMap = true;
                    }
                } else {
                    if(showingMap) {
                        mapLayout.setVisibility(View.GONE);
                        searchLayout.setVisibility(View.VISIBLE);
                        showingMap = false;
                    }
                    // Before the first location fix the city is null, so typing only switches
                    // panels and sends no request; each request is limited to that city.
                    if (city != null) {
                        Logger2.log(city);
                        // A request goes out for each text change, and its results come back to
                        // showSuggestions through the listener set above.
                        suggestionSearch.requestSuggestion(new SuggestionSearchOption().citylimit(true).keyword(charSequence.toString()).city(city));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * 返回键
     */
    public void back(View view) {
        // Follows the same two-step rule as onKeyDown: the first back from the search list returns
        // to the map, and the next one cancels the activity.
        if(!showingMap){
            mapLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            showingMap = true;
        }else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    //地图的生命周期需要管理
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops location updates and destroys the map view, the geocoder and the suggestion search
        // set up in the two initData methods.
        locationClient.stop();
        mapView.onDestroy();
        geoCoder.destroy();
        suggestionSearch.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of BACK is handled here; other keys and actions go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(!showingMap){
                mapLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                showingMap = true;
                return false;
            }else {
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Adds the map view's own state to the bundle the activity saves.
        mapView.onSaveInstanceState(outState);
    }
}
