/*
 * Drives a single service-order form: the user picks a funding mode on the radio group ("G" or
 * "S"), a service, an address, a staff type with its price, an optional provider, and either one
 * service time or a daily time across a date range, then the form is posted as JSON.
 * loadDefaultAddress and loadOrderData fill the address, price category, time options and balance.
 * fillAddressFields starts loadStaffList whenever a service is set, and that call feeds
 * refreshStaffPrices and then refreshStaffList, which rebuilds the list the staff dialog shows. A
 * successful submit runs a permission chain into the store search screen, whose return opens the
 * order list, while a location client and pushed staff positions keep the map updated.
 * setListeners dereferences the dialogs built in initData, so it must run after it.
 */
package com.sellevia.agedcareathome.ui.service;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sellevia.agedcareathome.MainActivity;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.LazyLoad1Fragment;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.base.OnWebSocketMessageListener;
import com.sellevia.agedcareathome.bean.MakeOrderBean;
import com.sellevia.agedcareathome.bean.OlderSubmitRespondBean;
import com.sellevia.agedcareathome.bean.OrderDataBean;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.bean.message.StaffBean;
import com.sellevia.agedcareathome.data.model.AddressModel;
import com.sellevia.agedcareathome.data.model.CategoryModel;
import com.sellevia.agedcareathome.data.model.SelectTimeModel;
import com.sellevia.agedcareathome.data.model.ServiceTimeModel;
import com.sellevia.agedcareathome.data.model.StaffModel;
import com.sellevia.agedcareathome.data.model.StoreModel;
import com.sellevia.agedcareathome.service.WebSocketService;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.DateUtils;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.util.StatusBarUtil;
import com.sellevia.agedcareathome.util.text.StringUtils;
import com.sellevia.agedcareathome.ui.address.AddressListActivity;
import com.sellevia.agedcareathome.ui.map.SearchStoreActivity;
import com.sellevia.agedcareathome.ui.order.MyOrderActivity;
import com.sellevia.agedcareathome.ui.store.StoreListActivity;
import com.sellevia.agedcareathome.view.BottomDialogFragment;
import com.sellevia.agedcareathome.view.EditDialog;
import com.sellevia.agedcareathome.view.OrderDialog;
import com.sellevia.agedcareathome.view.TimeDialogFragment;
import com.suke.widget.SwitchButton;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;

