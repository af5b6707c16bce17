package com.sellevia.agedcareathome;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.sellevia.agedcareathome.data.model.BillModel;
import com.sellevia.agedcareathome.ui.bill.BillDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * BaseActivity runs a screen's hooks in the order layout, bundle, views, data, listeners:
 * BillDetailActivity reads its bean in the bundle hook, finds views after the layout and fills
 * them in the data hook, so any other order leaves it without a bean or without views.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenHooksTest {

    @Test
    public void billDetailShowsTheBillItWasOpenedWith() {
        BillModel bill = new BillModel();
        bill.setTitle("助餐服务");
        bill.setTransactionType("交易");
        bill.setGiveType("订单扣除服务时长");
        bill.setMoney(-2.0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillDetailActivity.class).putExtra("bean", bill);
        BillDetailActivity screen = Robolectric.buildActivity(BillDetailActivity.class, intent).setup().get();
        assertEquals("助餐服务", ((TextView) screen.findViewById(R.id.title_bill)).getText().toString());
        assertEquals("订单扣除服务时长", ((TextView) screen.findViewById(R.id.second_content)).getText().toString());
        assertEquals("-2.0小时", ((TextView) screen.findViewById(R.id.tv_amount)).getText().toString());
    }
}
