/*
 * Drives a pool of homing rockets, each moving along a spline track at its own progress and side
 * offset, and an explosion per slot. spawn fills a free slot. advance moves each live rocket
 * forward, places it in the world through the track frame at its progress, and calls selectTarget,
 * which steers toward the nearest item ahead and ends the rocket on contact. Ending a rocket sets
 * its expired flag, and advance then starts that slot's explosion. render draws live rockets and
 * running explosions. Scratch math objects are static and shared by all instances.
 */
package unnamed;

public final class RocketWeapon extends ParticleBuffer {
    public GameObject[] rockets;
    private GameObject[] explosions;
    private boolean locked;
    /**
     * Side offset each rocket drifts toward; 0 when it has no target.
     */
    private int[] targetX;
    private static int[] matrixValues;
    private static FixedTransform transform;
    private static Vector3D tmpVecA;
    private static Vector3D tmpVecB;
    /**
     * Index of the item a rocket hit, or -1 when the explosion should appear at the rocket's own
     * position.
     */
    private int[] lockedTarget;

    public RocketWeapon(SplineTrack track, int unusedFlag) {
        // Three slots; every per-slot array below is sized by capacity.
        super(3, track);
        // Static scratch objects are created only if missing, since clear sets them to null.
        if (tmpVecA == null) {
            tmpVecA = new Vector3D();
        }

        if (tmpVecB == null) {
            tmpVecB = new Vector3D();
        }

        if (matrixValues == null) {
            matrixValues = new int[12];
        }

        if (transform == null) {
            transform = new FixedTransform();
        }

        this.lockedTarget = new int[capacity];
        this.rockets = new GameObject[capacity];
        this.explosions = new GameObject[capacity];
        this.targetX = new int[capacity];
        TextureModelCache.registerTexture("all_antigravs");
        TextureModelCache.registerModel("weapon_rocket");
        TextureModelCache.registerTexture("explo");
        TextureModelCache.registerModel("explo");

        // Each slot acquires its own rocket and explosion model; clear releases one reference per
        // slot for each name.
        for(int j = 0; j < capacity; ++j) {
            this.rockets[j] = TextureModelCache.acquireModelByName("weapon_rocket");
            this.rockets[j].attach(TextureModelCache.getTextureByName("all_antigravs"));
            this.explosions[j] = TextureModelCache.acquireModelByName("explo");
            this.explosions[j].attach(TextureModelCache.getTextureByName("explo"));
            // Explosions start stopped, so render draws nothing for an unused slot.
            this.explosions[j].stopAnimation();
            this.targetX[j] = 0;
        }

    }

    public final void render(SceneTraverser traverser) {
        for (int i = 0; i < capacity; ++i) {
            if (this.lifetimes[i] > 0L) {
                traverser.attachNode(this.rockets[i]);
            } else if (this.explosions[i] != null && this.explosions[i].isAnimating()) {
                this.explosions[i].setTransform2(traverser.activeCamera.worldTransform);
                if (this.lockedTarget[i] != -1) {
                    this.explosions[i].setTranslation(super.items[this.lockedTarget[i]].position);
                } else {
                    this.explosions[i].setTranslation(super.positions[i]);
                }

                this.explosions[i].tick(System.currentTimeMillis());
                traverser.attachNode(this.explosions[i]);
            }
        }

    }

    /**
     * Takes the first slot whose lifetime is not positive and fills in its progress, side offset,
     * speed and direction; returns that slot index, or -1 when all slots are busy.
     */
    public final int spawn(float progress, int xPos, float speed, long lifetime, int dirX, int dirY, int dirZ, SceneNode source, int sourceId) {
        int index = -1;

        for(int i = 0; i < this.lifetimes.length; ++i) {
            if (this.lifetimes[i] <= 0L) {
                this.lifetimes[i] = lifetime;
                this.heights[i] = progress;
                super.startHeights[i] = progress;
                this.offsets[i] = xPos;
                this.strengths[i] = speed;
                this.directions[i].set(dirX, dirY, dirZ);
                this.speeds[i] = this.directions[i];
                this.positions[i] = source.toWorld(this.positions[i]);
                this.sourceIds[i] = sourceId;
                index = i;
                this.targetX[i] = 0;
                break;
            }
        }

        return index;
    }

    /**
     * Steers one rocket's side offset toward the nearest item ahead and ends the rocket when it is
     * close enough in both offset and progress.
     */
    public final void selectTarget(long elapsed, int rocketIndex) {
        if (super.items != null) {
            int closestIndex = -1;

            // Nearest active item ahead of the rocket within homing range
            for (int i = 0; i < super.items.length; ++i) {
                if (i != super.itemCount && super.items[i].isActive() && this.heights[rocketIndex] < super.items[i].progress && Math.abs(this.heights[rocketIndex] - super.items[i].progress) < 1300.0F / LevelLoader.track.getTotalLength() && (closestIndex == -1 || super.items[i].progress < super.items[closestIndex].progress)) {
                    closestIndex = i;
                }
            }

            // With no item in range, the drift target returns to 0.
            if (closestIndex == -1) {
                this.targetX[rocketIndex] = 0;
                return;
            }

            this.targetX[rocketIndex] = super.items[closestIndex].xPos;
            // Offset moves at most 50 toward the target per call; if it is 120 away it moves 50,
            // and if it is 30 away it snaps.
            if (MathUtil.abs(this.offsets[rocketIndex] - this.targetX[rocketIndex]) > 50) {
                if (this.offsets[rocketIndex] < this.targetX[rocketIndex]) {
                    this.offsets[rocketIndex] += 50;
                } else {
                    this.offsets[rocketIndex] -= 50;
                }
            } else {
                this.offsets[rocketIndex] = this.targetX[rocketIndex];
            }

            // A hit requires under 50 units of side distance and under 150 track units of
            // progress; the rocket then ends and is marked expired, so advance starts its
            // explosion in the same pass.
            if (Math.abs(this.offsets[rocketIndex] - super.items[closestIndex].xPos) < 50 && Math.abs(this.heights[rocketIndex] - super.items[closestIndex].progress) < 150.0F / LevelLoader.track.getTotalLength()) {
                super.itemIndices[rocketIndex] = closestIndex;
                this.lockedTarget[rocketIndex] = closestIndex;
                this.lifetimes[rocketIndex] = 0L;
                this.expired[rocketIndex] = true;
            }
        }

    }

