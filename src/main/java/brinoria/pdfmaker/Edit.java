/*
 * Shows the images of one document, keyed by doc, as pages of a ViewPager, and lets the user crop,
 * rotate or delete the page on screen. Each image is a file in ImagestoPDF/<doc> on external
 * storage, with a pdf_details row in the private "pdfmaker" database that pairs doc with the file
 * name. After any change refresh() re-reads the rows and rebuilds the adapter, and the pager is
 * then moved back to a saved index (pos or lastpos). Rotations and single-image deletes stamp the
 * document's m_date through modifi_date(). Done and back both hand doc to imagerearange.
 */
package brinoria.pdfmaker;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nguyenhoanglam.imagepicker.model.Image;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Edit extends AppCompatActivity {
    private BottomMenu mBottomMenu;
    /**
     * Replaced by the picker's "selectedImages" list when request code 2 returns.
     */
    private ArrayList<Image> images = new ArrayList<>();
    ViewPager viewPager;
    SQLiteDatabase myDB;
    String doc;
    String name;
    String[] imgname;
    String[] fileids;
    int imagecount;
    TextView count;
    String imageEncoded;
    List<String> imagesEncodedList;
    int lastpos, pos;
/**
 * Page to open first, as a string because it comes from the "pos" extra; "0" opens the first page
 * when no extras are passed.
 */
String page="0";




    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit);

        // Opened before refresh() runs, since every query and update in this class goes through
        // this handle.
        myDB = openOrCreateDatabase("pdfmaker", MODE_PRIVATE, null);
        Bundle bun = getIntent().getExtras();
        if (bun != null) {
            doc = (String) bun.get("doc");
            page = (String) bun.get("pos");
        }

        viewPager = (ViewPager) findViewById(R.id.pager);
        mBottomMenu = (BottomMenu) findViewById(R.id.bottom_menu);
        count = (TextView) findViewById(R.id.count);
        setupBottomMenuTabs();
        // Must run before the pager is positioned below, because setCurrentItem needs the adapter
        // that refresh() installs.
        refresh();
        LinearLayout add = (LinearLayout) findViewById(R.id.add);
        if (isNetworkAvailable()) {
            MainActivity.loadBannerAd(add);
        }
        // The extra is text, so "3" opens the fourth page.
        viewPager.setCurrentItem(Integer.parseInt(page));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Position is zero-based and imagecount comes from the last refresh(), so the
                // first of five pages reads "1/5".
                count.setText((position + 1) + "/" + imagecount);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Gates the banner ad so it is only requested while a connection is reported as up.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connec.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                File file = new File(Environment.getExternalStorageDirectory() + File.separator + name);


            }
            else if (requestCode == 2) {
                if (data != null) {
                    String root = Environment.getExternalStorageDirectory().toString();
                    File myDir = new File(root + "/ImagestoPDF/" + doc);
                    if (!(myDir.exists())) {
                        myDir.mkdirs();
                    }


                    images = data.getParcelableArrayListExtra("selectedImages");
                    try {
                        if (myDir.canWrite()) {
                            for (int i = 0, l = images.size(); i < l; i++) {
                                // The copy is named after the current millisecond, which gives
                                // later images larger names.
                                long timeStamp = Calendar.getInstance().getTimeInMillis();

                                System.out.println("(sd.canWrite()) = " + (myDir.canWrite()));

                                String destinationImagePath = "/" + timeStamp + ".png";

                                File source = new File(images.get(i).getPath());

                                File destination = new File(myDir, destinationImagePath);

                                if (source.exists()) {
                                    // Channel copy moves the bytes unchanged; the file is not
                                    // re-encoded.
                                    FileChannel src = new FileInputStream(source).getChannel();

                                    FileChannel dst = new FileOutputStream(destination).getChannel();

                                    dst.transferFrom(src, 0, src.size());

                                    src.close();

                                    dst.close();
                                }

                                ContentValues values = new ContentValues();
                                values.put("fileid", doc);
                                values.put("path", timeStamp + ".png");
                                // The row links the new file to this document; arrange is not set
                                // here.
                                myDB.insert("pdf_details", null, values);

                            }

                        } else {
                            Toast.makeText(getApplicationContext(), "SDCARD Not writable.",
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        System.out.println("Error :" + e.getMessage());
                    }
                    refresh();
                    // lastpos is the row count, one past the last index; ViewPager clamps it to
                    // the last page, so the view lands on the newest image.
                    viewPager.setCurrentItem(lastpos);
                }
            } else if (requestCode == 3) {
                if (data != null) {
                    // A bitmap comes back in the "data" extra; it is written as a full-quality PNG
                    // over any file of the same name in the document folder, and a row is added
                    // for it.
                    Bitmap selectedBitmap = null;
                    Bundle extras = data.getExtras();
                    if (extras == null)
                        selectedBitmap = null;
                    else
                        selectedBitmap = extras.getParcelable("data");
                    if (extras != null) {
                        String root = Environment.getExternalStorageDirectory().toString();
                        File myDir = new File(root + "/ImagestoPDF/" + doc);
                        if (!(myDir.exists())) {
                            myDir.mkdirs();
                        }

                        File file = new File(myDir, name);
                        if (file.exists())
                            file.delete();
                        try {
                            FileOutputStream out = new FileOutputStream(file);
                            selectedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.close();


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    ContentValues values = new ContentValues();
                    values.put("fileid", doc);
                    values.put("path", name);
                    myDB.insert("pdf_details", null, values);
                    refresh();
                    viewPager.setCurrentItem(lastpos);
                }
            } else if (requestCode == 4) {
                refresh();
                viewPager.setCurrentItem(pos);
            }
        }
    }

    /**
     * Rebuilds fileids and imgname from this document's rows and gives them to a new adapter;
     * index i of each array is page i.
     */
    public void refresh() {
        // Adding 0 makes SQLite sort arrange as a number, so "10" comes after "2" and not before
        // it.
        Cursor c = myDB.rawQuery("SELECT * FROM pdf_details where fileid=? order by arrange+0", new String[]{doc});
        c.moveToFirst();
        if (c.getCount() != 0) {
            fileids = new String[c.getCount()];
            imgname = new String[c.getCount()];
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                // Column 1 is the fileid and column 2 the file name; this relies on the
                // column order of pdf_details.
                fileids[i] = c.getString(1);
                imgname[i] = c.getString(2);
                System.out.println("image***" + fileids[i] + imgname[i]);
            }
            // Both lastpos and imagecount equal the row count, for example 4 for four images.
            lastpos = c.getCount();
            ViewPagerAdapter adapter = new ViewPagerAdapter(Edit.this, fileids, imgname);
            viewPager.setAdapter(adapter);
            imagecount = c.getCount();
        } else {
            // With no rows left the document has nothing to show, so this screen closes and the
            // main screen opens.
            Intent in = new Intent(Edit.this, MainActivity.class);
            finish();
            startActivity(in);
        }
        c.close();
    }

    /**
     * Builds the five tool icons; the actions behind them are attached in
     * setupBottomMenuClickListener().
     */
    private void setupBottomMenuTabs() {

        ArrayList<BottomMenu.BottomMenuItem> items = new ArrayList<>();

        BottomMenu.BottomMenuItem crop = new BottomMenu.BottomMenuItem(R.id.crop,
                R.drawable.crop,
                R.color.bottom_bar_unselected,
                R.color.bottom_bar_selected);


        BottomMenu.BottomMenuItem rotate1 = new BottomMenu.BottomMenuItem(R.id.rotate1,
                R.drawable.rotate_left,
                R.color.bottom_bar_unselected,
                R.color.bottom_bar_selected);

        BottomMenu.BottomMenuItem rotate = new BottomMenu.BottomMenuItem(R.id.rotate,
                R.drawable.rotate_right,
                R.color.bottom_bar_unselected,
                R.color.bottom_bar_selected);

        BottomMenu.BottomMenuItem delete = new BottomMenu.BottomMenuItem(R.id.delete,
                R.drawable.delete,
                R.color.bottom_bar_unselected,
                R.color.bottom_bar_selected);

        BottomMenu.BottomMenuItem done = new BottomMenu.BottomMenuItem(R.id.done,
                R.drawable.done,
                R.color.bottom_bar_unselected,
                R.color.bottom_bar_selected);

        items.add(crop);
        items.add(rotate1);
        items.add(rotate);
        items.add(delete);
        items.add(done);
        mBottomMenu.addItems(items);
    }

    /**
     * Selecting a tab and tapping it again run the same action, so each tap on a tool acts once.
     */
    private void setupBottomMenuClickListener() {
        mBottomMenu.setBottomMenuClickListener(new BottomMenu.BottomMenuClickListener() {
            @Override
            public void onItemSelected(int position, int itemId, boolean fromUser) {
                if (itemId == R.id.crop) {
                    crop();
                }
                if (itemId == R.id.rotate) {
                    rotateRight();
                }
                if (itemId == R.id.rotate1) {
                    rotateLeft();
                }
                if (itemId == R.id.delete) {
                    // Counts this document's rows to pick the dialog: with one image left,
                    // deleting it empties the document.
                    Cursor c = myDB.rawQuery("SELECT * FROM pdf_details where fileid=? order by arrange", new String[]{doc});
                    c.moveToFirst();
                    if (c.getCount() == 1) {
                        deleteall();
                    } else {
                        delete();
                    }
                    c.close();
                }
                if (itemId == R.id.done) {
                    done();
                }
            }

            @Override
            public void onItemReSelected(int position, int itemId) {
                if (itemId == R.id.crop) {
                    crop();
                }
                if (itemId == R.id.rotate) {
                    rotateRight();
                }
                if (itemId == R.id.rotate1) {
                    rotateLeft();
                }
                if (itemId == R.id.delete) {
                    Cursor c = myDB.rawQuery("SELECT * FROM pdf_details where fileid=? order by arrange", new String[]{doc});
                    c.moveToFirst();
                    if (c.getCount() == 1) {
                        deleteall();
                    } else {
                        delete();
                    }
                    c.close();
                }
                if (itemId == R.id.done) {
                    done();
                }
            }
        });
    }

    /**
     * The click listener is set again on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setupBottomMenuClickListener();
    }

    /**
     * Opens the system crop activity on the current page's file with that same file as the output,
     * so the crop replaces the image in place; the result arrives as request code 4.
     */
    public void crop() {
        File root1 = Environment.getExternalStorageDirectory();

        File fil = new File(root1.getAbsolutePath() + "/ImagestoPDF/" + doc + "/" + imgname[viewPager.getCurrentItem()]);
        Uri selectedImageUri = Uri.fromFile(fil);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(selectedImageUri, "image/*");
        intent.putExtra("scale", true);
        intent.putExtra("circleCrop", "");
        intent.putExtra("return-data", false);


        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ImagestoPDF/" + doc + "/" + imgname[viewPager.getCurrentItem()])));

        startActivityForResult(intent, 4);
        // Saved so the request code 4 handler can return to this page.
        pos = viewPager.getCurrentItem();
    }

    /**
     * Turns the current image 90 degrees clockwise in place, keeping its file name so its row
     * needs no change.
     */
    public void rotateRight() {
        pos = viewPager.getCurrentItem();
        File root1 = Environment.getExternalStorageDirectory();


        File fil = new File(root1.getAbsolutePath() + "/ImagestoPDF/" + doc + "/" + imgname[viewPager.getCurrentItem()]);
        // Decoded before the file is replaced below.
        Bitmap bmp = BitmapFactory.decodeFile(fil.getPath());
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/ImagestoPDF/" + doc);
        if (!(myDir.exists())) {
            myDir.mkdirs();
        }
        File file = new File(myDir, imgname[viewPager.getCurrentItem()]);
        // Written to a side file that replaces the image only once complete, so an image that
        // fails to decode or write stays as it was.
        File turned = new File(myDir, file.getName() + ".tmp");

        try (FileOutputStream out = new FileOutputStream(turned)) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            // The turned bitmap swaps width and height: 800 by 600 becomes 600 by 800.
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
            boolean written = bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            if (written) {
                if (file.exists()) {
                    file.delete();
                }
                turned.renameTo(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After a rename the side file no longer exists; if compress or rename failed, this
        // removes the leftover.
        turned.delete();
        // Reloading rebuilds the adapter so the page shows the new file contents.
        refresh();
        viewPager.setCurrentItem(pos);
        modifi_date();

    }

    /**
     * Same as rotateRight but turns the image 90 degrees counter-clockwise.
     */
    public void rotateLeft() {
        pos = viewPager.getCurrentItem();
        File root1 = Environment.getExternalStorageDirectory();


        // The file is read the same way as in rotateRight; only the angle below differs.
        File fil = new File(root1.getAbsolutePath() + "/ImagestoPDF/" + doc + "/" + imgname[viewPager.getCurrentItem()]);
        Bitmap bmp = BitmapFactory.decodeFile(fil.getPath());
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/ImagestoPDF/" + doc);
        if (!(myDir.exists())) {
            myDir.mkdirs();
        }
        File file = new File(myDir, imgname[viewPager.getCurrentItem()]);
        // Written to a side file that replaces the image only once complete, so an image that
        // fails to decode or write stays as it was.
        File turned = new File(myDir, file.getName() + ".tmp");

        try (FileOutputStream out = new FileOutputStream(turned)) {
            Matrix matrix = new Matrix();
            matrix.postRotate(-90);
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
            boolean written = bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            if (written) {
                if (file.exists()) {
                    file.delete();
                }
                turned.renameTo(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Removes the side file when it was not renamed over the image.
        turned.delete();
        refresh();
        viewPager.setCurrentItem(pos);
        modifi_date();
    }

    /**
     * Asks for confirmation, then removes the current image's row and file and stamps the
     * document's modified date.
     */
    public void delete() {
        // Saved before the dialog so the view can return to about the same spot after the rows
        // shift.
        pos = viewPager.getCurrentItem();
        AlertDialog alertDialog = new AlertDialog.Builder(Edit.this)
                .create();

        alertDialog.setMessage("Are you sure to delete this image");

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Matches this document's row only, and its image file goes with it.
                        Cursor c4 = myDB.rawQuery("DELETE FROM pdf_details where fileid=? and path=?", new String[]{doc, imgname[viewPager.getCurrentItem()]});

                        // the delete statement runs when the cursor is first moved
                        c4.moveToFirst();
                        c4.close();
                        // Same index as the query above, so the file removed is the one whose row
                        // was removed.
                        new File(Environment.getExternalStorageDirectory() + "/ImagestoPDF/" + doc + "/" + imgname[viewPager.getCurrentItem()]).delete();
                        refresh();
                        // If the last page was deleted, pos now equals the new count and ViewPager
                        // clamps it to the new last page.
                        viewPager.setCurrentItem(pos);
                        modifi_date();
                        dialog.dismiss();
                    }
                });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertDialog.show();
    }

    /**
     * Used when only one image remains: removing it leaves the document with no rows.
     */
    public void deleteall() {
        pos = viewPager.getCurrentItem();
        AlertDialog alertDialog = new AlertDialog.Builder(Edit.this)
                .create();

        alertDialog.setMessage("Deleting this image, it will delete the entire document");

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The statement runs on moveToFirst, as in delete().
                        Cursor c4 = myDB.rawQuery("DELETE FROM pdf_details where fileid=? and path=?", new String[]{doc, imgname[viewPager.getCurrentItem()]});

                        c4.moveToFirst();
                        c4.close();
                        new File(Environment.getExternalStorageDirectory() + "/ImagestoPDF/" + doc + "/" + imgname[viewPager.getCurrentItem()]).delete();
                        // With no rows left refresh() closes this screen and opens the main
                        // screen, so no page is selected and no date is stamped.
                        refresh();

                        dialog.dismiss();
                    }
                });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alertDialog.show();
    }

    /**
     * Closes this editor and opens the rearrange screen for the same document.
     */
    public void done() {
        Intent in = new Intent(Edit.this, imagerearange.class);
        in.putExtra("doc", doc);
        finish();
        startActivity(in);
    }

    @Override
    public void onBackPressed() {
        // The back press ends this screen; done() then opens the rearrange screen.
        super.onBackPressed();
        done();

    }

    /**
     * Stamps every row of this document with today's date as dd/MM/yyyy.
     */
    public void modifi_date() {
        Calendar cal = Calendar.getInstance();
        String day = "" + cal.get(Calendar.DATE);
        // Calendar.MONTH is zero-based, so one is added: January is stored as 01.
        String month = "" + (cal.get(Calendar.MONTH) + 1);
        String year = "" + cal.get(Calendar.YEAR);
        // Pads to two digits, so day 5 of the month becomes "05".
        if (day.length() == 1) {
            day = "0" + day;
        }
        if (month.length() == 1) {
            month = "0" + month;
        }
        ContentValues values = new ContentValues();
        values.put("m_date", day + "/" + month + "/" + year);
        // Updates all rows of this document, not only the page on screen.
        myDB.update("pdf_details", values, " fileid=?", new String[]{doc});
    }

}
