/*
 * Groups what one order needs: an amount, an address, a service time, a service category and a
 * list of staff. These are the model types imported above, held together so a single object can be
 * passed along. The accessors store and return references directly, so the bean and its callers
 * share the same model objects and list.
 */
package com.sellevia.agedcareathome.bean;

import com.sellevia.agedcareathome.data.model.AddressModel;
import com.sellevia.agedcareathome.data.model.CategoryModel;
import com.sellevia.agedcareathome.data.model.ServiceTimeModel;
import com.sellevia.agedcareathome.data.model.StaffModel;

import java.util.List;

public class OrderDataBean {

    /**
     * The amount is a Double, so it is null until set, and sums of such values carry binary
     * floating point rounding.
     */
    private Double money;
    private AddressModel oldAddress;
    private ServiceTimeModel serviceTime;
    private CategoryModel servicecat;
    /**
     * The staff list is stored by reference; an unset list is null rather than empty, so callers
     * iterating it must check first.
     */
    private List<StaffModel> staffs;

    public Double getMoney() {
        return money;
    }

    public AddressModel getOldAddress() {
        return oldAddress;
    }

    public ServiceTimeModel getServiceTime() {
        return serviceTime;
    }

    public CategoryModel getServicecat() {
        return servicecat;
    }

    /**
     * Returns the same list object the bean holds, so adding or removing through the result
     * changes the bean's list as well.
     */
    public List<StaffModel> getStaffs() {
        return staffs;
    }

    public void setMoney(Double money) {
        this.money = money;
    }

    public void setOldAddress(AddressModel oldAddress) {
        this.oldAddress = oldAddress;
    }

    public void setServiceTime(ServiceTimeModel serviceTime) {
        this.serviceTime = serviceTime;
    }

    public void setServicecat(CategoryModel servicecat) {
        this.servicecat = servicecat;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes the caller makes to that list
     * show through this bean.
     */
    public void setStaffs(List<StaffModel> staffs) {
        this.staffs = staffs;
    }

}
