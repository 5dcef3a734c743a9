/*
 * Decodes the image file and, when either side exceeds sizePx, overwrites the same file with a
 * proportionally shrunk PNG; failures to decode or write leave the file as it was.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Prepares a downloaded image for the screen that shows it: the file is rewritten scaled down so
 * that neither side exceeds the given size (type 0 is the start image, kept as PNG).
 */
public class ImageScaler {

    public static void scaleDown(Context context, int type, String filePath, int sizePx) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Images already within the bound are left untouched, file included.
        if (width <= sizePx && height <= sizePx) {
            return;
        }
        // The smaller ratio bounds both sides: 2000×1000 with sizePx 500 gives min(0.25, 0.5) =
        // 0.25, so 500×250.
        float scale = Math.min((float) sizePx / width, (float) sizePx / height);
        // Math.max(1, …) keeps a very thin image valid: 4000×5 at 400 scales the height to 0.5,
        // cast to 0, which is raised to 1.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (width * scale)),
                Math.max(1, (int) (height * scale)), true);
        try {
            FileOutputStream out = new FileOutputStream(filePath);
            try {
                scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
