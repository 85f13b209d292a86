package unnamed;

/**
 * The R.bool table under another name: mirrors the constants that aapt generates in unnamed.R
 * (the same values as the app package's R), only the names the code uses.
 */
public final class BoolResources {
    public static final int color_theme_day = R.bool.color_theme_day;
}
