/*
 * Declares every call to the mall backend as a Retrofit interface; ApiClient binds it to the mall
 * base URL, so each path here is relative to that URL. Each method is a form-encoded POST.
 * Retrofit turns each @Field value into a string with toString and leaves out null values, and
 * CommonHeaderInterceptor then puts session ids, device and version data, a timestamp and a
 * signature ahead of these fields. Gson parses each response into the declared type: mostly
 * SkmResult wrappers, with a few methods returning User or UmallResult directly.
 */
package com.mirito.shinkong.api;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.Call;

import com.mirito.shinkong.bean.AppConfig;
import com.mirito.shinkong.bean.Brand;
import com.mirito.shinkong.bean.BrandType;
import com.mirito.shinkong.bean.Car;
import com.mirito.shinkong.bean.CarParkInfo;
import com.mirito.shinkong.bean.Classroom;
import com.mirito.shinkong.bean.CollectPoints;
import com.mirito.shinkong.bean.Country;
import com.mirito.shinkong.bean.CustomKind;
import com.mirito.shinkong.bean.CustomSpace;
import com.mirito.shinkong.bean.CustomSpaceOrder;
import com.mirito.shinkong.bean.DeliveryPackage;
import com.mirito.shinkong.bean.DeliveryPackageRecord;
import com.mirito.shinkong.bean.Feedback;
import com.mirito.shinkong.bean.Floor;
import com.mirito.shinkong.bean.News;
import com.mirito.shinkong.bean.ParkDiscount;
import com.mirito.shinkong.bean.ParkInfo;
import com.mirito.shinkong.bean.PayInfo;
import com.mirito.shinkong.bean.PaymentRecharge;
import com.mirito.shinkong.bean.Province;
import com.mirito.shinkong.bean.PushMessageStatus;
import com.mirito.shinkong.bean.SearchResult;
import com.mirito.shinkong.bean.Shop;
import com.mirito.shinkong.bean.SkmResult;
import com.mirito.shinkong.bean.UmallResult;
import com.mirito.shinkong.bean.User;
import com.mirito.shinkong.bean.Venue;
import com.mirito.shinkong.bean.WechatPayInfo;
import com.mirito.shinkong.bean.YinLianPayInfo;

import java.util.List;

public interface ApiService {

    @POST("app_config")
    @FormUrlEncoded
    Call<SkmResult<AppConfig>> getAppConfig(@Field("nouse") String nouse);

    @POST("push_messages/huawei_bind")
    @FormUrlEncoded
    Call<SkmResult> bindHuaweiPush(@Field("device_token") String deviceToken);

    /**
     * page is a primitive int, so it is always sent as a decimal string; for example, page 2 goes
     * as "2".
     */
    @POST("activities/get_ticket_activity")
    @FormUrlEncoded
    Call<SkmResult<List<News>>> getTicketActivities(@Field("page") int page);

    /**
     * Both numbers go without zero padding, so month 3 is sent as "3". The dates come back as
     * plain strings whose format is not typed here.
     */
    @POST("activities/get_activity_date")
    @FormUrlEncoded
    Call<SkmResult<List<String>>> getActivityDates(@Field("year") int year, @Field("month") int month);

    @POST("members")
    @FormUrlEncoded
    Call<SkmResult<List<Shop>>> getMembers(@Field("nouse") String nouse);

    /**
     * Three methods post to park/create_parking_order with identical fields and differ only in the
     * type Gson parses into: String here, and WechatPayInfo and YinLianPayInfo<WechatPayInfo>
     * below. The booleans are sent as "true" or "false".
     */
    @POST("park/create_parking_order")
    @FormUrlEncoded
    Call<PayInfo<String>> createParkingOrder(@Field("car_number") String number, @Field("pay_channel") int payChannel,
                                             @Field("shopping_discount") boolean isDiscount, @Field("point_discount") boolean isUsePoint,
                                             @Field("membership_card_id") String membershipCardId, @Field("point_number") int pointNumber);

    /**
     * When a session user exists, the body carries two user_id pairs: the interceptor's session
     * value first, then this argument. The same holds for every method here that takes user_id or
     * member_id.
     */
    @POST("brands/cancel_collect")
    @FormUrlEncoded
    Call<SkmResult> cancelBrandCollect(@Field("brand_id") String brandId, @Field("user_id") String userId);

