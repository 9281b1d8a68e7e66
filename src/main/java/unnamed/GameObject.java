package unnamed;

public abstract class GameObject extends CameraBase {
	public int priority = 0;
	public Transform2 transform2 = new Transform2();

	public abstract void update();

	public void reset() {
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

	public abstract void attach(DataSource source);

	public void render(Camera2 camera, SceneTraverser traverser) {
		byte mode;
		if (this.visible && ((mode = camera.cullLevel(this.boundingVolume)) == 2 || mode == 1)) {
			this.transform2 = camera.inverseTransform.invert(this.transform2);
			this.transform2.multiply(this.inverseTransform);
			traverser.setSlot(this.priority, this);
		}
	}

	public void submit(Camera2 camera, SceneTraverser traverser) {
		if (this.visible) {
			this.transform2 = camera.inverseTransform.invert(this.transform2);
			this.transform2.multiply(this.inverseTransform);
			traverser.setSlot(this.priority, this);
		}
	}

	public abstract void activate();

	public void tick(long now) {
	}
}