import io.reactivex.Observer;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class MakeOrderFragment extends LazyLoad1Fragment implements OnWebSocketMessageListener {

    /**
     * Starts as a fresh model rather than null, so the getAddress() and getId() checks in the
     * click handlers and onActivityResult can run before any address is loaded; a deleted address
     * is also replaced by a fresh model.
     */
    private AddressModel address = new AddressModel();
    /**
     * Copies of the current address made by fillAddressFields, with null getters turned into "".
     * submitOrder sends them, and street and community also filter the store list screen.
     */
    private String contactName, contactPhone, street, community;
    /**
     * Raw coordinate strings from the address. When both are non-null, the location listener
     * parses them and shows them in place of the device fix.
     */
    private String addressLatitude, addressLongitude;
    /**
     * Price category from loadOrderData; refreshStaffPrices copies its three prices onto the staff
     * list.
     */
    private CategoryModel category;
    /**
     * Holds the day list (getDd), the time list (getHhmm) and the first usable time index for day
     * 0. It stays null until loadOrderData returns one.
     */
    private ServiceTimeModel serviceTimeModel;
    /**
     * Raw staff entries from findStaffInfoByStreet, replaced whole on each load; refreshStaffList
     * reads it but only ever writes copies.
     */
    private List<StaffModel> staffList = new ArrayList<>();
    /**
     * This exact list instance is handed to the staff dialog in initData and is then cleared and
     * refilled in place by refreshStaffList, so it must not be reassigned.
     */
    private List<StaffModel> filteredStaffList = new ArrayList<>();
    /**
     * "101" in mode G and "102" in mode S, set by refreshStaffList. It picks the price wording in
     * onStaffSelected and is sent as the order type.
     */
    private String orderType;
    /**
     * Zero means no service is chosen. fillAddressFields and loadOrderData only request staff when
     * it is non-zero.
     */
    private int serviceCode;
    /**
     * serviceType being non-null is what lets refreshStaffPrices rebuild the filtered list instead
     * of clearing the selection.
     */
    private String serviceName, serviceType;
    /**
     * Type code of the chosen staff entry, "" when none. Codes "1" and "2" send providerCode as
     * staff code, "3" sends it as company code and also reveals the choice-mode row.
     */
    private String staffType;
    private String servicePrice;
    /**
     * providerCode comes from the store list result, serviceTime from the time dialog,
     * everydayTime from the option picker, and orderNo from a successful submit, which is passed
     * on to the store search screen.
     */
    private String providerCode,serviceTime,everydayTime,orderNo;
    /**
     * Row last chosen in the store list, -1 for none; it is sent back as "position" when the list
     * is reopened.
     */
    private int selectedPosition;
    /**
     * Index last confirmed in the daily-time picker, reused as that picker's starting selection.
     */
    private int selectedIndex;
    private BottomDialogFragment staffDialog;
    private List<SelectTimeModel> selectTimeList;
    private TimeDialogFragment timeDialog;
    /**
     * Read by refreshStaffList for orderType, by refreshStaffPrices for the professional price, by
     * onSubmitClick for the credit check, and passed to the service selection screen.
     */
    private String serviceMode = "G";
    /**
     * Last date picked in either date picker; the next date picker opens on it.
     */
    private Calendar calendar ;
    private LocationClient locationClient;
    /**
     * True until the first location fix arrives. Only that fix moves the camera and triggers a
     * reverse geocode.
     */
    private boolean firstLocate ;
    private GeoCoder geoCoder;
    /**
     * Staff positions pushed over the web socket, drawn by showStaffMarkers.
     */
    private List<StaffBean> staffBeans;
    private BaiduMap baiduMap;
    private MyLocationListener locationListener;
    /**
     * Balance text from loadOrderData, "0.0" when the server sends none; in mode G it is shown
     * next to the price.
     */
    private String money;
    /**
     * The hosting activity, cast in onAttach; it also holds the pending service handed over from
     * other screens.
     */
    protected MainActivity activity;
    /**
     * Number of entries whose availability flag for the current mode equals "true". Zero makes
     * onStaffClick refuse to open the staff dialog.
     */
    private int staffCount;

    private MapView mapView;
    private RadioGroup serviceRadioGroup;
    private RadioButton socRadio, govRadio;
    private View firstTitle;
    private View secondTitle;
    private TextView serviceChoiceView;
    private ImageView serviceEnterIcon;
    private TextView addressTextView;
    private TextView addressView;
    private TextView submitButton;
    private TextView staffTypeView;
    private ImageView supporterEnterIcon;
    private TextView supporterView;
    private TextView noteView;
    private ImageView storeEnterIcon;
    private TextView storeNameView;
    private TextView storeView;
    private TextView hhmmView;
    private ImageView hhmmEnterIcon;
    private TextView timeView;
    private ImageView timeEnterIcon;
    private RelativeLayout choiceModeLayout;
    private LinearLayout dateZone;
    private TextView startTimeView;
    private TextView endTimeView;
    private SwitchButton defaultSwitch;
    private TextView priceView,priceLabel,accountText,accountLabel;

    public static MakeOrderFragment newInstance() {
        return new MakeOrderFragment();
    }

    /**
     * Sets up the lists and the location listener before any view exists, because the dialogs
     * built in initData wrap these same list instances.
     */
    public MakeOrderFragment() {
        // Required empty public constructor
        serviceMode = "G";
        // buildTimeOptions clears and refills this list, and the time dialog is constructed around
        // it, so both keep seeing the same object.
        selectTimeList = new ArrayList<>();
        calendar = Calendar.getInstance();
        firstLocate = true;
        staffBeans = new ArrayList<>();
        // Created here so it exists before initData registers it.
        locationListener = new MyLocationListener();

    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be MainActivity; any other activity makes this cast throw
        // ClassCastException.
        this.activity = (MainActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment keeps no reference to the activity afterward.
        this.activity = null;
    }

    /**
     * Only looks up views. initData and setListeners dereference these fields, so this has to run
     * before both.
     */
    @Override
    protected void initViews(View view) {
        mapView = view.findViewById(R.id.mapView);
        serviceRadioGroup = view.findViewById(R.id.rg_service);
        socRadio = view.findViewById(R.id.soc);
        govRadio = view.findViewById(R.id.gov);

        firstTitle = view.findViewById(R.id.first_title);
        secondTitle = view.findViewById(R.id.second_title);
        serviceChoiceView = view.findViewById(R.id.tp_choice);
        serviceEnterIcon = view.findViewById(R.id.tp_enter);
        addressTextView = view.findViewById(R.id.text_address);
        addressView = view.findViewById(R.id.address);
        submitButton = view.findViewById(R.id.submit_order);
        staffTypeView = view.findViewById(R.id.sp_choice);
        supporterEnterIcon = view.findViewById(R.id.sp_enter);
        supporterView = view.findViewById(R.id.supporter);

        noteView = view.findViewById(R.id.nt_choice);

        storeEnterIcon = view.findViewById(R.id.st_enter);
        storeNameView = view.findViewById(R.id.st_choice);
        storeView = view.findViewById(R.id.store);
        storeEnterIcon = view.findViewById(R.id.st_enter);

        hhmmView = view.findViewById(R.id.et_choice);
        hhmmEnterIcon = view.findViewById(R.id.et_enter);
        timeView = view.findViewById(R.id.ti_choice);
        timeEnterIcon = view.findViewById(R.id.ti_enter);
        choiceModeLayout = view.findViewById(R.id.choice_mode);
        dateZone = view.findViewById(R.id.date_zone);
        startTimeView = view.findViewById(R.id.starTime);
        endTimeView = view.findViewById(R.id.endTime);
        defaultSwitch = view.findViewById(R.id.button_default);

        priceView = view.findViewById(R.id.tv_price);
        priceLabel = view.findViewById(R.id.ll_price);
        accountText = view.findViewById(R.id.tv_account);
        accountLabel = view.findViewById(R.id.ll_account);



    }

    /**
     * Applies marquee styling, builds the staff and time dialogs over the shared lists, prepares
     * the map and starts periodic location updates.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {

        // A marquee only scrolls on a single-line view that is selected, so all four settings are
        // set together for the service and address labels.
        if (serviceChoiceView != null) {
            serviceChoiceView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            serviceChoiceView.setSingleLine(true);
            serviceChoiceView.setSelected(true);
            serviceChoiceView.setFocusable(true);
            serviceChoiceView.setFocusableInTouchMode(true);
        }
        if (addressTextView != null) {
            addressTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            addressTextView.setSingleLine(true);
            addressTextView.setSelected(true);
            addressTextView.setFocusable(true);
            addressTextView.setFocusableInTouchMode(true);
        }

        //定义服务人员选择dialog;
        staffDialog = new BottomDialogFragment(filteredStaffList, activity);
        //定义日期选择dialog;
        timeDialog = new TimeDialogFragment(selectTimeList, activity);
        // The map view is given the activity and the saved state before getMap is used below.
        mapView.onCreate(activity, savedInstanceState);

        baiduMap = mapView.getMap();

        // Users can pan and zoom the map but cannot rotate or tilt it, and the scale and zoom
        // controls are hidden.
        baiduMap.getUiSettings().setRotateGesturesEnabled(false);
        baiduMap.getUiSettings().setOverlookingGesturesEnabled(false);
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);

// 开启定位图层
        baiduMap.setMyLocationEnabled(true);
// 设置定位图层的配置（定位模式，是否允许方向信息，用户自定义定位图标）
        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.mipmap.marker);
        // FOLLOWING mode keeps the map tracking the location dot, and the true flag lets the
        // direction from each fix rotate the custom marker.
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, mCurrentMarker);
        baiduMap.setMyLocationConfigeration(config);

        locationClient = new LocationClient(activity.getApplicationContext());
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        // Coordinates are requested in bd09ll, the same kind the map's LatLng and the saved
        // address coordinates are used as.
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setOpenGps(true);
        // Asks for a fix every 3000 ms. Every fix updates the location dot, but only the first one
        // moves the camera.
        option.setScanSpan(3000);
        locationClient.setLocOption(option);
        locationClient.start();

// 创建地理编码检索实例
        geoCoder = GeoCoder.newInstance();

    }

    /**
     * Registering here pairs with the unregister call in onDestroy, so onStoreDataResult receives
     * pushes for the whole life of the view.
     */
    @Override
    protected View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        //注册界面接收
        WebSocketService.register(this);
        return inflater.inflate(R.layout.fragment_make_order, container, false);
    }

    @Override
    protected void setListeners() {
        // Switching mode clears the service and time choices through resetSelection, then rebuilds
        // the staff list using the other mode's availability flag, which also clears staff, price
        // and provider.
        serviceRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.soc:
                    serviceMode = "S";
                    firstTitle.setVisibility(View.INVISIBLE);
                    secondTitle.setVisibility(View.VISIBLE);
                    resetSelection();
                    refreshStaffList();
                    break;
                case R.id.gov:
                    serviceMode = "G";
                    secondTitle.setVisibility(View.INVISIBLE);
                    firstTitle.setVisibility(View.VISIBLE);
                    resetSelection();
                    refreshStaffList();
                    break;
            }
        });
        // Each listener below only forwards to a named handler; the dialogs it touches must
        // already exist from initData.
        submitButton.setOnClickListener(v -> onSubmitClick(v));
        staffDialog.setOnStaffSelectedListener(s -> onStaffSelected(s));
        timeDialog.setOnTimeSelectedListener(t -> onTimeSelected(t));
        defaultSwitch.setOnCheckedChangeListener((view, isChecked) -> onDefaultToggled(view, isChecked));
        startTimeView.setOnClickListener(v -> onStartTimeClick(v));
        endTimeView.setOnClickListener(v -> onEndTimeClick(v));
        serviceChoiceView.setOnClickListener(v -> onServiceClick(v));
        addressView.setOnClickListener(v -> onAddressClick(v));
        staffTypeView.setOnClickListener(v -> onStaffClick(v));
        supporterView.setOnClickListener(v -> onStoreClick(v));
        storeView.setOnClickListener(v -> onStoreReset(v));
        noteView.setOnClickListener(v -> onNoteClick(v));
        timeView.setOnClickListener(v -> onTimeClick(v));
        hhmmView.setOnClickListener(v -> onHhmmClick(v));
    }

    @Override
    protected void loadData() {
        // The form is cleared first so that a pending service, or the default address, lands on an
        // empty selection.
        resetSelection();
        refreshStaffList();
        // 如果从服务页跳转过来标志为true，则取服务名称和服务ID
        if (activity.isServicePending()) {
            // The radio is checked before the service fields are copied, because a change of radio
            // runs resetSelection and would zero serviceCode and the service text. Any type other
            // than "101" or "102" leaves the mode as it was.
            if ("101".equals(activity.getServiceType())) {
                govRadio.setChecked(true);
            } else if ("102".equals(activity.getServiceType())) {
                socRadio.setChecked(true);
            }
            serviceCode = activity.getServiceCode();
            serviceName = activity.getServiceName();
            serviceType = activity.getServiceType();

            serviceChoiceView.setText(serviceName);
            // Fetches category, address, time options and balance for the service just applied.
            loadOrderData();
            // Clear the flag only after the service is applied, so the next loadData falls
            // through to loadDefaultAddress.
            activity.setServicePending(false);
        } else {
            // Without a pending service, only the default address is fetched.
            loadDefaultAddress();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown runs in this order: stop receiving pushes and location fixes, then release the
        // geocoder and the location layer, and only then destroy the map view that owns baiduMap.
        WebSocketService.unregister(this);
        locationClient.stop();
        geoCoder.destroy();
        // 关闭定位图层
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
    }

    //返回界面
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Showing the fragment again resets the status bar colour, since other tabs may have
            // changed it.
            StatusBarUtil.setColor(activity, getResources().getColor(R.color.theme));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request 200 is storage and 201 is coarse location. Each grant calls
        // requestPermissionsAndSearch again, which moves on to the next missing permission.
        // Example: with neither granted, storage is asked first; after that grant, location is
        // asked; after that grant, the store search opens. Any denial only shows a toast and ends
        // the chain.
        if (requestCode == 200) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast("未授予读写权限，无法使用该功能，请开启权限");
            } else {
                requestPermissionsAndSearch();
            }
        }
        if (requestCode == 201) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast("未授予定位权限，无法使用该功能，请开启权限");
            } else {
                requestPermissionsAndSearch();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 100 address list, 200 store search, 300 store list, 400 service
        // selection, 600 order list.
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    // The chosen address replaces the current one, and fillAddressFields reloads
                    // staff if a service is already set.
                    address = (AddressModel) data.getSerializableExtra("model");
                    fillAddressFields();
                } else if (resultCode == Activity.RESULT_CANCELED && data != null) {
                    //判断删除的地址
                    ArrayList<Integer> id = data.getIntegerArrayListExtra("id");
                    // A cancelled address list can return the ids it deleted; if the current
                    // address is among them, it is reset so the form does not keep a removed
                    // address.
                    if (id != null && id.contains(address.getId())) {
                        address = new AddressModel();
                        fillAddressFields();
                    }
                }
                break;
            case 200:
                // Both outcomes of the store search lead to the order list, which is opened for
                // result 600, while the bottom bar switches tab.
                if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
                    Intent intent = new Intent(activity, MyOrderActivity.class);
                    startActivityForResult(intent, 600);
                    activity.selectTab(R.id.menu_me);
                }
                break;
            case 300:
                if (resultCode == Activity.RESULT_OK) {
                    StoreModel model = (StoreModel) data.getSerializableExtra("model");
                    if (model != null) {
                        // The provider code is kept as a string and later goes into either
                        // staffCode or companyCode in submitOrder, depending on staffType.
                        providerCode = String.valueOf(model.getProviderCode());
                        storeNameView.setText(model.getProviderName());

                        //选择服务人员为机构人员则显示自选/代选方式
                        if (staffType.equals("3")) {
                            choiceModeLayout.setVisibility(View.VISIBLE);
                        }
                        //显示机构名称
                        storeView.setVisibility(View.VISIBLE);
                        storeNameView.setVisibility(View.VISIBLE);
                        storeEnterIcon.setVisibility(View.VISIBLE);
                    } else {
                        // An empty result clears the provider, hides the provider rows and turns
                        // the daily switch off.
                        providerCode = "";
                        storeNameView.setText("");
                        choiceModeLayout.setVisibility(View.GONE);
                        defaultSwitch.setChecked(false);
                        storeView.setVisibility(View.GONE);
                        storeNameView.setVisibility(View.GONE);
                        storeEnterIcon.setVisibility(View.GONE);
                    }
                    // Remembered so the next store list opens on the same row; a missing extra
                    // gives -1.
                    selectedPosition = data.getIntExtra("select", -1);
                }
                break;
            case 400:
                if (resultCode == Activity.RESULT_OK) {
                    // A missing code extra gives 0, the "no service" value; loadOrderData then
                    // fetches the data for the new service.
                    serviceCode = data.getIntExtra("code", 0);
                    serviceName = data.getStringExtra("name");
                    serviceType = data.getStringExtra("type");
                    serviceChoiceView.setText(serviceName);
                    loadOrderData();
                }
                break;
            case 600:
                // Result code 1 from the order list asks to order a service again. Storing code,
                // name and type on the activity with the flag set lets loadData apply them as
                // if coming from the service page.
                if (resultCode == 1) {
                    activity.selectTab(R.id.menu_service);
                    activity.setServiceCode(data.getIntExtra("code", 0));
                    activity.setServiceName(data.getStringExtra("name"));
                    activity.setServiceType(data.getStringExtra("type"));
                    activity.setServicePending(true);
                    // While hidden, the pending flag stays set so the values are applied by the
                    // next loadData.
                    if (!isHidden()) loadData();
                }
                break;
        }
    }

    /**
     * =============================================
     * 功能性代码
     * =============================================
     */

    //打开机构搜索
    private void openStoreSearch() {
        if (isGpsEnabled()) {
            Intent intent = new Intent(activity, SearchStoreActivity.class);
            intent.putExtra("orderNo", orderNo);
            startActivityForResult(intent, 200);
        } else {
            showToast("请打开GPS定位");
        }
    }

    //清空所有已选项的数据
    private void resetSelection() {
        // Clears the service and every time field. Staff, price and provider are not touched here;
        // both callers run refreshStaffList straight after, and that clears them.
        serviceCode = 0;
        serviceChoiceView.setText("");
        serviceTime = "";
        everydayTime = "";
        timeView.setText("");
        hhmmView.setText(everydayTime);
        startTimeView.setText("");
        endTimeView.setText("");
    }

    //时间选择器
    private void showOptionPicker(List<String> data, final TextView textView) {

        // On confirm, the chosen entry is stored as the daily time and its index is remembered.
        // Example: confirming the second entry sets selectedIndex to 1, so the next opening starts
        // on that entry.
        OptionsPickerBuilder builder = new OptionsPickerBuilder(activity, (options1, options2, options3, v) -> {
            everydayTime = data.get(options1);
            selectedIndex = options1;
            textView.setText(everydayTime);
        });
        builder.setDividerColor(0xFF000000);
        builder.setTextColorCenter(0xFF000000);
        builder.setContentTextSize(20);
        builder.setCyclic(false, false, false);
        // Opens on the index chosen last time; that index refers to whatever list was passed on
        // that call.
        builder.setSelectOptions(selectedIndex, 0, 0);
        builder.setOutSideCancelable(false);
        builder.setSubmitText("确定");
        builder.setCancelText("取消");
        OptionsPickerView optionPicker = builder.build();


        optionPicker.setPicker(data);

        optionPicker.show();
    }

    //日期选择器
    private void showDatePicker(final TextView textView) {
        // Selectable dates run from tomorrow (today plus 1) to today plus 7, so today itself
        // cannot be picked.
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        startDate.add(Calendar.DAY_OF_YEAR, 1);
        endDate.add(Calendar.DAY_OF_YEAR, 7);

        com.bigkoo.pickerview.builder.TimePickerBuilder timePickerView = new com.bigkoo.pickerview.builder.TimePickerBuilder(activity, (d, v) -> {
            try {
                // The picked date becomes the starting date of the next picker, whether it was
                // used for the start or the end field.
                calendar.setTime(d);
                textView.setText(DateUtils.format(d, "yyyy-MM-dd"));
                //开始日期晚于结束日期时互换两者，结束日期同理
                switch (textView.getId()) {
                    case R.id.starTime:
                        String end = endTimeView.getText().toString();
                        if (!StringUtils.isEmpty(end)) {
                            Date e = DateUtils.parse(end, "yyyy-MM-dd");
                            if (d.getTime() > e.getTime()) {
                                textView.setText(end);
                                endTimeView.setText(DateUtils.format(d, "yyyy-MM-dd"));
                            }
                        }
                        break;
                    case R.id.endTime:
                        String start = startTimeView.getText().toString();
                        if (!StringUtils.isEmpty(start)) {
                            Date s = DateUtils.parse(start, "yyyy-MM-dd");
                            if (d.getTime() < s.getTime()) {
                                textView.setText(start);
                                startTimeView.setText(DateUtils.format(d, "yyyy-MM-dd"));
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Only the year, month and day columns are shown.
        timePickerView.setType(new boolean[]{true, true, true, false, false, false});

        timePickerView.setTitleText("日期");
        timePickerView.setDate(calendar);
        timePickerView.isCyclic(false);
        timePickerView.setRangDate(startDate, endDate);
        timePickerView.setLabel("-", "-", " ", ":", "", "");
        timePickerView.isCenterLabel(true);
        timePickerView.setOutSideCancelable(false);
        timePickerView.setSubmitText("确定");
        timePickerView.setCancelText("取消");
        timePickerView.build()
                .show();

    }

    //服务模式的更改同步界面
    private void updateServiceMode(boolean s) {
        // Returns the form to single-time entry: the daily switch is turned off, the date range
        // and daily time are hidden, and the provider rows disappear. refreshStaffList,
        // refreshStaffPrices and onStoreReset pass false; onStaffSelected passes true to show the
        // provider prompt.
        defaultSwitch.setChecked(false);
        dateZone.setVisibility(View.GONE);
        hhmmView.setVisibility(View.GONE);
        hhmmEnterIcon.setVisibility(View.GONE);
        choiceModeLayout.setVisibility(View.GONE);
        timeView.setVisibility(View.VISIBLE);
        timeEnterIcon.setVisibility(View.VISIBLE);
        storeView.setVisibility(View.GONE);
        storeNameView.setVisibility(View.GONE);
        storeEnterIcon.setVisibility(View.GONE);
        if (s) supporterView.setText("指定对象");
        else supporterView.setText("");
    }

    //提交订单
    private void submitOrder() {
        // A loading dialog is shown and the static cancel call in the callbacks dismisses it
        // whether the request succeeds or fails.
        com.dyhdyh.widget.loading.dialog.LoadingDialog dialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(activity);
        dialog.setMessage("正在提交订单..");
        dialog.show();
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        Gson gson = new Gson();
        MakeOrderBean bean = new MakeOrderBean();
        bean.setMessageId(address.getId());
        bean.setAddressLatitude(address.getAddressLat());
        bean.setAddressLongitude(address.getAddressLon());
        // The contact address is the base address followed by its detail, with the detail left out
        // when it is null.
        bean.setContactAddress(address.getAddress() + (address.getAddressDet() != null ? address.getAddressDet() : ""));
        bean.setContactName(contactName);
        bean.setContactPhone(contactPhone);
        bean.setContactMark(noteView.getText().toString());
        bean.setContactStreet(street);
        bean.setContactCommunity(community);
        // Daily mode sends the daily time and both dates; otherwise only the single service time
        // is set, so the bean carries one of the two kinds of schedule.
        if (defaultSwitch.isChecked()) {
            bean.setEverydayTime(everydayTime);
            bean.setDateSection1(startTimeView.getText().toString());
            bean.setDateSection2(endTimeView.getText().toString());
        } else {
            bean.setServiceTime(serviceTime);
        }
        bean.setOrderType(orderType);
        bean.setServiceTypeCode(serviceCode);
        // Each order is for a quantity of "1".
        bean.setServiceQuantity("1");
        bean.setStaffType(staffType);
        bean.setServicePrice(servicePrice);
        // The provider code goes to companyCode for staff type "3" and to staffCode for "1" or
        // "2"; other types, or an empty code, send neither.
        if (!StringUtils.isEmpty(providerCode)) {
            if (staffType.equals("3")) {
                bean.setCompanyCode(providerCode);
            } else if (staffType.equals("2") || staffType.equals("1")) {
                bean.setStaffCode(providerCode);
            }
        }

        String params = gson.toJson(bean);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params);
        MyApplication.apiService.sendOrder(token, body)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onError(Throwable e) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        Logger2.error("==onError==" + e.getMessage());
                        showToast("提交订单失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                    }

                    @Override
                    public void onNext(ResponseBody s) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        try {
                            // The body can only be read once, so the text is kept and parsed
                            // twice: first untyped to read status and code, then typed to reach
                            // the data.
                            String json = s.string();
                            ResponseBean bean1 = new Gson().fromJson(json, ResponseBean.class);
                            if (bean1 != null) {
                                if (bean1.isStatus()) {
                                    ResponseBean<OlderSubmitRespondBean> bean2 = new Gson().fromJson(json,
                                            new TypeToken<ResponseBean<OlderSubmitRespondBean>>() {
                                            }.getType());
                                    OlderSubmitRespondBean olderSubmitRespondBean = bean2.getData();
                                    // The outer status reports the request and the inner status
                                    // reports whether the order was accepted; only an accepted
                                    // order stores orderNo and moves on to the store search.
                                    if (olderSubmitRespondBean.isStatus()) {
                                        orderNo = olderSubmitRespondBean.getOrderNo();
                                        String msg = olderSubmitRespondBean.getMsg();
                                        // A message starting with "-" reports a shortfall, and the
                                        // amount after the sign is shown. Example: "-12.5" shows
                                        // 12.5 as the extra amount to pay.
                                        if (msg != null && msg.startsWith("-")) {
                                            showToast(MessageFormat.format("您的账号余额已不足，本次服务需要另外支付{0}元。", msg.substring(1)));
                                        }
                                        // Enters the permission chain, which ends in
                                        // openStoreSearch once both permissions are held.
                                        requestPermissionsAndSearch();
                                    } else {
                                        showHint(olderSubmitRespondBean.getMsg());
                                    }
                                } else {
                                    // Code "10009" clears the session through logoutAndGoHome; any
                                    // other failure only shows the server message.
                                    if ("10009".equals(bean1.getCode())) {
                                        showToast("登录过期，请重新登录");
                                        logoutAndGoHome();
                                    } else {
                                        showToast("提交订单失败," + bean1.getMsg());
                                    }
                                }
                            } else showHint("Json数据有误！");
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showToast("提交订单失败," + e.getMessage());
                        }
                    }
                });
    }

    private void logoutAndGoHome(){
        // The token is blanked before the tab switch and the app-level logout, so later requests
        // made with the stored token send an empty one.
        MyApplication.preferences.putString(AppConstants.TOKEN, "");
        activity.selectTab(R.id.menu_home);
        MyApplication.logout();
    }

    //默认地址
    private void loadDefaultAddress() {
        // Calls the same order-data endpoint as loadOrderData but with no service code, and only
        // the returned address is used.
        com.dyhdyh.widget.loading.dialog.LoadingDialog dialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(activity);
        dialog.setMessage("信息获取中..");
        dialog.show();
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        MyApplication.apiService.createOrderData(token, null)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onError(Throwable e) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        Logger2.error("==onError==" + e.getMessage());
                        showToast("获取默认地址失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                    }

                    @Override
                    public void onNext(ResponseBody s) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        try {
                            String json = s.string();
                            ResponseBean bean = new Gson().fromJson(json, ResponseBean.class);
                            if (bean.isStatus()) {
                                ResponseBean<OrderDataBean> bean1 = new Gson().fromJson(json,
                                        new TypeToken<ResponseBean<OrderDataBean>>() {
                                        }.getType());

                                OrderDataBean orderDataBean = bean1.getData();
                                // With no saved address on the server, the current address is left
                                // as it is.
                                if (orderDataBean.getOldAddress() != null) {
                                    address = orderDataBean.getOldAddress();
                                    fillAddressFields();
                                }
                            } else {
                                if ("10009".equals(bean.getCode())) {
                                    showToast("登录信息已失效，请重新登录！");
                                    logoutAndGoHome();
                                } else {
                                    showToast("获取默认地址失败," + bean.getMsg());
                                }
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showToast("获取默认地址失败," + e.getMessage());
                        }
                    }
                });

    }

    //默认地址信息
    private void fillAddressFields() {
        // The address label shows the base address plus its detail only when the detail is
        // non-null; with no detail the label is blank.
        addressTextView.setText(address.getAddressDet() != null ? address.getAddress() + address.getAddressDet() : "");
        contactName = address.getContactName() != null ? address.getContactName() : "";
        contactPhone = address.getContactPhone() != null ? address.getContactPhone() : "";
        street = address.getStreet() != null ? address.getStreet() : "";
        community = address.getCommunity() != null ? address.getCommunity() : "";
        // Coordinates are copied raw and may be null; the location listener only uses them when
        // both are present.
        addressLatitude = address.getAddressLat();
        addressLongitude = address.getAddressLon();
        // A new address changes the street and community filters, so staff are refetched, but only
        // once a service is set.
        if (serviceCode != 0) loadStaffList();
    }

    //订单数据
    private void loadOrderData() {
        com.dyhdyh.widget.loading.dialog.LoadingDialog dialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(activity);
        dialog.setMessage("信息获取中..");
        dialog.show();
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        // Sends the current service code. The category is stored before any staff request is
        // started below, and that request's response arrives in a later callback, so
        // refreshStaffPrices sees the new prices.
        MyApplication.apiService.createOrderData(token, String.valueOf(serviceCode))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onError(Throwable e) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        Logger2.error("==onError==" + e.getMessage());
                        showToast("获取数据失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                    }

                    @Override
                    public void onNext(ResponseBody s) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        try {
                            String json = s.string();
                            ResponseBean bean = new Gson().fromJson(json, ResponseBean.class);
                            if (bean.isStatus()) {
                                ResponseBean<OrderDataBean> bean1 = new Gson().fromJson(json,
                                        new TypeToken<ResponseBean<OrderDataBean>>() {
                                        }.getType());

                                OrderDataBean orderDataBean = bean1.getData();
                                if (orderDataBean.getServicecat() != null) {
                                    category = orderDataBean.getServicecat();

                                }
                                if (orderDataBean.getOldAddress() != null) {
                                    //保留原有地址，刚选完服务后位置为空
                                    if (StringUtils.isEmpty(address.getAddress())) {
                                        address = orderDataBean.getOldAddress();
                                        fillAddressFields();
                                    } else {
                                        if (serviceCode != 0) loadStaffList();
                                    }
                                } else {
                                    // With no server address, the existing staff list is filtered
                                    // again for the current mode, but only once a service type is
                                    // known.
                                    if (serviceType != null) {
                                        refreshStaffList();
                                    }
                                }
                                if (orderDataBean.getServiceTime() != null) {
                                    serviceTimeModel = orderDataBean.getServiceTime();
                                    // Rebuilds the day and time options the time dialog offers.
                                    buildTimeOptions();
                                }
                                if (orderDataBean.getMoney() == null) {
                                    money = "0.0";
                                } else
                                    money = String.valueOf(orderDataBean.getMoney());
                            } else {
                                if ("10009".equals(bean.getCode())) {
                                    showToast("登录信息已失效，请重新登录！");
                                    logoutAndGoHome();
                                } else {
                                    showToast("获取数据失败," + bean.getMsg());
                                }
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showToast("获取数据失败," + e.getMessage());
                        }
                    }
                });
    }

    //根据经纬度加载服务机构
    private void showStaffMarkers() {
        // clear() removes every overlay on the map, so markers from the previous push do not pile
        // up.
        baiduMap.clear();
        List<OverlayOptions> options = new ArrayList<>();
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.icon_loc);
        for (StaffBean bean : staffBeans) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("model", bean);
            // Coordinates arrive as strings; a value that is not a number makes Double.parseDouble
            // throw NumberFormatException out of this method.
            LatLng latLng = new LatLng(Double.parseDouble(bean.getLatitude()), Double.parseDouble(bean.getLongitude()));
            OverlayOptions overlayOptions = new MarkerOptions()
                    .extraInfo(bundle)
                    .position(latLng)
                    .icon(bitmap);
            ((MarkerOptions) overlayOptions).animateType(MarkerOptions.MarkerAnimateType.grow);
            options.add(overlayOptions);
        }
        baiduMap.addOverlays(options);
    }

    //检查权限，没有权限则申请权限
    private void requestPermissionsAndSearch() {
        // Only one permission is requested at a time, storage first and then coarse location;
        // onRequestPermissionsResult calls back in here after each grant until both are held.
        if (ContextCompat.checkSelfPermission(activity, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission.WRITE_EXTERNAL_STORAGE}, 200);
        } else if (ContextCompat.checkSelfPermission(activity, permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission.ACCESS_COARSE_LOCATION}, 201);
        } else {
            openStoreSearch();
        }
    }

    //服务机构列表
    private void loadStaffList() {
        com.dyhdyh.widget.loading.dialog.LoadingDialog dialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(activity);
        dialog.setMessage("信息获取中..");
        dialog.show();
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        // Staff are looked up by service code and by the address's street and community, so both a
        // service and an address must be set for useful results.
        MyApplication.apiService.findStaffInfoByStreet(token, String.valueOf(serviceCode), address.getStreet(), address.getCommunity())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onError(Throwable e) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        Logger2.error("==onError==" + e.getMessage());
                        showToast("获取数据失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                    }

                    @Override
                    public void onNext(ResponseBody s) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        try {
                            String json = s.string();
                            ResponseBean bean = new Gson().fromJson(json, ResponseBean.class);
                            if (bean.isStatus()) {
                                ResponseBean<List<StaffModel>> bean1 = new Gson().fromJson(json,
                                        new TypeToken<ResponseBean<List<StaffModel>>>() {
                                        }.getType());
                                // The whole list is replaced, then prices from the current
                                // category are applied and the filtered list is rebuilt.
                                staffList = bean1.getData();
                                refreshStaffPrices();
                            } else {
                                if ("10009".equals(bean.getCode())) {
                                    showToast("登录过期，请重新登录");
                                    logoutAndGoHome();
                                } else {
                                    showToast("获取数据失败," + bean.getMsg());
                                }
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showToast("获取数据失败," + e.getMessage());
                        }
                    }
                });
    }

    //刷新服务人员列表
    public void refreshStaffList() {
        // Maps the mode to the order type; any mode other than "G" or "S" leaves orderType
        // unchanged.
        switch (serviceMode) {
            case "G":
                orderType = "101";
                break;
            case "S":
                orderType = "102";
                break;
        }
        filteredStaffList.clear();
        staffCount = 0;
        // Copies each entry's price, type and message, and sets its availability to the current
        // mode's flag string. Example: three entries whose G flags are "true", "false", "true" in
        // mode G give all three copies and a staffCount of 2.
        for (StaffModel staff : staffList) {
            StaffModel model = new StaffModel();
            model.setPrice(staff.getPrice());
            model.setTypeCode(staff.getTypeCode());
            model.setTypeMsg(staff.getTypeMsg());
            if ("101".equals(orderType)) {
                model.setWhetherOrders(staff.getG());
                if ("true".equals(staff.getG())) {
                    staffCount++;
                }
                if ("3".equals(staff.getTypeCode())) {
                    int count = staff.getGCount();
                }
            } else if ("102".equals(orderType)) {
                model.setWhetherOrders(staff.getS());
                if ("true".equals(staff.getS())) {
                    staffCount++;
                }
                if ("3".equals(staff.getTypeCode())) {
                    int count = staff.getSCount();
                }
            }
            filteredStaffList.add(model);
        }
        // The dialog is given the same instance it already holds, after the list has been
        // refilled.
        staffDialog.setStaffList(filteredStaffList);

        // Any earlier staff, price and provider choice is cleared, because the availability and
        // prices may have changed.
        staffType = "";
        servicePrice = "";
        providerCode = "";
        selectedPosition = -1;
        priceView.setText("");
        staffTypeView.setText(staffType);
        storeNameView.setText(providerCode);
        priceView.setVisibility(View.GONE);
        priceLabel.setVisibility(View.GONE);
        accountText.setVisibility(View.GONE);
        accountLabel.setVisibility(View.GONE);
        updateServiceMode(false);
    }

    private boolean isGpsEnabled() {
        // 这个方法是用来判断GPS是否可用的
        LocationManager locationManager
                = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Returns true only when the GPS provider itself is enabled; network-only location counts
        // as off.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    //保存服务价格配置
    public void refreshStaffPrices() {
        // Expects staffList to hold at least three entries, in the order volunteer, society,
        // professional. The third one takes the professional price for mode S and the government
        // professional price for mode G.
        if (category != null) {
            staffList.get(0).setPrice(category.getVolunteerPrice());
            staffList.get(1).setPrice(category.getSocietyPrice());
            if ("S".equals(serviceMode))
                staffList.get(2).setPrice(category.getProfessionalPrice());
            else staffList.get(2).setPrice(category.getProfessionalGovPrice());
        }
        // Without a service type, the selection and orderType are cleared, but filteredStaffList
        // is left as it was.
        if (serviceType != null) refreshStaffList();
        else {
            orderType = "";
            staffType = "";
            servicePrice = "";
            providerCode = "";
            selectedPosition = -1;
            priceView.setText("");
            staffTypeView.setText(staffType);
            storeNameView.setText(providerCode);
            priceView.setVisibility(View.GONE);
            priceLabel.setVisibility(View.GONE);
            accountText.setVisibility(View.GONE);
            accountLabel.setVisibility(View.GONE);
            updateServiceMode(false);
        }
    }

    //保存服务时间配置
    public void buildTimeOptions() {
        // Day 0 only offers times from getIndex() onward, and an index of -1 gives day 0 no times
        // at all. Later days get the full list, and days ending up with no times are dropped.
        // Example: 3 days, 4 times, index 2 gives day 0 the last two times and days 1 and 2 all
        // four; with index -1, only two days remain.
        selectTimeList.clear();
        for (int i = 0; i < serviceTimeModel.getDd().size(); i++) {
            SelectTimeModel model = new SelectTimeModel();
            List<String> time = new ArrayList<>();
            for (int j = 0; j < serviceTimeModel.getHhmm().size(); j++) {
                if (i == 0) {
                    if (serviceTimeModel.getIndex() != -1) {
                        if (j >= serviceTimeModel.getIndex()) {
                            time.add(serviceTimeModel.getHhmm().get(j));
                        }
                    } else break;
                } else {
                    time.add(serviceTimeModel.getHhmm().get(j));
                }
            }

            model.day = serviceTimeModel.getDd().get(i);
            model.time = time;

            //加入时间集合
            if (time.size() > 0) {
                selectTimeList.add(model);
            }
        }
        timeDialog.setModels(selectTimeList);
    }

    /**
     * =============================================
     * 定位的数据接收
     * =============================================
     */
    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // 构造定位数据
            if (location != null && baiduMap != null) {
                double lati, longi;
                // A chosen address with both coordinates overrides the device position for the
                // dot, while direction still comes from the device fix.
                if (addressLongitude != null && addressLatitude != null) {
                    lati = Double.parseDouble(addressLatitude);
                    longi = Double.parseDouble(addressLongitude);
                } else {
                    lati = location.getLatitude();
                    longi = location.getLongitude();
                }
                MyLocationData data = new MyLocationData.Builder()
                        .direction(location.getDirection())
                        .latitude(lati)
                        .longitude(longi).build();
                baiduMap.setMyLocationData(data);
                // Only the first fix centres the map at zoom 15 and issues a reverse geocode;
                // later fixes just move the dot.
                if (firstLocate) {
                    firstLocate = false;

                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(lati, longi), 15);
                    baiduMap.animateMapStatus(u);
                    LatLng point = new LatLng(lati, longi);
                    ReverseGeoCodeOption option = new ReverseGeoCodeOption();
                    option.location(point);
                    geoCoder.reverseGeoCode(option);
                }
            }
        }
    }

    /**
     * =============================================
     * WebSocketService推送的服务人员json数据
     * =============================================
     */

    @Override
    public void onStoreDataResult(String json, boolean isBack) {
        Logger2.debug(json);
        // Pushes with isBack false are only logged. A list push replaces all stored staff
        // positions and redraws every marker.
        if (isBack) {
            staffBeans.clear();
            List<StaffBean> beans = new Gson().fromJson(json, new TypeToken<List<StaffBean>>() {
            }.getType());
            staffBeans.addAll(beans);
            showStaffMarkers();
        }
    }


    /**
     * =============================================
     * 监听事件
     * =============================================
     */

    //选择服务
    private void onServiceClick(View v) {
        // The fast-click guard stops a double tap from opening two screens; the current mode is
        // passed as "type".
        if (!ClickUtils.isFastClick()) {
            Intent intent = new Intent(activity, ServiceSelectActivity.class);
            intent.putExtra("type", serviceMode);
            startActivityForResult(intent, 400);
        }
    }

    ////选择服务地址
    private void onAddressClick(View v) {
        if (!ClickUtils.isFastClick()) {
            Intent intent = new Intent(activity, AddressListActivity.class);
            // The "address" extra is set to true, and the result comes back as request 100.
            intent.putExtra("address", true);
            startActivityForResult(intent, 100);
        }
    }

    //选择服务人员和价格
    private void onStaffClick(View v) {
        if (!ClickUtils.isFastClick()) {
            // Checks run in order: address, then service, then whether any staff are available in
            // this mode; only the first failing check is reported.
            if (StringUtils.isEmpty(address.getAddress())) {
                showHint("请选择服务地址");
            } else {
                if (StringUtils.isEmpty(serviceChoiceView.getText().toString())) {
                    showHint("请选择服务项目");
                } else if (staffCount == 0) {
                    showToast("无人员可选！");
                } else {
                    if (staffDialog != null) {
                        staffDialog.show(getChildFragmentManager(), "support");
                    }
                }
            }
        }
    }

    //选择服务机构
    private void onStoreClick(View v) {
        // Opens only when a staff type of "1", "2" or "3" is chosen, passing the address filters,
        // the service, the order type and the staff type, plus the last chosen row when there is
        // one.
        if (!ClickUtils.isFastClick() && (staffType.equals("1") || staffType.equals("2") || staffType.equals("3"))) {
            Intent intent = new Intent(activity, StoreListActivity.class);
            intent.putExtra("street", street)
                    .putExtra("community", community)
                    .putExtra("code", String.valueOf(serviceCode))
                    .putExtra("longitude", address.getAddressLon())
                    .putExtra("latitude", address.getAddressLat())
                    .putExtra("type", orderType)
                    .putExtra("person", staffType);

            if (selectedPosition > -1) {
                intent.putExtra("position", selectedPosition);
            }
            startActivityForResult(intent, 300);
        }
    }

    //重置服务机构
    private void onStoreReset(View v) {
        if (!ClickUtils.isFastClick()) {
            // Hides the provider rows and turns off daily mode; providerCode itself is not cleared
            // here.
            updateServiceMode(false);
        }
    }

    //填写备注
    private void onNoteClick(View v) {
        if (!ClickUtils.isFastClick()) {
            EditDialog.EditDialogBuilder builder = new EditDialog.EditDialogBuilder(activity);
            builder.setTitle("备注");
            builder.setCancelable(Boolean.FALSE);
            builder.setEditable(Boolean.TRUE);
            // The dialog opens with the current note, and confirming copies the edited text back
            // into noteView, which submitOrder sends as the contact mark.
            builder.setContent(noteView.getText().toString());
            builder.setPositiveButton("确认", (dialog,which)-> onNoteConfirmed(builder,dialog, which));
            builder.create().show();
        }
    }

    //选择服务时间
    private void onTimeClick(View v) {
        if (!ClickUtils.isFastClick()) {
            // Requires an address, a service and a staff type, in that order, before the time
            // dialog opens.
            if (StringUtils.isEmpty(address.getAddress()))
                showHint("请选择服务地址");
            else if (StringUtils.isEmpty(serviceChoiceView.getText().toString()))
                showHint("请选择服务项目");
            else if (StringUtils.isEmpty(staffType))
                showHint("请选择服务人员");
            else {
                if (timeDialog != null) {
                    timeDialog.show(getChildFragmentManager(), "time");
                }
            }
        }
    }

    //选择日常服务
    private void onHhmmClick(View v) {
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Throws NullPointerException when there is no input method service, before the keyboard
        // can be hidden.
        Objects.requireNonNull(imm);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        // Does nothing until loadOrderData has returned the service times.
        if (serviceTimeModel == null) {
            return;
        }
        // Offers the full time list for every day; the chosen index is remembered in
        // selectedIndex.
        showOptionPicker(serviceTimeModel.getHhmm(), hhmmView);

    }

    //提交
    private void onSubmitClick(View v) {
        if (!ClickUtils.isFastClick()) {
            int credit = MyApplication.preferences.getInt(AppConstants.USER_CREDIT_SCORE);
            // The credit check applies only in mode G. Example: a stored score of 59 blocks the
            // order, 60 passes, and mode S skips the check.
            if ("G".equals(serviceMode) && credit < 60) {
                showToast("抱歉，您无法享受政府购买服务");
                return;
            }
            if (StringUtils.isEmpty(serviceChoiceView.getText().toString())) showHint("请选择服务项目");
            else if (StringUtils.isEmpty(address.getAddress())) showHint("请选择服务地址");
            else if (StringUtils.isEmpty(staffType)) showHint("请选择服务人员");
            else if (!defaultSwitch.isChecked()) {
                if (StringUtils.isEmpty(serviceTime)) showHint("请选择服务时间");
                else {
                    submit();
                }
            } else {
                if (StringUtils.isEmpty(everydayTime)) showHint("请选择每日时间");
                else if (StringUtils.isEmpty(startTimeView.getText().toString()) || StringUtils.isEmpty(endTimeView.getText().toString()))
                    showHint("请选择下单日期");
                else {
                    Date s = DateUtils.parse(startTimeView.getText().toString(), "yyyy-MM-dd");
                    Date e = DateUtils.parse(endTimeView.getText().toString(), "yyyy-MM-dd");
                    // Equal dates pass, so a one-day range can be submitted.
                    if (s.getTime() > e.getTime()) showToast("开始时间不能大于结束时间");
                    else {
                        submit();
                    }
                }
            }
        }
    }

    //确认提交对话框
    private void submit() {
        // Nothing is sent until the user confirms; confirming runs submitOrder.
        OrderDialog.Builder builder = new OrderDialog.Builder(activity);
        builder.setTitle(R.string.submit_order);
        builder.setMessage("您是否确认提交本订单?");
        builder.setPositiveButton("确认", (dialog, which) -> onSubmitConfirmed(dialog, which));
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }

    //默认
    private void onDefaultToggled(SwitchButton view, boolean isChecked) {
        // Daily mode shows the date range and daily time and hides the single time; turning it off
        // reverses this.
        if (isChecked) {
            dateZone.setVisibility(View.VISIBLE);
            hhmmView.setVisibility(View.VISIBLE);
            hhmmEnterIcon.setVisibility(View.VISIBLE);
            timeView.setVisibility(View.GONE);
            timeEnterIcon.setVisibility(View.GONE);
        } else {
            dateZone.setVisibility(View.GONE);
            hhmmView.setVisibility(View.GONE);
            hhmmEnterIcon.setVisibility(View.GONE);
            timeView.setVisibility(View.VISIBLE);
            timeEnterIcon.setVisibility(View.VISIBLE);
        }
    }

    //开始时间
    private void onStartTimeClick(View v) {
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        Objects.requireNonNull(imm);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        // Start and end each open the date picker on their own field, and the picker keeps the two
        // in order.
        showDatePicker(startTimeView);
    }

    //结束时间
    private void onEndTimeClick(View v) {
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        Objects.requireNonNull(imm);
        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        showDatePicker(endTimeView);
    }

    //选择時間
    private void onTimeSelected(String time) {
        // The dialog is closed before the chosen time is stored and shown.
        timeDialog.dismiss();
        serviceTime = time;
        timeView.setText(serviceTime);
    }

    //選擇人員
    private void onStaffSelected(StaffModel s) {
        staffDialog.dismiss();
        // Stores the type code and price. Example: in mode G with price "2" and money "10.0", the
        // price shows 2 with an hours-per-visit unit and the balance shows 10.0 hours; mode S
        // shows the price per visit in yuan and no balance.
        staffType = s.getTypeCode();
        servicePrice = s.getPrice();
        priceView.setVisibility(View.VISIBLE);
        priceLabel.setVisibility(View.VISIBLE);
        if ("101".equals(orderType)) {
            priceView.setText(MessageFormat.format(" {0} 小时/次", servicePrice));
            priceLabel.setText("预估扣除：");
            accountText.setVisibility(View.VISIBLE);
            accountLabel.setVisibility(View.VISIBLE);
            accountText.setText(MessageFormat.format(" {0} 小时", money));
        } else if ("102".equals(orderType)) {
            priceView.setText(MessageFormat.format(" {0} 元/次", servicePrice));
            priceLabel.setText("预估金额：");
        }
        staffTypeView.setText(s.getTypeMsg());
        // A provider chosen for the previous staff type may not fit the new one, so the provider
        // and its row are cleared.
        providerCode = "";
        selectedPosition = -1;
        updateServiceMode(true);
    }

    //提交
    private void onSubmitConfirmed(DialogInterface dialog,int which) {
        // The confirm dialog is closed after the request has started; the result is handled in
        // submitOrder's observer.
        submitOrder();
        dialog.dismiss();
    }

    //备注
    private void onNoteConfirmed(EditDialog.EditDialogBuilder builder,DialogInterface dialog,int which) {
        // Takes the text from the builder's content field, which holds the edited text.
        noteView.setText(builder.content);
        dialog.dismiss();
    }
}
