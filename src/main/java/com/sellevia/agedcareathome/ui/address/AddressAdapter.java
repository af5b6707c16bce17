/*
 * Renders each AddressModel into a list row, filling four text fields from the model and
 * registering click handlers on six child views. The default-address icon reflects the model's
 * isDefault flag.
 */
package com.sellevia.agedcareathome.ui.address;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sellevia.agedcareathome.R;
import com.sellevia.agedcareathome.data.model.AddressModel;

import java.util.List;

public class AddressAdapter extends BaseQuickAdapter<AddressModel, BaseViewHolder> {

    public AddressAdapter(int layoutResId, List<AddressModel> data) {
        super(layoutResId,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AddressModel addressModel) {

        // Each action (edit, delete, default) is registered on both its icon and its text view, so
        // the activity's child-click handler receives either id for the same action.
        helper.setText(R.id.address, addressModel.getAddress())
                .setText(R.id.ad_detail, addressModel.getAddressDet())
                .setText(R.id.ad_contact, addressModel.getContactName())
                .setText(R.id.ad_phone, addressModel.getContactPhone())
                .addOnClickListener(R.id.icon_edit)
                .addOnClickListener(R.id.text_edit)
                .addOnClickListener(R.id.icon_delete)
                .addOnClickListener(R.id.text_delete)
                .addOnClickListener(R.id.text_default)
                .addOnClickListener(R.id.icon_default);
        // Only the exact string "1" counts as default; any other value shows the unchecked icon,
        // so "0", "" and "true" all render unchecked.
        if (addressModel.getIsDefault().equals("1"))
            helper.setImageResource(R.id.icon_default, R.mipmap.checked);
        else
            helper.setImageResource(R.id.icon_default, R.mipmap.unchecked);
    }
}
