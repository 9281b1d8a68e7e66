/*
 * Scales screen coordinates and images from a 176 by 220 reference layout to the actual screen,
 * and loads resources whose bytes are scrambled by swapping their head and tail. setScreenSize
 * must run first, since it sets the scale factors the other methods read. The image loaders read
 * the scrambled resource through loadEncryptedImage, copy its pixels out, resample them with
 * resamplePixels and build a new alpha-processed image. Errors are printed, and the image built so
 * far, or null, is returned.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageUtil {
    
    private static int screenWidth;
    
    private static int screenHeight;
    
    /**
     * Screen size divided by the reference size; both factors stay 0 until setScreenSize runs.
     */
    private static float scaleX;
    
    private static float scaleY;
    

    public static final void setScreenSize(int width, int height) {
        ImageUtil.screenWidth = width;
        ImageUtil.screenHeight = height;
        ImageUtil.scaleX = ((float) ImageUtil.screenWidth) / ((float) 176);
        ImageUtil.scaleY = ((float) ImageUtil.screenHeight) / ((float) 220);
    }

    /**
     * Example: on a 352-wide screen scaleX is 2, so 50 becomes 100; results truncate toward zero.
     */
    public static final int scaleXOf(int value) {
        return (int) (((float) value) * ImageUtil.scaleX);
    }

    public static final int scaleYOf(int value) {
        return (int) (((float) value) * ImageUtil.scaleY);
    }

    public static final Image loadImage(String filename) {
        return loadScaledImage(filename, false);
    }

    public static final Image loadScaledImage(String filename, boolean preserveAspect) {
        Image img = null;
        try {
            img = loadEncryptedImage(filename);
            // At the reference size the image keeps its dimensions but still passes through
            // resamplePixels in place, which only changes -1 pixels; each pixel reads its own
            // position, so reading and writing one array gives the same result.
            if (screenWidth == 176 && screenHeight == 220) {
                int width = img.getWidth();
                int height = img.getHeight();
                int[] data = new int[width * height];
                img.getRGB(data, 0, width, 0, 0, width, height);
                int[] scaled = resamplePixels(data, data, width, width);
                img = Image.createRGBImage(scaled, width, height, true);
                System.gc();
            } else {
                int width = img.getWidth();
                int height = img.getHeight();
                float viewScaleX = ImageUtil.scaleX;
                float viewScaleY = ImageUtil.scaleY;
                // With preserveAspect both axes use the smaller factor. Example: on 240 by 320 the
                // factors are about 1.364 and 1.455, so a 40 by 20 image becomes 54 by 27 instead
                // of 54 by 29.
                if (preserveAspect) {
                    if (viewScaleX < viewScaleY) {
                        viewScaleY = viewScaleX;
                    } else {
                        viewScaleX = viewScaleY;
                    }
                }
                int[] data = new int[width * height];
                int[] scaled = new int[((int) (((float) width) * viewScaleX)) * ((int) (((float) height) * viewScaleY))];
                img.getRGB(data, 0, width, 0, 0, width, height);
                scaled = resamplePixels(data, scaled, width, (int) (((float) width) * viewScaleX));
                img = Image.createRGBImage(scaled, (int) (((float) width) * viewScaleX), (int) (((float) height) * viewScaleY), true);
                System.gc();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return img;
    }

    /**
     * Resizes to an exact target size and ignores the screen scale factors; at equal size it takes
     * the same in-place path as loadScaledImage at the reference size.
     */
    public static final Image loadImageResized(String filename, int targetWidth, int targetHeight) {
        Image img = null;
        try {
            img = loadEncryptedImage(filename);
            int width = img.getWidth();
            int height = img.getHeight();
            int[] scaled;
            if (width == targetWidth && height == targetHeight) {
                int[] data = new int[width * height];
                img.getRGB(data, 0, width, 0, 0, width, height);
                scaled = resamplePixels(data, data, width, targetWidth);
                img = Image.createRGBImage(scaled, targetWidth, targetHeight, true);
                System.gc();
            } else {
                int[] data = new int[width * height];
                scaled = new int[targetWidth * targetHeight];
                img.getRGB(data, 0, width, 0, 0, width, height);
                scaled = resamplePixels(data, scaled, width, targetWidth);
                img = Image.createRGBImage(scaled, targetWidth, targetHeight, true);
                System.gc();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return img;
    }

    /**
     * Nearest-neighbour resampling that maps the first and last columns and rows of dst onto those
     * of src. Heights come from array length divided by width, so each array must hold whole rows.
     * Example: src width 4 and dst width 7 give srcX = x * 3 / 6 in integer arithmetic, so x = 3
     * reads column 1 and x = 6 reads column 3. A dst width or height of 1 reads only index 0.
     */
    public static final int[] resamplePixels(int[] src, int[] dst, int srcWidth, int dstWidth) {
        int srcHeight = src.length / srcWidth;
        int dstHeight = dst.length / dstWidth;
        for (int x = 0; x < dstWidth; x++) {
            for (int y = 0; y < dstHeight; y++) {
                int srcX = dstWidth > 1 ? (int) Math.floor((double) (x * (srcWidth - 1) / (dstWidth - 1))) : 0;
                int srcY = dstHeight > 1 ? (int) Math.floor((double) (y * (srcHeight - 1) / (dstHeight - 1))) : 0;
                // 16777215 equals -1 with its top byte cleared; the callers create images with
                // alpha processing, where that byte is alpha, so these pixels come out fully
                // transparent.
                if (src[srcX + srcY * srcWidth] == -1) {
                    dst[x + y * dstWidth] = 16777215;
                } else {
                    dst[x + y * dstWidth] = src[srcX + srcY * srcWidth];
                }
            }
        }
        return dst;
    }

    /**
     * Prints a message and returns null when anything fails, including a missing resource.
     */
    public static final Image loadEncryptedImage(String filename) {
        Image img = null;
        try {
            InputStream input = Class.class.getResourceAsStream(filename);
            DataInputStream reader = new DataInputStream(input);
            // available() is taken as the whole resource size; the loop then reads in chunks of at
            // most 32000 bytes, shrinking the last chunk to what remains.
            int total = reader.available();
            byte[] data = new byte[total];
            int offset = 0;
            int chunkSize = 32000;
            if (total < 32000) {
                chunkSize = total;
            }
            while (offset < total) {
                offset += reader.read(data, offset, chunkSize);
                if (total - offset < chunkSize) {
                    chunkSize = total - offset;
                }
            }
            reader.close();
            // the resource is scrambled by swapping bytes at the start with bytes at the end
            int swapCount;
            // The swap count depends on the total size. Example: 150 bytes gives 50 + 150 % 20 =
            // 60, so bytes 0 to 59 trade places with bytes 149 down to 90; 1234 bytes gives 100 +
            // 34 = 134. Running the same swaps again restores the original order.
            if (total < 100) {
                swapCount = 10 + (total % 10);
            } else if (total < 200) {
                swapCount = 50 + (total % 20);
            } else if (total < 300) {
                swapCount = 80 + (total % 20);
            } else {
                swapCount = 100 + (total % 50);
            }
            for (int i = 0; i < swapCount; i++) {
                byte temp = data[i];
                data[i] = data[total - i - 1];
                data[total - i - 1] = temp;
            }
            img = Image.createImage(data, 0, total);
            System.gc();
        } catch (Exception exc) {
            System.out.println("Image " + filename + " ist nicht verschlüsselt!");
        }
        return img;
    }

    /**
     * Uses the same reading and unscrambling as loadEncryptedImage but returns the raw bytes. A
     * failure before the array is allocated returns null, and a later one returns the array as
     * filled so far.
     */
    public static final byte[] loadEncryptedBytes(String filename) {
        byte[] data = null;
        try {
            InputStream input = Class.class.getResourceAsStream(filename);
            DataInputStream reader = new DataInputStream(input);
            int total = reader.available();
            data = new byte[total];
            int offset = 0;
            int chunkSize = 32000;
            if (total < 32000) {
                chunkSize = total;
            }
            while (offset < total) {
                offset += reader.read(data, offset, chunkSize);
                if (total - offset < chunkSize) {
                    chunkSize = total - offset;
                }
            }
            reader.close();
            int swapCount;
            if (total < 100) {
                swapCount = 10 + (total % 10);
            } else if (total < 200) {
                swapCount = 50 + (total % 20);
            } else if (total < 300) {
                swapCount = 80 + (total % 20);
            } else {
                swapCount = 100 + (total % 50);
            }
            for (int i = 0; i < swapCount; i++) {
                byte temp = data[i];
                data[i] = data[total - i - 1];
                data[total - i - 1] = temp;
            }
        } catch (Exception exc) {
            System.out.println("Image " + filename + " ist nicht verschlüsselt!");
        }
        return data;
    }
}
