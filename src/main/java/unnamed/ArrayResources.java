package unnamed;

/**
 * The R.array table under another name: mirrors the constants that aapt generates in unnamed.R
 * (the same values as the app package's R), only the names the code uses.
 */
public final class ArrayResources {
    public static final int typetrack = R.array.typetrack;
    public static final int updatePeriodArray = R.array.updatePeriodArray;
}
