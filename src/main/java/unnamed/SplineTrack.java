/*
 * Models a closed-loop track as a cubic Hermite spline through control points, and turns it into
 * both a moving reference frame and renderable geometry. Loading code calls addProfile and its
 * data methods, then addSegment for each control point, then initialize, which derives
 * neighbour-based tangents and normalized arc lengths, and then setMeshCount before the first
 * draw. seek and interpolate write their result into shared fields (mainPos, mainSide, mainUp,
 * mainForward, mainScale, mainHeight, mainSurfaceHeight) that the getters and buildMesh read right
 * afterwards, so each call overwrites the frame left by an earlier one. draw keeps a ring of mesh
 * slots covering the segments around the current one and, when the current segment moves by one,
 * rebuilds only the slot that enters the window. Decorations, pickups, meshes and the vertex
 * buffers are static, so every instance shares them.
 */
package unnamed;

public final class SplineTrack {

    /**
     * Number of control points, copied from segments.length by initialize and cleared by reset;
     * below 2, seek does nothing, the position getters return their argument unchanged and
     * findSegment returns -1.
     */
    public int pointCount;
    /**
     * Sum of the per-segment arc lengths from computeArcLengths, in the same units as the control
     * point positions.
     */
    public float totalLength;

    /**
     * Per-point tangents: three floats per point for the three vector tracks, two for width and
     * height; each holds pointCount + 1 entries whose last one copies entry 0, so interpolate can
     * read index segment + 1 for the closing segment.
     */
    public float[] positionTangents;
    public float[] upTangents;
    public float[] forwardTangents;
    public float[] twistTangents;
    /**
     * Scratch references that interpolate and computeTangents point at a segment's position,
     * forward or up array; they are reassigned before every read.
     */
    private int[] startPoint = new int[3];
    private int[] endPoint = new int[3];
    /**
     * Arc length of each segment, filled for indexes 0 to pointCount - 1.
     */
    public float[] segmentLengths;
    /**
     * Fraction of the whole loop reached at the end of each segment, rising to about 1 at the
     * last; seek and findSegment search it.
     */
    public float[] cumulativeLengths;
    /**
     * Previous sample point while computeArcLengths sums chord lengths.
     */
    public float[] lastPoint;
    public TrackHandle[] segments;
    public TrackProfile[] profiles;
    /**
     * Width and height of a segment and its successor during interpolate; computeTangents reuses
     * them for the next and previous neighbours.
     */
    private int curU;
    private int curV;
    private int nextU;
    private int nextV;
    /**
     * Height scale from interpolate that buildMesh multiplies with profile y values.
     */
    private int mainHeight;
    private static TrackObject[] decorations;
    /**
     * Largest subdivisions times profile stripe count over all segments, i.e. the most quads one
     * segment produces; sizes the vertex buffers and every particle mesh.
     */
    private int maxSamples;
    /**
     * Segment index the mesh window was last built around; draw compares it with the current
     * segment to choose between a one-slot and a full rebuild.
     */
    private int currentSegment;
    /**
     * Ring slot holding the segment furthest ahead in the window; draw advances or steps it back
     * modulo meshCount.
     */
    private int currentMeshIndex;
    private int meshCount;

    /**
     * Collectible objects; initialize gives each a slotIndex from its progress, and draw renders
     * only those close ahead of the current segment.
     */
    public static TrackObject[] pickups;

    /**
     * Frame written by interpolate; the >>12 shifts applied to these vectors treat their
     * components as 12-bit fixed point.
     */
    public Vector3D mainPos;
    public Vector3D mainSide;
    public Vector3D mainUp;
    public Vector3D mainForward;
    /**
     * Track width at the last interpolated point, Hermite-blended from segment widths; profile x
     * values and sideways offsets are scaled or clamped by it.
     */
    public int mainScale;
    /**
     * Height above the spline where objects sit, interpolated linearly between the profile's
     * heightStart and heightEnd.
     */
    public int mainSurfaceHeight;

    /**
     * One mesh per ring slot, created by setMeshCount; vertices and texCoords are scratch buffers
     * reused by every buildMesh call and sized for maxSamples quads.
     */
    private static GameObject[] meshes;
    private static int[] vertices;
    private static int[] texCoords;
    private static int[] segmentVertexCounts;
    /**
     * Texture looked up by initialize and attached to every mesh slot.
     */
    private TextureSet tracker;
    /**
     * Spline point the current mesh is built around; vertices are stored relative to it and the
     * mesh is translated there.
     */
    private static Vector3D origin;

    /**
     * Segment found by the last seek; it is not updated on a track with exactly two points.
     */
    public int currentSpan;

    /**
     * Eight profile values blended for one quad: indexes 0 to 3 are two cross-section points (x,
     * y, x, y) at the quad's start parameter, 4 to 7 the same points at its end.
     */
    public int[] interpolated = new int[1 << 3];

    public SplineTrack() {
        mainPos = new Vector3D();
        mainSide = new Vector3D();
        mainUp = new Vector3D();
        mainForward = new Vector3D();
        segments = null;
        profiles = null;
        pointCount = 0;
        currentSpan = 0;
    }

