// Stand-in of the M3G renderer (JSR-184) for the build and the emulator: it keeps what it is given and draws nothing.
package javax.microedition.m3g;

public class KeyframeSequence extends Object3D {
	private int duration;

	public KeyframeSequence(int numKeyframes, int numComponents, int interpolation) {
	}

	public void setDuration(int duration) {
		if (duration <= 0)
			throw new IllegalArgumentException();
		this.duration = duration;
	}

	public int getDuration() {
		return duration;
	}
}
