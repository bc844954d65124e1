/*
 * Holds the app's server endpoints as constants, each built by appending a path to the base
 * address that ServerConfig returns. Request code pairs one of these with a BizType when it builds
 * a NetRequestBean, as LocationService does with accessLocationUrl. The values are static finals
 * computed once when the class is first used. Changing the server address after that point does
 * not change them.
 */
package com.netease.citydate.login;

import com.netease.citydate.ui.util.ServerConfig;

public class ApiUrls {
    /**
     * Every constant below is a plain string join on this value. Most appended paths begin without
     * a slash, so the base is expected to end with one. For example, a base ending in "/" plus
     * "app/appbanner.do" yields a single joined path.
     */
    public static final String baseUrl = ServerConfig.getServerUrl();
    //账户
    public static final String loginUserUrl = baseUrl + "app/apploginusr.do";
    public static final String loginLogoutUrl = baseUrl + "app/apploginlogout.do";
    public static final String loginPushUrl = baseUrl + "app/apploginpush.do";
    public static final String closeUserUrl = baseUrl + "app/appcloseuser.do";// 注销用户
    public static final String validateCodeUrl = baseUrl + "app/appvalidatecode.do";// 验证验证码
    public static final String registerUrl = baseUrl + "app/appursregister.do";
    /**
     * Together with the next two constants, this forms the send-code, check-code and set-password
     * sequence for a phone number. It is separate from the registerSendCode and
     * registerValidateMobile pair used during sign-up.
     */
    public static final String mobileSendCodeUrl = baseUrl + "app/mobisendcode.do";//发送验证码接口
    public static final String mobileCheckCodeUrl = baseUrl + "app/mobicheckcode.do";//验证验证码接口
    public static final String mobileSetPwdUrl = baseUrl + "app/mobisetpwd.do";//设置密码接口

    public static final String registerSendCodeUrl = baseUrl + "app/registerSendCode.do";//注册发送验证码
    public static final String registerValidateMobileUrl = baseUrl + "app/registerValidateMobile.do";//注册验证验证码

    /**
     * This constant and checkTokenUrl sit under the app/phone/ path rather than directly under
     * app/, as do hasPassUrl and enterPassSettingUrl.
     */
    public static final String checkStatusUrl = baseUrl + "app/phone/checkStatus.do";
    public static final String checkTokenUrl = baseUrl + "app/phone/checkToken.do";

    /**
     * The numbered registration endpoints each have a matching APPREGISTER1, APPREGISTER2 or
     * APPREGISTER4 value in BizType.
     */
    public static final String register1Url = baseUrl + "app/appregister1.do";
    public static final String register2Url = baseUrl + "app/appregister2.do";
    public static final String register4Url = baseUrl + "app/appregister4.do";
    /**
     * Registration has its own portrait upload address, distinct from portraitUploadUrl.
     */
    public static final String registerPortraitUploadUrl = baseUrl + "app/registerPortraitUpload.do";
    public static final String portraitUploadUrl = baseUrl + "app/portraitUpload.do";
    /**
     * LocationService.reportLocation sends this as a GET with latitude and longitude parameters
     * under BizType.APPACCESSLOCATION.
     */
    public static final String accessLocationUrl = baseUrl + "app/accessLocation.do";
    public static final String bannerUrl = baseUrl + "app/appbanner.do";
    //消息和私信
    public static final String getMessageUrl = baseUrl + "app/appgetmessage.do";
    public static final String messageWindowUrl = baseUrl + "app/appmesgwindow.do";
    public static final String messageHistoryUrl = baseUrl + "app/appmesghistory.do";
    public static final String sendMessageUrl = baseUrl + "app/appsendmsg.do"; //发起私信
    public static final String deleteMessageUrl = baseUrl + "app/appdelmesg.do";
    public static final String deleteAllMessagesUrl = baseUrl + "app/appdelmesgall.do";
    public static final String readMessageUrl = baseUrl + "app/appreadmesg.do";
    /**
     * Resolves to exactly the same address as readMessageUrl. BizType still keeps APPREADMSG and
     * APPREADMSG2 as separate values.
     */
    public static final String readMessage2Url = baseUrl + "app/appreadmesg.do";
    //个人信息
    public static final String searchUserUrl = baseUrl + "app/appsearchusr.do";
    public static final String userInfoUrl = baseUrl + "app/appuserinfo.do";
    public static final String recommendPhotoUserUrl = baseUrl + "app/recommendphotouser.do";
    public static final String recommendActionUrl = baseUrl + "app/recommendaction.do";
    public static final String likeUserUrl = baseUrl + "app/likeuser.do";
    public static final String albumUploadUrl = baseUrl + "app/appalbumupload.do";
    public static final String updateUserBaseUrl = baseUrl + "app/updateuserbase.do";
    public static final String updateUserIntroUrl = baseUrl + "app/updateuserintro.do";
    public static final String updateSearchFriendUrl = baseUrl + "app/updatesearchfriend.do";
    public static final String updateUserDetailUrl = baseUrl + "app/updateuserdetail.do";
    public static final String updateUserHobbyUrl = baseUrl + "app/updateuserhobby.do";
    public static final String removePhotoUrl = baseUrl + "app/appremovephoto.do";
    public static final String visitorUrl = baseUrl + "app/appvisitor.do";
    public static final String friendUrl = baseUrl + "app/appfriend.do";
    public static final String myLikeUrl = baseUrl + "app/mylike.do";
    public static final String deleteFriendUrl = baseUrl + "app/appnewdelfriend.do";
    //我的页面
    public static final String accountPageUrl = baseUrl + "app/appaccountpage.do";

    public static final String myHomePageUrl = baseUrl + "app/appmyhomepage.do";
    public static final String pushModifyUrl = baseUrl + "app/apppushmodify.do";
    // 密码校验
    public static final String hasPassUrl = baseUrl + "app/phone/hasPass.do";
    public static final String enterPassSettingUrl = baseUrl + "app/phone/enterPassSetting.do";

    // 版本检测
    public static final String checkVersionUrl = baseUrl + "app/appcheckversion.do";
    // 推广
    public static final String promoteListUrl = baseUrl + "app/promotelist.do";
    public static final String chargeInfoDetailUrl = baseUrl + "app/appchargeinfodetail.do";
    public static final String userChargeUrl = baseUrl + "app/appusercharge.do";
    public static final String createOrderUrl = baseUrl + "app/appcreateorder.do";
    public static final String chargeUrl = baseUrl + "app/appcharge.do";
    // 意见和建议
    public static final String sendSuggestUrl = baseUrl + "app/sendsugguest.do";

    public static final String sendComplainUrl=baseUrl+"app/sendcomplain.do";
    public static final String loginPopupUrl = baseUrl + "app/loginpopup.do";

    // 群发消息
    public static final String groupSendMsgUrl = baseUrl + "app/groupsendmsg.do";
    //充值，购买服务
    public static final String chargeBuyServiceUrl = baseUrl + "app/appchargebuyservice.do";
    public static final String chargeBuyCoinUrl = baseUrl + "/app/appchargebuycoin.do";
    public static final String checkBalanceUrl = baseUrl + "/app/appcheckbalance.do";
    // 文件上传
    public static final String uploadUrl = baseUrl + "upload.do";
}