    // Builds the quad strip of one track segment into the given mesh slot, relative to the segment's start position.
    private boolean buildMesh(int trigger, int Flag) {
        // trigger is the segment index and Flag the mesh slot; both are range-checked, and false
        // is returned for a bad index or a missing mesh. Building calls interpolate repeatedly, so
        // afterwards the shared frame belongs to the last sample of this segment, not to any
        // earlier seek.
        int segmentIndex, blockIndex;
        int blockTexIndex;
        float p1, p2;

        int v = 31;
        int i;

        if (Flag < 0 || Flag >= meshes.length) {
            System.out.println("Error: BuildMesh1: " + Flag + "   " + trigger);
            return false;
        }

        if (trigger < 0 || trigger >= segments.length) {
            System.out.println("Error: BuildMesh2: " + Flag + "   " + trigger);
            return false;
        }

        TrackHandle seg = segments[trigger];
        int profile = seg.profile;
        TrackProfile profileData = profiles[profile];

        if (meshes[Flag] == null) {
            System.out.println("Error: BuildMesh");
            return false;
        }

        segmentVertexCounts[trigger] = 0;

        int vertexBufferIndex = 0;
        int texCoordBufferIndex = 0;
        for (int pidx = 0; pidx < profileData.count; pidx++) {
            int cntBlocks = 0;
            int cntBlockStripes = 0;

            for (int k = 0; k < seg.subdivisions; k++) {
                // Columns are visited starting halfway along the segment, e.g. with 4 subdivisions
                // the order is 2, 3, 0, 1, so origin below is the frame at parameter 0.5; with 1
                // subdivision it is the start.
                int colIdx = (k + (seg.subdivisions / 2)) % seg.subdivisions;

                // Each texture block holds 8 coordinates, four (u, v) pairs.
                blockTexIndex = cntBlocks * 8;

                p1 = ((float)colIdx / (float)seg.subdivisions);
                p2 = ((float)(colIdx + 1) / (float)seg.subdivisions);

                interpolate(p1, trigger, v);

                if (k == 0)
                    origin.set(this.mainPos);

                // Each profile stripe stores 8 values, its start cross-section at values[pidx * 8]
                // to +3 and its end at +4 to +7; the quad's near edge blends between them at p1
                // and its far edge at p2.
                for (i = 0; i < 8; i++) {
                    if (i < 4)
                        this.interpolated[i] = this.profiles[profile].values[(pidx * 8) + i] + (int) (p1 * (this.profiles[profile].values[(pidx * 8) + i + 4] - this.profiles[profile].values[(pidx * 8) + i]));
                    else
                        this.interpolated[i] = this.profiles[profile].values[(pidx * 8) + i - 4] + (int) (p2 * (this.profiles[profile].values[(pidx * 8) + i] - this.profiles[profile].values[(pidx * 8) + i - 4]));
                }

                // Profile values are fractions of 4096: with mainScale 400 and interpolated[0] at
                // -2048, segmentIndex is -200, which then moves the vertex along mainSide.
                segmentIndex = (mainScale * this.interpolated[0]) >> 12;
                blockIndex = (this.mainHeight * this.interpolated[1]) >> 12;
                // Corners are written as A(p1), B(p1), B(p2), A(p2), going round the quad's
                // outline; texture pairs 0-1, 2-3, 6-7, 4-5 go to them in that order, matching how
                // interpolated pairs 0-1, 2-3, 6-7, 4-5 are used.
                vertices[vertexBufferIndex + 0] = (mainPos.x - this.origin.x) + ((segmentIndex * mainSide.x) >> 12) + ((blockIndex * mainUp.x) >> 12);
                vertices[vertexBufferIndex + 1] = (mainPos.y - this.origin.y) + ((segmentIndex * mainSide.y) >> 12) + ((blockIndex * mainUp.y) >> 12);
                vertices[vertexBufferIndex + 2] = (mainPos.z - this.origin.z) + ((segmentIndex * mainSide.z) >> 12) + ((blockIndex * mainUp.z) >> 12);

                texCoords[texCoordBufferIndex + 0] = this.profiles[profile].blocks[pidx].texCoordData[blockTexIndex + 0];
                texCoords[texCoordBufferIndex + 1] = this.profiles[profile].blocks[pidx].texCoordData[blockTexIndex + 1];

                segmentIndex = (mainScale * this.interpolated[2]) >> 12;
                blockIndex = (this.mainHeight * this.interpolated[3]) >> 12;
                vertices[vertexBufferIndex + 3] = (mainPos.x - this.origin.x) + ((segmentIndex * mainSide.x) >> 12) + ((blockIndex * mainUp.x) >> 12);
                vertices[vertexBufferIndex + 4] = (mainPos.y - this.origin.y) + ((segmentIndex * mainSide.y) >> 12) + ((blockIndex * mainUp.y) >> 12);
                vertices[vertexBufferIndex + 5] = (mainPos.z - this.origin.z) + ((segmentIndex * mainSide.z) >> 12) + ((blockIndex * mainUp.z) >> 12);

                texCoords[texCoordBufferIndex + 2] = this.profiles[profile].blocks[pidx].texCoordData[blockTexIndex + 2];
                texCoords[texCoordBufferIndex + 3] = this.profiles[profile].blocks[pidx].texCoordData[blockTexIndex + 3];

                // The frame is recomputed at the quad's far edge before its two remaining corners
                // are placed.
                interpolate(p2, trigger, v);
                segmentIndex = (mainScale * this.interpolated[6]) >> 12;
                blockIndex = (this.mainHeight * this.interpolated[7]) >> 12;
                vertices[vertexBufferIndex + 6] = (mainPos.x - this.origin.x) + ((segmentIndex * mainSide.x) >> 12) + ((blockIndex * mainUp.x) >> 12);
                vertices[vertexBufferIndex + 7] = (mainPos.y - this.origin.y) + ((segmentIndex * mainSide.y) >> 12) + ((blockIndex * mainUp.y) >> 12);
                vertices[vertexBufferIndex + 8] = (mainPos.z - this.origin.z) + ((segmentIndex * mainSide.z) >> 12) + ((blockIndex * mainUp.z) >> 12);

                texCoords[texCoordBufferIndex + 4] = this.profiles[profile].blocks[pidx].texCoordData[blockTexIndex + 6];
                texCoords[texCoordBufferIndex + 5] = this.profiles[profile].blocks[pidx].texCoordData[blockTexIndex + 7];

                segmentIndex = (mainScale * this.interpolated[4]) >> 12;
                blockIndex = (this.mainHeight * this.interpolated[5]) >> 12;
                vertices[vertexBufferIndex + 9] = (mainPos.x - this.origin.x) + ((segmentIndex * mainSide.x) >> 12) + ((blockIndex * mainUp.x) >> 12);
                vertices[vertexBufferIndex + 10] = (mainPos.y - this.origin.y) + ((segmentIndex * mainSide.y) >> 12) + ((blockIndex * mainUp.y) >> 12);
                vertices[vertexBufferIndex + 11] = (mainPos.z - this.origin.z) + ((segmentIndex * mainSide.z) >> 12) + ((blockIndex * mainUp.z) >> 12);

                texCoords[texCoordBufferIndex + 6] = this.profiles[profile].blocks[pidx].texCoordData[blockTexIndex + 4];
                texCoords[texCoordBufferIndex + 7] = this.profiles[profile].blocks[pidx].texCoordData[blockTexIndex + 5];

                // Twelve vertex ints and eight texture ints per quad; segmentVertexCounts goes up
                // once per quad, so it holds the quad count.
                vertexBufferIndex += (4 * 3);
                segmentVertexCounts[trigger]++;
                texCoordBufferIndex += (4 * 2);

                // Texture blocks advance after extraData[cntBlocks] quads and wrap at the block
                // count: with extraData {2, 1} and count 2, quads use blocks 0, 0, 1, 0, 0, 1 in
                // build order.
                cntBlockStripes++;
                if (cntBlockStripes == profileData.blocks[pidx].extraData[cntBlocks]) {
                    cntBlocks++;
                    cntBlockStripes = 0;
                    if (cntBlocks == profileData.blocks[pidx].count) {
                        cntBlocks = 0;
                    }
                }
            }
        }

        if (profileData.count > 0) {

            // Trailing vertices left from a segment with more quads are zeroed, collapsing them
            // onto the origin; texCoords keep their old values.
            for (i = vertexBufferIndex; i < vertices.length; i++)
                vertices[i] = 0;


            ((SpriteBatch) meshes[Flag]).updateVertices(vertices, texCoords);
            // With zero stripes the mesh keeps its old geometry, yet true is still returned.
            meshes[Flag].setTranslation(origin);
        }
        return true;
    }