    @POST("activities/get_activity_calendar_list")
    @FormUrlEncoded
    Call<SkmResult<List<News>>> getActivityCalendarList(@Field("venue_id") String venueId, @Field("date") String date, @Field("page") int page);

    /**
     * Requests a registration code for phone, sending the captcha_key and captcha pair along with
     * it. register then submits phone, code and both password fields exactly as given.
     */
    @POST("users/app_register_code")
    @FormUrlEncoded
    Call<SkmResult> sendRegisterCode(@Field("phone") String phone, @Field("captcha_key") String captchaKey, @Field("captcha") String captcha);

    @POST("users/app_register")
    @FormUrlEncoded
    Call<SkmResult> register(@Field("phone") String phone, @Field("code") String code, @Field("password") String password, @Field("confirm_password") String confirmPassword);

    /**
     * Each filter can be left out by passing null, since Retrofit drops null fields. For example,
     * passing only keyword sends keyword plus the common fields, including the session member_id.
     */
    @POST("brands/get_brands_by_condition")
    @FormUrlEncoded
    Call<SkmResult<List<Brand>>> getBrandsByCondition(@Field("member_id") String memberId, @Field("parent_type_id") String parentTypeId, @Field("brand_type_id") String brandTypeId, @Field("floor_id") String floorId, @Field("keyword") String keyword);

    /**
     * All seven values, including total_count and time, are strings formatted by the caller;
     * nothing here parses or checks them.
     */
    @POST("custom_activities/submit")
    @FormUrlEncoded
    Call<SkmResult> submitCustomActivity(@Field("name") String name,
                                         @Field("phone") String phone,
                                         @Field("space_id") String spaceId,
                                         @Field("type_id") String typeId,
                                         @Field("total_count") String totalCount,
                                         @Field("time") String time,
                                         @Field("mark") String mark);

    /**
     * Takes the same car and discount fields as create_parking_order but no pay_channel, and posts
     * them to a separate free-order path.
     */
    @POST("park/create_free_parking_order")
    @FormUrlEncoded
    Call<PayInfo<String>> createFreeParkingOrder(@Field("car_number") String number,
                                                 @Field("shopping_discount") boolean isDiscount, @Field("point_discount") boolean isUsePoint,
                                                 @Field("membership_card_id") String membershipCardId, @Field("point_number") int pointNumber);

    @POST("brands/get_brands_types")
    @FormUrlEncoded
    Call<SkmResult<List<BrandType>>> getBrandTypes(@Field("member_id") String memberId);

    @POST("park/create_parking_order")
    @FormUrlEncoded
    Call<PayInfo<WechatPayInfo>> createWechatParkingOrder(@Field("car_number") String number, @Field("pay_channel") int payChannel,
                                                          @Field("shopping_discount") boolean isDiscount, @Field("point_discount") boolean isUsePoint,
                                                          @Field("membership_card_id") String membershipCardId, @Field("point_number") int pointNumber);

    @POST("users/collection_brands")
    @FormUrlEncoded
    Call<SkmResult<List<Brand>>> getCollectedBrands(@Field("member_id") String memberId, @Field("user_id") String userId);

    @POST("users/forgot_password_code")
    @FormUrlEncoded
    Call<SkmResult> sendForgotPasswordCode(@Field("phone") String phone, @Field("captcha_key") String captchaKey, @Field("captcha") String captcha);

    @POST("users/forgot_password")
    @FormUrlEncoded
    Call<SkmResult> resetPassword(@Field("phone") String phone, @Field("code") String code, @Field("password") String password, @Field("confirm_password") String confirmPassword);

    /**
     * Takes the same car and discount inputs as the order calls, minus pay_channel, and returns a
     * PaymentRecharge computed for exactly those inputs.
     */
    @POST("park/get_payment_recharge")
    @FormUrlEncoded
    Call<SkmResult<PaymentRecharge>> getPaymentRecharge(@Field("car_number") String number,
                                                        @Field("shopping_discount") boolean isDiscount, @Field("point_discount") boolean isUsePoint,
                                                        @Field("membership_card_id") String membershipCardId, @Field("point_number") int pointNumber);

    @POST("floors/get_floors")
    @FormUrlEncoded
    Call<SkmResult<List<Floor>>> getFloors(@Field("member_id") String memberId);

