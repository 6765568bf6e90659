/*
 * Lets a worker book a visit time for an order or, when dispatch is "0", report that booking
 * failed, with an optional photo as proof, and lists the order's earlier visit records. onCreate
 * reads the intent extras isPhone, recId, dispatch and isCall, chooses which sections show, and
 * calls loadReasons, which fills the two reason lists and then starts getRecord. The time picker
 * built in getEvent writes endDate, endAmpm and selectedTimeIndex, which submit reads later. The
 * photo flow runs through PhotoSourceListener, onActivityResult and uploadImage, and the server's
 * reply is kept in callProof for submit to send. submit expects the button to be disabled already;
 * each validation exit, error callback or non-success reply enables it again.
 */
package com.talledex.rsworker.activity.order;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talledex.rsworker.AppUrls;
import com.talledex.rsworker.R;
import com.talledex.rsworker.adapter.RecordAdapter;
import com.talledex.rsworker.activity.base.BaseActivity;
import com.talledex.rsworker.activity.user.PasswordLoginActivity;
import com.talledex.rsworker.constant.ImageTypes;
import com.talledex.rsworker.enums.DispatchFailType;
import com.talledex.rsworker.model.MyTime;
import com.talledex.rsworker.model.common.ResponseData;
import com.talledex.rsworker.model.common.SelectModel;
import com.talledex.rsworker.model.order.Record;
import com.talledex.rsworker.utils.DateUtils;
import com.talledex.rsworker.utils.OtherUtils;
import com.talledex.rsworker.utils.StringUtils;
import com.talledex.rsworker.utils.http.HBXHttpClient;
import com.talledex.rsworker.utils.http.HBXHttpCommonCallback;
import com.talledex.rsworker.utils.permission.PermissionUtil;
import com.talledex.rsworker.views.CustomProgressDialog;
import com.talledex.rsworker.views.uploadImg.CapturePhoto;
import com.talledex.rsworker.views.uploadImg.PicConvertUtil;
import com.talledex.rsworker.views.uploadImg.SmartImageView;
import com.talledex.rsworker.views.uploadImg.UploadImagePOP;
import com.itheima.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 预约顾客
 */
