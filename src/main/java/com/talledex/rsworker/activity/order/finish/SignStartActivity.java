/*
 * First step of the on-site sign-off: the worker records whether the job is finished and whether
 * anything went wrong, optionally with a remark and up to three abnormal tags. onCreate shows the
 * order details from the incoming intent and hides two of the tags for repair and install orders.
 * Confirm validates the choices, writes them as extras onto the same intent this screen received,
 * forwards that intent to SignActivity and finishes. SignEndActivity's cancel can restart this
 * screen with that enriched intent, so onCreate and the confirm branches restore or clear extras
 * left by an earlier pass.
 */
package com.talledex.rsworker.activity.order.finish;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talledex.rsworker.R;
import com.talledex.rsworker.activity.base.BaseActivity;
import com.talledex.rsworker.constant.AbnormalLabel;
import com.talledex.rsworker.enums.OrderType;
import com.talledex.rsworker.utils.OtherUtils;
import com.talledex.rsworker.utils.StringUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.sign_start_layout)
public class SignStartActivity extends BaseActivity {

    @ViewInject(R.id.title)
    TextView titleView;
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
    @ViewInject(R.id.abnormal_remark)
    EditText abnormalRemarkEdit;
    @ViewInject(R.id.exception_layout)
    RelativeLayout exceptionLayout;
    /**
     * radio_button1 to radio_button4 are finished, unfinished, abnormal and normal. getEvent keeps
     * each pair exclusive itself by unchecking the partner of the tapped button.
     */
    @ViewInject(R.id.radio_button1)
    RadioButton radioFinished;
    @ViewInject(R.id.radio_button2)
    RadioButton radioUnfinished;
    @ViewInject(R.id.radio_button3)
    RadioButton radioAbnormal;
    @ViewInject(R.id.radio_button4)
    RadioButton radioNormal;
    /**
     * Display text for the order type, copied from "ordType". orderTypeCode is read separately and
     * drives tag visibility.
     */
    String orderType;
    String orderTypeCode;
    String guestName;
    String guestAddress;
    String goodsName;
    String orderNo;

    // 异常标签
    @ViewInject(R.id.tag_1)
    TextView tag1View;
    @ViewInject(R.id.tag_2)
    TextView tag2View;
    @ViewInject(R.id.tag_3)
    TextView tag3View;
    // 异常标签是否选中
    boolean tag1Selected = false;
    /**
     * Each flag mirrors the tag's red or gray look. The flags are read only on an abnormal
     * confirm.
     */
    boolean tag2Selected = false;
    boolean tag3Selected = false;

    /**
     * Holds the caller's label, not the composed one. It becomes the prefix of the composed string
     * and is sent as-is on a normal pass.
     */
    String abnormalLabel;
    String returnRemark;
    String origins;

