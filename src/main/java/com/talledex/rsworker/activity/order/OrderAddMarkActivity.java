/*
 * Lets a user write a remark of up to 50 characters for one order, attach pictures, and submit
 * both. Pictures come from the camera (request 1), a system picker (request 2) or the multi-select
 * grid (request 1433). Each picture is uploaded as soon as it is picked, and the server's reply is
 * kept in images under the local path. imagePaths mirrors the grid, with the "add" sentinel tile
 * last while there is room. On submit, the reply values for the paths still in imagePaths are
 * joined in grid order and posted with the remark text.
 */
package com.talledex.rsworker.activity.order;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.talledex.rsworker.AppUrls;
import com.talledex.rsworker.R;
import com.talledex.rsworker.adapter.ImagePickerAdapter;
import com.talledex.rsworker.activity.base.BaseActivity;
import com.talledex.rsworker.constant.ImageTypes;
import com.talledex.rsworker.model.common.ImageModel;
import com.talledex.rsworker.model.common.ResponseData;
import com.talledex.rsworker.utils.OtherUtils;
import com.talledex.rsworker.utils.StringUtils;
import com.talledex.rsworker.utils.http.HBXHttpClient;
import com.talledex.rsworker.utils.http.HBXHttpCommonCallback;
import com.talledex.rsworker.utils.http.HBXHttpResponseWithObject;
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

@ContentView(R.layout.detail_add_mark)
public class OrderAddMarkActivity extends BaseActivity {
    @ViewInject(R.id.editText)
    EditText remarkEdit;
    @ViewInject(R.id.max_num)
    TextView maxNumText;
    @ViewInject(R.id.addMark_btn)
    Button addMarkBtn;

    @ViewInject(R.id.gridview)
    ImagePickerView imagePickerView; //图片选择view
    /**
     * Sentinel tile, recognised everywhere by its name "add"; there is at most one in imagePaths,
     * and it is appended only while the list holds fewer than 6 entries.
     */
    ImageItem addItem; //选择图片时添加按钮
    ImagePickerAdapter imagePickerAdapter; //多选图片适配器

    View rootView;
    private UploadImagePOP uploadImagePopup; //调用摄像头弹出框
    private CapturePhoto capturePhoto; //摄像头拍照

    @ViewInject(R.id.title)
    private TextView title;

    String recId; //订单id

    /**
     * Same items in the same order as the adapter, so a grid position indexes this list directly.
     */
    List<ImageItem> imagePaths = new ArrayList<>(); //图片路径集合
    private String mCurrentPhotoPath;
    /**
     * Entries are never removed when a picture is deleted; submitRemark only uses entries whose
     * local path is still in imagePaths.
     */
    List<ImageModel> images = new ArrayList<>(); //上传成功后的图片信息集合
    /**
     * Rebuilt on every grid click, and it never contains the sentinel.
     */
    List<String> paths = new ArrayList<>(); //放大图片时的图片路径信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A separately inflated copy of the layout; only its addMark_layout view is used, as the
        // anchor for the camera popup.
        rootView = View.inflate(this, R.layout.detail_add_mark, null);

        capturePhoto = new CapturePhoto(this);
        addItem = new ImageItem("add", "add", 0);
        // The activity must be started with extras holding "recId"; the value is posted as orderId
        // when the remark is submitted.
        recId = getIntent().getExtras().getString("recId");
        title.setText("添加备注");

        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        //图片选择初始化
        imagePickerAdapter = new ImagePickerAdapter(context, width, 5);
        imagePickerView.setColumnNumber(5);
        imagePickerView.setAdapter(imagePickerAdapter);