    /**
     * current is the segment to draw around; when renderLevel is above 1, setMeshCount must
     * already have created the meshes.
     */
    public final void draw(SceneTraverser st, int current) {

        if ((decorations != null) && GameConfig.renderLevel > 2)
            for (int i = 0; i < decorations.length; i++)
                if (decorations[i] != null)
                    decorations[i].addToRenderList(st);

        if (GameConfig.renderLevel > 1) {
            if (currentSegment != current) {
                boolean checkTrigger = false;
                // A step of one in either direction, or forward from the last segment to 0, is
                // handled incrementally; the backward wrap from 0 to the last segment and any
                // larger jump fall through to the full rebuild.
                if (((current - currentSegment) <= 1 && (current - currentSegment) >= -1)
                        || (currentSegment == segments.length - 1 && current == 0))
                    checkTrigger = true;

                if (checkTrigger) {
                    // step by one segment: only the mesh slot entering the window is rebuilt
                    boolean moving = false;
                    // The window spans segments current - 1 to current + meshCount - 2; stepping
                    // forward reuses the slot after the leading one, which held the oldest
                    // segment, e.g. meshCount 4 and current 5 builds segment 7.
                    if ((current - currentSegment) == 1 || (currentSegment == segments.length - 1 && current == 0)) moving = true;
                    if (moving) {
                        currentMeshIndex = (currentMeshIndex + 1) % meshCount;
                        if (!buildMesh((current + meshCount - 2) % segments.length, currentMeshIndex))
                            System.out.println("hier2");
                        currentSegment = current;
                    } else {
                        // Stepping back, the leading slot's segment leaves the window and that
                        // slot is rebuilt with the segment entering at the back, current - 1 (or
                        // the last segment from 0); the slot before it then becomes the leading
                        // one.
                        if (current == 0) {
                            if (!buildMesh(segments.length - 1, currentMeshIndex))
                                System.out.println("hier3");
                        } else {
                            if (!buildMesh(current - 1, currentMeshIndex))
                                System.out.println("hier4");
                        }
                        currentMeshIndex = (currentMeshIndex - 1 + meshCount) % meshCount;
                        currentSegment = current;
                    }
                } else {
                    // Slot i gets segment current + i - 1, wrapping slot 0 to the last segment
                    // when current is 0: with 10 segments, meshCount 3 and current 0 the slots get
                    // 9, 0, 1.
                    for (int i = 0; i < meshCount; i++) {
                        int startScan = ((current + i - 1) % segments.length);

                        if (i == 0 && current == 0)
                            startScan = segments.length - 1;


                        if (!buildMesh(startScan, i))
                            System.out.println("hier1");
                    }
                    currentMeshIndex = meshCount - 1;
                    currentSegment = current;
                }
            }

            // All slots are attached each frame, including ones whose geometry did not change.
            for (int k = 0; k < meshes.length; k++)
                st.attachNode(meshes[k]);
        }

        if ((pickups != null) && GameConfig.renderLevel > 2)
            for (int i = 0; i < pickups.length; i++)
                if (pickups[i] != null) {
                    // A pickup is drawn only if its segment is 0 to 2 segments ahead of current
                    // around the loop: with 10 segments, slot 1 and current 9, (10 + 1 - 9) % 10 =
                    // 2, so it is drawn. The count comes from LevelLoader.track, not from this
                    // instance.
                    if ((LevelLoader.track.segments.length + (pickups[i].slotIndex - current)) % LevelLoader.track.segments.length < 3)
                        pickups[i].addToRenderList(st);
                }
    }

