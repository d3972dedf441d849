package com.raldenor.fr01.qysh4;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Starts the app in its host with its log on stdout: mvn -q test -Dtest=StartApp */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("privacy dialog showing: " + ShadowDialog.getLatestDialog().isShowing());
    }
}
