/*
 * Base class for picking a camera preview size. Subclasses score each size against the viewfinder
 * and compute the framing rectangle, and getBestPreviewSize sorts the candidates by score and
 * takes the first.
 */
package unnamed;

import android.graphics.Rect;
import android.util.Log;

import com.journeyapps.barcodescanner.Size;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class PreviewSizeSelector {
    private static final String TAG = "PreviewSizeSelector";
    public abstract Rect getFramingRect(Size previewSize, Size viewfinderSize);

    // Sorts in place, best match first.
    public List<Size> sortBySuitability(List<Size> previewSizes, final Size viewfinderSize) {
        if(viewfinderSize == null) {
            return previewSizes;
        }
        Collections.sort(previewSizes, new Comparator<Size>() {
            @Override
            public int compare(Size a, Size b) {
                float aScore = getScore(a, viewfinderSize);
                float bScore = getScore(b, viewfinderSize);

                // Comparing b before a sorts by descending score, so the highest-scoring size ends
                // up first.
                return Float.compare(bScore, aScore);
            }
        });
        return previewSizes;
    }

    protected abstract float getScore(Size size, Size viewfinderSize);

    public Size getBestPreviewSize(List<Size> previewSizes, Size viewfinderSize) {
        List<Size> sortedSizes = sortBySuitability(previewSizes, viewfinderSize);
        Log.i(TAG, "Viewfinder size: " + viewfinderSize);
        Log.i(TAG, "Preview in order of preference: " + sortedSizes);
        // An empty list throws here. With a null viewfinder the order is left as given, so the
        // first size in the list is returned.
        return sortedSizes.get(0);
    }
}
