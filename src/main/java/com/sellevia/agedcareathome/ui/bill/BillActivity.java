/*
 * Shows the logged-in user's bills as a paged list that can be filtered, and opens a detail screen
 * when a row is tapped. The type spinner, the date-range picker, pull-to-refresh and the first
 * setup all end in loadBills(false). That call clears the shared bills list, resets page to 1 and
 * fetches the first 10 rows. Scrolling to the end goes through onLoadMore and loadMoreData into
 * loadBills(true), which appends the next page. typeFilter, startTime and endTime are read when
 * each request is built, so they must be set before loadBills runs; total from the first page
 * decides when paging stops.
 */
package com.sellevia.agedcareathome.ui.bill;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.contrarywind.view.WheelView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.bean.BaseListBean;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.data.model.BillModel;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.DateUtils;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.util.text.DateFormats;
import com.sellevia.agedcareathome.util.text.StringUtils;
import com.sellevia.agedcareathome.ui.login.LoginActivity;
import com.sellevia.agedcareathome.view.SpinnerArrayAdapter;
import com.sellevia.agedcareathome.widget.button.FlatButton;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

// 账单页面
public class BillActivity extends BaseActivity {

    private Context context = this;

    private RecyclerView recyclerView;//账单列表
    private BaseQuickAdapter<BillModel, BaseViewHolder> adapter;
    private SwipeRefreshLayout refreshLayout; //刷新的控件
    /**
     * Labels from R.array.bill_type; the spinner adapter is built from this same array, so a
     * spinner position indexes straight into it.
     */
    private String[] billTypes;
    private Spinner typeSpinner;
    private TextView startTimeView, endTimeView;
    /**
     * Request date bounds in "yyyy-MM-dd", copied from the picker fields by onConfirmTime; until
     * then they stay null and are passed to getBillList as they are.
     */
    private String startTime, endTime;
    /**
     * Chooses which picker field the wheel writes into; showTimePicker resets it to true and the
     * radio group toggles it.
     */
    private boolean startSelected = true; //开始时间是否被选中
    private TextView duringText;
    private TimePickerView pickerView;
    /**
     * The one list the adapter was built with and that loadBills clears and appends to, so changes
     * here show once the adapter is notified; openBillDetail indexes it by row position.
     */
    private List<BillModel> bills = new ArrayList<>();
    /**
     * Starts as the code typeToCode gives for the unrestricted label, so the first load is
     * unfiltered.
     */
    private String typeFilter = "3";
    /**
     * Next page to request: reset to 1 on a fresh load and incremented only after a successful
     * response.
     */
    private int page = 1; //页码
    /**
     * Row count reported by the server, stored on fresh loads only; loadMoreData compares the
     * shown rows against it.
     */
    private int total;

    @Override
    protected void initData(Bundle params) {

    }

