package com.sellevia.agedcareathome;

import e.a.g_2;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import java.util.List;

/**
 * 后台接口定义
 */
public interface AgedCareApi {
    /**
     * This path is shared with checkLogin below. This variant sends no TOKEN header and logs in
     * with account and password, so it can be called before any token exists. If the path changes,
     * change both methods.
     */
    @POST("zhyl/yygl/login/cklogin")
    @FormUrlEncoded
    g_2<ResponseBody> loginByPassword(
            @Field("loginAccount") String loginId,
            @Field("loginPass") String password,
            @Field("regId") String registerId,
            @Field("roleType") String roleType
    );

    /**
     * Like resetPassword and sendRegisterSms, this call sends no TOKEN header, so it works while
     * the user is logged out.
     */
    @POST("zhyl/yygl/remote/u/sendmsg")
    @FormUrlEncoded
    g_2<ResponseBody> sendLoginMessage(@Field("loginAccount") String loginId);

    @POST("zhyl/yygl/remote/u/sendchphonemsg")
    @FormUrlEncoded
    g_2<ResponseBody> sendChangePhoneMessage(@Header("TOKEN") String token, @Field("newPhone") String newPhone);

    @POST("zhyl/yygl/login/cklogin")
    @FormUrlEncoded
    g_2<ResponseBody> checkLogin(
            @Header("TOKEN") String token,
            @Field("loginAccount") String loginId,
            @Field("transac") String transaction,
            @Field("translev") String transactionRank,
            @Field("regId") String registerId,
            @Field("roleType") String roleType
    );

    /**
     * This is a POST with no parameters. Retrofit sends an empty request body.
     */
    @POST("zhyl/yygl/login/getpk")
    g_2<ResponseBody> getKey();

    @POST("zhyl/yygl/remote/u/repass")
    @FormUrlEncoded
    g_2<ResponseBody> resetPassword(
            @Field("oldPhone") String phone,
            @Field("newPass") String password,
            @Field("msgCode") String code
    );

    @POST("zhyl/yygl/remote/u/chphone")
    @FormUrlEncoded
    g_2<ResponseBody> changePhone(
            @Header("TOKEN") String token,
            @Field("newPhone") String newPhone,
            @Field("oldPass") String password,
            @Field("msgCode") String code
    );

    @POST("zhyl-old/code/registeredSendSms")
    @FormUrlEncoded
    g_2<ResponseBody> sendRegisterSms(@Field("phone") String phone);

    @POST("zhyl-old/old/registeredOld")
    g_2<ResponseBody> registerOld(@Body RequestBody requestBody);

    @POST("zhyl-old/old/findLoginOldByCode")
    g_2<ResponseBody> findOldByLoginCode(@Header("TOKEN") String token);

    @GET("zhyl-old/code/getServiceItems")
    g_2<ResponseBody> getServiceItems();

    /**
     * lev and type go into the query string of a GET. Omitting either by passing null changes the
     * request the server receives.
     */
    @GET("zhyl-old/code/getVersion")
    g_2<ResponseBody> getVersion(
            @Header("TOKEN") String token,
            @Query("lev") String lev,
            @Query("type") String type
    );

    @POST("zhyl/yygl/mh/mhinfo/getMobileGrid.do")
    @FormUrlEncoded
    g_2<ResponseBody> getMobileGridByCode(
            @Field("code") String code,
            @Field("page") Integer page,
            @Field("rows") Integer rows
    );

    @POST("zhyl/yygl/mh/mhinfo/getMobileGrid.do")
    @FormUrlEncoded
    g_2<ResponseBody> getMobileGridByText(
            @Field("code") String code,
            @Field("text") String text,
            @Field("page") Integer page,
            @Field("rows") Integer rows
    );

    @POST("zhyl/yygl/mh/mhinfo/getMobileGrid.do")
    @FormUrlEncoded
    g_2<ResponseBody> getMobileGridByFilter(
            @Field("flag") String flag,
            @Field("code") String code,
            @Field("text") String text,
            @Field("page") Integer page,
            @Field("rows") Integer rows
    );

    @POST("zhyl-old/provider/findServiceInfoByCode")
    @FormUrlEncoded
    g_2<ResponseBody> findServiceInfoByCode(
            @Header("TOKEN") String token,
            @Field("code") String code
    );

