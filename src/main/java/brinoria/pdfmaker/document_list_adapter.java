/*
 * Adapts a string array into list rows, inflating the doc_list layout and putting each string in
 * its txt TextView.
 */
package brinoria.pdfmaker;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Shows one TextView row per string in names, with the text always drawn in black.
 */
public class document_list_adapter extends ArrayAdapter<String> {

    SharedPreferences gram;
    SharedPreferences.Editor edit;
    private final Activity context;
    private final String[] names;

    String type;

    public document_list_adapter(Activity context, String[] names) {
        super(context, R.layout.doc_list, names);
        this.context = context;
        this.names = names;
    }

    /**
     * A new row is inflated on every call and the recycled view passed in is not reused; with a
     * null parent, the attach flag has no effect and the inflated root is returned.
     */
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = context.getLayoutInflater().inflate(R.layout.doc_list, null, true);

        TextView txtName = (TextView) rowView.findViewById(R.id.txt);

        txtName.setTextColor(Color.BLACK);
        txtName.setText(names[position]);

        return rowView;

    };
}