    /**
     * Gson expects a WechatPayInfo object nested inside the YinLianPayInfo payload.
     */
    @POST("park/create_parking_order")
    @FormUrlEncoded
    Call<PayInfo<YinLianPayInfo<WechatPayInfo>>> createYinLianParkingOrder(@Field("car_number") String number, @Field("pay_channel") int payChannel,
                                                          @Field("shopping_discount") boolean isDiscount, @Field("point_discount") boolean isUsePoint,
                                                          @Field("membership_card_id") String membershipCardId, @Field("point_number") int pointNumber);

    @POST("activities/collect")
    @FormUrlEncoded
    Call<SkmResult> collectActivity(@Field("activity_id") String activityId, @Field("user_id") String userId);

    @POST("users/quick_login_code")
    @FormUrlEncoded
    Call<SkmResult> sendQuickLoginCode(@Field("phone") String phone, @Field("captcha_key") String captchaKey, @Field("captcha") String captcha);

    /**
     * Uses T-prefixed field names and the UmallResult wrapper instead of SkmResult; changeProfile
     * follows the same scheme.
     */
    @POST("users/change_phone")
    @FormUrlEncoded
    Call<UmallResult> changePhone(@Field("T0200") String membershipCardNumber,
                                  @Field("T0232") String passwordEncode,
                                  @Field("T0203") String phone,
                                  @Field("T0221") String code);

    @POST("activities/info")
    @FormUrlEncoded
    Call<SkmResult<News>> getActivityInfo(@Field("activity_id") String activityId);

    @POST("activities/cancel_collect")
    @FormUrlEncoded
    Call<SkmResult> cancelActivityCollect(@Field("activity_id") String id, @Field("user_id") String userId);

    /**
     * users/third_login is declared twice: with openid, phone and code here, or with openid alone
     * in thirdLoginByOpenId. Both parse the body straight into User rather than SkmResult, as
     * quickLogin also does.
     */
    @POST("users/third_login")
    @FormUrlEncoded
    Call<User> thirdLoginWithPhone(@Field("openid") String openid, @Field("phone") String phone, @Field("code") String code);

    /**
     * follow_shops[] is bound to a single String, so it goes out as one pair holding whatever
     * string the caller built.
     */
    @POST("users/change_profile")
    @FormUrlEncoded
    Call<UmallResult> changeProfile(@Field("T0200") String membershipCardNumber,
                                       @Field("T0232") String passwordEncode,
                                       @Field("name") String username,
                                       @Field("follow_shops[]") String concernedStores);

    @POST("users/third_login")
    @FormUrlEncoded
    Call<User> thirdLoginByOpenId(@Field("openid") String openid);

    @POST("users/collection_activities")
    @FormUrlEncoded
    Call<SkmResult<List<News>>> getCollectedActivities(@Field("member_id") String memberId, @Field("user_id") String userId);

    /**
     * Field names are sent exactly as written, so inTime stays camel case beside the snake-case
     * fields; qrcodeNo in getCurrentSpace does the same.
     */
    @POST("park/get_park_discount")
    @FormUrlEncoded
    Call<SkmResult<ParkDiscount>> getParkDiscount(@Field("car_number") String carNumber, @Field("inTime") String inTime, @Field("membership_card_id") String membershipCardId);

    @POST("location")
    @FormUrlEncoded
    Call<SkmResult<String>> getLocation(@Field("nouse") String nouse);

    @POST("search")
    @FormUrlEncoded
    Call<SkmResult<SearchResult>> search(@Field("member_id") String memberId, @Field("keyword") String keyword);

    @POST("users/activate_invite_code")
    @FormUrlEncoded
    Call<SkmResult> activateInviteCode(@Field("user_id") String userId, @Field("membership_card_id") String membershipCardId, @Field("invite_code") String inviteCode);

    /**
     * Unbinding sends only register_id, while bindJpush sends user_id and register_id, and
     * bindHuaweiPush sends device_token instead.
     */
    @POST("push_messages/jpush_unbind")
    @FormUrlEncoded
    Call<SkmResult> unbindJpush(@Field("register_id") String registerId);

    @POST("feedback_list")
    @FormUrlEncoded
    Call<SkmResult<List<Feedback>>> getFeedbackList(@Field("member_id") String memberId, @Field("user_id") String userId);

