/*
 * Builds and submits one home-care service order, then hands the new order number to a store
 * search screen. The service code, name and optional order type arrive as intent extras. Order
 * data (category prices, allowed order types, a default address and time slots) is then fetched,
 * and a staff list is fetched each time the address changes. The user's choices cascade: address,
 * then order type "101"/"102", then staff type, then an optional provider, then either one arrival
 * time or a daily time with a date range. Choosing a higher level resets the state of the levels
 * below it. Submitting validates, confirms, posts JSON, then requests storage and coarse location
 * permission and, with GPS on, opens SearchStoreActivity; its result finishes this screen.
 */
package com.sellevia.agedcareathome.ui.order;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.bean.MakeOrderBean;
import com.sellevia.agedcareathome.bean.OlderSubmitRespondBean;
import com.sellevia.agedcareathome.bean.OrderDataBean;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.data.model.AddressModel;
import com.sellevia.agedcareathome.data.model.CategoryModel;
import com.sellevia.agedcareathome.data.model.SelectTimeModel;
import com.sellevia.agedcareathome.data.model.ServiceTimeModel;
import com.sellevia.agedcareathome.data.model.StaffModel;
import com.sellevia.agedcareathome.data.model.StoreModel;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.DateUtils;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.util.text.StringUtils;
import com.sellevia.agedcareathome.ui.address.AddressListActivity;
import com.sellevia.agedcareathome.ui.login.LoginActivity;
import com.sellevia.agedcareathome.ui.map.SearchStoreActivity;
import com.sellevia.agedcareathome.ui.store.StoreListActivity;
import com.sellevia.agedcareathome.view.BottomDialogFragment;
import com.sellevia.agedcareathome.view.EditDialog;
import com.sellevia.agedcareathome.view.OrderDialog;
import com.sellevia.agedcareathome.view.TimeDialogFragment;
import com.suke.widget.SwitchButton;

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

public class MakeOrderActivity extends BaseActivity {

    /**
     * staffDialog shows selectedStaffList (staff types for the current order type), typeDialog
     * shows the two fixed order types in defaultStaffList, timeDialog shows the arrival slots
     * built in buildTimeList.
     */
    private BottomDialogFragment staffDialog;
    private BottomDialogFragment typeDialog;
    private TimeDialogFragment timeDialog;

    private TextView titleView;
    private TextView submitView;
    private TextView addressView;
    private TextView contactNameView;
    private TextView contactPhoneView;
    private TextView streetView;
    private TextView communityView;

    private TextView priceView;
    private TextView serviceTypeView;
    private TextView staffTypeView;
    private TextView staffChoiceView;
    private TextView storeLabelView;
    private TextView noteView;
    private TextView everyTimeChoiceView;
    private TextView everyTimeView;
    private TextView timeChoiceView;
    private TextView timeView;

    private TextView startTimeView;
    private TextView endTimeView;

    private SwitchButton everydaySwitch;
    private RelativeLayout choiceModeLayout;
    private LinearLayout dateZone;

    private ImageView storeArrowView;
    private ImageView everyTimeArrow;
    private ImageView timeArrow;


    /**
     * This activity itself, used as the Context for intents, dialogs and loading spinners.
     */
    private Context context = MakeOrderActivity.this;

    /**
     * Set only when the server accepts an order; passed to SearchStoreActivity as the "orderNo"
     * extra.
     */
    private String orderNo;
    /**
     * Code of the provider returned by StoreListActivity, or "" when none is chosen; submitOrder
     * sends it as a company code when staffType is "3", or as a staff code when staffType is "1"
     * or "2".
     */
    private String providerCode;

    /**
     * staffType is the type code of the chosen staff entry and servicePrice its price; both are ""
     * until onStaffSelected runs, and submit refuses to continue while either is empty.
     */
    private String staffType;
    private String servicePrice;
    private String serviceType;
    /**
     * serviceTime holds the single arrival slot and everydayTime the daily slot; which one is sent
     * depends on everydaySwitch at submit time.
     */
    private String serviceTime;
    private String everydayTime;
    /**
     * orderType is "101" or "102" once chosen, either from typeDialog or from the intent's "type"
     * extra via applyInitialServiceType.
     */
    private String orderType;
    /**
     * Index of the last daily slot picked, used to preselect the same row when the option picker
     * reopens.
     */
    private int pickerIndex;
    private int serviceCode;
    private String serviceName;
    /**
     * Last date picked in either date field; the date picker opens on it, so start and end share
     * one starting point.
     */
    private Calendar calendar;

    private AddressModel address;

    /**
     * staffList holds the server's staff entries; refreshStaffData writes prices into entries 0, 1
     * and 2. selectedStaffList holds copies filtered for the current order type, and
     * defaultStaffList holds the two fixed order types.
     */
    private List<StaffModel> staffList;
    private List<StaffModel> selectedStaffList;
    private List<StaffModel> defaultStaffList;
    private List<SelectTimeModel> timeList;
    private String serviceUnit;
    private int selectedPosition;// 选中的位置
    private CategoryModel category;
    private ServiceTimeModel serviceTimeModel;

    private int availableStaffCount;  // 可选服务人员数量（用于判断是否弹出可选服务人员弹框）
    private int storeCount;// 可选商户数量

