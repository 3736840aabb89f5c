// Stand-in for the AR engine's image tracker, a native renderer that can't be had here. It keeps each
// loaded target image as a small grey thumbnail and matches a camera frame against them.
package arstub;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.LinkedHashMap;
import java.util.Map;

public class ImageTracker {
    private static final int SIZE = 16;
    // Largest mean luminance difference (0-255) per thumbnail cell that still counts as a match.
    private static final int THRESHOLD = 24;
    private final Map<String, int[]> targets = new LinkedHashMap<>();

    public void loadTarget(String name, Bitmap image) {
        targets.put(name, thumbnail(image));
    }

    // The name of the target closest to the frame, or null when none is under the threshold.
    public String match(Bitmap frame) {
        int[] thumb = thumbnail(frame);
        String best = null;
        int bestDiff = THRESHOLD;
        for (Map.Entry<String, int[]> target : targets.entrySet()) {
            int diff = 0;
            for (int i = 0; i < thumb.length; i++) {
                diff += Math.abs(thumb[i] - target.getValue()[i]);
            }
            diff /= thumb.length;
            if (diff < bestDiff) {
                bestDiff = diff;
                best = target.getKey();
            }
        }
        return best;
    }

    // Averages the luminance of the pixels that fall in each cell of a SIZE x SIZE grid.
    private static int[] thumbnail(Bitmap image) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] sum = new int[SIZE * SIZE];
        int[] count = new int[SIZE * SIZE];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = pixels[y * w + x];
                int cell = y * SIZE / h * SIZE + x * SIZE / w;
                sum[cell] += (299 * Color.red(p) + 587 * Color.green(p) + 114 * Color.blue(p)) / 1000;
                count[cell]++;
            }
        }
        for (int i = 0; i < sum.length; i++) {
            sum[i] = count[i] == 0 ? 0 : sum[i] / count[i];
        }
        return sum;
    }
}