    @Event({R.id.back_left, R.id.radio_button1, R.id.radio_button2, R.id.radio_button3, R.id.radio_button4, R.id.confirm_button, R.id.tag_1, R.id.tag_2, R.id.tag_3})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.radio_button1:
                // Choosing finished re-enables the abnormal/normal pair that unfinished locked,
                // but leaves whichever of them is checked.
                radioUnfinished.setChecked(false);
                radioNormal.setEnabled(true);
                radioAbnormal.setEnabled(true);
                break;
            case R.id.radio_button2: // 未完成
                // Unfinished implies abnormal: abnormal is forced on, the pair is locked and the
                // remark area is shown, so a remark becomes mandatory at confirm.
                radioFinished.setChecked(false);
                radioNormal.setChecked(false);
                radioAbnormal.setChecked(true);
                radioNormal.setEnabled(false);
                radioAbnormal.setEnabled(false);
                exceptionLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.radio_button3: // 异常
                radioNormal.setChecked(false);
                exceptionLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.radio_button4: // 正常
                radioAbnormal.setChecked(false);
                // Hiding the area does not clear the typed remark or the tag flags. They are
                // simply not read on a normal pass.
                exceptionLayout.setVisibility(View.GONE);
                break;
            case R.id.confirm_button:
                String message;
                // Checks run in this order: the finish choice, the abnormal choice, then the
                // remark when abnormal. Each failure shows a toast and returns without navigating
                // or finishing.
                if (!radioFinished.isChecked() && !radioUnfinished.isChecked()) {
                    message = "请选择是否完成";
                    OtherUtils.showShortToastInAnyThread(this, message);
                    return;
                }
                if (!radioAbnormal.isChecked() && !radioNormal.isChecked()) {
                    message = "请选择是否异常";
                    OtherUtils.showShortToastInAnyThread(this, message);
                    return;
                }
                // This is written before the remark checks, so a rejected confirm leaves it set.
                // The next confirm overwrites it.
                intent.putExtra("finish", radioFinished.isChecked() ? "1" : "0");
                if (radioAbnormal.isChecked()) {
                    intent.putExtra("exception", "1");
                    String text = abnormalRemarkEdit.getText().toString();
                    if (StringUtils.isEmpty(text)) {
                        message = "请填写异常描述";
                        OtherUtils.showShortToastInAnyThread(this, message);
                        return;
                    }
                    // The length is String.length() in UTF-16 chars, so 50 Chinese characters pass
                    // and 51 are refused.
                    if (text.length() > 50) {
                        message = "异常描述最多能填写50个字";
                        OtherUtils.showShortToastInAnyThread(this, message);
                        return;
                    }

                    intent.putExtra("remark", text);

                    // 异常标签
                    StringBuffer abnormalLabels = new StringBuffer();
                    if (StringUtils.isNotEmpty(SignStartActivity.this.abnormalLabel)) {
                        abnormalLabels.append(SignStartActivity.this.abnormalLabel);
                        abnormalLabels.append(",");
                    }
                    if (tag1Selected) {
                        abnormalLabels.append(AbnormalLabel.PRODUCT_ABNORMAL);
                        abnormalLabels.append(",");
                    }
                    if (tag2Selected) {
                        abnormalLabels.append(AbnormalLabel.SEND_ONLY_NO_LOAD);
                        abnormalLabels.append(",");
                    }
                    // Cleared first, so a tag 3 choice from an earlier pass does not survive once
                    // tag 3 is off.
                    intent.removeExtra("REJECTION_SITE");
                    if (tag3Selected) {
                        abnormalLabels.append(AbnormalLabel.REJECTION_SITE);
                        intent.putExtra("REJECTION_SITE", "1"); // 现场拒收传REJECTION_SITE
                    }
                    // This replaces any incoming abnormalLabel extra; the normal branch puts the
                    // caller's value back.
                    intent.putExtra("abnormalLabel", abnormalLabels.toString());

                    intent.setClass(context, SignActivity.class);
                    startActivity(intent);
                } else {
                    intent.putExtra("exception", "0");
                    // An abnormal pass that came back through SignEndActivity's cancel left these.
                    intent.removeExtra("remark");
                    intent.removeExtra("REJECTION_SITE");
                    intent.putExtra("abnormalLabel", abnormalLabel);
                    intent.setClass(context, SignActivity.class);
                    startActivity(intent);
                }
                // This point is reached only after a forward navigation, because every validation
                // failure returned earlier.
                finish();
                break;
            case R.id.tag_1:
                // Each tap swaps both the background and the text colour, then flips the flag, so
                // the look and the flag stay paired.
                if (tag1Selected) {
                    tag1View.setBackgroundResource(R.drawable.shape_corner_5_gray);
                    tag1View.setTextColor(Color.parseColor("#888888"));
                } else {
                    tag1View.setBackgroundResource(R.drawable.shape_red_5_gray);
                    tag1View.setTextColor(Color.parseColor("#ff0000"));
                }
                tag1Selected = !tag1Selected;
                break;
            case R.id.tag_2:
                if (tag2Selected) {
                    tag2View.setBackgroundResource(R.drawable.shape_corner_5_gray);
                    tag2View.setTextColor(Color.parseColor("#888888"));
                } else {
                    tag2View.setBackgroundResource(R.drawable.shape_red_5_gray);
                    tag2View.setTextColor(Color.parseColor("#ff0000"));
                }
                tag2Selected = !tag2Selected;
                break;
            case R.id.tag_3:
                if (tag3Selected) {
                    tag3View.setBackgroundResource(R.drawable.shape_corner_5_gray);
                    tag3View.setTextColor(Color.parseColor("#888888"));
                } else {
                    tag3View.setBackgroundResource(R.drawable.shape_red_5_gray);
                    tag3View.setTextColor(Color.parseColor("#ff0000"));
                }
                tag3Selected = !tag3Selected;
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = SignStartActivity.this.getIntent();
        titleView.setText("在线签收");
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            orderType = SignStartActivity.this.getIntent().getStringExtra("ordType");
            guestName = SignStartActivity.this.getIntent().getStringExtra("ordGuestname");
            guestAddress = SignStartActivity.this.getIntent().getStringExtra("ordGuestaddress");
            goodsName = SignStartActivity.this.getIntent().getStringExtra("ordGoodsname");
            orderNo = SignStartActivity.this.getIntent().getStringExtra("ordNo");

            // A pass that came back through SignEndActivity's cancel finds its own labels under
            // "abnormalLabel"; the caller's label is kept under "callerAbnormalLabel".
            abnormalLabel = bundle.containsKey("callerAbnormalLabel") ? bundle.getString("callerAbnormalLabel") : bundle.getString("abnormalLabel");
            // Pinning the original value on the intent means later passes still find it, since the
            // same intent object travels through SignActivity and SignEndActivity.
            intent.putExtra("callerAbnormalLabel", abnormalLabel);
            returnRemark = bundle.getString("returnRemark");
            origins = bundle.getString("origins");

            // The lower-case "ordertype" key holds a code, separate from the "ordType" display
            // text read above.
            orderTypeCode = bundle.getString("ordertype");
        }
        orderNoView.setText(orderNo);
        guestNameView.setText(guestName);
        guestAddressView.setText(guestAddress);
        goodsNameView.setText(goodsName);
        orderTypeView.setText(orderType);

        // Hidden tags cannot be tapped, so for these order types tag2Selected and tag3Selected
        // stay false and REJECTION_SITE is never set.
        if (OrderType.REPAIR.getKey().equals(orderTypeCode) || OrderType.INSTALL.getKey().equals(orderTypeCode)) {
            tag2View.setVisibility(View.GONE); // 仅送货未卸货
            tag3View.setVisibility(View.GONE); // 现场拒收
        }
    }

}
