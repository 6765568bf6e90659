/*
 * Collects inspection photos and a remark for an order and submits them as an abnormal completion.
 * Photos come from the camera, the album or a multi-select picker, and each source returns through
 * onActivityResult under its own request code. Every new photo is uploaded at once, and the
 * server's reply is stored in uploadedImages against its local path. selectedImages drives the
 * grid and ends with the "add" placeholder while it holds fewer than five photos. submit maps each
 * remaining local path to its uploaded value, so photos deleted in the preview drop out because
 * only selectedImages is walked.
 */
package com.talledex.rsworker.activity.order.finish;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.talledex.rsworker.AppUrls;
import com.talledex.rsworker.R;
import com.talledex.rsworker.adapter.ImagePickerAdapter;
import com.talledex.rsworker.activity.base.BaseActivity2;
import com.talledex.rsworker.activity.user.PasswordLoginActivity;
import com.talledex.rsworker.constant.ImageTypes;
import com.talledex.rsworker.model.common.ImageModel;
import com.talledex.rsworker.model.common.ResponseData;
import com.talledex.rsworker.utils.OtherUtils;
import com.talledex.rsworker.utils.StringUtils;
import com.talledex.rsworker.utils.http.HBXCallback;
import com.talledex.rsworker.utils.http.HBXHttp;
import com.talledex.rsworker.utils.http.HBXHttpClient;
import com.talledex.rsworker.utils.http.HBXHttpCommonCallback;
import com.talledex.rsworker.utils.permission.PermissionUtil;
import com.talledex.rsworker.views.CustomProgressDialog;
import com.talledex.rsworker.views.uploadImg.CapturePhoto;
import com.talledex.rsworker.views.uploadImg.PicConvertUtil;
import com.talledex.rsworker.views.uploadImg.UploadImagePOP;
import com.pizidea.imagepicker.AndroidImagePicker;
import com.pizidea.imagepicker.bean.ImageItem;
import com.pizidea.imagepicker.views.ImagePickerView;
import com.pizidea.imagepicker.views.ImagesGridActivity;
import com.pizidea.imagepicker.views.PreviewDelActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.abnormal_finish_layout)
public class AbnormalFinishActivity extends BaseActivity2 {
    @ViewInject(R.id.title)
    TextView titleView;

    /**
     * A separately inflated copy of the layout, used only to look up the anchor view passed to
     * showAtLocation for the photo-source popup.
     */
    View contentView;

    /**
     * Order id taken from the launching intent's "recId" extra; submit sends it as orderId.
     */
    String recordId;

    ImagePickerAdapter imageAdapter;

    @ViewInject(R.id.gridview)
    ImagePickerView imagePickerView;

    /**
     * Placeholder cell recognised by the name "add". It is stripped from selectedImages and
     * re-appended after each change so that it always stays last.
     */
    ImageItem addItem;

    @ViewInject(R.id.finish_submit)
    TextView submitButton;

    @ViewInject(R.id.edit_text)
    EditText remarkEdit;

    /**
     * Builds the camera and album intents; after request code 1 it reports the path of the photo
     * just taken.
     */
    private CapturePhoto capturePhoto;
    private UploadImagePOP uploadPopup;
    /**
     * Path of the latest single photo from the camera or album, handed to uploadImage.
     */
    private String currentImagePath;

    /**
     * Grid contents in display order: the chosen photos, then addItem while there are fewer than
     * five photos.
     */
    List<ImageItem> selectedImages = new ArrayList<>();
    /**
     * 已上传到服务器的图片
     */
    List<ImageModel> uploadedImages = new ArrayList<>();

    /**
     * Paths of real photos, rebuilt on each grid tap and passed to the preview screen.
     */
    List<String> selectedPaths = new ArrayList<>();

