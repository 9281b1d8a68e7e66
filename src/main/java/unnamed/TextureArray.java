/*
 * Builds M3G textures from PNG images, either one per path or one from raw PNG bytes. Each texture
 * uses RGBA, replace blending and repeat wrapping on both axes. On any load error the array is set
 * to null, and release drops every reference.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Texture2D;

public final class TextureArray extends TextureSet {
    public Texture2D[] textures;

    public TextureArray(String[] paths) {
        // With null paths, textures stays null.
        if (paths != null) {
            textures = new Texture2D[paths.length];

            for (int i = 0; i < paths.length; i++) {
                try {
                    Image raw = ImageUtil.loadEncryptedImage(paths[i] + ".png");
                    Image2D img2d = new Image2D(Image2D.RGBA, raw);
                    textures[i] = new Texture2D(img2d);
                    textures[i].setBlending(Texture2D.FUNC_REPLACE);
                    textures[i].setWrapping(Texture2D.WRAP_REPEAT, Texture2D.WRAP_REPEAT);
                }
                catch (Exception ex) {
                    // After one failure, later iterations also throw when storing into the null
                    // array and land here, so textures ends up null.
                    textures = null;
                }
            }
        }
    }

    public TextureArray(byte[] pngData) {
        if (pngData != null) {
            textures = new Texture2D[1];
            try {
                Image raw = Image.createImage(pngData, 0, pngData.length);
                Image2D img2d = new Image2D(Image2D.RGBA, raw);
                textures[0] = new Texture2D(img2d);
                textures[0].setBlending(Texture2D.FUNC_REPLACE);
                textures[0].setWrapping(Texture2D.WRAP_REPEAT, Texture2D.WRAP_REPEAT);
            }
            catch (Exception ex) {
                textures = null;
            }
        }
    }

    public final void release() {
        if (textures != null) {
            for (int i = 0; i < textures.length; i++) {
                // Each slot is cleared before the array itself is dropped.
                textures[i] = null;
            }
            textures = null;
        }
    }
}
