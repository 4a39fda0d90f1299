package com.jd.onekey.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.forward.ForwardHelper;
import app.remote.LicenseInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * What the screen tests share: waiting for worker threads, taps, texts, test pictures and videos, the latest alert,
 * a member's licence, the floating control.
 */
public final class ScreenTestSupport {
    private ScreenTestSupport() {
    }

    /** Waits for the screens' worker threads: the main looper runs while it waits, up to about ten seconds. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /** An alert (not a progress dialog) whose message holds part has been shown. */
    static boolean alertShown(String part) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(part)) return true;
        }
        return false;
    }

    /** A click after the screens' one-second click lock has run out. */
    static void tap(Activity screen, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String png(File f, int size) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    /** A file that starts like an MP4 video. */
    static String file(File f) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        return f.getPath();
    }

    /** The message of the latest alert, null when none was shown. */
    public static String alertText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** A member whose licence is in force (or has run out), as the member's own start would have saved it. */
    static void licensed(boolean inForce) {
        LicenseInfo member = new LicenseInfo();
        member.appId = "m1";
        member.expireDate = new Date(System.currentTimeMillis() + (inForce ? 1 : -1) * 86400000L * 30);
        ForwardHelper.saveAppConfig(member);
        // just checked: no hourly licence refresh reaches a web service another test left running
        ForwardHelper.setGrantCheckTime();
    }

    /** The floating control in the app's window, found by its label (ForwardHelper.floatingLabel); null when it is not shown. */
    public static View floatingControl(Context app) {
        View found = null;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v instanceof TextView && ForwardHelper.floatingLabel.equals(((TextView) v).getText().toString())) found = v;
        }
        return found;
    }

    /** Forgets a floating control an earlier test class left: the window manager it belongs to is gone. */
    static void forgetFloatingControl() throws Exception {
        Field floating = ForwardHelper.class.getDeclaredField("floatingView");
        floating.setAccessible(true);
        floating.set(null, null);
    }
}
