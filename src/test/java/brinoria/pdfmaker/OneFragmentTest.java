/*
 * Exercises the document list in the first tab against one stored document of three images,
 * pressing its row buttons and dialogs the way a user taps them. Each action goes from tap to the
 * dialog that opens, then to enter or the options dialog. Its result is read back from
 * pdf_details, the ImagestoPDF folders, the written PDF through iText, toasts, or the next started
 * intent. Every tap and button press is followed by idle() so that posted work runs before the
 * check.
 */
package brinoria.pdfmaker;

import static brinoria.pdfmaker.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.itextpdf.text.PageSize;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OneFragmentTest {
    /**
     * Set up anew for each test by startWithOneDocument.
     */
    MainActivity activity;
    /**
     * Root content view, searched by text for the row and its buttons.
     */
    View list;

    @Before
    public void startWithOneDocument() throws Exception {
        activity = start();
        // Three rows under holiday, dated 05/03/2024, which listShowsNameThumbnailAndDates shows
        // as both the create and the modified date.
        document("holiday", "05/03/2024", 3);
        // Selecting the tab again after inserting the rows makes the list load them.
        activity.getActionBar().getTabAt(0).select();
        idle();
        list = activity.findViewById(android.R.id.content);
    }

    /**
     * Finds a view showing the word inside the list and clicks it.
     */
    private void tap(String word) {
        withText(list, word).performClick();
        idle();
    }

    private void enter(String text, int button) {
        // Works on the most recently shown dialog, so the prompt must already be open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.rename)).setText(text);
        dialog.findViewById(button).performClick();
        idle();
    }

    private File pdf(String name) {
        return new File(root(), "ImagestoPDF/pdffiles/" + name + ".pdf");
    }

    /** Runs the options dialog with the given choices, then the name dialog. */
    private Intent generate(String action, int perPage, int size, int order, boolean numbers, String name) throws Exception {
        tap(action);
        Dialog options = ShadowDialog.getLatestDialog();
        ((RadioButton) options.findViewById(perPage)).setChecked(true);
        ((RadioButton) options.findViewById(size)).setChecked(true);
        ((RadioButton) options.findViewById(order)).setChecked(true);
        ((CheckBox) options.findViewById(R.id.checkBox1)).setChecked(numbers);
        options.findViewById(R.id.ok).performClick();
        enter(name, R.id.done);
        // Writing the PDF ends in an activity start, so posted work keeps running until one is
        // recorded, and the intent is then taken off the queue.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listShowsNameThumbnailAndDates() {
        List<String> shown = texts(list);
        assertTrue(shown.contains("holiday"));
        assertTrue(shown.contains("Create\n05/03/2024"));
        assertTrue(shown.contains("Modified\n05/03/2024"));
        ImageView thumbnail = (ImageView) ((View) withText(list, "holiday").getParent()).findViewById(R.id.img);
        android.graphics.Bitmap bitmap = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
        // Robolectric's canvas leaves a matrix-scaled bitmap's pixels blank, so only its size shows.
        assertEquals(200, bitmap.getWidth());
        assertEquals(200, bitmap.getHeight());
    }

    @Test
    public void renameStoresNameInEveryRowAndMovesFolder() {
        tap("Rename");
        // The space and the exclamation mark are dropped, so "Trip 2024!" is stored as Trip2024.
        enter("Trip 2024!", R.id.done);
        Cursor c = db().rawQuery("SELECT m_date FROM pdf_details where fileid='Trip2024'", null);
        // All three rows are renamed and get today's date as m_date.
        assertEquals(3, c.getCount());
        c.moveToFirst();
        assertEquals(new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date()), c.getString(0));
        // The image file names stay as they were, and only the folder takes the new name.
        assertTrue(new File(root(), "ImagestoPDF/Trip2024/holiday0.png").exists());
        assertFalse(new File(root(), "ImagestoPDF/holiday").exists());
        assertTrue(texts(list).contains("Trip2024"));
    }

    @Test
    public void renameRejectsEmptyAndTakenNames() throws Exception {
        document("work", "01/01/2024", 1);
        tap("Rename");
        // "--" counts as empty because it holds no letter or digit.
        enter("--", R.id.done);
        assertEquals("Please enter document name", ShadowToast.getTextOfLatestToast());
        // The dialog stays open after the first refusal, so the same one takes the second name.
        enter("work", R.id.done);
        assertEquals("Already this name exists", ShadowToast.getTextOfLatestToast());
        // Both refusals leave the three holiday rows in place.
        assertEquals(3, db().rawQuery("SELECT * FROM pdf_details where fileid='holiday'", null).getCount());
    }

    @Test
    public void deleteAfterYesRemovesRowsAndFolder() {
        tap("Delete");
        // The confirmation's positive button removes every row and the image folder.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, db().rawQuery("SELECT * FROM pdf_details", null).getCount());
        assertFalse(new File(root(), "ImagestoPDF/holiday").exists());
        assertFalse(texts(list).contains("holiday"));
    }

    @Test
    public void generateWritesPdfAndOpensIt() throws Exception {
        // Options ra2, ra5 and ra10 with page numbers on, named "my trip": three images give two
        // A5 pages, and the file is mytrip.pdf.
        Intent view = generate("Generate", R.id.ra2, R.id.ra5, R.id.ra10, true, "my trip");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(pdf("mytrip").getPath(), view.getData().getPath());
        PdfReader reader = new PdfReader(pdf("mytrip").getPath());
        assertEquals(2, reader.getNumberOfPages());
        assertEquals(PageSize.A5.getWidth(), reader.getPageSize(1).getWidth(), 0.1);
        assertTrue(PdfTextExtractor.getTextFromPage(reader, 2).contains("Page 2"));
    }

    @Test
    public void eachSizeChoiceReachesThePdf() throws Exception {
        // The size buttons in order map to A4, A5, Letter, Legal and A3, and height and width are
        // both compared so a swapped orientation also fails.
        int[] buttons = {R.id.ra4, R.id.ra5, R.id.ra6, R.id.ra7, R.id.ra8};
        Rectangle[] sizes = {PageSize.A4, PageSize.A5, PageSize.LETTER, PageSize.LEGAL, PageSize.A3};
        for (int i = 0; i < buttons.length; i++) {
            generate("Generate", R.id.ra1, buttons[i], R.id.ra9, false, "size" + i);
            Rectangle page = new PdfReader(pdf("size" + i).getPath()).getPageSize(1);
            assertEquals("size " + i, sizes[i].getHeight(), page.getHeight(), 0.1);
            assertEquals("size " + i, sizes[i].getWidth(), page.getWidth(), 0.1);
        }
    }

    @Test
    public void pdfNameMustBeGivenAndNew() throws Exception {
        // An empty file holds the name, and its length of 0 afterwards shows it was not
        // overwritten.
        pdf("taken").createNewFile();
        tap("Generate");
        // The options are left as they are, so only the name step is under test.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        enter("", R.id.done);
        assertEquals("Please enter pdf name", ShadowToast.getTextOfLatestToast());
        enter("taken", R.id.done);
        assertEquals("PDF document name already exists", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pdf("taken").length());
    }

    @Test
    public void shareGeneratesThePdfAndSendsIt() throws Exception {
        // Options ra3 and ra4 put the three images on one page, and the PDF is wrapped in a send
        // intent inside a chooser.
        Intent chooser = generate("Share", R.id.ra3, R.id.ra4, R.id.ra9, false, "shared");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(pdf("shared").getPath(), ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(1, new PdfReader(pdf("shared").getPath()).getNumberOfPages());
    }

    @Test
    public void shareOfflineOnlyTellsToConnect() {
        // With no active network, Share shows a toast and starts nothing.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap("Share");
        assertEquals("Please enable your internet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tapOnRowOpensRearrange() {
        ((View) withText(list, "holiday").getParent()).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(imagerearange.class.getName(), opened.getComponent().getClassName());
        assertEquals("holiday", opened.getStringExtra("doc"));
    }
}
