// Stand-in of the M3G renderer (JSR-184) for the build and the emulator: it keeps what it is given and draws nothing.
package javax.microedition.m3g;

public class CompositingMode extends Object3D {
	public static final int ALPHA = 64;
	public static final int ALPHA_ADD = 65;
	public static final int REPLACE = 68;

	private int blending = REPLACE;
	private boolean depthTestEnable = true;
	private boolean depthWriteEnable = true;

	public CompositingMode() {
	}

	public void setBlending(int mode) {
		blending = mode;
	}

	public void setDepthTestEnable(boolean enable) {
		depthTestEnable = enable;
	}

	public void setDepthWriteEnable(boolean enable) {
		depthWriteEnable = enable;
	}
}
