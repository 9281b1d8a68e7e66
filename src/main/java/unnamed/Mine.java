/*
 * A mine dropped on the track that explodes when any other active ship comes within 300 units on
 * both X and Z. update locks onto the first such ship, and on the following update starts the
 * explosion and deactivates the mine. submit draws the mine while active, and draws the explosion
 * at the last victim's position. Both are drawn only when the mine's segment lies 0–2 segments
 * ahead of the current render pass.
 */
package unnamed;

public final class Mine {

    private GameObject model;
    private GameObject explosion;
    private boolean active;
    private boolean locked;
    private Ship[] targets;
    private int lifetime;
    private int ownerIndex;
    private int targetIndex;
    private int lastTargetIndex;
    private int slot;

    public Mine(GameObject template, Vector3D position, Vector3D front, Vector3D right, Vector3D up, int slotIndex, Ship[] ships, int owner) {
	targets = ships;
	active = true;
	locked = false;
	model = (GameObject) template.copy();
	model.setOrientation(right, up, front);
	model.setTranslation(position);
	TextureModelCache.registerTexture("explo");
	TextureModelCache.registerModel("explo");
	explosion = TextureModelCache.acquireModelByName("explo");
	explosion.attach(TextureModelCache.getTextureByName("explo"));
	explosion.stopAnimation();
	// Counts down by each update's dt. Until it runs out, the owner cannot trigger its own mine.
	lifetime = 4000;
	ownerIndex = owner;
	targetIndex = -1;
	lastTargetIndex = -1;
	slot = slotIndex;
    }

    public final boolean isAlive() {
	// The mine stays alive while armed or while its explosion is still animating.
	return active == true || explosion != null && explosion.isAnimating() == true ? true : false;
    }

    public final Ship getTarget() {
	return targetIndex == -1 ? null : targets[targetIndex];
    }

    public final void release() {
	model = null;
	explosion = null;
    }

    public final void submit(SceneTraverser sceneTraverser) {
	// The wrap-around distance from renderPass to slot must be under 3. With 10 segments,
	// renderPass 9 and slot 1, (1-9+10)%10 = 2, so the mine is drawn.
	if ((slot - LevelLoader.renderPass + LevelLoader.track.segments.length) % LevelLoader.track.segments.length < 3) {
	    if (explosion != null && explosion.isAnimating() == true) {
		if (lastTargetIndex != -1) {
		    explosion.setTransform2(sceneTraverser.activeCamera.worldTransform);
		    explosion.setPosition(targets[lastTargetIndex].position.x, targets[lastTargetIndex].position.y, targets[lastTargetIndex].position.z);
		    explosion.tick(System.currentTimeMillis());
		}
		if (explosion.isAnimating() == true) {
		    release();
		} else {
		    sceneTraverser.attachNode(explosion);
		}
	    }
	    if (active == true && model != null) {
		model.tick(System.currentTimeMillis());
		sceneTraverser.attachNode(model);
	    }
	}
    }

    public final void update(long dt) {
	// Cleared on every call, so getTarget returns a ship only for the update that made the lock.
	targetIndex = -1;
	if (lifetime > 0) {
	    lifetime -= dt;
	} else {
	    // After the lifetime expires, ownerIndex -1 matches no ship, so the owner can trigger the
	    // mine too.
	    ownerIndex = -1;
	}
	// Detonation is two-step: a lock set in one update fires the explosion in the next.
	if (locked == true) {
	    locked = false;
	    if (explosion != null) {
		explosion.startAnimation((byte) 1);
	    }
	    active = false;
	}
	if (active == true && locked == false && explosion != null && targets != null) {
	    for (int i = 0; i < targets.length; i++) {
		// The proximity test is a 600-unit square in X and Z; height is ignored.
		if (i != ownerIndex && targets[i] != null && targets[i].isActive() == true && model != null && Math.abs(model.getPosX() - targets[i].position.x) <= 300 && Math.abs(model.getPosZ() - targets[i].position.z) <= 300) {
		    targetIndex = i;
		    lastTargetIndex = i;
		    locked = true;
		    break;
		}
	    }
	}
    }
}
