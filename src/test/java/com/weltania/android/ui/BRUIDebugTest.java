/*
 * Tests the debug floating button. With debug on, it attaches at the top-left and, when tapped,
 * lists log entries recorded both before and after it is attached. With debug off, it stays
 * detached and keeps no pending entries.
 */
package com.weltania.android.ui;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.daldara.game.sdk.DaldaRaSdkManager;
import com.daldara.game.sdk.DaldaRaSdkSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import static com.weltania.android.core.RunSupport.envParams;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BRUIDebugTest {

    private final DaldaRaSdkManager sdk = DaldaRaSdkManager.defaultSDK();

    /**
     * Reads the third space-separated token as a time, so "code login 1500 ..." gives 1500.
     */
    private static long time(CharSequence entry) {
        return Long.parseLong(entry.toString().split(" ")[2]);
    }

    @Test
    public void debugButtonShowsEntriesLoggedBeforeAndAfterAttach() throws Exception {
        // Set before initSDK so the init entry is recorded too.
        envParams().put("debug", "true");
        sdk.initSDK(null, new DaldaRaSdkSetting(), (code, msg) -> { });
        Thread.sleep(5);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        sdk.checkAge(activity, (code, msg) -> { });
        sdk.login(activity, (code, msg) -> { });

        BRUIDebug debug = BRUIDebug.getInstance();
        assertTrue(debug.isAttachedToWindow());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) debug.getLayoutParams();
        // Gravity and a 0,0 offset are the base class's defaults, unchanged by the debug button.
        assertEquals(Gravity.TOP | Gravity.LEFT, params.gravity);
        assertEquals(0, params.x);
        assertEquals(0, params.y);

        long now = SystemClock.uptimeMillis();
        // DOWN then UP is needed: the UP is what reaches onTap and shows the list dialog.
        debug.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        debug.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        CharSequence[] items = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(5, items.length);
        assertTrue(items[0].toString().startsWith("code Extend "));
        assertTrue(items[1].toString().startsWith("code WELTANIA "));
        assertTrue(items[2].toString(), items[2].toString().endsWith("[, , 7723, br7723]"));
        // On a JVM the caller name is one frame further out than on a device: the manager's method.
        assertTrue(items[3].toString().startsWith("code initSDK "));
        assertTrue(items[4].toString().startsWith("code login "));
        // The initSDK entry, fourth in the list, is timed earlier than the first entry, so the
        // list is not in time order.
        assertTrue(time(items[3]) < time(items[0]));
    }

    @Test
    public void debugOffAddsNoButtonAndDropsLaterEntries() throws Exception {
        // Only envParams changes here, with no initSDK call.
        envParams().put("debug", "false");
        Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        BRUIDebug debug = BRUIDebug.getInstance();
        debug.logEvent("later");
        assertNull(debug.getParent());
        // The private field is read by reflection, and null means the later entry was not
        // buffered.
        Field pending = BRUIDebug.class.getDeclaredField("pendingEntries");
        pending.setAccessible(true);
        assertNull(pending.get(debug));
    }
}
