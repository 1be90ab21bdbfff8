/*
 * Holds the server endpoint addresses the app calls, plus string keys used inside the app for
 * login and Bluetooth state notices. Each address is built by appending a fixed path, sometimes
 * with a query string, to DeviceTypeUtil.getBaseUrl(). The URL fields are static final, so
 * getBaseUrl() runs once per field when the class is first initialized. A base URL that changes
 * after that point never reaches these strings. The keys and the open and close values below are
 * plain non-final statics, so any code can reassign them and every later reader sees the new
 * value.
 */
package com.veltebex.topkeeper.constants;

import com.veltebex.topkeeper.util.DeviceTypeUtil;

/**
 * API路径常量类。
 */
public class ApiUrls {

    /**
     * VerifyCode验证码接口URL
     */
    public static final String verifyCodeUrl = DeviceTypeUtil.getBaseUrl() + "/veltebex/app/verifynums_v1";

    /**
     * users 登录或注册接口URL
     */
    public static final String usersUrl = DeviceTypeUtil.getBaseUrl() + "/veltebex/app/users";

    /**
     * users 根据手机号重置或修改密码接口URL
     */
    public static final String usersByPhoneUrl = DeviceTypeUtil.getBaseUrl() + "/veltebex/app/users?method=phone";

    /**
     * users 根据邮箱重置或修改密码接口URL
     */
    public static final String usersByEmailUrl = DeviceTypeUtil.getBaseUrl() + "/veltebex/app/users?method=email";

    /**
     * connection:数据连接API
     */
    public static final String connectionUrl = DeviceTypeUtil.getBaseUrl() + "/veltebex/app/connection";

    /**
     * users:修改用户信息接口URL
     */
    public static final String userRidUrl = DeviceTypeUtil.getBaseUrl() + "/veltebex/app/users/userinfo/rid";

    /**
     * 根据用户用户名获取业主所有社区URL
     */
    public static final String userCommunityPermissionUrl = DeviceTypeUtil.getBaseUrl() + "/veltebex/server/user_community_permiss";
    /**
     * advertisements:广告接口URL
     */
    public static final String advertisementUrl = DeviceTypeUtil.getBaseUrl() + "/veltebex/app/advertisement";

    /**
     * announcements:公告接口URL
     */
    public static final String announcementUrl = DeviceTypeUtil.getBaseUrl() + "/veltebex/app/announcement";

    /**
     * Commands: Commands通用接口URL
     */
    public static final String commandsUrl = DeviceTypeUtil.getBaseUrl() + "/veltebex/app/commands";

    /**
     * 外网钥匙授权接口URL
     */
    public static final String accessControlUrl = DeviceTypeUtil.getBaseUrl() + "/veltebex/app/access/control";

    /**
     * 开关门记录接口URL
     */
    public static final String fileLogsUrl = DeviceTypeUtil.getBaseUrl() + "/veltebex/app/file/logs";

    /**
     * 获取社区列表
     */
    public static final String userManageCommunityUrl = DeviceTypeUtil.getBaseUrl() + "/veltebex/server/user_manage_community";

    /**
     * 上传room－User关系
     */
    public static final String roomUserUrl = DeviceTypeUtil.getBaseUrl() + "/veltebex/server/room_user";
    /**
     * 上传头像
     */
    public static final String headerImageUrl = DeviceTypeUtil.getBaseUrl() + "/veltebex/app/users/userinfo/image?type=header";

    /**
     * 上传人脸
     */
    public static final String faceImageUrl = DeviceTypeUtil.getBaseUrl() + "/veltebex/app/users/userinfo/image?type=face";

    /**
     * 获取版本信息
     */
    public static final String versionsUrl = DeviceTypeUtil.getBaseUrl() + "/veltebex/app/versions";

    /**
     * 获取服务器时间
     */
    public static final String serverTimeUrl = DeviceTypeUtil.getBaseUrl() + "/veltebex/app/servertime";

    /**
     * 修改密码
     */
    public static final String modifyPasswordUrl = DeviceTypeUtil.getBaseUrl() + "/veltebex/app/users/userinfo/password?method=modify";


    /***** App 内部定义常量定义 *****/

    /**
     * 登陆完成通知事件key
     */
    public static String loginCompleteKey = "shared_complete_login";

    /**
     * ble打开关闭状态，值： open ; close
     */
    public static String bleStateKey = "shared_ble_state";

    /**
     * 打开、关闭值
     */

    public static String openValue = "open";
    /**
     * openValue and closeValue are the two values listed for the bleStateKey state. These fields
     * are not final, so a comparison against them uses whatever string they hold at that moment.
     */
    public static String closeValue = "close";

    /**
     * 应用自启管理权限业务key值
     */
    public static String selfStartPermissionKey = "shared_self_start_permission";

}
