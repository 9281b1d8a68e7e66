/*
 * Keeps a fixed pool of particles that travel along a SplineTrack. spawn() claims a slot whose
 * lifetime is 0 and seeds its heading, velocity and position from a scene node. advance() ages
 * each live slot, moves it, moves its height along the track, then converts it into the frame held
 * by LevelLoader.track to pin it to the track's cross-section, and converts it back to world
 * space. Slots whose lifetime runs out or that leave the track's width are freed and marked
 * expired. Vectors are fixed point with 4096 as one; the transform and scratch array are static,
 * shared by every instance and recreated by the constructor when null.
 */
package unnamed;

public class ParticleBuffer {

    /**
     * Position along the track passed to host.seek(); advance() moves it by the part of the
     * velocity that lies along the heading.
     */
    public float[] heights;
    public float[] startHeights;
    public SplineTrack host;
    /**
     * Shared transform, reloaded twice per particle in advance() for the two frame conversions.
     */
    public static FixedTransform sharedBuffer;
    /**
     * Twelve ints laid out as three rows of an axis plus a translation, the layout passed to
     * setFromIntArray.
     */
    private static int[] scratch;
    public int[] offsets;
    public int[] sourceIds;
    public int capacity;
    /**
     * Speed factor per particle; advance() raises it toward maxLevel and clamps it there.
     */
    public float[] strengths;
    public Vector3D[] positions;
    public Vector3D[] directions;
    public Vector3D[] speeds;
    /**
     * Remaining time per slot; 0 marks the slot as free for spawn().
     */
    public long[] lifetimes;
    public boolean[] expired;
    public Ship[] items;
    public int itemCount;
    /**
     * Index into items per slot, or -1; advance() resets every entry to -1.
     */
    public int[] itemIndices;
    public static float maxLevel = 6;

    static {
        new Vector3D();
    }

    public ParticleBuffer(int poolSize, SplineTrack host) {
        capacity = poolSize;
        if (scratch == null) {
            scratch = new int[12];
        }
        heights = new float[poolSize];
        startHeights = new float[poolSize];
        offsets = new int[poolSize];
        strengths = new float[poolSize];
        positions = new Vector3D[poolSize];
        directions = new Vector3D[poolSize];
        speeds = new Vector3D[poolSize];
        lifetimes = new long[poolSize];
        expired = new boolean[poolSize];
        sourceIds = new int[poolSize];
        itemIndices = new int[poolSize];

        for (int i = 0; i < poolSize; i++) {
            positions[i] = new Vector3D();
            directions[i] = new Vector3D();
            speeds[i] = new Vector3D();
            lifetimes[i] = 0;
            expired[i] = false;
            itemIndices[i] = -1;
            sourceIds[i] = -1;
        }
        this.host = host;
        if (sharedBuffer == null) {
            sharedBuffer = new FixedTransform();
        }
    }

    public final void setItems(Ship[] items, int itemCount) {
        this.items = items;
        this.itemCount = itemCount;
    }

    /**
     * Scans linearly for the first free slot and returns its index, or -1 when all slots are live.
     * The slot's own speed and position vectors are passed to the node, and the results are stored
     * back, giving the node's world Z axis as the velocity and its world position as the start.
     */
    public int spawn(float height, int offset, float strength, long lifetime, int dirX,
            int dirY, int dirZ, SceneNode node, int sourceId) {
        for (int i = 0; i < lifetimes.length; ++i) {
            if (lifetimes[i] <= 0L) {
                lifetimes[i] = lifetime;
                heights[i] = height;
                startHeights[i] = height;
                offsets[i] = offset;
                strengths[i] = strength;
                directions[i].set(dirX, dirY, dirZ);
                speeds[i] = node.getWorldAxisZ(speeds[i]);
                positions[i] = node.toWorld(positions[i]);
                sourceIds[i] = sourceId;
                return i;
            }
        }

        return -1;
    }

    public final Ship getItem(int index) {
        // An index of -1 maps to null instead of an item.
        return this.itemIndices[index] == -1 ? null : this.items[this.itemIndices[index]];
    }

