/*
 * Camera whose state lives in static fields, so all instances share one position, target and
 * camera node, and each constructor call resets them and sets the node's projection. update()
 * builds orientation axes from the direction between target and position and writes them, with the
 * position, to the node.
 */
package unnamed;

public final class LookAtCamera {

	private static CameraNode renderer;
	private static Vector3D position = new Vector3D(0, 0, 0);
	private static Vector3D cameraAngle = new Vector3D(0, 0, 4096);
	private static Vector3D axisX = new Vector3D(0, 4096, 0);
	private static Vector3D axisY = new Vector3D(0, 4096, 0);
	private static Vector3D axisZ = new Vector3D(0, 4096, 0);
	private static Vector3D target = new Vector3D(0, 0, 0);

	/**
	 * Replaces the shared node. A null camera skips the projection here, and update then skips
	 * applying anything.
	 */
	public LookAtCamera(int anorm, int imax, int rate, int tx, int ty, CameraNode camera) {
		renderer = camera;

		if (camera != null){
			camera.setProjection(rate, anorm, imax);
		}

		position.set(0, 0, 0);
		cameraAngle.set(0, 0, 4096);
		axisX.set(0, 4096, 0);
		axisY.set(0, 4096, 0);
		axisZ.set(0, 4096, 0);
		target.set(0, 0, 0);
	}

	public final Vector3D getPosition(Vector3D pos) {
		pos.set(position); return pos;
	}

	public final void setPositionFrom(Vector3D pos) {
		position.x = pos.x;
		position.y = pos.y;
		position.z = pos.z;
	}

	public final void setPosition(int x, int y, int z) {
		position.x = x;
		position.y = y;
		position.z = z;
	}

	public final void setTarget(int ox, int oy, int oz) {
		target.x = ox;
		target.y = oy;
		target.z = oz;
	}

	// Perspective update/render:
	public final void update(long frameTime) {
		// Viewing direction from the offset to the position
		axisY.set(position.x - target.x, position.y - target.y, position.z - target.z);
		axisY.normalize();

		// axisZ is axisX crossed with axisY
		axisZ.set(axisX);
		axisZ.crossAssign(axisY);

		cameraAngle.set(axisX);
		// The third axis is completed as axisY × axisZ and written into the vector passed as the
		// result.
		cameraAngle = axisY.cross(axisZ, cameraAngle);
		axisZ.normalize();
		cameraAngle.normalize();

		// Without a node the axes are still computed, but nothing is applied.
		if (renderer != null) {
			// Set orientation
			renderer.setOrientation(axisZ, cameraAngle, axisY);
			renderer.setTranslation(position);
		}
	}
}