    public final void advance(long elapsed) {
        for (int i = 0; i < capacity; ++i) {
            // Hit indices are reset every pass, so they show only this frame's hits.
            super.itemIndices[i] = -1;
            if (this.lifetimes[i] != 0L) {
                this.lifetimes[i] -= elapsed;
                // When time runs out, the rocket explodes at its own position rather than at an
                // item.
                if (this.lifetimes[i] <= 0L) {
                    this.lifetimes[i] = 0L;
                    this.expired[i] = true;
                    this.lockedTarget[i] = -1;
                }

                if (!this.locked) {
                    this.speeds[i].set(this.directions[i]);
                }

                // strengths is track units per time unit: strength 4 over 250 elapsed on a
                // 10000-unit track adds 0.1 to progress.
                this.heights[i] += this.strengths[i] * elapsed / LevelLoader.track.getTotalLength();
                // A live rocket behind the player's progress raises the shared danger warning.
                if (this.heights[i] < GameConfig.playerProgress) {
                    GameConfig.dangerWarning = true;
                }

                LevelLoader.track.seek(this.heights[i], 31);
                this.sourceIds[i] = LevelLoader.track.currentSpan;
                this.directions[i].set(LevelLoader.track.mainForward);
                // Besides the per-call move in selectTarget, the offset also drifts 5 per pass
                // toward the target.
                if (this.offsets[i] < this.targetX[i]) {
                    this.offsets[i] += 5;
                } else if (this.offsets[i] > this.targetX[i]) {
                    this.offsets[i] -= 5;
                }

                // The local point (offset, 100, 0) is mapped into the world through the track
                // frame at the rocket's progress.
                super.positions[i].x = this.offsets[i];
                this.offsets[i] = super.positions[i].x;
                super.positions[i].y = 100;
                super.positions[i].z = 0;
                // Row-major 3x4 matrix whose columns are the track side, up and forward axes and
                // whose last column is the track position.
                matrixValues[0] = LevelLoader.track.mainSide.x;
                matrixValues[1] = LevelLoader.track.mainUp.x;
                matrixValues[2] = LevelLoader.track.mainForward.x;
                matrixValues[3] = LevelLoader.track.mainPos.x;
                matrixValues[4] = LevelLoader.track.mainSide.y;
                matrixValues[5] = LevelLoader.track.mainUp.y;
                matrixValues[6] = LevelLoader.track.mainForward.y;
                matrixValues[7] = LevelLoader.track.mainPos.y;
                matrixValues[8] = LevelLoader.track.mainSide.z;
                matrixValues[9] = LevelLoader.track.mainUp.z;
                matrixValues[10] = LevelLoader.track.mainForward.z;
                matrixValues[11] = LevelLoader.track.mainPos.z;
                transform.setFromIntArray(matrixValues);
                super.positions[i] = transform.transformPoint(super.positions[i]);
                // y and z are negated after the transform to match the world axes used for
                // drawing.
                super.positions[i].y = -super.positions[i].y;
                super.positions[i].z = -super.positions[i].z;
                this.speeds[i].set(LevelLoader.track.mainForward);
                // Speed rises by 0.53333336 per 250 elapsed up to 8; 4 becomes about 4.53 after
                // 250.
                if (this.strengths[i] < 8.0F) {
                    this.strengths[i] += 0.53333336F * elapsed / 250.0F;
                }

                if (this.strengths[i] > 8.0F) {
                    this.strengths[i] = 8.0F;
                }
            }

            if (this.lifetimes[i] > 0L) {
                // Two cross products with the heading build side and up axes at right angles to
                // it, giving the rocket model an orthogonal frame.
                tmpVecA.set(LevelLoader.track.mainUp);
                tmpVecB.set(tmpVecA);
                tmpVecB.crossAssign(this.speeds[i]);
                tmpVecA = tmpVecB.cross(this.speeds[i], tmpVecA);
                tmpVecB.normalize();
                tmpVecA.normalize();
                this.rockets[i].setOrientation(tmpVecB, tmpVecA, this.speeds[i]);
                this.rockets[i].setTranslation(super.positions[i]);
                // Runs after the position update, so hits are tested against this frame's
                // position.
                this.selectTarget(elapsed, i);
            }

            if (this.expired[i]) {
                this.expired[i] = false;
                this.explosions[i].startAnimation((byte)1);
            }
        }

    }

    /**
     * Releases one model reference per slot for each name and drops the static scratch objects, so
     * a later constructor re-creates them.
     */
    public final void clear() {
        super.clear();
        if (this.rockets != null) {
            for(int i = 0; i < this.rockets.length; ++i) {
                TextureModelCache.releaseModel("weapon_rocket");
            }
        }

        this.rockets = null;

        int i;
        for(i = 0; i < this.explosions.length; ++i) {
            TextureModelCache.releaseModel("explo");
            this.explosions[i] = null;
        }

        this.explosions = null;
        this.lockedTarget = null;
        matrixValues = null;
        transform = null;
        tmpVecA = null;
        tmpVecB = null;
    }

    static {
        new FixedTransform();
    }
}