@ContentView(R.layout.appointment_layout)
public class AppointmentActivity extends BaseActivity {
    /**
     * A second, detached inflation of the same layout, made in onCreate; the photo popup uses its
     * appointment view only as the anchor for showAtLocation.
     */
    View inflatedView;
    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.appointment_time)
    private EditText appointmentTime;

    @ViewInject(R.id.select_reason)
    private EditText selectReason;

    @ViewInject(R.id.select_yanqi_reason)
    EditText selectYanqiReason;

    @ViewInject(R.id.edit_reason)
    private EditText editReason;

    @ViewInject(R.id.appointment_success)
    private LinearLayout appointmentSuccess;
    @ViewInject(R.id.reason_layout)
    private LinearLayout reasonLayout;

    @ViewInject(R.id.appointment_switch)
    Switch appointmentSwitch;

    /**
     * Intent extra "isPhone". The value "1" hides the photo section, and a successful booking
     * sends this value as isPhone.
     */
    private String isPhone;

    // 上门记录id
    String recordId;

    // 派单状态
    String dispatch;

    /**
     * Hidden container for the visit records. getRecord shows it once at least one record arrives
     * and never hides it again.
     */
    @ViewInject(R.id.dispatch_history)
    LinearLayout dispatchHistory;
    /**
     * Intent extra "isCall". It is sent under the isPhone key, but only when reporting a failed
     * booking.
     */
    String isCall;

    /**
     * Shared remark row whose label changes with context: the rebooking reason when dispatch is
     * "2", the problem description on failure, and the delay reason for dispatch "1" with a late
     * date. editReason's text is sent as remark in every case.
     */
    @ViewInject(R.id.remark_layout)
    RelativeLayout remarkLayout;
    @ViewInject(R.id.remark_label)
    TextView remarkLabel;

    /**
     * Wraps the records list itself, so getRecord refills records in place and only has to notify
     * the adapter.
     */
    RecordAdapter adapter;

    // 选择的时间索引
    int selectedTimeIndex;

    // 上门记录
    @ViewInject(R.id.listview)
    RecyclerView listView;

    // 切换预约成功和失败
    @ViewInject(R.id.switch_layout)
    RelativeLayout switchLayout;

    // 预约成功和失败
    @ViewInject(R.id.appointmentStatus)
    TextView appointmentStatus;


    // 上午、下午、晚上
    String endAmpm;
    // 预约日期
    String endDate;

    /**
     * Delay-reason row. It shows only when the accepted picker position is above 5 and dispatch is
     * not "2".
     */
    @ViewInject(R.id.rl_yanqi)
    RelativeLayout yanqiLayout;

    @ViewInject(R.id.appointment_button)
    TextView appointmentButton;

    /**
     * Options for the failure and delay reason dialogs. loadReasons appends to them without
     * clearing, so it relies on running once from onCreate.
     */
    ArrayList<SelectModel> appointmentReasons = new ArrayList<>();
    ArrayList<SelectModel> delayReasons = new ArrayList<>();

    ArrayList<Record> records = new ArrayList<>();

    @ViewInject(R.id.ll_img)
    LinearLayout imgLayout;


    // ***********************************图片  start
    private UploadImagePOP uploadPop;
    private CapturePhoto capturePhoto;
    @ViewInject(R.id.select_img)
    SmartImageView selectImage;
    /**
     * Data from the last successful upload reply. It stays null until an upload succeeds, and
     * submit sends whatever it holds.
     */
    private String callProof;
    /**
     * Click handler for the photo popup. It maps the clicked view to source 2 for the album or 1
     * for the camera and hands that to capturePhoto; onActivityResult treats request codes 1 and 2
     * as these same sources. The constructor value is overwritten on each handled click, and
     * clicks on any other view return early.
     */
    class PhotoSourceListener implements View.OnClickListener {
        private int source;
        PhotoSourceListener(int source) {
            this.source = source;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_photo:
                    //相册
                    source = 2;
                    break;
                case R.id.tv_camera:
                    // Camera capture needs a file location. Without one, a toast is shown, the
                    // popup stays open and no capture is started.
                    if (OtherUtils.getImageFileLocation() == null) {
                        OtherUtils.showShortToastInAnyThread(activity, "未检测到内存卡,无法拍照");
                        return;
                    }
                    //拍照
                    source = 1;
                    break;
                default:
                    return;
            }
            // The source goes in as both arguments. The popup is dismissed only after a capture
            // has been started.
            capturePhoto.dispatchTakePictureIntent(source, source);
            uploadPop.dismiss();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored. Code 1 uses the path capturePhoto recorded
        // for the camera shot, and code 2 turns the album Uri into a file path. In both cases the
        // upload starts before the local preview is shown, and the preview does not wait for the
        // upload to succeed.
        if (resultCode == RESULT_OK) {
            String sourcePath;
            if (requestCode == 1) {
                sourcePath = capturePhoto.getmCurrentPhotoPath();
                uploadImage(sourcePath, requestCode);
                ImageLoader.getInstance().displayImage(String.format("file://%s", sourcePath), selectImage, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build());
            } else if (requestCode == 2) {
                Uri selectedImage = data.getData();
                // An album result that carries no Uri is dropped before any upload.
                if( null == selectedImage ){
                    return ;
                }
                sourcePath = PicConvertUtil.getPath(activity, selectedImage);
                uploadImage(sourcePath, requestCode);
                ImageLoader.getInstance().displayImage(String.format("file://%s", sourcePath), selectImage, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build());
            }
        }
    }
    /***************************************************图片上传  End*********************************************************/

    private void loadReasons(){
        // Adds one SelectModel per string-array entry, in array order.
        for(String s : getResources().getStringArray(R.array.appointment_reason_data)){
            appointmentReasons.add(new SelectModel(s));
        }
        for(String s : getResources().getStringArray(R.array.delay_reason)){
            delayReasons.add(new SelectModel(s));
        }

        // Chained here so the record request starts after the lists are filled. It needs recordId,
        // which onCreate reads before calling loadReasons.
        getRecord();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All four extras are compared as strings with "literal".equals, so a missing extra is
        // null and falls to the else branches below.
        isPhone = getIntent().getStringExtra("isPhone");
        recordId = getIntent().getStringExtra("recId");
        dispatch = getIntent().getStringExtra("dispatch");
        isCall = getIntent().getStringExtra("isCall");

        // dispatch "2" retitles the screen and shows the remark row, with a label and hint asking
        // for the rebooking reason.
        if ("2".equals(dispatch)) {
            title.setText("另约");

            // 另约要填写原因
            remarkLayout.setVisibility(View.VISIBLE);
            remarkLabel.setText("改约原因");
            editReason.setHint("请填写真实的改约原因");
        } else {
            title.setText("预约顾客");
        }

        inflatedView = View.inflate(this, R.layout.appointment_layout, null);


        // Must exist before any photo click, because PhotoSourceListener and onActivityResult both
        // use it.
        capturePhoto = new CapturePhoto(this);

        // 只有 dispatch 为 0 时，才有预约失败选项
        if ("0".equals(dispatch)) {
            switchLayout.setVisibility(View.VISIBLE);

            // 预约失败和预约成功切换
            appointmentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Checked means failure: the date section hides, the failure-reason row shows
                    // and the remark row becomes the problem description. Unchecking reverses this
                    // and hides the remark row again.
                    if (isChecked) {
                        appointmentSuccess.setVisibility(View.GONE);
                        reasonLayout.setVisibility(View.VISIBLE);
                        appointmentStatus.setText("预约失败");

                        remarkLayout.setVisibility(View.VISIBLE);
                        remarkLabel.setText("问题描述");
                    } else {
                        appointmentSuccess.setVisibility(View.VISIBLE);
                        reasonLayout.setVisibility(View.GONE);
                        appointmentStatus.setText("预约成功");

                        remarkLayout.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            // The switch cannot be reached here, but submit still branches on
            // appointmentSwitch.isChecked().
            switchLayout.setVisibility(View.GONE);
        }

        adapter = new RecordAdapter(this, records);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        listView.setLayoutManager(manager);
        listView.setAdapter(adapter);

        loadReasons();

        // Any isPhone other than "1", including a missing extra, shows the photo-proof section.
        if (!"1".equals(isPhone)) {
            imgLayout.setVisibility(View.VISIBLE);
        } else {
            imgLayout.setVisibility(View.GONE);
        }
    }

    /**
     * xUtils routes clicks on each listed view id to this method.
     */
    @Event({R.id.back_left, R.id.appointment_time, R.id.appointment_button, R.id.select_reason, R.id.select_img, R.id.select_yanqi_reason})
    private void getEvent(View view) {
        Dialog dialog;
        switch (view.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.appointment_button:
                // Disabled before submit so a second tap cannot send again. It stays off on
                // success because the screen then finishes.
                appointmentButton.setEnabled(false);
                submit();
                break;
            case R.id.select_reason:
                // The dialog is given selectReason, whose text submit reads as the failure reason;
                // the delay dialog below is given selectYanqiReason in the same way.
                dialog = CustomProgressDialog.getSelectDialog(context, appointmentReasons, false, selectReason);
                dialog.show();
                break;
            case R.id.select_yanqi_reason:
                dialog = CustomProgressDialog.getSelectDialog(context, delayReasons, false, selectYanqiReason);
                dialog.show();
                break;
            case R.id.appointment_time:
                // 选择时间
                final Dialog picker = CustomProgressDialog.showNewPicker(activity);

                // Items come from the picker's own data. Each slot button reads the wheel's
                // current position at the moment it is tapped, so the chosen date is whatever item
                // is current then.
                final WheelPicker timePicker = picker.findViewById(R.id.select_time);
                final List<MyTime> times = timePicker.getData();
                TextView timeMorning = picker.findViewById(R.id.time_1);
                TextView timeAfternoon = picker.findViewById(R.id.time_2);
                TextView timeEvening = picker.findViewById(R.id.time_3);

                // 上午
                timeMorning.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The morning slot is refused only when the chosen date equals
                        // DateUtils.getDay() and the hour is above 11. For example, at hour 12
                        // today's morning is refused, but tomorrow's morning is accepted.
                        MyTime time = times.get(timePicker.getCurrentItemPosition());

                        int currentHour = DateUtils.getHour();
                        // 12点以后只能选择下午和晚上
                        if (DateUtils.getDay().equals(time.getDate()) && currentHour > 11) {
                            OtherUtils.showShortToastInAnyThread(activity, "请选择当前时间之后的时间");
                        } else {
                            appointmentTime.setText(time.getDate() + " 上午");
                            // dispatch 为 2 时，不处理
                            if ("2".equals(dispatch)) {

                            } else {
                                // 所选日期索引大于 5 时，需要填写延期原因
                                if (timePicker.getCurrentItemPosition() > 5) {
                                    yanqiLayout.setVisibility(View.VISIBLE);

                                    // dispatch 为 1 时还要填写备注
                                    if ("1".equals(dispatch)) {
                                        remarkLayout.setVisibility(View.VISIBLE);
                                        remarkLabel.setText("延期原因");
                                    }
                                } else {
                                    yanqiLayout.setVisibility(View.GONE);

                                    remarkLayout.setVisibility(View.GONE);
                                }
                            }
                            // submit sends these three fields. They are written only when a slot
                            // is accepted, so a refused tap keeps the previous choice.
                            endDate = time.getDate();
                            endAmpm = "上午";
                            selectedTimeIndex = timePicker.getCurrentItemPosition();
                            picker.dismiss();
                        }
                    }
                });
                // 下午
                timeAfternoon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same flow as the morning button, but today's afternoon is refused only
                        // when the hour is above 16, for example at 17.
                        MyTime time = times.get(timePicker.getCurrentItemPosition());

                        // 16点以后只能选择晚上
                        int currentHour = DateUtils.getHour();
                        if (DateUtils.getDay().equals(time.getDate()) && currentHour > 16) {
                            OtherUtils.showShortToastInAnyThread(activity, "请选择当前时间之后的时间");
                        } else {
                            appointmentTime.setText(time.getDate() + " 下午");
                            // For dispatch "2" all delay handling is skipped, so the remark row
                            // set up in onCreate stays visible and the delay row is never shown.
                            if ("2".equals(dispatch)) {

                            } else {
                                // 所选日期索引大于 5 时，需要填写延期原因
                                if (timePicker.getCurrentItemPosition() > 5) {
                                    yanqiLayout.setVisibility(View.VISIBLE);

                                    // dispatch 为 1 时还要填写备注
                                    if ("1".equals(dispatch)) {
                                        remarkLayout.setVisibility(View.VISIBLE);
                                        remarkLabel.setText("延期原因");
                                    }
                                } else {
                                    yanqiLayout.setVisibility(View.GONE);

                                    remarkLayout.setVisibility(View.GONE);
                                }
                            }
                            endDate = time.getDate();
                            endAmpm = "下午";
                            selectedTimeIndex = timePicker.getCurrentItemPosition();
                            picker.dismiss();
                        }
                    }
                });
                // 晚上
                timeEvening.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Today's evening is refused only for hours above 21. At hour 21 itself,
                        // the evening slot is still accepted.
                        MyTime time = times.get(timePicker.getCurrentItemPosition());

                        // 21点以后不能选今天
                        int currentHour = DateUtils.getHour();
                        if (DateUtils.getDay().equals(time.getDate()) && currentHour > 21) {
                            OtherUtils.showShortToastInAnyThread(activity, "请选择当前时间之后的时间");
                        } else {
                            appointmentTime.setText(time.getDate() + " 晚上");
                            if ("2".equals(dispatch)) {

                            } else {
                                // 所选日期索引大于 5 时，需要填写延期原因
                                if (timePicker.getCurrentItemPosition() > 5) {
                                    yanqiLayout.setVisibility(View.VISIBLE);

                                    // dispatch 为 1 时还要填写备注
                                    if ("1".equals(dispatch)) {
                                        remarkLayout.setVisibility(View.VISIBLE);
                                        remarkLabel.setText("延期原因");
                                    }
                                } else {
                                    yanqiLayout.setVisibility(View.GONE);

                                    remarkLayout.setVisibility(View.GONE);
                                }
                            }
                            endDate = time.getDate();
                            endAmpm = "晚上";
                            selectedTimeIndex = timePicker.getCurrentItemPosition();
                            picker.dismiss();
                        }
                    }
                });
                // Listeners are attached before show. Each tap on the time field builds a new
                // dialog with new listeners.
                picker.show();
                break;
            case R.id.select_img:
                // Without camera permission, the tap only sends a request with code 95. The popup
                // does not open after the permission is granted, so the user has to tap again.
                if(!PermissionUtil.hasPermission(activity,Manifest.permission.CAMERA)){
                    //先判断有没有权限 ，没有就在这里进行权限的申请
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.CAMERA},95);
                } else {
                    // Each tap creates a new popup and stores it in uploadPop so
                    // PhotoSourceListener can dismiss it.
                    uploadPop = new UploadImagePOP(activity, new PhotoSourceListener(R.id.select_img));
                    // 显示窗口
                    uploadPop.showAtLocation((View) inflatedView.findViewById(R.id.appointment),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在底部显示
                }

                break;
        }
    }

    // 上门记录
    public void getRecord() {

        // Posts token and orderId. Code "1" parses the data string as a Record array and replaces
        // the list contents, "-1" opens the password login screen, and any other code shows the
        // server message.
        RequestParams params = new RequestParams();
        // 请求时间
        params.setConnectTimeout(30 * 1000);
        params.addBodyParameter("token", token);
        params.addBodyParameter("orderId", recordId);

        HBXHttpClient.post(AppUrls.API_FIND_APPOINTMENT_RECORD, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    ResponseData responseData = JSON.parseObject(result, ResponseData.class);
                    if ("1".equals(responseData.getCode())) {
                        String data = responseData.getData();
                        if (records != null) {
                            records.clear();
                        }
                        for (Record record : JSON.parseArray(data, Record.class)) {
                            records.add(record);
                        }
                        adapter.notifyDataSetChanged();

                        // 显示记录
                        if (records.size() > 0) {
                            dispatchHistory.setVisibility(View.VISIBLE);
                        }
                    } else if ("-1".equals(responseData.getCode())) {
                        intent = new Intent();
                        intent.setClass(context, PasswordLoginActivity.class);
                        startActivity(intent);
                    } else {
                        OtherUtils.showShortToastInAnyThread(activity, responseData.getMsg());
                    }
                } catch (Exception e) {
                    // Any exception while parsing or handling the reply closes the progress dialog
                    // and is shown as a network error.
                    CustomProgressDialog.dismissDialog(progressDialog);
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                CustomProgressDialog.dismissDialog(progressDialog);
                OtherUtils.showShortToastInAnyThread(activity, R.string.network_out);
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onStart() {
                // The progress dialog is shown only while the activity is not finishing; onSuccess
                // and onError both dismiss it.
                if (!activity.isFinishing()) {
                    progressDialog.show();
                }
            }
        }, true);
    }

    /**
     * Checks the network, validates fields according to the switch, builds one parameter set and
     * posts it to either the failure URL or the booking URL.
     */
    public void submit() {
        // 检查网络
        if (!isNetworkConnected(this)) {
            appointmentButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请检查网络");
            return;
        }

        String url;
        RequestParams params = new RequestParams();

        // 默认是预约顾客
        // 预约失败
        if (appointmentSwitch.isChecked()) {
            // Failure: a reason must be chosen. Its display text is mapped through
            // DispatchFailType.getValueByName, and isCall rather than isPhone is sent as isPhone.
            url = AppUrls.API_ORDER_WORKER_APPOINTMENT_FAIL;

            String selectReasonStr = selectReason.getText().toString();
            if (StringUtils.isEmpty(selectReasonStr)) {
                appointmentButton.setEnabled(true);
                OtherUtils.showShortToastInAnyThread(this, "请选择预约失败原因");
                return;
            }
            params.addBodyParameter("isPhone", isCall);
            // 失败原因
            params.addBodyParameter("dispatchFailType", DispatchFailType.getValueByName(selectReasonStr));
        } else {
            // Booking: a date must have been picked. The delay check uses selectedTimeIndex, which
            // stays 0 until a slot is accepted. For example, index 7 with an empty reason stops
            // here, while index 3 sends an empty delayReason.
            url = AppUrls.API_WORKER_ORDER_APPOINTMENT;

            if (StringUtils.isEmpty(endDate)) {
                appointmentButton.setEnabled(true);
                OtherUtils.showShortToastInAnyThread(this, "请选择上门时间");
                return;
            }

            params.addBodyParameter("isPhone", isPhone);
            params.addBodyParameter("endDate", endDate);
            params.addBodyParameter("endAmpm", endAmpm);
            if (StringUtils.isEmpty(selectYanqiReason.getText().toString()) && selectedTimeIndex > 5) {
                appointmentButton.setEnabled(true);
                OtherUtils.showShortToastInAnyThread(this, "请选择延期原因");
                return;
            }
            params.addBodyParameter("delayReason", selectedTimeIndex > 5 ? selectYanqiReason.getText().toString() : "");
        }
        // These fields are added in both branches. remark is the raw remark text even when its row
        // is hidden, and callProof is null if no upload has succeeded.
        params.setConnectTimeout(30 * 1000);
        params.addBodyParameter("token", token);
        params.addBodyParameter("from", "2");
        params.addBodyParameter("orderId", recordId);
        params.addBodyParameter("remark", editReason.getText().toString());
        params.addBodyParameter("callProof", callProof);

        HBXHttpClient.post(url, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    ResponseData responseData = JSON.parseObject(result, ResponseData.class);
                    // Only code "1" closes the screen. Every other outcome enables the button
                    // again so the user can retry.
                    if ("1".equals(responseData.getCode())) {
                        OtherUtils.showShortToastInAnyThread(activity, "操作成功");

                        finish();
                    } else if ("-1".equals(responseData.getCode())) {
                        appointmentButton.setEnabled(true);
                        intent = new Intent();
                        intent.setClass(context, PasswordLoginActivity.class);
                        startActivity(intent);
                    } else {
                        appointmentButton.setEnabled(true);
                        OtherUtils.showShortToastInAnyThread(activity, responseData.getMsg());
                    }
                } catch (Exception e) {
                    appointmentButton.setEnabled(true);
                    CustomProgressDialog.dismissDialog(progressDialog);
                    Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                appointmentButton.setEnabled(true);
                CustomProgressDialog.dismissDialog(progressDialog);
                OtherUtils.showShortToastInAnyThread(activity, R.string.network_out);
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onStart() {
                if (!activity.isFinishing()) {
                    progressDialog.show();
                }
            }
        }, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 95, the camera request from getEvent, is handled here. Granting does nothing
        // more, and refusing shows a hint.
        switch (requestCode) {
            case 95:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    Toast.makeText(activity, "你拒绝了权限，该功能不可用,可在应用设置里授权拍照哦", Toast.LENGTH_SHORT).show(); //用户拒绝权限 这个是禁止后提示
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // 上传图片
    public void uploadImage(String path, final int source) {
        // An empty path ends the method without a request or a message.
        if (StringUtils.isEmpty(path)) {
            return;
        }

        RequestParams params = new RequestParams();

        // The image is scaled by PicConvertUtil.scale before upload and tagged with the call-proof
        // image type.
        params.addBodyParameter("file", PicConvertUtil.scale(path, context));
        params.addBodyParameter("imgType", ImageTypes.CALL_PROOF);

        HBXHttpClient.post(AppUrls.API_UPLOADIMG, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(progressDialog);
                ResponseData responseData = JSON.parseObject(result, ResponseData.class);
                if ("1".equals(responseData.getCode())) {
                    // A successful reply's data replaces callProof, so submit sends the result of
                    // the latest successful upload.
                    callProof = responseData.getData();
                } else {
                    OtherUtils.showShortToastInAnyThread(activity, responseData.getMsg());
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors only close the progress dialog. The preview set in onActivityResult stays
                // on screen, and callProof keeps its previous value.
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(progressDialog);
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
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
        }, true);
    }
}
