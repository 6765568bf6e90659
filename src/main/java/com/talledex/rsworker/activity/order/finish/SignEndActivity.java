/*
 * Shows a summary of the order, the chosen outcome and the saved signature, then submits the
 * sign-off to the server. onCreate copies every value from the intent built by SignStartActivity
 * and SignActivity into fields. submit sends those fields together with the scaled signature
 * image. Cancel sends the same intent back to SignStartActivity so the choices can be redone, with
 * all extras kept. On success the screen closes, after a tips dialog when the order was marked as
 * rejected on site.
 */
package com.talledex.rsworker.activity.order.finish;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talledex.rsworker.R;
import com.talledex.rsworker.AppUrls;
import com.talledex.rsworker.activity.base.BaseActivity;
import com.talledex.rsworker.activity.user.PasswordLoginActivity;
import com.talledex.rsworker.model.common.ResponseData;
import com.talledex.rsworker.utils.DateUtils;
import com.talledex.rsworker.utils.ImageUtils;
import com.talledex.rsworker.utils.OtherUtils;
import com.talledex.rsworker.utils.StringUtils;
import com.talledex.rsworker.utils.http.HBXHttpClient;
import com.talledex.rsworker.utils.http.HBXHttpCommonCallback;
import com.talledex.rsworker.views.CustomProgressDialog;
import com.talledex.rsworker.views.uploadImg.PicConvertUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.sign_end_layout)
public class SignEndActivity extends BaseActivity {

    @ViewInject(R.id.title)
    TextView titleView;
    @ViewInject(R.id.sign_img)
    ImageView signImageView;
    @ViewInject(R.id.order_no)
    TextView orderNoView;
    @ViewInject(R.id.order_guest_name)
    TextView guestNameView;
    @ViewInject(R.id.order_guest_address)
    TextView guestAddressView;
    @ViewInject(R.id.order_goods_name)
    TextView goodsNameView;
    @ViewInject(R.id.order_type)
    TextView orderTypeView;
    @ViewInject(R.id.finished)
    TextView finishedView;
    @ViewInject(R.id.exception_text)
    TextView exceptionTextView;
    @ViewInject(R.id.exception_remark)
    TextView exceptionRemarkView;
    @ViewInject(R.id.sign_time)
    TextView signTimeView;
    @ViewInject(R.id.confirm_button)
    Button confirmButton;

    /**
     * Absolute path of the PNG written by SignActivity. It is used both for the preview and for
     * the upload.
     */
    String signPath;
    /**
     * The flags arrive as "1" or "0" strings. Anything other than "1", including null, counts as
     * no.
     */
    String finishFlag;
    String exceptionFlag;
    String remark;
    String orderType;
    String guestName;
    String guestAddress;
    String goodsName;
    String orderNo;

    /**
     * recId is sent as orderId. abnormalLabel, returnRemark and origins pass through unchanged
     * from SignStartActivity.
     */
    String recId;
    String abnormalLabel;
    String returnRemark;
    String origins;

    /**
     * Holds "1" only when SignStartActivity saw tag 3 selected on an abnormal pass. It decides
     * whether success shows the tips dialog.
     */
    String rejectionSite;

