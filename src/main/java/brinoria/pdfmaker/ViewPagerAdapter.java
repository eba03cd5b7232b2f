package brinoria.pdfmaker;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One page per image for Edit's pager; page i shows ImagestoPDF/<fileids[i]>/<paths[i]>.
 */
public class ViewPagerAdapter extends PagerAdapter {
    private final Context context;
    private final String[] fileids;
    private final String[] paths;

    public ViewPagerAdapter(Context context, String[] fileids, String[] paths) {
        this.context = context;
        this.fileids = fileids;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        imageView.setImageBitmap(BitmapFactory.decodeFile(root + "/ImagestoPDF/" + fileids[position] + "/" + paths[position]));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
