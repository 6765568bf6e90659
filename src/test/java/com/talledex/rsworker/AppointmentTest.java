/*
 * Robolectric tests for the appointment screen reached from an order's detail. They cover booking
 * with or without a call-proof photo, depending on the device call log; refusing slots that have
 * already passed today; requiring a delay reason beyond the fifth day; and recording a failed
 * appointment through the switch. appointment() opens the screen and checks its dispatch extra,
 * and idle() waits for requests to finish. pickTime() drives the date wheel and the slot buttons.
 * clockAt() moves local time by changing the default time zone, and restoreClock() puts the zone
 * back after each test. Results are read from the test server's orders and their _records.
 */
package com.talledex.rsworker;

import static com.talledex.rsworker.Phone.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.itheima.wheelpicker.WheelPicker;
import com.talledex.rsworker.activity.order.AppointmentActivity;
import com.talledex.rsworker.activity.order.OrderDetailActivity;
import com.talledex.rsworker.model.MyTime;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AppointmentTest {
    /**
     * The zone is captured when the instance is built, before any test changes it, so restoreClock
     * can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreClock() {
        // Without this, a zone set by clockAt would carry over into later tests in the same JVM.
        TimeZone.setDefault(zone);
    }

    /**
     * These are the order's appointment records on the server; tests compare their count before
     * and after a booking.
     */
    static JSONArray records(String recId) {
        return order(recId).getJSONArray("_records");
    }

    /** Opens the appointment screen from the detail's button, the call log readable. */
    static AppointmentActivity appointment(Phone phone, String recId, String button, String label, String dispatch) {
        // The permission is granted before the screen opens, because what the screen finds in the
        // call log decides whether the proof-photo row is shown.
        shadowOf(phone.app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        phone.detail(recId);
        assertEquals(label, phone.shown(button));
        phone.tap(button);
        AppointmentActivity screen = phone.waitFor(AppointmentActivity.class);
        // dispatch tells the screen which action opened it: in these tests 0 for a first booking,
        // 1 for booking again and 2 for a customer's change.
        assertEquals(dispatch, screen.getIntent().getStringExtra("dispatch"));
        return idle(phone);
    }

    /** Waits until no dialog or popup is in front (requests answered). */
    static <T> T idle(Phone phone) {
        // The front window equals the activity's own decor view only when no dialog or popup
        // covers it.
        phone.until(() -> phone.front() == phone.top().getWindow().getDecorView());
        // This is an unchecked cast to whatever the caller assigns, so a wrong type fails at the
        // caller with ClassCastException.
        @SuppressWarnings("unchecked") T top = (T) phone.top();
        return top;
    }

    /** Opens the time wheel, drags it to the day at this index and taps the slot (time_1..3). */
    static MyTime pickTime(Phone phone, int day, String slot) {
        phone.tap("appointment_time");
        WheelPicker wheel = phone.view("select_time");
        assertEquals(30, wheel.getData().size());
        // This taps the wheel item at this index, and index 0 is today.
        phone.tap("select_time", day);
        // The day is read from the wheel's data rather than from a label, so callers can compare
        // its getDate() with what the app shows and stores.
        MyTime time = (MyTime) wheel.getData().get(day);
        // In the tests below, time_1 yields 上午 and time_2 yields 下午.
        phone.tap(slot);
        return time;
    }

    /** Sets the local clock to about half past this hour (through the time zone, which the app's dates follow). */
    static void clockAt(int hour) {
        // Minutes since UTC midnight, in the range 0..1439.
        int utc = (int) (System.currentTimeMillis() / 60000 % 1440);
        // This is the offset in minutes that makes local time hour:30, folded into -720..719.
        // Example: at UTC 03:00 (180) with hour 12, 750-180+720=1290, floorMod gives 1290, and
        // 1290-720=570, which is GMT+09:30 and local 12:30.
        int offset = Math.floorMod(hour * 60 + 30 - utc + 720, 1440) - 720;
        // The sign comes from the offset and the hh:mm parts from its absolute value, giving the
        // GMT±hh:mm form that TimeZone.getTimeZone accepts.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    @Test
    public void bookingAgainWithACallProofMovesTheOrderToWaiting() throws Exception {
        Phone phone = Phone.loggedIn("zhangsan", "123456");
        // 1002 failed once: "再次预约" sends dispatch 1
        appointment(phone, "1002", "detail_button_1", "再次预约", "1");
        // The history list appears only after the screen loads the order's earlier records, and
        // this order has one.
        phone.until(() -> phone.view("dispatch_history").getVisibility() == View.VISIBLE);
        RecyclerView list = phone.view("listview");
        assertEquals(1, list.getAdapter().getItemCount());
        // On a repeat booking the success/failure switch stays hidden, whereas it is shown for
        // dispatch 0.
        assertEquals(View.GONE, phone.view("switch_layout").getVisibility());

        // no call to the guest in the call log: the call-proof photo row asks for a picture
        assertEquals(View.VISIBLE, phone.view("ll_img").getVisibility());
        phone.tap("select_img").tap("tv_photo"); // the camera was allowed on the first-run screen
        // The album row sends ACTION_PICK, and pick() supplies the device's answer.
        assertEquals(Intent.ACTION_PICK, phone.deviceRequests.get(0).intent.getAction());
        phone.pick(Phone.photo());
        // This waits until no dialog is left in front after the photo is taken in.
        idle(phone);

        MyTime tomorrow = pickTime(phone, 1, "time_2");
        assertEquals(tomorrow.getDate() + " 下午", phone.text("appointment_time"));
        // Tomorrow is within five days, so no delay reason is asked for.
        assertEquals(View.GONE, phone.view("rl_yanqi").getVisibility());
        phone.tap("appointment_button");
        phone.waitFor(OrderDetailActivity.class);

        JSONObject order = order("1002");
        assertEquals("9", order.getString("ordStatus"));
        // Index 1 is the record added after the earlier failed one.
        JSONObject booked = records("1002").getJSONObject(1);
        assertTrue(booked.getBooleanValue("hasSuccess"));
        assertEquals(tomorrow.getDate() + " 下午", booked.getString("placeorderTime"));
        // isPhone is 0 because the log held no call, and the uploaded photo's server URL is stored
        // as callProof instead.
        assertEquals("0", booked.getString("isPhone"));
        assertTrue(booked.getString("callProof").startsWith(Phone.server().baseUrl() + "/files/"));
        // The detail refreshes its progress text after the screen closes, so the test polls for
        // it.
        phone.until(() -> phone.shown("prcontent").equals("已预约顾客，上门时间：" + tomorrow.getDate() + " 下午"));
    }

    /** The device's call log: one outgoing call to this number. */
    public static class CallLogWith extends ContentProvider {
        /**
         * The provider answers for this number. It is static because Robolectric builds the
         * provider instance itself.
         */
        static String dialled;

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            // This relies on the app passing the number as the first selection argument and the
            // call type as the second; any other query gets an empty cursor.
            if (args[0].equals(dialled) && args[1].equals(String.valueOf(CallLog.Calls.OUTGOING_TYPE))) {
                // One row in the first requested column is enough to make the result non-empty.
                cursor.addRow(new Object[]{1});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aCallInTheLogNeedsNoProof() {
        // The number is set before the provider is registered, so the log answers for this order's
        // customer.
        CallLogWith.dialled = "13900001001";
        Robolectric.setupContentProvider(CallLogWith.class, CallLog.AUTHORITY);
        Phone phone = Phone.loggedIn("zhangsan", "123456");
        appointment(phone, "1001", "detail_button_1", "预约顾客", "0");
        assertEquals(View.GONE, phone.view("ll_img").getVisibility());
        pickTime(phone, 1, "time_3");
        phone.tap("appointment_button");
        phone.waitFor(OrderDetailActivity.class);
        JSONObject booked = records("1001").getJSONObject(0);
        // isPhone 1 with an empty callProof records that the call log served as proof.
        assertEquals("1", booked.getString("isPhone"));
        assertEquals("", booked.getString("callProof"));
        assertEquals("9", order("1001").getString("ordStatus"));
    }

    @Test
    public void slotsAlreadyPastTodayAreRefused() {
        Phone phone = Phone.loggedIn("zhangsan", "123456");
        // 1005 is booked: "顾客改约" sends dispatch 2
        appointment(phone, "1005", "detail_button_3", "顾客改约", "2");
        assertEquals("另约", phone.text("title"));

        // At about 12:30 the first slot of today is refused while the afternoon one is still
        // accepted.
        clockAt(12);
        pickTime(phone, 0, "time_1");
        assertTrue(phone.newToasts().contains("请选择当前时间之后的时间"));
        // A refused slot leaves the field empty.
        assertEquals("", phone.shown("appointment_time"));
        MyTime today = (MyTime) ((WheelPicker) phone.view("select_time")).getData().get(0);
        // The wheel is still open after the refusal, so the afternoon slot is tapped without
        // reopening it.
        phone.tap("time_2");
        assertEquals(today.getDate() + " 下午", phone.shown("appointment_time"));

        // At about 22:30 the third slot of today has passed too.
        clockAt(22);
        pickTime(phone, 0, "time_3");
        assertTrue(phone.newToasts().contains("请选择当前时间之后的时间"));
        phone.tap("close");
        // Closing the wheel keeps the choice accepted earlier.
        assertEquals(today.getDate() + " 下午", phone.text("appointment_time"));
    }

    @Test
    public void beyondFiveDaysAReasonIsNeeded() {
        Phone phone = Phone.loggedIn("zhangsan", "123456");
        appointment(phone, "1001", "detail_button_1", "预约顾客", "0");
        int before = records("1001").size();
        phone.tap("appointment_button");
        // Submitting with no time chosen is refused first.
        assertTrue(phone.newToasts().contains("请选择上门时间"));

        // Index 5 is the last day that needs no reason.
        pickTime(phone, 5, "time_1");
        assertEquals(View.GONE, phone.view("rl_yanqi").getVisibility());
        // Index 6 is beyond five days, so the delay reason row appears.
        MyTime far = pickTime(phone, 6, "time_1");
        assertEquals(View.VISIBLE, phone.view("rl_yanqi").getVisibility());
        phone.tap("appointment_button");
        assertTrue(phone.newToasts().contains("请选择延期原因"));
        // A refused booking adds no record.
        assertEquals(before, records("1001").size());

        bookedWithDelayReason(phone, "1001", before, far);
    }

    /** Picks the first delay reason, books, and finds the reason and the far date in the new record. */
    static void bookedWithDelayReason(Phone phone, String recId, int before, MyTime far) {
        phone.tap("select_yanqi_reason");
        // The first reason is read from resources, so the check follows the array rather than a
        // fixed text.
        String reason = phone.app.getResources().getStringArray(R.array.delay_reason)[0];
        phone.tap("select_dialog_listview", 0);
        assertEquals(reason, phone.text("select_yanqi_reason"));
        phone.tap("appointment_button");
        phone.waitFor(OrderDetailActivity.class);
        // The new record sits at index before, the count taken before booking.
        JSONObject booked = records(recId).getJSONObject(before);
        // The slot picked was time_1, hence 上午.
        assertEquals(far.getDate() + " 上午", booked.getString("placeorderTime"));
        assertTrue(booked.getString("content").contains("延期原因：" + reason));
    }

    @Test
    public void anotherDateBeyondFiveDaysIsBookedWithADelayReason() {
        Phone phone = Phone.loggedIn("zhangsan", "123456");
        appointment(phone, "1005", "detail_button_3", "顾客改约", "2");
        // This order already has records, so the new one is found by the earlier count.
        int before = records("1005").size();
        MyTime far = pickTime(phone, 8, "time_1");
        assertEquals(View.VISIBLE, phone.view("rl_yanqi").getVisibility());
        phone.tap("appointment_button");
        assertTrue(phone.newToasts().contains("请选择延期原因"));
        bookedWithDelayReason(phone, "1005", before, far);
    }

    @Test
    public void theSwitchMakesAFailedAppointment() {
        Phone phone = Phone.loggedIn("zhangsan", "123456");
        appointment(phone, "1001", "detail_button_1", "预约顾客", "0");
        assertEquals(View.VISIBLE, phone.view("switch_layout").getVisibility());
        // Switching to failure relabels the status and remark and hides the success fields.
        phone.check("appointment_switch");
        assertEquals("预约失败", phone.text("appointmentStatus"));
        assertEquals(View.GONE, phone.view("appointment_success").getVisibility());
        assertEquals("问题描述", phone.text("remark_label"));

        phone.tap("appointment_button");
        assertTrue(phone.newToasts().contains("请选择预约失败原因"));
        // No record exists yet: the order had none, and the refused submit added none.
        assertEquals(0, records("1001").size());

        phone.tap("select_reason");
        // Index 1 is read from resources to match the dialog row tapped next.
        String reason = phone.app.getResources().getStringArray(R.array.appointment_reason_data)[1];
        phone.tap("select_dialog_listview", 1);
        phone.type("edit_reason", "顾客出差，下周再联系");
        phone.tap("appointment_button");
        phone.waitFor(OrderDetailActivity.class);

        JSONObject failed = records("1001").getJSONObject(0);
        assertFalse(failed.getBooleanValue("hasSuccess"));
        assertEquals("预约失败：顾客出差，下周再联系", failed.getString("content"));
        // The record stores the enum value looked up by the chosen reason's name.
        assertEquals(com.talledex.rsworker.enums.DispatchFailType.getValueByName(reason), failed.getString("dispatchFailType"));
        // A failed appointment leaves the order in status 8, while a booking gives 9.
        assertEquals("8", order("1001").getString("ordStatus"));
        // a failed order is booked again next time
        phone.until(() -> "再次预约".equals(phone.shown("detail_button_1")));
    }
}
