package com.zenmerex.qjxw;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {
    @Test
    public void appResourcesLoad() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("com.zenmerex.qjxw", app.getPackageName());
        assertEquals("News", app.getString(R.string.app_name));
    }
}
