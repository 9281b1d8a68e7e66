/*
 * Camera node backed by an M3G Camera. setProjection rebuilds its perspective, and updateState
 * binds it to the renderer using a static transform shared by all instances.
 */
package unnamed;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

public final class PerspectiveCamera extends CameraNode {

	public PerspectiveCamera(int viewportWidth, int viewportHeight){
		super(viewportWidth, viewportHeight);
	}

	public PerspectiveCamera(PerspectiveCamera other){
		super(other);
		this.camera = other.camera;
		cameraTransform.set(cameraTransform);
	}

	public final SceneNode copy(){
		return new PerspectiveCamera(this);
	}

	public Camera camera;
	private static Transform cameraTransform = new Transform();	
	public final void setProjection(int angle, int near, int far){
		super.setProjection(angle, near, far);
		if(camera == null)
			camera = new Camera();
		// This fallback is used when either viewport side is zero; otherwise the aspect is width
		// divided by height.
		float aspect = 0.8f;
		// Angles use 4096 units per full turn, so 512 gives 45 degrees.
		final float TO_DEGREES = 360.0f / 4096.0f;
		if(viewportWidth != 0 && viewportHeight != 0)
			aspect = (float)viewportWidth / (float)viewportHeight;
		camera.setPerspective(angle * TO_DEGREES, aspect, near, far);
	}

	public final void updateState(){

		if(Graphics3DRenderer.graphics3D != null)
			Graphics3DRenderer.graphics3D.setCamera(camera, cameraTransform);

	}

}
