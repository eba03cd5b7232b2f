/*
 * Lists every stored document from the private "pdfmaker" database as a scrollable set of rows.
 * Each row shows a thumbnail of the document's first image, its creation and modification dates,
 * and controls to rename, delete, generate or share a PDF. refresh() rebuilds the whole list from
 * the pdf_details table in the order saved in shared preferences. It also refills the fileids,
 * c_date and m_date arrays that every row listener indexes by view id. Making a PDF takes two
 * dialogs in turn: gen_pdf stores layout choices in fields, then after_gen_pdf asks for a name and
 * runs Genpdf.write on a background task before opening or sending the file.
 */
package brinoria.pdfmaker;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.nguyenhoanglam.imagepicker.model.Image;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class OneFragment extends Fragment {


    /**
     * Container from fragment_one. refresh() empties it and adds one ScrollView holding all
     * document rows.
     */
    LinearLayout linealist;
    /**
     * Opened in onCreateView. Every query in this class goes through it, so refresh() must not run
     * before onCreateView has set it.
     */
    SQLiteDatabase myDB;
    /**
     * Parallel arrays filled by refresh(): index i in each one belongs to the same document. Row
     * view ids are these indexes.
     */
    String[] fileids, c_date, m_date;
    /**
     * c1 holds the distinct-document query in refresh() and is closed at the end of that method.
     */
    Cursor c1, c11;
    /**
     * Set in onCreateView, but refresh() reads its own local copy from preferences, so only that
     * local value decides the query.
     */
    int sortOrder;
    String path;
    /**
     * Images per PDF page: 1, 2 or 4 for ra1, ra2 or ra3. gen_pdf writes it and after_gen_pdf's
     * background task reads it.
     */
    int page = 1;
    /**
     * size is 1 to 5 for ra4 to ra8, orientation is 1 for ra9 and 2 for ra10, and pageNumbers is 1
     * when the box is checked and 2 otherwise. A group with nothing checked leaves the earlier
     * value in place.
     */
    int size = 1, orientation = 1, pageNumbers = 1;
    String name;


    private ImageLoadingUtils utils;
    private ArrayList<Image> images = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without attaching to container, and the fragment framework
        // attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_one, container, false);

        // Creates the database file on first use. refresh() queries pdf_details right away, so
        // that table must already exist here or the query throws.
        myDB = getActivity().openOrCreateDatabase("pdfmaker", Context.MODE_PRIVATE, null);
        utils = new ImageLoadingUtils(getActivity());

        linealist = (LinearLayout) view.findViewById(R.id.list);

        SharedPreferences pref = getActivity().getSharedPreferences("pdfmaker", Context.MODE_PRIVATE);
        // "shorting" defaults to 0, which refresh() treats as no ORDER BY.
        sortOrder = pref.getInt("shorting", 0);

        // Runs last because it needs both linealist and myDB set above.
        refresh();
        return view;
    }

    public void refresh() {

        // Drops the rows of the previous call, so every refresh starts from an empty list.
        linealist.removeAllViews();

        SharedPreferences pref = getActivity().getSharedPreferences("pdfmaker", Context.MODE_PRIVATE);
        int sortOrder = pref.getInt("shorting", 0);
        // Sort codes: 1 is name ascending, 2 is name descending, 3 and 4 are creation date
        // ascending and descending, and anything else keeps table order.
        if (sortOrder == 1) {
            c1 = myDB.rawQuery("SELECT distinct fileid,c_date,m_date  FROM  pdf_details order by fileid asc", null);
        } else if (sortOrder == 2) {
            c1 = myDB.rawQuery("SELECT distinct fileid,c_date,m_date  FROM  pdf_details order by fileid desc", null);
        } else if (sortOrder == 3) {
            // c_date is stored as dd/mm/yyyy. substr picks the year at 7, the month at 4 and the
            // day at 1 and joins them as yyyymmdd, so plain string order is date order.
            c1 = myDB.rawQuery("select distinct fileid,c_date,m_date from pdf_details order by substr(c_date ,7,4) || substr(c_date  ,4,2)||substr(c_date ,1,2) asc", null);
        } else if (sortOrder == 4) {
            c1 = myDB.rawQuery("select distinct fileid,c_date,m_date from pdf_details order by substr(c_date ,7,4) || substr(c_date  ,4,2)||substr(c_date ,1,2) desc", null);
        } else {
            // DISTINCT covers all three columns, so a document shows up once only while all of its
            // rows share the same c_date and m_date.
            c1 = myDB.rawQuery("SELECT distinct fileid,c_date,m_date  FROM  pdf_details ", null);
        }

        c1.moveToFirst();
        // With no rows, the else branch leaves the list empty, and the arrays keep whatever an
        // earlier call put in them.
        if (c1.getCount() != 0) {
            // All three arrays are sized to the cursor count so that index i lines up across them.
            fileids = new String[c1.getCount()];
            c_date = new String[c1.getCount()];
            m_date = new String[c1.getCount()];
            for (int i = 0; i < c1.getCount(); i++) {
                c1.moveToPosition(i);
                fileids[i] = c1.getString(0);
                c_date[i] = c1.getString(1);
                m_date[i] = c1.getString(2);
                System.out.println("image***" + fileids[i]);
            }


            // One ScrollView wraps a vertical LinearLayout that receives one inflated row per
            // document.
            ScrollView sv = new ScrollView(getActivity());
            LinearLayout line = new LinearLayout(getActivity());
            line.setOrientation(LinearLayout.VERTICAL);

            for (int i = 0; i < fileids.length; i++) {

                // The row with the lowest arrange value gives the thumbnail, so this is the
                // document's first image.
                Cursor c = myDB.rawQuery("SELECT * FROM pdf_details where fileid=? order by arrange limit 1", new String[]{fileids[i]});
                c.moveToFirst();
                // Each document's images live in a folder named after its fileid, so renaming must
                // move this folder as well.
                String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ImagestoPDF/" + fileids[i] + "/";

                Resources res = getActivity().getApplication().getResources();
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent and added to line at the end of the loop body.
                View view = inflater.inflate(R.layout.main, null, false);
                RelativeLayout main = (RelativeLayout) view.findViewById(R.id.main);

                TextView name = (TextView) view.findViewById(R.id.docment_name);
                TextView cdate = (TextView) view.findViewById(R.id.c_date);
                TextView mdate = (TextView) view.findViewById(R.id.m_date);
                TextView gen = (TextView) view.findViewById(R.id.gen);
                TextView del = (TextView) view.findViewById(R.id.delete);
                final TextView re = (TextView) view.findViewById(R.id.rename);
                TextView shr = (TextView) view.findViewById(R.id.share);

                cdate.setText("Create\n" + c_date[i]);
                mdate.setText("Modified\n" + m_date[i]);
                ImageView imageView = (ImageView) view.findViewById(R.id.img);
                // The path column of the first row is appended to the folder path and scaled to
                // 200x200 by compress().
                BitmapDrawable bd = new BitmapDrawable(res, compress(fullPath + c.getString(c.getColumnIndex("path"))));
                // Closed as soon as the path is read. The listeners below run their own queries.
                c.close();

                imageView.setImageDrawable(bd);


                name.setText(fileids[i]);
                // the row index is used as view id so the listeners can find the document
                main.setId(i);
                // Every control in a row carries the same index as its view id, so each listener
                // finds its document through fileids[v.getId()]. Those indexes are valid only
                // until the next refresh() call replaces the arrays.
                gen.setId(i);
                del.setId(i);
                shr.setId(i);
                re.setId(i);
                // Rename listener: it opens a dialog that changes both the database rows and the
                // image folder of this document.
                re.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The row index is captured so the inner listeners can reach fileids after
                        // this click returns.
                        final int dd = v.getId();

                        final Dialog dialog = new Dialog(getActivity());
                        dialog.setContentView(R.layout.edit_doc_name);
                        TextView ti = (TextView) dialog.findViewById(R.id.ti);
                        // On API 23 and above the title is shown in the layout's own TextView.
                        // Older versions hide it and use the window title. The other dialogs here
                        // follow the same pattern.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            ti.setText("Rename Document");
                            ti.setVisibility(View.VISIBLE);
                        } else {
                            ti.setVisibility(View.GONE);
                            dialog.setTitle("Rename Document");
                        }
                        final TextView can = (TextView) dialog.findViewById(R.id.cancel);
                        final TextView done = (TextView) dialog.findViewById(R.id.done);
                        final EditText edt = (EditText) dialog.findViewById(R.id.rename);
                        // Prefilled with the current name. Saving that same name unchanged just
                        // closes the dialog.
                        edt.setText(fileids[dd]);
                        edt.requestFocus();
                        can.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                dialog.cancel();
                            }
                        });
                        done.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Strips everything except ASCII letters and digits, so "My Doc-1"
                                // becomes "MyDoc1". The space removal that follows therefore finds
                                // nothing left.
                                String newName = edt.getText().toString().replaceAll("[^a-zA-Z0-9]", "");
                                newName = newName.replaceAll(" ", "");
                                // An input made only of stripped characters ends up empty and gets
                                // the "Please enter" toast.
                                if (newName.length() != 0) {
                                    if (!newName.equals(fileids[dd])) {

                                        // Any existing row with the new fileid blocks the rename,
                                        // so two documents never share a name.
                                        Cursor c = myDB.rawQuery("SELECT * FROM pdf_details where fileid=? ", new String[]{newName});
                                        c.moveToFirst();
                                        if (c.getCount() == 0) {

                                            // Builds today as dd/mm/yyyy with zero padding.
                                            // Calendar.MONTH counts from 0, hence the +1, so day 7
                                            // of the third month gives "07/03/". That layout is
                                            // what the substr offsets in the date sort expect.
                                            Calendar cal = Calendar.getInstance();
                                            String day = "" + cal.get(Calendar.DATE);
                                            String month = "" + (cal.get(Calendar.MONTH) + 1);
                                            String year = "" + cal.get(Calendar.YEAR);
                                            if (day.length() == 1) {
                                                day = "0" + day;
                                            }
                                            if (month.length() == 1) {
                                                month = "0" + month;
                                            }
                                            String today = day + "/" + month + "/" + year;


                                            // Moves every row of the old id to the new one in a
                                            // single statement and stamps m_date. c_date stays as
                                            // it was.
                                            myDB.execSQL("UPDATE pdf_details SET fileid=?,m_date=? where fileid=?;", new Object[]{newName, today, fileids[dd]});

                                            String root = Environment.getExternalStorageDirectory().toString();
                                            // The old image folder is moved to the new name so
                                            // that refresh() can build the thumbnail path from the
                                            // new fileid.
                                            File myDir = new File(root + "/ImagestoPDF/" + fileids[dd]);
                                            myDir.mkdirs();
                                            File myDir1 = new File(root + "/ImagestoPDF/" + newName);
                                            myDir.renameTo(myDir1);

                                            dialog.cancel();
                                            // Rebuilds the list so the row ids and fileids agree
                                            // with the renamed data.
                                            refresh();
                                        } else {
                                            Toast.makeText(getActivity(), "Already this name exists", Toast.LENGTH_SHORT).show();
                                        }
                                        c.close();


                                    } else {
                                        dialog.cancel();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), "Please enter document name", Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                        // The soft keyboard is requested once the dialog is on screen, when the
                        // EditText has a window to take input.
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(edt, InputMethodManager.SHOW_IMPLICIT);

                            }
                        });
                        dialog.show();
                    }
                });

                // Share listener: it sends an existing PDF, or otherwise runs generation with
                // share set to 1.
                shr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        String root = Environment.getExternalStorageDirectory().toString();
                        // This looks for "<fileid>.pdf" directly under ImagestoPDF, not in the
                        // pdffiles folder that after_gen_pdf writes to.
                        File myDir = new File(root + "/ImagestoPDF/" + fileids[v.getId()] + ".pdf");

                        final Uri uri = Uri.fromFile(myDir);

                        // Sharing is refused with a toast whenever isNetworkAvailable() is false,
                        // even when the file exists.
                        if (isNetworkAvailable()) {

                            if (myDir.exists()) {

                                Intent localIntent = new Intent(Intent.ACTION_SEND);
                                localIntent.setType("*/*");
                                localIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                startActivity(Intent.createChooser(localIntent, "Share via"));

                            } else {

                                // Rows are read in arrange order, so imgname follows the order the
                                // user set for the images.
                                Cursor c = myDB.rawQuery("SELECT * FROM pdf_details where fileid=? order by arrange", new String[]{fileids[v.getId()]});
                                c.moveToFirst();
                                final String[] Id = new String[c.getCount()];
                                final String[] imgname = new String[c.getCount()];

                                for (int i = 0; i < c.getCount(); i++) {
                                    c.moveToPosition(i);
                                    // Columns are read by position, so this depends on the column
                                    // order of pdf_details: column 2 is the image name passed on,
                                    // and column 3 only goes to the log line.
                                    Id[i] = c.getString(3);
                                    imgname[i] = c.getString(2);
                                    System.out.println("image***" + Id[i] + imgname[i]);

                                }
                                c.close();
                                final int share = 1;
                                gen_pdf(fileids[v.getId()], imgname, share);

                            }

                        } else {
                            Toast.makeText(getActivity(), "Please enable your internet", Toast.LENGTH_SHORT).show();
                        }


                    }
                });
                // Delete listener: it asks for confirmation, then removes the rows and the image
                // folder of this document.
                del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final int dd = v.getId();

                        new AlertDialog.Builder(getActivity()).setTitle("Delete Document").setMessage("Are you sure to delete this document?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();

                                // rawQuery only prepares the DELETE. moveToFirst below is what
                                // makes SQLite run it, and close then frees the cursor.
                                Cursor c4 = myDB.rawQuery("DELETE FROM pdf_details where fileid=?", new String[]{fileids[dd]});

                                c4.moveToFirst();
                                c4.close();
                                String root = Environment.getExternalStorageDirectory().toString();
                                File myDir1 = new File(root + "/ImagestoPDF/" + fileids[dd]);
                                // The image folder is removed after its rows. refresh() then
                                // rebuilds the list without the document.
                                deleteDirectory(myDir1);
                                refresh();


                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();
                    }
                });
                // Generate listener: it reads the same ordered image names as sharing and calls
                // gen_pdf with share set to 0, which opens the file afterwards.
                gen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // An empty result gives zero-length arrays that still reach gen_pdf and
                        // Genpdf.write.
                        Cursor c = myDB.rawQuery("SELECT * FROM pdf_details where fileid=? order by arrange", new String[]{fileids[v.getId()]});
                        c.moveToFirst();
                        final String[] Id = new String[c.getCount()];
                        final String[] imgname = new String[c.getCount()];

                        for (int i = 0; i < c.getCount(); i++) {
                            c.moveToPosition(i);
                            Id[i] = c.getString(3);
                            imgname[i] = c.getString(2);
                            System.out.println("image***" + Id[i] + imgname[i]);

                        }
                        c.close();
                        final int share = 0;
                        gen_pdf(fileids[v.getId()], imgname, share);


                    }
                });
                // Tapping the row body opens imagerearange for this document, passing its fileid
                // as the "doc" extra.
                main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent in = new Intent(getActivity(), imagerearange.class);
                        in.putExtra("doc", fileids[v.getId()]);
                        // The host activity is finished first, so going back from imagerearange
                        // does not return to this list instance.
                        getActivity().finish();
                        startActivity(in);

                    }
                });
                line.addView(view);


            }
            // All rows go into one ScrollView, and that ScrollView is the only child of linealist.
            sv.addView(line);
            linealist.addView(sv);
        } else {

            // The list was already cleared at the top, so in this branch it simply stays empty.
            linealist.removeAllViews();

        }
        // Only the cursor is closed. The arrays stay alive for the listeners until the next call.
        c1.close();
    }

    /**
     * Collects the layout choices into the fields page, size, orientation and pageNumbers, then
     * asks for the PDF name. share is 0 to open the result and 1 to send it.
     */
    public void gen_pdf(final String doc, final String[] imgname, final int share) {

        // The dialog uses page_size_images. Its OK button fills the layout fields and hands over
        // to after_gen_pdf.
        final Dialog dialog = new Dialog(getActivity());

        dialog.setContentView(R.layout.page_size_images);
        TextView ti = (TextView) dialog.findViewById(R.id.ti);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (share == 0) {
                ti.setText("Generate PDF");
            } else {
                ti.setText("Generate & Share PDF");
            }
        } else {
            ti.setVisibility(View.GONE);
            if (share == 0) {
                dialog.setTitle("Generate PDF");
            } else {
                dialog.setTitle("Generate & Share PDF");

            }
        }


        // radioGroup picks images per page, radioGroup1 the page size, and orr the value stored in
        // orientation. The checkbox decides pageNumbers.
        final RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.images);
        final RadioGroup radioGroup1 = (RadioGroup) dialog.findViewById(R.id.pages);
        final RadioGroup orr = (RadioGroup) dialog.findViewById(R.id.image_order);
        final LinearLayout line = (LinearLayout) dialog.findViewById(R.id.order);
        final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.checkBox1);
        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        TextView can = (TextView) dialog.findViewById(R.id.cancel);

        can.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // The order section is hidden at first and stays visible only while ra2 or ra3 (2 or 4
        // images per page) is selected.
        line.setVisibility(View.GONE);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.ra1) {
                    line.setVisibility(View.GONE);

                }

                if (checkedId == R.id.ra2) {

                    line.setVisibility(View.VISIBLE);


                }

                if (checkedId == R.id.ra3) {

                    line.setVisibility(View.VISIBLE);


                }


            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getCheckedRadioButtonId returns -1 when nothing is checked. Then none of the
                // branches below match, and each field keeps its last value.
                int selectedId = radioGroup.getCheckedRadioButtonId();
                int selectedId1 = radioGroup1.getCheckedRadioButtonId();
                int orde = orr.getCheckedRadioButtonId();

                if (selectedId == R.id.ra1) {
                    page = 1;

                }
                if (selectedId == R.id.ra2) {
                    page = 2;

                }
                if (selectedId == R.id.ra3) {
                    page = 4;

                }

                // orientation is read from orr even while its section is hidden, as with a single
                // image per page.
                if (orde == R.id.ra9) {
                    orientation = 1;

                }

                if (orde == R.id.ra10) {
                    orientation = 2;

                }

                // The checkbox maps to 1 when checked and 2 when unchecked, and Genpdf receives
                // that code.
                if (checkBox.isChecked()) {
                    pageNumbers = 1;
                } else {
                    pageNumbers = 2;
                }

                // Each page size button maps to a code from 1 to 5. Only the code reaches Genpdf.
                if (selectedId1 == R.id.ra4) {
                    size = 1;
                }
                if (selectedId1 == R.id.ra5) {
                    size = 2;

                }
                if (selectedId1 == R.id.ra6) {
                    size = 3;

                }
                if (selectedId1 == R.id.ra7) {
                    size = 4;

                }

                if (selectedId1 == R.id.ra8) {
                    size = 5;

                }


                // The layout dialog closes before the name dialog opens, so only one dialog is on
                // screen at a time.
                dialog.dismiss();
                // orientation and pageNumbers are passed on explicitly, while page and size are read
                // from the fields inside after_gen_pdf.
                after_gen_pdf(doc, imgname, share, orientation, pageNumbers);

            }
        });
        dialog.show();


    }

    /**
     * The orientation and pageNumbers parameters shadow the fields of the same name. The
     * background task uses these parameter values.
     */
    public void after_gen_pdf(final String doc, final String[] imgname, final int share, int orientation, int pageNumbers) {

        final Dialog dialog = new Dialog(getActivity());

        // Reuses the rename layout, with the same cancel, done and text field ids, to ask for the
        // PDF name.
        dialog.setContentView(R.layout.edit_doc_name);
        TextView ti = (TextView) dialog.findViewById(R.id.ti);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ti.setVisibility(View.VISIBLE);
            ti.setText("Enter the PDF document name");
        } else {
            ti.setVisibility(View.GONE);
            dialog.setTitle("Enter the PDF document name");
        }

        final TextView can = (TextView) dialog.findViewById(R.id.cancel);
        final TextView done = (TextView) dialog.findViewById(R.id.done);
        final EditText edt = (EditText) dialog.findViewById(R.id.rename);
        // An empty hint leaves the field blank with no placeholder text.
        edt.setHint("");

        can.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.cancel();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same cleaning as for renames: only ASCII letters and digits remain, so "a b.c"
                // becomes "abc".
                String newName = edt.getText().toString().replaceAll("[^a-zA-Z0-9]", "");
                newName = newName.replaceAll(" ", "");
                if (newName.length() != 0) {

                    final String pdfName = newName;


                    // A PDF of the same name in pdffiles blocks generation. Nothing is
                    // overwritten.
                    final File direct1 = new File(Environment.getExternalStorageDirectory().toString() + "/ImagestoPDF/pdffiles/" + newName + ".pdf");
                    if (!direct1.exists()) {

                        dialog.cancel();
                        // Shown in onPreExecute and dismissed in onPostExecute, both of which run
                        // on the main thread around the background work.
                        final ProgressDialog pd = new ProgressDialog(getActivity());
                        pd.setMessage("Convert images to PDF file....");


                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                pd.show();
                            }

                            @Override
                            protected Void doInBackground(Void... params) {

                                File root = Environment.getExternalStorageDirectory();
                                // This path must match the one rebuilt in onPostExecute, since
                                // only the name pdfName links the two.
                                final File fil = new File(root.getAbsolutePath() + "/ImagestoPDF/pdffiles/" + pdfName + ".pdf");
                                // page and size come from the fields at the moment the task runs,
                                // while orientation and pageNumbers come from the parameters.
                                Genpdf gen = new Genpdf();
                                gen.write(String.valueOf(fil), doc, imgname, page, size, orientation, pageNumbers);
                                return null;
                            }

                            protected void onPostExecute(Void v) {
                                super.onPostExecute(v);

                                // The progress dialog is dismissed first, before any of the open
                                // or share steps below.
                                pd.dismiss();

                                File root1 = Environment.getExternalStorageDirectory();
                                final File file = new File(root1.getAbsolutePath() + "/ImagestoPDF/pdffiles/" + pdfName + ".pdf");

                                try {
                                    // openFileInput and openFileOutput use only the bare file name
                                    // inside the app's private files folder. Any exception is only
                                    // logged, so the open or share steps below still run.
                                    InputStream in = getActivity().openFileInput(file.getName());
                                    OutputStream out = getActivity().openFileOutput(file.getName(), Context.MODE_PRIVATE);
                                    copyFile(in, out);
                                    in.close();
                                    out.flush();
                                    out.close();
                                } catch (Exception e) {
                                    Log.e("tag", e.getMessage());
                                }
                                // share 0 opens the file with ACTION_VIEW as application/pdf. When
                                // online and an interstitial is loaded, the viewer opens only
                                // after the ad closes, and the next ad is then loaded.
                                if (share == 0) {

                                    if (isNetworkAvailable()) {


                                        if (MainActivity.interstitialAd != null) {
                                            if (MainActivity.interstitialAd.isLoaded()) {

                                                MainActivity.interstitialAd.show();
                                                // The listener is set right after show(). Its
                                                // onAdClosed both opens the PDF and starts loading
                                                // the next ad.
                                                MainActivity.interstitialAd.setAdListener(new AdListener() {
                                                    public void onAdClosed() {
                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                                                        startActivity(intent);
                                                        MainActivity.loadInterstitialAd(getActivity());
                                                    }
                                                });

                                            } else {

                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                                                startActivity(intent);


                                            }
                                        } else {

                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                                            startActivity(intent);


                                        }
                                    } else {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                                        startActivity(intent);
                                    }

                                } else {

                                    // share 1 sends the file only when online and the file exists.
                                    // Otherwise nothing happens and no message is shown.
                                    if (share == 1) {

                                        final String root = Environment.getExternalStorageDirectory().toString();
                                        final File myDir = new File(root + "/ImagestoPDF/pdffiles/" + pdfName + ".pdf");

                                        final Uri uri = Uri.fromFile(myDir);

                                        if (isNetworkAvailable()) {

                                            if (myDir.exists()) {

                                                Intent localIntent = new Intent(Intent.ACTION_SEND);
                                                localIntent.setType("*/*");
                                                localIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                                startActivity(Intent.createChooser(localIntent, "Share via"));

                                            }

                                        }

                                    }

                                }

                            }
                        }.execute();


                    } else {

                        // Shown when the file already exists. The name dialog stays open so
                        // another name can be tried.
                        Toast.makeText(getActivity(), "PDF document name already exists", Toast.LENGTH_SHORT).show();
                    }


                } else {
                    // Reached when the cleaned name is empty, for example when the input held only
                    // punctuation.
                    Toast.makeText(getActivity(), "Please enter pdf name", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // As in the rename dialog, the keyboard is requested only once the dialog has been shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edt, InputMethodManager.SHOW_IMPLICIT);

            }
        });
        dialog.show();
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. It closes neither stream, so the caller
     * must close both.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }


    /**
     * Returns true only when an active network exists and reports itself connected. With no active
     * network, getActiveNetworkInfo gives null and the result is false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connec = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connec.getActiveNetworkInfo();
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }


    /**
     * Deletes depth first: files are removed, subfolders recurse, and then the folder itself goes.
     * The result is only whether that last delete worked. A path that does not exist skips the
     * loop, and its delete returns false.
     */
    public static boolean deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            // listFiles gives null for a plain file or when the folder cannot be read. The method
            // then returns true and deletes nothing.
            if (files == null) {
                return true;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return (path.delete());
    }


    /**
     * The string is parsed as a Uri. When the resolver gives no cursor, the Uri's own path is
     * returned. Otherwise the DATA column of the first row is used.
     */
    public String getRealPathFromURI(String contentURI) {
        Uri contentUri = Uri.parse(contentURI);
        Cursor cursor = getContext().getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(idx);
        }
    }

    /**
     * Decodes the full image, then scales it to exactly 200x200 whatever its shape. An 800x400
     * image gets factors 0.25 and 0.5, so the aspect ratio is lost. decodeFile returns null for an
     * unreadable file, and getWidth then throws.
     */
    public Bitmap compress(String uri) {

        String filePath = getRealPathFromURI(uri);
        System.out.println("filePath" + filePath);
        Bitmap bitmapOrg = BitmapFactory.decodeFile(filePath);
        // width and height are used both for the scale factors and as the full source area passed
        // to createBitmap.
        int width = bitmapOrg.getWidth();
        int height = bitmapOrg.getHeight();
        int newWidth = 200;
        int newHeight = 200;

        // calculate the scale
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);
        // The true flag turns on bilinear filtering during scaling, so the thumbnail is smoother
        // than a nearest-pixel resize.
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width,
                height, matrix, true);

        return resizedBitmap;
    }


}
