package unnamed;

public final class TrackObject {
	public GameObject target;
	public TextureSet[] lights;
	public boolean initialized;
	public int kind;
	public int pickupType;
	public float spawnRadius;
	public int spawnCount;
	private boolean configured;
	public int slotIndex;
	private int[] scale;
	private int[] position;
	private int[] rotation;

	public TrackObject() {
		this.scale = new int[]{4096, 4096, 4096};
		this.position = new int[]{0, 0, 0};
		this.rotation = new int[]{0, 0, 0};
		this.target = null;
		this.lights = null;
		this.initialized = false;
		this.configured = false;
		this.spawnRadius = -1.0F;
		this.spawnCount = 0;
		this.slotIndex = -1;
	}

	public final void setType(String type) {
		if (type.toLowerCase().compareTo("sky") == 0) {
			this.kind = 2;
		} else {
			this.kind = 1;
		}

		this.pickupType = 0;
		if (type.compareTo("boost") == 0) {
			this.pickupType = 1;
		}

		if (type.compareTo("weapon") == 0) {
			this.pickupType = 2;
		}

		if (type.compareTo("health") == 0) {
			this.pickupType = 3;
		}

	}

	public final void setPosition(int[] values) {
		if (this.target != null) {
			this.target.setPosition(values[0], values[1], values[2]);
		}

		this.position[0] = values[0];
		this.position[1] = values[1];
		this.position[2] = values[2];
	}

	public final void setRotation(int[] values) {
		if (this.target != null) {
			this.target.setAngles(values[0], values[1], values[2]);
		}

		this.rotation[0] = values[0];
		this.rotation[1] = values[1];
		this.rotation[2] = values[2];
	}

	public final void setScale(int[] values) {
		if (this.target != null) {
			this.target.setScaling(values[0], values[1], values[2]);
		}

		this.scale[0] = values[0];
		this.scale[1] = values[1];
		this.scale[2] = values[2];
	}

	public final void setTarget(GameObject target) {
		if (target != null) {
			this.target = target;
			((LeafNode)this.target).boundingRadius = 1000;
			if (GameConfig.detailLevel == 3) {
				((LeafNode)this.target).boundingRadius = 500000;
			} else if (GameConfig.detailLevel == 2) {
				((LeafNode)this.target).boundingRadius = 5000;
			} else {
				((LeafNode)this.target).boundingRadius = 1000;
			}

		}
	}

	public final void addLight(TextureSet light) {
		if (light != null) {
			if (this.lights == null) {
				this.lights = new TextureSet[1];
				this.lights[0] = light;
			} else {
				TextureSet[] old = this.lights;
				this.lights = new TextureSet[old.length + 1];
				System.arraycopy(old, 0, this.lights, 0, old.length);
				this.lights[this.lights.length - 1] = light;
			}
		}
	}

	public final void setSpawn(float spawnRadius, int spawnCount) {
		this.spawnRadius = spawnRadius;
		this.spawnCount = spawnCount;
	}

	public final void addToRenderList(SceneTraverser traverser) {
		if (this.target != null) {
			switch (this.kind) {
			case 1:
				traverser.attachNode(this.target);
				break;
			case 2:
				traverser.attachNode(this.target);
			}

		}
	}

	public final void update(long now) {
		if (this.target != null) {
			if (!this.initialized && this.lights != null) {
				this.initialized = true;
				switch (this.kind) {
				case 1:
					if (this.lights.length == 1) {
						this.target.attach(this.lights[0]);
					} else {
						this.target.attach(this.lights[0]);
					}

					this.target.setScaling(this.scale[0], this.scale[1], this.scale[2]);
					this.target.setPosition(this.position[0], this.position[1], this.position[2]);
					this.target.setAngles(this.rotation[0], this.rotation[1], this.rotation[2]);
					break;
				case 2:
					if (this.lights.length == 1) {
						this.target.attach(this.lights[0]);
					} else {
						this.target.attach(this.lights[0]);
					}
				}
			}

			if (!this.configured) {
				this.configured = true;
				if (this.spawnRadius != -1.0F && this.target != null) {
					Vector3D v1 = new Vector3D();
					Vector3D v2 = LevelLoader.track.getPositionAlongTangent(this.spawnRadius, this.spawnCount, 0, v1);
					this.target.setPosition(v2.x, v2.y, v2.z);
					v2.set(-LevelLoader.track.mainSide.x, -LevelLoader.track.mainSide.y, -LevelLoader.track.mainSide.z);
					this.target.setOrientation(v2, LevelLoader.track.mainUp, LevelLoader.track.mainForward);
					this.target.setScaling(this.scale[0], this.scale[1], this.scale[2]);
				}
			}

			switch (this.kind) {
			case 1:
				this.target.tick(System.currentTimeMillis());
				break;
			case 2:
				this.target.tick(System.currentTimeMillis());
			}

		}
	}
}
