/*
 * Lets the user add a new address or edit an existing one, then saves it to the server.
 * initData(Bundle) reads the edit flag and model from the intent, and initData() relies on both to
 * prefill the form, register five non-blank rules and start a one-time background load of
 * city.json into the two lists used by the street/community picker. Picking a point on the map
 * requires two permissions and GPS; the returned address and coordinates go into addressModel.
 * Saving checks the rules and the phone format, shows a loading dialog, then posts a fresh
 * AddressModel as JSON to the create or update endpoint.
 */
package com.sellevia.agedcareathome.ui.address;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.base.ActivityHandler;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.bean.person.TextBean;
import com.sellevia.agedcareathome.data.model.AddressModel;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.AssetReader;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.util.text.FormValidator;
import com.sellevia.agedcareathome.util.text.RegexUtils;
import com.sellevia.agedcareathome.ui.map.SelectAddressByMapActivity;
import com.suke.widget.SwitchButton;

import io.reactivex.Observer;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;

public class SetAddressActivity extends BaseActivity {
    /**
     * Holds the five rules added in initData(); onSaveClick checks them one at a time by view id,
     * so each rule's view id must match one of those checks.
     */
    private FormValidator formChecker = new FormValidator(this);
    /**
     * In edit mode this is the model passed in the intent, otherwise a new empty one; the map
     * result writes the address and coordinates here, and save copies the coordinates, contact id
     * and (for update) id from it.
     */
    private AddressModel addressModel;
    /**
     * Boxed flag from the "type" extra; it picks the title, whether the form is prefilled, and
     * updateAddress versus createAddress on save.
     */
    private Boolean isEdit;
    private Context context = this;
    private TextView tvTitle, tvAddress, tvZone, btnSave;
    private EditText etContact, etPhone;
    private TextView etDetail;
    private SwitchButton switchDefault;
    /**
     * Last chosen picker column indices, both 0 at first, passed back to the picker so it reopens
     * at the previous choice.
     */
    private int selectedProvince;
    private int selectedCity;
    /**
     * Names from the picker's first and second columns, or from the model in edit mode; both are
     * sent with the saved address.
     */
    private String street, community;
    /**
     * Set only once by handler message 0, so city data is loaded at most once per activity.
     */
    private Thread loadThread;
    private AddressHandler handler;


    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            // The extra defaults to false; when it is true the "model" extra must hold a
            // serialized AddressModel, which later code reads without a null check.
            isEdit = getIntent().getBooleanExtra("type", false);
            if (isEdit) {
                addressModel = (AddressModel) getIntent().getSerializableExtra("model");
            } else {
                addressModel = new AddressModel();
            }
        }
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_set_address);
    }

    @Override
    protected void initViews() {
        tvTitle = findViewById(R.id.tv_title);
        etContact = findViewById(R.id.et_contact);
        etPhone = findViewById(R.id.et_phone);
        tvAddress = findViewById(R.id.tv_address);
        etDetail = findViewById(R.id.et_detail);
        tvZone = findViewById(R.id.tv_zone);
        switchDefault = findViewById(R.id.button_default);
        btnSave = findViewById(R.id.save_address);
    }

    @Override
    protected void initData() {
        if (isEdit) {
            tvTitle.setText("修改地址");
            etContact.setText(addressModel.getContactName());
            etPhone.setText(addressModel.getContactPhone());
            tvAddress.setText(addressModel.getAddress());
            etDetail.setText(addressModel.getAddressDet());
            street = addressModel.getStreet();
            community = addressModel.getCommunity();
            // Shows "street / community"; MessageFormat prints a null argument as "null", so a
            // model without these values still fills the zone field.
            tvZone.setText(MessageFormat.format("{0} / {1}", street, community));

            // The default flag is a string: "1" turns the switch on, any other value off; save
            // writes back "1" or "0" in the same form.
            if (addressModel.getIsDefault().equals("1")) {
                switchDefault.setChecked(true);
            } else {
                switchDefault.setChecked(false);
            }

        } else {
            tvTitle.setText("添加地址");
        }
        // The handler must exist before message 0 is sent, since that message starts the city
        // loader thread.
        handler = new AddressHandler(this);
        handler.sendEmptyMessage(0);
        if (tvAddress != null) {
            // Marquee scrolling only runs on a single-line, selected view, so all of these
            // settings are needed for a long address to scroll.
            tvAddress.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            tvAddress.setSingleLine(true);
            tvAddress.setSelected(true);
            tvAddress.setFocusable(true);
            tvAddress.setFocusableInTouchMode(true);
        }
        // 联系人姓名校验
        formChecker.addRule(new FormValidator.FieldRule(
                etContact,
                RegexUtils.nonBlankPattern(1),
                "请输入姓名"
        ));

        // 手机号校验
        formChecker.addRule(new FormValidator.FieldRule(
                etPhone,
                RegexUtils.nonBlankPattern(1),
                "请输入电话"
        ));

        // 地址校验
        formChecker.addRule(new FormValidator.FieldRule(
                tvAddress,
                RegexUtils.nonBlankPattern(1),
                "请选择地址"
        ));

        // 详细地址校验
        formChecker.addRule(new FormValidator.FieldRule(
                etDetail,
                RegexUtils.nonBlankPattern(1),
                "请输入地址详情"
        ));

        // 社区校验
        formChecker.addRule(new FormValidator.FieldRule(
                tvZone,
                RegexUtils.nonBlankPattern(1),
                "请选择街道社区"
        ));

    }

    @Override
    protected void bindListeners() {
        // Only the save button is wired here; address(), zone() and back() take a View, the
        // signature used by layout onClick attributes.
        btnSave.setOnClickListener(this::onSaveClick);
    }

    public void address(View view) {
        checkPermissions();
    }

    /**
     * Asks for storage first (code 100), then coarse location (101). Each grant comes back through
     * onRequestPermissionsResult and re-enters here, e.g. neither granted: request 100, granted,
     * check again, request 101, granted, check again, openMapPicker.
     */
    private void checkPermissions() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        } else if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 101);
        } else {
            openMapPicker();
        }
    }

    private void openMapPicker() {
        // The GPS provider must be on; otherwise only a toast is shown. Request code 999 is the
        // one onActivityResult accepts.
        if (isGpsEnabled()) {
            Intent intent = new Intent();
            intent.setClass(context, SelectAddressByMapActivity.class);
            startActivityForResult(intent, 999); // 999 为请求码
        } else {
            showToast("请打开GPS定位");
        }
    }

    public void back(View view) {
        // 0 is the value of RESULT_CANCELED, so the caller sees a cancel.
        setResult(0);
        finish();
    }

    /**
     * Parallel lists: areaList.get(i) holds the sub-entry names of cityList.get(i), which lets the
     * picker link its second column to the first.
     */
    private ArrayList<TextBean> cityList = new ArrayList<>();
    private ArrayList<ArrayList<String>> areaList = new ArrayList<>();

    /**
     * Message 0 starts the loader thread if none exists; 1 and 2 only log load success or parse
     * failure. The switch reads msg.what, not the what parameter.
     */
    private class AddressHandler extends com.sellevia.agedcareathome.base.ActivityHandler {
        public AddressHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg, int what) {
            switch (msg.what) {
                case 0:
                    if (loadThread == null) {
                        loadThread = new Thread(() -> SetAddressActivity.this.loadCityData());
                        loadThread.start();
                    }
                    break;
                case 1:
                    Log.i("addr", "地址数据获取成功");
                    break;
                case 2:
                    Log.i("addr", "地址数据获取失败");
                    break;
            }
        }
    }

    // 加载JSON数据并解析
    private void loadCityData() {
        // Runs on the loader thread, so reading and parsing the asset stays off the main thread.
        String json = new AssetReader().readAsset(this, "city.json");
        // cityList is replaced, but areaList is appended to, one inner list per city entry in the
        // same order.
        cityList = parseCityJson(json);
        for (int i = 0; i < cityList.size(); i++) {
            ArrayList<String> list = new ArrayList<>();
            for (int j = 0; j < cityList.get(i).getCityBeanList().size(); j++) {
                list.add(cityList.get(i).getCityBeanList().get(j).getName());
            }
            areaList.add(list);
        }
        // Sent even after a parse failure; in that case parseCityJson has already posted 2, so
        // both messages are logged.
        handler.sendEmptyMessage(1);
    }

    public ArrayList<TextBean> parseCityJson(String json) {
        ArrayList<TextBean> cityList = new ArrayList<>();

        try {
            // Each array element is turned back into a JSON string and mapped by Gson to TextBean.
            // Any exception stops the loop, keeps the entries parsed so far and posts message 2.
            JSONArray root = new JSONArray(json);
            Gson gson = new Gson();
            for (int i = 0; i < root.length(); i++) {
                cityList.add(gson.fromJson(root.optJSONObject(i).toString(), TextBean.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(2);
        }
        return cityList;
    }

    private void onSaveClick(View v) {
        // Fields are checked in form order: contact, phone, address, detail, zone; the first
        // failing field ends the save.
        if (!formChecker.validateById(R.id.et_contact)) {
            return;
        }
        if (!formChecker.validateById(R.id.et_phone)) {
            return;
        }
        if (!formChecker.validateById(R.id.tv_address)) {
            return;
        }
        if (!formChecker.validateById(R.id.et_detail)) {
            return;
        }
        if (!formChecker.validateById(R.id.tv_zone)) {
            return;
        }

        // Rapid repeat taps are dropped after validation and before the dialog or any request
        // starts.
        if (ClickUtils.isFastClick()) {
            return;
        }
        // 1. 验证手机号
        if (!RegexUtils.isPhoneNumber((etPhone.getText().toString()))) {
            showToast("您输入的手机号码有误");
            return;
        }

        // The dialog is closed by the static LoadingDialog.cancel() in onNext or onError of the
        // save request.
        com.dyhdyh.widget.loading.dialog.LoadingDialog dialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(
                this);
        dialog.setMessage("正在保存地址..");
        dialog.show();

        if (isEdit) {
            updateAddress();
        } else {
            createAddress();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the map picker's code 999 with RESULT_OK is handled. A missing lat or lon extra
        // reads as -1: e.g. lat 31.2 with no lon gives lon -1, so the tip is shown and the model
        // is unchanged.
        if (resultCode == RESULT_OK && requestCode == 999) {
            // 接收返回的地址数据
            String address = data.getStringExtra("address");
            double lat = data.getDoubleExtra("lat", -1);
            double lon = data.getDoubleExtra("lon", -1);

            if (lat != -1 && lon != -1) {
                addressModel.setAddress(address);
                addressModel.setAddressLon(String.valueOf(lon));
                addressModel.setAddressLat(String.valueOf(lat));
                // Setting tvAddress is what lets the address rule pass on save.
                tvAddress.setText(addressModel.getAddress());
            } else {
                showTip("获取地址经纬度失败");

            }
        }
    }

    // 检查 GPS 开启
    private boolean isGpsEnabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as GPS off.
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void showAreaPicker() {
        // The callback gives three indices; only two lists are set, so p3 is ignored.
        com.bigkoo.pickerview.builder.OptionsPickerBuilder builder = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(this, (p1, p2, p3, v) -> onAreaSelected(p1, p2, p3, v));
        builder.setDividerColor(Color.BLACK);
        builder.setTextColorCenter(Color.BLACK);
        builder.setContentTextSize(20);
        builder.setCyclic(false, false, false);
        // Reopens at the last chosen entries; the third index is unused and fixed at 0.
        builder.setSelectOptions(selectedProvince, selectedCity, 0);
        // Taps outside the picker do not close it; the user must confirm or cancel.
        builder.setOutSideCancelable(false);
        builder.setSubmitText("确定");
        builder.setCancelText("取消");
        com.bigkoo.pickerview.view.OptionsPickerView picker = builder.build();
        // Two lists give two linked columns: choosing city i shows areaList.get(i) in the second
        // column.
        picker.setPicker(cityList, areaList);
        picker.show();
    }

    private void onAreaSelected(int p1, int p2, int p3, View v) {
        // 显示所选区域
        street = cityList.get(p1).getName();
        community = areaList.get(p1).get(p2);
        selectedProvince = p1;
        selectedCity = p2;
        tvZone.setText(MessageFormat.format("{0} / {1}", street, community));
    }

    public void zone(View view) {
        // Hides the keyboard so it does not cover the picker; requireNonNull throws if the service
        // is missing.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Objects.requireNonNull(imm);
        imm.hideSoftInputFromWindow(view.getWindowToken(),
                0);
        showAreaPicker();
    }

    private void createAddress() {

        // The stored value under tokenKey is sent as the TOKEN header for the request.
        String token = MyApplication.preferences.getString(AppConstants.tokenKey);

        Gson gson = new Gson();
        // A fresh model without an id is sent, so the request carries no existing record id;
        // updateAddress differs by copying the id.
        AddressModel model = new AddressModel();
        model.setAddressLat(addressModel.getAddressLat());
        model.setAddressLon(addressModel.getAddressLon());
        model.setContactId(addressModel.getContactId());
        model.setAddress(tvAddress.getText().toString());
        model.setAddressDet(etDetail.getText().toString());
        model.setContactName(etContact.getText().toString());
        model.setContactPhone(etPhone.getText().toString());
        model.setStreet(street);
        model.setCommunity(community);
        if (switchDefault.isChecked()) {
            // Written as "1"/"0", the same string form initData() reads.
            model.setIsDefault("1");
        } else {
            model.setIsDefault("0");
        }
        String jsondata = gson.toJson(model);
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, jsondata);

        // The request runs on the IO scheduler, and results come back on the main thread so the
        // dialog, toasts and finish() run there.
        MyApplication.apiService.saveAddress(token, requestBody)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }


                    @Override
                    public void onNext(ResponseBody response) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();

                        try {
                            // The body is read once; a true status returns RESULT_OK and closes
                            // the screen, false shows the server's message.
                            String jsonData = response.string();
                            ResponseBean responseBean =
                                    new Gson().fromJson(jsonData, ResponseBean.class);
                            if (responseBean.isStatus()) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                showToast("上传地址失败," + responseBean.getMsg());
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showToast("上传地址失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        Logger2.e("==onError==" + e.getMessage());
                        showToast("上传地址失败," + e.getMessage());

                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void updateAddress() {

        String token = MyApplication.preferences.getString(AppConstants.tokenKey);

        Gson gson = new Gson();
        AddressModel model = new AddressModel();
        // The id from the edited model marks which record to update; the other fields are built
        // the same way as in createAddress.
        model.setId(addressModel.getId());
        model.setAddressLat(addressModel.getAddressLat());
        model.setAddressLon(addressModel.getAddressLon());
        model.setContactId(addressModel.getContactId());
        model.setAddress(tvAddress.getText().toString());
        model.setAddressDet(etDetail.getText().toString());
        model.setContactName(etContact.getText().toString());
        model.setContactPhone(etPhone.getText().toString());
        model.setStreet(street);
        model.setCommunity(community);
        if (switchDefault.isChecked()) {
            model.setIsDefault("1");
        } else {
            model.setIsDefault("0");
        }
        String jsondata = gson.toJson(model);
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(JSON, jsondata);

        // The response is handled the same way as in createAddress: close the dialog, then finish
        // on status true or show a toast.
        MyApplication.apiService.updateAddress(token, requestBody)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    }


                    @Override
                    public void onNext(ResponseBody response) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();

                        try {
                            String jsonData = response.string();
                            ResponseBean responseBean =
                                    new Gson().fromJson(jsonData, ResponseBean.class);
                            if (responseBean.isStatus()) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                showToast("上传地址失败," + responseBean.getMsg());
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showToast("上传地址失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        Logger2.e("==onError==" + e.getMessage());
                        showToast("上传地址失败," + e.getMessage());

                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadThread != null) {
            // Only the reference is cleared; the loader thread may still be running.
            loadThread = null;
        }
        // Removes queued messages so a pending 1 or 2 from the loader is not handled after
        // destroy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 100 is storage and 101 location. An empty result, as when the request is cancelled,
        // counts as a denial; a grant re-runs checkPermissions to move on to the next step.
        if (requestCode == 100) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast(
                        "未授予读写权限，无法使用该功能，请开启权限");
            } else {
                checkPermissions();
            }

        } else if (requestCode == 101) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast(
                        "未授予定位权限，无法使用该功能，请开启权限");
            } else {
                checkPermissions();
            }
        }
    }
}
