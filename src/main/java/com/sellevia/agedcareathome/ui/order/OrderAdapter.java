/*
 * Binds each OrderModel to one list row. Each bind first resets the row's text and visibility. The
 * status code then picks the status label, its colour and which action buttons appear. The order
 * type picks a tag and a price line, the quick flag hides the photo and several items, and the
 * staff type picks the type label. The photo display options are built once in the constructor and
 * shared by all rows.
 */
package com.sellevia.agedcareathome.ui.order;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.data.model.OrderModel;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.MessageFormat;
import java.util.List;

public class OrderAdapter extends BaseQuickAdapter<OrderModel,BaseViewHolder> {

    /**
     * Shared by every bind: images are cached in memory and on disk, and one placeholder shows
     * while loading and another on failure. RGB_565 decodes at 2 bytes per pixel instead of the 4
     * bytes of ARGB_8888.
     */
    private DisplayImageOptions options;
    public OrderAdapter(int layoutResId, List<OrderModel> data) {
        super(layoutResId, data);

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.showImageOnFail(R.mipmap.no_resource);
        builder.showImageOnLoading(R.mipmap.upload_photo);
        builder.bitmapConfig(Bitmap.Config.RGB_565);

        options = builder.build();
    }

    @Override
    protected void convert(BaseViewHolder helper, final OrderModel item) {
        // Every path below assigns both labels, including the null and unlisted cases, so neither
        // is read unset.
        String status;
        String staffTypeStr;
        // Base state for every bind: all six action buttons and service_title are hidden, and the
        // service-name row and the type tag are shown. Later steps only switch items on or off from
        // here.
        helper.setText(R.id.service_name,item.getServiceName())
                .setText(R.id.created_time,item.getOrderCreateTime())
                .setGone(R.id.service_title,false)
                .setGone(R.id.rl_service_name,true)
                .setGone(R.id.ad_detail,true)
                .addOnClickListener(R.id.restart)
                .setGone(R.id.restart,false)
                .addOnClickListener(R.id.trace)
                .setGone(R.id.trace,false)
                .addOnClickListener(R.id.detail)
                .setGone(R.id.detail,false)
                .addOnClickListener(R.id.dial)
                .setGone(R.id.dial,false)
                .addOnClickListener(R.id.again)
                .setGone(R.id.again,false)
                .addOnClickListener(R.id.cancel)
                .setGone(R.id.cancel,false);

        // Red stays in force for the reviewed, cancelled, timed-out and failed codes. It also
        // applies to a null status or any code the switch does not list, both of which get the
        // "未找到" label.
        int color = Color.parseColor("#DB3427");
        if (item.getOrderStatus() != null){
            // Each case only switches on the buttons that fit that status over the hidden base
            // state. For example, "1009" shows again and detail, "2020" to "2023" show only
            // restart, and "2024" shows none.
            switch (item.getOrderStatus()){
                case "1001":
                case "1002":
                    status = "已下单";
                    color = Color.parseColor("#A7A7A7");
                    helper.setGone(R.id.trace,true)
                            .setGone(R.id.cancel,true);
                    break;
                case "1003":
                case "1004":
                    status = "派单中";
                    color = Color.parseColor("#00BA9C");
                    helper.setGone(R.id.trace,true)
                            .setGone(R.id.cancel,true);
                    break;
                case "1005":
                case "1006":
                    status = "已接单";
                    color = Color.parseColor("#00BA9C");
                    helper.setGone(R.id.trace,true)
                            .setGone(R.id.cancel,true);
                    break;
                case "1007":
                    status = "服务中";
                    color = Color.parseColor("#00BA9C");
                    helper.setGone(R.id.detail,true);
                    break;
                case "1008":
                    status = "服务结束";
                    color = Color.parseColor("#00BA9C");
                    helper.setGone(R.id.detail,true);
                    break;
                case "1009":
                    status = "已结算";
                    color = Color.parseColor("#FD9401");
                    helper.setGone(R.id.again,true)
                            .setGone(R.id.detail,true);
                    break;
                case "1010":
                    status = "已评价";
                    color = Color.parseColor("#DB3427");
                    helper.setGone(R.id.again,true)
                            .setGone(R.id.detail,true);
                    break;
                case "2020":
                case "2021":
                case "2022":
                    status = "已取消";
                    color = Color.parseColor("#DB3427");
                    helper.setGone(R.id.restart,true);
                    break;
                case "2023":
                    status = "已超时";
                    color = Color.parseColor("#DB3427");
                    helper.setGone(R.id.restart,true);
                    break;
                case "2024":
                    status = "订单失败";
                    color = Color.parseColor("#DB3427");
                    break;
                default:
                    status = "未找到";
                    break;
            }
        }else {
            status = "未找到";
        }
        // Label and colour are applied once, after the switch, so each case only needs to set the
        // two locals.
        helper.setText(R.id.status,status).setTextColor(R.id.status,color);

        // Type "101" gets a green tag and a price line of the form "{price}小时/{unit}". Type "102"
        // gets an orange tag and "{price}元/{unit}". Any other type, or null, hides the tag.
        if (item.getOrderType() != null){
            if (item.getOrderType().equals("101")){
                helper.setText(R.id.ad_detail, "政府补贴服务")
                        .setTextColor(R.id.ad_detail, Color.parseColor("#00BA9C"))
                        .setBackgroundRes(R.id.ad_detail, R.drawable.tag_green)
                        .setText(R.id.service_title,MessageFormat.format("{0}小时/{1}", item.getServicePrice(), item.getServiceUnit()));
            }else if (item.getOrderType().equals("102")){
                helper.setText(R.id.ad_detail, "社会化服务")
                        .setTextColor(R.id.ad_detail, Color.parseColor("#FD9401"))
                        .setBackgroundRes(R.id.ad_detail, R.drawable.tag_orange)
                        .setText(R.id.service_title,MessageFormat.format("{0}元/{1}", item.getServicePrice(), item.getServiceUnit()));
            }else{
                helper.setGone(R.id.ad_detail,false);
            }
        }else{
            helper.setGone(R.id.ad_detail,false);
        }

        // Because this runs after the status switch, a quick order also loses restart and again
        // even when its status switched them on, along with the photo and the service-name row.
        if (item.isQuick()){
            helper.setGone(R.id.head_image,false)
                    .setGone(R.id.rl_service_name,false)
                    .setGone(R.id.restart,false)
                    .setGone(R.id.again,false);
        }else {
            helper.setGone(R.id.head_image,true);
            // Non-quick rows show the photo and load imgUrl asynchronously with the shared
            // options; the loading placeholder fills the view until the load succeeds or fails.
            ImageLoader.getInstance().displayImage(item.getImgUrl(), (ImageView) helper.getView(R.id.head_image), options);
        }

        if (item.getStaffType() != null){
            // Staff types "1", "2" and "3" map to fixed labels; any other value, or null, gets the
            // unknown-type label.
            switch (item.getStaffType()){
                case "1":
                    staffTypeStr = "志愿者服务";
                    break;
                case "2":
                    staffTypeStr = "邻里帮服务";
                    break;
                case "3":
                    staffTypeStr = "服务商服务";
                    break;
                default:
                    staffTypeStr = "未知服务类型";
                    break;
            }
        }else{
            staffTypeStr = "未知服务类型";
        }
        helper.setText(R.id.type,staffTypeStr);

    }
}
