package unnamed;

/**
 * The R.anim table under another name: mirrors the constants that aapt generates in unnamed.R
 * (the same values as the app package's R), only the names the code uses.
 */
public final class AnimResources {
    public static final int abc_fade_in = R.anim.abc_fade_in;
    public static final int abc_fade_out = R.anim.abc_fade_out;
}