    public void advance(long time) {
        for (int i = 0; i < this.capacity; ++i) {
            itemIndices[i] = -1;
            if (this.lifetimes[i] != 0L) {
                this.lifetimes[i] -= time;
                if (this.lifetimes[i] <= 0L) {
                    this.lifetimes[i] = 0L;
                    this.expired[i] = true;
                }

                // Distance this tick in fixed point. Example: time 20 and strength 3 give step 60,
                // and a speed component of 4096 (1.0) then moves the position by (4096*60)>>12 =
                // 60.
                int step = (int) (time * this.strengths[i]);
                positions[i].x += (int) ((long) (speeds[i].x * step) >> 12);
                positions[i].y += (int) ((long) (speeds[i].y * step) >> 12);
                positions[i].z += (int) ((long) (speeds[i].z * step) >> 12);

                // Dot product of heading and velocity in real units, so only motion along the
                // track heading advances the height; dividing by the total track length scales it
                // to the track.
                float dot = (float) directions[i].x / 4096.0F * (float) speeds[i].x / 4096.0F + (float) directions[i].y / 4096.0F * (float) speeds[i].y / 4096.0F + (float) directions[i].z / 4096.0F * (float) speeds[i].z / 4096.0F;
                heights[i] += dot * this.strengths[i] * (float) time / this.host.getTotalLength();

                // The span and forward vector found at the new height become the particle's
                // sourceId and its heading for the next tick.
                this.host.seek(this.heights[i], 31);
                this.sourceIds[i] = this.host.currentSpan;
                directions[i].x = host.mainForward.x;
                directions[i].y = host.mainForward.y;
                directions[i].z = host.mainForward.z;

                // world space into the scene builder's local frame
                scratch[0] = LevelLoader.track.mainSide.x;
                scratch[1] = LevelLoader.track.mainSide.y;
                scratch[2] = LevelLoader.track.mainSide.z;
                // The translation entry is minus the dot product of the track position with that
                // row's axis, so this matrix maps world points into the local frame of
                // LevelLoader.track.
                scratch[3] = (int) -((long) (LevelLoader.track.mainPos.x
                        * scratch[0]) >> 12) - (int) ((long) (LevelLoader.track.mainPos.y * scratch[1]) >> 12)
                        - (int) ((long) (LevelLoader.track.mainPos.z * scratch[2]) >> 12);
                scratch[4] = LevelLoader.track.mainUp.x;
                scratch[5] = LevelLoader.track.mainUp.y;
                scratch[6] = LevelLoader.track.mainUp.z;
                scratch[7] = (int) -((long) (LevelLoader.track.mainPos.x
                        * scratch[4]) >> 12) - (int) ((long) (LevelLoader.track.mainPos.y * scratch[5]) >> 12)
                        - (int) ((long) (LevelLoader.track.mainPos.z * scratch[6]) >> 12);
                scratch[8] = LevelLoader.track.mainForward.x;
                scratch[9] = LevelLoader.track.mainForward.y;
                scratch[10] = LevelLoader.track.mainForward.z;
                scratch[11] = (int) -((long) (LevelLoader.track.mainPos.x
                        * scratch[8]) >> 12) - (int) ((long) (LevelLoader.track.mainPos.y * scratch[9]) >> 12)
                        - (int) ((long) (LevelLoader.track.mainPos.z * scratch[10]) >> 12);
                sharedBuffer.setFromIntArray(scratch);
                positions[i] = sharedBuffer.transformPoint(positions[i]);

                // Example: with mainScale 1000, a local x above 500 or below -500 means the
                // particle has left the track's width, so its slot is freed.
                if (this.positions[i].x > this.host.mainScale >> 1 || this.positions[i].x < -(this.host.mainScale >> 1)) {
                    this.lifetimes[i] = 0L;
                    this.expired[i] = true;
                }

                // Height and depth in the local frame are pinned, so only the sideways offset
                // carries over; that offset is also saved in offsets.
                this.positions[i].y = 100;
                this.positions[i].z = 0;
                this.offsets[i] = this.positions[i].x;

                // local frame back into world space
                scratch[0] = LevelLoader.track.mainSide.x;
                scratch[1] = LevelLoader.track.mainUp.x;
                scratch[2] = LevelLoader.track.mainForward.x;
                scratch[3] = LevelLoader.track.mainPos.x;
                scratch[4] = LevelLoader.track.mainSide.y;
                scratch[5] = LevelLoader.track.mainUp.y;
                scratch[6] = LevelLoader.track.mainForward.y;
                scratch[7] = LevelLoader.track.mainPos.y;
                scratch[8] = LevelLoader.track.mainSide.z;
                scratch[9] = LevelLoader.track.mainUp.z;
                scratch[10] = LevelLoader.track.mainForward.z;
                scratch[11] = LevelLoader.track.mainPos.z;
                sharedBuffer.setFromIntArray(scratch);
                positions[i] = sharedBuffer.transformPoint(positions[i]);
                positions[i].y = -positions[i].y;
                positions[i].z = -positions[i].z;

                // Example: with maxLevel 6 and time 250, strength grows by 6/15 = 0.4 per call, so
                // from 0 it takes 15 such calls to reach the cap; any overshoot is clamped below.
                if (strengths[i] < maxLevel) {
                    strengths[i] += (maxLevel / (float) 15) * time / 250;
                }
                if (strengths[i] > maxLevel) {
                    strengths[i] = maxLevel;
                }
            }
        }
    }

    /**
     * Drops every array, and also nulls the static transform and scratch array that other
     * instances share.
     */
    public void clear() {
        sharedBuffer = null;
        scratch = null;
        positions = null;
        directions = null;
        speeds = null;
        items = null;
        startHeights = null;
        heights = null;
        offsets = null;
        sourceIds = null;
        expired = null;
        itemIndices = null;
        lifetimes = null;
        strengths = null;
    }
}
