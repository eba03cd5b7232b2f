/*
 * Drives MainActivity under Robolectric through its start-up, menu actions and tabs, then reads
 * the SQLite tables, the ImagestoPDF folder and the started intents. A new document goes from the
 * image picker's result into pdf_details rows and copied files, and then to the rearrange screen.
 * The sort choice goes to shared preferences and reorders both tab lists. Each test begins from
 * start(), which returns the running activity, and reads state through db() and root().
 */
package brinoria.pdfmaker;

import static brinoria.pdfmaker.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ListView;

import com.nguyenhoanglam.imagepicker.model.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startCreatesTablesFoldersFillerAndShowsTabs() {
        MainActivity activity = start();
        Cursor c = db().rawQuery("SELECT * FROM pdf_details", null);
        // Compares both the names and the order of the pdf_details columns, while FCM_Data below
        // is checked only by its column count.
        assertEquals(Arrays.asList("id", "fileid", "path", "c_date", "m_date", "arrange"), Arrays.asList(c.getColumnNames()));
        assertEquals(9, db().rawQuery("SELECT * FROM FCM_Data", null).getColumnCount());
        assertTrue(new File(root(), "ImagestoPDF/pdffiles").isDirectory());
        // The filler image is checked only at its centre pixel, so its size is not fixed here.
        Bitmap temp = BitmapFactory.decodeFile(new File(root(), "ImagestoPDF/temp.jpg").getPath());
        assertEquals(Color.WHITE, temp.getPixel(temp.getWidth() / 2, temp.getHeight() / 2));
        assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof OneFragment);

        // Selecting the second tab replaces the fragment in android.R.id.content, and idle() runs
        // the posted transaction before the check.
        activity.getActionBar().getTabAt(1).select();
        idle();
        assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof TwoFragment);
    }

    @Test
    public void newDocumentCopiesPickedImagesAndOpensIt() throws Exception {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.new_doc);
        // The menu action starts the picker for a result, so the intent is taken from the
        // for-result queue and handed back below.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.nguyenhoanglam.imagepicker.ImagePickerActivity", pick.getComponent().getClassName());

        ArrayList<Image> picked = new ArrayList<>();
        // The two images have swapped sizes, 30x20 and 20x30, so the heights checked later tell
        // which copy came from which pick.
        picked.add(new Image(image(new File(root(), "DCIM/a.png"), 30, 20, Color.RED).getPath()));
        picked.add(new Image(image(new File(root(), "DCIM/b.png"), 20, 30, Color.BLUE).getPath()));
        shadowOf(activity).receiveResult(pick, MainActivity.RESULT_OK, new Intent().putParcelableArrayListExtra("selectedImages", picked));

        // Rows come back in arrange order: the first holds the document id and both dates, and the
        // second must have arrange 1 and a different file name.
        Cursor c = db().rawQuery("SELECT fileid, path, c_date, m_date, arrange FROM pdf_details order by arrange", null);
        assertEquals(2, c.getCount());
        String today = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());
        c.moveToFirst();
        String doc = c.getString(0);
        assertTrue(doc.matches("[a-zA-Z0-9]+"));
        String first = c.getString(1);
        assertEquals(today, c.getString(2));
        assertEquals(today, c.getString(3));
        c.moveToNext();
        assertNotEquals(first, c.getString(1));
        assertEquals(1, c.getInt(4));
        // Height 20 means the row ordered first holds the copy of a.png, so the copies keep the
        // picking order.
        assertEquals(20, BitmapFactory.decodeFile(root() + "/ImagestoPDF/" + doc + "/" + first).getHeight());
        assertEquals(30, BitmapFactory.decodeFile(root() + "/ImagestoPDF/" + doc + "/" + c.getString(1)).getHeight());

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(imagerearange.class.getName(), opened.getComponent().getClassName());
        assertEquals(doc, opened.getStringExtra("doc"));
        // After opening the rearrange screen, the main activity finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyPickCreatesNothing() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.new_doc);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // An empty selectedImages list adds no row and leaves the activity running.
        shadowOf(activity).receiveResult(pick, MainActivity.RESULT_OK, new Intent().putParcelableArrayListExtra("selectedImages", new ArrayList<Image>()));
        assertEquals(0, db().rawQuery("SELECT * FROM pdf_details", null).getCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void sortChoiceIsStoredAndBothListsFollowIt() throws Exception {
        MainActivity activity = start();
        // Dates are dd/MM/yyyy, so alpha is 1 February and beta is 1 January, and the two empty
        // PDF files feed the second tab.
        document("alpha", "01/02/2024", 1);
        document("beta", "01/01/2024", 1);
        new File(root(), "ImagestoPDF/pdffiles/a.pdf").createNewFile();
        new File(root(), "ImagestoPDF/pdffiles/b.pdf").createNewFile();

        shadowOf(activity).clickMenuItem(R.id.sort);
        // Item 1 of the sort dialog is stored as 2 under shorting and, as checked next, puts beta
        // ahead of alpha and b.pdf ahead of a.pdf.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertEquals(2, activity.getSharedPreferences("pdfmaker", 0).getInt("shorting", 0));
        String shown = String.join(",", texts(activity.findViewById(android.R.id.content)));
        assertTrue(shown, shown.indexOf("beta") < shown.indexOf("alpha"));

        activity.getActionBar().getTabAt(1).select();
        idle();
        shown = String.join(",", texts(activity.findViewById(android.R.id.content)));
        assertTrue(shown, shown.indexOf("b.pdf") < shown.indexOf("a.pdf"));

        shadowOf(activity).clickMenuItem(R.id.sort);
        // A new choice of item 2 is followed by a tab switch, so the document list is rebuilt
        // under that choice before it is read.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        activity.getActionBar().getTabAt(0).select();
        idle();
        shown = String.join(",", texts(activity.findViewById(android.R.id.content)));
        assertTrue(shown, shown.indexOf("beta") < shown.indexOf("alpha"));
    }

    @Test
    public void notificationsActionOpensTheList() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.notifications);
        assertEquals(notification_list.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void documentListAdapterShowsOneBlackRowPerName() {
        MainActivity activity = start();
        // The adapter is built straight from a name array and asked for row 1 without a recycled
        // view.
        document_list_adapter adapter = new document_list_adapter(activity, new String[]{"one", "two"});
        ListView list = new ListView(activity);
        android.widget.TextView row = (android.widget.TextView) adapter.getView(1, null, list);
        assertEquals(2, adapter.getCount());
        assertEquals("two", row.getText().toString());
        assertEquals(Color.BLACK, row.getCurrentTextColor());
    }
}
