package unnamed;

import android.content.Context;

/**
 * A selectable drawer row with an icon.
 */
public class DrawerLinkItem extends DrawerItem {

    private final int iconResId;

    private DrawerLinkItem(int id, String title, int iconResId, boolean hasTitle) {
        super(id, title, hasTitle);
        this.iconResId = iconResId;
    }

    /**
     * The icon is the drawable named iconName in the app's package; 0 when there is none.
     */
    public static DrawerLinkItem create(int id, String title, String iconName, boolean hasTitle, Context context) {
        int iconResId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        return new DrawerLinkItem(id, title, iconResId, hasTitle);
    }

    public int getIconResId() {
        return iconResId;
    }
}
