/*
 * A serializable record of one service order. It holds the contact details, coordinates, prices,
 * service timing, status and type, ids, and three nested models for the company, the review and
 * the service staff. Each accessor only reads or writes its field. Because the class implements
 * Serializable, Java serialization walks the nested model fields too, so serializing an instance
 * whose nested models are non-null requires those model types to be Serializable as well.
 */
package com.sellevia.agedcareathome.bean;

import com.sellevia.agedcareathome.data.model.CompanyInfoModel;
import com.sellevia.agedcareathome.data.model.EstimateModel;
import com.sellevia.agedcareathome.data.model.ServiceStaffModel;
import com.sellevia.agedcareathome.data.model.ServiceTypeModel;

import java.io.Serializable;

public class OrderInfoBean implements Serializable {

    /**
     * The account, cash, price and total amounts are strings, so any arithmetic or comparison
     * first needs parsing, and a value that is not numeric fails only at that point.
     */
    private String accountMoney;
    private String actualServiceTime;
    /**
     * Latitude and longitude are also strings; a map or distance calculation must parse them, and
     * a null or empty value has to be handled there.
     */
    private String addressLatitude;
    private String addressLongitude;
    private String cashMoney;
    /**
     * The company id and the order id are primitive ints, so an unset value reads as 0 rather than
     * null and cannot be told apart from a real id of 0.
     */
    private int companyId;
    private String contactAddress;
    private String contactCommunity;
    private String contactMark;
    private String contactName;
    private String contactPhone;
    private String contactStreet;
    private int id;
    /**
     * The field name isQuick, together with the isQuick() and setQuick() accessors, means JavaBean
     * introspection sees a property named "quick", while code reading fields directly sees
     * "isQuick".
     */
    private boolean isQuick;
    private String orderCreateTime;
    private String orderNo;
    /**
     * The order status and order type are free text; this class enforces no allowed values or
     * transitions between statuses.
     */
    private String orderStatus;
    private String orderType;
    /**
     * The service time, times, actual time and end time are four unrelated strings; none is
     * computed from another, and none is parsed.
     */
    private String serviceEndTime;
    private String serviceName;
    private String servicePrice;
    private String serviceTime;
    private String serviceTimes;
    private String serviceTotalPrice;
    /**
     * The service type model and the int service type code are separate fields, so setting one
     * leaves the other unchanged, and a caller must keep them in step.
     */
    private ServiceTypeModel serviceType;
    private int serviceTypeCode;
    /**
     * The staff id is an int defaulting to 0, and it is kept apart from the nested staff model,
     * which is not looked up from it.
     */
    private int staffId;
    private String staffType;
    private String userCode;
    /**
     * The company, review and staff models are nested by reference and may each be null until set.
     */
    private CompanyInfoModel zhylCompanyInfo;
    private EstimateModel zhylOrderReviewsVo;
    private ServiceStaffModel zhylServiceStaff;

    public String getAccountMoney() {
        return accountMoney;
    }

    public String getActualServiceTime() {
        return actualServiceTime;
    }

    public String getAddressLatitude() {
        return addressLatitude;
    }

    public String getAddressLongitude() {
        return addressLongitude;
    }

    public String getCashMoney() {
        return cashMoney;
    }

    /**
     * Returns the primitive id, 0 when never set.
     */
    public int getCompanyId() {
        return companyId;
    }

    public String getContactAddress() {
        return contactAddress;
    }

    public String getContactCommunity() {
        return contactCommunity;
    }

    public String getContactMark() {
        return contactMark;
    }

    public String getContactName() {
        return contactName;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public String getContactStreet() {
        return contactStreet;
    }

    public int getId() {
        return id;
    }

    public String getOrderCreateTime() {
        return orderCreateTime;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getServiceEndTime() {
        return serviceEndTime;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServicePrice() {
        return servicePrice;
    }

    public String getServiceTime() {
        return serviceTime;
    }

    public String getServiceTimes() {
        return serviceTimes;
    }

    public String getServiceTotalPrice() {
        return serviceTotalPrice;
    }

    public ServiceTypeModel getServiceType() {
        return serviceType;
    }

    public int getServiceTypeCode() {
        return serviceTypeCode;
    }

    public int getStaffId() {
        return staffId;
    }

    public String getStaffType() {
        return staffType;
    }

    public String getUserCode() {
        return userCode;
    }

    public CompanyInfoModel getZhylCompanyInfo() {
        return zhylCompanyInfo;
    }

    public EstimateModel getZhylOrderReviewsVo() {
        return zhylOrderReviewsVo;
    }

    public ServiceStaffModel getZhylServiceStaff() {
        return zhylServiceStaff;
    }

    /**
     * Reads the flag stored in the isQuick field; false when never set.
     */
    public boolean isQuick() {
        return isQuick;
    }

    public void setAccountMoney(String accountMoney) {
        this.accountMoney = accountMoney;
    }

    public void setActualServiceTime(String actualServiceTime) {
        this.actualServiceTime = actualServiceTime;
    }

    public void setAddressLatitude(String addressLatitude) {
        this.addressLatitude = addressLatitude;
    }

    public void setAddressLongitude(String addressLongitude) {
        this.addressLongitude = addressLongitude;
    }

    public void setCashMoney(String cashMoney) {
        this.cashMoney = cashMoney;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setContactAddress(String contactAddress) {
        this.contactAddress = contactAddress;
    }

    public void setContactCommunity(String contactCommunity) {
        this.contactCommunity = contactCommunity;
    }

    public void setContactMark(String contactMark) {
        this.contactMark = contactMark;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public void setContactStreet(String contactStreet) {
        this.contactStreet = contactStreet;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOrderCreateTime(String orderCreateTime) {
        this.orderCreateTime = orderCreateTime;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    /**
     * The parameter is named quick while the field is isQuick, so the assignment needs no this
     * prefix.
     */
    public void setQuick(boolean quick) {
        isQuick = quick;
    }

    public void setServiceEndTime(String serviceEndTime) {
        this.serviceEndTime = serviceEndTime;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setServicePrice(String servicePrice) {
        this.servicePrice = servicePrice;
    }

    public void setServiceTime(String serviceTime) {
        this.serviceTime = serviceTime;
    }

    public void setServiceTimes(String serviceTimes) {
        this.serviceTimes = serviceTimes;
    }

    public void setServiceTotalPrice(String serviceTotalPrice) {
        this.serviceTotalPrice = serviceTotalPrice;
    }

    /**
     * Replaces only the model; the numeric service type code keeps its old value.
     */
    public void setServiceType(ServiceTypeModel serviceType) {
        this.serviceType = serviceType;
    }

    public void setServiceTypeCode(int serviceTypeCode) {
        this.serviceTypeCode = serviceTypeCode;
    }

    public void setStaffId(int staffId) {
        this.staffId = staffId;
    }

    public void setStaffType(String staffType) {
        this.staffType = staffType;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setZhylCompanyInfo(CompanyInfoModel zhylCompanyInfo) {
        this.zhylCompanyInfo = zhylCompanyInfo;
    }

    public void setZhylOrderReviewsVo(EstimateModel zhylOrderReviewsVo) {
        this.zhylOrderReviewsVo = zhylOrderReviewsVo;
    }

    public void setZhylServiceStaff(ServiceStaffModel zhylServiceStaff) {
        this.zhylServiceStaff = zhylServiceStaff;
    }

}
