/*
 * Robolectric tests for sign-in inspection, abnormal finish and the video recorder. The first two
 * drive their screens from an order's detail. They check the two-photo minimum, the album upload
 * that fails while the network is off, and the order fields stored on the server. recorder() opens
 * PickRecoderActivity, calls the surface callbacks itself and presses the shoot button. The last
 * two tests release the button after a real sleep, because the recorder times on its own, and
 * check that a long take is returned and a short one deleted.
 */
package com.talledex.rsworker;

import static com.talledex.rsworker.Phone.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.talledex.rsworker.activity.order.OrderDetailActivity;
import com.talledex.rsworker.activity.order.PickRecoderActivity;
import com.talledex.rsworker.activity.order.UnpackingActivity;
import com.talledex.rsworker.activity.order.finish.AbnormalFinishActivity;
import com.talledex.rsworker.views.MovieRecorderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class InspectionTest {

    @Test
    public void signInInspectionMarksTheOrderInspected() throws Exception {
        Phone phone = Phone.loggedIn("zhangsan", "123456");
        phone.detail("1004");
        phone.tap("detail_button_1").waitFor(UnpackingActivity.class);
        assertEquals("签到验货", phone.text("title"));
        phone.check("switch1");
        assertEquals("包装异常", phone.text("switch1_label"));
        assertEquals("商品异常照片", phone.text("img_label"));
        phone.tap("gridview", 0);
        phone.tap("tv_camera").pick(Phone.photo());
        phone.settle();
        // Old toasts are cleared so the next check sees only the submit's answer.
        phone.newToasts();
        phone.tap("unpacking_submit");
        assertTrue(phone.newToasts().contains("请最少上传两张验货照片"));
        phone.tap("gridview", 1);
        phone.tap("tv_camera").pick(Phone.photo());
        phone.settle();
        // album photos whose upload fails are told of, and left out
        phone.network(false).tap("gridview", 2);
        FinishTest.pickFromAlbum(phone, 2);
        assertTrue(phone.newToasts().contains("网络出错"));
        // Back online, the test records a 3.5-second video.
        phone.network(true).tap("add_video").recordVideo(3500);
        phone.waitFor(UnpackingActivity.class);
        phone.settle();
        phone.tap("unpacking_submit").waitFor(OrderDetailActivity.class);
        phone.until(() -> "签收完工".equals(phone.shown("detail_button_1")));
        assertEquals("1", order("1004").getString("hasInspection"));
        assertEquals("1", order("1004").getString("ordHomeNormal"));
        // Only the two camera photos reach ordHomeImg.
        assertEquals(2, order("1004").getString("ordHomeImg").split(",").length);
        assertTrue(order("1004").getString("ordHomeVideo").endsWith(".mp4"));
    }

    @Test
    public void abnormalFinishNeedsARemarkAndFinishesTheOrder() throws Exception {
        Phone phone = Phone.loggedIn("zhangsan", "123456");
        phone.detail("1006");
        phone.tap("detail_button_1").waitFor(AbnormalFinishActivity.class);
        // The first pass is refused on the photo count with one photo; the second has two photos
        // but still lacks the remark.
        for (int i = 0; i < 2; i++) {
            phone.tap("gridview", i);
            phone.tap("tv_camera").pick(Phone.photo());
            phone.settle();
            phone.newToasts();
            phone.tap("finish_submit");
            assertTrue(phone.newToasts().contains(i == 0 ? "请最少上传两张验货照片" : "请填写异常备注"));
        }
        phone.type("edit_text", "外包装破损，顾客拒收").tap("finish_submit");
        // Once the order is finished, the detail's first button becomes 添加备注.
        phone.until(() -> "添加备注".equals(phone.shown("detail_button_1")));
        assertEquals("10", order("1006").getString("ordStatus"));
        assertEquals("1", order("1006").getString("endabnormalflag"));
        assertEquals("外包装破损，顾客拒收", order("1006").getString("remark"));
        assertEquals(2, order("1006").getString("finishImgs").split(",").length);
    }

    /** Opens the recorder as its intent does; the system creates its surface and the worker holds the button. */
    private static PickRecoderActivity recorder(Phone phone) {
        // The recorder is opened directly by its intent, not through a detail screen.
        phone.open(new Intent(phone.app, PickRecoderActivity.class));
        PickRecoderActivity screen = phone.waitFor(PickRecoderActivity.class);
        MovieRecorderView view = screen.findViewById(R.id.movieRecorderView);
        // Robolectric never creates the surface, so surfaceCreated is called on each registered
        // callback by hand before recording can start.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        // Pressing the button starts the recording.
        press(phone, MotionEvent.ACTION_DOWN);
        return screen;
    }

    private static void press(Phone phone, int action) {
        // Only the action of the event matters to the button; the time and position are all zero.
        phone.view("shoot_button").dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        phone.pump(50);
    }

    @Test
    public void recordingLongerThanThreeSecondsIsReturned() throws Exception {
        Phone phone = new Phone().launch();
        PickRecoderActivity screen = recorder(phone);
        File video = ((MovieRecorderView) screen.findViewById(R.id.movieRecorderView)).getRecordFile();
        Thread.sleep(5000); // the recorder counts seconds on its own timer (4 > 3)
        press(phone, MotionEvent.ACTION_UP);
        phone.pump(100);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The recorded file's path comes back in the text extra.
        assertEquals(video.toString(), shadowOf(screen).getResultIntent().getStringExtra("text"));
        assertTrue(video.exists());
    }

    @Test
    public void shortRecordingIsDeleted() throws Exception {
        Phone phone = new Phone().launch();
        PickRecoderActivity screen = recorder(phone);
        File video = ((MovieRecorderView) screen.findViewById(R.id.movieRecorderView)).getRecordFile();
        // 1.2 seconds is below the minimum length.
        Thread.sleep(1200);
        phone.newToasts();
        press(phone, MotionEvent.ACTION_UP);
        assertTrue(phone.newToasts().contains("视频录制时间太短"));
        assertFalse(video.exists());
        // After a short take the screen stays open for another try.
        assertFalse(screen.isFinishing());
    }
}
