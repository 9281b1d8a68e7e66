// Stand-in of the M3G renderer (JSR-184) for the build and the emulator: it keeps what it is given and draws nothing.
package javax.microedition.m3g;

import java.util.Vector;

public abstract class Object3D {
	private int userID;
	private final Vector animationTracks = new Vector();

	Object3D() {
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public void addAnimationTrack(AnimationTrack animationTrack) {
		if (animationTrack == null)
			throw new NullPointerException();
		animationTracks.addElement(animationTrack);
	}

	public int getAnimationTrackCount() {
		return animationTracks.size();
	}

	public AnimationTrack getAnimationTrack(int index) {
		return (AnimationTrack) animationTracks.elementAt(index);
	}

	// nothing is animated; 0x7FFFFFFF means "valid indefinitely"
	public final int animate(int time) {
		return 0x7FFFFFFF;
	}
}
