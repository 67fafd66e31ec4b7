/*
 * Tests the customer-service floating button against a MockWebServer that upgrades to a WebSocket
 * and acts as the agent. One test chats both ways, checks the button's window position, its ring
 * animation and reuse of the chat dialog, then closes and reopens the chat. The other checks that
 * the button never attaches when service is off or SDK init has failed.
 */
package com.weltania.android.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import com.daldara.game.sdk.DaldaRaSdkManager;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.utils.BRUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static com.weltania.android.core.RunSupport.await;
import static com.weltania.android.core.RunSupport.envParams;
import static com.weltania.android.core.RunSupport.sdkParams;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BRUISocketTest {

    private final MockWebServer chatServer = new MockWebServer();
    /**
     * OkHttp delivers listener callbacks on its own threads, hence the concurrent list and the
     * volatile agent read by the test thread.
     */
    private final List<String> agentHeard = new CopyOnWriteArrayList<String>();
    private volatile WebSocket agent;
    private final BRUISocket socket = BRUISocket.getInstance();
    private final WeltaNiaRole role = new WeltaNiaRole();

    @Before
    public void setUp() throws Exception {
        WebSocketListener agentListener = new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                agent = webSocket;
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                agentHeard.add(text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                agentHeard.add("closed " + code);
                webSocket.close(code, null);
            }
        };
        // Two upgrades are queued because the test opens a chat connection twice.
        chatServer.enqueue(new MockResponse().withWebSocketUpgrade(agentListener));
        chatServer.enqueue(new MockResponse().withWebSocketUpgrade(agentListener));
        chatServer.start();
        // The chat URL and the service switch both come from envParams.
        envParams().put("serviceUrl", "ws://127.0.0.1:" + chatServer.getPort() + "/chat");
        envParams().put("service", "true");
        role.setRoleId("r1");
        role.setServerId("s1");
        Robolectric.buildActivity(Activity.class).setup();
        DaldaRaSdkManager.defaultSDK().initSDK(null, new DaldaRaSdkSetting(), (code, msg) -> { });
    }

    @After
    public void tearDown() throws Exception {
        // Closes the chat before detaching the button and stopping the server.
        socket.closeChat();
        socket.setVisible(false);
        chatServer.shutdown();
    }

    private void tap() {
        long now = SystemClock.uptimeMillis();
        // The UP event is the one that reaches onTap.
        socket.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        socket.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private ObjectAnimator ring() throws Exception {
        // The private ringAnimator field is read by reflection.
        Field field = BRUISocket.class.getDeclaredField("ringAnimator");
        field.setAccessible(true);
        return (ObjectAnimator) field.get(socket);
    }

    @Test
    public void chatWithTheServiceAgent() throws Exception {
        socket.openChat(role);
        socket.setVisible(true);
        await(() -> socket.isAttachedToWindow() && agent != null);
        assertTrue(socket.isAttachedToWindow());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) socket.getLayoutParams();
        // The default position puts the button's right edge at the screen's right: on a 1080 px
        // screen at density 3, x is 1080 minus 144, so 936, and y is the full screen height.
        assertEquals(BRUtils.getScreenWidth() - BRUtils.dp2px(48.0F), params.x);
        assertEquals(BRUtils.getScreenHeight(), params.y);
        RecordedRequest upgrade = chatServer.takeRequest();
        // The upgrade request carries the role and server IDs as query parameters.
        assertEquals("/chat?roleId=r1&serverId=s1", upgrade.getPath());

        tap();
        BRUIChat chat = (BRUIChat) ShadowDialog.getLatestDialog();
        assertTrue(chat.isShowing());
        // The chat layout's children are the message list, the text field and, third, the control
        // clicked to send.
        ViewGroup layout = (ViewGroup) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) layout.getChildAt(0);

        agent.send("您好");
        await(() -> list.getAdapter().getCount() == 1);
        // The agent's text is shown with the prefix "客服: ".
        assertEquals("客服: 您好", list.getAdapter().getItem(0));
        // Robolectric plays the blink through while it idles (it caps INFINITE repeats): it faded out.
        assertTrue(socket.getFloatingView().getAlpha() < 1f);

        ((EditText) layout.getChildAt(1)).setText("充值未到账");
        layout.getChildAt(2).performClick();
        await(() -> agentHeard.contains("充值未到账"));
        assertTrue(agentHeard.contains("充值未到账"));
        // The player's own message is also listed, so the count is 2.
        assertEquals(2, list.getAdapter().getCount());

        tap();
        // Tapping while a chat is open stops the ring, restores full alpha and shows the same
        // dialog again.
        assertFalse(ring().isStarted());
        assertEquals(1f, socket.getFloatingView().getAlpha(), 0f);
        assertSame(chat, ShadowDialog.getLatestDialog());

        socket.closeChat();
        await(() -> agentHeard.contains("closed 1000"));
        assertTrue(agentHeard.contains("closed 1000"));
        // Closing the chat also dismisses its dialog.
        assertFalse(chat.isShowing());
        socket.openChat(role);
        tap();
        // After reopening, a tap builds a new dialog.
        assertNotSame(chat, ShadowDialog.getLatestDialog());
    }

    @Test
    public void noChatWhenServiceOffOrNotInitialised() throws Exception {
        envParams().put("service", "false");
        socket.openChat(role);
        socket.setVisible(true);
        assertNull(socket.getParent());

        envParams().put("service", "true");
        // BZAppId "0" makes init fail, as the manager test shows with code 103, so the button must
        // stay detached here too.
        sdkParams().put("BZAppId", "0");
        DaldaRaSdkManager.defaultSDK().initSDK(null, new DaldaRaSdkSetting(), (code, msg) -> { });
        socket.openChat(role);
        socket.setVisible(true);
        assertNull(socket.getParent());
    }
}
