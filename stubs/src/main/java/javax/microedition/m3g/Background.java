// Stand-in of the M3G renderer (JSR-184) for the build and the emulator: it keeps what it is given and draws nothing.
package javax.microedition.m3g;

public class Background extends Object3D {
	private boolean colorClearEnable = true, depthClearEnable = true;

	public Background() {
	}

	public void setColorClearEnable(boolean enable) {
		colorClearEnable = enable;
	}

	public void setDepthClearEnable(boolean enable) {
		depthClearEnable = enable;
	}
}