    /**
     * Holds every network subscription so onDestroy can dispose them together.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    {
        // Runs before any lifecycle method, so the lists, the calendar and an empty address exist
        // before callbacks read them; the empty address makes submit stop at the address check
        // until one is chosen.
        address = new AddressModel();
        staffList = new ArrayList<>();
        selectedStaffList = new ArrayList<>();
        defaultStaffList = new ArrayList<>();
        timeList = new ArrayList<>();
        calendar = Calendar.getInstance();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // "code" defaults to 0 when absent; name and type stay null when absent, and a null type
        // means the user must choose the order type by hand.
        if (getIntent() != null) {
            serviceCode = getIntent().getIntExtra("code", 0);
            serviceName = getIntent().getStringExtra("name");
            serviceType = getIntent().getStringExtra("type");
        }
    }

    @Override
    protected void initData() {
        // Runs after initViews has found titleView; the marquee settings below only scroll when
        // the view is selected and focusable.
        titleView.setText(serviceName);
        // 增加滚动效果（标题太长时）
        if (titleView != null) {
            titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleView.setSingleLine(true);
            titleView.setSelected(true);
            titleView.setFocusable(true);
            titleView.setFocusableInTouchMode(true);
        }

        // Both order types start enabled; updateStaffAvailability narrows them once the server
        // reports the category's orientation.
        StaffModel type1 = new StaffModel();
        type1.setTypeMsg("政府补贴服务");
        type1.setTypeCode("101");
        type1.setWhetherOrders("true");
        defaultStaffList.add(type1);
        StaffModel type2 = new StaffModel();
        type2.setTypeMsg("社会化服务");
        type2.setTypeCode("102");
        type2.setWhetherOrders("true");
        defaultStaffList.add(type2);

        // bindListeners attaches callbacks to these three dialogs, so they must be created here
        // before listeners are bound.
        staffDialog = new BottomDialogFragment(selectedStaffList, context);
        typeDialog = new BottomDialogFragment(defaultStaffList, context);
        timeDialog = new TimeDialogFragment(timeList, context);

        // Starts the chain: order data, then the address, then the staff list, then the default
        // order type.
        loadOrderInfo();
    }

    @Override
    protected void initViews() {
        titleView = findViewById(R.id.tv_title);
        contactNameView = findViewById(R.id.username);
        contactPhoneView = findViewById(R.id.cellphone);
        addressView = findViewById(R.id.text_address);
        streetView = findViewById(R.id.street);
        communityView = findViewById(R.id.community);
        submitView = findViewById(R.id.submit_order);
        priceView = findViewById(R.id.tv_price);
        serviceTypeView = findViewById(R.id.tp_choice);
        staffTypeView = findViewById(R.id.sp_choice);
        noteView = findViewById(R.id.nt_choice);
        staffChoiceView = findViewById(R.id.st_choice);
        storeLabelView = findViewById(R.id.store);
        storeArrowView = findViewById(R.id.st_enter);
        everyTimeChoiceView = findViewById(R.id.et_choice);
        everyTimeView = findViewById(R.id.everytime);
        everyTimeArrow = findViewById(R.id.et_enter);
        timeChoiceView = findViewById(R.id.ti_choice);
        timeView = findViewById(R.id.time);
        timeArrow = findViewById(R.id.ti_enter);

        choiceModeLayout = findViewById(R.id.choice_mode);
        dateZone = findViewById(R.id.date_zone);
        startTimeView = findViewById(R.id.starTime);
        endTimeView = findViewById(R.id.endTime);
        everydaySwitch = findViewById(R.id.button_default);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_make_order);
    }

    @Override
    protected void onDestroy() {
        // Disposing pending requests stops their callbacks from touching views or starting
        // activities after this screen is gone.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    protected void bindListeners() {
        // Each listener is routed to a private handler in the Helpers region, keeping the dialog
        // callbacks next to the state they change.
        submitView.setOnClickListener(this::onSubmitClick);

        typeDialog.setOnStaffSelectedListener(this::onServiceTypeSelected);
        staffDialog.setOnStaffSelectedListener(this::onStaffSelected);
        timeDialog.setOnTimeSelectedListener(this::onArriveTimePicked);

        everydaySwitch.setOnCheckedChangeListener(this::onModeSwitched);
        startTimeView.setOnClickListener(this::onStartDateClick);
        endTimeView.setOnClickListener(this::onEndDateClick);
    }

    /**
     * Opens the address list with request code 100; onActivityResult handles both a chosen address
     * and deletions made there.
     */
    public void address(View v) {
        // Proceeds only when isFastClick() is false, so a quick second tap does not launch the
        // screen twice.
        if (!ClickUtils.isFastClick()) {
            Intent intent = new Intent(this.context, AddressListActivity.class);
            intent.putExtra("address", true);
            startActivityForResult(intent, 100);
        }
    }

