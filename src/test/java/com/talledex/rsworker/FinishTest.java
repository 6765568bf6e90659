package com.talledex.rsworker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pizidea.imagepicker.views.ImagesGridActivity;
import com.sharry.lib.album.TakerActivity;
import com.talledex.rsworker.activity.order.MainActivity;
import com.talledex.rsworker.activity.order.OrderDetailActivity;
import com.talledex.rsworker.activity.order.finish.FinishOrderActivity;
import com.talledex.rsworker.activity.order.finish.SignStartActivity;
import com.talledex.rsworker.activity.user.PasswordLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class FinishTest {

    // ---------------------------------------------------------------- jobs

    @Test
    public void electronicFinishSendsPhotosVideoAndCodeThenOpensTheSigning() throws Exception {
        Phone phone = loggedIn("zhangsan", "123456");
        openFromDetail(phone, "1005", "签收完工");
        phone.waitFor(FinishOrderActivity.class);
        assertTrue(phone.newToasts().contains("请按预约时间完工")); // booked for 2024-05-09
        settle(phone);
        assertEquals(View.VISIBLE, phone.view("finish_code_layout").getVisibility());

        openAddCell(phone, "gridview");
        pickFromAlbum(phone, 2);
        assertEquals(3, ((GridView) phone.view("gridview")).getAdapter().getCount());
        recordVideo(phone, 4000);
        assertEquals(View.VISIBLE, phone.view("video_layout").getVisibility());

        phone.tap("tv_get_finish");
        settle(phone);
        assertTrue(phone.text("tv_get_finish").startsWith("重新获取17"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        assertEquals("重新获取", phone.text("tv_get_finish"));
        phone.type("et_finish_code", ApiServer.lastCode("13900001005"));
        phone.tap("finish_order_button");

        phone.waitFor(SignStartActivity.class);
        assertEquals("RS2405030005", phone.text("order_no"));
        JSONObject order = order("1005");
        assertEquals(2, order.getString("finishImgs").split(",").length);
        assertTrue(order.getString("ordFinishVideo").endsWith(".mp4"));
        assertEquals("9", order.getString("ordStatus")); // the customer's signature finishes it
    }

    @Test
    public void paperFinishSendsTheSignedFormTagsAndReturnSwitches() throws Exception {
        Phone phone = loggedIn("zhangsan", "123456");
        order("1007").put("ordEnddate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        openFromDetail(phone, "1007", "签收完工");
        phone.waitFor(FinishOrderActivity.class);
        assertFalse(phone.newToasts().contains("请按预约时间完工")); // booked for today
        settle(phone);
        openAddCell(phone, "gridview");
        shoot(phone);
        openAddCell(phone, "gridview");
        shoot(phone);
        phone.tap("tv_get_finish");
        settle(phone);
        phone.type("et_finish_code", ApiServer.lastCode("13900001007"));

        phone.tap("tab_finish_2");
        phone.tap("finish_order_button");
        assertTrue(phone.newToasts().contains("请上传纸质签收单"));
        phone.tap("add_sign_img");
        shoot(phone);
        phone.check("order_switch1").tap("tag_1").tap("tag_4").type("abnormal_remark", "柜门划伤");
        phone.check("order_switch2");
        assertEquals(View.VISIBLE, phone.view("ll_switch_group1").getVisibility());
        phone.check("order_switch3").type("abnormal_remark1", "旧机顾客留用");
        phone.tap("finish_order_button");
        phone.until(() -> !(phone.top() instanceof FinishOrderActivity));

        assertTrue(phone.newToasts().contains("完工成功"));
        JSONObject order = order("1007");
        assertEquals("10", order.getString("ordStatus"));
        assertEquals("1", order.getString("endabnormalflag"));
        assertEquals("PRODUCT_ABNORMAL,ABNORMAL_POSITIONING,ABNORMAL_RETURN,NOT_PICK_UP", order.getString("abnormalLabel"));
        assertEquals("旧机顾客留用", order.getString("returnRemark"));
        assertEquals(3, order.getString("finishImgs").split(",").length); // two photos and the form
    }

    // ---------------------------------------------------------------- branches

    @Test
    public void aDepositOf10000OrMoreDropsTheFinishCode() {
        Phone rich = loggedIn("lisi", "654321");
        worker("lisi").put("deposit", 10000);
        openFromDetail(rich, "2001", "签收完工");
        rich.waitFor(FinishOrderActivity.class);
        settle(rich);
        assertEquals(View.GONE, rich.view("finish_code_layout").getVisibility());
        rich.newToasts();
        rich.tap("finish_order_button");
        assertEquals(List.of("请最少上传两张完工图"), rich.newToasts());

        Phone poor = loggedIn("zhangsan", "123456");
        worker("zhangsan").put("deposit", 9999.5);
        openFromDetail(poor, "1005", "签收完工");
        poor.waitFor(FinishOrderActivity.class);
        settle(poor);
        assertEquals(View.VISIBLE, poor.view("finish_code_layout").getVisibility());
        poor.newToasts();
        poor.tap("finish_order_button");
        assertEquals(List.of("请输入完工码"), poor.newToasts());
    }

    @Test
    public void oneFinishPhotoIsRefusedAndTheTabsSwitchThePaperFields() throws Exception {
        Phone phone = loggedIn("zhangsan", "123456");
        openFromDetail(phone, "1007", "签收完工");
        phone.waitFor(FinishOrderActivity.class);
        settle(phone);
        assertEquals(View.VISIBLE, phone.view("return_layout").getVisibility()); // send new, take old
        openAddCell(phone, "gridview");
        shoot(phone);
        phone.type("et_finish_code", "1234").newToasts();
        phone.tap("finish_order_button");
        assertEquals(List.of("请最少上传两张完工图"), phone.newToasts());
        assertTrue(phone.view("finish_order_button").isEnabled());

        phone.tap("tab_finish_2");
        assertEquals(View.VISIBLE, phone.view("exception_layout").getVisibility());
        assertEquals(View.VISIBLE, phone.view("add_sign_img").getVisibility());
        assertEquals("完工", phone.text("finish_order_button"));
        phone.tap("tab_finish_1");
        assertEquals(View.GONE, phone.view("exception_layout").getVisibility());
        assertEquals(View.GONE, phone.view("add_sign_img").getVisibility());
        assertEquals("客户签字", phone.text("finish_order_button"));
    }

    // ---------------------------------------------------------------- helpers (also used by SignTest, ReturnTest)

    /** A fresh phone on which the worker has logged in through the password screen. */
    static Phone loggedIn(String user, String password) {
        Phone phone = new Phone();
        phone.open(new Intent(phone.app, PasswordLoginActivity.class));
        phone.type("et_username", user).type("et_password", password);
        if (!((CompoundButton) phone.view("radio")).isChecked()) {
            phone.check("radio");
        }
        phone.tap("tv_login_2").waitFor(MainActivity.class);
        return phone;
    }

    /** Opens the order's detail as the order list does and taps the detail's button with this text. */
    static void openFromDetail(Phone phone, String recId, String button) {
        phone.open(new Intent(phone.app, OrderDetailActivity.class).putExtra("recId", recId));
        String[] ids = {"detail_button_1", "detail_button_2", "detail_button_3"};
        View[] found = new View[1];
        phone.until(() -> {
            for (String id : ids) {
                TextView v = phone.top().findViewById(phone.app.getResources().getIdentifier(id, "id", phone.app.getPackageName()));
                if (v != null && v.getVisibility() == View.VISIBLE && button.equals(v.getText().toString())) {
                    found[0] = v;
                    return true;
                }
            }
            return false;
        });
        settle(phone);
        found[0].performClick();
        phone.pump(100);
    }

    /** Waits until no request is running (its progress dialog closed). */
    static void settle(Phone phone) {
        phone.pump(200);
        phone.until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d == null || !d.isShowing();
        });
    }

    /** Taps the grid's "add" cell (once more when the first tap only asked for the camera). */
    static void openAddCell(Phone phone, String gridId) {
        for (int i = 0; i < 2 && !popupShowing(phone); i++) {
            GridView grid = phone.view(gridId);
            int last = grid.getAdapter().getCount() - 1;
            grid.performItemClick(null, last, last);
            phone.pump(100);
        }
        assertTrue(popupShowing(phone));
    }

    static boolean popupShowing(Phone phone) {
        PopupWindow popup = shadowOf(phone.app).getLatestPopupWindow();
        return popup != null && popup.isShowing();
    }

    /** In the open photo popup: the camera, answered by the device with a new photo. */
    static void shoot(Phone phone) throws Exception {
        assertTrue(popupShowing(phone));
        phone.tap("tv_camera");
        phone.pick(photo(phone.app.getCacheDir(), "shot" + System.nanoTime() + ".jpg"));
        settle(phone);
    }

    /** In the open photo popup: the album, with this many new photos ticked. */
    static void pickFromAlbum(Phone phone, int count) throws IOException {
        File dcim = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        for (int i = 0; i < count; i++) {
            photo(dcim, "album" + i + ".jpg");
        }
        phone.tap("tv_photo");
        ImagesGridActivity picker = phone.waitFor(ImagesGridActivity.class);
        GridView grid = picker.findViewById(android.R.id.list);
        for (int i = 0; i < count; i++) {
            grid.performItemClick(null, i, i);
        }
        picker.findViewById(android.R.id.button1).performClick();
        settle(phone);
    }

    /** Records a video of this length on the recorder screen; the camera's file is written meanwhile. */
    static void recordVideo(Phone phone, long millis) throws IOException {
        phone.tap("add_video_img");
        TakerActivity taker = phone.waitFor(TakerActivity.class);
        File video = new File(taker.getIntent().getStringExtra(TakerActivity.EXTRA_PATH));
        taker.findViewById(android.R.id.button1).performClick();
        phone.pump(millis);
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        taker.findViewById(android.R.id.button1).performClick();
        settle(phone);
    }

    static File photo(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static JSONObject worker(String user) {
        for (Object o : Phone.server().data().getJSONArray("workers")) {
            if (user.equals(((JSONObject) o).getString("wkUsername"))) {
                return (JSONObject) o;
            }
        }
        throw new AssertionError("no worker " + user);
    }

    /** The server's live order. */
    static JSONObject order(String recId) {
        for (Object o : Phone.server().data().getJSONArray("orders")) {
            if (recId.equals(((JSONObject) o).getString("recId"))) {
                return (JSONObject) o;
            }
        }
        throw new AssertionError("no order " + recId);
    }
}
