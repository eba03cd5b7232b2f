/*
 * Stand-in for the Android support library's NotificationCompat (not served by any registry here):
 * the builder and the two styles the app uses, on the platform's android.app.Notification.
 */
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;

public class NotificationCompat {

    /**
     * Setters return Notification.Builder here, where NotificationCompat.Builder returns
     * NotificationCompat.Builder.
     */
    public static class Builder extends Notification.Builder {
        public Builder(Context context) {
            super(context);
        }
    }

    public static class BigPictureStyle extends Notification.BigPictureStyle {
    }

    public static class BigTextStyle extends Notification.BigTextStyle {
    }
}
