/*
 * Tests the add-remark screen opened from an order's detail, reading the outcome from the order
 * record that order returns. The first test covers the 50-character text limit, photos from the
 * multi-picker and the camera, deleting one in the preview, and the stored memo and image URLs
 * after submitting. The second switches the network off to make one photo upload and one submit
 * fail, then checks that a resubmit carries only the uploaded photo. The third checks that a blank
 * remark is refused and nothing is stored. inGallery is also a shared helper that places images
 * where the multi-picker reads them.
 */
package com.talledex.rsworker;

import static com.talledex.rsworker.AppointmentTest.idle;
import static com.talledex.rsworker.Phone.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.pizidea.imagepicker.views.ImagesGridActivity;
import com.pizidea.imagepicker.views.PreviewDelActivity;
import com.talledex.rsworker.activity.order.OrderAddMarkActivity;
import com.talledex.rsworker.activity.order.OrderDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemarkTest {

    /** Puts a photo into the device's DCIM folder, where the multi-picker looks. */
    static void inGallery(String name) throws Exception {
        // Images go into the root of DCIM; the name gets a .jpg suffix, so inGallery("a") writes
        // a.jpg.
        Phone.photo(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM), name + ".jpg");
    }

    @Test
    public void remarkWithPhotosShowsOnTheDetail() throws Exception {
        inGallery("a");
        inGallery("b");
        Phone phone = Phone.loggedIn("zhangsan", "123456");
        // The camera permission is granted up front, so tapping tv_camera goes straight to the
        // capture request without a permission prompt.
        shadowOf(phone.app).grantPermissions(Manifest.permission.CAMERA);
        phone.detail("1005");
        assertEquals("添加备注", phone.shown("detail_button_2"));
        phone.tap("detail_button_2");
        phone.waitFor(OrderAddMarkActivity.class);
        assertEquals("0/50", phone.text("max_num"));
        // Sixty characters are typed, but the field keeps only 50 and the counter reads 50/50.
        phone.type("editText", "x".repeat(60));
        assertEquals(50, phone.text("editText").length());
        assertEquals("50/50", phone.text("max_num"));
        phone.type("editText", "门框需要另配五金件");

        // the add cell offers the multi-picker, limited to what the six photos leave
        phone.tap("gridview", 0);
        phone.tap("tv_photo");
        phone.waitFor(ImagesGridActivity.class);
        // With an empty grid the picker's done button reads 0 of 6, so six is the whole photo
        // allowance.
        assertEquals("完成(0/6)", ((TextView) phone.top().findViewById(android.R.id.button1)).getText().toString());
        phone.tap("list", 0).tap("list", 1);
        phone.top().findViewById(android.R.id.button1).performClick();
        phone.waitFor(OrderAddMarkActivity.class);
        // idle, shared from AppointmentTest, lets pending work finish before the grid is counted.
        idle(phone);
        // Two selected photos plus the add cell make three cells.
        assertEquals(3, phone.grid().getAdapter().getCount());

        // the add cell then offers the camera
        phone.tap("gridview", 2);
        phone.tap("tv_camera");
        // deviceRequests records the intents the app started; the first is the image capture
        // request that the following pick answers.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, phone.deviceRequests.get(0).intent.getAction());
        phone.pick(Phone.photo());
        idle(phone);
        assertEquals(4, phone.grid().getAdapter().getCount());

        // preview the first photo and delete it
        phone.tap("gridview", 0);
        phone.waitFor(PreviewDelActivity.class);
        phone.top().findViewById(android.R.id.button3).performClick();
        phone.top().findViewById(android.R.id.button1).performClick();
        phone.waitFor(OrderAddMarkActivity.class);
        // The grid held three photos and the add cell; after deleting one, two photos and the add
        // cell remain, which matches the two URLs sent below.
        assertEquals(3, phone.grid().getAdapter().getCount());

        phone.tap("addMark_btn");
        phone.waitFor(OrderDetailActivity.class);
        String memo = order("1005").getString("ordOutletmemo");
        // Only the ending is checked: the stored memo ends with a space and the typed text, so
        // anything before that in ordOutletmemo is not pinned down.
        assertTrue(memo, memo.endsWith(" 门框需要另配五金件"));
        List<String> sent = Arrays.asList(order("1005").getString("otherImgs").split(","));
        assertEquals(2, sent.size());
        for (String url : sent) {
            // Each URL lies under the server's /files/ path, which shows the photos were uploaded
            // before the remark was sent.
            assertTrue(url, url.startsWith(Phone.server().baseUrl() + "/files/"));
        }
        // The detail screen's station remark must end up equal to the stored memo; until polls
        // because it refreshes asynchronously.
        phone.until(() -> phone.shown("station_remark_text").equals(memo));
    }

    @Test
    public void aFailedUploadIsLeftOutAndAFailedSubmitCanBeSentAgain() throws Exception {
        Phone phone = Phone.loggedIn("zhangsan", "123456");
        shadowOf(phone.app).grantPermissions(Manifest.permission.CAMERA);
        phone.detail("1005");
        phone.tap("detail_button_2");
        phone.waitFor(OrderAddMarkActivity.class);
        // The first camera photo is taken with the network off, so its upload fails; the second is
        // taken with the network on and its upload succeeds.
        phone.network(false).tap("gridview", 0).tap("tv_camera").pick(Phone.photo());
        idle(phone);
        phone.network(true).tap("gridview", 1).tap("tv_camera").pick(Phone.photo());
        idle(phone);
        phone.type("editText", "门框需要另配五金件");
        // A submit with the network off fails; after idle the button works again, so the second
        // submit with the network on must go through.
        phone.network(false).tap("addMark_btn");
        idle(phone); // the progress dialog is gone
        phone.network(true).tap("addMark_btn");
        phone.waitFor(OrderDetailActivity.class);
        String sent = order("1005").getString("otherImgs");
        assertTrue(sent, sent.startsWith(Phone.server().baseUrl() + "/files/")); // only the photo that went up
        // Exactly one URL was sent: the photo whose upload failed is not included.
        assertEquals(1, sent.split(",").length);
    }

    @Test
    public void anEmptyRemarkIsRefused() {
        Phone phone = Phone.loggedIn("zhangsan", "123456");
        phone.detail("1005");
        assertEquals("添加备注", phone.shown("detail_button_2"));
        phone.tap("detail_button_2");
        phone.waitFor(OrderAddMarkActivity.class);
        // A remark of only spaces counts as empty: a toast appears, the button stays enabled, and
        // the stored memo stays empty.
        phone.type("editText", "   ").tap("addMark_btn");
        assertTrue(phone.newToasts().contains("请填写备注"));
        assertTrue(phone.view("addMark_btn").isEnabled());
        assertEquals("", order("1005").getString("ordOutletmemo"));
    }
}