    public void back(View view) {
        // Tells the caller no order was placed before closing.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Sends the current street, community, service code (as a string), coordinates, order type and
     * staff type to StoreListActivity under request code 300.
     */
    public void company(View v) {
        if (!ClickUtils.isFastClick()) {
            Intent intent = new Intent(context, StoreListActivity.class);
            intent.putExtra("street", streetView.getText().toString())
                    .putExtra("community", communityView.getText().toString())
                    .putExtra("code", String.valueOf(serviceCode))
                    .putExtra("longitude", address.getAddressLon())
                    .putExtra("latitude", address.getAddressLat())
                    .putExtra("type", orderType)
                    .putExtra("person", staffType);
            // The previous list position is sent only once a store was picked; -1 means none.
            if (selectedPosition > -1) {
                intent.putExtra("position", selectedPosition);
            }
            startActivityForResult(intent, 300);
        }
    }

    /**
     * Hides the soft keyboard first so the bottom picker is not covered.
     */
    public void every(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        Objects.requireNonNull(imm).hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
        // Does nothing until loadOrderInfo has delivered the time slots.
        if (serviceTimeModel == null) {
            return;
        }
        // The daily picker offers the full slot list with no cut-off for the current day, unlike
        // buildTimeList.
        showOptionPicker(serviceTimeModel.getHhmm(), everyTimeChoiceView);
    }

    /**
     * 刷新服务人员
     */
    public void refreshStaffData() {
        // When category is set, staffList must hold at least three entries, because volunteer,
        // society and professional prices are written to positions 0, 1 and 2, and the service
        // unit is kept for the price label.
        if (category != null) {
            staffList.get(0).setPrice(category.getVolunteerPrice());
            staffList.get(1).setPrice(category.getSocietyPrice());
            staffList.get(2).setPrice(category.getProfessionalPrice());
            serviceUnit = category.getServiceUnit();
        }

        // With an order type from the intent, it is reapplied to the fresh staff list; otherwise
        // every choice below the address is cleared and the provider row hidden.
        if (serviceType != null) {
            applyInitialServiceType();
        }else{
            orderType = "";
            staffType = "";
            servicePrice = "";
            providerCode = "";
            selectedPosition = -1;
            serviceTypeView.setText("");
            priceView.setText(servicePrice);
            staffTypeView.setText(staffType);
            staffChoiceView.setText(providerCode);
            updateStaffSection(false);
        }

    }


    /**
     * 创建时间列表
     */
    public void buildTimeList() {
        // Each day entry from getDd() becomes one group of slots from getHhmm(). For the first
        // day, slots before getIndex() are skipped, and an index of -1 leaves it empty. Example:
        // hhmm [08:00, 09:00, 10:00] with index 1 gives the first day [09:00, 10:00] and later
        // days all three.
        timeList.clear();
        // 代表当日还是第二天
        for (int i = 0; i < serviceTimeModel.getDd().size(); i++) {
            SelectTimeModel model = new SelectTimeModel();
            List<String> time = new ArrayList<>();
            for (int j = 0; j < serviceTimeModel.getHhmm().size(); j++) {
                if (i == 0) {// 如当天的时间,显示的下单时间的文字
                    if (serviceTimeModel.getIndex() == -1) {
                        break;
                    }
                    if (j < serviceTimeModel.getIndex()) {
                        continue;
                    }
                }

                time.add(serviceTimeModel.getHhmm().get(j));
            }
            model.day = serviceTimeModel.getDd().get(i);
            model.time = time;
            // Days with no remaining slots are left out, so the dialog never shows an empty day.
            if (time.size() > 0) {
                timeList.add(model);
            }
        }
        timeDialog.setModels(timeList);
    }

    /**
     * Opens a blocking edit dialog prefilled with the current note; the confirm button copies the
     * edited text back through onNoteConfirmed.
     */
    public void note(View v) {
        if (!ClickUtils.isFastClick()) {
            EditDialog.Builder builder = new EditDialog.Builder(context);
            builder.setTitle("备注");
            builder.setCancelable(false);
            builder.setEditable(true);
            builder.setContent(noteView.getText().toString());
            builder.setPositiveButton("确认", (dialog, which) -> onNoteConfirmed(builder, dialog, which));
            builder.create().show();
        }
    }


    /**
     * 根据服务方向设置可选的服务类型
     */
    public void updateStaffAvailability(String direction) {
        // "G" enables only 101, "S" only 102, "GS" both; any other value leaves the flags as they
        // were, which at first load means both enabled.
        switch (direction) {
            case "G":
                defaultStaffList.get(0).setWhetherOrders("true");// 政府补贴服务
                defaultStaffList.get(1).setWhetherOrders("false");// 社会化服务
                break;
            case "S":
                defaultStaffList.get(0).setWhetherOrders("false");// 政府补贴服务
                defaultStaffList.get(1).setWhetherOrders("true");// 社会化服务
                break;
            case "GS":
                defaultStaffList.get(0).setWhetherOrders("true");// 政府补贴服务
                defaultStaffList.get(1).setWhetherOrders("true");// 社会化服务
                break;
            default:
                break;
        }
        // Pushes the updated flags to the type dialog.
        typeDialog.setStaffList(defaultStaffList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    // Replacing the address also reloads the staff list, because
                    // refreshAddressView calls loadStaffList.
                    address = (AddressModel) data.getSerializableExtra("model");
                    refreshAddressView();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // On cancel the list may return the ids it deleted; if the current address is
                    // among them it is replaced by an empty one and the views and staff list
                    // refresh.
                    if (data != null) {
                        List<Integer> list = data.getIntegerArrayListExtra("id");
                        if (list != null && list.contains(address.getId())) {
                            address = new AddressModel();
                            refreshAddressView();
                        }
                    }
                }
                break;
            case 300:
                if (resultCode == Activity.RESULT_OK) {
                    StoreModel model = (StoreModel) data.getSerializableExtra("model");
                    if (model != null) {
                        // Picking a store reveals the daily-mode row only for staff type "3"; for
                        // other types it stays hidden.
                        providerCode = String.valueOf(model.getProviderCode());
                        staffChoiceView.setText(model.getProviderName());// 这是商家
                        if (staffType.equals("3")) {// 机构
                            choiceModeLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        providerCode = "";
                        staffChoiceView.setText("");
                        choiceModeLayout.setVisibility(View.GONE);
                    }

                    // Kept so the next StoreListActivity launch can restore the same row.
                    selectedPosition = data.getIntExtra("select", -1);
                }
                break;
            case 500: // 登录
                if (resultCode == Activity.RESULT_OK) {
                    // After a successful login the order data is fetched again with the new token.
                    loadOrderInfo();
                }
                break;
            case 200:
                // Any result from SearchStoreActivity, under request code 200, closes this screen
                // with RESULT_FIRST_USER.
                this.setResult(Activity.RESULT_FIRST_USER);
                this.finish();
                break;
            default:
                break;
        }
    }

    public void support(View v) {
        if (!ClickUtils.isFastClick()) {
            // The staff dialog needs an order type first, because selectedStaffList is only filled
            // when one is applied.
            if (StringUtils.isEmpty(serviceTypeView.getText().toString())) {
                showToast("请先选择服务类型！");
                return;
            }
            // availableStaffCount is the number of entries marked "true" for the current order
            // type; zero means the dialog would have nothing selectable.
            if (availableStaffCount == 0) {
                showToast("无人员可选！");
                return;
            }
            if (staffDialog != null) {
                staffDialog.show(getSupportFragmentManager(), "support");
            }
        }
    }

    public void time(View v) {
        if (!ClickUtils.isFastClick()) {
            if (timeDialog != null) {
                timeDialog.show(getSupportFragmentManager(), "time");
            }
        }
    }

    public void type(View v) {
        if (!ClickUtils.isFastClick()) {
            if (typeDialog != null) {
                typeDialog.show(getSupportFragmentManager(), "type");
            }
        }
    }

    //region ======================================= Helpers =====================================================

    private void onServiceTypeSelected(StaffModel model) {
        // Order type 101 needs a stored age of 60 or more, so 59 is refused and 60 accepted; a
        // refusal leaves the earlier choice in place.
        typeDialog.dismiss();
        int age = MyApplication.preferences.getInt(AppConstants.KEY_AGE);
        if ("101".equals(model.getTypeCode()) && age < 60) {
            showToast("抱歉，您无法享受政府购买服务");
            return;
        }

        orderType = model.getTypeCode();
        serviceTypeView.setText(model.getTypeMsg());

        // Only entry 2 has two prices: 102 uses the professional price and 101 the professional
        // government price; this dereferences category, which loadOrderInfo sets.
        if (staffList.size() > 2 && "102".equals(orderType)) {
            staffList.get(2).setPrice(category.getProfessionalPrice());
        } else if (staffList.size() > 2) {
            staffList.get(2).setPrice(category.getProfessionalGovPrice());
        }

        selectedStaffList.clear();
        availableStaffCount = 0;
        // Copies each staff entry and takes its availability from the G flag for 101 or the S flag
        // for 102, counting the "true" ones. The entry with type code "3" supplies storeCount from
        // the matching count.
        for (StaffModel i : staffList) {
            StaffModel staffModel = new StaffModel();
            staffModel.setPrice(i.getPrice());
            staffModel.setTypeCode(i.getTypeCode());
            staffModel.setTypeMsg(i.getTypeMsg());

            if ("101".equals(orderType)) {
                staffModel.setWhetherOrders(i.getG());
                if ("true".equals(i.getG())) {
                    availableStaffCount++;
                }
                if ("3".equals(i.getTypeCode())) {
                    storeCount = i.getGCount();
                }
            } else if ("102".equals(orderType)) {
                staffModel.setWhetherOrders(i.getS());
                if ("true".equals(i.getS())) {
                    availableStaffCount++;
                }
                if ("3".equals(i.getTypeCode())) {
                    storeCount = i.getSCount();
                }
            }
            selectedStaffList.add(staffModel);
        }

        // A new order type invalidates staff type, price and provider, so all are cleared and the
        // provider row hidden.
        staffDialog.setStaffList(selectedStaffList);
        staffType = "";
        servicePrice = "";
        providerCode = "";
        selectedPosition = -1;

        priceView.setText("");
        staffTypeView.setText(staffType);
        staffChoiceView.setText(providerCode);
        updateStaffSection(false);
    }

    /**
     * Stores the chosen staff type and price, then formats the label by order type. For price "50"
     * and unit "次", 101 shows " 50小时/次 " and 102 shows " 50元/次 ".
     */
    private void onStaffSelected(StaffModel model) {
        staffDialog.dismiss();

        staffType = model.getTypeCode();
        servicePrice = model.getPrice();

        if ("101".equals(orderType)) {
            priceView.setText(MessageFormat.format(" {0}小时/{1} ", servicePrice, serviceUnit));
        } else if ("102".equals(orderType)) {
            priceView.setText(MessageFormat.format(" {0}元/{1} ", servicePrice, serviceUnit));
        }
        staffTypeView.setText(model.getTypeMsg());
        // A new staff type clears any provider picked for the old one.
        providerCode = "";
        selectedPosition = -1;

        updateStaffSection(true);
    }

    private void onArriveTimePicked(String picked) {
        timeDialog.dismiss();
        // The raw slot text is what gets submitted; only the label adds the surrounding words.
        serviceTime = picked;
        timeChoiceView.setText("约" + picked + "前到达");
    }

    private void onModeSwitched(SwitchButton button, boolean checked) {
        // On shows the date range and daily-time rows and hides the single arrival-time row; off
        // does the reverse.
        if (checked) {
            dateZone.setVisibility(View.VISIBLE);
            everyTimeView.setVisibility(View.VISIBLE);
            everyTimeChoiceView.setVisibility(View.VISIBLE);
            everyTimeArrow.setVisibility(View.VISIBLE);

            timeView.setVisibility(View.GONE);
            timeChoiceView.setVisibility(View.GONE);
            timeArrow.setVisibility(View.GONE);
        } else {
            dateZone.setVisibility(View.GONE);
            everyTimeView.setVisibility(View.GONE);
            everyTimeChoiceView.setVisibility(View.GONE);
            everyTimeArrow.setVisibility(View.GONE);

            timeView.setVisibility(View.VISIBLE);
            timeChoiceView.setVisibility(View.VISIBLE);
            timeArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both date fields share showDatePicker and the calendar field, so each opens on the last date
     * picked in either field.
     */
    private void onStartDateClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        Objects.requireNonNull(imm).hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
        showDatePicker(startTimeView);
    }

    private void onEndDateClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        Objects.requireNonNull(imm).hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
        showDatePicker(endTimeView);
    }

    private void onEveryDayPicked(List<String> options1Items, TextView picker, int options1, int option2, int options3, View v) {
        //返回的分别是三个级别的选中位置
        String opt1 = options1Items.get(options1);
        everydayTime = opt1;
        // Remembered so the picker reopens on this row.
        pickerIndex = options1;

        picker.setText(opt1);
    }



    private void onDatePicked(TextView picker, Date date, View v) {
        try {
            // Updating calendar makes the next date picker start from this date.
            calendar.setTime(date);
            picker.setText(DateUtils.formatDate(date, "yyyy-MM-dd"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the builder's content field, which holds the text typed in the dialog.
     */
    private void onNoteConfirmed(EditDialog.Builder builder, DialogInterface dialog, int whichButton) {
        noteView.setText(builder.content);
        dialog.dismiss();
    }

    private void refreshAddressView() {
        // The detail part is only appended when present; a null detail shows an empty address even
        // if the main part is set.
        addressView.setText(address.getAddressDet() != null ? (address.getAddress() + address.getAddressDet()) : "");
        contactNameView.setText(address.getContactName() != null ? address.getContactName() : "");
        contactPhoneView.setText(address.getContactPhone() != null ? address.getContactPhone() : "");
        streetView.setText(address.getStreet() != null ? address.getStreet() : "");
        communityView.setText(address.getCommunity() != null ? address.getCommunity() : "");

        // Every address change refetches staff, because availability depends on the address's
        // street and community.
        loadStaffList();
    }

    private void updateStaffSection(boolean isCompanyOrPerson) {
        // Each call turns daily mode off, so a new staff choice starts from a single arrival time.
        everydaySwitch.setChecked(false);
        // false hides the provider row and shows the arrival-time row. true shows the provider
        // row, labelled as a store for staff type "3" or as a person otherwise. The daily-mode row
        // is hidden in both cases until a store is picked.
        if (!isCompanyOrPerson) {
            storeLabelView.setVisibility(View.GONE);
            staffChoiceView.setVisibility(View.GONE);
            storeArrowView.setVisibility(View.GONE);
            choiceModeLayout.setVisibility(View.GONE);

            timeView.setVisibility(View.VISIBLE);
            timeChoiceView.setVisibility(View.VISIBLE);
            timeArrow.setVisibility(View.VISIBLE);
        } else {// 如果选中的是商户或者个人
            storeLabelView.setVisibility(View.VISIBLE);
            staffChoiceView.setVisibility(View.VISIBLE);
            storeArrowView.setVisibility(View.VISIBLE);
            choiceModeLayout.setVisibility(View.GONE);

            if (staffType.equals("3")) {// 机构
                storeLabelView.setText("指定商家");
                // The hint reports storeCount, e.g. 4 gives "有4家为您服务".
                staffChoiceView.setHint("有" + storeCount + "家为您服务");
            } else {
                storeLabelView.setText("指定人员");
                staffChoiceView.setHint("");
            }
            staffChoiceView.setText("");
        }
    }

    private void onSubmitClick(View v) {
        if (ClickUtils.isFastClick()) {
            return;
        }

        // Checks run from the top choice down, so the hint names the first missing step.
        if (StringUtils.isEmpty(address.getAddress())) {
            showHint("请选择服务地址");
            return;
        }
        if (StringUtils.isEmpty(orderType)) {
            showHint("请选择服务类型");
            return;
        }
        if (StringUtils.isEmpty(staffType) || StringUtils.isEmpty(servicePrice)) {
            showHint("请选择服务人员");
            return;
        }

        if (!everydaySwitch.isChecked()) {// 非周期服务
            if (StringUtils.isEmpty(serviceTime)) {
                showHint("请选择服务时间");
                return;
            }
        } else {
            if (StringUtils.isEmpty(everydayTime)) {// 每日时间必须选
                showHint("请选择每日时间");
                return;
            }
            if (StringUtils.isEmpty(startTimeView.getText().toString()) || StringUtils.isEmpty(endTimeView.getText().toString())) {// 日期必须选
                showHint("请选择下单日期");
                return;
            }
            // Both dates use the same yyyy-MM-dd pattern; equal dates pass because only a strictly
            // later start is refused.
            Date dateStart = DateUtils.parseDate(startTimeView.getText().toString(), "yyyy-MM-dd");
            Date dateEnd = DateUtils.parseDate(endTimeView.getText().toString(), "yyyy-MM-dd");
            if (dateStart.getTime() > dateEnd.getTime()) {
                showToast("开始时间不能大于结束时间");
                return;
            }
        }

        // Nothing is sent until the user confirms in this dialog.
        OrderDialog.Builder builder = new OrderDialog.Builder(this);
        builder.setTitle(R.string.submit_order);
        builder.setMessage("您是否确认提交本订单?");
        builder.setPositiveButton("确认", (dialog, whichButton) -> onSubmitConfirmed(dialog, whichButton));
        builder.setNegativeButton("取消", (dialog, whichButton) -> dialog.dismiss());
        builder.create().show();
    }

    private void onSubmitConfirmed(DialogInterface dialog, int whichButton) {
        // Starts the request before closing the dialog; the request shows its own loading spinner.
        submitOrder();
        dialog.dismiss();
    }

    private void loadOrderInfo() {
        // The spinner is closed through the static LoadingDialog.cancel in every callback that
        // ends the request.
        com.dyhdyh.widget.loading.dialog.LoadingDialog loadDialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(context);
        loadDialog.setMessage("信息获取中..");
        loadDialog.show();

        String token = MyApplication.preferences.getString(AppConstants.KEY_TOKEN);
        MyApplication.apiService.createOrderData(token,
                String.valueOf(serviceCode))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        try {
                            String res = responseBody.string();
                            // Parsed once without a type to read status and code, then again with
                            // the full generic type only on success.
                            ResponseBean responseBean = new Gson().fromJson(res, ResponseBean.class);
                            if (responseBean.isStatus()) {
                                ResponseBean<OrderDataBean> resData = new Gson().fromJson(res, new TypeToken<ResponseBean<OrderDataBean>>() {
                                }.getType());
                                OrderDataBean data = resData.getData();
                                // Category and orientation are applied before the address, so
                                // prices exist when the staff list arrives.
                                if (data.getServicecat() != null) {
                                    category = data.getServicecat();
                                    updateStaffAvailability(data.getServicecat().getServiceOrientation());
                                }

                                // With a saved address, the order type is applied later inside
                                // refreshStaffData; without one it is applied now against the
                                // still empty staffList, giving zero available staff.
                                if (data.getOldAddress() != null) {
                                    address = data.getOldAddress();
                                    refreshAddressView();
                                }else if (serviceType != null) {
                                    applyInitialServiceType();
                                }

                                // Without time slots the arrival and daily pickers stay empty.
                                if (data.getServiceTime() != null) {
                                    serviceTimeModel = data.getServiceTime();
                                    buildTimeList();
                                }
                            } else {
                                // Code "10009" opens LoginActivity under request 500, whose
                                // success reloads this data.
                                if ("10009".equals(responseBean.getCode())) {
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    startActivityForResult(intent, 500);
                                    showToast("登录过期，请重新登录");
                                } else {
                                    showToast("获取数据失败," + responseBean.getMsg());
                                }
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showToast("获取数据失败," + e.getMessage());
                        }

                    }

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
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        // Registered so onDestroy can cancel the request.
                        disposables.add(d);
                    }
                });
    }

    private void loadStaffList() {
        com.dyhdyh.widget.loading.dialog.LoadingDialog loadDialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(context);
        loadDialog.setMessage("信息获取中..");
        loadDialog.show();

        String token = MyApplication.preferences.getString(AppConstants.KEY_TOKEN);
        // Street and community come from the current address and are null when it was just reset.
        MyApplication.apiService.findStaffInfoByStreet(token,
                String.valueOf(serviceCode), address.getStreet(), address.getCommunity())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        try {
                            String res = responseBody.string();
                            ResponseBean responseBean = new Gson().fromJson(res, ResponseBean.class);
                            if (responseBean != null) {
                                if (responseBean.isStatus()) {
                                    ResponseBean<List<StaffModel>> resData = new Gson().fromJson(res, new TypeToken<ResponseBean<List<StaffModel>>>() {
                                    }.getType());
                                    // The server list replaces staffList entirely, then prices and
                                    // the order type are reapplied by refreshStaffData.
                                    staffList = resData.getData();
                                    refreshStaffData();
                                } else {
                                    if ("10009".equals(responseBean.getCode())) {
                                        Intent intent = new Intent(context, LoginActivity.class);
                                        startActivityForResult(intent, 500);
                                        showToast("登录过期，请重新登录");
                                    } else {
                                        showToast("获取数据失败," + responseBean.getMsg());
                                    }
                                }
                            } else {
                                // Reached when Gson yields no object from the body.
                                showHint("Json数据有误！");
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showToast("获取数据失败," + e.getMessage());
                        }
                    }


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
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        disposables.add(d);
                    }
                });
    }

    private void showOptionPicker(List<String> items, TextView picker) {
        // Each confirmed choice routes to onEveryDayPicked with the same list and target view.
        com.bigkoo.pickerview.builder.OptionsPickerBuilder optBuilder = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(this, (options1, options2, options3, v) -> onEveryDayPicked(items, picker, options1, options2, options3, v)
        );
        //下面是一些自定义
        optBuilder.setDividerColor(Color.BLACK);
        optBuilder.setTextColorCenter(Color.BLACK);
        optBuilder.setContentTextSize(20);
        // No column wraps around, and the first column starts on pickerIndex.
        optBuilder.setCyclic(false, false, false);
        optBuilder.setSelectOptions(pickerIndex, 0, 0);
        optBuilder.setOutSideCancelable(false);
        optBuilder.setSubmitText("确定");
        optBuilder.setCancelText("取消");

        com.bigkoo.pickerview.view.OptionsPickerView pvOptions = optBuilder.build();
        pvOptions.setPicker(items);
        pvOptions.show();
    }

    private void showDatePicker(TextView picker) {
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();

        // Selectable dates run from tomorrow to seven days from today; today is excluded.
        startDate.add(Calendar.DAY_OF_YEAR, 1);
        endDate.add(Calendar.DAY_OF_YEAR, 7);

        com.bigkoo.pickerview.builder.TimePickerBuilder optBuilder = new com.bigkoo.pickerview.builder.TimePickerBuilder(this, (date, v) -> onDatePicked(picker, date, v) );
        //下面是一些自定义
        optBuilder.setType(new boolean[]{true, true, true, false, false, false});
        optBuilder.setTitleText("日期");
        // Opens on the last picked date; a date outside the range is left for the picker to
        // handle.
        optBuilder.setDate(calendar);
        optBuilder.isCyclic(false);
        optBuilder.setRangDate(startDate, endDate);
        optBuilder.setLabel("-", "-", " ", ":", "", "");
        optBuilder.isCenterLabel(true);
        optBuilder.setOutSideCancelable(false);
        optBuilder.setSubmitText("确定");
        optBuilder.setCancelText("取消");

        optBuilder.build().show();
    }

    private void applyInitialServiceType() {
        // Mirrors onServiceTypeSelected for the order type passed by intent, including the age 60
        // rule and the fixed label text.
        int age = MyApplication.preferences.getInt(AppConstants.KEY_AGE);
        if ("101".equals(serviceType) && age < 60) {
            showToast("抱歉，您无法享受政府购买服务");
            return;
        }
        orderType = serviceType;

        // Any value other than "101" is labelled as 社会化服务.
        serviceTypeView.setText("101".equals(orderType) ? "政府补贴服务" : "社会化服务");

        if (staffList.size() > 2 && "102".equals(orderType)) {
            staffList.get(2).setPrice(category.getProfessionalPrice());
        } else if (staffList.size() > 2) {
            staffList.get(2).setPrice(category.getProfessionalGovPrice());
        }

        selectedStaffList.clear();
        availableStaffCount = 0;
        for (StaffModel i : staffList) {
            StaffModel staff = new StaffModel();
            staff.setPrice(i.getPrice());
            staff.setTypeCode(i.getTypeCode());
            staff.setTypeMsg(i.getTypeMsg());

            if ("101".equals(orderType)) {
                staff.setWhetherOrders(i.getG());
                if ("true".equals(i.getG())) {
                    availableStaffCount++;
                }
                if ("3".equals(i.getTypeCode())) {
                    storeCount = i.getGCount();
                }
            } else if ("102".equals(orderType)) {
                staff.setWhetherOrders(i.getS());
                if ("true".equals(i.getS())) {
                    availableStaffCount++;
                }
                if ("3".equals(i.getTypeCode())) {
                    storeCount = i.getSCount();
                }
            }
            selectedStaffList.add(staff);
        }

        staffDialog.setStaffList(selectedStaffList);
        staffType = "";
        servicePrice = "";
        providerCode = "";
        selectedPosition = -1;

        // staffType was just cleared, so the price label is emptied the same way.
        priceView.setText(staffType);
        staffTypeView.setText(staffType);
        staffChoiceView.setText(providerCode);
        updateStaffSection(false);
    }

    private void submitOrder() {
        com.dyhdyh.widget.loading.dialog.LoadingDialog loadDialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(context);
        loadDialog.setMessage("正在提交订单..");
        loadDialog.show();

        String token = MyApplication.preferences.getString(AppConstants.KEY_TOKEN);

        Gson gson = new Gson();
        MakeOrderBean orderBean = new MakeOrderBean();
        // The address id is sent as the message id, with the stored coordinates.
        orderBean.setMessageId(address.getId());
        orderBean.setAddressLatitude(address.getAddressLat());
        orderBean.setAddressLongitude(address.getAddressLon());
        // The detail part is appended only when present.
        orderBean.setContactAddress(address.getAddress() + (address.getAddressDet() != null ? address.getAddressDet() : ""));
        orderBean.setContactName(contactNameView.getText().toString());
        orderBean.setContactPhone(contactPhoneView.getText().toString());
        orderBean.setContactMark(noteView.getText().toString());
        orderBean.setContactStreet(streetView.getText().toString());
        orderBean.setContactCommunity(communityView.getText().toString());

        // Only the fields for the active mode are set: the single arrival slot, or the daily slot
        // with both dates.
        if (!everydaySwitch.isChecked()) {// 非周期服务
            orderBean.setServiceTime(serviceTime);
        } else {
            orderBean.setEverydayTime(everydayTime);
            orderBean.setDateSection1(startTimeView.getText().toString());
            orderBean.setDateSection2(endTimeView.getText().toString());
        }
        orderBean.setOrderType(orderType);
        orderBean.setServiceTypeCode(serviceCode);
        // Quantity is fixed at one per order.
        orderBean.setServiceQuantity("1");
        orderBean.setStaffType(staffType);
        orderBean.setServicePrice(servicePrice);
        // A provider code is sent only when one was picked; staff type "3" maps it to the company
        // code, "1" or "2" to the staff code.
        if (!StringUtils.isEmpty(providerCode)) {
            if (staffType.equals("3")) {
                orderBean.setCompanyCode(providerCode);
            } else if (staffType.equals("2") || staffType.equals("1")) {
                orderBean.setStaffCode(providerCode);
            }
        }

        String json = gson.toJson(orderBean);

        // The bean is sent as a JSON request body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        MyApplication.apiService.sendOrder(token, body)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        try {
                            String res = responseBody.string();
                            ResponseBean responseBean = new Gson().fromJson(res, ResponseBean.class);
                            if (responseBean != null) {
                                if (responseBean.isStatus()) {
                                    ResponseBean<OlderSubmitRespondBean> resData = new Gson().fromJson(res, new TypeToken<ResponseBean<OlderSubmitRespondBean>>() {
                                    }.getType());

                                    OlderSubmitRespondBean respondBean = resData.getData();
                                    // The outer status means the request was handled; the inner
                                    // status means the order was accepted.
                                    if (respondBean.isStatus()) {
                                        orderNo = respondBean.getOrderNo();

                                        String msg = respondBean.getMsg();
                                        // A message starting with "-" carries the shortfall after
                                        // the sign; "-30" shows a toast asking for 30 more yuan.
                                        if (msg != null && msg.startsWith("-")) {
                                            showToast(MessageFormat.format("您的账号余额已不足，本次服务需要另外支付{0}元。", msg.substring(1)));
                                        }

                                        // An accepted order continues to the permission checks and
                                        // then to the store search.
                                        checkPermissionsAndLocate();
                                    } else {
                                        showHint(respondBean.getMsg());
                                    }
                                } else {
                                    if ("10009".equals(responseBean.getCode())) {
                                        Intent intent = new Intent(context, LoginActivity.class);
                                        // Unlike the loads, login here is not started for a
                                        // result, so the order is not resubmitted after login.
                                        startActivity(intent);
                                        showToast("登录过期，请重新登录");
                                    } else {
                                        showToast("提交订单失败," + responseBean.getMsg());
                                    }
                                }
                            } else {
                                showHint("Json数据有误！");
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showToast("提交订单失败," + e.getMessage());
                        }
                    }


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
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        disposables.add(d);
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 200 is storage and 201 is coarse location; a denial closes the screen, and a
        // grant reruns the check so the next permission is asked.
        if (requestCode == 200) {// 存储权限
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast("未授予读写权限，无法使用该功能，请开启权限");
                finish();
            } else {
                checkPermissionsAndLocate();
            }
        } else if (requestCode == 201) {// 定位权限
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast("未授予定位权限，无法使用该功能，请开启权限");
                finish();
            } else {
                checkPermissionsAndLocate();
            }
        }
    }

    private void startLocationSearch() {
        // The store search needs GPS; without it the screen closes after the toast.
        if (isGpsEnabled()) {
            Intent intent = new Intent(context, SearchStoreActivity.class);
            intent.putExtra("orderNo", orderNo);
            // Its result under request code 200 closes this screen in onActivityResult.
            startActivityForResult(intent, 200);
        } else {
            showToast("请打开GPS定位");
            finish();
        }
    }

    /**
     * Storage is asked first, then coarse location, and the search starts only when both are
     * granted.
     */
    private void checkPermissionsAndLocate() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
        } else {
            int permission = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // 没有权限，需要申请定位权限
                androidx.core.app.ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 201);
            } else {
                startLocationSearch();
            }
        }
    }

    private boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
        // A missing location service counts as GPS off.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
    //endregion

}