    @POST("push_messages/check_push_message")
    @FormUrlEncoded
    Call<SkmResult<PushMessageStatus>> checkPushMessage(@Field("user_id") String userId);

    @POST("customer_feedback")
    @FormUrlEncoded
    Call<SkmResult> submitFeedback(@Field("phone") String phone, @Field("content") String content);

    @POST("activities/get_aesthetical_classroom_list")
    @FormUrlEncoded
    Call<SkmResult<List<Classroom>>> getClassroomList(@Field("member_id") String memberId);

    @POST("users/quick_login")
    @FormUrlEncoded
    Call<User> quickLogin(@Field("phone") String phone, @Field("code") String code);

    @POST("venues/get_activity_calendar_venues")
    @FormUrlEncoded
    Call<SkmResult<List<Venue>>> getCalendarVenues(@Field("member_id") String memberId);

    @POST("push_messages/jpush_bind")
    @FormUrlEncoded
    Call<SkmResult> bindJpush(@Field("user_id") String userId, @Field("register_id") String registerId);

    /**
     * Package lists are keyed by membership_card_id, while package/info takes a single
     * package_number and returns that package's records as a list.
     */
    @POST("package/list")
    @FormUrlEncoded
    Call<SkmResult<List<DeliveryPackage>>> getDeliveryPackages(@Field("membership_card_id") String membershipCardId);

    @POST("park/get_car_route")
    @FormUrlEncoded
    Call<SkmResult<String>> getCarRoute(@Field("begin_space") String beginSpace,
                                   @Field("end_space") String endSpace);

    @POST("package/info")
    @FormUrlEncoded
    Call<SkmResult<List<DeliveryPackageRecord>>> getDeliveryPackageInfo(@Field("package_number") String packageNumber);

    @POST("custom_activities/spaces")
    @FormUrlEncoded
    Call<SkmResult<List<CustomSpace>>> getCustomSpaces(@Field("member_id") String memberId);

    @POST("custom_activities/types")
    @FormUrlEncoded
    Call<SkmResult<List<CustomKind>>> getCustomKinds(@Field("member_id") String memberId);

    @POST("custom_activities/my_custom_activity_orders")
    @FormUrlEncoded
    Call<SkmResult<List<CustomSpaceOrder>>> getMyCustomOrders(@Field("user_id") String userId);

    @POST("park/get_parking_free_space")
    @FormUrlEncoded
    Call<SkmResult<List<ParkInfo>>> getFreeParkingSpaces(@Field("member_id") String memberId);

    /**
     * Binding and unbinding send only car_number; the user is identified only through the session
     * user_id that the interceptor adds.
     */
    @POST("park/bind_car_number")
    @FormUrlEncoded
    Call<SkmResult> bindCarNumber(@Field("car_number") String carNumber);

    @POST("park/unbind_car_number")
    @FormUrlEncoded
    Call<SkmResult> unbindCarNumber(@Field("car_number") String carNumber);

    @POST("park/get_car_number_list")
    @FormUrlEncoded
    Call<SkmResult<List<Car>>> getCarNumbers(@Field("user_id") String userId);

    @POST("park/get_car_number_without_status_list")
    @FormUrlEncoded
    Call<SkmResult<List<Car>>> getCarNumbersWithoutStatus(@Field("user_id") String userId);

    /**
     * data is typed as the boxed Boolean, so if the response has no data value the result holds
     * null rather than false.
     */
    @POST("park/get_car_number_status")
    @FormUrlEncoded
    Call<SkmResult<Boolean>> getCarNumberStatus(@Field("car_number") String carNumber);

    @POST("park/get_car_payment")
    @FormUrlEncoded
    Call<SkmResult<CarParkInfo>> getCarPayment(@Field("car_number") String carNumber);

    @POST("get_countries_code")
    @FormUrlEncoded
    Call<SkmResult<List<Country>>> getCountryCodes(@Field("nouse") String nouse);

    @POST("park/get_current_space")
    @FormUrlEncoded
    Call<SkmResult<String>> getCurrentSpace(@Field("qrcodeNo") String qrcodeNo);

    @POST("get_address_select")
    @FormUrlEncoded
    Call<SkmResult<List<Province>>> getAddressProvinces(@Field("nouse") String nouse);

    @POST("collect_points")
    @FormUrlEncoded
    Call<SkmResult<CollectPoints>> getCollectPoints(@Field("nouse") String nouse);

}