    @Override
    protected void initViews() {
        typeSpinner = findViewById(R.id.type);
        duringText = findViewById(R.id.during);
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refresh);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_bill);
    }

    @Override
    protected void initData() {
        billTypes = getResources().getStringArray(R.array.bill_type);
        refreshLayout.setRefreshing(false);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        setupTypeSpinner(billTypes);
        setupRecyclerView();
    }


    @Override
    protected void bindListeners() {
        // adapter is created by setupRecyclerView inside initData(), so initData() must have run
        // before this method, or adapter is still null here.
        adapter.setOnItemClickListener(this::openBillDetail);
        adapter.setOnLoadMoreListener(this::onLoadMore, recyclerView);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                ((TextView) view).setGravity(Gravity.CENTER);
                // Maps the chosen label to its request code, then reloads from page 1; e.g.
                // choosing the expense-only label sets "2".
                typeFilter = typeToCode(billTypes[position]);
                loadBills(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        duringText.setOnClickListener(this::onDuringClick);
        refreshLayout.setOnRefreshListener(this:: onRefresh);
    }

    /**
     * Radio-group callback: shows the underline under the active field and sets startSelected,
     * which setSelectedTime reads; any other id leaves both untouched.
     */
    private void switchTimeLine(View startTimeLine, View endTimeLine, RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.endTimeBt:
                startSelected = false;
                startTimeLine.setVisibility(View.INVISIBLE);
                endTimeLine.setVisibility(View.VISIBLE);
                break;
            case R.id.startTimeBt:
                startSelected = true;
                startTimeLine.setVisibility(View.VISIBLE);
                endTimeLine.setVisibility(View.INVISIBLE);
                break;
        }
    }

    // 查看账单详情
    private void openBillDetail(BaseQuickAdapter<?,?> adapter, View view, int position) {
        // Taps that ClickUtils reports as too fast are ignored, so a double tap does not open two
        // detail screens.
        if (!ClickUtils.isFastClick()) {
            Intent intent = new Intent();
            intent.setClass(context, BillDetailActivity.class)
                    .putExtra("bean", bills.get(position));
            startActivity(intent);
        }
    }

    // 加载更多
    private void onLoadMore() {
        // Pull-to-refresh is blocked while a page load is pending, so a refresh cannot clear bills
        // mid-append. It is turned back on once the end is marked or the page request has
        // returned or failed.
        refreshLayout.setEnabled(false);
        // Queued on the RecyclerView 700 ms later; loadMoreData then either marks the end or
        // requests the next page.
        recyclerView.postDelayed(this::loadMoreData, 700);
    }

    private void onDuringClick(View v) {
        showTimePicker();
    }

    // 下拉刷新
    private void onRefresh() {
        // Reloads from page 1 with the current filters; the refresh spinner is stopped in
        // loadBills' callbacks.
        loadBills(false);
    }

    /**
     * Wires the picker's custom layout: tapping a field checks its radio button, the quick-range
     * labels fill both fields with a range ending today, and OK applies the range. It stores
     * startTimeView and endTimeView in fields that setSelectedTime, setQuickRange and
     * onConfirmTime use, so those need the picker to have been built first.
     */
    private void initTimePickerView(View customView) {
        RadioGroup rg = customView.findViewById(R.id.rg);
        FlatButton okBt = customView.findViewById(R.id.okBt);
        startTimeView = customView.findViewById(R.id.starTime);
        endTimeView = customView.findViewById(R.id.endTime);
        TextView oneWeek = customView.findViewById(R.id.one_week);
        TextView oneMonth = customView.findViewById(R.id.one_month);
        TextView threeMonth = customView.findViewById(R.id.three_month);
        TextView oneYear = customView.findViewById(R.id.one_year);
        View startLine = customView.findViewById(R.id.startLine);
        View endLine = customView.findViewById(R.id.endLine);
        rg.setOnCheckedChangeListener((radioGroup, id) -> switchTimeLine(startLine, endLine, radioGroup, id));
        startTimeView.setOnClickListener(v -> {
            rg.check(R.id.startTimeBt);
        });
        endTimeView.setOnClickListener(v -> {
            rg.check(R.id.endTimeBt);
        });
        okBt.setOnClickListener(v -> {
            onConfirmTime(v);
        });
        oneWeek.setOnClickListener(v -> {
            onLastWeek(v);
        });
        oneMonth.setOnClickListener(v -> {
            onLastMonth(v);
        });
        threeMonth.setOnClickListener(v -> {
            onLastThreeMonths(v);
        });
        oneYear.setOnClickListener(v -> {
            onLastYear(v);
        });
    }

    /**
     * Writes the wheel's date into whichever field startSelected marks; if formatting throws, the
     * trace is printed and the field keeps its old text.
     */
    private void setSelectedTime(Date date, View v) {
        try {
            String time = DateUtils.format(date);
            if (startSelected) {
                startTimeView.setText(time);
            } else {
                endTimeView.setText(time);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void onTimeChanged(Date date) {
        // returnData hands the wheel's current date to the select callback, setSelectedTime, so
        // the active field follows the wheel while it scrolls, not only on submit.
        pickerView.returnData();
    }

    private String formatTime(Long time) {
        // A null time shows as the current moment, not as blank.
        Date date = time != null ? new Date(time) : new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * Builds a new picker on each call, with a range from two years ago up to now. Each build
     * rebinds startTimeView and endTimeView through the layout callback.
     */
    private void showTimePicker() {
        //时间选择器，自定义布局
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        startDate.add(Calendar.YEAR, -2);//开始时间
        startSelected = true;
        TimePickerBuilder pvTime = new TimePickerBuilder(context, (date, v) -> setSelectedTime(date, v));

        pvTime.setDate(selectedDate);
        pvTime.setRangDate(startDate,endDate);

        pvTime.setTimeSelectChangeListener(date -> onTimeChanged(date));

        pvTime.setLayoutRes(
                R.layout.custom_select_time,
                v -> initTimePickerView(v)
        );

        pvTime.setContentTextSize(18);
        // Flags pick the year, month and day wheels; the hour, minute and second wheels are
        // hidden.
        pvTime.setType(new boolean[]{true, true, true, false, false, false});
        pvTime.setLabel("-", "-", "", ":", "", "");
        pvTime.setLineSpacingMultiplier(1.2f);
        pvTime.setDividerColor(0xFFd5d5d5);
        pvTime.setDividerType(WheelView.DividerType.FILL);
        pvTime.setTextColorOut(0xFFa8a8a8);
        pvTime.setTextColorCenter(0xFF2a2a2a);
        pvTime.isCenterLabel(true);
        pvTime.setOutSideCancelable(true);
        pvTime.isCyclic(false);
        pvTime.isDialog(true);
        pickerView = pvTime.build();

        Dialog dialog = pickerView.getDialog();
        if (dialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            //将时间选择器布置在底部
            params.leftMargin = 0;
            params.rightMargin = 0;
            pickerView.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();//获取对话框当前的参数值
                // Status bar height from the system dimen, subtracted so the dialog lines up under
                // duringText. E.g. a view top at 300 px on screen, height 60 and a bar of 75 gives
                // lp.y = 285.
                int res = Resources.getSystem()
                        .getDimensionPixelSize(Resources.getSystem()
                                .getIdentifier("status_bar_height","dimen","android"));
                int[] array = new int[2];
                duringText.getLocationInWindow(array);
                // This call overwrites the array, so only the on-screen coordinates are used
                // below.
                duringText.getLocationOnScreen(array);
                lp.y = array[1] + duringText.getHeight() - res; //新位置Y坐标
                // With TOP gravity, lp.y counts down from the top edge, which places the dialog
                // directly below duringText.
                lp.gravity = Gravity.TOP;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT; //宽度
                lp.windowAnimations = R.style.picker_view_slide_anim;
                dialogWindow.setAttributes(lp);
            }
        }
        pickerView.show();
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each row shows type name, time and amount. A positive amount such as 5 is red; 0 or -2
        // is black.
        adapter = new BaseQuickAdapter<BillModel, BaseViewHolder>(R.layout.layout_item_bill, bills) {
            @Override
            protected void convert(BaseViewHolder helper, BillModel item) {
                helper.setText(R.id.tv_remark, item.getTypeName())
                        .setText(R.id.tv_time, formatTime(item.getTransactionTime()))
                        .setText(R.id.tv_amount, String.valueOf(item.getMoney()));
                if (item.getMoney() > 0) {
                    helper.setTextColor(R.id.tv_amount, getResources().getColor(R.color.red));
                } else {
                    helper.setTextColor(R.id.tv_amount, getResources().getColor(R.color.black));
                }
            }
        };
        recyclerView.setAdapter(adapter);
        // The empty view is attached before the first fetch, so an empty or failed first load
        // shows the no-records text.
        setupEmptyView();
        loadBills(false);
    }

    private void setupTypeSpinner(String[] types) {
        ArrayAdapter<String> typesAdapter = new SpinnerArrayAdapter<>(context, R.layout.item_selected, types);
        typesAdapter.setDropDownViewResource(R.layout.item_drop);
        typeSpinner.setAdapter(typesAdapter);
        // Selects the last label, animated, as the starting filter.
        typeSpinner.setSelection(types.length - 1, true);
        typeSpinner.setDropDownWidth(MyApplication.screenWidth);
        typeSpinner.setDropDownVerticalOffset(150);
    }

    /**
     * Fills both fields with start and today as "yyyy-MM-dd" but leaves startTime and endTime
     * alone; only OK applies the range and reloads.
     */
    private void setQuickRange(Calendar start) {
        String startStr = DateFormats.format(start, "yyyy-MM-dd");
        Calendar end = Calendar.getInstance();
        String endStr = DateFormats.format(end, "yyyy-MM-dd");
        startTimeView.setText(startStr);
        endTimeView.setText(endStr);
    }

    //向后台请求账单列表数据
    private void loadBills(boolean isLoadMore) {
        // A fresh load empties the list at once, restarts at page 1 and shows a loading dialog
        // that onNext or onError later cancels.
        if (!isLoadMore) {
            bills.clear();
            adapter.notifyDataSetChanged();
            page = 1;
            com.dyhdyh.widget.loading.dialog.LoadingDialog dialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(context);
            dialog.setMessage("正在获取账单。。");
            dialog.show();
        }

        String token = MyApplication.preferences.getString(AppConstants.KEY_TOKEN);
        MyApplication.apiService.getBillList(token, typeFilter, startTime, endTime,
                page, 10)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<ResponseBody>() {
                    @Override
                    public void onNext(ResponseBody responseBody) {
                        if(!isLoadMore) {
                            refreshLayout.setRefreshing(false);
                            com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        } else {
                            // The end of a load-more turns pull-to-refresh back on; onLoadMore
                            // turned it off.
                            refreshLayout.setEnabled(true);
                        }
                        // 首先判断回调的结果是否成功
                        try {
                            // The body is read once into a string and parsed twice. The raw pass
                            // reads status, code and message, and the TypeToken pass gives the
                            // nested data its real BillModel type.
                            String bodyString = responseBody.string();
                            ResponseBean<BaseListBean<BillModel>> responseBean = new Gson().fromJson(bodyString,
                                    ResponseBean.class);
                            if (responseBean.isStatus()) {
                                Type type = new TypeToken<
                                        ResponseBean<BaseListBean<BillModel>>>() {
                                }.getType();
                                ResponseBean<BaseListBean<BillModel>> newResp = new Gson().fromJson(bodyString, type);
                                BaseListBean<BillModel> data = newResp.getData();
                                // Only a successful response advances page, so a failed load-more
                                // asks for the same page again.
                                page++;
                                // Size before appending gives the insert range; e.g. 10 shown plus
                                // 10 new notifies 10 rows inserted at index 10.
                                int oldSize = bills.size();
                                bills.addAll(data.getData());
                                if (!isLoadMore) {
                                    total = data.getCount();
                                    if (bills.size() > 0) {
                                        adapter.setNewData(bills);
                                    } else {
                                        // A null list leaves the adapter empty, so the empty view
                                        // appears.
                                        adapter.setNewData(null);
                                    }
                                } else {
                                    adapter.notifyItemRangeInserted(oldSize, data.getData().size());
                                    adapter.loadMoreComplete();
                                }
                            } else {
                                // Status false: a load-more is marked failed so its footer can
                                // retry, and a fresh load shows the empty view.
                                if (isLoadMore) {
                                    adapter.loadMoreFail();
                                } else {
                                    adapter.setNewData(null);
                                }
                                // Code "10009" opens LoginActivity with a toast; other codes show
                                // the server's message.
                                if ("10009".equals(responseBean.getCode())) {//token过期
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    startActivity(intent);
                                    showToast("登录过期，请重新登录");
                                } else {
                                    showErrorToast("获取账单列表失败," + responseBean.getMsg());
                                }
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            if (isLoadMore) {
                                adapter.loadMoreFail();
                            } else {
                                adapter.setNewData(null);
                            }
                            showToast("获取账单列表失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger2.error("==onError==" + e.getMessage());
                        if (!isLoadMore) {
                            refreshLayout.setRefreshing(false);
                            com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                            adapter.setNewData(null);
                        } else {
                            adapter.loadMoreFail();
                            refreshLayout.setEnabled(true);
                        }
                        showToast("获取账单列表失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }
                });
    }

    /**
     * Turns the three known labels into "1", "2" and "3"; any other label, or null, is returned
     * unchanged and used as the filter.
     */
    private String typeToCode(String type) {
        if (type != null) {
            switch (type) {
                case "仅显示收入":
                    type = "1";
                    break;
                case "仅显示支出":
                    type = "2";
                    break;
                case "不限":
                    type = "3";
                    break;
            }
        }
        return type;
    }

    private void setupEmptyView() {
        View view = getLayoutInflater().inflate(R.layout.empty_view, recyclerView, false);
        TextView emptyText = view.findViewById(R.id.none);
        emptyText.setText(R.string.no_log);
        adapter.setEmptyView(view);
    }

    private void loadMoreData() {
        // E.g. total 23: at 20 shown, page 3 is fetched; at 23, the end is marked and refresh is
        // turned back on.
        if (adapter.getData().size() >= total) {
            adapter.loadMoreEnd();
            refreshLayout.setEnabled(true);
        } else {
            loadBills(true);
        }
    }

    private void onConfirmTime(View v) {
        // Both fields are copied even when one is empty; then nothing reloads, but the next load
        // sends those values.
        startTime = startTimeView.getText().toString();
        endTime = endTimeView.getText().toString();
        if (!StringUtils.isEmpty(startTime) && !StringUtils.isEmpty(endTime)) {
            Date sTime = DateUtils.parse(startTime, "yyyy-MM-dd");
            Date eTime = DateUtils.parse(endTime, "yyyy-MM-dd");
            // If the start is later than the end, the two are swapped, so the range always runs
            // from earlier to later.
            if (sTime.getTime() > eTime.getTime()) {
                startTime = endTimeView.getText().toString();
                endTime = startTimeView.getText().toString();
            }
            duringText.setText(MessageFormat.format("{0} ~ {1}", startTime, endTime));
            loadBills(false);
        }
        // The dialog closes whether or not a range was applied.
        pickerView.dismiss();
    }

    private void onLastWeek(View v) {
        Calendar start = Calendar.getInstance();
        // Seven days back by day of year; Calendar.add carries the change across month and year
        // boundaries.
        start.add(Calendar.DAY_OF_YEAR, -7);
        setQuickRange(start);
    }

    private void onLastMonth(View v) {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MONTH, -1);
        setQuickRange(start);
    }

    private void onLastThreeMonths(View v) {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MONTH, -3);
        setQuickRange(start);
    }

    private void onLastYear(View v) {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.YEAR, -1);
        setQuickRange(start);
    }

    public void back(View v) {
        finish();
    }
}
