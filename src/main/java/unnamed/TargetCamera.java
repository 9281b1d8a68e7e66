/*
 * Points a CameraNode from a stored position toward a target sprite on each update. Every field is
 * static, so all instances share one camera, one target and one position. Each constructor
 * replaces the camera and clears the target, while position is created only once.
 */
package unnamed;

public final class TargetCamera {
	public TargetCamera(int i, int j, CameraNode world) {
		device = world;
		sceneNode = null;
		if (world != null)
			world.setProjection(1024, 10, 32767);
		if (position == null)
			position = new Vector3D(0, 0, 0);
	}

	public final void setTarget(ModelSprite node) {
		sceneNode = node;
	}

	public final void setPosition(int x, int y, int z) {
		position.set(x, y, z);
	}

	public final void update(long t) {
		if (sceneNode != null) {
			vecZero.set(position.x, position.y, position.z);
			// The z axis runs from the target to the camera; x is the target's column 1 crossed
			// with z, and y is z crossed with x.
			vecZ.set(position.x - sceneNode.getPosX(), position.y
					- sceneNode.getPosY(), position.z - sceneNode.getPosZ());
			vecZ.normalize();
			vecX.set(sceneNode.getColumn1());
			vecX.crossAssign(vecZ);
			vecY = vecZ.cross(vecX, vecY);
			vecX.normalize();
			vecY.normalize();
			if (device != null) {
				device.setOrientation(vecX, vecY, vecZ);
				device.setTranslation(vecZero);
			}
		}
	}

	private static CameraNode device;
	private static ModelSprite sceneNode;
	private static Vector3D vecZero = new Vector3D(0, 0, 0);
	private static Vector3D vecZ = new Vector3D(0, 0, 4096);
	private static Vector3D vecY = new Vector3D(0, 4096, 0);
	private static Vector3D vecX = new Vector3D(4096, 0, 0);
	private static Vector3D position;
}
