/*
 * Immutable chat message holding its text and whether it came from the service side; BRUIChat
 * creates one with fromService set to true for each socket message it receives.
 */
package com.weltania.android.data;

/**
 * 一条客服消息.
 */
public class BRMessage {

    private final String text;
    private final boolean fromService;

    public BRMessage(String text, boolean fromService) {
        this.text = text;
        this.fromService = fromService;
    }

    public String getText() {
        return text;
    }

    public boolean isFromService() {
        return fromService;
    }
}
