package brinoria.pdfmaker;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

import gride.image.view.DragController;
import gride.image.view.DragSource;
import gride.image.view.DynGridViewItemData;

/**
 * Shows one document's images as a grid in arrange order. A long press on a cell drags it to
 * another cell's place and stores the new order; a tap opens Edit on that image.
 */
public class imagerearange extends AppCompatActivity {
    SQLiteDatabase myDB;
    String doc;
    GridView grid;
    DragController dragController;
    ArrayList<DynGridViewItemData> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myDB = openOrCreateDatabase("pdfmaker", MODE_PRIVATE, null);
        doc = getIntent().getStringExtra("doc");
        setTitle(doc);

        grid = new GridView(this);
        grid.setNumColumns(3);
        setContentView(grid);
        dragController = new DragController(grid, new DragController.DropListener() {
            @Override
            public void onDrop(int from, int to) {
                // The dragged image takes the target's place and the ones between shift by one.
                items.add(to, items.remove(from));
                for (int i = 0; i < items.size(); i++) {
                    myDB.execSQL("UPDATE pdf_details SET arrange=? where id=?", new Object[]{i, items.get(i).getItemId()});
                }
                refresh();
            }
        });
        refresh();
    }

    public void refresh() {
        items.clear();
        Cursor c = myDB.rawQuery("SELECT * FROM pdf_details where fileid=? order by arrange+0", new String[]{doc});
        for (int i = 0; i < c.getCount(); i++) {
            c.moveToPosition(i);
            // Columns by position: 0 id, 1 fileid, 2 path.
            items.add(new DynGridViewItemData(200, 200, 8, c.getString(2), c.getString(1), i, c.getInt(0)));
        }
        c.close();
        grid.setAdapter(new CellAdapter());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return dragController.onTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent in = new Intent(imagerearange.this, MainActivity.class);
        finish();
        startActivity(in);
    }

    private class CellAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).getItemId();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DynGridViewItemData data = items.get(position);
            Cell cell = new Cell(imagerearange.this, data);
            // The cell takes its column's width; the ImageView scales the picture to fit inside it.
            cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, data.getHeight()));
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ImagestoPDF/" + data.getDocName() + "/" + data.getImageRes();
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                cell.setImageBitmap(Bitmap.createScaledBitmap(bitmap, data.getWidth(), data.getHeight(), true));
            }
            cell.setDragController(dragController);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(imagerearange.this, Edit.class);
                    in.putExtra("doc", doc);
                    in.putExtra("pos", "" + position);
                    finish();
                    startActivity(in);
                }
            });
            return cell;
        }
    }

    /**
     * A grid cell that starts its own drag on a long press, if its item allows it.
     */
    static class Cell extends ImageView implements DragSource {
        private final DynGridViewItemData data;
        private DragController dragger;

        Cell(Context context, DynGridViewItemData data) {
            super(context);
            this.data = data;
            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (dragger != null && dragger.startDrag(Cell.this)) {
                        setAlpha(0.5f);
                        return true;
                    }
                    return false;
                }
            });
        }

        @Override
        public void setDragController(DragController dragger) {
            this.dragger = dragger;
        }

        @Override
        public void onDropCompleted(View target, boolean success) {
            setAlpha(1f);
        }

        @Override
        public boolean allowDrag() {
            return data.getAllowDrag();
        }
    }
}
