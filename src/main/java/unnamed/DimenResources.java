package unnamed;

/**
 * The R.dimen table under another name: mirrors the constants that aapt generates in unnamed.R
 * (the same values as the app package's R), only the names the code uses.
 */
public final class DimenResources {
    public static final int notification_large_icon_height = R.dimen.notification_large_icon_height;
    public static final int notification_large_icon_width = R.dimen.notification_large_icon_width;
}
