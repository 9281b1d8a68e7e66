// Stand-in of the M3G renderer (JSR-184) for the build and the emulator: it keeps what it is given and draws nothing.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {
	// only the general matrix component is kept (translation, orientation and scale are never set by the game)
	private final Transform transform = new Transform();

	Transformable() {
	}

	public void setTransform(Transform transform) {
		if (transform == null)
			this.transform.setIdentity();
		else
			this.transform.set(transform);
	}

	public void getCompositeTransform(Transform transform) {
		if (transform == null)
			throw new NullPointerException();
		transform.set(this.transform);
	}
}
