package com.mirito.shinkong.api;

import a.b.c;
import a.b.e;
import a.b.o;
import a.Call;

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

/**
 * Each annotation string is the wire name of a path or field. Java parameter names never reach the
 * server, so they can be renamed freely, but the strings must stay exactly as the server spells
 * them.
 */
public interface ApiService {

    @o(a = "app_config")
    @e
    Call<SkmResult<AppConfig>> getAppConfig(@c(a = "nouse") String nouse);

    /**
     * Huawei binding sends only device_token and no user_id, unlike bindJpush.
     */
    @o(a = "push_messages/huawei_bind")
    @e
    Call<SkmResult> bindHuaweiPush(@c(a = "device_token") String deviceToken);

    @o(a = "activities/get_ticket_activity")
    @e
    Call<SkmResult<List<News>>> getTicketActivities(@c(a = "page") int page);

    @o(a = "activities/get_activity_date")
    @e
    Call<SkmResult<List<String>>> getActivityDates(@c(a = "year") int year, @c(a = "month") int month);

    @o(a = "members")
    @e
    Call<SkmResult<List<Shop>>> getMembers(@c(a = "nouse") String nouse);

    /**
     * This shares its path and fields with createWechatParkingOrder and createYinLianParkingOrder.
     * Only the declared reply type differs, so the caller picks the method whose reply shape
     * matches the pay_channel it sends.
     */
    @o(a = "park/create_parking_order")
    @e
    Call<PayInfo<String>> createParkingOrder(@c(a = "car_number") String number, @c(a = "pay_channel") int payChannel,
                                             @c(a = "shopping_discount") boolean isDiscount, @c(a = "point_discount") boolean isUsePoint,
                                             @c(a = "membership_card_id") String membershipCardId, @c(a = "point_number") int pointNumber);

    @o(a = "brands/cancel_collect")
    @e
    Call<SkmResult> cancelBrandCollect(@c(a = "brand_id") String brandId, @c(a = "user_id") String userId);

    /**
     * date is sent as a string in whatever format the caller builds.
     */
    @o(a = "activities/get_activity_calendar_list")
    @e
    Call<SkmResult<List<News>>> getActivityCalendarList(@c(a = "venue_id") String venueId, @c(a = "date") String date, @c(a = "page") int page);

    /**
     * sendRegisterCode, sendForgotPasswordCode and sendQuickLoginCode all send the phone together
     * with captcha_key and the typed captcha.
     */
    @o(a = "users/app_register_code")
    @e
    Call<SkmResult> sendRegisterCode(@c(a = "phone") String phone, @c(a = "captcha_key") String captchaKey, @c(a = "captcha") String captcha);

    /**
     * Both password and confirm_password are sent as given. Nothing here checks that they match.
     */
    @o(a = "users/app_register")
    @e
    Call<SkmResult> register(@c(a = "phone") String phone, @c(a = "code") String code, @c(a = "password") String password, @c(a = "confirm_password") String comfPassword);

    @o(a = "brands/get_brands_by_condition")
    @e
    Call<SkmResult<List<Brand>>> getBrandsByCondition(@c(a = "member_id") String memberId, @c(a = "parent_type_id") String parentTypeId, @c(a = "brand_type_id") String brandTypeId, @c(a = "floor_id") String floorId, @c(a = "keyword") String keyword);

    @o(a = "custom_activities/submit")
    @e
    Call<SkmResult> submitCustomActivity(@c(a = "name") String name,
                                         @c(a = "phone") String phone,
                                         @c(a = "space_id") String spaceId,
                                         @c(a = "type_id") String typeId,
                                         @c(a = "total_count") String totalCount,
                                         @c(a = "time") String time,
                                         @c(a = "mark") String mark);

    /**
     * This has no pay_channel field, unlike createParkingOrder. The other five fields match it.
     */
    @o(a = "park/create_free_parking_order")
    @e
    Call<PayInfo<String>> createFreeParkingOrder(@c(a = "car_number") String number,
                                                 @c(a = "shopping_discount") boolean isDiscount, @c(a = "point_discount") boolean isUsePoint,
                                                 @c(a = "membership_card_id") String membershipCardId, @c(a = "point_number") int pointNumber);

    @o(a = "brands/get_brands_types")
    @e
    Call<SkmResult<List<BrandType>>> getBrandTypes(@c(a = "member_id") String memberId);

    /**
     * The reply is read as PayInfo<WechatPayInfo>. The path and fields are the same as in
     * createParkingOrder.
     */
    @o(a = "park/create_parking_order")
    @e
    Call<PayInfo<WechatPayInfo>> createWechatParkingOrder(@c(a = "car_number") String number, @c(a = "pay_channel") int payChannel,
                                                          @c(a = "shopping_discount") boolean isDiscount, @c(a = "point_discount") boolean isUsePoint,
                                                          @c(a = "membership_card_id") String membershipCardId, @c(a = "point_number") int pointNumber);