    /**
     * Dispatches on the request code set by PickerClickListener or by the preview tap, and ignores
     * results other than RESULT_OK. Codes 1, 2 and 1433 add photos and start uploads, and 1002
     * applies deletions from the preview. Any other code returns without touching the grid.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1433) {
                // The picker singleton holds the batch just chosen, and only this batch is
                // uploaded, not photos already in the list.
                List<ImageItem> images = AndroidImagePicker.getInstance().getSelectedImages();
                selectedImages.addAll(images);
                // The placeholder is dropped before counting so it is re-added at the end only
                // while fewer than five photos remain. For example, three photos plus two picked
                // gives five, so no placeholder follows.
                removeImageAdd();
                if (selectedImages.size() < 5) {
                    selectedImages.add(addItem);
                }
                imageAdapter.clear();
                imageAdapter.addAll(selectedImages);
                imageAdapter.notifyDataSetChanged();
                imagePickerView.refreshDrawableState();
                //开始上传选择的图片
                uploadImages(images);
            } else {
                switch (requestCode) {
                    case 1://拍照
                        // For the camera, the path comes from CapturePhoto rather than from the
                        // returned intent.
                        currentImagePath = capturePhoto.getmCurrentPhotoPath();
                        ImageItem item = new ImageItem(currentImagePath, "", 0);
                        selectedImages.add(item);
                        removeImageAdd();
                        // Same placeholder rule as above: one photo is added, then addItem is
                        // re-appended only while the list is under five.
                        if (selectedImages.size() < 5) {
                            selectedImages.add(addItem);
                        }
                        break;
                    case 2://相册
                        // Album result: the image arrives as a content Uri and is resolved to a
                        // file path, and a missing Uri ends handling with no change.
                        Uri uri = data.getData();
                        if (uri == null) return;
                        currentImagePath = PicConvertUtil.getPath(activity, uri);
                        item = new ImageItem(currentImagePath, "", 0);
                        selectedImages.add(item);
                        removeImageAdd();
                        if (selectedImages.size() < 5) {
                            selectedImages.add(addItem);
                        }
                        break;
                    case 1002:
                        // PreviewDelActivity returns the paths still kept under "images". No
                        // upload follows, so this case returns before the shared refresh below.
                        ArrayList<String> keptPaths = data.getStringArrayListExtra("images");
                        removeImages(keptPaths);
                        return;
                    default:
                        return;
                }
                // Shared refresh, reached only through the break statements of codes 1 and 2. It
                // runs before the single-photo upload, which compresses the file because neither
                // code is 1008.
                imageAdapter.clear();
                imageAdapter.addAll(selectedImages);
                imageAdapter.notifyDataSetChanged();
                imagePickerView.refreshDrawableState();
                //开始上传图片
                uploadImage(currentImagePath, requestCode);
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("异常完工");
        recordId = getIntent().getStringExtra("recId");
        // The name "add" is the marker that every placeholder check compares against.
        addItem = new ImageItem("add", "add", 0);
        capturePhoto = new CapturePhoto(AbnormalFinishActivity.this);
        contentView = View.inflate(this, R.layout.abnormal_finish_layout, null);
        int windowWidth = getWindowManager().getDefaultDisplay().getWidth();
        imageAdapter = new ImagePickerAdapter(context, windowWidth, 5);
        imagePickerView.setAdapter(imageAdapter);
        imagePickerView.setColumnNumber(5);
        imagePickerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Cleared first so that repeated taps do not append the same paths twice.
                selectedPaths.clear();
                // The placeholder opens the camera/album popup, after the camera permission is
                // held. Request code 95 is matched in onRequestPermissionsResult.
                if ("add".equals(selectedImages.get(position).name)) {
                    //拍照

                    // 动态申请权限
                    if (PermissionUtil.hasPermission(AbnormalFinishActivity.this.activity, Manifest.permission.CAMERA)) {
                        uploadPopup = new UploadImagePOP(AbnormalFinishActivity.this.activity, new PickerClickListener(0));
                        uploadPopup.showAtLocation((View) contentView.findViewById(R.id.abnormal_finish),
                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    } else {
                        // 没有该权限，申请该权限
                        ActivityCompat.requestPermissions(AbnormalFinishActivity.this.activity,
                                new String[]{Manifest.permission.CAMERA}, 95);
                    }

                } else {

                    //跳转到预览
                    for (ImageItem imageItem : selectedImages) {
                        // The placeholder is left out, and because addItem is always last, the
                        // tapped grid position is also the photo's index in selectedPaths.
                        if (!"add".equals(imageItem.name)) {
                            selectedPaths.add(imageItem.path);
                        }
                    }
                    Intent intent = new Intent(context, PreviewDelActivity.class);
                    intent.putExtra("images", (Serializable) selectedPaths);
                    intent.putExtra("position", position);
                    // The preview reports the photos still kept under request code 1002.
                    startActivityForResult(intent, 1002);
                }
            }
        });
        // The grid starts out holding only the placeholder.
        selectedImages.add(addItem);
        imageAdapter.addAll(selectedImages);
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * 选择图片弹窗的点击处理：拍照或从相册选择
     */
    class PickerClickListener implements View.OnClickListener {

