/*
 * Abstract base for drawable scene leaves: subclasses supply opaque drawing, texture attachment
 * and release, and the static factories choose the concrete kind. Each frame, render or submit
 * builds the camera-relative transform and queues the object in the traverser's slot for its
 * priority.
 */
package unnamed;

public abstract class GameObject extends LeafNode {
	public int priority = 0;
	public FixedTransform modelViewTransform = new FixedTransform();

	public abstract void drawOpaque();

	public void drawBlended() {
	}

	public static final GameObject createNamed(String name, int id) {
		return new AnimatedMesh(name, id);
	}

	public static final GameObject createFromResource(String name) {
		return new MeshNode(name);
	}

	public static final GameObject createParticle(int count, byte kind) {
		return new SpriteBatch(count, kind);
	}

	public abstract void attach(TextureSet source);

	public void render(CameraNode camera, SceneTraverser traverser) {
		byte mode;
		// Only cull levels 2 and 1 let the object through; any other result skips it for this
		// frame.
		if (this.visible && ((mode = camera.cullLevel(this.boundingVolume)) == 2 || mode == 1)) {
			this.modelViewTransform = camera.worldTransform.invert(this.modelViewTransform);
			this.modelViewTransform.multiply(this.worldTransform);
			traverser.setSlot(this.priority, this);
		}
	}

	/**
	 * Same queuing as render, but with no cull test, so every visible object is queued.
	 */
	public void submit(CameraNode camera, SceneTraverser traverser) {
		if (this.visible) {
			this.modelViewTransform = camera.worldTransform.invert(this.modelViewTransform);
			this.modelViewTransform.multiply(this.worldTransform);
			traverser.setSlot(this.priority, this);
		}
	}

	public abstract void release();

	public void tick(long now) {
	}
}
