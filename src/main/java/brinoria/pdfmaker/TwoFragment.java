/*
 * Lists every PDF under the ImagestoPDF/pdffiles folder on external storage, searching subfolders
 * too, and builds one row per entry with open, rename, delete, share and print actions. getfile
 * fills three parallel lists (files, dates and sizes), and refresh turns them into rows in
 * linealist. refresh runs when the view is created, on every resume, and after each rename or
 * delete, and it clears all three lists first. Each row stores its list index as the id of its
 * clickable views, and every listener uses that id to look up its file. The stored sort order must
 * be read before the first refresh, because getfile sorts with it.
 */
package brinoria.pdfmaker;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.commons.io.comparator.NameFileComparator;

public class TwoFragment extends Fragment {

    /**
     * The container that refresh empties and refills; it is assigned in onCreateView before the
     * first refresh, so refresh cannot run before that.
     */
    LinearLayout linealist;
    /**
     * Entry i in fileList, date and size all describe the same item; the three lists are only
     * filled together, in getfile.
     */
    private ArrayList<File> fileList = new ArrayList<File>();
    private ArrayList<String> date = new ArrayList<>();
    private ArrayList<String> size = new ArrayList<>();
    /**
     * 1 and 2 sort by name ascending and descending, and 3 and 4 by last-modified time ascending
     * and descending; any other value leaves the order that listFiles returns.
     */
    int sortOrder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_two, container, false);

        linealist = (LinearLayout) view.findViewById(R.id.view);

        // The order is read here, before refresh, because getfile applies it while listing; a
        // missing "shorting" key gives 0, which means no sorting.
        SharedPreferences pref = getActivity().getSharedPreferences("pdfmaker", Context.MODE_PRIVATE);
        sortOrder = pref.getInt("shorting", 0);

        refresh();


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // refresh is called again here so that files added or changed while the fragment was hidden
        // show up; it clears all state before it rebuilds.
        refresh();
    }

    /**
     * Rebuilds the whole list from disk: it clears every view and list, lists the folder again,
     * then inflates one row per entry.
     */
    public void refresh() {
        linealist.removeAllViews();
        fileList.clear();
        date.clear();
        size.clear();
        // This is the root of the search, and getfile also descends into its subfolders.
        File direct = new File(
                Environment.getExternalStorageDirectory() + "/ImagestoPDF/pdffiles");

        getfile(direct);

        System.out.println("pdf-----" + fileList.size());
        // If the folder is missing or holds no PDFs, no rows are added and the container stays
        // empty.
        if (fileList.size() != 0) {

            for (int i = 0; i < fileList.size(); i++) {

                LayoutInflater inflater = (LayoutInflater) getActivity().
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.pdf_list, null, false);
                RelativeLayout main = (RelativeLayout) view.findViewById(R.id.main);

                TextView name = (TextView) view.findViewById(R.id.docment_name);
                TextView cdate = (TextView) view.findViewById(R.id.c_date);
                TextView mdate = (TextView) view.findViewById(R.id.m_date);
                TextView print = (TextView) view.findViewById(R.id.print);
                TextView del = (TextView) view.findViewById(R.id.delete);
                TextView re = (TextView) view.findViewById(R.id.rename);
                TextView shr = (TextView) view.findViewById(R.id.share);

                // getfile adds a date and size entry for every file and folder it lists, so this
                // index matches fileList.
                cdate.setText("Create\n" + date.get(i));
                mdate.setText("Size\n" + size.get(i));

                ImageView img = (ImageView) view.findViewById(R.id.img);
                img.setBackgroundResource(R.drawable.pdf_icon);


                name.setText(fileList.get(i).getName());

                // the row index is stored as the view id so the listeners can find the file
                main.setId(i);
                print.setId(i);
                del.setId(i);
                shr.setId(i);
                re.setId(i);

                System.out.println("======== " + fileList.get(i).getName());

                // Tapping the row body opens the file in an external viewer through an ACTION_VIEW
                // intent with the PDF MIME type.
                main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The listed file itself, which may sit in a subfolder.
                        File file = fileList.get(v.getId());

                        // Any exception in this block is only logged, so the viewer intent below
                        // is still sent whatever happens here.
                        try {
                            InputStream in = getActivity().openFileInput(file.getName());
                            OutputStream out = getActivity().openFileOutput(file.getName(), Context.MODE_PRIVATE);

                            copyFile(in, out);
                            in.close();
                            out.flush();
                            out.close();
                        } catch (Exception e) {
                            Log.e("tag", e.getMessage());
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);

                        intent.setDataAndType(Uri.fromFile(file), "application/pdf");

                        startActivity(intent);
                    }
                });

                re.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The row index is copied into a final local so the nested dialog
                        // listeners can use it.
                        final int dd = v.getId();
                        final Dialog dialog = new Dialog(getActivity());
                        dialog.setContentView(R.layout.edit_doc_name);

                        TextView ti = (TextView) dialog.findViewById(R.id.ti);
                        // On API 23 and above, the title is shown in the layout's own TextView; on
                        // older versions that view is hidden and the dialog's title bar is used.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            ti.setVisibility(View.VISIBLE);
                            ti.setText("Rename PDF file");
                        } else {
                            ti.setVisibility(View.GONE);
                            dialog.setTitle("Rename PDF file");
                        }

                        TextView can = (TextView) dialog.findViewById(R.id.cancel);
                        TextView done = (TextView) dialog.findViewById(R.id.done);
                        final EditText edt = (EditText) dialog.findViewById(R.id.rename);

                        String path = fileList.get(dd).getName();
                        // Removing four characters drops the ".pdf" extension.
                        path = path.substring(0, path.length() - 4);
                        edt.setText(path);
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

                                String pdfname = edt.getText().toString();
                                // Every character outside a-z, A-Z and 0-9 is removed, so "My
                                // Doc-1" becomes "MyDoc1".
                                String name = pdfname.replaceAll("[^a-zA-Z0-9]", "").replaceAll(" ", "");

                                // If nothing remains after the cleanup, for example when only
                                // punctuation was typed, the user gets a toast and the dialog
                                // stays open.
                                if (name.length() != 0) {

                                    // If the cleaned name equals the current file name, there is
                                    // nothing to rename and the dialog simply closes.
                                    if (!(name + ".pdf").equals(fileList.get(dd).getName())) {
                                        // The target path is always directly inside pdffiles, so a
                                        // file listed from a subfolder moves to the top folder
                                        // when it is renamed.
                                        File direct = new File(
                                                Environment.getExternalStorageDirectory().
                                                        toString() + "/ImagestoPDF/pdffiles/" +
                                                        name + ".pdf");
                                        if (!direct.exists()) {
                                            String root = Environment.
                                                    getExternalStorageDirectory().toString();
                                            File myDir = fileList.get(dd);
                                            File myDir1 = new File(root +
                                                    "/ImagestoPDF/pdffiles/" +
                                                    name + ".pdf");

                                            myDir.renameTo(myDir1);
                                            dialog.cancel();
                                            // A refresh is needed because the row's name, position
                                            // and index-based ids all depend on the new file
                                            // listing.
                                            refresh();
                                        } else {
                                            Toast.makeText(getActivity(), "Already this name exists",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        dialog.cancel();
                                    }
                                } else {
                                    Toast.makeText(getActivity(), "Please enter PDF name",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        // The keyboard is requested once the dialog is visible, because the
                        // EditText already asked for focus before show().
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                InputMethodManager imm =
                                        (InputMethodManager) getActivity().
                                                getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(edt, InputMethodManager.SHOW_IMPLICIT);
                            }
                        });

                        dialog.show();

                    }
                });
                del.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        final int dd = v.getId();

                        // Deletion only happens after the user confirms with Yes; No just
                        // dismisses the dialog.
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Delete Document")
                                .setMessage("Are you sure to delete this document?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();

                                        File myDir = fileList.get(dd);
                                        myDir.delete();
                                        // Rebuilding the list reassigns the row indices, so the
                                        // remaining rows' ids stay in line with fileList.
                                        refresh();

                                    }
                                })

                                .setNegativeButton("No", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                                .show();
                    }
                });
                shr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        File myDir = fileList.get(v.getId());
                        Uri uri = Uri.fromFile(myDir);

                        // Sharing is offered only when a connected network is present; if the file
                        // no longer exists, the tap does nothing.
                        if (isNetworkAvailable()) {
                            if (myDir.exists()) {
                                Intent localIntent = new Intent(Intent.ACTION_SEND);
                                // A wildcard MIME type lets the chooser list any app that accepts
                                // an attached stream.
                                localIntent.setType("*/*");
                                localIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                startActivity(Intent.createChooser(localIntent, "Share via"));
                            }
                        } else {
                            Toast.makeText(getActivity(), "Please enable your internet", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                print.setOnClickListener(new View.OnClickListener() {
                    // The printing classes used here exist only from API 19 onward.
                    @TargetApi(Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onClick(final View v) {
                        final int dd = v.getId();
                        PrintManager printManager = (PrintManager) getActivity()
                                .getSystemService(Context.PRINT_SERVICE);
                        String jobName = getActivity().getString(R.string.app_name)
                                + " Document";

                        PrintAttributes.Builder builder = new PrintAttributes.Builder();
                        // A4 is set as the default paper size for the print job.
                        builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4);

                        // The adapter sends the existing PDF bytes to the print system unchanged,
                        // without rendering any pages itself.
                        PrintDocumentAdapter pda = new PrintDocumentAdapter() {

                            @Override
                            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                                                CancellationSignal cancellationSignal, WriteResultCallback callback) {

                                InputStream input = null;
                                OutputStream output = null;

                                try {

                                    File myDir = fileList.get(dd);
                                    input = new FileInputStream(myDir);
                                    output = new FileOutputStream(destination.getFileDescriptor());

                                    byte[] buf = new byte[1024];
                                    int bytesRead;

                                    // The file is copied into the print destination in chunks of
                                    // 1024 bytes until read returns -1 at the end of the file.
                                    while ((bytesRead = input.read(buf)) > 0) {
                                        output.write(buf, 0, bytesRead);
                                    }

                                    // The callback reports ALL_PAGES because the whole file was
                                    // written, whatever page ranges were asked for.
                                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

                                } catch (Exception e) {
                                    callback.onWriteFailed(e.getMessage());
                                } finally {
                                    try {
                                        // Either stream is still null if opening the file failed.
                                        if (input != null) {
                                            input.close();
                                        }
                                        if (output != null) {
                                            output.close();
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onLayout(PrintAttributes oldAttributes,
                                                 PrintAttributes newAttributes,
                                                 CancellationSignal cancellationSignal,
                                                 LayoutResultCallback callback,
                                                 Bundle metadata) {
                                // Layout is reported as cancelled if the print system has already
                                // cancelled it; otherwise the document info is returned.
                                if (cancellationSignal.isCanceled()) {
                                    callback.onLayoutCancelled();
                                }
                                else {
                                    PrintDocumentInfo pdi = new PrintDocumentInfo.Builder("Name of file")
                                            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                                            .build();
                                    // Passing true tells the print system that the content has
                                    // changed, so it asks for onWrite again.
                                    callback.onLayoutFinished(pdi, true);
                                }
                            }
                        };
                        printManager.print(jobName, pda, builder.build());
                    }
                });

                // Rows are added in fileList order, which is the sorted, depth-first order from
                // getfile.
                linealist.addView(view);
            }

        }
    }

    /**
     * Appends to the fields rather than returning a new list, and recurses into subdirectories;
     * each directory itself is added to fileList with its date and an empty size.
     */
    public ArrayList<File> getfile(File dir) {

        // listFiles returns null when the path is not a readable directory, and the method then
        // returns without adding anything.
        File listFile[] = dir.listFiles();
        System.out.println("reg  " + sortOrder);
        if (listFile == null) {
            return fileList;
        }
        // Only the entries of this one directory are sorted; each subfolder is sorted on its own
        // when the recursion reaches it.
        if (sortOrder == 1) {
            Arrays.sort(listFile, NameFileComparator.NAME_COMPARATOR);
        } else if (sortOrder == 2) {
            Arrays.sort(listFile, NameFileComparator.NAME_REVERSE);
        } else if (sortOrder == 3) {
            Arrays.sort(listFile, LastModifiedFileComparator.LASTMODIFIED_COMPARATOR);
        } else if (sortOrder == 4) {
            Arrays.sort(listFile, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
        }

        if (listFile.length > 0) {

            for (int i = 0; i < listFile.length; i++) {

                // A folder is added before its contents, so each subfolder's PDFs appear right
                // after the folder's own row.
                if (listFile[i].isDirectory()) {
                    fileList.add(listFile[i]);
                    date.add(new SimpleDateFormat("dd/MM/yyyy").format(new Date(listFile[i].lastModified())));
                    size.add("");
                    getfile(listFile[i]);

                } else {

                    // The suffix check is case-sensitive, so a file ending in ".PDF" is skipped,
                    // as is every other non-PDF file.
                    if (listFile[i].getName().endsWith(".pdf")) {
                        Date lastModDate = new Date(listFile[i].lastModified());
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

                        System.out.println("========" + sdf.format(lastModDate));
                        System.out.println("========SIZE   " + size(listFile[i].length()));
                        fileList.add(listFile[i]);
                        date.add(sdf.format(lastModDate));
                        size.add(size(listFile[i].length()));
                    }
                }
            }

        }
        return fileList;
    }

    /**
     * Formats a byte count with a binary unit; any value of 0 or less returns "0" with no unit.
     */
    public String size(long val) {
        String strsize = "0";
        if (val > 0) {

            String[] str =
                    {"B", "KB", "MB", "GB", "TB"};
            // The unit index is the floor of log base 1024; for 1536 this is floor(1.06) = 1, so
            // the result is 1536/1024 formatted as "1.5KB".
            int value = (int) (Math.log10(val) / Math.log10(1024));

            // The pattern keeps at most one decimal and adds thousands separators, with no space
            // before the unit, so 500 gives "500B".
            DecimalFormat formatter = new DecimalFormat("#,##0.#");
            double pow = Math.pow(1024, value);
            strsize = formatter.format(val / pow)
                    + str[value];

            return strsize;
        }
        return strsize;
    }


    /**
     * Copies until end of stream without closing or flushing either stream; the caller does both.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Returns true only when an active network exists and reports itself as connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connec = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connec.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


}