    /**
     * Advances every non-null decoration and pickup to the given time; the spline and meshes are
     * not touched.
     */
    public final void update(long time) {
        if (decorations != null)
            for (int i = 0; i < decorations.length; i++)
                if (decorations[i] != null)
                    decorations[i].update(time);

        if (pickups != null)
            for (int i = 0; i < pickups.length; i++)
                if (pickups[i] != null)
                    pickups[i].update(time);
    }

    /**
     * Drops all references, including the static arrays shared by every instance, and releases
     * each mesh before clearing it; the object cannot seek or draw afterwards.
     */
    public final void release() {


        interpolated = null;

        positionTangents = null;
        upTangents = null;
        forwardTangents = null;
        twistTangents = null;
        startPoint = null;
        endPoint = null;
        mainPos = null;
        mainUp = null;
        mainSide = null;
        segmentLengths = null;
        cumulativeLengths = null;
        lastPoint = null;

        if (decorations != null) {
            for (int i = 0; i < decorations.length; i++) {
                decorations[i] = null;
            }
        }
        decorations = null;

        if (pickups != null) {
            for (int i = 0; i < pickups.length; i++)
                pickups[i] = null;
        }
        pickups = null;

        if (segments != null) {
            for (int i = 0; i < segments.length; i++)
                segments[i] = null;
        }
        segments = null;

        if (profiles != null) {
            for (int i = 0; i < profiles.length; i++)
                profiles[i] = null;
        }
        profiles = null;

        vertices = null;
        texCoords = null;
        segmentVertexCounts = null;
        origin = null;

        if (meshes != null) {
            for (int i = 0; i < meshes.length; i++) {
                meshes[i].release();
                meshes[i] = null;
            }
        }
        meshes = null;
    }

    /**
     * The first call, made after initialize, creates xMeshes slots and fills them with the window
     * for segment 0 (slot 0 gets the last segment, slot i segment i - 1). A later call with a
     * different count replaces the meshes with empty ones and leaves building to draw.
     */
    public final void setMeshCount(int xMeshes) {
        if (meshes == null) {
            this.meshCount = xMeshes;
            meshes = new GameObject[meshCount];
            for (int i = 0; i < meshes.length; i++) {
                meshes[i] = GameObject.createParticle(maxSamples, (byte) 0);
                meshes[i].attach(tracker);
            }

            for (int i = 0; i < meshCount; i++) {
                if (i == 0)
                    buildMesh(segments.length - 1, i);
                else
                    buildMesh(i - 1, i);
            }
            currentMeshIndex = meshCount - 1;
            currentSegment = 0;
        }

        // On the first call meshCount already equals xMeshes here, so this block runs only when a
        // later call changes the count.
        if (meshCount != xMeshes) {
            this.meshCount = xMeshes;

            if (meshes != null) {
                for (int i = 0; i < meshes.length; i++)
                    meshes[i].release();
            }
            meshes = new GameObject[meshCount];
            for (int i = 0; i < meshes.length; i++) {
                meshes[i] = GameObject.createParticle(maxSamples, (byte) 0);
                meshes[i].attach(tracker);
            }

            currentSegment = -2; // no neighbour of any segment: the next draw builds every mesh
        }
    }

    /**
     * Makes seek and the getters no-ops until initialize runs again; arrays and meshes stay.
     */
    public final void reset() {

        this.pointCount = 0;
    }

    /**
     * Requires segments and profiles to be fully added; with no segments nothing is set up.
     */
    public final void initialize() {
        if (segments == null) return;
        pointCount = segments.length;

        // Each array gets one extra entry for the wrap-around copy written by computeTangents.
        positionTangents = new float[(pointCount + 1) * 3];
        upTangents = new float[(pointCount + 1) * 3];
        forwardTangents = new float[(pointCount + 1) * 3];
        this.twistTangents = new float[(pointCount + 1) * 2];
        segmentLengths = new float[(pointCount + 1) * 3];
        cumulativeLengths = new float[(pointCount + 1) * 3];
        lastPoint = new float[3];



        this.tracker = TextureModelCache.getTextureByName("trk_acc");


        if (this.origin == null)
            this.origin = new Vector3D();


        // segmentVertexCounts, vertices and texCoords are static and allocated only while null, so
        // a later initialize keeps their existing sizes until release clears them.
        if (this.segmentVertexCounts == null) segmentVertexCounts = new int[segments.length];

        // Tangents must exist first: computeArcLengths samples the curve through interpolate,
        // which reads them.
        this.computeTangents();
        this.computeArcLengths();

        // For example, if the largest segment has 8 subdivisions and a 3-stripe profile,
        // maxSamples is 24, vertices gets 288 ints and texCoords 192.
        maxSamples = 0;
        int maxParticles = 0;
        for (int pos = 0; pos < segments.length; pos++) {
            TrackHandle Segment = segments[pos];

            TrackProfile profileData = profiles[Segment.profile];
            if ((Segment.subdivisions * profileData.count) > maxSamples)
                maxSamples = (Segment.subdivisions * profileData.count);

        }

        if (origin == null) origin = new Vector3D();
        if (vertices == null) vertices = new int[(maxSamples * (4 * 3))];
        if (texCoords == null) texCoords = new int[(maxSamples * (4 * 2))];



        // Pickup progress must be set before this call; it is a fraction of the loop, mapped to
        // the segment containing it.
        if (pickups != null)
            for (int i = 0; i < pickups.length; i++)
                pickups[i].slotIndex = findSegment(pickups[i].progress);
    }

