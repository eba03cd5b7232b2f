/*
 * Writes PDFs from five generated images through Genpdf.write for each layout and orientation
 * pair, then reads them back with iText. It checks the page count, that no page-number text
 * appears when the last argument is 2, that it appears when it is 1, and that an unreadable image
 * name makes write return false.
 */
package brinoria.pdfmaker;

import static brinoria.pdfmaker.Fixtures.*;
import static org.junit.Assert.*;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Page counts of each layout, with odd counts filled by the white temp.jpg, and the page number
 * footer.
 */
@RunWith(RobolectricTestRunner.class)
public class GenpdfTest {

    @Test
    public void layoutsPlaceOneTwoOrFourImagesAPage() throws Exception {
        start();
        String[] five = {"a.png", "b.png", "c.png", "d.png", "e.png"};
        for (String name : five) {
            image(new File(root(), "ImagestoPDF/doc/" + name), 30, 40, 0xFF336699);
        }
        // Each row is layout, orientation and expected pages: five images at two a page need
        // ceil(5/2) = 3 pages, and at four a page they need 2.
        int[][] cases = {{1, 1, 5}, {2, 1, 3}, {2, 2, 3}, {4, 1, 2}, {4, 2, 2}};
        for (int[] c : cases) {
            String out = root() + "/ImagestoPDF/pdffiles/out" + c[0] + c[1] + ".pdf";
            assertTrue(new Genpdf().write(out, "doc", five, c[0], 1, c[1], 2));
            PdfReader reader = new PdfReader(out);
            assertEquals("layout " + c[0] + " orientation " + c[1], c[2], reader.getNumberOfPages());
            assertFalse(PdfTextExtractor.getTextFromPage(reader, 1).contains("Page"));
        }
        String numbered = root() + "/ImagestoPDF/pdffiles/numbered.pdf";
        new Genpdf().write(numbered, "doc", new String[]{"a.png", "b.png", "c.png"}, 4, 1, 1, 1);
        assertTrue(PdfTextExtractor.getTextFromPage(new PdfReader(numbered), 1).contains("Page 1"));
        assertFalse(new Genpdf().write(numbered, "doc", new String[]{"missing.png"}, 1, 1, 1, 2));
    }
}
