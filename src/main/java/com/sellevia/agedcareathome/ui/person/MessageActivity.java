/*
 * Shows a list of text messages. A push notification's text comes first, if the launching intent
 * carries one. The current server notice is added when its request returns. loadMessages rebuilds
 * the list for each intent, and requestNotice disposes any earlier request. This stops an old
 * reply from adding to a rebuilt list. The same Disposable is released in onDestroy.
 */
package com.sellevia.agedcareathome.ui.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.base.MyApplication;
import com.sellevia.agedcareathome.bean.ResponseBean;
import com.sellevia.agedcareathome.ui.login.LoginActivity;
import com.sellevia.agedcareathome.util.AppConstants;
import com.sellevia.agedcareathome.util.Logger2;
import com.sellevia.agedcareathome.util.text.StringUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Message list. Opened from the Me tab (no extras) or from a tapped push notification, which hands
 * over the JPush extras: that notification is listed first, then the current notice from
 * getPushMessage (data is the notice text; an empty one adds nothing).
 */
public class MessageActivity extends BaseActivity {

    private ListView messageList;
    private TextView emptyView;
    /**
     * The adapter wraps this same list, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private List<String> messages = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private Disposable noticeDisposable;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_message);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initViews() {
        messageList = findViewById(R.id.message_list);
        emptyView = findViewById(R.id.message_empty);
        adapter = new ArrayAdapter<>(this, R.layout.item_message, messages);
        messageList.setAdapter(adapter);
        // The empty view shows while the list has no items, for example before the notice arrives
        // when there was no push.
        messageList.setEmptyView(emptyView);
    }

    @Override
    protected void initData() {
        loadMessages();
    }

    @Override
    protected void bindListeners() {
    }

    /**
     * Opened again from a notification while on top (singleTop): the list is rebuilt for it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, loadMessages would keep reading the extras of the first intent.
        setIntent(intent);
        loadMessages();
    }

    private void loadMessages() {
        messages.clear();
        String pushTitle = getIntent().getStringExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
        String pushContent = getIntent().getStringExtra("cn.jpush.android.ALERT");
        // Worked cases: title "A" and content "B" give "A\nB"; title alone gives "A"; content
        // alone gives "B"; neither adds nothing.
        if (!StringUtils.isEmpty(pushTitle) || !StringUtils.isEmpty(pushContent)) {
            messages.add(StringUtils.isEmpty(pushTitle) ? pushContent
                    : StringUtils.isEmpty(pushContent) ? pushTitle : pushTitle + "\n" + pushContent);
        }
        // Refreshed before the request, so the push item appears without waiting for the network.
        adapter.notifyDataSetChanged();
        requestNotice();
    }

    private void requestNotice() {
        // Disposing the earlier request stops its onNext from adding a second notice after a quick
        // onNewIntent.
        if (noticeDisposable != null) {
            noticeDisposable.dispose();
        }
        String token = MyApplication.preferences.getString(AppConstants.TOKEN);
        MyApplication.apiService.getPushMessage(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Saved here because onSubscribe runs before any onNext, so a later
                        // dispose always has the handle.
                        noticeDisposable = d;
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            String str = responseBody.string();
                            ResponseBean responseBean = new Gson().fromJson(str, ResponseBean.class);
                            if (responseBean.isStatus()) {
                                // The body is parsed a second time with a typed token, so getData
                                // returns the notice as a String.
                                ResponseBean<String> notice = new Gson().fromJson(str, new TypeToken<ResponseBean<String>>() {
                                }.getType());
                                if (!StringUtils.isEmpty(notice.getData())) {
                                    messages.add(notice.getData());
                                    adapter.notifyDataSetChanged();
                                }
                            } else if ("10009".equals(responseBean.getCode())) {
                                startActivity(new Intent(MessageActivity.this, LoginActivity.class));
                                showMessage("登录过期，请重新登录");
                            } else {
                                showMessage("获取消息失败," + responseBean.getMsg());
                            }
                        } catch (IOException | JsonParseException e) {
                            e.printStackTrace();
                            showMessage("获取消息失败," + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger2.log("==onError==" + e.getMessage());
                        showMessage("获取消息失败," + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public void back(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dropping the subscription stops a late reply from updating the list of a destroyed
        // screen.
        if (noticeDisposable != null) {
            noticeDisposable.dispose();
        }
        super.onDestroy();
    }
}