    @o(a = "users/collection_brands")
    @e
    Call<SkmResult<List<Brand>>> getCollectedBrands(@c(a = "member_id") String memberId, @c(a = "user_id") String userId);

    @o(a = "users/forgot_password_code")
    @e
    Call<SkmResult> sendForgotPasswordCode(@c(a = "phone") String phone, @c(a = "captcha_key") String captchaKey, @c(a = "captcha") String captcha);

    @o(a = "users/forgot_password")
    @e
    Call<SkmResult> resetPassword(@c(a = "phone") String phone, @c(a = "code") String code, @c(a = "password") String password, @c(a = "confirm_password") String confirmPassword);

    /**
     * This takes the same five fields as createFreeParkingOrder, so one set of inputs can drive
     * both calls.
     */
    @o(a = "park/get_payment_recharge")
    @e
    Call<SkmResult<PaymentRecharge>> getPaymentRecharge(@c(a = "car_number") String number,
                                                        @c(a = "shopping_discount") boolean isDiscount, @c(a = "point_discount") boolean isUsePoint,
                                                        @c(a = "membership_card_id") String membershipCardId, @c(a = "point_number") int pointNumber);

    @o(a = "floors/get_floors")
    @e
    Call<SkmResult<List<Floor>>> getFloors(@c(a = "member_id") String memberId);

    /**
     * The reply is read as PayInfo wrapping YinLianPayInfo<WechatPayInfo>. The path and fields
     * match createParkingOrder.
     */
    @o(a = "park/create_parking_order")
    @e
    Call<PayInfo<YinLianPayInfo<WechatPayInfo>>> createYinLianParkingOrder(@c(a = "car_number") String number, @c(a = "pay_channel") int payChannel,
                                                          @c(a = "shopping_discount") boolean isDiscount, @c(a = "point_discount") boolean isUsePoint,
                                                          @c(a = "membership_card_id") String membershipCardId, @c(a = "point_number") int pointNumber);

    /**
     * collectActivity and cancelActivityCollect take the same activity and user pair.
     */
    @o(a = "activities/collect")
    @e
    Call<SkmResult> collectActivity(@c(a = "activity_id") String activityId, @c(a = "user_id") String userId);

    @o(a = "users/quick_login_code")
    @e
    Call<SkmResult> sendQuickLoginCode(@c(a = "phone") String phone, @c(a = "captcha_key") String captchaKey, @c(a = "captcha") String captcha);

    @o(a = "users/change_phone")
    @e
    Call<UmallResult> changePhone(@c(a = "T0200") String accessToken,
                                  @c(a = "T0232") String tokenStr,
                                  @c(a = "T0203") String phone,
                                  @c(a = "T0221") String code);

    @o(a = "activities/info")
    @e
    Call<SkmResult<News>> getActivityInfo(@c(a = "activity_id") String activityId);

    @o(a = "activities/cancel_collect")
    @e
    Call<SkmResult> cancelActivityCollect(@c(a = "activity_id") String id, @c(a = "user_id") String userId);

    /**
     * This shares users/third_login with thirdLoginByOpenId. This form adds phone and code
     * alongside the openid.
     */
    @o(a = "users/third_login")
    @e
    Call<User> thirdLoginWithPhone(@c(a = "openid") String openid, @c(a = "phone") String phone, @c(a = "code") String code);

    /**
     * As in changePhone, T0200 and T0232 are sent as written. follow_shops[] carries a single
     * String, not a list.
     */
    @o(a = "users/change_profile")
    @e
    Call<UmallResult> changeProfile(@c(a = "T0200") String accessToken,
                                       @c(a = "T0232") String tokenStr,
                                       @c(a = "name") String username,
                                       @c(a = "follow_shops[]") String concernedStores);

    @o(a = "users/third_login")
    @e
    Call<User> thirdLoginByOpenId(@c(a = "openid") String openid);

    @o(a = "users/collection_activities")
    @e
    Call<SkmResult<List<News>>> getCollectedActivities(@c(a = "member_id") String memberId, @c(a = "user_id") String userId);

    /**
     * inTime here and qrcodeNo in getCurrentSpace are camelCase, unlike the other fields. Keep
     * that spelling exactly.
     */
    @o(a = "park/get_park_discount")
    @e
    Call<SkmResult<ParkDiscount>> getParkDiscount(@c(a = "car_number") String carNumber, @c(a = "inTime") String inTime, @c(a = "membership_card_id") String membershipCardId);

    @o(a = "location")
    @e
    Call<SkmResult<String>> getLocation(@c(a = "nouse") String nouse);

    @o(a = "search")
    @e
    Call<SkmResult<SearchResult>> search(@c(a = "member_id") String memberId, @c(a = "keyword") String keyword);

