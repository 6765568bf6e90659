/*
 * Upload type strings; several names are aliases that share one value.
 */
package com.talledex.rsworker.constant;

/**
 * The imgType sent with each upload; the server files the pictures by it.
 */
public class ImageTypes {
    // 完工照片、纸质签收单、完工视频
    public static final String FINISH_ORDER = "finish";
    /**
     * Alias of FINISH_ORDER, as is batchImageType, so changing FINISH_ORDER changes all three.
     */
    public static final String finishImageType = FINISH_ORDER;
    public static final String batchImageType = FINISH_ORDER;
    // 预约通话凭证
    public static final String CALL_PROOF = "callProof";
    // 签到验货照片、视频
    public static final String SINGLE_UPLOAD = "inspection";
    /**
     * Same value as SINGLE_UPLOAD; single and batch uploads are filed under one type.
     */
    public static final String BATCH_UPLOAD = SINGLE_UPLOAD;
    // 提货照片、异常签收单、打包视频
    public static final String SINGLE_UPLOAD_TYPE = "pickup";
    public static final String BATCH_UPLOAD_TYPE = SINGLE_UPLOAD_TYPE;
    // 备注图片
    public static final String imageType = "remark";
    // 返货凭证、物流运单
    public static final String returnImage = "return";
}