    /**
     * Appends an empty profile; addProfileData, addProfileItem and setProfileEntry all write to
     * the most recently added one, so each profile's data has to follow its own addProfile call.
     */
    public final void addProfile() {
        if (profiles == null) {
            profiles = new TrackProfile[1];
            profiles[0] = new TrackProfile();
        } else {
            TrackProfile[] temp = profiles;
            profiles = new TrackProfile[profiles.length + 1];
            System.arraycopy(temp, 0, profiles, 0, temp.length);
            profiles[profiles.length - 1] = new TrackProfile();
        }
    }

    public final void addProfileData(int[] values) {
        profiles[profiles.length - 1].appendValues(values);
    }

    public final void addProfileItem(int count, int[] values) {
        profiles[profiles.length - 1].addBlock(count, values);
    }

    public final void setProfileEntry(int x, int y) {
        profiles[profiles.length - 1].setPosition(x, y);
    }

    /**
     * Grows the static array by one and returns the new object for the caller to fill; addPickup
     * works the same way.
     */
    public final TrackObject addDecoration() {

        if (decorations == null) {
            decorations = new TrackObject[1];
            decorations[0] = new TrackObject();
        } else {
            TrackObject[] temp = decorations;
            decorations = new TrackObject[decorations.length + 1];
            System.arraycopy(temp, 0, decorations, 0, temp.length);
            decorations[decorations.length - 1] = new TrackObject();
        }

        return decorations[decorations.length - 1];
    }

    public final TrackObject addPickup() {

        if (pickups == null) {
            pickups = new TrackObject[1];
            pickups[0] = new TrackObject();
        } else {
            TrackObject[] temp = pickups;
            pickups = new TrackObject[pickups.length + 1];
            System.arraycopy(temp, 0, pickups, 0, temp.length);


            pickups[pickups.length - 1] = new TrackObject();

        }
        return pickups[pickups.length - 1];

    }

    /**
     * Only arrays of exactly 13 ints are accepted; index 12 selects a profile that must already
     * exist, and its stripe count times index 11 gives the quads the segment produces. Totals
     * outside 1 to 255 are reported and the segment dropped, e.g. 3 stripes times 100 gives 300.
     */
    public final void addSegment(int[] handleArray) {
        int polyCount;

        if (handleArray.length == 13) {
            if ((polyCount = profiles[handleArray[12]].count * handleArray[11]) > 255 || polyCount <= 0) {
                System.out.println("Fehler: handle[" + (segments == null ? 0 : segments.length) + "]: polygoneCount (0<x<256) : " + polyCount);
                return;
            }
        } else return;

        // Segments are appended in call order, and that order defines the loop, with the last
        // joined back to the first.
        if (segments == null) {
            segments = new TrackHandle[1];
            segments[0] = new TrackHandle(handleArray);
        } else {
            TrackHandle[] temp = segments;
            segments = new TrackHandle[segments.length + 1];
            System.arraycopy(temp, 0, segments, 0, temp.length);
            segments[segments.length - 1] = new TrackHandle(handleArray);
        }
    }


    /**
     * Zero for one or no points, otherwise the value from the last computeArcLengths.
     */
    public final float getTotalLength() {
        if (this.pointCount <= 1) return 0;
        return this.totalLength;
    }

    /**
     * delta is a normalized loop position of which only the fractional part counts. The side axis
     * is negated in place before the columns are set, so mainSide stays negated until the next
     * interpolate.
     */
    public final FixedTransform getTransform(float delta, FixedTransform mvar) {
        if (this.pointCount < 2) return mvar;

        seek(delta, (1 << 4) - 1);
        this.mainSide.x = -this.mainSide.x;
        this.mainSide.y = -this.mainSide.y;
        this.mainSide.z = -this.mainSide.z;

        mvar.setColumns(mainSide, mainUp, mainForward);
        // The translation lifts the spline point along up by the surface height.
        mvar.setTranslation(this.mainPos.x + ((this.mainUp.x * this.mainSurfaceHeight) >> 12), this.mainPos.y + ((this.mainUp.y * this.mainSurfaceHeight) >> 12), this.mainPos.z + ((this.mainUp.z * this.mainSurfaceHeight) >> 12));

        return mvar;
    }

    /**
     * Returns a point moved sideways by normalOffset, capped at mainScale from above only, and
     * lifted along up by the surface height plus zValue.
     */
    public final Vector3D getPosition(float delta, int zValue, Vector3D mvar, int normalOffset) {
        if (this.pointCount < 2) return mvar;

        seek(delta, (1 << 5) - 1);
        if (normalOffset > this.mainScale) normalOffset = this.mainScale;

        mvar.x = this.mainPos.x + ((this.mainSide.x * (normalOffset)) >> 12) + ((this.mainUp.x * (this.mainSurfaceHeight + zValue)) >> 12);
        mvar.y = this.mainPos.y + ((this.mainSide.y * (normalOffset)) >> 12) + ((this.mainUp.y * (this.mainSurfaceHeight + zValue)) >> 12);
        mvar.z = this.mainPos.z + ((this.mainSide.z * (normalOffset)) >> 12) + ((this.mainUp.z * (this.mainSurfaceHeight + zValue)) >> 12);

        return mvar;
    }

