/*
 * Shows the notifications stored in the local SQLite table FCM_Data as a list of tappable rows,
 * ordered by id descending, and lets the user open, mark read, or delete them. onCreate opens the
 * database and calls notification_show, which rebuilds the whole list from a fresh query. Every
 * handler that changes the table (mark read, delete one, delete all) calls notification_show again
 * so the rows on screen match the table. Tapping a row picks a viewer by message type: "C" or "P"
 * shows the message as HTML in a full-screen dialog, and "L" offers to open the message as a URL
 * once a network is available. The database handle is shared by all handlers and is closed in
 * onDestroy.
 */
package brinoria.pdfmaker;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

public class notification_list extends AppCompatActivity {
    /**
     * Opened in onCreate and used by every handler until onDestroy closes it.
     */
    SQLiteDatabase myDB;
    TextView txtNoNotification, txtLongPress;
    ImageView delete;
    /**
     * Shared cursor reused by the list query and by both deletes; each use closes it before the
     * next one opens.
     */
    Cursor c;
    LinearLayout list;
    /**
     * Parallel arrays refilled by each notification_show call, where index i of every array
     * describes the same table row. The row click handlers index them with the view id, so they
     * must be rebuilt whenever the table changes.
     */
    String Id[], title[], message[], msgType[], notType[], imgurl[];
    int isRead[], nott[];
    /**
     * Holds only the most recent loading dialog created by webviewLoading.
     */
    ProgressDialog mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifications_list);
        myDB = openOrCreateDatabase("pdfmaker", MODE_PRIVATE, null);
        txtNoNotification = (TextView) findViewById(R.id.txtNoNotification);
        txtLongPress = (TextView) findViewById(R.id.longpress);
        delete = (ImageView) findViewById(R.id.delete);
        list = (LinearLayout) findViewById(R.id.list);
        notification_show();
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // rawQuery only runs the statement when the cursor is stepped, so moveToFirst is
                // what actually deletes every row before the cursor is closed.
                c = myDB.rawQuery("DELETE FROM FCM_data", null);
                c.moveToFirst();
                c.close();

                // With the table now empty, the redraw shows the no-notification text and hides
                // the hint and this button.
                notification_show();
            }
        });
    }

    public void notification_show() {
        // Clears the previous rows so that repeated calls replace the list instead of stacking
        // another one under it.
        list.removeAllViews();
        txtLongPress.setBackgroundColor(Color.WHITE);

        // Columns are read by position below, so they depend on the table's column order as
        // returned by select *.
        c = myDB.rawQuery("select * from FCM_Data order by id desc ", null);
        // An empty table shows only the no-notification text. The long-press hint and the
        // delete-all button are hidden because there is nothing to act on.
        if (c.getCount() == 0) {
            txtNoNotification.setVisibility(View.VISIBLE);
            txtLongPress.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
        } else {
            txtNoNotification.setVisibility(View.GONE);
            txtLongPress.setVisibility(View.VISIBLE);
            delete.setVisibility(View.VISIBLE);
            Id = new String[c.getCount()];
            title = new String[c.getCount()];
            message = new String[c.getCount()];
            isRead = new int[c.getCount()];
            msgType = new String[c.getCount()];
            notType = new String[c.getCount()];
            imgurl = new String[c.getCount()];
            nott = new int[c.getCount()];
            // Copies each row into the arrays by column position: 0 id, 1 message type, 2
            // notification type, 3 title, 4 message, 6 image URL, 7 read flag, and 8 the nott
            // value. Column 5 is not read. The nott value serves both as the key for updates and
            // deletes and as the system notification id.
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                Id[i] = c.getString(0);
                msgType[i] = c.getString(1);
                notType[i] = c.getString(2);
                title[i] = c.getString(3);
                message[i] = c.getString(4);
                imgurl[i] = c.getString(6);
                isRead[i] = c.getInt(7);
                nott[i] = c.getInt(8);
            }
            // Each call wraps the rows in a new ScrollView, which is added to the cleared
            // container.
            ScrollView sv_main = new ScrollView(this);
            LinearLayout line = new LinearLayout(this);
            line.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < c.getCount(); i++) {
                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.list_notification, null, false);
                RelativeLayout main = (RelativeLayout) view.findViewById(R.id.main);
                TextView txtnot = (TextView) view.findViewById(R.id.txtnot);
                // Unread notifications are highlighted in grey
                if (isRead[i] == 0) {
                    main.setBackgroundColor(Color.GRAY);
                } else {
                    main.setBackgroundColor(Color.WHITE);
                }
                txtnot.setText(title[i]);

                // The row index is stored as the view id for the click handlers
                main.setId(i);
                main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // For the row built at i = 2, getId() returns 2, so title[2] and
                        // message[2] are shown. A type other than C, P or L opens nothing, but the
                        // row is still marked read below.
                        if (msgType[view.getId()].equals("C") || msgType[view.getId()].equals("P")) {
                            contentnotification(title[view.getId()], message[view.getId()]);
                        } else if (msgType[view.getId()].equals("L")) {
                            notificationsOnLink(title[view.getId()], message[view.getId()]);
                        }
                        // Marks every row sharing this nott value as read and cancels the system
                        // notification posted with that id. The redraw then turns the row white.
                        myDB.execSQL("UPDATE FCM_Data SET gcm_isread='1' where  nott='" + nott[view.getId()] + "';");
                        NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

                        nMgr.cancel(nott[view.getId()]);
                        notification_show();
                    }
                });
                // The long-click handler captures the row index in pos, whereas the click handler
                // reads it back from the view id. Both give the same i.
                final int pos = i;
                main.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        AlertDialog alertDialog = new AlertDialog.Builder(notification_list.this).create();
                        alertDialog.setMessage("Are you sure to delete this image");
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Removes every row with this nott value. As in the delete-all
                                // case, moveToFirst is what executes the statement.
                                c = myDB.rawQuery("DELETE FROM FCM_Data where nott='" + nott[pos] + "'", null);
                                c.moveToFirst();
                                c.close();
                                notification_show();
                                dialog.dismiss();
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();

                        // Consumed, so the release does not also count as a tap on the row.
                        return true;
                    }
                });
                line.addView(view);
            }
            sv_main.addView(line);
            list.addView(sv_main);
        }
        // The arrays keep the data the handlers need, so the cursor can be closed right after the
        // rows are built.
        c.close();
    }

    /**
     * Wraps the message in an HTML page with a 20px font and a font face loaded from the asset
     * baamini.ttf, then shows it under the given title in a full-screen dialog.
     */
    public void contentnotification(String title, String message) {

        final Dialog contentDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        contentDialog.setContentView(R.layout.common_web);
        TextView btnTitle = (TextView) contentDialog.findViewById(R.id.version2);
        WebView notesWebView = (WebView) contentDialog.findViewById(R.id.common_web);

        btnTitle.setText(title);

        String bodyFont = "<style> body { font-size:20px; } " +
                "table { font-size:20px; <font face='bamini' > }" +
                "</style>" +
                "<style>" +
                " @font-face { font-family:'bamini'; src: url('file:///android_asset/baamini.ttf') } " +
                "</style>";

        // The message is inserted into the body unescaped, so any markup it contains is rendered
        // as HTML.
        String summary = "<!DOCTYPE html> <html> <head> " + bodyFont + "</head> <body>" + message + "<br><br>" + "<br></body>";
        notesWebView.loadDataWithBaseURL("", summary, "text/html", "utf-8", null);
        // The setWebViewClient call below replaces the client installed here. As a result, links
        // in this dialog go to an external browser rather than loading inside the view.
        webviewLoading(notesWebView);
        // Links inside the content open in an external browser
        notesWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.addCategory(Intent.CATEGORY_BROWSABLE);
                i.setData(Uri.parse(url));
                startActivity(i);
                return true;
            }
        });
        contentDialog.show();
    }

    /**
     * Installs a client that loads tapped links in the same WebView and ignores load errors. It
     * also shows a non-cancelable progress dialog from each page start until that page finishes.
     */
    public void webviewLoading(WebView webview) {
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // A new dialog is shown for every page start, and mProgress keeps only the latest
                // one, so an earlier one still showing after a redirect is dismissed first. It
                // cannot be cancelled, so it stays up until onPageFinished dismisses it.
                if (mProgress != null) {
                    mProgress.dismiss();
                }
                mProgress = ProgressDialog.show(notification_list.this, null, "Loading Please Wait");
                mProgress.setCancelable(false);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // mProgress is the dialog created by the matching onPageStarted, so it is set by
                // the time a page finishes.
                mProgress.dismiss();
                super.onPageFinished(view, url);

            }
        });
    }

    /**
     * Shows a small dialog with the title and a button that opens texturl full-screen. The URL
     * only opens when a network is connected. Otherwise a toast is shown and the dialog stays open
     * so the user can retry.
     */
    public void notificationsOnLink(String tit, final String texturl) {
        final Dialog notifcationUrlDialog = new Dialog(this);
        notifcationUrlDialog.setContentView(R.layout.online);
        TextView txtTit = (TextView) notifcationUrlDialog.findViewById(R.id.textView2);
        TextView btnClickHere = (TextView) notifcationUrlDialog.findViewById(R.id.eulacancel);
        txtTit.setText(tit);

        btnClickHere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    loadUrlInWebView(texturl);
                    notifcationUrlDialog.dismiss();
                } else {
                    Toast.makeText(notification_list.this, "Hey buddy, connect to the network", Toast.LENGTH_SHORT).show();
                }
            }
        });
        notifcationUrlDialog.show();
    }


    /**
     * Opens the URL in a full-screen dialog sized to match its parent, with JavaScript enabled.
     * webviewLoading keeps link navigation inside the view and shows the loading dialog during
     * each page load.
     */
    public void loadUrlInWebView(String loadUrl) {

        final Dialog urlDialog = new Dialog(notification_list.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        urlDialog.setContentView(R.layout.common_webview);
        urlDialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        WebView notesWebView = (WebView) urlDialog.findViewById(R.id.common_web);
        notesWebView.getSettings().setJavaScriptEnabled(true);
        notesWebView.loadUrl(loadUrl);
        webviewLoading(notesWebView);

        urlDialog.show();
    }

    /**
     * Returns true only when a default network exists and reports itself connected. A null
     * NetworkInfo means there is no active network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connec = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connec.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onDestroy() {
        // Closes the handle opened in onCreate, after which no handler can use myDB.
        myDB.close();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent in = new Intent(notification_list.this, MainActivity.class);
        notification_list.this.finish();
        startActivity(in);
    }
}
