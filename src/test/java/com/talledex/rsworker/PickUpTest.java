package com.talledex.rsworker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pizidea.imagepicker.bean.ImageItem;
import com.pizidea.imagepicker.views.ImagesGridActivity;
import com.pizidea.imagepicker.views.PreviewDelActivity;
import com.sharry.lib.album.TakerActivity;
import com.talledex.rsworker.activity.order.MainActivity;
import com.talledex.rsworker.activity.order.OrderDetailActivity;
import com.talledex.rsworker.activity.order.PickUpActivity;
import com.talledex.rsworker.activity.user.PasswordLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PickUpTest {

    /** Logs zhangsan in through the password screen and opens the order's detail as the list does. */
    static Phone detail(String recId) {
        Phone phone = new Phone().launch();
        phone.open(new Intent(phone.app, PasswordLoginActivity.class))
                .type("et_username", "zhangsan").type("et_password", "123456").check("radio").tap("tv_login_2")
                .waitFor(MainActivity.class);
        phone.open(new Intent(phone.app, OrderDetailActivity.class).putExtra("recId", recId));
        phone.until(() -> !shown(phone, "ordno_val").isEmpty());
        return settle(phone);
    }

    /** The text of a view of the top screen, whatever is in front of it; "" when it has none. */
    static String shown(Phone phone, String idName) {
        View v = phone.top().findViewById(phone.app.getResources().getIdentifier(idName, "id", phone.app.getPackageName()));
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    static JSONObject order(String recId) {
        for (Object o : Phone.server().data().getJSONArray("orders")) {
            if (recId.equals(((JSONObject) o).getString("recId"))) {
                return (JSONObject) o;
            }
        }
        throw new AssertionError(recId);
    }

    static File jpeg(File dir, String name) throws IOException {
        dir.mkdirs();
        File file = name == null ? File.createTempFile("photo", ".jpg", dir) : new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file;
    }

    static File photo() throws IOException {
        return jpeg(Files.createTempDirectory("shot").toFile(), null);
    }

    static GridView grid(Phone phone) {
        return phone.view("gridview");
    }

    static void tapCell(Phone phone, int position) {
        grid(phone).performItemClick(null, position, position);
        phone.pump(100);
    }

    /** Waits until the screen's uploads and requests are answered (its progress dialog gone). */
    static Phone settle(Phone phone) {
        phone.pump(200);
        return phone.until(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Records a video through the taker screen; under Robolectric the test writes the file it records. */
    static void recordVideo(Phone phone) throws IOException {
        TakerActivity taker = phone.waitFor(TakerActivity.class);
        phone.tap("button1");
        Files.write(new File(taker.getIntent().getStringExtra("path")).toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        phone.pump(3500).tap("button1");
    }

    @Test
    public void pickUpCheckIsSavedAndShownOnTheDetail() throws Exception {
        Phone phone = detail("1003");
        File dcim = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera");
        for (int i = 1; i <= 4; i++) {
            jpeg(dcim, "IMG_" + i + ".jpg");
        }
        phone.tap("detail_button_2");
        phone.waitFor(PickUpActivity.class);
        assertEquals("提货检查", phone.text("title"));

        // switches show their rows
        assertEquals(View.GONE, phone.view("rl_switch_2").getVisibility());
        phone.check("pick_up_switch1").check("pick_up_switch3").check("pick_up_switch4");
        assertEquals(View.VISIBLE, phone.view("rl_switch_2").getVisibility());
        assertEquals(View.VISIBLE, phone.view("rl_switch_3").getVisibility());
        assertEquals(View.VISIBLE, phone.view("sign_layout").getVisibility());

        // four from the multi-picker (asks for the camera permission first), then the camera: five, no add cell
        tapCell(phone, 0);
        phone.tap("tv_photo").waitFor(ImagesGridActivity.class);
        GridView pickerGrid = phone.top().findViewById(android.R.id.list);
        for (int i = 0; i < 4; i++) {
            pickerGrid.performItemClick(null, i, i);
        }
        phone.tap("button1").waitFor(PickUpActivity.class);
        settle(phone);
        tapCell(phone, 4);
        phone.tap("tv_camera").pick(photo());
        settle(phone);
        assertEquals(5, grid(phone).getAdapter().getCount());
        // the preview deletes one: four photos and the add cell
        tapCell(phone, 0);
        phone.waitFor(PreviewDelActivity.class);
        phone.tap("button3").tap("button1").waitFor(PickUpActivity.class);
        assertEquals(5, grid(phone).getAdapter().getCount());
        assertEquals("add", ((ImageItem) grid(phone).getAdapter().getItem(4)).name);

        // the packaging video and the abnormal sign photo from the gallery
        phone.tap("add_video");
        recordVideo(phone);
        phone.waitFor(PickUpActivity.class);
        settle(phone);
        assertEquals(View.VISIBLE, phone.view("video_layout").getVisibility());
        phone.tap("abnormal_img").tap("tv_photo").pick(photo());
        settle(phone);

        // goods not picked up: confirmed first, then saved
        phone.check("pick_up_switch3").tap("pick_up_submit").tap("confirm_button");
        phone.until(() -> "提货照片(4)".equals(shown(phone, "pickup_content")));
        settle(phone);
        JSONObject saved = order("1003");
        assertEquals("1", saved.getString("pgPack"));
        assertEquals("0", saved.getString("pgIspick"));
        assertTrue(saved.getString("packVideo").endsWith(".mp4"));
        assertFalse(saved.getString("abnormalPickSignImg").isEmpty());

        // the photos come back on the next check, with the add cell after them
        phone.tap("detail_button_2").waitFor(PickUpActivity.class);
        assertEquals(5, grid(phone).getAdapter().getCount());
        assertEquals("add", ((ImageItem) grid(phone).getAdapter().getItem(4)).name);
        assertTrue(((Switch) phone.view("pick_up_switch1")).isChecked());
    }

    @Test
    public void submitNeedsTwoPhotosAndNotPickedUpAsksFirst() throws Exception {
        Phone phone = detail("1006");
        phone.tap("detail_button_2").waitFor(PickUpActivity.class);
        // restored photos and locked flags from the order
        assertEquals(3, grid(phone).getAdapter().getCount());
        Switch packed = phone.view("pick_up_switch1");
        assertTrue(packed.isChecked() && !packed.isEnabled());
        assertTrue(((Switch) phone.view("pick_up_switch2")).isChecked());
        String log = order("1006").getString("orderLogInfo");
        phone.tap("pick_up_submit");
        assertEquals("温馨提示", phone.text("confirm_title"));
        phone.tap("cancel_button").pump(500);
        assertTrue(phone.view("pick_up_submit").isEnabled());
        assertEquals(log, order("1006").getString("orderLogInfo"));

        // an order without photos: nothing is sent
        phone.back();
        phone.open(new Intent(phone.app, OrderDetailActivity.class).putExtra("recId", "1003"));
        phone.until(() -> "提货检查".equals(shown(phone, "detail_button_2")));
        settle(phone);
        phone.tap("detail_button_2").waitFor(PickUpActivity.class);
        phone.newToasts();
        phone.tap("pick_up_submit");
        assertTrue(phone.newToasts().contains("请最少上传两张提货照片"));
        assertTrue(phone.view("pick_up_submit").isEnabled());
        assertEquals("", order("1003").getString("takeImgs"));
    }
}