    @o(a = "users/activate_invite_code")
    @e
    Call<SkmResult> activateInviteCode(@c(a = "user_id") String userId, @c(a = "membership_card_id") String membershipCardId, @c(a = "invite_code") String inviteCode);

    /**
     * Unbinding needs only register_id, while bindJpush also sends user_id.
     */
    @o(a = "push_messages/jpush_unbind")
    @e
    Call<SkmResult> unbindJpush(@c(a = "register_id") String registerId);

    @o(a = "feedback_list")
    @e
    Call<SkmResult<List<Feedback>>> getFeedbackList(@c(a = "member_id") String memberId, @c(a = "user_id") String userId);

    @o(a = "push_messages/check_push_message")
    @e
    Call<SkmResult<PushMessageStatus>> checkPushMessage(@c(a = "user_id") String userId);

    @o(a = "customer_feedback")
    @e
    Call<SkmResult> submitFeedback(@c(a = "phone") String phone, @c(a = "content") String content);

    @o(a = "activities/get_aesthetical_classroom_list")
    @e
    Call<SkmResult<List<Classroom>>> getClassroomList(@c(a = "member_id") String memberId);

    /**
     * quickLogin and both third_login forms read the reply directly as User rather than inside
     * SkmResult.
     */
    @o(a = "users/quick_login")
    @e
    Call<User> quickLogin(@c(a = "phone") String phone, @c(a = "code") String code);

    @o(a = "venues/get_activity_calendar_venues")
    @e
    Call<SkmResult<List<Venue>>> getCalendarVenues(@c(a = "member_id") String memberId);

    @o(a = "push_messages/jpush_bind")
    @e
    Call<SkmResult> bindJpush(@c(a = "user_id") String userId, @c(a = "register_id") String registerId);

    @o(a = "package/list")
    @e
    Call<SkmResult<List<DeliveryPackage>>> getDeliveryPackages(@c(a = "membership_card_id") String membershipCardId);

    /**
     * Both ends are space identifiers given as strings, and the route comes back as one string.
     */
    @o(a = "park/get_car_route")
    @e
    Call<SkmResult<String>> getCarRoute(@c(a = "begin_space") String beginSpace,
                                   @c(a = "end_space") String endSpace);

    @o(a = "package/info")
    @e
    Call<SkmResult<List<DeliveryPackageRecord>>> getDeliveryPackageInfo(@c(a = "package_number") String packageNumber);

    @o(a = "custom_activities/spaces")
    @e
    Call<SkmResult<List<CustomSpace>>> getCustomSpaces(@c(a = "member_id") String memberId);

    @o(a = "custom_activities/types")
    @e
    Call<SkmResult<List<CustomKind>>> getCustomKinds(@c(a = "member_id") String memberId);

    @o(a = "custom_activities/my_custom_activity_orders")
    @e
    Call<SkmResult<List<CustomSpaceOrder>>> getMyCustomOrders(@c(a = "user_id") String userId);

    @o(a = "park/get_parking_free_space")
    @e
    Call<SkmResult<List<ParkInfo>>> getFreeParkingSpaces(@c(a = "member_id") String memberId);

    @o(a = "park/bind_car_number")
    @e
    Call<SkmResult> bindCarNumber(@c(a = "car_number") String carNumber);

    @o(a = "park/unbind_car_number")
    @e
    Call<SkmResult> unbindCarNumber(@c(a = "car_number") String carNumber);

    @o(a = "park/get_car_number_list")
    @e
    Call<SkmResult<List<Car>>> getCarNumbers(@c(a = "user_id") String userId);

    /**
     * This differs from getCarNumbers only in its path. The field and reply type are the same.
     */
    @o(a = "park/get_car_number_without_status_list")
    @e
    Call<SkmResult<List<Car>>> getCarNumbersWithoutStatus(@c(a = "user_id") String userId);

    @o(a = "park/get_car_number_status")
    @e
    Call<SkmResult<Boolean>> getCarNumberStatus(@c(a = "car_number") String carNumber);

    @o(a = "park/get_car_payment")
    @e
    Call<SkmResult<CarParkInfo>> getCarPayment(@c(a = "car_number") String carNumber);

    /**
     * Like getAppConfig, getMembers, getLocation and getCollectPoints, this takes only the nouse
     * field.
     */
    @o(a = "get_countries_code")
    @e
    Call<SkmResult<List<Country>>> getCountryCodes(@c(a = "nouse") String nouse);

    @o(a = "park/get_current_space")
    @e
    Call<SkmResult<String>> getCurrentSpace(@c(a = "qrcodeNo") String qrcodeNo);

    @o(a = "get_address_select")
    @e
    Call<SkmResult<List<Province>>> getAddressProvinces(@c(a = "nouse") String nouse);

    @o(a = "collect_points")
    @e
    Call<SkmResult<CollectPoints>> getCollectPoints(@c(a = "nouse") String nouse);

}
