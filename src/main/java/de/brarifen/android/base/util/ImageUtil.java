package de.brarifen.android.base.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /**
     * Resize and save a bitmap to a given location
     * @param bitmap          bitmap to scale down to a width of 1080px
     * @param destinationFile file to write the WEBP image to
     */
    public void resizeAndSave(Bitmap bitmap, File destinationFile) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = 1080;
        int newHeight;
        if (width > newWidth) {
            // The long cast keeps height * 1080 from overflowing int while keeping the aspect
            // ratio, e.g. 4000x3000 becomes 1080x810.
            newHeight = (int) ((long) height * newWidth / width);
            Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // WEBP at quality 75, written to the file in one block.
            bitmapScaled.compress(Bitmap.CompressFormat.WEBP, 75, bytes);
            try {
                FileOutputStream fos = new FileOutputStream(destinationFile);
                fos.write(bytes.toByteArray());
                fos.close();
            } catch (IOException e) {
                Log.e("WanderbirdApp", "ImageUtil::resizeAndSave: ", e);
            }
            Log.i("WanderbirdApp", "ImageUtil::resizeAndSave: Resized image to: " + destinationFile.getAbsolutePath());
        }
    }
}
