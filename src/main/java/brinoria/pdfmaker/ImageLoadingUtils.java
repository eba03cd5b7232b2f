package brinoria.pdfmaker;

import android.content.Context;

/**
 * Image helper that OneFragment creates for its screen.
 */
public class ImageLoadingUtils {
    private final Context context;

    public ImageLoadingUtils(Context context) {
        this.context = context;
    }
}
