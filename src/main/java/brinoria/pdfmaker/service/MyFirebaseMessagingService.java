/*
 * Receives Firebase Cloud Messaging data messages, parses each payload as JSON, and turns each new
 * message into a system notification. The layout is big-picture, big-text or a custom RemoteViews
 * layout, chosen by the "notitype" field. onMessageReceived opens the private SQLite database
 * "pdfmaker" into the shared myDB field for the length of one message, and handleDataMessage uses
 * it to drop any message whose title and message already have a row. Promotions (msgtype "P") are
 * shown only when the named package is missing, and they open the message text as a URI. Other
 * messages open MainActivity and are recorded in FCM_Data.
 */
package brinoria.pdfmaker.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import brinoria.pdfmaker.MainActivity;
import brinoria.pdfmaker.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each notification builder fetches its own image through getBitmapFromURL and posts under the
 * time-based id handed down from handleDataMessage.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Only valid between the open and close in onMessageReceived; handleDataMessage queries and
     * inserts through it, so calling it outside that window would use a closed or null handle.
     */
    SQLiteDatabase myDB;

    public MyFirebaseMessagingService() {
    }

    /**
     * Runs once per incoming message; payloads with an empty data map are ignored apart from the
     * log line and the database open and close.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());
        myDB = openOrCreateDatabase("pdfmaker", MODE_PRIVATE, null);
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());
            try {
                // The data map's toString text is parsed by the lenient org.json tokener, and
                // handleDataMessage then expects a "data" key in the result whose value is an
                // object.
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                handleDataMessage(json);
            } catch (Exception e) {
                // Catching here means a failed parse or notification does not skip the close
                // below.
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
        myDB.close();

    }

    /**
     * Reads one message, checks it against FCM_Data, dispatches to a notification builder by
     * msgtype and notitype, and records non-promotion messages; myDB must already be open.
     */
    private void handleDataMessage(JSONObject json) {
        Log.e(TAG, "push json: " + json.toString());
        try {
            // Every field is required: a missing key or a non-boolean is_background throws
            // JSONException, which abandons the message with no notification and no row.
            JSONObject data = json.getJSONObject("data");
            String msg_type = data.getString("msgtype");
            String noti_type = data.getString("notitype");
            String title = data.getString("title");
            String message = data.getString("message");
            boolean isBackground = data.getBoolean("is_background");
            String imageUrl = data.getString("image");
            String timestamp = data.getString("timestamp");

            String p_name = data.getString("p_name");

            Log.e(TAG, "msg_type: " + msg_type);
            Log.e(TAG, "noti_type: " + noti_type);
            Log.e(TAG, "title: " + title);
            Log.e(TAG, "message: " + message);
            Log.e(TAG, "isBackground: " + isBackground);
            Log.e(TAG, "imageUrl: " + imageUrl);
            Log.e(TAG, "timestamp: " + timestamp);

            // Points at a raw resource named "notification" inside this app's own package, used as
            // the sound by the builders that set one.
            Uri alarmSound = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/raw/notification");

            // The cast keeps only the low 32 bits of the millisecond clock, so the id can be
            // negative; for example 4294967297 ms becomes 1. The same value serves as notification
            // id, PendingIntent request code and the stored "nott" column.
            int notificationId = (int) System.currentTimeMillis();
            // Duplicate check on the exact title and message pair; only messages with no matching
            // row go on.
            Cursor c = myDB.rawQuery("SELECT * FROM FCM_Data where title=? and message=? ", new String[]{title, message});
            c.moveToFirst();
            // A repeat of an already stored message is silently skipped here, with no
            // notification.
            if (c.getCount() == 0) {
                if (TextUtils.equals(msg_type, "P")) {
                    // Promotions are shown only when the promoted app isn't installed
                    if (!TextUtils.equals(p_name, "")) {
                        // appInstalledOrNot is true when the package manager knows p_name, and an
                        // installed app suppresses the promotion.
                        if (!appInstalledOrNot(p_name)) {
                            // A notitype outside BI, CBI, BT and CBT posts nothing; promotions are
                            // never inserted into FCM_Data, so a repeated promotion passes the
                            // duplicate check again.
                            if (noti_type.equals("BI")) {
                                promotionBigNotification(msg_type, noti_type, title, message, imageUrl, alarmSound, "bi", notificationId);
                            } else if (noti_type.equals("CBI")) {
                                custompromotion(msg_type, noti_type, title, message, imageUrl, alarmSound, "cbi", notificationId);
                            } else if (noti_type.equals("BT")) {
                                setBigTextStyleNotification(msg_type, noti_type, title, message, imageUrl, alarmSound, "bt", notificationId);
                            } else if (noti_type.equals("CBT")) {
                                custombigtext(msg_type, noti_type, title, message, imageUrl, alarmSound, "cbt", notificationId);
                            }
                        }
                    }
                } else {
                    // Non-promotion path: an unrecognised notitype posts nothing but still falls
                    // through to the insert below.
                    if (noti_type.equals("BI")) {
                        showBigNotification(msg_type, noti_type, title, message, imageUrl, alarmSound, "bi", notificationId);
                    } else if (noti_type.equals("CBI")) {
                        // "cbi" makes custombigtext put the fetched bitmap in the expanded layout,
                        // while "cbt" hides that image.
                        custombigtext(msg_type, noti_type, title, message, imageUrl, alarmSound, "cbi", notificationId);
                    } else if (noti_type.equals("BT")) {
                        setBigTextStyleNotification(msg_type, noti_type, title, message, imageUrl, alarmSound, "bt", notificationId);
                    } else if (noti_type.equals("CBT")) {
                        custombigtext(msg_type, noti_type, title, message, imageUrl, alarmSound, "cbt", notificationId);
                    }

                    // Stored only after a notification builder has run without throwing, so a
                    // failure inside one of them leaves no row.
                    ContentValues cv = new ContentValues();
                    cv.put("m_type", msg_type);
                    cv.put("n_type", noti_type);
                    cv.put("title", title);
                    cv.put("message", message);
                    cv.put("imageurl", imageUrl);
                    // Stored as the string "0", which the rest of the app can read as the unread
                    // marker.
                    cv.put("gcm_isread", "0");
                    cv.put("nott", notificationId);
                    myDB.insert("FCM_Data", null, cv);

                }
            }
            c.close();
        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * Blocks the calling thread for the whole HTTP fetch. It returns null when the URL is
     * malformed (including an empty string), when any IOException occurs, or when the body does
     * not decode as an image.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(strURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                // Released in finally so the connection is dropped on both success and failure.
                connection.disconnect();
            }
        }

        return bitmap;
    }

    /**
     * Big-picture notification that opens MainActivity on a fresh task, carrying the payload and
     * id as extras.
     */
    private void showBigNotification(String m_type, String n_type, String title, String message, String imageUrl, Uri alarmSound, String what, int notificationId) {

        Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        resultIntent.putExtra("m_type", m_type);
        resultIntent.putExtra("n_type", n_type);
        resultIntent.putExtra("title", title);
        resultIntent.putExtra("message", message);
        resultIntent.putExtra("imageurl", imageUrl);
        // The id travels under key "not", while the database column is "nott".
        resultIntent.putExtra("not", notificationId);

        // The request code notificationId keeps each message's PendingIntent distinct. With
        // FLAG_UPDATE_CURRENT, a reused code would overwrite the extras of an earlier
        // notification.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());

        // Fetched before the branch; for an empty imageUrl this is null, and the style then gets
        // no picture.
        Bitmap bitmap = getBitmapFromURL(imageUrl);

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(title);
        // The summary line has HTML markup removed through Html.fromHtml, while setContentText
        // below receives the raw message.
        bigPictureStyle.setSummaryText(Html.fromHtml(message).toString());
        bigPictureStyle.bigPicture(bitmap);
        Notification notification;

        // With no image URL, the launcher icon stands in as large icon, because the fetched bitmap
        // would be null.
        if (imageUrl.equals("")) {

            notification = mBuilder
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker(title)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentIntent(resultPendingIntent)
                    .setSound(alarmSound)
                    .setStyle(bigPictureStyle)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher))
                    .setContentText(message)
                    .build();

        } else {
            notification = mBuilder
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setTicker(title)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentIntent(resultPendingIntent)
                    .setSound(alarmSound)
                    .setStyle(bigPictureStyle)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setLargeIcon(bitmap)
                    .setContentText(message)
                    .build();

        }

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // A fresh time-based id per message makes notifications stack rather than replace each
        // other, unless two share the same millisecond.
        notificationManager.notify(notificationId, notification);

    }

    /**
     * The expanded text is the title, not the message; the headings are the fixed text "PDF Maker"
     * and the collapsed content text is empty.
     */
    public void setBigTextStyleNotification(String m_type, String n_type, String title, String message, String imageUrl, Uri alarmSound, String what, int notificationId) {

        Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        resultIntent.putExtra("m_type", m_type);
        resultIntent.putExtra("n_type", n_type);
        resultIntent.putExtra("title", title);
        resultIntent.putExtra("message", message);
        resultIntent.putExtra("imageurl", imageUrl);
        resultIntent.putExtra("not", notificationId);

        // The same request-code scheme as in showBigNotification keeps each message's extras
        // separate under FLAG_UPDATE_CURRENT.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());

        Bitmap bitmap = getBitmapFromURL(imageUrl);

        NotificationCompat.BigTextStyle notiStyle = new NotificationCompat.BigTextStyle();
        notiStyle.setBigContentTitle("PDF Maker");
        notiStyle.setSummaryText("PDF Maker");
        notiStyle.bigText(title);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        Notification myNotification;

        // An empty URL uses the launcher icon as large icon; otherwise the fetched bitmap,
        // possibly null, is used.
        if (imageUrl.equals("")) {
            myNotification = mBuilder
                    .setTicker(title)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher))
                    .setContentIntent(resultPendingIntent)
                    .setSound(alarmSound)
                    .setContentTitle(title)
                    .setContentText("")
                    .setStyle(notiStyle).build();

        } else {
            myNotification = mBuilder
                    .setTicker(title)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setLargeIcon(bitmap)
                    .setContentIntent(resultPendingIntent)
                    .setSound(alarmSound)
                    .setContentTitle(title)
                    .setContentText("")
                    .setStyle(notiStyle).build();

        }
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        mNotificationManager.notify(notificationId, myNotification);
    }

    /**
     * Promotion with a big picture; the message field is read as a URI, and tapping the
     * notification views it with ACTION_VIEW.
     */
    private void promotionBigNotification(String m_type, String n_type, String title, String message, String imageUrl, Uri alarmSound, String what, int notificationId) {

        Bitmap bitmap = getBitmapFromURL(imageUrl);

        NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
        notiStyle.setBigContentTitle(title);
        notiStyle.setSummaryText("");
        notiStyle.bigPicture(bitmap);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(message));

        PendingIntent.getActivity(this, notificationId, myIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

        stackBuilder.addNextIntent(myIntent);

        // The pending intent comes from the task stack, which holds just the view intent, keyed by
        // notificationId so each promotion keeps its own target.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent internet = new Intent();
        internet.setAction(Intent.ACTION_VIEW);
        internet.addCategory(Intent.CATEGORY_BROWSABLE);
        internet.setData(Uri.parse(message));
        Notification myNotification;

        // handleDataMessage passes "bi", which takes this branch with the launcher icon as large
        // icon; the downloaded picture still appears in the expanded style.
        if (what.equals("bi")) {
            myNotification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setAutoCancel(true)
                    .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher))
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentIntent(resultPendingIntent)
                    .setSound(alarmSound)
                    .setContentTitle(title)
                    .setContentText(title)
                    .setStyle(notiStyle).build();

        } else {
            myNotification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setAutoCancel(true)
                    .setLargeIcon(bitmap)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentIntent(resultPendingIntent)
                    .setSound(alarmSound)
                    .setContentTitle(title)
                    .setContentText(title)
                    .setStyle(notiStyle).build();

        }

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        mNotificationManager.notify(notificationId, myNotification);
    }

    /**
     * Presence check through getPackageInfo, which throws NameNotFoundException for an unknown
     * package name, turning that into false.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager packageManager = getPackageManager();
        boolean app_installed;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Custom-layout notification showing only the title and launcher logo, plus an optional big
     * image in the expanded view. Tapping it opens MainActivity without payload extras, and no
     * sound is set.
     */
    public void custombigtext(String m_type, String n_type, String title, String message, String imageUrl, Uri alarmSound, String what, int notificationId) {
        Intent intent;
        PendingIntent resultPendingIntent;

        intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        Bitmap bitmap = getBitmapFromURL(imageUrl);

        builder.setContentIntent(resultPendingIntent);
        builder.setTicker(getApplicationContext().getResources().getString(R.string.app_name));
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setAutoCancel(true);
        // The Notification is built first and its contentView and bigContentView fields are
        // assigned afterwards, replacing the standard template.
        Notification notification = builder.build();

        RemoteViews contentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification);
        contentView.setTextViewText(R.id.tit, title);

        contentView.setImageViewResource(R.id.logo, R.drawable.ic_launcher);
        notification.contentView = contentView;

        // The expanded layout is attached only on API 16 and up; older devices get the collapsed
        // layout alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            RemoteViews expandedView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification_big);

            expandedView.setTextViewText(R.id.tit, title);
            expandedView.setImageViewResource(R.id.logo, R.drawable.ic_launcher);

            // Only "cbi" shows the fetched bitmap, which is null if the fetch failed; any other
            // value hides the image view so the layout collapses around it.
            if (what.equals("cbi")) {
                expandedView.setImageViewBitmap(R.id.bigimg, bitmap);

            } else {
                expandedView.setViewVisibility(R.id.bigimg, View.GONE);
            }

            notification.bigContentView = expandedView;
        }

        NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        nm.notify(notificationId, notification);
    }

    /**
     * Same custom layouts as custombigtext, but tapping sends a browsable ACTION_VIEW for the
     * message text as URI instead of opening MainActivity.
     */
    public void custompromotion(String m_type, String n_type, String title, String message, String imageUrl, Uri alarmSound, String what, int notificationId) {
        Intent internet = new Intent();
        internet.setAction(Intent.ACTION_VIEW);
        internet.addCategory(Intent.CATEGORY_BROWSABLE);
        internet.setData(Uri.parse(message));

        // Unlike promotionBigNotification, this goes straight to PendingIntent.getActivity with no
        // task stack, still keyed by notificationId.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, internet, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        Bitmap bitmap = getBitmapFromURL(imageUrl);

        builder.setContentIntent(resultPendingIntent);
        builder.setTicker(getApplicationContext().getResources().getString(R.string.app_name));
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setAutoCancel(true);
        Notification notification = builder.build();
        RemoteViews contentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification);
        contentView.setTextViewText(R.id.tit, title);

        contentView.setImageViewResource(R.id.logo, R.drawable.ic_launcher);
        notification.contentView = contentView;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            RemoteViews expandedView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification_big);

            expandedView.setTextViewText(R.id.tit, title);

            expandedView.setImageViewResource(R.id.logo, R.drawable.ic_launcher);

            // handleDataMessage calls this only with "cbi", so the expanded view carries the
            // downloaded picture.
            if (what.equals("cbi")) {
                expandedView.setImageViewBitmap(R.id.bigimg, bitmap);
            } else {
                expandedView.setViewVisibility(R.id.bigimg, View.GONE);
            }

            notification.bigContentView = expandedView;
        }

        NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting under the same id as the pending intent's request code keeps the two paired for
        // this message.
        nm.notify(notificationId, notification);
    }

}
