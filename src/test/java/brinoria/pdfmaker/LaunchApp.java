package brinoria.pdfmaker;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Starts the app as the launcher does and prints the texts its first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() {
        MainActivity activity = Fixtures.start();
        // The decor view also holds the action bar, so tab labels are among the collected texts.
        List<String> screen = Fixtures.texts(activity.getWindow().getDecorView());
        System.out.println("Screen of " + activity.getTitle() + ":\n  " + String.join("\n  ", screen));
        // The launch screen must show the "Documents" label.
        assertTrue(screen.contains("Documents"));
    }
}
