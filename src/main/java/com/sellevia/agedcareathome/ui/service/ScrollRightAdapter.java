/*
 * Sectioned grid adapter for ServiceBean items. Header entries show their header text, and service
 * entries show the service name, a price and an image loaded through ImageLoader.
 */
package com.sellevia.agedcareathome.ui.service;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.bean.ServiceBean;
import com.sellevia.agedcareathome.data.model.ServiceModel;
import com.sellevia.agedcareathome.util.text.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ScrollRightAdapter extends BaseSectionQuickAdapter<ServiceBean, BaseViewHolder> {

    private DisplayImageOptions imageOptions;

    /**
     * Returns the first non-empty price in the order volunteer, society, professional, or "" when
     * all are empty. For example, volunteer "" and society "30" gives "30".
     */
    private String getPrice(ServiceModel item){
        if (!StringUtils.isEmpty(item.getVolunteerPrice())) {
            return item.getVolunteerPrice();
        }
        if (!StringUtils.isEmpty(item.getSocietyPrice())) {
            return item.getSocietyPrice();
        }
        if (!StringUtils.isEmpty(item.getProfessionalPrice())) {
            return item.getProfessionalPrice();
        }
        return "";
    }

    @Override
    protected void convert(BaseViewHolder helper, ServiceBean item) {
        helper.setText(R.id.realName, item.t.getServiceName())
                .setText(R.id.suggestPrice, getPrice(item.t));
        ImageView imageView = helper.getView(R.id.head_image);
        ImageLoader.getInstance().displayImage(item.t.getServiceImg(), imageView, imageOptions);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, ServiceBean item) {
        helper.setText(R.id.list_item_name, item.header);
    }

    /**
     * Passes the item layout, then the header layout, and starts with no data.
     */
    protected ScrollRightAdapter() {
        super(R.layout.layout_service_item, R.layout.layout_service_categroy, null);
    }
}
