/*
 * Tests how PreviewSizeSelector.getBestPreviewSize picks among sizes, with an anonymous subclass
 * that supplies the score.
 */
package unnamed;

import static org.junit.Assert.*;

import android.graphics.Rect;

import com.journeyapps.barcodescanner.Size;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Robolectric only for android.util.Log, which getBestPreviewSize writes to. */
@RunWith(RobolectricTestRunner.class)
public class PreviewSizeSelectorTest {

    /** As a caller would write one: the closer the area to the viewfinder's, the higher the score. */
    private final PreviewSizeSelector selector = new PreviewSizeSelector() {
        @Override
        public Rect getFramingRect(Size previewSize, Size viewfinderSize) {
            return new Rect(0, 0, viewfinderSize.width, viewfinderSize.height);
        }

        @Override
        protected float getScore(Size size, Size viewfinderSize) {
            // The score is the negated area distance, so an exact match scores 0 and any other
            // size scores lower.
            return -Math.abs(size.width * size.height - viewfinderSize.width * viewfinderSize.height);
        }
    };

    private final List<Size> sizes = new ArrayList<>(Arrays.asList(
            new Size(640, 480), new Size(1920, 1080), new Size(1280, 720)));

    @Test
    public void bestPreviewSizeIsTheHighestScored() {
        // The viewfinder area is 840000. 1280x720 = 921600 is 81600 away, 640x480 is 532800 away
        // and 1920x1080 is 1233600 away, so 1280x720 wins. An empty list throws.
        assertEquals(new Size(1280, 720), selector.getBestPreviewSize(sizes, new Size(1200, 700)));
        assertThrows(IndexOutOfBoundsException.class, () -> selector.getBestPreviewSize(new ArrayList<>(), new Size(1, 1)));
    }

    @Test
    public void noViewfinderSizeKeepsTheGivenOrder() {
        List<Size> given = new ArrayList<>(sizes);
        // With a null viewfinder, the first given size comes back and the list keeps its order.
        assertEquals(new Size(640, 480), selector.getBestPreviewSize(sizes, null));
        assertEquals(given, sizes);
    }
}
