package com.talledex.rsworker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsThePermissionScreen() {
        Phone phone = new Phone().launch();
        assertTrue(phone.top() instanceof SplashActivity);
        assertTrue(RedShirtApplication.getInstance() == phone.app);
        assertEquals(View.VISIBLE, phone.view("permission_hbx").getVisibility());
        assertEquals(View.GONE, phone.view("splash_bg").getVisibility());
    }
}
