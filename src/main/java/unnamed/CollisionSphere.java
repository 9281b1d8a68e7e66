/*
 * Holds a sphere's integer radius and its position vector; the setters change single coordinates
 * of that position in place.
 */
package unnamed;

public final class CollisionSphere {
	public CollisionSphere() {
		radius = 0;
		position = new Vector3D();
	}

	public CollisionSphere(int i) {
		radius = i;
		position = new Vector3D();
	}

	public final void setX(int x) {
		position.x = x;
	}

	public final void setY(int y) {
		position.y = y;
	}

	public final void setZ(int z) {
		position.z = z;
	}

	public int radius;

	public Vector3D position;
}
