/*
 * Shows the single bill that BillActivity passes under the "bean" extra. initData(Bundle) reads
 * the extra, initViews finds the text views, and initData() fills them through bindBill. bindBill
 * reads bill without a null check, so the screen needs that extra to be present.
 */
package com.sellevia.agedcareathome.ui.bill;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.base.BaseActivity;
import com.sellevia.agedcareathome.data.model.BillModel;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// 账单详情页面
public class BillDetailActivity extends BaseActivity {

    private BillModel bill;
    private TextView titleText, secondContentText, secondTitleText,
            amountText, remarkText, createTimeText, orderNoText;

    @Override
    protected void initData(Bundle params) {
        if (getIntent() != null) {
            // bill stays null when the intent has no such extra.
            bill = (BillModel) getIntent().getSerializableExtra("bean");
        }
    }

    @Override
    protected void initViews() {
        titleText = findViewById(R.id.title_bill);
        secondContentText = findViewById(R.id.second_content);
        secondTitleText = findViewById(R.id.second_title);
        amountText = findViewById(R.id.tv_amount);
        remarkText = findViewById(R.id.tv_remark);
        createTimeText = findViewById(R.id.tv_create_time);
        orderNoText = findViewById(R.id.tv_order_number);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_bill_detail);
    }

    @Override
    protected void initData() {
        bindBill();
    }

    @Override
    protected void bindListeners() {

    }

    public void back(View v) {
        finish();
    }

    private String formatTime(Long time) {
        Date date = time != null ? new Date(time) : new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(date);
    }

    private void bindBill() {
        titleText.setText(bill.getTitle());
        // A "交易" bill shows its giveType under a fixed type title. Any other kind uses the
        // transaction type plus "者" as the title and the user name as the content.
        if ("交易".equals(bill.getTransactionType())) {
            secondTitleText.setText("账单类型");
            secondContentText.setText(bill.getGiveType());
        } else {
            secondTitleText.setText(MessageFormat.format("{0}者", bill.getTransactionType()));
            secondContentText.setText(bill.getUserName());
        }
        // The amount gets a "小时" suffix. Like the list, a positive amount is red and zero or less
        // is black.
        amountText.setText(MessageFormat.format("{0}小时", String.valueOf(bill.getMoney())));
        if (bill.getMoney() > 0) {
            amountText.setTextColor(getResources().getColor(R.color.red));
        } else {
            amountText.setTextColor(getResources().getColor(R.color.black));
        }
        remarkText.setText(bill.getExplain());
        // A null order number shows as empty text.
        orderNoText.setText(bill.getOrderNo() == null ? "" : bill.getOrderNo());
        // A null transaction time shows as the current moment.
        createTimeText.setText(formatTime(bill.getTransactionTime()));
    }
}
