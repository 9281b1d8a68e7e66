// Stand-in of the M3G renderer (JSR-184) for the build and the emulator: it keeps what it is given and draws nothing.
package javax.microedition.m3g;

public class AnimationTrack extends Object3D {
	private final KeyframeSequence keyframeSequence;

	public AnimationTrack(KeyframeSequence sequence, int property) {
		if (sequence == null)
			throw new NullPointerException();
		keyframeSequence = sequence;
	}

	public KeyframeSequence getKeyframeSequence() {
		return keyframeSequence;
	}
}
