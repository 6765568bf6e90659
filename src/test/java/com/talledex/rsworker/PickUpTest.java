/*
 * Drives the pick-up check screen on a logged-in simulated phone through the Phone helper, then
 * reads results back from the order record that order returns. The first test sets switches,
 * builds the photo grid from the multi-picker and the camera, deletes one photo in the preview,
 * adds a packaging video and an abnormal sign photo, and submits the not-picked-up case through
 * its confirmation. It then checks the saved fields and that reopening the check restores the
 * photos and switches. The second test checks restored state on an order that already has photos,
 * that cancelling the confirmation leaves the order log unchanged, and that submit is refused with
 * fewer than two real photos.
 */
package com.talledex.rsworker;

import static com.talledex.rsworker.Phone.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.Switch;

import com.alibaba.fastjson.JSONObject;
import com.pizidea.imagepicker.bean.ImageItem;
import com.pizidea.imagepicker.views.ImagesGridActivity;
import com.pizidea.imagepicker.views.PreviewDelActivity;
import com.talledex.rsworker.activity.order.PickUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PickUpTest {

    @Test
    public void pickUpCheckIsSavedAndShownOnTheDetail() throws Exception {
        Phone phone = Phone.loggedIn("zhangsan", "123456");
        phone.detail("1003");
        // Four images are written into DCIM/Camera before the screen opens, so the multi-picker
        // loop below has exactly four items to select.
        File dcim = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera");
        for (int i = 1; i <= 4; i++) {
            Phone.photo(dcim, "IMG_" + i + ".jpg");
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
        phone.tap("gridview", 0);
        phone.tap("tv_photo").waitFor(ImagesGridActivity.class);
        for (int i = 0; i < 4; i++) {
            phone.tap("list", i);
        }
        phone.tap("button1").waitFor(PickUpActivity.class);
        // settle lets the picked images reach the grid, so that index 4 is the add cell when it is
        // tapped next.
        phone.settle();
        phone.tap("gridview", 4);
        phone.tap("tv_camera").pick(Phone.photo());
        phone.settle();
        // Four album photos plus one camera photo give five cells, so once the grid holds five
        // photos it no longer offers an add cell.
        assertEquals(5, phone.grid().getAdapter().getCount());
        // the preview deletes one: four photos and the add cell
        phone.tap("gridview", 0);
        phone.waitFor(PreviewDelActivity.class);
        // button3 deletes the previewed photo and button1 leaves the preview; four photos remain
        // and the add cell returns at index 4, so the count stays five.
        phone.tap("button3").tap("button1").waitFor(PickUpActivity.class);
        assertEquals(5, phone.grid().getAdapter().getCount());
        assertEquals("add", ((ImageItem) phone.grid().getAdapter().getItem(4)).name);

        // the packaging video and the abnormal sign photo from the gallery
        phone.tap("add_video").recordVideo(3500);
        phone.waitFor(PickUpActivity.class);
        phone.settle();
        assertEquals(View.VISIBLE, phone.view("video_layout").getVisibility());
        phone.tap("abnormal_img").tap("tv_photo").pick(Phone.photo());
        phone.settle();

        // goods not picked up: confirmed first, then saved
        phone.check("pick_up_switch3").tap("pick_up_submit").tap("confirm_button");
        // until polls until the detail's pick-up content shows four photos, which happens only
        // after the save has gone through.
        phone.until(() -> "提货照片(4)".equals(phone.shown("pickup_content")));
        phone.settle();
        JSONObject saved = order("1003");
        // pgPack "1" comes from pick_up_switch1, and pgIspick "0" from switch 3 being off.
        assertEquals("1", saved.getString("pgPack"));
        assertEquals("0", saved.getString("pgIspick"));
        assertTrue(saved.getString("packVideo").endsWith(".mp4"));
        assertFalse(saved.getString("abnormalPickSignImg").isEmpty());

        // the photos come back on the next check, with the add cell after them
        phone.tap("detail_button_2").waitFor(PickUpActivity.class);
        // Reopening the check rebuilds the grid from the saved order: four photos and then the add
        // cell.
        assertEquals(5, phone.grid().getAdapter().getCount());
        assertEquals("add", ((ImageItem) phone.grid().getAdapter().getItem(4)).name);
        assertTrue(((Switch) phone.view("pick_up_switch1")).isChecked());
    }

    @Test
    public void submitNeedsTwoPhotosAndNotPickedUpAsksFirst() throws Exception {
        Phone phone = Phone.loggedIn("zhangsan", "123456");
        phone.detail("1006");
        phone.tap("detail_button_2").waitFor(PickUpActivity.class);
        // restored photos and locked flags from the order
        assertEquals(3, phone.grid().getAdapter().getCount());
        Switch packed = phone.view("pick_up_switch1");
        assertTrue(packed.isChecked() && !packed.isEnabled());
        assertTrue(((Switch) phone.view("pick_up_switch2")).isChecked());
        // The log is read before submitting, so comparing it after the cancel proves that no
        // request changed the order.
        String log = order("1006").getString("orderLogInfo");
        phone.tap("pick_up_submit");
        assertEquals("温馨提示", phone.text("confirm_title"));
        // pump(500) gives any request that was started time to finish, so the unchanged log after
        // it is meaningful.
        phone.tap("cancel_button").pump(500);
        assertTrue(phone.view("pick_up_submit").isEnabled());
        assertEquals(log, order("1006").getString("orderLogInfo"));

        // an order without photos: nothing is sent
        phone.back();
        phone.detail("1003");
        assertEquals("提货检查", phone.shown("detail_button_2"));
        phone.tap("detail_button_2").waitFor(PickUpActivity.class);
        // This call empties the toast record, so the next newToasts holds only the toasts raised
        // by the submit.
        phone.newToasts();
        phone.tap("pick_up_submit");
        assertTrue(phone.newToasts().contains("请最少上传两张提货照片"));
        assertTrue(phone.view("pick_up_submit").isEnabled());
        // An empty takeImgs shows that nothing was sent for the refused submit.
        assertEquals("", order("1003").getString("takeImgs"));
        // nor with one photo: the add cell is no photo
        phone.tap("gridview", 0);
        phone.tap("tv_camera").pick(Phone.photo());
        phone.settle();
        phone.tap("pick_up_submit");
        assertTrue(phone.newToasts().contains("请最少上传两张提货照片"));
        assertEquals("", order("1003").getString("takeImgs"));
    }
}