        /**
         * Replaced on every click with the code for the chosen source, so the constructor's value
         * is not the one onActivityResult receives.
         */
        private int requestCode;

        PickerClickListener(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public void onClick(View v) {
            // Buttons not handled here return before the dismiss at the end, which leaves the
            // popup open.
            switch (v.getId()) {
                case R.id.tv_camera:
                    // The camera needs an image file location; without one a toast is shown and
                    // the popup stays open.
                    if (OtherUtils.getImageFileLocation() == null) {
                        OtherUtils.showShortToastInAnyThread(AbnormalFinishActivity.this.activity, "未检测到内存卡,无法拍照");
                        return;
                    }
                    requestCode = 1;
                    capturePhoto.dispatchTakePictureIntent(1, requestCode);
                    break;
                // When OtherUtils.getVivoAndOppo() is true, the single-image album route (code 2)
                // is used; otherwise the multi-select picker (code 1433) opens.
                case R.id.tv_photo:
                    //打开相册
                    if (OtherUtils.getVivoAndOppo()) {
                        requestCode = 2;
                        capturePhoto.dispatchTakePictureIntent(2, requestCode);
                    } else {
                        intent = new Intent();
                        requestCode = 1433;
                        AndroidImagePicker.getInstance().setSelectMode(AndroidImagePicker.MODE_MULTI);
                        AndroidImagePicker.getInstance().setShouldShowCamera(false);//关闭图片选择界面的拍照功能
                        // The limit counts the placeholder. With two photos the list has three
                        // entries, so 5 - 3 + 1 = 3 more may be picked, reaching five.
                        AndroidImagePicker.getInstance().setSelectLimit(5 - selectedImages.size() + 1);//最多5张，列表中含一个添加项
                        intent.setClass(context, ImagesGridActivity.class);
                        startActivityForResult(intent, requestCode);
                    }
                    break;
                default:
                    return;
            }
            uploadPopup.dismiss();
        }
    }

    /**
     * The button is disabled before the request so that a second tap cannot post twice. submit
     * re-enables it on every failure path and finishes the activity on success.
     */
    @Event(value = {R.id.back_left, R.id.finish_submit})
    private void getEvent(View v) {
        switch (v.getId()) {
            case R.id.back_left:
                AbnormalFinishActivity.this.finish();
                break;
            case R.id.finish_submit:
                submitButton.setEnabled(false);
                submit();
                break;
        }
    }