    public final Vector3D getOffsetPosition(float delta, int xAxis, int zAxis, Vector3D mvar) {
        if (this.pointCount < 2) return mvar;

        seek(delta, (1 << 5) - 1);
        // The sideways offset is clamped to 70 inside the half width on each side: mainScale 400
        // gives limits of -130 and 130.
        if (xAxis > (this.mainScale >> 1) - 70) xAxis = (this.mainScale >> 1) - 70;
        if (xAxis < -(this.mainScale >> 1) + 70) xAxis = -(this.mainScale >> 1) + 70;

        mvar.x = this.mainPos.x + ((this.mainSide.x * (xAxis)) >> 12) + ((this.mainUp.x * (this.mainSurfaceHeight + zAxis)) >> 12);
        mvar.y = this.mainPos.y + ((this.mainSide.y * (xAxis)) >> 12) + ((this.mainUp.y * (this.mainSurfaceHeight + zAxis)) >> 12);
        mvar.z = this.mainPos.z + ((this.mainSide.z * (xAxis)) >> 12) + ((this.mainUp.z * (this.mainSurfaceHeight + zAxis)) >> 12);

        return mvar;
    }

    /**
     * right moves along mainSide and forward is added to the surface height along mainUp; no
     * offset along mainForward is applied.
     */
    public final Vector3D getPositionAlongTangent(float delta, int right, int forward, Vector3D mvar) {
        if (this.pointCount < 2) return mvar;

        seek(delta, (1 << 5) - 1);
        mvar.x = this.mainPos.x + (((this.mainUp.x * (this.mainSurfaceHeight + forward)) >> 12) + ((this.mainSide.x * (right)) >> 12));
        mvar.y = this.mainPos.y + (((this.mainUp.y * (this.mainSurfaceHeight + forward)) >> 12) + ((this.mainSide.y * (right)) >> 12));
        mvar.z = this.mainPos.z + (((this.mainUp.z * (this.mainSurfaceHeight + forward)) >> 12) + ((this.mainSide.z * (right)) >> 12));

        return mvar;
    }

    /**
     * Maps a normalized loop distance to a segment and local parameter, then fills the shared
     * frame; flag is passed on to interpolate.
     */
    public final void seek(float distance, int flag) {
        float yj;

        if (this.pointCount < 2)
            return;

        // Only the fractional part is used, so whole laps wrap: 2.25 becomes 0.25, and -0.25
        // becomes 0.75 because floor rounds down.
        yj = (float) (distance - Math.floor(distance));

        // With two points the fraction is used directly as the parameter on segment 0, without the
        // arc-length table.
        if (pointCount == 2) {

            interpolate(yj, 0, flag);
            return;
        }

        // Picks the first segment whose cumulative fraction reaches yj and uses yj's share of that
        // segment as the parameter, e.g. fractions {0.2, 0.5, 1.0} and yj 0.35 give segment 1 and
        // t = 0.15 / 0.3 = 0.5. If rounding leaves every entry below yj, nothing is written and
        // the frame keeps its previous values.
        for (int seg = 0; seg < pointCount; seg++) {
            if (cumulativeLengths[seg] >= yj) {
                float globalTime;
                float localTime;
                float cfgTime;
                float scopeTime;

                if (seg == 0) {
                    cfgTime = yj;
                    scopeTime = cumulativeLengths[0];
                } else {
                    localTime = cumulativeLengths[seg] - cumulativeLengths[seg - 1];
                    globalTime = cumulativeLengths[seg - 1];

                    cfgTime = yj - globalTime;
                    scopeTime = localTime;
                }

                currentSpan = seg;
                interpolate((cfgTime / scopeTime), seg, flag);
                return;
            }
        }
    }

    /**
     * Same search as seek without touching the frame; -1 for a negative delta, fewer than two
     * points or no match, and 0 for a two-point track.
     */
    public final int findSegment(float delta) {
        float yj;

        if (this.pointCount < 2)
            return -1;
        if (delta < 0)
            return -1;

        yj = (float) (delta - Math.floor(delta));

        if (pointCount == 2)
            return 0;

        for (int seg = 0; seg < pointCount; seg++) {
            if (cumulativeLengths[seg] >= yj) {
                return seg;
            }
        }
        return -1;
    }


