package unnamed;

public final class Camera3 {

	private static Camera2 renderer;
	private static Vector3D position = new Vector3D(0, 0, 0);
	private static Vector3D cameraAngle = new Vector3D(0, 0, 4096);
	private static Vector3D axisX = new Vector3D(0, 4096, 0);
	private static Vector3D axisY = new Vector3D(0, 4096, 0);
	private static Vector3D axisZ = new Vector3D(0, 4096, 0);
	private static Vector3D offset = new Vector3D(0, 0, 0);

	public Camera3(int anorm, int imax, int rate, int tx, int ty, Camera2 Graphics3) {
		renderer = Graphics3;

		if (Graphics3 != null){
			Graphics3.setProjection(rate, anorm, imax);
		}

		position.set(0, 0, 0);
		cameraAngle.set(0, 0, 4096);
		axisX.set(0, 4096, 0);
		axisY.set(0, 4096, 0);
		axisZ.set(0, 4096, 0);
		offset.set(0, 0, 0);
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

	public final void setOffset(int ox, int oy, int oz) {
		offset.x = ox;
		offset.y = oy;
		offset.z = oz;
	}

	// Perspective update/render:
	public final void update(long frameTime) {
		// Viewing direction from the offset to the position
		axisY.set(position.x - offset.x, position.y - offset.y, position.z - offset.z);
		axisY.normalize();

		// axisZ is axisX crossed with axisY
		axisZ.set(axisX);
		axisZ.crossAssign(axisY);

		cameraAngle.set(axisX);
		cameraAngle = axisY.cross(axisZ, cameraAngle);
		axisZ.normalize();
		cameraAngle.normalize();

		if (renderer != null) {
			// Set orientation
			renderer.setOrientation(axisZ, cameraAngle, axisY);
			renderer.setTranslation(position);
		}
	}
}
