/*
 * Signs a user in by first requesting a key from the server and then sending the user name and
 * password encrypted with it. A tap on the login button checks both fields, hides the keyboard,
 * shows a loading dialog and calls fetchPublicKey, and login runs only when that request succeeds,
 * so the two requests always go in that order. login removes whitespace from both fields, encrypts
 * them with AesUtil, encodes them with Base64Util, and posts them with
 * MyApplication.registrationId and the fixed type "YY_OLDMAN". A successful reply of the matching
 * type is saved in MyApplication.preferences and the activity finishes with RESULT_OK. Each
 * failure that shows a toast also closes the dialog.
 */
package com.sellevia.agedcareathome.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.bean.LoginBean;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.util.AesUtil;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.Base64Util;
import com.sellevia.agedcareathome.util.ClickUtils;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.util.PasteBlocker;
import com.sellevia.agedcareathome.util.StatusBarUtil;
import com.sellevia.agedcareathome.util.ToastUtils;
import com.sellevia.agedcareathome.util.text.FormValidator;
import com.sellevia.agedcareathome.util.text.RegexUtils;
import com.sellevia.agedcareathome.view.CanNotPasteEditView;
import com.sellevia.agedcareathome.widget.button.FlatButton;

import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import io.reactivex.Observer;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
	private EditText userNameInput;
	private CanNotPasteEditView passwordInput;
	/**
	 * Holds one rule per field, added in onCreate; validateById looks up a rule by the field's
	 * view id.
	 */
	public FormValidator validator = new FormValidator(this);
	/**
	 * Lets the anonymous observers show toasts with the activity, since inside them `this` is the
	 * observer.
	 */
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setStatusBar(this, true);
		setContentView(R.layout.activity_login);
		// Registered with MyApplication here and removed in onDestroy, so the two calls must stay
		// paired.
		MyApplication.addActivity(this);
		userNameInput = findViewById(R.id.userName);
		validator.addRule(new FormValidator.FieldRule(userNameInput, RegexUtils.nonBlankPattern(1), R.string.inputUserName));
		passwordInput = findViewById(R.id.password);
		validator.addRule(new FormValidator.FieldRule(passwordInput, RegexUtils.nonBlankPattern(1), R.string.inputPassword));
		PasteBlocker.disablePaste(passwordInput);
		// setInputType installs its own key listener, so the DigitsKeyListener is set after it;
		// the field then accepts only ASCII digits and letters.
		userNameInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		userNameInput.setKeyListener(DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"));

		FlatButton loginBtn = findViewById(R.id.user_login_row);
		loginBtn.setOnClickListener(this);
		TextView regist = findViewById(R.id.regist);
		regist.setOnClickListener(this);
		TextView changePassword = findViewById(R.id.changePassword);
		changePassword.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		MyApplication.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.user_login_row:
				// Because && short-circuits, the password is checked only when the user name
				// passes, and the fast-click check runs last, only for valid input.
				if (validator.validateById(R.id.userName) &&
						validator.validateById(R.id.password) && !ClickUtils.isFastClick()) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//收起键盘
					Objects.requireNonNull(imm).hideSoftInputFromWindow(v.getWindowToken(), 0);
					LoadingDialog progressHUD = LoadingDialog.make(this);
					progressHUD.setMessage("\u767b\u5f55\u4e2d...");
					// The dialog stays up across both requests; whichever callback ends the flow
					// closes it with LoadingDialog.cancel.
					progressHUD.show();
					//先请求公钥
					fetchPublicKey();
				}
				break;

			case R.id.regist:
				startActivity(new Intent(this, RegisterActivity.class));
				break;
			case R.id.changePassword:
				startActivity(new Intent(this, ResetPasswordActivity.class));
				break;
		}
	}

	//发送登陆请求
	private void login(String publicKey) {
		// Whitespace is removed from both values before encryption, so a password typed with
		// spaces is sent and hashed without them.
		String userName = removeWhitespace(userNameInput.getText().toString());
		String password = removeWhitespace(passwordInput.getText().toString());
		String registrationId = MyApplication.registrationId;
		try {
			//用公钥加密用户名和密码
			byte[] encryptedName = AesUtil.encrypt(userName.getBytes(), AesUtil.parseKey(publicKey));
			// A null result from AesUtil.encrypt becomes a NullPointerException, which the catch
			// at the end turns into a closed dialog and an error toast.
			Objects.requireNonNull(encryptedName);
			String encryptedUserName = Base64Util.encode(encryptedName);
			byte[] encryptedPassword = AesUtil.encrypt(password.getBytes(), AesUtil.parseKey(publicKey));
			Objects.requireNonNull(encryptedPassword);
			String encryptedPass = Base64Util.encode(encryptedPassword);
			// Base64 text of the SHA-256 digest of the stripped password; after a successful login
			// it is stored in place of the password. A NoSuchAlgorithmException from getInstance
			// is also handled by the final catch.
			String passwordDigest = Base64Util.encode(java.security.MessageDigest.getInstance("SHA-256").digest(password.getBytes()));
			MyApplication.apiService.loginByPassword(encryptedUserName, encryptedPass, registrationId, "YY_OLDMAN")
					.subscribeOn(io.reactivex.schedulers.Schedulers.io())
					.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
					.subscribe(new Observer<ResponseBody>() {
						@Override
						public void onNext(ResponseBody value) {
							// Closed first, so every outcome of the reply, including a type
							// mismatch, leaves no dialog on screen.
							LoadingDialog.cancel();
							try {
								String data = value.string();
								Gson gson = new Gson();
								// The untyped parse reads the status and message; the typed parse
								// to LoginBean runs only on success.
								ResponseBean result = gson.fromJson(data, ResponseBean.class);
								if (result.isStatus()) {
									ResponseBean<LoginBean> resFromJson = new Gson().fromJson(data, new TypeToken<ResponseBean<LoginBean>>() {
									}.getType());
									LoginBean loginBean = resFromJson.getData();
									// A reply for any other type is refused with a toast, and
									// nothing is stored.
									if (loginBean.getYylx().equals("YY_OLDMAN")) {
										//将必要信息保存起来
										MyApplication.preferences.putString(AppConstants.LOGIN_ACCOUNT, loginBean.getLoginAccount());
										MyApplication.preferences.putString(AppConstants.USER_NAME, loginBean.getUserName());
										MyApplication.preferences.putString(AppConstants.TOKEN, loginBean.getToken());
										MyApplication.preferences.putString(AppConstants.STID, loginBean.getStid());
										MyApplication.preferences.putString(AppConstants.YYLX, loginBean.getYylx());
										MyApplication.preferences.putString(AppConstants.PASSWORD, passwordDigest);
										// A null age is stored as 0; any other value must parse as
										// an integer.
										MyApplication.preferences.putInt(AppConstants.OLD_AGE, loginBean.getOldAge() == null ? 0 : Integer.parseInt(loginBean.getOldAge()));
										MyApplication.preferences.putString(AppConstants.PRE_ACCOUNT, loginBean.getPreAccount());
										ToastUtils.showInfo(context, "\u767b\u5f55\u6210\u529f");
										MyApplication.onLoggedIn();
										// RESULT_OK tells a caller waiting for a result that login
										// succeeded, and finish returns to that caller.
										setResult(Activity.RESULT_OK);
										finish();
									} else {
										ToastUtils.showInfo(context, "\u8be5\u8d26\u53f7\u4e0d\u5b58\u5728\uff01");
									}
								} else {
									ToastUtils.showError(context, "\u767b\u5f55\u5931\u8d25," + result.getMsg());
								}
							} catch (IOException | JsonParseException e) {
								e.printStackTrace();
								ToastUtils.showError(context, "\u767b\u5f55\u5931\u8d25," + e.getMessage());
							}
						}

						@Override
						public void onError(Throwable e) {
							LoadingDialog.cancel();
							Logger2.error("==onError==" + e.getMessage());
							ToastUtils.showError(context, "\u767b\u5f55\u5931\u8d25," + e.getMessage());
						}

						@Override
						public void onComplete() {

						}

						@Override
						public void onSubscribe(io.reactivex.disposables.Disposable d) {
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			LoadingDialog.cancel();
			ToastUtils.showError(context, "\u767b\u5f55\u5931\u8d25," + e.getMessage());
		}
	}

	//去除所有空白符
	private String removeWhitespace(String userName) {
		// "\\s*" also matches empty runs, but replacing those with nothing changes nothing, so
		// every whitespace character is removed, e.g. " 12 34 " becomes "1234".
		Pattern p = Pattern.compile("\\s*");
		Matcher m = p.matcher(userName);
		return m.replaceAll("");
	}

	//获取加密公钥
	private void fetchPublicKey() {
		// The key request runs on an IO thread and its reply is handled on the main thread, which
		// is where login is started.
		MyApplication.apiService.getKey()
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new Observer<ResponseBody>() {
					@Override
					public void onNext(ResponseBody value) {
						try {
							String data = value.string();
							Gson gson = new Gson();
							ResponseBean result = gson.fromJson(data, ResponseBean.class);
							if (result.isStatus()) {
								ResponseBean<String> resFromJson = new Gson().fromJson(data, new TypeToken<ResponseBean<String>>() {
								}.getType());
								String publicKey = resFromJson.getData();
								Logger2.debug(publicKey);
								// The key is saved in preferences and also passed directly to
								// login.
								MyApplication.preferences.putString(AppConstants.PUBLIC_KEY, publicKey);
								login(publicKey);
							} else {
								// The dialog is closed here because login will not run to close
								// it.
								LoadingDialog.cancel();
								ToastUtils.showError(context, "\u83b7\u53d6\u516c\u94a5\u5931\u8d25," + result.getMsg());
							}
						} catch (IOException | JsonParseException e) {
							e.printStackTrace();
							LoadingDialog.cancel();
							ToastUtils.showError(context, "\u83b7\u53d6\u516c\u94a5\u5931\u8d25," + e.getMessage());
						}
					}

					@Override
					public void onError(Throwable e) {

						LoadingDialog.cancel();
						Logger2.error("==onError==" + e.getMessage());
						ToastUtils.showError(context, "\u83b7\u53d6\u516c\u94a5\u5931\u8d25," + e.getMessage());
					}

					@Override
					public void onComplete() {

					}

					@Override
					public void onSubscribe(io.reactivex.disposables.Disposable d) {
					}
				});
	}
}