    /**
     * t runs from 0 at this segment's control point to 1 at the next one, the last segment ending
     * at segment 0; every result goes into the shared fields.
     */
    public final void interpolate(float t, int segment, int flag) {
        // cubic Hermite basis functions
        float t2 = t * t;
        float t3 = t2 * t;
        // At t = 0 only h1 is 1, giving the start point; at t = 1 only h3 is 1, giving the end
        // point; h2 and h4 weight the tangents.
        float h1 = 2 * t3 - 3 * t2 + 1;
        float h2 = t3 - 2 * t2 + t;
        float h3 = -2 * t3 + 3 * t2;
        float h4 = t3 - t2;

        startPoint = segments[segment].position;
        // Surface height is blended linearly, not with the Hermite weights.
        mainSurfaceHeight = (int) (profiles[segments[segment].profile].heightStart + (t * (profiles[segments[segment].profile].heightEnd - profiles[segments[segment].profile].heightStart)));


        if (segment == segments.length - 1)
            endPoint = segments[0].position;
        else
            endPoint = segments[segment + 1].position;

        // Tangent entry segment + 1 exists for the last segment because computeTangents copies
        // entry 0 to index pointCount.
        this.mainPos.x = (int) (h1 * startPoint[0] + h2 * this.positionTangents[segment * 3] + h3 * endPoint[0] +
                h4 * this.positionTangents[(segment + 1) * 3]);
        this.mainPos.y = (int) (h1 * startPoint[1] + h2 * this.positionTangents[(segment * 3) + 1] + h3 * endPoint[1] +
                h4 * this.positionTangents[((segment + 1) * 3) + 1]);
        this.mainPos.z = (int) (h1 * startPoint[2] + h2 * this.positionTangents[(segment * 3) + 2] + h3 * endPoint[2] +
                h4 * this.positionTangents[((segment + 1) * 3) + 2]);

        startPoint = segments[segment].forward;
        if (segment == segments.length - 1)
            endPoint = segments[0].forward;
        else
            endPoint = segments[segment + 1].forward;

        // The forward and up curves are blended like the position and then normalized, so only
        // their direction is used.
        this.mainForward.x = (int) (h1 * startPoint[0] + h2 * this.forwardTangents[segment * 3] + h3 * endPoint[0] + h4 * this.forwardTangents[(segment + 1) * 3]) * 5;
        this.mainForward.y = (int) (h1 * startPoint[1] + h2 * this.forwardTangents[(segment * 3) + 1] + h3 * endPoint[1] + h4 * this.forwardTangents[((segment + 1) * 3) + 1]) * 5;
        this.mainForward.z = (int) (h1 * startPoint[2] + h2 * this.forwardTangents[(segment * 3) + 2] + h3 * endPoint[2] + h4 * this.forwardTangents[((segment + 1) * 3) + 2]) * 5;

        this.mainForward.normalize();

        startPoint = segments[segment].up;
        if (segment == segments.length - 1)
            endPoint = segments[0].up;
        else
            endPoint = segments[segment + 1].up;

        this.mainUp.x = (int) (h1 * startPoint[0] + h2 * this.upTangents[segment * 3] + h3 * endPoint[0] +
                h4 * this.upTangents[(segment + 1) * 3]) * 5;
        this.mainUp.y = (int) (h1 * startPoint[1] + h2 * this.upTangents[(segment * 3) + 1] + h3 * endPoint[1] +
                h4 * this.upTangents[((segment + 1) * 3) + 1]) * 5;
        this.mainUp.z = (int) (h1 * startPoint[2] + h2 * this.upTangents[(segment * 3) + 2] + h3 * endPoint[2] +
                h4 * this.upTangents[((segment + 1) * 3) + 2]) * 5;

        this.mainUp.normalize();

        // re-orthogonalize the frame with fixed-point (12 bit) cross products
        this.mainSide.x = ((this.mainForward.y * this.mainUp.z) >> 12) - ((this.mainForward.z * this.mainUp.y) >> 12);
        this.mainSide.y = ((this.mainForward.z * this.mainUp.x) >> 12) - ((this.mainForward.x * this.mainUp.z) >> 12);
        this.mainSide.z = ((this.mainForward.x * this.mainUp.y) >> 12) - ((this.mainForward.y * this.mainUp.x) >> 12);

        this.mainSide.normalize();

        // Recomputing up as side cross forward makes all three axes perpendicular even when the
        // blended up and forward were not.
        this.mainUp.x = ((this.mainSide.y * this.mainForward.z) >> 12) - ((this.mainSide.z * this.mainForward.y) >> 12);
        this.mainUp.y = ((this.mainSide.z * this.mainForward.x) >> 12) - ((this.mainSide.x * this.mainForward.z) >> 12);
        this.mainUp.z = ((this.mainSide.x * this.mainForward.y) >> 12) - ((this.mainSide.y * this.mainForward.x) >> 12);

        this.mainUp.normalize();

        this.curU = segments[segment].width;
        this.curV = segments[segment].height;

        if (segment == segments.length - 1) {
            this.nextU = segments[0].width;
            this.nextV = segments[0].height;
        } else {
            this.nextU = segments[segment + 1].width;
            this.nextV = segments[segment + 1].height;
        }

        // Width and height use the two-float twist tangents in the same Hermite form.
        this.mainScale = (int) (h1 * curU + h2 * twistTangents[segment * 2] + h3 * nextU +
                h4 * twistTangents[(segment + 1) * 2]);

        this.mainHeight = (int) (h1 * curV + h2 * this.twistTangents[(segment * 2) + 1] + h3 * nextV +
                h4 * this.twistTangents[((segment + 1) * 2) + 1]);

    }