    @Event({R.id.back_left, R.id.cancel_button, R.id.confirm_button})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.cancel_button:
                // intent still carries every extra, including path, so SignStartActivity restores
                // from it. Its onCreate picks the caller's label over the label composed here.
                intent.setClass(context, SignStartActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.confirm_button:
                // Disabled before the request so repeated taps can't submit twice. It is
                // re-enabled on error or on a response other than "1".
                confirmButton.setEnabled(false);
                submit();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        intent = SignEndActivity.this.getIntent();
        signPath = SignEndActivity.this.getIntent().getStringExtra("path");
        String url = String.format("file://%s", signPath);
        Bundle bundle = intent.getExtras();
        // Without extras all order fields stay null, and the text views are set to null.
        if (bundle != null) {
            finishFlag = bundle.getString("finish");
            exceptionFlag = SignEndActivity.this.getIntent().getStringExtra("exception");
            remark = SignEndActivity.this.getIntent().getStringExtra("remark");
            orderType = SignEndActivity.this.getIntent().getStringExtra("ordType");
            guestName = SignEndActivity.this.getIntent().getStringExtra("ordGuestname");
            guestAddress = SignEndActivity.this.getIntent().getStringExtra("ordGuestaddress");
            goodsName = SignEndActivity.this.getIntent().getStringExtra("ordGoodsname");
            orderNo = SignEndActivity.this.getIntent().getStringExtra("ordNo");

            recId = bundle.getString("recId");
            abnormalLabel = bundle.getString("abnormalLabel");
            returnRemark = bundle.getString("returnRemark");
            origins = bundle.getString("origins");

            // This extra is absent unless tag 3 was picked, because SignStartActivity removes it
            // on every confirm before re-adding it.
            rejectionSite = bundle.getString("REJECTION_SITE");
        }
        ImageUtils.withUrlInfoImage(context, url, signImageView);
        orderNoView.setText(orderNo);
        guestNameView.setText(guestName);
        guestAddressView.setText(guestAddress);
        goodsNameView.setText(goodsName);
        orderTypeView.setText(orderType);
        // The label depends only on finishFlag being exactly "1"; "0" and null both give the
        // unfinished text.
        finishedView.setText("1".equals(finishFlag) ? "已完成" : "未完成");

        // Any non-empty remark switches the row to a description. The normal branch of
        // SignStartActivity removes remark, so a normal pass lands in the else branch.
        if (StringUtils.isNotEmpty(remark)) {
            exceptionRemarkView.setText(remark);
            exceptionTextView.setText("异常描述");
        } else {
            exceptionTextView.setText("是否异常");
            exceptionRemarkView.setText("无异常");
        }
        // Keeps the first 16 characters of DateUtils.getCurr(). A shorter string would throw
        // StringIndexOutOfBoundsException.
        signTimeView.setText(DateUtils.getCurr().substring(0, 16));
        titleView.setText("确认签收");
    }

    /**
     * 提交签收
     */
    public void submit() {
        RequestParams params = new RequestParams();
        // Sends the result of PicConvertUtil.scale for the saved file, not the path itself.
        params.addBodyParameter("signImg", PicConvertUtil.scale(signPath, context));
        params.addBodyParameter("orderId", recId);
        // The flags become "true"/"false" strings. For example, finishFlag "1" gives hasInstall
        // true, while "0" or null gives false.
        params.addBodyParameter("hasInstall", "1".equals(finishFlag) ? "true" : "false");
        params.addBodyParameter("hasDamaged", "1".equals(exceptionFlag) ? "true" : "false");
        // On a normal pass remark is null, because SignStartActivity removed that extra.
        params.addBodyParameter("feedback", remark);
        params.addBodyParameter("from", AppUrls.apiVersion);
        // token, progressDialog, context and activity are inherited from BaseActivity and are not
        // declared in this class.
        params.addBodyParameter("token", token);
        params.addBodyParameter("abnormalLabel", abnormalLabel); // 异常标签
        params.addBodyParameter("returnRemark", returnRemark);
        params.addBodyParameter("origins", origins);

        HBXHttpClient.post(AppUrls.API_ORDER_CUSTOMER_FINISH, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException e) {
                super.onCancelled(e);
            }

            @Override
            public void onError(Throwable e, boolean isOnCallback) {
                super.onError(e, isOnCallback);
                // The dialog shown in onStart is dismissed here and in onSuccess.
                CustomProgressDialog.dismissDialog(progressDialog);
                confirmButton.setEnabled(true);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                CustomProgressDialog.dismissDialog(progressDialog);
                // Branches on the code string. "1" is success, "-1" opens the login screen, and
                // any other code shows the server's message.
                ResponseData data = JSON.parseObject(s, ResponseData.class);
                if ("1".equals(data.getCode())) {
                    if ("1".equals(rejectionSite)) {
                        Dialog dialog = CustomProgressDialog.getTipsDialog(context, "温馨提示", "现场拒收的订单，默认返回提货物流。如提货物流拒收，请即时联系下单方确认，避免给您造成经济损失。");
                        // The lookup is on the dialog, so R.id.confirm_button here is the dialog's
                        // own button, not this screen's confirmButton. finish runs only when that
                        // button is pressed.
                        dialog.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        dialog.show();
                    } else {
                        OtherUtils.showShortToastInAnyThread(activity, "签收完成");
                        // Without a rejection-site flag the screen closes straight after the
                        // toast.
                        finish();
                    }
                } else if ("-1".equals(data.getCode())) {
                    confirmButton.setEnabled(true);
                    // A fresh intent drops the order extras. This screen stays open behind the
                    // login page, with the button enabled again.
                    intent = new Intent();
                    intent.setClass(context, PasswordLoginActivity.class);
                    startActivity(intent);
                } else {
                    OtherUtils.showShortToastInAnyThread(activity, data.getMsg());
                    confirmButton.setEnabled(true);
                }
            }
        }, true);
    }
}
