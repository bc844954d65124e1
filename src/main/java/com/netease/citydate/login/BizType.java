package com.netease.citydate.login;

/**
 * Identifies which request a result belongs to. NetConnector puts name() of the constant into
 * result bundles under "bizType", so renaming a constant changes that string.
 */
public enum BizType {
    //URS 相关业务
    URS_initMobApp,
    URS_safeUserLoginForMob,
    URS_safeRemoveMobToken,
    URS_exchageMobLoginToken,

    //微信授权相关
    Weixin_CodeToAccessToken,

    //城际伴侣相关
    APPLOGINUSR,//登录请求
    APPLOGOUT,//登出
    APPLOGINPUSH,
    APPCLOSEUSER,//注销用户
    APPLOGINCHECKPHONE,
    APPREGISTERSENDCODE,
    APPREGISTERVALIDATE,
    APPVALIDATECODE,// 验证验证码
    APPURSREGISTER,

    //发送验证码接口
    MOBILESENDCODE,
    //校验验证码接口
    MOBILECHECKCODE,
    //设置密码接口
    MOBILEPWD,

    APPREGISTER1,
    APPREGISTER2,
    //用户注册4接口
    APPREGISTER4,
    //用户注册上传头像接口
    APPREGISTERUPLOADPIC,
    APPREGISTERUPLOADCLIPPIC,
    APPUPDATEUPLOADPIC,

    APPGETBANNER,//获取轮播图
    APPGETMESSAGE,//获取消息列表
    APPMSGWINDOW,//消息窗口获取消息
    APPMSGHISTORY, //获取历史消息
    APPSENDMSG,//发起私信
    APPDELMESG,//删除私信
    APPDELMESGALL,//删除所有的消息
    APPREADMSG,//读取私信
    APPREADMSG2,//读取消息
    APPSEARCHUSR,//用户搜索
    APPUSERINFO,//获取用户个人信息
    RECOMMENDPHOTOUSER,//推荐用户头像
    RECOMMENDACTION,
    LIKEUSER,
    UPLOADALBUMPHOTO,//相册上传
    APPVISITOR,
    LIKEME,//喜欢我
    MYLIKE,//我喜欢
    DELFRIEND,//删除好友
    RECOMMAND,//系统推荐
    UPDATEUSERBASE,//编辑个人信息-基本信息
    UPDATEUSERINTRO,//编辑个人信息-自我介绍
    PIC,
    UPDATESEARCHFRIEND,//编辑交友选择
    UPDATEUSERDETAIL,//编辑个人信息-详细信息
    UPDATEUSERHOBBY,//编辑个人信息-兴趣爱好
    REMOVEPHOTO,//删除相册图片
    APPACCOUNTPAGE,
    APPMYHOMEPAGE,//我的首页
    APPPUSHMODIFY,//消息通知信息
    APPCHECKPWD,//检验密码
    APPPWDSETTING,//密码设置
    APPCHECKVERSION,//检测版本
    APPPROMOTELIST,//推广中心
    APPCHARGEINFODETAIL,
    APPUSERCHARGE,
    APPHIGHUSER,//高级用户申请
    USERFEEDBACK,//意见反馈
    USERREPORT,//投诉举报接口
    LOGINPOPUP,
    GROUPSENDMSG,//群发消息
    APPCHARGECOIN,//充值接口
    APPOPENVIP,//购买服务
    APPCHECKBALANCE,//查询余额
    /**
     * Used by LocationService together with ApiUrls.accessLocationUrl.
     */
    APPACCESSLOCATION,//访问坐标位置上报
    APPUPLOAD,// 上传
    TEENMODECHANGE,

}