    /**
     * Code 95 is the camera permission request from the grid tap. When it is granted, the popup is
     * shown just as if the permission had been held; otherwise only a toast appears. Other codes
     * go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 95:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    uploadPopup = new UploadImagePOP(AbnormalFinishActivity.this.activity, new PickerClickListener(0));
                    uploadPopup.showAtLocation((View) contentView.findViewById(R.id.abnormal_finish),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    // 没有获取到权限，做特殊处理
                    Toast.makeText(AbnormalFinishActivity.this.activity, "你拒绝了权限，该功能不可用,可在应用设置里授权拍照哦", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Removes entries named "add" in place so the placeholder can be re-appended at the end.
     */
    public void removeImageAdd(){
        for(int i=0;i<selectedImages.size();i++){
            if ("add".equals(selectedImages.get(i).name)){
                selectedImages.remove(i);
            }
        }
    }
    /**
     * Applies the preview result. The list is rebuilt only when the kept count differs from its
     * size, keeping items whose path is in keptPaths; this also drops the placeholder, which is
     * then re-appended while fewer than five photos remain. uploadedImages is left as it is,
     * because submit only reads entries still in selectedImages.
     */
    public void removeImages(List<String> keptPaths){
        if (keptPaths.size() != selectedImages.size()) {
            List<ImageItem> items = new ArrayList<>();
            for (ImageItem item : selectedImages) {
                if (keptPaths.contains(item.path)) {
                    items.add(item);
                }
            }
            selectedImages.clear();
            selectedImages.addAll(items);
            removeImageAdd();
            if (selectedImages.size() < 5) {
                selectedImages.add(addItem);
            }
            imageAdapter.clear();
            imageAdapter.addAll(selectedImages);
            imageAdapter.notifyDataSetChanged();
            imagePickerView.refreshDrawableState();
        }
    }

    /**
     * Checks the network, the photo count and the remark in that order, re-enabling the button
     * before each early return, then posts the abnormal completion.
     */
    public void submit() {
        if (!isNetworkConnected(this)) {
            submitButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请检查网络");
            return;
        }
        // The count includes the placeholder, which is present while fewer than five photos are
        // held, so three entries means two photos plus the placeholder.
        if (selectedImages.size() < 3) {
            submitButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请最少上传两张验货照片");
            return;
        }
        if (StringUtils.isEmpty(remarkEdit.getText().toString())) {
            submitButton.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请填写异常备注");
            return;
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("orderId", recordId);
        // Joins, in grid order, the server value recorded for each local path. Entries without a
        // matching record, such as the placeholder or a photo whose upload failed, add nothing.
        // For example, paths a and b with records a→x and b→y give "x,y".
        StringBuffer imgUris = new StringBuffer();
        for (int i = 0; i < selectedImages.size(); i++) {
            String imgUri = selectedImages.get(i).path;
            for (ImageModel imageModel : uploadedImages) {
                if (!imgUri.equals(imageModel.getOldUri()))
                    continue;
                // A comma is added only between entries, so a skipped first path leaves no leading
                // comma.
                if (imgUris.length() > 0){
                    imgUris.append(",");
                }
                imgUris.append(imageModel.getNewUri());
                break;
            }
        }
        params.addBodyParameter("finishImgs", imgUris.toString());
        params.addBodyParameter("from", "1");
        params.addBodyParameter("token", token);
        params.addBodyParameter("endabnormalflag", "1");
        params.addBodyParameter("remark", remarkEdit.getText().toString());
        HBXHttp.post(AppUrls.API_ORDER_DOT_WORKER_FINISH, params, new HBXCallback(context) {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure re-enables the button so the user can retry.
                super.onError(ex, isOnCallback);
                submitButton.setEnabled(true);
            }

            @Override
            public void onHbxSuccess(ResponseData data) {
                // Code "1" means success, which shows a toast and closes the screen; any other
                // code re-enables the button and shows the server message.
                if ("1".equals(data.getCode())) {
                    OtherUtils.showShortToastInAnyThread(activity, "保存成功");
                    finish();
                } else {
                    submitButton.setEnabled(true);
                    OtherUtils.showShortToastInAnyThread(activity, data.getMsg());
                }
            }
        }, true);
    }

