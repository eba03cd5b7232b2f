/*
 * Feeds push payloads to MyFirebaseMessagingService by starting it with a MESSAGING_EVENT intent,
 * then checks the notifications posted and the rows written to FCM_Data. A content message is
 * stored unread and notified. A promotion is notified only while its package is absent and is not
 * stored, and a payload without p_name is dropped. The later tests open notification_list from the
 * main menu and work its rows: tapping shows a message or link dialog, marks the row read and
 * cancels its notification, and a long press deletes one row.
 */
package brinoria.pdfmaker;

import static brinoria.pdfmaker.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import brinoria.pdfmaker.service.MyFirebaseMessagingService;

/**
 * Push messages delivered to the service as the host starts it, and the list the app opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Started fresh before each test, and its menu opens the notification list.
     */
    MainActivity main;
    /**
     * Shadow of the application's notification manager, where the service posts.
     */
    ShadowNotificationManager notifications;
    /**
     * Set only by the test that serves an image, and stopServer shuts it after each test.
     */
    HttpServer server;

    @Before
    public void startApp() {
        main = start();
        notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private static void receive(String type, String notiType, String title, String message, String image, String pName) throws Exception {
        // Every field but p_name is always set, so payloadMissingAFieldIsDropped can leave out
        // just that one by passing null.
        JSONObject data = new JSONObject().put("msgtype", type).put("notitype", notiType).put("title", title)
                .put("message", message).put("is_background", false).put("image", image).put("timestamp", "now");
        if (pName != null) {
            data.put("p_name", pName);
        }
        // The payload goes as a JSON string in the data extra, with sender as from.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender").putExtra("data", data.toString());
        // create followed by startCommand runs the service as the system would for one delivered
        // intent.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        // Each message takes the clock's milliseconds as its notification id.
        Thread.sleep(2);
    }

    private static int rows() {
        return db().rawQuery("SELECT * FROM FCM_Data", null).getCount();
    }

    @Test
    public void eachTypeIsNotifiedAndStoredUnread() throws Exception {
        File png = image(new File(root(), "served.png"), 20, 20, Color.RED);
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Serves the PNG written above so the BI notification can fetch its large icon over HTTP.
        server.createContext("/img.png", exchange -> {
            byte[] body = Files.readAllBytes(png.toPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/img.png";

        String[] types = {"BI", "CBI", "BT", "CBT"};
        for (String type : types) {
            // Only the BI message gets an image URL, and the other types get an empty one.
            receive("C", type, "title " + type, "message " + type, type.equals("BI") ? url : "", "");
        }
        // nott holds the id each notification was posted with, so it finds the matching
        // notification.
        Cursor c = db().rawQuery("SELECT m_type, n_type, title, message, imageurl, gcm_isread, nott FROM FCM_Data order by id", null);
        assertEquals(4, c.getCount());
        for (String type : types) {
            c.moveToNext();
            assertEquals(type, c.getString(1));
            assertEquals("message " + type, c.getString(3));
            // gcm_isread 0 marks each new message unread.
            assertEquals(0, c.getInt(5));
            Notification shown = notifications.getNotification(c.getInt(6));
            assertNotNull(type, shown);
            if (type.equals("BI")) {
                assertNotNull(shown.getLargeIcon());
            }
        }

        // A repeat of an already received BT message adds neither a row nor a notification.
        receive("C", "BT", "title BT", "message BT", "", "");
        assertEquals(4, rows());
        assertEquals(4, notifications.size());
    }

    @Test
    public void promotionShowsOnlyWhileItsAppIsMissingAndIsNotStored() throws Exception {
        // The message field carries the link, and p_name names a package not yet installed, so the
        // first promotion is shown.
        receive("P", "BI", "try it", "https://example.invalid/app", "", "com.example.promoted");
        assertEquals(1, notifications.size());
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.promoted";
        // Once the package is installed, the next promotion for it is not notified, and neither
        // promotion was stored.
        shadowOf(main.getPackageManager()).installPackage(installed);
        receive("P", "BT", "try it again", "https://example.invalid/app", "", "com.example.promoted");
        assertEquals(1, notifications.size());
        assertEquals(0, rows());
    }

    @Test
    public void payloadMissingAFieldIsDropped() throws Exception {
        // A null p_name leaves the key out entirely.
        receive("C", "BT", "no package field", "text", "", null);
        assertEquals(0, rows());
        assertEquals(0, notifications.size());
    }

    private notification_list openList() {
        // The menu click only records the intent, and buildActivity with that intent plus setup()
        // runs the list through its lifecycle.
        shadowOf(main).clickMenuItem(R.id.notifications);
        notification_list list = Robolectric.buildActivity(notification_list.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return list;
    }

    private static View row(notification_list list, String title) {
        // The title is a text view inside the row, so its parent receives the click and carries
        // the background colour.
        return (View) withText(list.findViewById(R.id.list), title).getParent();
    }

    @Test
    public void tapShowsMessageMarksReadAndCancels() throws Exception {
        receive("C", "BT", "content", "<b>hello</b>", "", "");
        receive("L", "BT", "link", "https://example.invalid/page", "", "");
        notification_list list = openList();
        // Rows are listed newest first, since link was received after content.
        assertEquals("[link, content]", texts(list.findViewById(R.id.list)).toString());
        // Gray marks an unread row, and the tap below turns it white.
        assertEquals(Color.GRAY, ((ColorDrawable) row(list, "content").getBackground()).getColor());

        row(list, "content").performClick();
        Dialog web = ShadowDialog.getLatestDialog();
        assertEquals("content", ((TextView) web.findViewById(R.id.version2)).getText().toString());
        // The HTML message reaches the web view as loaded data.
        assertTrue(shadowOf((WebView) web.findViewById(R.id.common_web)).getLastLoadDataWithBaseURL().data.contains("<b>hello</b>"));
        assertEquals(Color.WHITE, ((ColorDrawable) row(list, "content").getBackground()).getColor());
        // One notification remains, because the tap cancelled only the content message's.
        assertEquals(1, notifications.size());

        row(list, "link").performClick();
        Dialog link = ShadowDialog.getLatestDialog();
        assertEquals("link", ((TextView) link.findViewById(R.id.textView2)).getText().toString());
        ConnectivityManager network = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // The network is taken away before the open button with id eulacancel is pressed, and it
        // is restored after the toast.
        shadowOf(network).setActiveNetworkInfo(null);
        link.findViewById(R.id.eulacancel).performClick();
        assertEquals("Hey buddy, connect to the network", ShadowToast.getTextOfLatestToast());
        shadowOf(network).setActiveNetworkInfo(online);
        link.findViewById(R.id.eulacancel).performClick();
        WebView page = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.common_web);
        // Online, the link loads in the common_web view of the newest dialog, and the second
        // notification is cancelled.
        assertEquals("https://example.invalid/page", shadowOf(page).getLastLoadedUrl());
        assertEquals(0, notifications.size());

        // A redirect starts the page twice before it finishes once; no progress dialog stays up.
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageStarted(page, "https://example.invalid/page", null);
        client.onPageStarted(page, "https://example.invalid/moved", null);
        client.onPageFinished(page, "https://example.invalid/moved");
        // Checks every dialog shown so far, since a progress dialog could have been opened by
        // either start.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }
    }

    @Test
    public void longPressDeletesOneAndTheIconEmptiesTheList() throws Exception {
        receive("C", "BT", "first", "one", "", "");
        receive("C", "BT", "second", "two", "", "");
        receive("C", "BT", "third", "three", "", "");
        notification_list list = openList();
        // A finger held on the row past the long-press time, then lifted, is no tap as well.
        View second = row(list, "second");
        long down = SystemClock.uptimeMillis();
        // Down and up are sent straight to the row at the same point (5, 5), with the looper
        // advanced 100 ms past the long-press timeout between them.
        second.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        second.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        // All three messages stay unread, so the long press did not also count as a tap.
        assertEquals(3, db().rawQuery("SELECT * FROM FCM_Data where gcm_isread='0'", null).getCount());
        // Confirming deletes the held row, and the list refreshes to the other two, newest first.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[third, first]", texts(list.findViewById(R.id.list)).toString());

        // The delete icon clears FCM_Data, shows the empty-list text and hides itself.
        list.findViewById(R.id.delete).performClick();
        assertEquals(0, rows());
        assertEquals(View.VISIBLE, list.findViewById(R.id.txtNoNotification).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.delete).getVisibility());

        // Back from the list starts MainActivity.
        list.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
