package brinoria.pdfmaker;

import static brinoria.pdfmaker.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * The rearrange screen as a tap on a document row opens it, and Edit as a tap on a cell opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class EditScreensTest {

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private imagerearange rearrange(String doc, int images) throws Exception {
        MainActivity main = start();
        document(doc, "01/01/2024", images);
        main.getActionBar().getTabAt(0).select();
        idle();
        ((View) withText(main.findViewById(android.R.id.content), doc).getParent()).performClick();
        return open(imagerearange.class, shadowOf(main).getNextStartedActivity());
    }

    private Edit edit(String doc, int images, int position) throws Exception {
        imagerearange grid = rearrange(doc, images);
        grid.grid.getChildAt(position).performClick();
        return open(Edit.class, shadowOf(grid).getNextStartedActivity());
    }

    private static String paths(String doc) {
        Cursor c = db().rawQuery("SELECT path FROM pdf_details where fileid=? order by arrange", new String[]{doc});
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) {
            out.append(c.getString(0)).append(' ');
        }
        return out.toString().trim();
    }

    private static int width(String doc, int image) {
        return BitmapFactory.decodeFile(root() + "/ImagestoPDF/" + doc + "/" + doc + image + ".png").getWidth();
    }

    private static void press(Edit edit, String word) {
        withText(edit.findViewById(R.id.bottom_menu), word).performClick();
        idle();
    }

    @Test
    public void dragMovesAnImageAndStoresTheOrder() throws Exception {
        imagerearange screen = rearrange("trip", 3);
        View first = screen.grid.getChildAt(0);
        View last = screen.grid.getChildAt(2);
        // One row of three cells, each inside its own column.
        for (int i = 1; i < 3; i++) {
            assertTrue(screen.grid.getChildAt(i - 1).getRight() <= screen.grid.getChildAt(i).getLeft());
        }
        assertTrue(first.getLeft() >= 0 && last.getRight() <= screen.grid.getWidth());
        assertTrue(first.performLongClick());
        int[] at = new int[2];
        last.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0] + last.getWidth() / 2f, at[1] + last.getHeight() / 2f, 0));
        idle();
        assertEquals("trip1.png trip2.png trip0.png", paths("trip"));
        assertEquals("trip0.png", ((gride.image.view.DynGridViewItemData) screen.grid.getItemAtPosition(2)).getImageRes());
        assertEquals(1f, first.getAlpha(), 0);

        screen.grid.getChildAt(1).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(Edit.class.getName(), edit.getComponent().getClassName());
        assertEquals("1", edit.getStringExtra("pos"));
        assertEquals("trip", edit.getStringExtra("doc"));

        screen.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editPagesThroughImagesWithCounter() throws Exception {
        Edit edit = edit("trip", 3, 1);
        ViewPager pager = (ViewPager) edit.findViewById(R.id.pager);
        TextView count = (TextView) edit.findViewById(R.id.count);
        assertEquals("2/3", count.getText().toString());
        long now = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pager.getWidth() - 10, 50, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 50, 0));
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3/3", count.getText().toString());
    }

    /** The colour at (x, y) of the document's image file. */
    private static int pixel(String doc, int image, int x, int y) {
        return BitmapFactory.decodeFile(root() + "/ImagestoPDF/" + doc + "/" + doc + image + ".png").getPixel(x, y);
    }

    /** Native graphics, as legacy graphics leaves a rotated bitmap's pixels blank. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rotateRightTurnsClockwiseAndLeftBackAndStampsTheDate() throws Exception {
        Edit edit = edit("trip", 3, 1);
        // Page 2 becomes a picture whose top half is red and bottom half blue.
        Bitmap halves = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.BLUE);
        int[] red = new int[40 * 15];
        Arrays.fill(red, Color.RED);
        halves.setPixels(red, 0, 40, 0, 0, 40, 15);
        FileOutputStream out = new FileOutputStream(new File(root(), "ImagestoPDF/trip/trip1.png"));
        halves.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        TextView count = (TextView) edit.findViewById(R.id.count);

        press(edit, "rotate right");
        assertEquals(30, width("trip", 1));
        assertEquals(Color.RED, pixel("trip", 1, 25, 20));
        assertEquals(Color.BLUE, pixel("trip", 1, 5, 20));
        assertEquals("2/3", count.getText().toString());
        Cursor c = db().rawQuery("SELECT m_date FROM pdf_details where fileid='trip'", null);
        c.moveToFirst();
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), c.getString(0));

        press(edit, "rotate left");
        assertEquals(40, width("trip", 1));
        assertEquals(Color.RED, pixel("trip", 1, 20, 5));
        assertEquals(Color.BLUE, pixel("trip", 1, 20, 25));
        assertEquals(40, width("trip", 0));
        assertEquals(1, ((ViewPager) edit.findViewById(R.id.pager)).getCurrentItem());

        // A picture that fails to decode is left as it was.
        File broken = new File(root(), "ImagestoPDF/trip/trip1.png");
        Files.write(broken.toPath(), "not a picture".getBytes());
        press(edit, "rotate right");
        assertEquals("not a picture", new String(Files.readAllBytes(broken.toPath())));
    }

    @Test
    public void bottomMenuColoursTheSelectedButton() throws Exception {
        Edit edit = edit("trip", 2, 0);
        View menu = edit.findViewById(R.id.bottom_menu);
        assertEquals("[crop, rotate left, rotate right, delete, done]", texts(menu).toString());
        press(edit, "rotate left");
        int selected = edit.getResources().getColor(R.color.bottom_bar_selected);
        int unselected = edit.getResources().getColor(R.color.bottom_bar_unselected);
        assertEquals(selected, ((TextView) withText(menu, "rotate left")).getCurrentTextColor());
        assertEquals(unselected, ((TextView) withText(menu, "crop")).getCurrentTextColor());
    }

    @Test
    public void cropHandsTheImageOnAndShowsTheSamePageAgain() throws Exception {
        Edit edit = edit("trip", 3, 2);
        press(edit, "crop");
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        Intent crop = started.intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(new File(root(), "ImagestoPDF/trip/trip2.png").getPath(), crop.getData().getPath());
        assertEquals(4, started.requestCode);
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertEquals(2, ((ViewPager) edit.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void deleteRemovesTheImageAndTheLastOneTheDocument() throws Exception {
        Edit edit = edit("trip", 2, 0);
        press(edit, "delete");
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("trip1.png", paths("trip"));
        assertEquals("1/1", ((TextView) edit.findViewById(R.id.count)).getText().toString());
        assertFalse(edit.isFinishing());

        press(edit, "delete");
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", paths("trip"));
        assertTrue(edit.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void doneAndBackReturnToRearrange() throws Exception {
        Edit edit = edit("trip", 2, 0);
        press(edit, "done");
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(imagerearange.class.getName(), next.getComponent().getClassName());
        assertEquals("trip", next.getStringExtra("doc"));
        edit.onBackPressed();
        assertEquals(imagerearange.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }
}
