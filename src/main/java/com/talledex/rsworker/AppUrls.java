/*
 * Holds the app's server endpoints as static strings, most of them a path appended to url_pre,
 * plus shared flags such as isFirstLogin, which SplashActivity loads from preferences. The base
 * comes from the rsworker.server system property when it is set and from a fixed address
 * otherwise, so one property switches every endpoint together. Every value is computed once, when
 * the class is first loaded.
 */
package com.talledex.rsworker;

import com.talledex.rsworker.model.UrlModel;

public class AppUrls {
    // 服务器地址（系统属性 rsworker.server，如 http://127.0.0.1:8765），未设置时用正式地址
    private static final String server = System.getProperty("rsworker.server");
    // 接口前缀
    public static String url_pre = server != null ? server + "/app/api/" : "https://www.company.example/app/api/";
    // 域名
    public static String hostUrl = server != null ? server + "/" : "https://www.company.example/";
    // 接口版本
    public static String apiVersion = "1.0";
    // 检查更新是否成功（UpdateService 设置）
    public static boolean checkFlag;
    /**
     * SplashActivity overwrites this from preferences on each launch; true there means a
     * permission request has already returned, and only then is the permission screen skipped.
     */
    public static boolean isFirstLogin = false;     // 是否首次登录
    public static String DOWNLOAD_PATH;
    public static boolean isOfficial;
    // 新版本更新地址
    public static String API_EDITION_UPDATE = AppUrls.hostUrl.concat("userApp/checkWorkerAPPIsUpdate");
    public static String API_CUSTOMER_SAY = url_pre.concat("customerSay");
    // 图片上传接口
    public static String API_UPLOADIMG = url_pre.concat("uploadImg");

    // 批量图片上传接口
    public static String API_BATCH_UPLOADIMG = url_pre.concat("batch/uploadImg");

    // 第三方工单详情
    public static String API_THIRD_ORDER_DETAIL = url_pre.concat("findEntreOrderDetail");

    // /----登录----/
    // 第三方师傅电话登录
    public static String API_THIRD_WORKER_PHONELOGIN = url_pre.concat("appWorkerLogin");
    // 第三方师傅发送验证码登录
    public static String API_THIRD_WORKER_SENDCODE = url_pre.concat("sendWorkerLoginCode");

    /////------订单列表-----/////
    // 查询第三方工单列表
    public static String API_ORDER_THIRD_LIST = url_pre.concat("findOrderWorkerPageList");
    // 预约
    public static String API_WORKER_ORDER_APPOINTMENT = url_pre.concat("workerOrderAppointment");
    // 预约失败
    public static String API_ORDER_WORKER_APPOINTMENT_FAIL = url_pre.concat("orderWorkerAppointmentFail");
    // 查看客户预约列表
    public static final String API_FIND_APPOINTMENT_RECORD = url_pre.concat("findAppointmentRecord");
    // 更新备注
    public static final String API_UPDATE_REMARKS = url_pre.concat("orderWorkerRemarks");
    // 去取件
    public static final String API_ORDER_WORKER_PICKUP = url_pre.concat("orderWorkerPickup");
    // 查询快递供应商
    public static String API_GET_LOGISTICS_COMPANY_LIST = url_pre.concat("findLogisticsCompany");
    // 发送电子签名
    public static UrlModel API_SEND_ELECTRONICS_SIGN = new UrlModel(url_pre.concat("sendElectronicsSign"), "1.0");
    // 送到分店完成
    public static UrlModel API_ORDER_DOT_WORKER_FINISH = new UrlModel(AppUrls.url_pre.concat("orderDotWorkerFinish"), "1.0");
    // 查询预约客户信息
    public static UrlModel API_FIND_SHOP_CUSTOMER_INFO = new UrlModel(AppUrls.url_pre.concat("findShopCustomerInfo"), "1.0");
    // 填写返回物流信息
    public static String API_ORDER_WORKER_RETURN_INFO = url_pre.concat("orderWorkerReturnInfo");
    // 查询定金信息
    public static String API_SHOP_SERVE_EARNEST_MONEY = url_pre.concat("findShopServearnestMoney");
    // 订单完成
    public static String API_ORDER_CUSTOMER_FINISH = url_pre.concat("orderWorkerCustomerFinish");
    // 发送验证码
    public static String API_SEND_ORDER_CHECK_CODE = url_pre.concat("sendOrderCheckCode");
    // 修改密码
    public static String API_WORKER_MODIFY_PASSWORD = url_pre.concat("workerModifyPassword");
    // 修改密码-------------- 重置密码
    public static String API_WORKER_MODIFY_RESET_PASSWORD = url_pre.concat("workerModifyResetPassword");

    // 分配的任务标志
    public static String ASSIGNED_2 = "2";

    // 上门签到
    public static String API_SIGN_INSPECTION = url_pre.concat("orderSignInspection");
}
