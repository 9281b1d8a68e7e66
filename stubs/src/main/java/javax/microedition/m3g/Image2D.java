// Stand-in of the M3G renderer (JSR-184) for the build and the emulator: it keeps what it is given and draws nothing.
package javax.microedition.m3g;

import javax.microedition.lcdui.Image;

public class Image2D extends Object3D {
	public static final int RGBA = 100;

	private final int format, width, height;

	public Image2D(int format, Object image) {
		Image img = (Image) image;
		this.format = format;
		this.width = img.getWidth();
		this.height = img.getHeight();
	}

	public int getFormat() {
		return format;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
