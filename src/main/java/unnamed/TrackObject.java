/*
 * Holds one object placed on a track: its model, textures and a pending scale, position and
 * rotation. The setters store each transform and pass it to the model when one is set, and update
 * does one-time texture attachment and track placement before ticking the model. setType picks the
 * kind and a pickup type from a type string.
 */
package unnamed;

public final class TrackObject {
	public GameObject model;
	public TextureSet[] textures;
	public boolean initialized;
	public int kind;
	public int pickupType;
	/**
	 * -1 means no track placement; setTrackPosition sets the progress along the track and a
	 * sideways offset.
	 */
	public float progress;
	public int xPos;
	private boolean configured;
	public int slotIndex;
	/**
	 * Stored copies, so a model set later can be given the transforms in update; scale starts at
	 * 4096 on each axis.
	 */
	private int[] scale;
	private int[] position;
	private int[] rotation;

	public TrackObject() {
		this.scale = new int[]{4096, 4096, 4096};
		this.position = new int[]{0, 0, 0};
		this.rotation = new int[]{0, 0, 0};
		this.model = null;
		this.textures = null;
		this.initialized = false;
		this.configured = false;
		this.progress = -1.0F;
		this.xPos = 0;
		this.slotIndex = -1;
	}

	public final void setType(String type) {
		// The sky test ignores case but the pickup tests are exact, so "Boost" leaves pickupType
		// 0; every non-sky type, pickups included, gets kind 1.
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
		if (this.model != null) {
			this.model.setPosition(values[0], values[1], values[2]);
		}

		this.position[0] = values[0];
		this.position[1] = values[1];
		this.position[2] = values[2];
	}

	public final void setRotation(int[] values) {
		if (this.model != null) {
			this.model.setAngles(values[0], values[1], values[2]);
		}

		this.rotation[0] = values[0];
		this.rotation[1] = values[1];
		this.rotation[2] = values[2];
	}

	public final void setScale(int[] values) {
		if (this.model != null) {
			this.model.setScaling(values[0], values[1], values[2]);
		}

		this.scale[0] = values[0];
		this.scale[1] = values[1];
		this.scale[2] = values[2];
	}

	public final void setModel(GameObject model) {
		if (model != null) {
			this.model = model;
			((LeafNode)this.model).boundingRadius = 1000;
			if (GameConfig.detailLevel == 3) {
				((LeafNode)this.model).boundingRadius = 500000;
			} else if (GameConfig.detailLevel == 2) {
				((LeafNode)this.model).boundingRadius = 5000;
			} else {
				((LeafNode)this.model).boundingRadius = 1000;
			}

		}
	}

	public final void addTexture(TextureSet texture) {
		if (texture != null) {
			// Each add copies the array into one a slot longer, keeping order; update only
			// attaches textures[0].
			if (this.textures == null) {
				this.textures = new TextureSet[1];
				this.textures[0] = texture;
			} else {
				TextureSet[] old = this.textures;
				this.textures = new TextureSet[old.length + 1];
				System.arraycopy(old, 0, this.textures, 0, old.length);
				this.textures[this.textures.length - 1] = texture;
			}
		}
	}

	public final void setTrackPosition(float progress, int xPos) {
		this.progress = progress;
		this.xPos = xPos;
	}

	public final void addToRenderList(SceneTraverser traverser) {
		if (this.model != null) {
			// Both kinds are attached the same way; any other kind is left out of the render list.
			switch (this.kind) {
			case 1:
				traverser.attachNode(this.model);
				break;
			case 2:
				traverser.attachNode(this.model);
			}

		}
	}

	public final void update(long now) {
		if (this.model != null) {
			// Initialization waits until textures exist, so it runs on the first update after the
			// first addTexture; kind 2 only attaches a texture and keeps the model's transform.
			if (!this.initialized && this.textures != null) {
				this.initialized = true;
				switch (this.kind) {
				case 1:
					if (this.textures.length == 1) {
						this.model.attach(this.textures[0]);
					} else {
						this.model.attach(this.textures[0]);
					}

					this.model.setScaling(this.scale[0], this.scale[1], this.scale[2]);
					this.model.setPosition(this.position[0], this.position[1], this.position[2]);
					this.model.setAngles(this.rotation[0], this.rotation[1], this.rotation[2]);
					break;
				case 2:
					if (this.textures.length == 1) {
						this.model.attach(this.textures[0]);
					} else {
						this.model.attach(this.textures[0]);
					}
				}
			}

			// Track placement runs once, on the first update, whether or not textures exist yet;
			// in the same call it comes after initialization, so its position and orientation
			// override the stored ones.
			if (!this.configured) {
				this.configured = true;
				if (this.progress != -1.0F && this.model != null) {
					Vector3D v1 = new Vector3D();
					Vector3D v2 = LevelLoader.track.getPositionAlongTangent(this.progress, this.xPos, 0, v1);
					this.model.setPosition(v2.x, v2.y, v2.z);
					// The side axis is negated before the basis is handed to setOrientation.
					v2.set(-LevelLoader.track.mainSide.x, -LevelLoader.track.mainSide.y, -LevelLoader.track.mainSide.z);
					this.model.setOrientation(v2, LevelLoader.track.mainUp, LevelLoader.track.mainForward);
					this.model.setScaling(this.scale[0], this.scale[1], this.scale[2]);
				}
			}

			// Only kinds 1 and 2 advance the model's animation.
			switch (this.kind) {
			case 1:
				this.model.tick(System.currentTimeMillis());
				break;
			case 2:
				this.model.tick(System.currentTimeMillis());
			}

		}
	}
}
