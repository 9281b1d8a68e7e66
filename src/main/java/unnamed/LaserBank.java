/*
 * Adds a drawable laser model to each slot of a ParticleBuffer and ends slots that come near an
 * item. advance lets the superclass move the particles, then checks every live slot against the
 * items. collectLasers puts live slots into the scene for drawing, and clear gives the models back
 * to the cache.
 */
package unnamed;

public final class LaserBank extends ParticleBuffer {

    public LaserBank(SplineTrack pathRef, int color) {
        super(20, pathRef);
        ParticleBuffer.maxLevel = 12F;
        TextureModelCache.registerTexture("all_antigravs");
        lasers = new GameObject[capacity];
        TextureModelCache.registerModel("weapon_laser");
        for (int i = 0; i < capacity; i++) {
            lasers[i] = TextureModelCache.acquireModelByName("weapon_laser");
            lasers[i].attach(TextureModelCache.getTextureByName("all_antigravs"));
        }

        if (pathRef != null) {
            // This is the rise threshold used by collectLasers; a track 6000 long gives 0.05, and
            // with no track it stays 0.
            scale = 300F / pathRef.getTotalLength();
        }
    }

    public final void collectLasers(SceneTraverser sceneTraverser) {
        for (int j = 0; j < capacity; j++) {
            if (lifetimes[j] > 0L && heights[j] > startHeights[j] + scale) {
                lasers[j].setTransform2(sceneTraverser.activeCamera.worldTransform);
                lasers[j].setTranslation(positions[j]);
                sceneTraverser.attachNode(lasers[j]);
            }
        }

    }

    private void findTarget(int i) {
        if (items != null) {
            for (int j = 0; j < items.length; j++) {
                // The item at index itemCount is skipped; the first active item within 300 on both
                // x and z is stored in itemIndices, and the slot ends with expired set.
                if (j != itemCount && items[j].isActive() && MathUtil.abs(positions[i].x - items[j].position.x) <= 300 && MathUtil.abs(positions[i].z - items[j].position.z) <= 300) {
                    itemIndices[i] = j;
                    lifetimes[i] = 0L;
                    expired[i] = true;
                    return;
                }
            }

        }
    }

    public final void advance(long dt) {
        super.advance(dt);
        for (int i = 0; i < capacity; i++) {
            if (lifetimes[i] > 0L) {
                findTarget(i);
            } else if (expired[i]) {
                expired[i] = false;
            }
        }

    }

    public final void clear() {
        super.clear();
        if (lasers != null) {
            for (int i = 0; i < lasers.length; i++) {
                // Releases once per acquired model, matching the constructor loop that acquired
                // the same name once per slot.
                TextureModelCache.releaseModel("weapon_laser");
            }

        }
        lasers = null;
    }

    private float scale;
    public GameObject lasers[];
}
