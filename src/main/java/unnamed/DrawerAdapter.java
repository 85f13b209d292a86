/*
 * Each call binds one drawer item to a row, taking a recycled row when the list passes one in and
 * inflating a new one otherwise.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Rows of the drawer list. Every row uses the same layout; a header shows its title in bold, a
 * link shows its icon before the title.
 */
public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

    private final int layoutId;

    public DrawerAdapter(Context context, int layoutId, DrawerItem[] items) {
        super(context, layoutId, items);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // Inflating with attachToRoot false lets the list attach the row itself, while the
            // parent still supplies the layout params.
            row = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        }
        DrawerItem item = getItem(position);
        TextView label = (TextView) row.findViewById(IdResources.navmenuitem_label);
        label.setText(item.getTitle());
        // Both branches set the typeface and the icon, because a recycled row may still carry a
        // header's bold or a link's icon; a link whose drawable was not found has icon 0, which
        // shows none.
        if (item instanceof DrawerLinkItem) {
            label.setTypeface(null, Typeface.NORMAL);
            label.setCompoundDrawablesWithIntrinsicBounds(((DrawerLinkItem) item).getIconResId(), 0, 0, 0);
        } else {
            label.setTypeface(null, Typeface.BOLD);
            label.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        return row;
    }
}
