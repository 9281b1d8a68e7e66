// Stand-in of the M3G renderer (JSR-184) for the build and the emulator: it keeps what it is given and draws nothing.
package javax.microedition.m3g;

public class Texture2D extends Transformable {
	public static final int FILTER_BASE_LEVEL = 208;
	public static final int FILTER_NEAREST = 210;
	public static final int FUNC_MODULATE = 227;
	public static final int FUNC_REPLACE = 228;
	public static final int WRAP_CLAMP = 240;
	public static final int WRAP_REPEAT = 241;

	private Image2D image;
	private int blending = FUNC_MODULATE;
	private int levelFilter = FILTER_BASE_LEVEL, imageFilter = FILTER_NEAREST;
	private int wrappingS = WRAP_REPEAT, wrappingT = WRAP_REPEAT;

	public Texture2D(Image2D image) {
		if (image == null)
			throw new NullPointerException();
		this.image = image;
	}

	public Image2D getImage() {
		return image;
	}

	public void setBlending(int func) {
		blending = func;
	}

	public void setFiltering(int levelFilter, int imageFilter) {
		this.levelFilter = levelFilter;
		this.imageFilter = imageFilter;
	}

	public void setWrapping(int wrapS, int wrapT) {
		wrappingS = wrapS;
		wrappingT = wrapT;
	}
}
