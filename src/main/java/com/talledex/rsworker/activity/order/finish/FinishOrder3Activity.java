/*
 * Collects the return-shipment proof for an order and submits it. The proof is a logistics company
 * picked from a server-loaded dropdown, a waybill number, a grid of proof photos (a placeholder
 * tile keeps the grid below three photos), and one waybill photo. Camera, gallery and multi-picker
 * results arrive in onActivityResult keyed by request code. Each result updates selectedItems,
 * which is mirrored into the grid adapter, and is uploaded at once; successful uploads record
 * server URIs in uploadedImages or waybillImage. submitFinishOrder then maps the grid's local
 * paths to those URIs and posts everything. The finish button is disabled while a submission is
 * pending and re-enabled on most failure paths.
 */
package com.talledex.rsworker.activity.order.finish;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talledex.rsworker.AppUrls;
import com.talledex.rsworker.R;
import com.talledex.rsworker.adapter.DropdownArrayAdapter;
import com.talledex.rsworker.adapter.ImagePickerAdapter;
import com.talledex.rsworker.activity.base.BaseActivity;
import com.talledex.rsworker.activity.user.PasswordLoginActivity;
import com.talledex.rsworker.constant.ImageTypes;
import com.talledex.rsworker.model.common.ImageModel;
import com.talledex.rsworker.model.common.ResponseData;
import com.talledex.rsworker.model.order.Trunk;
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
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.Util;
import com.pizidea.imagepicker.bean.ImageItem;
import com.pizidea.imagepicker.views.ImagePickerView;
import com.pizidea.imagepicker.views.ImagesGridActivity;
import com.pizidea.imagepicker.views.PreviewDelActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.finish_order3_layout)
public class FinishOrder3Activity extends BaseActivity {