    @POST("zhyl-old/provider/findCompanyInfoByCode")
    @FormUrlEncoded
    g_2<ResponseBody> findCompanyInfoByCode(
            @Header("TOKEN") String token,
            @Field("code") String code,
            @Field("addressLat") String latitude,
            @Field("addressLon") String longitude
    );

    @POST("zhyl-old/provider/findProviders")
    g_2<ResponseBody> findProviders(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    @POST("zhyl-old/provider/findReviewsByCompanyCode")
    @FormUrlEncoded
    g_2<ResponseBody> findCompanyReviews(
            @Header("TOKEN") String token,
            @Field("code") String code
    );

    @POST("zhyl-old/order/sendOrder")
    g_2<ResponseBody> sendOrder(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    @POST("zhyl-old/order/selectOrderByNo")
    @FormUrlEncoded
    g_2<ResponseBody> findOrderByNo(
            @Header("TOKEN") String token,
            @Field("orderNo") String orderNo
    );

    @GET("zhyl-old/order/findCurrentDayCancelNum")
    g_2<ResponseBody> findTodayCancelCount(@Header("TOKEN") String token);

    @POST("zhyl-old/order/oldCancelOrder")
    @FormUrlEncoded
    g_2<ResponseBody> cancelOrder(
            @Header("TOKEN") String token,
            @Field("orderNo") String orderNo
    );

    /**
     * Form keys must match the server exactly, so keep starTime spelled as it is. A null pageIndex
     * or pageSize drops that field from the body.
     */
    @POST("zhyl-old/order/getBilllist")
    @FormUrlEncoded
    g_2<ResponseBody> getBillList(
            @Header("TOKEN") String token,
            @Field("type") String orderType,
            @Field("starTime") String startTime,
            @Field("endTime") String endTime,
            @Field("pageIndex") Integer pageIndex,
            @Field("pageSize") Integer pageSize
    );

    @POST("zhyl-old/order/findingAllBy")
    @FormUrlEncoded
    g_2<ResponseBody> findOrdersPage(
            @Header("TOKEN") String token,
            @Field("orderType") String orderType,
            @Field("serviceName") String serviceName,
            @Field("pageIndex") Integer pageIndex,
            @Field("pageSize") Integer pageSize
    );

    @POST("zhyl-provider/index/getPushMessage")
    g_2<ResponseBody> getPushMessage(@Header("TOKEN") String token);

    @POST("zhyl/yygl/servicecat/getServiceCatChildren")
    g_2<ResponseBody> getServiceCatChildren();

    @POST("zhyl-old/family/addFamilyAccount")
    g_2<ResponseBody> addFamilyAccount(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    @GET("zhyl-old/family/getYlrgxDict")
    g_2<ResponseBody> getRelationDict(@Header("TOKEN") String token);

    @GET("zhyl-old/family/getFamily")
    g_2<ResponseBody> getFamily(@Header("TOKEN") String token);

    /**
     * The paging values go into the query string. A null value leaves that parameter out of the
     * URL rather than sending an empty one.
     */
    @GET("zhyl-old/complain/getComplainList")
    g_2<ResponseBody> getComplainList(
            @Header("TOKEN") String token,
            @Query("pageIndex") Integer pageIndex,
            @Query("pageSize") Integer pageSize
    );

    /**
     * comImgs takes all image paths as one string. The caller must join them before calling,
     * because this method sends a single form value.
     */
    @POST("zhyl-old/complain/addComplain")
    @FormUrlEncoded
    g_2<ResponseBody> addComplain(
            @Header("TOKEN") String token,
            @Field("orderNo") String orderNo,
            @Field("comComment") String comment,
            @Field("comImgs") String imageFilePaths
    );

    @POST("zhyl-old/address/findListBy")
    g_2<ResponseBody> listAddresses(@Header("TOKEN") String token);

    @POST("zhyl-old/address/save")
    g_2<ResponseBody> saveAddress(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    @POST("zhyl-old/address/updateAddress")
    g_2<ResponseBody> updateAddress(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    @POST("zhyl-old/address/deleteAddress")
    @FormUrlEncoded
    g_2<ResponseBody> deleteAddress(
            @Header("TOKEN") String token,
            @Field("addressId") String addressId
    );

    @POST("zhyl-old/old/findPersonalInfo")
    g_2<ResponseBody> findPersonalInfo(@Header("TOKEN") String token);

    @POST("zhyl-old/code/updateFile")
    @Multipart
    g_2<ResponseBody> uploadFiles(
            @Header("TOKEN") String token,
            @Part List<MultipartBody.Part> parts
    );

    /**
     * This works like uploadFiles but goes to a separate path. The parts follow the same rule:
     * they are unnamed at the annotation and built by the caller.
     */
    @POST("zhyl-old/code/updateCardFile")
    @Multipart
    g_2<ResponseBody> uploadCardFiles(
            @Header("TOKEN") String token,
            @Part List<MultipartBody.Part> parts
    );

    @POST("zhyl-old/old/updateOld")
    g_2<ResponseBody> updateOld(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    @POST("zhyl-old/old/staffInfoByCodeAndStreet")
    @FormUrlEncoded
    g_2<ResponseBody> findStaffInfoByStreet(
            @Header("TOKEN") String token,
            @Field("serviceCode") String serviceCode,
            @Field("street") String street,
            @Field("community") String community
    );

    @POST("zhyl-old/code/addFamilySendSms")
    @FormUrlEncoded
    g_2<ResponseBody> sendFamilySms(@Field("phone") String phone);

    @GET("zhyl-old/oldCard/findOldCardIs")
    g_2<ResponseBody> findOldCardStatus(@Header("TOKEN") String token);

    @GET("zhyl-old/oldCard/findOldCardHis")
    g_2<ResponseBody> findOldCardHistory(@Header("TOKEN") String token);

    @GET("zhyl-old/oldCard/stpg/findByStpg")
    g_2<ResponseBody> findStpgByForm(
            @Header("TOKEN") String token,
            @Query("formCode") String code
    );

    @GET("zhyl-old/oldCard/stpg/findIsEnd")
    g_2<ResponseBody> findStpgEnded(@Header("TOKEN") String token);

    @GET("zhyl-old/oldCard/stpg/findStpgInUse")
    g_2<ResponseBody> findStpgInUse(@Header("TOKEN") String token);

    @GET("zhyl-old/oldCard/stpg/findByStpgIsUse")
    g_2<ResponseBody> findStpgByUse(@Header("TOKEN") String token);

    @POST("zhyl-old/oldCard/stpg/addStpg")
    g_2<ResponseBody> addStpg(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    @GET("zhyl-old/oldCard/zfgmfw/findByZfgmFw")
    g_2<ResponseBody> findZfgmfwByForm(
            @Header("TOKEN") String token,
            @Query("formCode") String code
    );

    @GET("zhyl-old/oldCard/zfgmfw/findZfgmInUse")
    g_2<ResponseBody> findZfgmfwInUse(@Header("TOKEN") String token);

    @GET("zhyl-old/oldCard/zfgmfw/findByZfgmswIsUse")
    g_2<ResponseBody> findZfgmfwByUse(@Header("TOKEN") String token);

    @GET("zhyl-old/oldCard/zfgmfw/findByNearZfgmfw")
    g_2<ResponseBody> findNearbyZfgmfw(@Header("TOKEN") String token);

    @POST("zhyl-old/oldCard/zfgmfw/addZfgmfw")
    g_2<ResponseBody> addZfgmfw(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    @POST("zhyl-old/oldCard/zfgmfw/updateZfgmfw")
    g_2<ResponseBody> updateZfgmfw(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    @GET("zhyl-old/oldCard/ylfwbt/findByYlfwbt")
    g_2<ResponseBody> findYlfwbtByForm(
            @Header("TOKEN") String token,
            @Query("formCode") String code
    );

    @POST("zhyl-old/oldCard/ylfwbt/addYlfwbt")
    g_2<ResponseBody> addYlfwbt(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    @GET("zhyl-old/oldCard/ylfwbt/findYlfwbtIsAudit")
    g_2<ResponseBody> findYlfwbtAuditStatus(@Header("TOKEN") String token);

    @GET("zhyl-old/oldCard/ylfwbt/findYlfwbtInUse")
    g_2<ResponseBody> findYlfwbtInUse(@Header("TOKEN") String token);

    @POST("zhyl-old/oldCard/ylfwbt/updateYlfwbt")
    g_2<ResponseBody> updateYlfwbtInfo(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    /**
     * formCode, ylfwbtCardType and nlpgPath are sent as form fields under these exact keys. The
     * two updateBankCardNo methods also use the same four keys, but each posts to its own path.
     */
    @POST("zhyl-old/oldCard/ylfwbt/addType")
    @FormUrlEncoded
    g_2<ResponseBody> addYlfwbtType(
            @Header("TOKEN") String token,
            @Field("formCode") String code,
            @Field("ylfwbtCardType") String ylfwbtCardType,
            @Field("nlpgPath") String nlpgPath
    );

    @POST("zhyl-old/oldCard/ylfwbt/updateBankCardNo")
    @FormUrlEncoded
    g_2<ResponseBody> updateYlfwbtBankCard(
            @Header("TOKEN") String token,
            @Field("formCode") String code,
            @Field("bankCardType") String bankCardType,
            @Field("bankCardNo") String bankCardNo,
            @Field("bankUser") String bankUser
    );

    @GET("zhyl-old/oldCard/gljt/findByGljt")
    g_2<ResponseBody> findGljtByForm(
            @Header("TOKEN") String token,
            @Query("formCode") String code
    );

    @GET("zhyl-old/oldCard/gljt/findGljtInUse")
    g_2<ResponseBody> findGljtInUse(@Header("TOKEN") String token);

    @GET("zhyl-old/oldCard/gljt/findByGljtIsUse")
    g_2<ResponseBody> findGljtByUse(@Header("TOKEN") String token);

    @POST("zhyl-old/oldCard/gljt/addGljt")
    g_2<ResponseBody> addGljt(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    @GET("zhyl-old/oldCard/gljt/findByNearGljt")
    g_2<ResponseBody> findNearbyGljt(@Header("TOKEN") String token);

    @POST("zhyl-old/oldCard/gljt/updateGljt")
    g_2<ResponseBody> updateGljt(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    @POST("zhyl-old/oldCard/gljt/updateBankCardNo")
    @FormUrlEncoded
    g_2<ResponseBody> updateGljtBankCard(
            @Header("TOKEN") String token,
            @Field("formCode") String code,
            @Field("bankCardType") String bankCardType,
            @Field("bankCardNo") String bankCardNo,
            @Field("bankUser") String bankUser
    );

    @GET("zhyl-old/old/findAccoutByCode")
    g_2<ResponseBody> findAccountByCode(@Header("TOKEN") String token);

    @POST("zhyl-old/old/createOrderData")
    @FormUrlEncoded
    g_2<ResponseBody> createOrderData(
            @Header("TOKEN") String token,
            @Field("serviceCode") String serviceCode
    );

    @GET("https://api.seniverse.com/v3/weather/now.json?")
    g_2<ResponseBody> getWeatherNow(
            @Query("key") String key,
            @Query("location") String location,
            @Query("language") String language
    );

    @POST("zhyl/yygl/remote/u/chpass")
    @FormUrlEncoded
    g_2<ResponseBody> changeLoginPassword(
            @Header("TOKEN") String token,
            @Field("loginAccount") String loginAccount,
            @Field("newPass") String newPassword,
            @Field("oldPass") String oldPassword
    );

    @POST("zhyl-old/old/updateDefaultDz")
    @FormUrlEncoded
    g_2<ResponseBody> setDefaultAddress(
            @Header("TOKEN") String token,
            @Field("addressId") String addressId
    );

    /**
     * The form key is staffType even though the parameter is named trustId. The value the caller
     * passes as trustId goes out under staffType.
     */
    @POST("zhyl-old/order/changeOrderType")
    @FormUrlEncoded
    g_2<ResponseBody> changeOrderType(
            @Header("TOKEN") String token,
            @Field("staffType") String trustId,
            @Field("orderNo") String orderNo
    );

    @GET("zhyl-old/order/findOrderStatus")
    g_2<ResponseBody> findOrderStatus(
            @Header("TOKEN") String token,
            @Query("orderNo") String orderNo
    );

    @POST("zhyl-old/orderReviews/addReviews")
    g_2<ResponseBody> addReviews(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );
}
