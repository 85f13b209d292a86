package unnamed;

/**
 * The R.menu table under another name: mirrors the constants that aapt generates in unnamed.R
 * (the same values as the app package's R), only the names the code uses.
 */
public final class MenuResources {
    public static final int add_parcel_actions = R.menu.add_parcel_actions;
    public static final int parcel_main_list_actions = R.menu.parcel_main_list_actions;
    public static final int parcel_status_activity_actions = R.menu.parcel_status_activity_actions;
    public static final int popupmain = R.menu.popupmain;
    public static final int popupmain_readed = R.menu.popupmain_readed;
}
