/*
 * Shows the user's service addresses in a pull-to-refresh list fetched from the API with the
 * stored token, and lets each row be edited, made default or deleted. When launched with the
 * boolean extra "address" set, tapping a row returns that AddressModel as RESULT_OK instead. The
 * addresses list is shared by the adapter and every network callback, and the positions passed to
 * setDefaultAddress and deleteAddress index into it. Adding and editing happen in
 * SetAddressActivity, and any RESULT_OK coming back triggers a full reload. Leaving with back
 * returns RESULT_CANCELED carrying the ids deleted during this visit.
 */
package com.sellevia.agedcareathome.ui.address;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.data.model.AddressModel;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.ui.login.LoginActivity;
import com.sellevia.agedcareathome.view.OrderDialog;

import io.reactivex.Observer;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AddressListActivity extends BaseActivity {

    /**
     * Backing list for the adapter; loads clear and refill this same instance rather than
     * replacing it, and deletes remove from it by row position.
     */
    private List<AddressModel> addresses = new ArrayList<>();
    /**
     * Read from the "address" extra, defaulting to false; when true, row taps select an address
     * and close the screen.
     */
    private Boolean selectMode;
    private AddressAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TextView addButton;
    private TextView titleView;
    /**
     * Ids of addresses whose deletion the server confirmed, returned to the caller under the "id"
     * extra.
     */
    private ArrayList<Integer> deletedIds = new ArrayList<>();

    @Override
    protected void initData(Bundle extras) {
        // Reads from getIntent() rather than the extras argument.
        selectMode = getIntent().getBooleanExtra("address", false);
    }

    @Override
    protected void initData() {
        titleView.setText("服务地址");
        addButton.setText("新增");

        // Make sure the spinner starts hidden, then set its colours; the loading dialog covers the
        // first fetch instead.
        refreshLayout.setRefreshing(false);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is created here, so bindListeners, which registers listeners on it, must run
        // after this method.
        adapter = new AddressAdapter(R.layout.layout_item_address, addresses);
        recyclerView.setAdapter(adapter);
        // Install the placeholder before the first load so an empty or failed result shows it
        // rather than a blank list.
        showEmptyView();
        loadAddresses();
    }

    @Override
    protected void initViews() {
        titleView = findViewById(R.id.tv_title);
        addButton = findViewById(R.id.tv_add);
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refresh);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_list);
    }

    @Override
    protected void bindListeners() {
        addButton.setOnClickListener(this::onAddClick);
        // Row taps are wired only in select mode; otherwise only the child buttons react.
        if (selectMode) adapter.setOnItemClickListener(this::onItemClick);
        adapter.setOnItemChildClickListener(this::onItemChildClick);
        // Pull-to-refresh reruns the same load as the initial call.
        refreshLayout.setOnRefreshListener(this::loadAddresses);
    }

    /**
     * Leaves the screen the same way as the hardware back key, returning the deleted ids.
     */
    public void back(View view) {
        finishWithResult();
    }

    /**
     * Shows a blocking loading dialog, requests the list on the io scheduler and handles the
     * response on the main thread, where the adapter can be touched.
     */
    private void loadAddresses() {
        com.dyhdyh.widget.loading.dialog.LoadingDialog loadingDialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(this);
        loadingDialog.setMessage("地址获取中..");
        loadingDialog.show();
        String authorization = MyApplication.preferences.getString(AppConstants.TOKEN);
        MyApplication.apiService.listAddresses(authorization)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {


                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {

                        // The dialog and spinner are closed before parsing, so they go away even
                        // if reading or parsing the body throws.
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        refreshLayout.setRefreshing(false);
                        try {
                            String json = responseBody.string();
                            // The body is parsed twice: first untyped to read status and code,
                            // then with a TypeToken so data is deserialized as List<AddressModel>.
                            ResponseBean bean = new Gson().fromJson(json, ResponseBean.class);
                            if (bean != null) {
                                if (bean.isStatus()) {
                                    Type json2 = new TypeToken<ResponseBean<List<AddressModel>>>() {
                                    }.getType();
                                    ResponseBean<List<AddressModel>> jsonBean = new Gson().fromJson(json, json2);
                                    List<AddressModel> list = jsonBean.getData();

                                    // Clearing and refilling the same list keeps positions used by
                                    // later child clicks in step with what the adapter shows.
                                    addresses.clear();
                                    addresses.addAll(list);
                                    adapter.setNewData(addresses);
                                } else {
                                    // Code "10009" opens the login screen for result with request
                                    // code 250, so a RESULT_OK from login reloads the list through
                                    // onActivityResult.
                                    if ("10009".equals(bean.getCode())) {

                                        Intent intent = new Intent(AddressListActivity.this, LoginActivity.class);
                                        startActivityForResult(intent, 250);
                                        showTip("登录过期，请重新登录");
                                    } else showMessage("获取地址失败," + bean.getMsg());
                                }
                            } else {
                                showMessage("Json数据有误！");
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        refreshLayout.setRefreshing(false);
                        Logger2.log("==onError==" + e.getMessage());
                        // Drops the rows from the adapter so the empty view shows; the addresses
                        // field itself keeps its old entries.
                        adapter.setNewData(null);
                        showTip("获取地址失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    private void showEmptyView() {
        // Inflated against the RecyclerView for layout parameters but not attached; the adapter
        // places it when there is no data.
        View emptyView = getLayoutInflater().inflate(R.layout.empty_view, recyclerView, false);
        TextView text = emptyView.findViewById(R.id.none);
        text.setText(R.string.no_log);
        adapter.setEmptyView(emptyView);
    }

    /**
     * Sends the delete for the row's id as a string, then closes the dialog without waiting for
     * the server reply.
     */
    private void onDeleteConfirmed(final int position, final DialogInterface dialog, int which) {
        deleteAddress(String.valueOf(addresses.get(position).getId()), position);
        dialog.dismiss();
    }

    private void onAddClick(View v) {
        // Ignores rapid repeat taps so only one editor opens.
        if (ClickUtils.isFastClick()) return;

        Intent intent = new Intent();
        // "type" false opens the editor for a new address; the edit path passes true plus the
        // model, both with request code 100.
        intent.setClass(this, SetAddressActivity.class).putExtra("type", false);
        startActivityForResult(intent, 100);
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
        if (ClickUtils.isFastClick()) return;

        Intent intent = new Intent();
        // Hands the chosen model back to the caller and closes; no network call is made.
        intent.putExtra("model", addresses.get(position));
        setResult(RESULT_OK, intent);
        finish();
    }

    private void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (ClickUtils.isFastClick()) return;
        // Each case lists both the icon and the text id because the adapter registers both for the
        // same action.
        switch (view.getId()) {
            case R.id.icon_edit:
            case R.id.text_edit:
                Intent intent = new Intent();
                intent.setClass(this, SetAddressActivity.class).putExtra("type", true).putExtra("model", addresses.get(position));
                startActivityForResult(intent, 100);
                break;

            case R.id.icon_default:
            case R.id.text_default:
                setDefaultAddress(String.valueOf(addresses.get(position).getId()), position);
                break;

            case R.id.icon_delete:
            case R.id.text_delete:
                OrderDialog.Builder builder = new OrderDialog.Builder(this);
                builder.setTitle("删除地址");
                builder.setMessage("您是否确认删除此地址?");
                // The confirm lambda captures the row position at tap time and uses it when the
                // user confirms.
                builder.setConfirmButton("确认", (dialog, which) -> onDeleteConfirmed(position, dialog, which));
                builder.setCancelButton("取消", (dialog, which) -> dialog.dismiss());
                builder.create().show();
        }
    }

    /**
     * Changes the default without a loading dialog, and on success updates flags locally instead
     * of reloading.
     */
    private void setDefaultAddress(String id, int position) {
        String authorization = MyApplication.preferences.getString(AppConstants.TOKEN);
        MyApplication.apiService.setDefaultAddress(authorization, id)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {

                        try {
                            String json = responseBody.string();
                            ResponseBean bean = new Gson().fromJson(json, ResponseBean.class);
                            if (bean.isStatus()) {
                                // Clear every flag, then mark the chosen row, so exactly one row
                                // shows checked; for flags A=1, B=0, C=0 and position 2 the result
                                // is A=0, B=0, C=1.
                                for (AddressModel model : addresses) model.setIsDefault("0");
                                addresses.get(position).setIsDefault("1");
                                adapter.setNewData(addresses);
                            } else {
                                if ("10009".equals(bean.getCode())) {

                                    Intent intent = new Intent(AddressListActivity.this, LoginActivity.class);
                                    // Here login is started without a result, so returning from it
                                    // does not reload the list.
                                    startActivity(intent);
                                    showTip("登录过期，请重新登录");
                                } else showMessage("设置默认地址失败," + bean.getMsg());
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger2.log("==onError==" + e.getMessage());
                        showTip("设置默认地址失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Shows a loading dialog, deletes by id on the io scheduler, and on success removes the row
     * locally instead of reloading.
     */
    private void deleteAddress(String id, int position) {
        com.dyhdyh.widget.loading.dialog.LoadingDialog loadingDialog = com.dyhdyh.widget.loading.dialog.LoadingDialog.make(this);
        loadingDialog.setMessage("正在删除地址..");
        loadingDialog.show();

        String authorization = MyApplication.preferences.getString(AppConstants.TOKEN);
        MyApplication.apiService.deleteAddress(authorization, id)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        try {
                            String json = responseBody.string();
                            ResponseBean bean = new Gson().fromJson(json, ResponseBean.class);
                            if (bean.isStatus()) {
                                // The removed model's id is recorded for the caller. For three
                                // rows and position 1, two rows remain and only row 1 is animated
                                // out. Removing the last row resets the adapter instead, so the
                                // empty view appears.
                                deletedIds.add(addresses.remove(position).getId());
                                if (addresses.size() > 0) adapter.notifyItemRemoved(position);
                                else adapter.setNewData(null);
                            } else {
                                if ("10009".equals(bean.getCode())) {

                                    Intent intent = new Intent(AddressListActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    showTip("登录过期，请重新登录");
                                } else showMessage("删除地址失败," + bean.getMsg());
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        com.dyhdyh.widget.loading.dialog.LoadingDialog.cancel();
                        Logger2.log("==onError==" + e.getMessage());
                        showTip("删除地址失败," + e.getMessage());
                        // On failure the adapter keeps showing the current rows.
                        adapter.setNewData(addresses);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Only the result code is checked, so a RESULT_OK from the editor (request 100) or from login
     * (request 250) both reload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) loadAddresses();
    }

    /**
     * RESULT_CANCELED tells the caller no address was selected, while the "id" extra still reports
     * deletions so it can drop stale references.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putIntegerArrayListExtra("id", deletedIds);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key-down and returns true, so the default back handling never runs and
        // the deleted ids are always sent back.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
