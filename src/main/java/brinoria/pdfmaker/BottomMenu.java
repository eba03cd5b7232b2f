package brinoria.pdfmaker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A row of buttons, one per BottomMenuItem, each showing its icon above a word for its action.
 * The selected button takes the item's selected colour and the others their unselected colour; a
 * tap reports onItemSelected, and a tap on the button already selected reports onItemReSelected.
 */
public class BottomMenu extends LinearLayout {
    private BottomMenuClickListener listener;
    private List<BottomMenuItem> items;
    private int selected = -1;

    public BottomMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addItems(List<BottomMenuItem> menuItems) {
        items = menuItems;
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            BottomMenuItem item = items.get(i);
            TextView button = new TextView(getContext());
            button.setId(item.id);
            button.setGravity(Gravity.CENTER);
            // The word is the icon's name, for example rotate_right reads "rotate right".
            button.setText(getResources().getResourceEntryName(item.icon).replace('_', ' '));
            button.setCompoundDrawablesWithIntrinsicBounds(0, item.icon, 0, 0);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        paint();
    }

    public void setBottomMenuClickListener(BottomMenuClickListener menuClickListener) {
        listener = menuClickListener;
    }

    private void select(int position) {
        int itemId = items.get(position).id;
        if (position == selected) {
            if (listener != null) {
                listener.onItemReSelected(position, itemId);
            }
            return;
        }
        selected = position;
        paint();
        if (listener != null) {
            listener.onItemSelected(position, itemId, true);
        }
    }

    private void paint() {
        for (int i = 0; i < items.size(); i++) {
            BottomMenuItem item = items.get(i);
            ((TextView) getChildAt(i)).setTextColor(getResources().getColor(i == selected ? item.selectedColor : item.unselectedColor));
        }
    }

    public static class BottomMenuItem {
        final int id, icon, unselectedColor, selectedColor;

        public BottomMenuItem(int id, int icon, int unselectedColor, int selectedColor) {
            this.id = id;
            this.icon = icon;
            this.unselectedColor = unselectedColor;
            this.selectedColor = selectedColor;
        }
    }

    public interface BottomMenuClickListener {
        void onItemSelected(int position, int itemId, boolean fromUser);

        void onItemReSelected(int position, int itemId);
    }
}