    /**
     * 上传图片到服务器
     * @param imageUri 需上传图片的URI
     * @param requestCode 请求码，为1008时上传原图，否则上传压缩后的图片
     */
    public void uploadImage(final String imageUri, int requestCode){
        // An empty path returns without sending a request.
        if(StringUtils.isEmpty(imageUri))return;
        RequestParams params = new RequestParams();
        File imgFile;
        // 1008 sends the file unchanged; every other code sends the compressed copy from scale.
        if(requestCode == 1008){
            imgFile = new File(imageUri);
        }else{
            imgFile = PicConvertUtil.scale(imageUri, context);
        }
        params.addBodyParameter("file", imgFile);
        params.addBodyParameter("imgType", ImageTypes.finishImageType);

        HBXHttpClient.post(AppUrls.API_UPLOADIMG,params,new HBXHttpCommonCallback<String>(){
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                super.onCancelled(cex);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The photo stays in the grid but has no record, so it contributes nothing to
                // finishImgs.
                super.onError(ex, isOnCallback);
                CustomProgressDialog.dismissDialog(progressDialog);
                OtherUtils.showShortToastInAnyThread(activity,"网络出错");
            }

            @Override
            public void onFinished() {
                super.onFinished();

            }

            @Override
            public void onStart() {
                super.onStart();
                // The progress dialog shown here is dismissed in onError and onSuccess.
                progressDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(progressDialog);
                ResponseData data = JSON.parseObject(result,ResponseData.class);
                // On code "1", the reply's data is stored with imageUri as its old URI, which is
                // the key submit matches on. On "-1", PasswordLoginActivity is opened; on other
                // codes, the server message is shown.
                if("1".equals(data.getCode())){
                    ImageModel imgModel = new ImageModel(imageUri,data.getData(),selectedImages.size());
                    uploadedImages.add(imgModel);
                }else if("-1".equals(data.getCode())){
                    intent = new Intent();
                    intent.setClass(context, PasswordLoginActivity.class);
                    startActivity(intent);
                }else{
                    OtherUtils.showShortToastInAnyThread(activity,data.getMsg());
                }
            }

        },true);
    }

    /**
     * Uploads a whole picker batch in one request, each file compressed by PicConvertUtil.scale; a
     * null or empty list sends nothing.
     */
    public void uploadImages(final List<ImageItem> items) {
        if(items!=null&&items.size()>0) {
            RequestParams params = new RequestParams();

            for(ImageItem item:items){
                params.addBodyParameter("file", PicConvertUtil.scale(item.path, context));
            }
            params.addBodyParameter("imgType", ImageTypes.batchImageType);

            HBXHttpClient.post(AppUrls.API_BATCH_UPLOADIMG, params, new HBXHttpCommonCallback<String>() {
                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    super.onCancelled(cex);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    // Errors only close the dialog and show a toast. No records are added, so
                    // these photos are left out at submit.
                    CustomProgressDialog.dismissDialog(progressDialog);
                    OtherUtils.showShortToastInAnyThread(activity, "网络出错");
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
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    CustomProgressDialog.dismissDialog(progressDialog);
                    ResponseData data = JSON.parseObject(result, ResponseData.class);
                    if ("1".equals(data.getCode())) {
                        // The reply's data is a comma-separated list paired by index with items,
                        // so the n-th value belongs to the n-th picked file, and values past the
                        // batch are ignored. For example, two items and "x,y" record a→x and b→y.
                        String[] imgIds = data.getData().split(",");
                        for (int i = 0; i < imgIds.length; i++) {
                            if(i>=items.size())break;
                            ImageModel imgModel = new ImageModel(items.get(i).path, imgIds[i], selectedImages.size());
                            uploadedImages.add(imgModel);
                        }
                    } else {
                        OtherUtils.showShortToastInAnyThread(activity, data.getMsg());
                    }
                }
            }, true);
        }
    }
}
