/*
 * Checks the second tab's list of files under ImagestoPDF/pdffiles: its order, its date and size
 * texts, and each row's Rename, Delete, Share and Print actions. Setup writes two real PDFs with
 * Genpdf, backdates one by three days and stores sort choice 4 before the tab is selected, so the
 * list is built under that choice. Printing is followed through a shadow that keeps the
 * PrintDocumentAdapter the fragment hands over, and the test then drives onLayout and onWrite by
 * hand.
 */
package brinoria.pdfmaker;

import static brinoria.pdfmaker.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TwoFragmentTest {
    MainActivity activity;
    View list;
    File report, notes;

    /** Robolectric has no print service: this one takes the job the app hands over. */
    @Implements(PrintManager.class)
    public static class PrintService {
        /**
         * Static so the test can read the job without a handle on the shadow instance Robolectric
         * makes, and set by the last print call.
         */
        static String jobName;
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            // Only records the call and returns no PrintJob.
            jobName = name;
            adapter = documentAdapter;
            return null;
        }
    }

    @Before
    public void startWithTwoPdfs() throws Exception {
        activity = start();
        image(new File(root(), "ImagestoPDF/doc/a.png"), 30, 40, 0xFF336699);
        report = new File(root(), "ImagestoPDF/pdffiles/report.pdf");
        notes = new File(root(), "ImagestoPDF/pdffiles/notes.pdf");
        // report has one page and notes has two, one image a page, as GenpdfTest's layout 1 case
        // shows.
        new Genpdf().write(report.getPath(), "doc", new String[]{"a.png"}, 1, 1, 1, 2);
        new Genpdf().write(notes.getPath(), "doc", new String[]{"a.png", "a.png"}, 1, 1, 1, 1);
        // Moves notes back three days of milliseconds (3 × 86400000), so it is the older file and
        // shows its own date.
        notes.setLastModified(System.currentTimeMillis() - 86400000L * 3);
        // Written before the tab is selected so the list loads with choice 4, which the first test
        // finds puts the newer report first.
        activity.getSharedPreferences("pdfmaker", 0).edit().putInt("shorting", 4).apply();
        activity.getActionBar().getTabAt(1).select();
        idle();
        list = activity.findViewById(android.R.id.content);
    }

    private void tap(String file, String word) {
        View row = (View) withText(list, file).getParent();
        (word == null ? row : withText(row, word)).performClick();
        idle();
    }

    @Test
    public void listShowsDateAndSizeNewestFirst() throws Exception {
        List<String> shown = texts(list);
        assertTrue(shown.indexOf("report.pdf") < shown.indexOf("notes.pdf"));
        String notesDate = new SimpleDateFormat("dd/MM/yyyy").format(new Date(notes.lastModified()));
        assertTrue(shown.contains("Create\n" + notesDate));
        // The size text is compared with the fragment's own size() of the file length rather than
        // a fixed string.
        assertTrue(shown.contains("Size\n" + new TwoFragment().size(report.length())));

        // A subfolder is listed too, and each PDF row keeps its own date and size.
        File older = new File(root(), "ImagestoPDF/pdffiles/old/older.pdf");
        older.getParentFile().mkdirs();
        Files.copy(report.toPath(), older.toPath());
        // Selecting the tab again rescans the folder, which now holds the old subfolder.
        activity.getActionBar().getTabAt(1).select();
        idle();
        List<String> row = texts((View) withText(list, "notes.pdf").getParent());
        assertTrue(row.contains("Create\n" + notesDate));
        assertTrue(row.contains("Size\n" + new TwoFragment().size(notes.length())));
        assertTrue(texts(list).contains("older.pdf"));
    }

    @Test
    public void sizeTextUsesBytesKilobytesAndMegabytes() {
        TwoFragment fragment = new TwoFragment();
        // Zero gives a bare "0", 1536 / 1024 = 1.5 gives 1.5KB, and 3 × 1024 × 1024 bytes give
        // 3MB.
        assertEquals("0", fragment.size(0));
        assertEquals("500B", fragment.size(500));
        assertEquals("1.5KB", fragment.size(1536));
        assertEquals("3MB", fragment.size(3 * 1024 * 1024));
    }

    @Test
    public void tapOpensThePdf() {
        tap("report.pdf", null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(report.getPath(), view.getData().getPath());
    }

    @Test
    public void renameIsPrefilledAndChecksTheName() {
        tap("report.pdf", "Rename");
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.rename);
        // The name is prefilled without its .pdf ending.
        assertEquals("report", name.getText().toString());
        // A single space counts as empty.
        name.setText(" ");
        dialog.findViewById(R.id.done).performClick();
        assertEquals("Please enter PDF name", ShadowToast.getTextOfLatestToast());
        // notes.pdf already exists, so notes is refused.
        name.setText("notes");
        dialog.findViewById(R.id.done).performClick();
        assertEquals("Already this name exists", ShadowToast.getTextOfLatestToast());
        // The hyphen is dropped, so year-end becomes yearend.pdf in the same folder.
        name.setText("year-end");
        dialog.findViewById(R.id.done).performClick();
        idle();
        assertFalse(report.exists());
        assertTrue(new File(report.getParent(), "yearend.pdf").exists());
        assertTrue(texts(list).contains("yearend.pdf"));
    }

    @Test
    public void deleteAfterYesRemovesTheFile() {
        tap("report.pdf", "Delete");
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(report.exists());
        assertFalse(texts(list).contains("report.pdf"));
        // The other PDF is left in place.
        assertTrue(notes.exists());
    }

    @Test
    public void shareSendsTheFileOrAsksForTheNetwork() {
        tap("report.pdf", "Share");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream extra points at the file itself, inside a send intent wrapped in a chooser.
        assertEquals(report.getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        // Without an active network, Share shows a toast and starts nothing.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap("report.pdf", "Share");
        assertEquals("Please enable your internet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @Config(shadows = PrintService.class)
    public void printWritesThePdfBytes() throws Exception {
        tap("report.pdf", "Print");
        // The job name the fragment hands to print.
        assertEquals("PDF Maker Document", PrintService.jobName);
        final PrintDocumentInfo[] laidOut = new PrintDocumentInfo[1];
        // Layout is driven with no old attributes and no extras, and the callback keeps the
        // PrintDocumentInfo for the content-type check.
        PrintService.adapter.onLayout(null, new PrintAttributes.Builder().build(), new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                laidOut[0] = info;
            }
        }, null);
        assertEquals(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT, laidOut[0].getContentType());
        File printed = new File(root(), "printed.pdf");
        final PageRange[][] written = new PageRange[1][];
        PrintDocumentAdapter.WriteResultCallback callback = new PrintDocumentAdapter.WriteResultCallback() {
            @Override
            public void onWriteFinished(PageRange[] pages) {
                written[0] = pages;
            }
        };
        // Writes into a new file through a descriptor, and the bytes must match report.pdf exactly
        // while the callback must report all pages.
        PrintService.adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES},
                ParcelFileDescriptor.open(printed, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE),
                new CancellationSignal(), callback);
        assertArrayEquals(Files.readAllBytes(report.toPath()), Files.readAllBytes(printed.toPath()));
        assertArrayEquals(new PageRange[]{PageRange.ALL_PAGES}, written[0]);

        // A file deleted before printing gives no pages and no crash.
        written[0] = null;
        report.delete();
        // The descriptor opens the earlier printed file, so MODE_CREATE is not needed this time.
        PrintService.adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES},
                ParcelFileDescriptor.open(printed, ParcelFileDescriptor.MODE_READ_WRITE),
                new CancellationSignal(), callback);
        // written stays null, so onWriteFinished was not called.
        assertNull(written[0]);
    }
}
