/*
 * Lists the family members of the logged-in account and lets the user switch the session to a
 * parent member's account. loadFamilyMembers fetches the list with the stored token and refills
 * familyList, which the adapter displays. It runs on start, on pull-to-refresh, and when a child
 * screen returns RESULT_OK. A switch runs from the confirm dialog to switchAccount, which records
 * the account in currentAccount, then fetchPublicKey, then loginWithKey. loginWithKey encrypts
 * that account with the fetched key, logs in, overwrites the stored session values and finishes
 * with RESULT_OK. Each chain closes its loading dialog through the static LoadingDialog.cancel().
 */
package com.sellevia.agedcareathome.ui.person;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.bean.FamilyListBean;
import com.sellevia.agedcareathome.bean.LoginBean;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.data.model.FamilyModel;
import com.sellevia.agedcareathome.ui.login.LoginActivity;
import com.sellevia.agedcareathome.util.AesUtil;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.Base64Util;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.util.text.StringUtils;
import com.sellevia.agedcareathome.view.OrderDialog;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FamilyListActivity extends BaseActivity {

	private TextView titleText, addButton;
	private RecyclerView recyclerView;
	private SwipeRefreshLayout refreshLayout;

	/**
	 * Created only in initData, so bindListeners, which registers the child-click listener on it,
	 * depends on initData having run first.
	 */
	private BaseQuickAdapter adapter;

	/**
	 * Backing list handed to the adapter. loadFamilyMembers clears and refills this same instance
	 * with parents first, which are switchable, and children after. Positions from row clicks
	 * index straight into it.
	 */
	private List<FamilyModel> familyList = new ArrayList<>();

	// 登录需要参数
	private String currentAccount = "";

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_list);
	}

	@Override
	protected void initData(Bundle extras) {

	}

	@Override
	protected void initData() {
		titleText.setText("家庭成员");
		addButton.setText("新增");

		refreshLayout.setRefreshing(false);
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light);
		refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);

		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// Each row shows the name and the relation in parentheses, so relation X becomes "(X)".
		// setGone shows the switch icon only when canChange is true. The icon is also registered
		// as a child click target so the item-child listener fires for it.
		recyclerView.setAdapter(adapter = new BaseQuickAdapter<FamilyModel, BaseViewHolder>(R.layout.layout_item_family, familyList) {
			@Override
			protected void convert(BaseViewHolder helper, FamilyModel item) {
				helper.setText(R.id.tv_account, item.getName())
						.setText(R.id.tv_relation,
								MessageFormat.format("({0})", item.getRelation()))
						.setGone(R.id.iv_change, item.isCanChange())
						.addOnClickListener(R.id.iv_change);
			}
		});
		adapter.openLoadAnimation();
		// Called after the adapter exists. The view appears whenever the list is empty, including
		// after onError sets null data.
		setEmptyView();

		loadFamilyMembers();
	}

	@Override
	protected void initViews() {
		titleText = findViewById(R.id.tv_title);
		addButton = findViewById(R.id.tv_add);
		recyclerView = findViewById(R.id.recyclerView);
		refreshLayout = findViewById(R.id.refresh);
	}

	@Override
	protected void bindListeners() {
		addButton.setOnClickListener(this::onAddClick);

		// The fast-click guard and the switched-account guard run before the view id is checked.
		// The guard reads the pre-account value that loginWithKey stores from a successful login
		// response.
		adapter.setOnItemChildClickListener((adapter, view, position) -> {
			// 快速点击判断
			if (ClickUtils.isFastClick())
				return;

			// 已存在原始账号（已切换过账号）时不允许再次切换
			if (!StringUtils.isEmpty(MyApplication.preferences.getString(AppConstants.PRE_ACCOUNT))) {
				showToast("无效操作，请切换回原始账号");
				return;
			}
			// Only the switch icon is registered as a child target in convert. Confirming passes
			// the clicked row's position on to switchAccount.
			if (view.getId() == R.id.iv_change) {
				OrderDialog.OrderDialogBuilder mBuilder = new OrderDialog.OrderDialogBuilder(this);
				mBuilder.setTitle("切换");
				mBuilder.setMessage("您是否确认切换账户?");
				mBuilder.setConfirmButton("确认", (dialog, which) -> switchAccount(position, dialog, which));
				mBuilder.setCancelButton("取消", (dialog, which) -> {
					dialog.dismiss();
				});
				mBuilder.create().show();
			}
		});

		// Pull-to-refresh reuses the same loader, which shows a loading dialog and clears the
		// spinner in both of its callbacks.
		refreshLayout.setOnRefreshListener(this::loadFamilyMembers);

	}

	public void back(View view) {
		// RESULT_CANCELED here lets the caller tell a plain exit from a completed switch, which
		// finishes with RESULT_OK.
		setResult(RESULT_CANCELED);
		finish();
	}

	private void onAddClick(View v) {
		if (ClickUtils.isFastClick())
			return;

		Intent intent = new Intent(FamilyListActivity.this, NewFamilyActivity.class);
		// Request code 100. onActivityResult ignores the code and reloads on any RESULT_OK.
		startActivityForResult(intent, 100);
	}

	/**
	 * 切换账号对应方法
	 *
	 * @param position 下标
	 * @param dialog 对话框
	 * @param which 点击的按钮
	 */
	private void switchAccount(int position, DialogInterface dialog, int which) {
		// Stored before the async chain starts, because loginWithKey reads the field only after
		// the key request returns. The position indexes familyList directly, so position 0 is the
		// first parent.
		currentAccount = familyList.get(position).getAccount();
		// The dialog reference is not kept. Whichever callback ends the chain closes it through
		// the static LoadingDialog.cancel().
		final LoadingDialog loadingDialog = LoadingDialog.make(this);
		loadingDialog.setMessage("切换中...");
		loadingDialog.show();
		fetchPublicKey();
		dialog.dismiss();
	}

	/**
	 * 从网络中获取公钥
	 */
	private void fetchPublicKey() {
		// Subscribes on the IO scheduler and delivers on the main thread, so the callbacks touch
		// views and toasts directly. The body is parsed twice: first raw to read the status, then
		// as ResponseBean<String> to get the key string.
		MyApplication.apiService.getKey().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
				new Observer<ResponseBody>() {

					@Override
					public void onSubscribe(Disposable d) {
					}

					@Override
					public void onNext(ResponseBody body) {
						try {
							String s = body.string();
							ResponseBean base = new Gson().fromJson(s, ResponseBean.class);
							// Only a true status continues to the login. The loading dialog stays
							// open across that step and is closed by loginWithKey's callbacks.
							if (base.isStatus()) {
								ResponseBean<String> bean = new Gson()
										.fromJson(s, new TypeToken<ResponseBean<String>>() {
										}.getType());
								String publicKey = bean.getData();
								loginWithKey(publicKey);
							} else {
								//返回异常码
								LoadingDialog.cancel();
								showToast("获取公钥失败," + base.getMsg());
							}
						} catch (IOException | JsonParseException e) {
							// A failure reading the body closes the loading dialog and is reported,
							// and no login is attempted.
							e.printStackTrace();
							LoadingDialog.cancel();
							showToast("获取公钥失败," + e.getMessage());
						}
					}

					@Override
					public void onError(Throwable e) {
						// A network failure ends the chain here. currentAccount stays set until
						// the next switch overwrites it.
						LoadingDialog.cancel();
						Logger2.error("==onError==" + e.getMessage());
						showToast("获取公钥失败," + e.getMessage());
					}

					@Override
					public void onComplete() {
					}
				});
	}

	/**
	 * 有了公钥以登录
	 *
	 * @param publicKey 密钥
	 */
	private void loginWithKey(String publicKey) {
		String userName = currentAccount;
		// The registration id goes in the regId argument and the stored token in the TOKEN header.
		// The account itself travels AES-encrypted with the fetched key and Base64-encoded.
		String registrationId = MyApplication.registrationId;
		// The current session's token is sent with the login call, and a successful response
		// replaces it below.
		String token = MyApplication.preferences.getString(AppConstants.TOKEN);
		try {
			// If encrypt returns null, requireNonNull throws. The outer catch then closes the loading
			// dialog and reports it, and no login request is sent.
			String userNameB = Base64Util.encode(Objects.requireNonNull(AesUtil.encrypt(userName.getBytes(),
					AesUtil.parseKey(publicKey))));
			// Computed from userName with the same key, the same way as userNameB.
			String passwordB = Base64Util.encode(Objects.requireNonNull(AesUtil.encrypt(userName.getBytes(),
					AesUtil.parseKey(publicKey))));
			// The arguments after the encoded pair are "0", the registration id and the app type
			// "YY_OLDMAN", which the response's yylx is later compared with.
			MyApplication.apiService.checkLogin(token, userNameB, passwordB, "0",
					registrationId, "YY_OLDMAN")
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Observer<ResponseBody>() {
						@Override
						public void onSubscribe(Disposable d) {

						}

						@Override
						public void onNext(ResponseBody body) {
							// Closed first, so every outcome below, including parse errors, leaves
							// the dialog closed.
							LoadingDialog.cancel();
							try {
								String losinStringgResult = body.string();
								ResponseBean base = new Gson().fromJson(losinStringgResult, ResponseBean.class);
								// A true status whose yylx is not YY_OLDMAN is reported as a
								// missing account, and nothing is stored.
								if (base.isStatus()) {
									ResponseBean<LoginBean> responseBean = new Gson().fromJson(losinStringgResult, new TypeToken<ResponseBean<LoginBean>>() {
									}.getType());
									LoginBean response = responseBean.getData();
									if (response.getYylx().equals("YY_OLDMAN")) {// 登录成功
										// The stored session values are overwritten one by one,
										// after which the app acts as the chosen account. The
										// PRE_ACCOUNT value written here is what the switch guard
										// in bindListeners checks.
										MyApplication.preferences.putString(AppConstants.LOGIN_ACCOUNT, response.getLoginAccount());
										MyApplication.preferences.putString(AppConstants.USER_NAME, response.getUserName());
										MyApplication.preferences.putString(AppConstants.TOKEN, response.getToken());
										MyApplication.preferences.putString(AppConstants.STID, response.getStid());
										MyApplication.preferences.putString(AppConstants.YYLX, response.getYylx());
										MyApplication.preferences.putString(AppConstants.PRE_ACCOUNT, response.getPreAccount());
										// A null age is stored as 0, and a value of "78" is stored
										// as 78.
										MyApplication.preferences.putInt(AppConstants.OLD_AGE, response.getOldAge() == null ? 0 : Integer.parseInt(response.getOldAge()));
										showToast("登录成功");
										// 设置账号切换结果码
										setResult(RESULT_OK);
										finish();
									} else {
										showToast("该账号不存在！");
									}
								} else {
									showToast("登录失败," + base.getMsg());
								}
							} catch (IOException | JsonParseException e) {
								e.printStackTrace();
								showToast("登录失败," + e.getMessage());
							}

						}

						@Override
						public void onError(Throwable e) {
							LoadingDialog.cancel();
							Logger2.error("==onError==" + e.getMessage());
							showToast("登录失败," + e.getMessage());
						}

						@Override
						public void onComplete() {
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
			// Reached for any exception thrown while preparing the request, so the dialog opened
			// in switchAccount is closed and no call is made.
			LoadingDialog.cancel();
			showToast("登录失败," + e.getMessage());
		}
	}

	/**
	 * 获取当前老人下的所有成员
	 */
	private void loadFamilyMembers() {
		// Every call shows a new loading dialog, including each pull-to-refresh.
		final LoadingDialog loadingDialog = LoadingDialog.make(this);
		loadingDialog.setMessage("成员获取中..");
		loadingDialog.show();
		// 获取token，用于请求成员列表
		String token = MyApplication.preferences.getString(AppConstants.TOKEN);
		MyApplication.apiService.getFamily(token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe
				(new Observer<ResponseBody>() {
					@Override
					public void onSubscribe(Disposable d) {

					}

					@Override
					public void onNext(ResponseBody body) {

						// The dialog and the refresh spinner are cleared before parsing, so both
						// close on every outcome.
						LoadingDialog.cancel();
						refreshLayout.setRefreshing(false);
						try {
							String familyResult = body.string();
							ResponseBean base = new Gson().fromJson(familyResult, ResponseBean.class);
							if (base.isStatus()) {
								ResponseBean<FamilyListBean> responseBean = new Gson().fromJson(familyResult, new TypeToken<ResponseBean<FamilyListBean>>() {
								}.getType());
								FamilyListBean target = responseBean.getData();
								List<FamilyModel> son = target.getSon();
								List<FamilyModel> father = target.getParent();
								// Clearing before refilling makes a refresh replace rather than
								// append the rows. For example, 2 parents and 1 son give
								// switchable rows at positions 0 and 1 and a fixed row at 2.
								familyList.clear();
								for (FamilyModel familyModel : father) {
									familyModel.setCanChange(true);
									familyList.add(familyModel);
								}
								for (FamilyModel familyModel : son) {
									familyModel.setCanChange(false);
									familyList.add(familyModel);
								}
								// familyList is the same list the adapter was built with, so this
								// hands the same instance back to redraw the rows.
								adapter.setNewData(familyList);
							} else {
								//登录过期时跳转至登录界面重新登录
								if ("10009".equals(base.getCode())) {
									Intent intent = new Intent(FamilyListActivity.this, LoginActivity.class);
									// Request code 250. A RESULT_OK from the login screen triggers
									// a reload through onActivityResult.
									startActivityForResult(intent, 250);
									showToast("登录过期，请重新登录");
								} else {
									showLongToast("获取成员失败," + base.getMsg());
								}
							}
						} catch (IOException | JsonParseException e) {
							e.printStackTrace();
							showToast("获取成员失败," + e.getMessage());
						}
					}

					@Override
					public void onError(Throwable e) {
						LoadingDialog.cancel();
						refreshLayout.setRefreshing(false);
						Logger2.error("==onError==" + e.getMessage());
						// Network failures empty the list so the empty view shows. Parse failures
						// in onNext keep the previous rows.
						adapter.setNewData(null);
						showToast("获取成员失败," + e.getMessage());
					}

					@Override
					public void onComplete() {
					}
				});
	}


	private void setEmptyView() {
		// Inflated with attachToRoot false, so layout params resolve against the list while the
		// adapter does the attaching.
		View view = getLayoutInflater().inflate(R.layout.empty_view, recyclerView, false);
		((TextView) view.findViewById(R.id.none)).setText(R.string.no_log);
		adapter.setEmptyView(view);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 新增成员或重新登录成功后刷新列表
		if (resultCode == RESULT_OK) {
			// Both request codes end up here. Any other result, such as RESULT_CANCELED, leaves
			// the list unchanged.
			loadFamilyMembers();
		}


	}
}
