/*
 * Customer-service chat panel. It builds a vertical layout of a message list, an input box and a
 * send button, then opens a WebSocket to the configured service URL, adding the role and server
 * ids as query parameters. Each incoming text is posted to the main thread, shown with a service
 * prefix and passed to the listener as a BRMessage. Sent text is shown locally. release closes the
 * socket.
 */
package com.weltania.android.ui;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.core.BRCoreConfig;
import com.weltania.android.core.BRCoreContext;
import com.weltania.android.data.BRMessage;
import com.weltania.android.event.BRValueListener;
import com.weltania.android.utils.BRUtils;

import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * 客服聊天面板: 消息列表, 输入框与发送按钮, 经 WebSocket 连接客服.
 */
public class BRUIChat extends BRUIPanel {

    private final ArrayAdapter<String> messages;

    private final EditText input;

    private final WebSocket socket;

    public BRUIChat(WeltaNiaRole role, final BRValueListener listener) {
        Context context = getContext();
        // The adapter holds only display strings, each prefixed by its speaker.
        messages = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
        ListView list = new ListView(context);
        list.setAdapter(messages);
        input = new EditText(context);
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // A height of 0 with weight 1 lets the list take all the space the input and button leave.
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(input);
        layout.addView(send);
        setContentView(layout);

        // Base B, role 7 and server 3 give B?roleId=7&serverId=3; a missing serviceUrl gives the
        // text "null?...", which OkHttp rejects as a URL with IllegalArgumentException.
        String url = String.format("%s?roleId=%s&serverId=%s", BRCoreConfig.getServerConfig().getServiceUrl(),
                role.getRoleId(), role.getServerId());
        // Opened in the constructor, so the connection starts as soon as the panel is built; it
        // needs a non-null channel.
        socket = BRCoreContext.getChannel().getOkHttp().newWebSocket(new Request.Builder().url(url).build(),
                new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, final String text) {
                        // OkHttp calls onMessage on its own thread, so the adapter and listener
                        // updates are posted to the main thread.
                        BRUtils.mainThread(new BRUtils.Worker() {
                            @Override
                            protected void onRunning() throws Throwable {
                                messages.add("客服: " + text);
                                listener.onValue(new BRMessage(text, true));
                            }
                        });
                    }
                });
    }

    private void send() {
        String text = input.getText().toString();
        // Text that BRUtils.isNotEmpty rejects is neither sent nor shown.
        if (BRUtils.isNotEmpty(text)) {
            socket.send(text);
            // Shown right after it is queued, without waiting for any reply from the server.
            messages.add("我: " + text);
            input.setText("");
        }
    }

    public void release() {
        // 1000 is the WebSocket normal-closure code; null means no reason text is sent.
        socket.close(1000, null);
    }
}