    /**
     * Handles the back button, the waybill photo tile, the finish button and the two example
     * screens; the finish case validates the company before handing off to submitFinishOrder.
     */
    @Event(value = {R.id.back_left, R.id.add_return_img, R.id.finish_order_button,R.id.examples,R.id.examples1})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back_left:
                this.finish();
                break;
            case R.id.add_return_img:
                // Without camera permission no popup opens; request code 95 is matched in
                // onRequestPermissionsResult, and the user has to tap again after granting.
                if (PermissionUtil.hasPermission(activity, Manifest.permission.CAMERA)) {
                    // Passing add_return_img makes PhotoOptionListener use request codes
                    // 1005/1006, so the photo becomes the waybill image rather than a grid proof
                    // photo.
                    uploadPop = new UploadImagePOP(activity, new PhotoOptionListener(R.id.add_return_img));
                    // The anchor view is looked up in contentView, the separately inflated copy of
                    // the layout created in onCreate.
                    uploadPop.showAtLocation((View) contentView.findViewById(R.id.finish_order), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.CAMERA }, 95);
                }
                break;
            case R.id.finish_order_button:
                String returnTrunk = logisticsAutoComplete.getText().toString().trim();
                if (StringUtils.isEmpty(returnTrunk)) {
                    // Re-enabled before returning so the user can retry after fixing the input.
                    finishButton.setEnabled(true);
                    OtherUtils.showShortToastInAnyThread(this, "请输入返货物流公司");
                    return;
                }
                // The check runs only when the order named a required company, and it compares the
                // trimmed text exactly. A required "ABC" and an input of "ABC " pass without a
                // dialog, but "abc" triggers it.
                if (StringUtils.isNotEmpty(returnLogisticsName) && !returnTrunk.equals(returnLogisticsName)) {
                    // Submission goes ahead only from the dialog's confirm button; closing the
                    // dialog any other way submits nothing.
                    Dialog confirmDialog = CustomProgressDialog.getConfirmDialog(context, "返货信息有误","您选择的返货物流与下单方要求不符，返货错误将给您造成经济损失。如您确认返货信息物流，请继续提交。");
                    Button confirmButton = confirmDialog.findViewById(R.id.confirm_button);
                    confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Disabled before submitting so repeated taps cannot post twice;
                            // submitFinishOrder and its callbacks re-enable it on validation
                            // failures, errors and non-success codes.
                            finishButton.setEnabled(false);
                            submitFinishOrder();
                            confirmDialog.dismiss();
                        }
                    });
                    confirmDialog.show();
                } else {
                    finishButton.setEnabled(false);
                    submitFinishOrder();
                }

                break;
            // Both example screens are started without extras.
            case R.id.examples:
                intent =new Intent();
                intent.setClass(context, ExamplesActivity.class);
                startActivity(intent);
                break;
            case R.id.examples1:
                intent =new Intent();
                intent.setClass(context, Examples1Activity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Shows the waybill photo taken or picked with codes 1005/1006, not a grid photo.
     */
    @ViewInject(R.id.add_return_img)
    SmartImageView returnImageView;

    @ViewInject(R.id.trunk_no)
    EditText trunkNoInput;

    @ViewInject(R.id.title)
    TextView titleView;

    @ViewInject(R.id.finish_order_button)
    Button finishButton;

    @ViewInject(R.id.auto_complete)
    AutoCompleteTextView logisticsAutoComplete;

    @ViewInject(R.id.gridview1)
    ImagePickerView imageGrid;

    /**
     * Holds the most recently created popup; PhotoOptionListener dismisses it through this field.
     */
    private UploadImagePOP uploadPop;
    /**
     * Used only to find the popup anchor view; it is not the layout on screen.
     */
    View contentView;
    /**
     * Launches camera and gallery intents and remembers the current photo path, which is read back
     * in onActivityResult.
     */
    private CapturePhoto capturePhoto;
    /**
     * Overwritten by each camera or gallery result, for grid and waybill photos alike.
     */
    private String photoPath;
    private List<Trunk> trunks;
    /**
     * recId is sent as orderId; returnLogisticsName is the company the order requires, and a null
     * or empty value disables the mismatch dialog.
     */
    String ordNo, recId, returnLogisticsName;
    /**
     * The placeholder tile, named "add" with path "add"; the same instance is removed and
     * re-added, and taps recognise it by name.
     */
    ImageItem addItem;
    //上传成功的图片list
    List<ImageModel> uploadedImages = new ArrayList<>();
    /**
     * Scratch list rebuilt before each preview launch.
     */
    List<String> imagePaths = new ArrayList<>();
    /**
     * Grid contents in display order, with real photos first and the placeholder last while there
     * are fewer than three photos; every change is copied into imageAdapter.
     */
    List<ImageItem> selectedItems = new ArrayList<>();
    ImagePickerAdapter imageAdapter;
    /**
     * Server URI of the waybill photo, null until an upload with code 1005 or 1006 succeeds;
     * submit requires it.
     */
    String waybillImage;

    /**
     * 获取物流公司
     */
    public void getTrunk() {
        // The company list request carries no parameters.
        RequestParams params = new RequestParams();
        HBXHttpClient.post(AppUrls.API_GET_LOGISTICS_COMPANY_LIST, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException e) {
                super.onCancelled(e);
            }

            @Override
            public void onError(Throwable t, boolean isOnCallback) {
                super.onError(t, isOnCallback);
                // The dialog shown in onStart is closed here and in onSuccess, but not in
                // onCancelled.
                CustomProgressDialog.dismissDialog(progressDialog);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                CustomProgressDialog.dismissDialog(progressDialog);
                ResponseData jsonResult = JSON.parseObject(s, ResponseData.class);
                // Only code "1" fills the dropdown; on any other code it stays empty and the user
                // can still type a company freely.
                if ("1".equals(jsonResult.getCode())) {
                    trunks = JSONObject.parseArray(jsonResult.getData(), Trunk.class);
                    ArrayList<String> strings = new ArrayList<>();
                    for (Trunk t : trunks) {
                        // Only the company names are shown, in server order; the rest of each
                        // Trunk stays in trunks.
                        strings.add(t.getLcName());
                    }
                    DropdownArrayAdapter<String> logisticsAdapter = new DropdownArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line,strings);
                    logisticsAutoComplete.setAdapter(logisticsAdapter);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

        }, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("上传返货凭证");
        // Missing extras leave these null; a null recId is still sent as orderId.
        ordNo = getIntent().getStringExtra("ordNo");
        recId = getIntent().getStringExtra("recId");
        returnLogisticsName = getIntent().getStringExtra("ordReturnLogisticsname");
        capturePhoto = new CapturePhoto(this);
        // Only the name and path "add" identify the placeholder; the zero third argument is not
        // read anywhere in this code.
        addItem = new ImageItem("add", "add", 0l);
        contentView = View.inflate(this, R.layout.finish_order3_layout, null);
        int windowWidth = getWindowManager().getDefaultDisplay().getWidth();
        // The adapter is given the screen width and five columns to size its tiles, matching
        // setColumnNumber below.
        imageAdapter = new ImagePickerAdapter(context, windowWidth,5);
        imageGrid.setAdapter(imageAdapter);
        imageGrid.setColumnNumber(5);
        // position indexes selectedItems directly, which works because the adapter is always
        // rebuilt from that list.
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                //判断是否是“添加照片”
                if ("add".equals(selectedItems.get(position).name)) {
                    // Source id 0 routes results to the grid codes 1, 2 or 1434.
                    if (PermissionUtil.hasPermission(activity, Manifest.permission.CAMERA)) {
                        uploadPop = new UploadImagePOP(activity, new PhotoOptionListener(0));
                        uploadPop.showAtLocation((View) contentView.findViewById(R.id.finish_order), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    } else {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 95);
                    }
                } else {
                    // Collects only real photo paths. Since the placeholder is always last, a
                    // photo's grid position equals its index here, so the preview opens on the
                    // tapped photo.
                    imagePaths.clear();
                    for(ImageItem item :selectedItems){
                        if (!"add".equals(item.name)) {
                            imagePaths.add(item.path);
                        }
                    }
                    Intent intent = new Intent(context, PreviewDelActivity.class);
                    intent.putExtra("images", (Serializable) imagePaths);
                    intent.putExtra("position", position);
                    // The preview returns the paths it kept under code 1002.
                    startActivityForResult(intent, 1002);
                }
            }
        });
        // The grid starts with only the placeholder, so the first tap opens the photo popup.
        selectedItems.add(addItem);
        imageAdapter.add(addItem);
        imageAdapter.notifyDataSetChanged();
        imageGrid.refreshDrawableState();
        //每个图片框的大小，使得左右上下留有边距
        int imageWidth = (getWindowManager().getDefaultDisplay().getWidth() - Util.dp2px(context, 52) )/ 5;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageWidth);
        // These margins are raw pixels, not dp.
        params.leftMargin = 32;
        params.topMargin = 32;
        params.bottomMargin = 32;
        returnImageView.setLayoutParams(params);
        // Loads the company dropdown once per creation of the screen.
        getTrunk();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 95 is handled here; a grant does nothing further and the user must tap again.
        if (requestCode == 95) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(activity, "你拒绝了权限，该功能不可用,可在应用设置里授权拍照哦", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving the grid and uploads unchanged.
        if (resultCode == RESULT_OK) {
            //选择图片
            if (requestCode == 1434) {
                List<ImageItem> images = AndroidImagePicker.getInstance().getSelectedImages();
                removeImageAdd();
                selectedItems.addAll(images);
                int selectSize = selectedItems.size();
                if (selectSize < 3 ) {
                    selectedItems.add(addItem);
                }
                imageAdapter.clear();
                imageAdapter.addAll(selectedItems);
                imageAdapter.notifyDataSetChanged();
                imageGrid.refreshDrawableState();
                uploadImages(images);
            } else if (requestCode == 1) {
                // Camera result for the grid; the path comes from capturePhoto because the camera
                // intent writes to a file it chose.
                photoPath = capturePhoto.getmCurrentPhotoPath();
                ImageItem imageItem = new ImageItem(photoPath, "", 0l);
                removeImageAdd();
                selectedItems.add(imageItem);
                int selectSize = selectedItems.size();
                if (selectSize < 3) {
                    selectedItems.add(addItem);
                }
                imageAdapter.clear();
                imageAdapter.addAll(selectedItems);
                imageAdapter.notifyDataSetChanged();
                imageGrid.refreshDrawableState();
                // 拍照返回
                uploadImage(photoPath, requestCode);
            } else if (requestCode == 2) {
                Uri originalUri = data.getData();
                // A gallery result without a URI is dropped before the grid is touched.
                if (null == originalUri) {
                    return;
                } else {
                    photoPath = PicConvertUtil.getPath(activity, originalUri);
                }
                ImageItem imageItem = new ImageItem(photoPath, "", 0l);
                removeImageAdd();
                selectedItems.add(imageItem);
                int selectSize = selectedItems.size();
                if (selectSize < 3) {
                    selectedItems.add(addItem);
                }
                imageAdapter.clear();
                imageAdapter.addAll(selectedItems);
                imageAdapter.notifyDataSetChanged();
                uploadImage(photoPath, requestCode);
            } else if (1002 == requestCode) {
                // The preview returns the kept paths; removeImages drops the rest.
                ArrayList<String> keptPaths = data.getStringArrayListExtra("images");
                removeImages(keptPaths);
            }else if (1005 == requestCode) {//拍照
                photoPath = capturePhoto.getmCurrentPhotoPath();
                uploadImage(photoPath, requestCode);
                ImageLoader.getInstance().displayImage(String.format("file://%s",photoPath), returnImageView, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build());
            }else if(1006 == requestCode){
                // Waybill photo from the gallery; the URI is resolved to a file path first,
                // because both the upload and the display need a path.
                Uri originalUri = data.getData();
                if (null == originalUri) {
                    return;
                } else {
                    photoPath = PicConvertUtil.getPath(activity, originalUri);
                }
                uploadImage(photoPath, requestCode);
                ImageLoader.getInstance().displayImage(String.format("file://%s",photoPath), returnImageView, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build());
            }
        }
    }

    /**
     * Drops the placeholder so new photos can be appended before it is re-added at the end.
     */
    public void removeImageAdd() {
        for (int i = 0; i < selectedItems.size(); i++) {
            if ("add".equals(selectedItems.get(i).name)) {
                selectedItems.remove(i);
            }
        }
    }

    /**
     * keptPaths holds the paths the preview screen kept. Items whose path is not in it are
     * dropped, including the placeholder, whose path "add" never matches. The placeholder is then
     * re-added while fewer than 3 remain. When the counts are equal, nothing is rebuilt.
     */
    public void removeImages(List<String> keptPaths) {
        int keptSize = keptPaths.size(), selectSize = selectedItems.size();
        // selectedItems counts the placeholder while keptPaths does not. Two photos plus the
        // placeholder (3) against two kept paths rebuilds anyway, while three photos with none
        // deleted (3 against 3) skips. Entries in uploadedImages are kept, but submit only looks
        // up paths still in the grid.
        if (keptSize != selectSize) {
            List<ImageItem> newDatas = new ArrayList<>();
            for(ImageItem item :selectedItems){
                if (keptPaths.contains(item.path)) {
                    newDatas.add(item);
                }
            }
            imageAdapter.clear();
            selectedItems.clear();
            selectedItems.addAll(newDatas);
            imageAdapter.addAll(selectedItems);
            if (selectedItems.size() < 3) {
                selectedItems.add(addItem);
                imageAdapter.add(addItem);
            }
            imageAdapter.notifyDataSetChanged();
            imageGrid.refreshDrawableState();
        }
    }

    public void submitFinishOrder() {
        // Checked before any field validation; on failure the button is re-enabled.
        if (!isNetworkConnected(this)) {
            finishButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请检查网络");
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("orderId", recId);
        // Unlike the check in getEvent, this value is sent untrimmed.
        String logistic = logisticsAutoComplete.getText().toString();
        String logisticsCode =trunkNoInput.getText().toString();

        if (StringUtils.isEmpty(logistic)) {
            finishButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请输入返货物流");
            return;
        }
        if (StringUtils.isEmpty(logisticsCode)) {
            finishButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请输入返货物流单号");
            return;
        }
        params.addBodyParameter("from", AppUrls.apiVersion);
        // token is not set in this class; it comes from the base activity.
        params.addBodyParameter("token", token);
        params.addBodyParameter("returnLogisticsname", logistic);
        params.addBodyParameter("returnLogisticsno", logisticsCode);
        StringBuffer returnImgs = new StringBuffer();
        // Walks the grid in order and appends the server URI of the first upload record whose
        // local path matches. The placeholder's "add" path never matches, and photos whose upload
        // failed or has not finished are skipped. For photos A and B where only A was uploaded as
        // u1, the result is "u1".
        for(int i = 0; i < selectedItems.size(); i++){

            String path = selectedItems.get(i).path;
            for (ImageModel item : uploadedImages){
                if (path.equals(item.getOldUri())) {
                    if (returnImgs.length() > 0) {
                        returnImgs.append(",");
                    }
                    returnImgs.append(item.getNewUri());
                    break;
                }
            }
        }
        // At least one uploaded proof photo is required.
        if (StringUtils.isEmpty(returnImgs.toString())) {
            finishButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请上传返货凭证");
            return;
        }
        // The waybill photo must also have uploaded successfully.
        if(StringUtils.isEmpty(waybillImage)){
            finishButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请上传物流运单照片");
            return;
        }
        params.addBodyParameter("ordReturnImgs", returnImgs.toString());
        params.addBodyParameter("ordReturnWaybill", waybillImage);
        HBXHttpClient.post(AppUrls.API_ORDER_WORKER_RETURN_INFO, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException e) {
                super.onCancelled(e);
            }

            @Override
            public void onError(Throwable t, boolean isOnCallback) {
                // The button is re-enabled here, but not in onCancelled.
                finishButton.setEnabled(true);
                super.onError(t, isOnCallback);
                CustomProgressDialog.dismissDialog(progressDialog);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                CustomProgressDialog.dismissDialog(progressDialog);
                ResponseData jsonResult = JSON.parseObject(s, ResponseData.class);
                if ("1".equals(jsonResult.getCode())) {
                    OtherUtils.showShortToastInAnyThread(activity, "完工成功");
                    // On success the screen closes, so the button is left disabled.
                    finish();
                }else if ("-1".equals(jsonResult.getCode())) {
                    finishButton.setEnabled(true);
                    // A "-1" code sends the user to password login and keeps this screen open,
                    // with the button enabled again.
                    intent = new Intent();
                    intent.setClass(context, PasswordLoginActivity.class);
                    startActivity(intent);
                } else {
                    finishButton.setEnabled(true);
                    OtherUtils.showShortToastInAnyThread(activity, jsonResult.getMsg());
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

        }, true);
    }

    /**
     * 单个图片上传
     * @param imagePath
     * @param requestCode
     */
    public void uploadImage(final String imagePath, final int requestCode) {
        // An empty path, such as a gallery URI that could not be resolved, ends the call silently
        // with no upload.
        if (StringUtils.isEmpty(imagePath)) {
            return;
        }
        RequestParams params = new RequestParams();
        // A scaled copy is uploaded rather than the original file.
        params.addBodyParameter("file", PicConvertUtil.scale(imagePath, context));
        // Grid proof photos and waybill photos are uploaded with the same image type.
        params.addBodyParameter("imgType", ImageTypes.returnImage);
        HBXHttpClient.post(AppUrls.API_UPLOADIMG, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException e) {
                super.onCancelled(e);
            }

            @Override
            public void onError(Throwable t, boolean isOnCallback) {
                super.onError(t, isOnCallback);
                CustomProgressDialog.dismissDialog(progressDialog);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                CustomProgressDialog.dismissDialog(progressDialog);
                ResponseData jsonResult = JSON.parseObject(s, ResponseData.class);
                if ("1".equals(jsonResult.getCode())) {
                    // The request code picks the target: 1005/1006 replace waybillImage, so the
                    // latest success wins; any other code appends a record whose index is the
                    // current list size.
                    if (requestCode == 1005 || requestCode == 1006) {//上传的物流单照片
                        waybillImage = jsonResult.getData();
                    } else {
                        ImageModel model = new ImageModel(imagePath, jsonResult.getData(), uploadedImages.size());
                        uploadedImages.add(model);
                    }

                }else if ("-1".equals(jsonResult.getCode())) {
                    // Same as on submit: a "-1" code opens password login, and the photo stays
                    // unrecorded.
                    intent = new Intent();
                    intent.setClass(context, PasswordLoginActivity.class);
                    startActivity(intent);
                } else {
                    OtherUtils.showShortToastInAnyThread(activity, jsonResult.getMsg());
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                progressDialog.show();
            }

        }, true);
    }

    /**
     * 批量上传图片
     * @param items
     */
    public void uploadImages(final List<ImageItem> items) {
        // A null or empty selection sends nothing.
        if(items!=null && items.size()>0) {
            RequestParams params = new RequestParams();
            for (ImageItem image : items) {
                // One "file" part is added per image, in list order, and the response pairing
                // depends on that order.
                params.addBodyParameter("file", PicConvertUtil.scale(image.path, context));
            }
            params.addBodyParameter("imgType", ImageTypes.returnImage);
            HBXHttpClient.post(AppUrls.API_BATCH_UPLOADIMG, params, new HBXHttpCommonCallback<String>() {
                @Override
                public void onCancelled(Callback.CancelledException e) {
                    super.onCancelled(e);
                }

                @Override
                public void onError(Throwable t, boolean isOnCallback) {
                    super.onError(t, isOnCallback);
                    CustomProgressDialog.dismissDialog(progressDialog);
                    // On failure none of the batch is recorded, so those photos stay in the grid
                    // but are left out at submit.
                    OtherUtils.showShortToastInAnyThread(activity, "网络出错");
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                }

                @Override
                public void onSuccess(String s) {
                    super.onSuccess(s);
                    CustomProgressDialog.dismissDialog(progressDialog);
                    ResponseData jsonResult = JSON.parseObject(s, ResponseData.class);
                    if ("1".equals(jsonResult.getCode())) {
                        // The server returns comma-separated URIs that are paired with the request
                        // items by position. Extra URIs beyond items.size() are ignored; if fewer
                        // come back, the trailing items stay unmapped and are left out at submit.
                        String[] imageUris = jsonResult.getData().split(",");
                        for (int i = 0; i < imageUris.length; i++) {
                            if (i < items.size()) {
                                ImageModel model = new ImageModel(items.get(i).path, imageUris[i], uploadedImages.size());
                                uploadedImages.add(model);
                            }
                        }
                    } else {
                        OtherUtils.showShortToastInAnyThread(activity, jsonResult.getMsg());
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    progressDialog.show();
                }

            }, true);
        }
    }
/**
     * 弹出框
     * 拍照，从相册选取
     */
    class PhotoOptionListener implements View.OnClickListener {

        /**
         * add_return_img for the waybill tile, 0 for the grid placeholder; it selects the request
         * codes used below.
         */
        private int sourceViewId;

        PhotoOptionListener(int sourceViewId) {
            this.sourceViewId = sourceViewId;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_camera:
                    //1-打开相机
                    if (OtherUtils.getImageFileLocation() == null) {
                        OtherUtils.showShortToastInAnyThread(activity, "未检测到内存卡,无法拍照");
                        return;
                    } else {
                        // Code 1 feeds the grid and 1005 feeds the waybill; the first argument 1
                        // selects camera mode in capturePhoto.
                        int reqCode = 1;
                        if (sourceViewId == R.id.add_return_img) {
                            reqCode = 1005;
                        }
                        capturePhoto.dispatchTakePictureIntent(1, reqCode);
                    }
                    break;
                case R.id.tv_photo:
                    //2-打开图库
                    //判断是否是vivo/oppo手机，或者为返货凭证
                    if (OtherUtils.getVivoAndOppo() || sourceViewId==R.id.add_return_img) {
                        int reqCode = 2;
                        if (sourceViewId == R.id.add_return_img) {
                            // Code 1006 sends the picked image to the waybill tile, and code 2
                            // adds it to the grid.
                            reqCode = 1006;
                        }
                        capturePhoto.dispatchTakePictureIntent(2, reqCode);
                    } else {
                        intent = new Intent();
                        AndroidImagePicker.getInstance().setSelectMode(AndroidImagePicker.MODE_MULTI);
                        AndroidImagePicker.getInstance().setShouldShowCamera(false);
                        int reqCode = 1434;
                        // The limit keeps the grid at three photos at most: with only the
                        // placeholder, 3 − 1 + 1 = 3; with one photo plus the placeholder, 3 − 2 +
                        // 1 = 2.
                        AndroidImagePicker.getInstance().setSelectLimit(3 - selectedItems.size()+1);
                        intent.setClass(context, ImagesGridActivity.class);
                        startActivityForResult(intent, reqCode);
                    }
                    break;
                default:
                    // Clicks on other views return before the dismiss below, leaving the popup
                    // open.
                    return;
            }
            // Reached only after a camera or gallery option was launched.
            uploadPop.dismiss();
        }

    }

}
