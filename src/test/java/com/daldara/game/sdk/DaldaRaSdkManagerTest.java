/*
 * Robolectric tests for DaldaRaSdkManager's game-facing calls, checking the code and message each
 * hands to its callback and what reaches BzUser, BzPay, BzSDK and the BzServer form. Every
 * callback is appended to results as "code message", and next() waits for and removes the oldest
 * entry, so each test reads results in arrival order. One BzServer serves the whole class, while
 * setUp and tearDown reset the signed-in account and the paid flag around each test.
 */
package com.daldara.game.sdk;

import android.app.Activity;
import android.view.KeyEvent;

import com.bzsuper.sdk.BzSDK;
import com.bzsuper.sdk.plugin.BzPay;
import com.bzsuper.sdk.plugin.BzUser;
import com.bzsuper.server.BzServer;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.platform.PayData;
import com.weltania.android.utils.BRUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.weltania.android.core.RunSupport.await;
import static com.weltania.android.core.RunSupport.sdkParams;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DaldaRaSdkManagerTest {

    /**
     * Shared by all tests and stopped once after the last one.
     */
    private static BzServer server;

    private final DaldaRaSdkManager sdk = DaldaRaSdkManager.defaultSDK();
    private final List<String> results = new ArrayList<String>();
    /**
     * Formats each callback as code, a space, then the message, for example "101 初始化成功".
     */
    private final SDKCallBackListener listener = (code, msg) -> results.add(code + " " + msg);
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BzServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // The SDK reads this server's host from sdkParams under BZHost.
        sdkParams().put("BZHost", server.getHost());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test starts signed in as u1001 with platform token t1001, and tearDown signs out
        // and clears the paid flag so no state leaks into the next test.
        BzUser.getInstance().signIn("u1001", "t1001");
    }

    @After
    public void tearDown() {
        BzUser.getInstance().signIn(null, null);
        BzPay.getInstance().setPaid(false);
    }

    private void init() throws Exception {
        sdk.initSDK(activity, new DaldaRaSdkSetting(), listener);
    }

    private String next() throws Exception {
        // await gives up after 5 s, so a callback that never arrives fails here with an exception
        // from remove(0) on an empty list rather than hanging.
        await(() -> !results.isEmpty());
        return results.remove(0);
    }

    @Test
    public void initRunsBzSdkInitWithConfiguredAppId() throws Exception {
        init();
        assertEquals("101 初始化成功", next());
        assertTrue(BRUtils.isInitialized());

        // With BZAppId set to "0", the same init answers code 103 and leaves the SDK
        // uninitialised.
        sdkParams().put("BZAppId", "0");
        init();
        assertTrue(next().startsWith("103 "));
        assertFalse(BRUtils.isInitialized());
    }

    @Test
    public void loginVerifiesTheAccountOnTheServer() throws Exception {
        DaldaRaSdkSetting setting = new DaldaRaSdkSetting();
        setting.setAppkey("game-key");
        sdk.initSDK(activity, setting, listener);
        next();
        sdk.loginSimple(activity, listener);
        String result = next();
        assertTrue(result, result.startsWith("210 "));
        // substring(4) drops the three-digit code and its space, so "210 {...}" leaves only the
        // JSON.
        JSONObject json = new JSONObject(result.substring(4));
        assertEquals("u1001", json.getString("userId"));
        assertEquals(BRUtils.getLongMd5("u1001game-key"), json.getString("token"));
        assertEquals("t1001", server.getLastForm().get("token"));
    }

    @Test
    public void loginFailsWithoutAccountOrWhenServerRefuses() throws Exception {
        init();
        next();
        // Both no account and an empty platform token must end in code 211.
        BzUser.getInstance().signIn(null, null);
        sdk.login(activity, listener);
        assertTrue(next().startsWith("211 "));

        BzUser.getInstance().signIn("u1001", "");
        sdk.login(activity, listener);
        assertTrue(next().startsWith("211 "));
    }

    @Test
    public void logoutGoesToTheLogoutListenerOnceSet() throws Exception {
        init();
        next();
        // With no logout listener set, the result comes back through the call's own listener as
        // 271.
        sdk.logoutSDK(activity, listener);
        assertEquals("271 登出成功", next());

        List<String> second = new ArrayList<String>();
        sdk.setOnLogoutListener((code, msg) -> second.add(code + " " + msg));
        try {
            sdk.logoutSDK(activity, listener);
            // Checked with no wait, so the 215 answer is expected synchronously, and nothing
            // reaches the call's own listener.
            assertEquals(Arrays.asList("215 登出成功"), second);
            assertTrue(results.isEmpty());
        } finally {
            // Reset so other tests see the default logout path.
            sdk.setOnLogoutListener(null);
        }
    }

    @Test
    public void reportGameRoleMapsUploadTypeToDataType() throws Exception {
        init();
        next();
        // Pairs of upload type and expected BzUser data type: 3 gives 2, 2 gives 3, 6 gives 5, and
        // both 4 and 9 give 4.
        int[][] cases = {{3, 2}, {2, 3}, {6, 5}, {4, 4}, {9, 4}};
        for (int[] c : cases) {
            GameRoleInfo info = new GameRoleInfo();
            info.setUploadType(c[0]);
            info.setRoleId("r" + c[0]);
            sdk.reportGameRole(activity, info, listener);
            assertEquals("231 上报成功", next());
            assertEquals(c[1], BzUser.getInstance().getExtraData().getDataType());
            assertEquals("r" + c[0], BzUser.getInstance().getExtraData().getRoleID());
        }
    }

    @Test
    public void payGetsAnOrderThenBzPayAnswers() throws Exception {
        init();
        next();
        sdk.login(activity, listener);
        next();
        PayData data = new PayData();
        data.setMoney("6.5");
        data.setProductId("p1");
        sdk.pay(activity, data, listener);
        // While BzPay is not marked paid, the pay call answers code 222.
        assertTrue(next().startsWith("222 "));
        // Money reaches the server scaled by 100: "6.5" is sent as 650 and, below, "1.05" as 105.
        assertEquals("650", server.getLastForm().get("money"));
        String order = server.getLastForm().get("extension");
        assertFalse(order.isEmpty());
        // The extension sent to the server is the one BzPay receives.
        assertEquals(order, BzPay.getInstance().getParams().getExtension());
        String orderId = BzPay.getInstance().getParams().getOrderID();

        BzPay.getInstance().setPaid(true);
        data.setMoney("1.05");
        sdk.pay(activity, data, listener);
        assertEquals("223 支付成功", next());
        assertEquals("105", server.getLastForm().get("money"));
        // Each pay call sends a fresh extension and gives BzPay a new order ID.
        assertFalse(order.equals(server.getLastForm().get("extension")));
        assertFalse(orderId.equals(BzPay.getInstance().getParams().getOrderID()));
    }

    @Test
    public void exitGameFinishesOnBackKeyOnly() throws Exception {
        init();
        next();
        // A non-back key press still returns true but leaves the activity running, while keyCode 0
        // with no event finishes it.
        assertTrue(sdk.exitGame(activity, KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A), listener));
        assertFalse(activity.isFinishing());
        assertTrue(sdk.exitGame(activity, 0, null, listener));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checkAgeAnswersAgeType4() throws Exception {
        // Runs without initSDK and expects code 261 with ageType "4".
        sdk.checkAge(activity, listener);
        String result = next();
        assertTrue(result.startsWith("261 "));
        assertEquals("4", new JSONObject(result.substring(4)).getString("ageType"));
    }

    @Test
    public void getChannelReadsTheShippedChannelCode() {
        // The channel code is read without any SDK call first.
        assertEquals("br7723", DaldaRaSdkManager.getChannel());
    }

    @Test
    public void lifecycleReachesBzSdkAndTheChannel() throws Exception {
        // Clearing drops the calls recorded when setUp built its activity, so only this
        // controller's lifecycle is listed.
        BzSDK.getInstance().getCalls().clear();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("onCreate", "onRestart", "onStart", "onResume", "onPause", "onStop", "onDestroy"),
                BzSDK.getInstance().getCalls());

        sdk.onRequestPermissionsResult2(activity, 7, new String[]{"p"}, new int[]{0});
        // Index 7 is the first entry after the seven lifecycle calls, so the permission result is
        // recorded right after them.
        assertEquals("onRequestPermissionResult:7", BzSDK.getInstance().getCalls().get(7));

        ShadowLog.clear();
        sdk.onActivityResult2(activity, 5, Activity.RESULT_OK, null);
        // RESULT_OK is -1, so the log line carries request code 5 and -1.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("onActivityResult...start...5...-1")));
    }
}