    /**
     * Measures each segment by summing chords between samples, doubling the sample count until the
     * estimate changes by less than 0.5 percent, then stores where each segment ends as a fraction
     * of the total. Needs computeTangents first.
     */
    public final void computeArcLengths() {
        float deltaArcLength;
        float previousArcLength;
        float error;
        int resolution;
        int i;

        // With one point or none there is no segment to measure.
        if (this.pointCount <= 1) {
            this.totalLength = 0;
            return;
        }

        this.totalLength = 0;
        for (int segment = 0; segment < this.pointCount; segment++) {
            resolution = 1;
            error = 1.0f;
            previousArcLength = 0.0f;
            // double the sample count until the length estimate converges
            while (error > 0.005) {
                // Example: one chord gives 100 and error 1; two chords give 104, error about
                // 0.038; four give 104.3, error about 0.003, which ends the loop. A zero-length
                // segment makes the error NaN, and the loop also ends because NaN > 0.005 is
                // false.
                float t = 1.0f / resolution;


                // Sampling starts from the control point itself, which is the curve at t = 0.
                this.lastPoint[0] = this.segments[segment].position[0];
                this.lastPoint[1] = this.segments[segment].position[1];
                this.lastPoint[2] = this.segments[segment].position[2];

                this.segmentLengths[segment] = 0.0f;
                for (int y = 1; y <= resolution; y++) {
                    this.interpolate(y * t, segment, 1);
                    this.segmentLengths[segment] += Math.sqrt((this.mainPos.x - this.lastPoint[0]) * (this.mainPos.x - this.lastPoint[0]) + (this.mainPos.y - this.lastPoint[1]) *
                            (this.mainPos.y - this.lastPoint[1]) + (this.mainPos.z - this.lastPoint[2]) * (this.mainPos.z - this.lastPoint[2]));
                    this.lastPoint[0] = this.mainPos.x;
                    this.lastPoint[1] = this.mainPos.y;
                    this.lastPoint[2] = this.mainPos.z;
                }

                deltaArcLength = this.segmentLengths[segment] - previousArcLength;
                error = deltaArcLength / this.segmentLengths[segment];
                previousArcLength = this.segmentLengths[segment];
                resolution *= 2;
            }
            this.totalLength += this.segmentLengths[segment];
        }

        // Running sum of normalized lengths: lengths 100, 300, 600 give 0.1, 0.4, 1.0.
        for (i = 0; i < this.pointCount; i++)
            if (i == 0)
                this.cumulativeLengths[i] = (this.segmentLengths[i] / this.totalLength);
            else
                this.cumulativeLengths[i] = this.cumulativeLengths[i - 1] + (this.segmentLengths[i] / this.totalLength);
    }

    /**
     * Each point's tangent is half the difference between its next and previous neighbours,
     * wrapping at both ends of the loop, for position, up, forward, width and height.
     */
    public final void computeTangents() {
        int index;

        if (pointCount > 1) {

            positionTangents[0] = 0.0f;
            positionTangents[1] = 0.0f;
            positionTangents[2] = 0.0f;

            positionTangents[(pointCount - 1) * 3] = 0.0f;
            positionTangents[((pointCount - 1) * 3) + 1] = 0.0f;
            positionTangents[((pointCount - 1) * 3) + 2] = 0.0f;

            for (int seg = 0; seg < pointCount; seg++) {
                if (seg == pointCount - 1)
                    startPoint = segments[0].position;
                else
                    startPoint = segments[seg + 1].position;

                if (seg == 0)
                    endPoint = segments[segments.length - 1].position;
                else
                    endPoint = segments[seg - 1].position;

                // Example: previous x 0 and next x 200 give an x tangent of 100.
                positionTangents[seg * 3] = 0.5f * (startPoint[0] - endPoint[0]);
                positionTangents[(seg * 3) + 1] = 0.5f * (startPoint[1] - endPoint[1]);
                positionTangents[(seg * 3) + 2] = 0.5f * (startPoint[2] - endPoint[2]);

                if (seg == pointCount - 1)
                    startPoint = segments[0].up;
                else
                    startPoint = segments[seg + 1].up;

                if (seg == 0)
                    endPoint = segments[segments.length - 1].up;
                else
                    endPoint = segments[seg - 1].up;

                upTangents[seg * 3] = 0.5f * (startPoint[0] - endPoint[0]);
                upTangents[(seg * 3) + 1] = 0.5f * (startPoint[1] - endPoint[1]);
                upTangents[(seg * 3) + 2] = 0.5f * (startPoint[2] - endPoint[2]);

                if (seg == pointCount - 1)
                    startPoint = segments[0].forward;
                else
                    startPoint = segments[seg + 1].forward;

                if (seg == 0)
                    endPoint = segments[segments.length - 1].forward;
                else
                    endPoint = segments[seg - 1].forward;

                forwardTangents[seg * 3] = 0.5f * (startPoint[0] - endPoint[0]);
                forwardTangents[(seg * 3) + 1] = 0.5f * (startPoint[1] - endPoint[1]);
                forwardTangents[(seg * 3) + 2] = 0.5f * (startPoint[2] - endPoint[2]);

                // Here curU and curV hold the next point's size and nextU and nextV the previous
                // point's, the reverse of their use in interpolate.
                if (seg == pointCount - 1) {
                    curU = segments[0].width;
                    curV = segments[0].height;
                } else {
                    curU = segments[seg + 1].width;
                    curV = segments[seg + 1].height;
                }

                if (seg == 0) {
                    nextU = segments[segments.length - 1].width;
                    nextV = segments[segments.length - 1].height;
                } else {
                    nextU = segments[seg - 1].width;
                    nextV = segments[seg - 1].height;
                }

                twistTangents[seg * 2] = 0.5f * ((curU) - (nextU));
                twistTangents[(seg * 2) + 1] = 0.5f * ((curV) - (nextV));
            }

            // Copies point 0's tangents to the extra entry at index pointCount, which interpolate
            // reads as the end tangent of the closing segment.
            index = pointCount * 3;
            positionTangents[index] = positionTangents[0];
            positionTangents[index + 1] = positionTangents[1];
            positionTangents[index + 2] = positionTangents[2];

            upTangents[index] = upTangents[0];
            upTangents[index + 1] = upTangents[1];
            upTangents[index + 2] = upTangents[2];

            forwardTangents[index] = forwardTangents[0];
            forwardTangents[index + 1] = forwardTangents[1];
            forwardTangents[index + 2] = forwardTangents[2];

            index = pointCount * 2;
            this.twistTangents[index] = twistTangents[0];
            this.twistTangents[index + 1] = twistTangents[1];
        }
    }
}
