// Stand-in for PushPole's notification data (com.pushpole.sdk, served by no registry): the shown title and content.
package com.pushpole.sdk;

public class NotificationData {
    private final String title;
    private final String content;

    NotificationData(String title, String content) {
        this.title = title;
        this.content = content;
    }
}
