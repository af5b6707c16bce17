/*
 * Declares the app's back-end HTTP calls as a Retrofit interface. Each method pairs a relative
 * path with annotations that say how its arguments travel: form fields, a prebuilt body, multipart
 * parts, query parameters or a TOKEN header. Every method returns an RxJava Observable of the raw
 * ResponseBody, so decoding the payload and checking result codes is left to the subscriber. Most
 * account, order and card calls take the session token as their first argument. Login, key,
 * password-reset, SMS and catalogue calls carry none.
 */
package com.sellevia.agedcareathome;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import com.sellevia.agedcareathome.util.AppConstants;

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
     * Shares its path with checkLogin. The two differ only in what they send: this one sends
     * loginPass and has no TOKEN header. Retrofit leaves out a form field whose value is null, so
     * a null regId or roleType simply drops that field.
     */
    @POST("zhyl/yygl/login/cklogin")
    @FormUrlEncoded
    Observable<ResponseBody> loginByPassword(
            @Field("loginAccount") String loginId,
            @Field("loginPass") String password,
            @Field("regId") String registerId,
            @Field("roleType") String roleType
    );

    /**
     * Needs no token, so it can be called before any session exists.
     */
    @POST("zhyl/yygl/remote/u/sendmsg")
    @FormUrlEncoded
    Observable<ResponseBody> sendLoginMessage(@Field("loginAccount") String loginId);

    /**
     * The code is requested for newPhone rather than the current number. changePhone later takes
     * that same newPhone plus a msgCode.
     */
    @POST("zhyl/yygl/remote/u/sendchphonemsg")
    @FormUrlEncoded
    Observable<ResponseBody> sendChangePhoneMessage(@Header("TOKEN") String token, @Field("newPhone") String newPhone);

    /**
     * Posts to the same path as loginByPassword, but sends the held TOKEN header and the transac
     * and translev fields instead of a password.
     */
    @POST("zhyl/yygl/login/cklogin")
    @FormUrlEncoded
    Observable<ResponseBody> checkLogin(
            @Header("TOKEN") String token,
            @Field("loginAccount") String loginId,
            @Field("transac") String transaction,
            @Field("translev") String transactionRank,
            @Field("regId") String registerId,
            @Field("roleType") String roleType
    );

    /**
     * A POST with neither body nor token. Whatever the response holds has to be extracted by the
     * caller, since only the raw body comes back.
     */
    @POST("zhyl/yygl/login/getpk")
    Observable<ResponseBody> getKey();

    /**
     * Carries no TOKEN header. The account is named by oldPhone and confirmed by msgCode, so this
     * call can be made without a session.
     */
    @POST("zhyl/yygl/remote/u/repass")
    @FormUrlEncoded
    Observable<ResponseBody> resetPassword(
            @Field("oldPhone") String phone,
            @Field("newPass") String password,
            @Field("msgCode") String code
    );

    /**
     * Needs the new phone, the current password and an SMS code together, plus the session token.
     */
    @POST("zhyl/yygl/remote/u/chphone")
    @FormUrlEncoded
    Observable<ResponseBody> changePhone(
            @Header("TOKEN") String token,
            @Field("newPhone") String newPhone,
            @Field("oldPass") String password,
            @Field("msgCode") String code
    );

    @POST("zhyl-old/code/registeredSendSms")
    @FormUrlEncoded
    Observable<ResponseBody> sendRegisterSms(@Field("phone") String phone);

    /**
     * The body is sent as built, so its media type and encoding are fixed by whoever creates the
     * RequestBody.
     */
    @POST("zhyl-old/old/registeredOld")
    Observable<ResponseBody> registerOld(@Body RequestBody requestBody);

    @POST("zhyl-old/old/findLoginOldByCode")
    Observable<ResponseBody> findOldByLoginCode(@Header("TOKEN") String token);

    @GET("zhyl-old/code/getServiceItems")
    Observable<ResponseBody> getServiceItems();

    /**
     * A GET whose arguments become query parameters. A null lev or type is left out of the URL
     * rather than sent empty.
     */
    @GET("zhyl-old/code/getVersion")
    Observable<ResponseBody> getVersion(
            @Header("TOKEN") String token,
            @Query("lev") String lev,
            @Query("type") String type
    );

    /**
     * Three methods post to getMobileGrid.do and differ only in which fields they send. With page
     * 2 and rows 20 the body ends in page=2&rows=20. Boxed Integer lets a null page or rows drop
     * out entirely.
     */
    @POST("zhyl/yygl/mh/mhinfo/getMobileGrid.do")
    @FormUrlEncoded
    Observable<ResponseBody> getMobileGridByCode(
            @Field("code") String code,
            @Field("page") Integer page,
            @Field("rows") Integer rows
    );

    /**
     * Adds a text field to the by-code form. A null text makes the request identical to
     * getMobileGridByCode.
     */
    @POST("zhyl/yygl/mh/mhinfo/getMobileGrid.do")
    @FormUrlEncoded
    Observable<ResponseBody> getMobileGridByText(
            @Field("code") String code,
            @Field("text") String text,
            @Field("page") Integer page,
            @Field("rows") Integer rows
    );

    /**
     * Adds flag to the by-text form. Null flag and text collapse it to the by-code request, since
     * null fields are skipped.
     */
    @POST("zhyl/yygl/mh/mhinfo/getMobileGrid.do")
    @FormUrlEncoded
    Observable<ResponseBody> getMobileGridByFilter(
            @Field("flag") String flag,
            @Field("code") String code,
            @Field("text") String text,
            @Field("page") Integer page,
            @Field("rows") Integer rows
    );

    @POST("zhyl-old/provider/findServiceInfoByCode")
    @FormUrlEncoded
    Observable<ResponseBody> findServiceInfoByCode(
            @Header("TOKEN") String token,
            @Field("code") String code
    );

    /**
     * Coordinates travel as strings under addressLat and addressLon, so the caller chooses their
     * formatting.
     */
    @POST("zhyl-old/provider/findCompanyInfoByCode")
    @FormUrlEncoded
    Observable<ResponseBody> findCompanyInfoByCode(
            @Header("TOKEN") String token,
            @Field("code") String code,
            @Field("addressLat") String latitude,
            @Field("addressLon") String longitude
    );

    /**
     * Search criteria go in a caller-built body rather than form fields.
     */
    @POST("zhyl-old/provider/findProviders")
    Observable<ResponseBody> findProviders(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    @POST("zhyl-old/provider/findReviewsByCompanyCode")
    @FormUrlEncoded
    Observable<ResponseBody> findCompanyReviews(
            @Header("TOKEN") String token,
            @Field("code") String code
    );

    @POST("zhyl-old/order/sendOrder")
    Observable<ResponseBody> sendOrder(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    /**
     * Looks up one order by its number, sent as the orderNo form field.
     */
    @POST("zhyl-old/order/selectOrderByNo")
    @FormUrlEncoded
    Observable<ResponseBody> findOrderByNo(
            @Header("TOKEN") String token,
            @Field("orderNo") String orderNo
    );

    /**
     * A GET that sends only the token header and takes no parameters.
     */
    @GET("zhyl-old/order/findCurrentDayCancelNum")
    Observable<ResponseBody> findTodayCancelCount(@Header("TOKEN") String token);

    @POST("zhyl-old/order/oldCancelOrder")
    @FormUrlEncoded
    Observable<ResponseBody> cancelOrder(
            @Header("TOKEN") String token,
            @Field("orderNo") String orderNo
    );

    /**
     * The startTime argument goes out under the field name starTime, and orderType under type. The
     * server sees only these quoted names, so changing them alters the request.
     */
    @POST("zhyl-old/order/getBilllist")
    @FormUrlEncoded
    Observable<ResponseBody> getBillList(
            @Header("TOKEN") String token,
            @Field("type") String orderType,
            @Field("starTime") String startTime,
            @Field("endTime") String endTime,
            @Field("pageIndex") Integer pageIndex,
            @Field("pageSize") Integer pageSize
    );

    /**
     * Unlike getBillList, the order type is sent here under the name orderType.
     */
    @POST("zhyl-old/order/findingAllBy")
    @FormUrlEncoded
    Observable<ResponseBody> findOrdersPage(
            @Header("TOKEN") String token,
            @Field("orderType") String orderType,
            @Field("serviceName") String serviceName,
            @Field("pageIndex") Integer pageIndex,
            @Field("pageSize") Integer pageSize
    );

    /**
     * The only call under the zhyl-provider prefix. It posts with no body.
     */
    @POST("zhyl-provider/index/getPushMessage")
    Observable<ResponseBody> getPushMessage(@Header("TOKEN") String token);

    @POST("zhyl/yygl/servicecat/getServiceCatChildren")
    Observable<ResponseBody> getServiceCatChildren();

    @POST("zhyl-old/family/addFamilyAccount")
    Observable<ResponseBody> addFamilyAccount(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    /**
     * Fetches a dictionary with only the token, as a GET with no parameters.
     */
    @GET("zhyl-old/family/getYlrgxDict")
    Observable<ResponseBody> getRelationDict(@Header("TOKEN") String token);

    @GET("zhyl-old/family/getFamily")
    Observable<ResponseBody> getFamily(@Header("TOKEN") String token);

    /**
     * Paging goes in the query string here, whereas findOrdersPage sends pageIndex and pageSize as
     * form fields.
     */
    @GET("zhyl-old/complain/getComplainList")
    Observable<ResponseBody> getComplainList(
            @Header("TOKEN") String token,
            @Query("pageIndex") Integer pageIndex,
            @Query("pageSize") Integer pageSize
    );

    /**
     * Image paths travel as one string field, comImgs. Any joining of several paths therefore
     * happens before this call.
     */
    @POST("zhyl-old/complain/addComplain")
    @FormUrlEncoded
    Observable<ResponseBody> addComplain(
            @Header("TOKEN") String token,
            @Field("orderNo") String orderNo,
            @Field("comComment") String comment,
            @Field("comImgs") String imageFilePaths
    );

    /**
     * A POST with no body. The token alone selects whose addresses come back.
     */
    @POST("zhyl-old/address/findListBy")
    Observable<ResponseBody> listAddresses(@Header("TOKEN") String token);

    @POST("zhyl-old/address/save")
    Observable<ResponseBody> saveAddress(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    @POST("zhyl-old/address/updateAddress")
    Observable<ResponseBody> updateAddress(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    /**
     * The address id is sent as a string form field, not as part of the path.
     */
    @POST("zhyl-old/address/deleteAddress")
    @FormUrlEncoded
    Observable<ResponseBody> deleteAddress(
            @Header("TOKEN") String token,
            @Field("addressId") String addressId
    );

    @POST("zhyl-old/old/findPersonalInfo")
    Observable<ResponseBody> findPersonalInfo(@Header("TOKEN") String token);

    @POST("zhyl-old/code/updateFile")
    @Multipart
    Observable<ResponseBody> uploadFiles(
            @Header("TOKEN") String token,
            @Part List<MultipartBody.Part> parts
    );

    /**
     * Same multipart shape as uploadFiles, posted to a different path.
     */
    @POST("zhyl-old/code/updateCardFile")
    @Multipart
    Observable<ResponseBody> uploadCardFiles(
            @Header("TOKEN") String token,
            @Part List<MultipartBody.Part> parts
    );

    @POST("zhyl-old/old/updateOld")
    Observable<ResponseBody> updateOld(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    /**
     * Three location fields narrow the staff lookup for one service code. A null street or
     * community is omitted from the form.
     */
    @POST("zhyl-old/old/staffInfoByCodeAndStreet")
    @FormUrlEncoded
    Observable<ResponseBody> findStaffInfoByStreet(
            @Header("TOKEN") String token,
            @Field("serviceCode") String serviceCode,
            @Field("street") String street,
            @Field("community") String community
    );

    /**
     * Like sendRegisterSms, this takes just a phone and no token.
     */
    @POST("zhyl-old/code/addFamilySendSms")
    @FormUrlEncoded
    Observable<ResponseBody> sendFamilySms(@Field("phone") String phone);

    @GET("zhyl-old/oldCard/findOldCardIs")
    Observable<ResponseBody> findOldCardStatus(@Header("TOKEN") String token);

    @GET("zhyl-old/oldCard/findOldCardHis")
    Observable<ResponseBody> findOldCardHistory(@Header("TOKEN") String token);

    /**
     * The code argument is sent as the query parameter formCode.
     */
    @GET("zhyl-old/oldCard/stpg/findByStpg")
    Observable<ResponseBody> findStpgByForm(
            @Header("TOKEN") String token,
            @Query("formCode") String code
    );

    @GET("zhyl-old/oldCard/stpg/findIsEnd")
    Observable<ResponseBody> findStpgEnded(@Header("TOKEN") String token);

    @GET("zhyl-old/oldCard/stpg/findStpgInUse")
    Observable<ResponseBody> findStpgInUse(@Header("TOKEN") String token);

    @GET("zhyl-old/oldCard/stpg/findByStpgIsUse")
    Observable<ResponseBody> findStpgByUse(@Header("TOKEN") String token);

    /**
     * The form content goes in a caller-built body. The lookups above read records back by token
     * or formCode.
     */
    @POST("zhyl-old/oldCard/stpg/addStpg")
    Observable<ResponseBody> addStpg(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    /**
     * The zfgmfw calls repeat the pattern used for stpg and gljt. They cover lookup by formCode,
     * in-use and is-use queries, a nearby query, and add and update with a prebuilt body.
     */
    @GET("zhyl-old/oldCard/zfgmfw/findByZfgmFw")
    Observable<ResponseBody> findZfgmfwByForm(
            @Header("TOKEN") String token,
            @Query("formCode") String code
    );

    @GET("zhyl-old/oldCard/zfgmfw/findZfgmInUse")
    Observable<ResponseBody> findZfgmfwInUse(@Header("TOKEN") String token);

    @GET("zhyl-old/oldCard/zfgmfw/findByZfgmswIsUse")
    Observable<ResponseBody> findZfgmfwByUse(@Header("TOKEN") String token);

    @GET("zhyl-old/oldCard/zfgmfw/findByNearZfgmfw")
    Observable<ResponseBody> findNearbyZfgmfw(@Header("TOKEN") String token);

    @POST("zhyl-old/oldCard/zfgmfw/addZfgmfw")
    Observable<ResponseBody> addZfgmfw(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    @POST("zhyl-old/oldCard/zfgmfw/updateZfgmfw")
    Observable<ResponseBody> updateZfgmfw(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    /**
     * The ylfwbt group follows the same pattern, but has an audit-status query instead of a nearby
     * one.
     */
    @GET("zhyl-old/oldCard/ylfwbt/findByYlfwbt")
    Observable<ResponseBody> findYlfwbtByForm(
            @Header("TOKEN") String token,
            @Query("formCode") String code
    );

    @POST("zhyl-old/oldCard/ylfwbt/addYlfwbt")
    Observable<ResponseBody> addYlfwbt(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    @GET("zhyl-old/oldCard/ylfwbt/findYlfwbtIsAudit")
    Observable<ResponseBody> findYlfwbtAuditStatus(@Header("TOKEN") String token);

    @GET("zhyl-old/oldCard/ylfwbt/findYlfwbtInUse")
    Observable<ResponseBody> findYlfwbtInUse(@Header("TOKEN") String token);

    @POST("zhyl-old/oldCard/ylfwbt/updateYlfwbt")
    Observable<ResponseBody> updateYlfwbtInfo(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    /**
     * Sets the card type and an nlpgPath for the form named by formCode, all as form fields.
     */
    @POST("zhyl-old/oldCard/ylfwbt/addType")
    @FormUrlEncoded
    Observable<ResponseBody> addYlfwbtType(
            @Header("TOKEN") String token,
            @Field("formCode") String code,
            @Field("ylfwbtCardType") String ylfwbtCardType,
            @Field("nlpgPath") String nlpgPath
    );

    /**
     * Same four fields as updateGljtBankCard, posted under the ylfwbt path instead.
     */
    @POST("zhyl-old/oldCard/ylfwbt/updateBankCardNo")
    @FormUrlEncoded
    Observable<ResponseBody> updateYlfwbtBankCard(
            @Header("TOKEN") String token,
            @Field("formCode") String code,
            @Field("bankCardType") String bankCardType,
            @Field("bankCardNo") String bankCardNo,
            @Field("bankUser") String bankUser
    );

    @GET("zhyl-old/oldCard/gljt/findByGljt")
    Observable<ResponseBody> findGljtByForm(
            @Header("TOKEN") String token,
            @Query("formCode") String code
    );

    @GET("zhyl-old/oldCard/gljt/findGljtInUse")
    Observable<ResponseBody> findGljtInUse(@Header("TOKEN") String token);

    @GET("zhyl-old/oldCard/gljt/findByGljtIsUse")
    Observable<ResponseBody> findGljtByUse(@Header("TOKEN") String token);

    @POST("zhyl-old/oldCard/gljt/addGljt")
    Observable<ResponseBody> addGljt(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    @GET("zhyl-old/oldCard/gljt/findByNearGljt")
    Observable<ResponseBody> findNearbyGljt(@Header("TOKEN") String token);

    @POST("zhyl-old/oldCard/gljt/updateGljt")
    Observable<ResponseBody> updateGljt(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );

    /**
     * Sends the card type, number and account holder for the gljt form given by formCode.
     */
    @POST("zhyl-old/oldCard/gljt/updateBankCardNo")
    @FormUrlEncoded
    Observable<ResponseBody> updateGljtBankCard(
            @Header("TOKEN") String token,
            @Field("formCode") String code,
            @Field("bankCardType") String bankCardType,
            @Field("bankCardNo") String bankCardNo,
            @Field("bankUser") String bankUser
    );

    @GET("zhyl-old/old/findAccoutByCode")
    Observable<ResponseBody> findAccountByCode(@Header("TOKEN") String token);

    /**
     * Sends only the service code. The token header identifies the account.
     */
    @POST("zhyl-old/old/createOrderData")
    @FormUrlEncoded
    Observable<ResponseBody> createOrderData(
            @Header("TOKEN") String token,
            @Field("serviceCode") String serviceCode
    );

    /**
     * The path comes from a compile-time constant, as annotation values must. If that constant is
     * an absolute URL, Retrofit uses it in place of the base URL. No TOKEN header is sent, and the
     * service key goes as a query parameter supplied by the caller.
     */
    @GET(AppConstants.WEATHER_URL)
    Observable<ResponseBody> getWeatherNow(
            @Query("key") String key,
            @Query("location") String location,
            @Query("language") String language
    );

    /**
     * Needs both the old and the new password for the account in loginAccount, along with the
     * session token.
     */
    @POST("zhyl/yygl/remote/u/chpass")
    @FormUrlEncoded
    Observable<ResponseBody> changeLoginPassword(
            @Header("TOKEN") String token,
            @Field("loginAccount") String loginAccount,
            @Field("newPass") String newPassword,
            @Field("oldPass") String oldPassword
    );

    /**
     * Sits under the old path rather than with the other address calls, yet takes the same
     * addressId field as deleteAddress.
     */
    @POST("zhyl-old/old/updateDefaultDz")
    @FormUrlEncoded
    Observable<ResponseBody> setDefaultAddress(
            @Header("TOKEN") String token,
            @Field("addressId") String addressId
    );

    /**
     * The trustId argument goes out as the form field staffType.
     */
    @POST("zhyl-old/order/changeOrderType")
    @FormUrlEncoded
    Observable<ResponseBody> changeOrderType(
            @Header("TOKEN") String token,
            @Field("staffType") String trustId,
            @Field("orderNo") String orderNo
    );

    /**
     * A GET, so the order number travels in the query string, unlike findOrderByNo, which sends it
     * as a form field.
     */
    @GET("zhyl-old/order/findOrderStatus")
    Observable<ResponseBody> findOrderStatus(
            @Header("TOKEN") String token,
            @Query("orderNo") String orderNo
    );

    /**
     * The review content is a caller-built body. The token header identifies who submits it.
     */
    @POST("zhyl-old/orderReviews/addReviews")
    Observable<ResponseBody> addReviews(
            @Header("TOKEN") String token,
            @Body RequestBody requestBody
    );
}
