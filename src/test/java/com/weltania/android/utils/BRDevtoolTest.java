/*
 * Robolectric tests for BRDevtool's recording. The shared `inserts` list holds the insert
 * statements that Robolectric's shadow content resolver records for the application, and `values`
 * looks one of them up by its path under the devtools provider. With the env param debug set to
 * "true", the first test expects init to start the devtools UI and to write Channel, WeltaNia and
 * code/initSDK rows. After logged events, it expects the activity to launch
 * BRDevtool.DebugActivity for result and to ask for a permission. The other tests check that
 * DebugActivity finishes with RESULT_OK, and that debug "false" leaves no inserts at all.
 */
package com.weltania.android.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import com.daldara.game.sdk.DaldaRaSdkManager;
import com.daldara.game.sdk.DaldaRaSdkSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.time.Duration;
import java.util.List;

import static com.weltania.android.core.RunSupport.envParams;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BRDevtoolTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private final List<ShadowContentResolver.InsertStatement> inserts =
            shadowOf(application.getContentResolver()).getInsertStatements();

    /**
     * Returns the ContentValues of the first insert whose URI is exactly the provider base plus
     * `uri`, so with duplicate rows the earliest one wins. When nothing matches, it fails the test
     * with the path and the number of inserts seen.
     */
    private ContentValues values(String uri) {
        for (ShadowContentResolver.InsertStatement insert : inserts) {
            if (insert.getUri().toString().equals("content://com.weltania.devtools.Provider/" + uri)) {
                return insert.getContentValues();
            }
        }
        throw new AssertionError("no insert " + uri + " in " + inserts.size());
    }

    @Test
    public void recordsStartupCallsAndSchedulesTheTest() throws Exception {
        // The debug env param must be set before init; the last test sets it to "false" and
        // expects no inserts.
        envParams().put("debug", "true");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BRDevtool.init(application);
        // Init starts the activity from the application context, and Android requires
        // FLAG_ACTIVITY_NEW_TASK for that, which the next assert checks.
        Intent start = shadowOf(application).getNextStartedActivity();
        assertEquals("com.weltania.devtools.ui.DebugActivity", start.getComponent().getClassName());
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The Channel and WeltaNia rows are read only after the main looper has run 2 seconds of
        // posted work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ContentValues channel = values("event/Channel");
        assertEquals("com.weltania.android", channel.getAsString("data[1]"));
        assertEquals(BRUtils.getAppName(), channel.getAsString("data[2]"));
        // data[0] only has to be a positive long, while data[1] to data[4] are compared exactly.
        assertTrue(channel.getAsLong("data[0]") > 0);
        assertEquals("7723", channel.getAsString("data[3]"));
        assertEquals("br7723_sdk", channel.getAsString("data[4]"));
        assertEquals("9.6.4", values("event/WeltaNia").getAsString("data[3]"));

        DaldaRaSdkSetting setting = new DaldaRaSdkSetting();
        setting.setAppid("42");
        DaldaRaSdkManager.defaultSDK().initSDK(activity, setting, (code, msg) -> { });
        // On a JVM the caller name is one frame further out than on a device: the manager's method.
        assertEquals("42", values("code/initSDK").getAsString("data[5]"));

        // Three "onUpRole" events are logged with the values 0, 1 and 2 before the looper is
        // advanced.
        for (int i = 0; i < 3; i++) {
            BRDevtool.getInstance().logEvent("onUpRole", i);
        }
        ShadowActivity shadow = shadowOf(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
        // After 3 seconds, the activity is expected to have started DebugActivity with request
        // code 130.
        assertEquals(130, forResult.requestCode);
        assertEquals(BRDevtool.DebugActivity.class.getName(), forResult.intent.getComponent().getClassName());
        // One more second must pass before the permission request, which reuses request code 130,
        // is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(130, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadow.getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void debugActivityAnswersOk() {
        // Only create() is run, so the result code and the finishing state must both be set in
        // onCreate.
        Activity activity = Robolectric.buildActivity(BRDevtool.DebugActivity.class).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void debugOffRecordsNothing() throws Exception {
        envParams().put("debug", "false");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BRDevtool.init(application);
        DaldaRaSdkManager.defaultSDK().initSDK(activity, new DaldaRaSdkSetting(), (code, msg) -> { });
        // Even after init and an SDK init call, debug "false" leaves the shadow resolver with no
        // recorded inserts.
        assertTrue(inserts.isEmpty());
    }
}
