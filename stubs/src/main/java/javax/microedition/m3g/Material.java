// Stand-in of the M3G renderer (JSR-184) for the build and the emulator: it keeps what it is given and draws nothing.
package javax.microedition.m3g;

public class Material extends Object3D {
	public static final int SPECULAR = 8192;

	// ambient (1024), diffuse (2048), emissive (4096), specular (8192), with the JSR-184 defaults
	private final int[] colors = { 0x00333333, 0xFFCCCCCC, 0x00000000, 0x00000000 };

	public Material() {
	}

	public void setColor(int target, int argb) {
		for (int i = 0; i < colors.length; i++)
			if ((target & (1024 << i)) != 0)
				colors[i] = argb;
	}

	public int getColor(int target) {
		for (int i = 0; i < colors.length; i++)
			if (target == (1024 << i))
				return colors[i];
		throw new IllegalArgumentException();
	}
}
