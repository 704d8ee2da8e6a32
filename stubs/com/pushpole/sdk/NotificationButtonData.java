// Stand-in for PushPole's notification button data (com.pushpole.sdk, served by no registry); the app's
// notifications carry no buttons.
package com.pushpole.sdk;

public class NotificationButtonData {
}
