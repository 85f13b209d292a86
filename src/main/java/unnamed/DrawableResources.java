package unnamed;

/**
 * The R.drawable table under another name: mirrors the constants that aapt generates in unnamed.R
 * (the same values as the app package's R), only the names the code uses.
 */
public final class DrawableResources {
    public static final int days_light = R.drawable.days_light;
    public static final int delivered_item = R.drawable.delivered_item;
    public static final int delivered_item_small = R.drawable.delivered_item_small;
    public static final int drawer_shadow = R.drawable.drawer_shadow;
    public static final int ic_add_white_24dp = R.drawable.ic_add_white_24dp;
    public static final int ic_create_white_24dp = R.drawable.ic_create_white_24dp;
    public static final int icon = R.drawable.icon;
    public static final int icon_status_small = R.drawable.icon_status_small;
    public static final int star_icon_off = R.drawable.star_icon_off;
    public static final int star_icon_off_small = R.drawable.star_icon_off_small;
    public static final int star_icon_on = R.drawable.star_icon_on;
    public static final int star_icon_on_small = R.drawable.star_icon_on_small;
    public static final int track_active = R.drawable.track_active;
}
