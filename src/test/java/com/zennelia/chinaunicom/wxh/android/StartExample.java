package com.zennelia.chinaunicom.wxh.android;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric stands in for the phone, the replacement server for the backend. Run it with
 * `mvn -q test -Dtest=StartExample`; it prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Before
    public void startHost() throws Exception {
        Host.start();
    }

    @After
    public void stopHost() {
        Host.stop();
    }

    @Test
    public void start() {
        MainActivity activity = Host.launch().get();
        for (String text : Host.screenTexts(activity)) {
            System.out.println(text);
        }
    }
}