        maxNumText.setText("0/50");
        remarkEdit.addTextChangedListener(new TextWatcher() {

            // Last length accepted by onTextChanged; both the before and after callbacks show it
            // as the counter.
            int textLength = 0;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                maxNumText.setText(textLength + "/50");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Once textLength reaches 50 it stops updating while the text stays at 50, and each
                // such edit only shows the limit toast; a shorter text is counted again.
                if (textLength < 50 || remarkEdit.getText().length() < 50) {
                    // Example: typing the 50th character gives textLength 49 < 50, so it becomes
                    // 50. A 51st character then fails both tests, so the toast shows and the
                    // counter stays at 50/50. This watcher does not remove any text itself.
                    textLength = remarkEdit.getText().length();
                } else {
                    Toast.makeText(context, "最多输入50字", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                maxNumText.setText(textLength + "/50");
            }
        });

        /**
         * 图片选择监听器
         */
        imagePickerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                paths.clear();

                // Tapping the sentinel opens the source chooser; tapping any other tile opens the
                // preview.
                if ("add".equals(imagePaths.get(position).name)) {
                    if (PermissionUtil.hasPermission(context, Manifest.permission.CAMERA)) {
                        uploadImagePopup = new UploadImagePOP(context, new CameraOptionsListener(0));
                        uploadImagePopup.showAtLocation((View) rootView.findViewById(R.id.addMark_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    } else {
                        // 申请CAMERA权限
                        ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CAMERA}, 95);
                    }
                } else {
                    // The sentinel is always last, so the tapped position is still the right index
                    // into this list of real paths.
                    for (ImageItem item : imagePaths) {
                        if (!"add".equals(item.name))
                            paths.add(item.path);
                    }
                    Intent intent = new Intent(context, PreviewDelActivity.class);
                    intent.putExtra("images", (Serializable) paths);
                    intent.putExtra("position", position);
                    // PreviewDelActivity returns the kept paths under request 1002, which
                    // onActivityResult passes to removeImages.
                    startActivityForResult(intent, 1002);
                }
            }
        });

        // Seeds the grid with the add tile so the user has something to tap.
        imagePaths.add(addItem);
        imagePickerAdapter.add(addItem);
        imagePickerAdapter.notifyDataSetChanged();
        imagePickerView.refreshDrawableState();
    }

    /**
     * 摄像头选项的监听事件
     */
    class CameraOptionsListener implements View.OnClickListener {

        /**
         * The value given to the constructor is overwritten in every branch before it is used, so
         * it only serves as the request code of the launch.
         */
        private int sourceType;

        CameraOptionsListener(int sourceType) {
            this.sourceType = sourceType;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_camera:
                    // With no image file location the popup stays open and nothing is launched.
                    if (OtherUtils.getImageFileLocation() == null) {
                        OtherUtils.showShortToastInAnyThread(context, "未检测到内存卡,无法拍照");
                        return;
                    }
                    sourceType = 1;
                    // Request code 1: onActivityResult reads the saved file path back from
                    // capturePhoto.
                    capturePhoto.dispatchTakePictureIntent(sourceType, 1);
                    break;
                case R.id.tv_photo:
                    if (OtherUtils.getVivoAndOppo()) {
                        sourceType = 2;
                        // Request code 2: onActivityResult gets the picture as a content URI and
                        // turns it into a file path.
                        capturePhoto.dispatchTakePictureIntent(sourceType, 2);
                    } else {
                        intent = new Intent();
                        sourceType = 1433;
                        AndroidImagePicker.getInstance().setSelectMode(AndroidImagePicker.MODE_MULTI);
                        AndroidImagePicker.getInstance().setShouldShowCamera(false);
                        // imagePaths still includes the sentinel here, so 6 - size + 1 equals the
                        // free slots. Example: 2 pictures plus the add tile gives size 3 and a
                        // limit of 4, for 6 in total.
                        AndroidImagePicker.getInstance().setSelectLimit(6 - imagePaths.size() + 1);
                        intent.setClass(context, ImagesGridActivity.class);
                        startActivityForResult(intent, sourceType);
                    }
                    break;
                default:
                    // Other ids return early, so the popup is dismissed only after a camera or
                    // album launch.
                    return;
            }
            uploadImagePopup.dismiss();
        }

    }

    /**
     * actionbar左侧返回按钮的监听事件和提交按钮的监听事件
     *
     * @param view
     */
    @Event({R.id.back_left, R.id.addMark_btn})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.back_left: {
                finish();
            }
            break;
            case R.id.addMark_btn: {
                // Disabled first to block double taps; submitRemark enables it again on every path
                // except success, where the activity finishes.
                addMarkBtn.setEnabled(false);
                submitRemark();
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the grid is left unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1433) {
                //在相册中选取
                List<ImageItem> pickedImages = AndroidImagePicker.getInstance().getSelectedImages();
                // The sentinel is removed before the new items are appended, so when it is
                // re-added it ends up last again.
                removeImageAdd();
                imagePaths.addAll(pickedImages);
                // Example: 4 pictures plus 2 picked gives 6 entries, so the add tile is not shown
                // again.
                if (imagePaths.size() < 6) {
                    imagePaths.add(addItem);
                }

                // The adapter is rebuilt from imagePaths so the two stay in the same order.
                imagePickerAdapter.clear();
                imagePickerAdapter.addAll(imagePaths);
                imagePickerAdapter.notifyDataSetChanged();
                imagePickerView.refreshDrawableState();

                // Only the newly picked images are uploaded; earlier ones already have entries in
                // images.
                uploadImages(pickedImages);
            } else if (requestCode == 1 || requestCode == 2) {
                if (requestCode == 1)
                    mCurrentPhotoPath = capturePhoto.getmCurrentPhotoPath();
                else if (requestCode == 2) {
                    Uri uri = data.getData();
                    // A null URI returns before the list is touched, so the grid keeps its
                    // sentinel.
                    if (uri == null)
                        return;

                    mCurrentPhotoPath = PicConvertUtil.getPath(context, uri);
                }

                // The empty name keeps this item from being mistaken for the "add" sentinel.
                ImageItem item = new ImageItem(mCurrentPhotoPath, "", 0);
                removeImageAdd();
                imagePaths.add(item);
                if (imagePaths.size() < 6) {
                    imagePaths.add(addItem);
                }

                imagePickerAdapter.clear();
                imagePickerAdapter.addAll(imagePaths);
                imagePickerAdapter.notifyDataSetChanged();
                imagePickerView.refreshDrawableState();

                // The raw local path is the key that submitRemark later matches against images.
                uploadImage(mCurrentPhotoPath, requestCode);
            } else if (requestCode == 1002) {
                removeImages(data.getStringArrayListExtra("images"));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 95:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // This launch does not set the picker's mode or limit, so the grid uses
                    // whatever the AndroidImagePicker singleton was last given.
                    intent = new Intent();
                    intent.setClass(context, ImagesGridActivity.class);
                    startActivityForResult(intent, 1433);
                } else {
                    // Permission Denied
                    Toast.makeText(context, "你拒绝了权限，该功能不可用,可在应用设置里授权拍照哦", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Removes the sentinel. Callers always add it back, if there is room, after appending new
     * items.
     */
    public void removeImageAdd() {
        for (int i = 0; i < imagePaths.size(); i++) {
            if ("add".equals(imagePaths.get(i).name)) {
                imagePaths.remove(i);
            }
        }
    }

    public void removeImages(List<String> keptPaths) {
        // keptPaths never contains the sentinel. Example: 3 pictures plus the add tile is size 4,
        // so even with no deletion the list is rebuilt to the same content. With 6 pictures and no
        // deletion, the sizes match and nothing changes.
        if (keptPaths.size() != imagePaths.size()) {
            List<ImageItem> keptItems = new ArrayList<ImageItem>();
            for (ImageItem item : imagePaths) {
                // The sentinel's path is not among the kept paths, so it is dropped here and
                // re-added below only if there is room.
                if (keptPaths.contains(item.path))
                    keptItems.add(item);
            }

            imagePaths.clear();
            imagePickerAdapter.clear();

            imagePaths.addAll(keptItems);
            if (imagePaths.size() < 6) {
                imagePaths.add(addItem);
            }
            imagePickerAdapter.addAll(imagePaths);
            imagePickerAdapter.notifyDataSetChanged();
            imagePickerView.refreshDrawableState();
        }
    }


    /**
     * 上传图片
     *
     * @param imagePath
     * @param requestCode
     */
    public void uploadImage(final String imagePath, int requestCode) {
        // An empty path, for example from an unresolved URI, sends no request.
        if (StringUtils.isEmpty(imagePath))
            return;

        RequestParams requestParams = new RequestParams();
        File file;

        // A scaled copy of the picture is sent as the "file" field.
        file = PicConvertUtil.scale(imagePath, context);
        requestParams.addBodyParameter("file", file);
        // Sent with both single and batch uploads.
        requestParams.addBodyParameter("imgType", ImageTypes.imageType);
        HBXHttpClient.post(AppUrls.API_UPLOADIMG, requestParams, new HBXHttpCommonCallback<String>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // On error the dialog is closed but no message is shown, and images gets no entry
                // for this path, so the picture is left out of remarkImgs.
                CustomProgressDialog.dismissDialog(progressDialog);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                super.onCancelled(e);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onStart() {
                super.onStart();
                // progressDialog comes from BaseActivity and is shared by all three requests in
                // this activity.
                progressDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                CustomProgressDialog.dismissDialog(progressDialog);
                ResponseData data = JSON.parseObject(result, ResponseData.class);
                // Code "1" means success. The returned data string is stored as the new URI for
                // this local path, with the third argument set to imagePaths.size() when the
                // response arrives.
                if ("1".equals(data.getCode())) {
                    ImageModel image = new ImageModel(imagePath, data.getData(), imagePaths.size());
                    images.add(image);
                } else {
                    OtherUtils.showShortToastInAnyThread(context, data.getMsg());
                }
            }
        }, true);
    }

    /**
     * 多张图片上传
     *
     * @param imgs
     */
    public void uploadImages(final List<ImageItem> imgs) {
        // A null or empty list sends no request.
        if (imgs != null && imgs.size() > 0) {
            RequestParams requestParams = new RequestParams();
            File file;
            for (ImageItem item : imgs) {
                file = PicConvertUtil.scale(item.path, context);
                // Each scaled file is added under the same "file" field, in the order of imgs,
                // which is the order the reply is matched in.
                requestParams.addBodyParameter("file", file);
            }
            requestParams.addBodyParameter("imgType", ImageTypes.imageType);
            HBXHttpClient.post(AppUrls.API_BATCH_UPLOADIMG, requestParams, new HBXHttpCommonCallback<String>() {
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    CustomProgressDialog.dismissDialog(progressDialog);
                    OtherUtils.showShortToastInAnyThread(context, "网络出错");
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                    super.onCancelled(e);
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
                        // The reply is a comma-separated list matched to imgs by index. Example: 3
                        // images and data "a,b" map the first two, and the third gets no entry, so
                        // it is missing from remarkImgs on submit. Extra values are ignored.
                        String[] datas = data.getData().split(",");
                        for (int i = 0; i < datas.length; i++) {
                            if (i < imgs.size()) {
                                ImageModel image = new ImageModel(imgs.get(i).path, datas[i], imagePaths.size());
                                images.add(image);
                            }
                        }


                    } else {
                        OtherUtils.showShortToastInAnyThread(context, data.getMsg());
                    }
                }
            }, true);
        }
    }

    /**
     * 提交备注
     */
    private void submitRemark() {
        // Trimmed, so a remark of only spaces counts as empty.
        String remark = remarkEdit.getText().toString().trim();

        if (StringUtils.isEmpty(remark)) {
            // Re-enabled here because getEvent disabled it before calling this method.
            addMarkBtn.setEnabled(true);
            OtherUtils.showShortToastInAnyThread(this, "请填写备注");
            return;
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("orderId", recId);
        params.addBodyParameter("from", "2");
        params.addBodyParameter("remark", remark);
        params.addBodyParameter("questionType", "8");
        params.addBodyParameter("token", token);

        String path;
        StringBuffer sb = new StringBuffer();
        // Walks the grid in display order so remarkImgs follows it. Example: imagePaths [p1, p2,
        // add] with images {p2→u2, p1→u1} gives "u1,u2". The sentinel and any picture whose upload
        // failed match nothing and are skipped.
        for (int i = 0; i < imagePaths.size(); i++) {
            path = imagePaths.get(i).path;
            for (ImageModel model : images) {
                if (path.equals(model.getOldUri())) {
                    if (sb.length() > 0)
                        sb.append(",");
                    sb.append(model.getNewUri());
                    // Only the first match is used if the same path was uploaded twice.
                    break;
                }
            }
        }
        params.addBodyParameter("remarkImgs", sb.toString());

        HBXHttpClient.post(AppUrls.API_UPDATE_REMARKS, params, new HBXHttpCommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException e) {
                super.onCancelled(e);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // super.onError is not called here; the dialog is closed and the button enabled
                // again so the user can retry.
                CustomProgressDialog.dismissDialog(progressDialog);
                OtherUtils.showShortToastInAnyThread(context, R.string.network_out);
                addMarkBtn.setEnabled(true);
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }

            @Override
            public void onStart() {
                // Avoids showing a dialog on an activity that is already closing.
                if (!isFinishing())
                    progressDialog.show();
            }

            @Override
            public void onSuccess(String result) {
                // Any failure to parse the reply is caught below and treated like a server error,
                // which enables the button again.
                try {
                    CustomProgressDialog.dismissDialog(progressDialog);
                    HBXHttpResponseWithObject response = JSON.parseObject(result, HBXHttpResponseWithObject.class);
                    if ("1".equals(response.getCode())) {
                        Toast.makeText(context, "添加成功", Toast.LENGTH_LONG).show();
                        // Only this path leaves the button disabled, since the activity closes.
                        finish();
                    } else {
                        Toast.makeText(context, response.getMsg(), Toast.LENGTH_LONG).show();
                        addMarkBtn.setEnabled(true);
                    }
                } catch (Exception e) {
                    Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
                    addMarkBtn.setEnabled(true);
                }
            }
        }, true);
    }
}
