/*
 * Loads an M3G model from a scrambled resource, sorts its top-level nodes into an opaque list and
 * a blended list, and renders them with keyframe animation. loadModel walks the loaded roots,
 * moves the Mesh children of groups without animation out as separate nodes, passes each kept node
 * to addNode, and records the longest keyframe duration as animLength. tick turns a running clock
 * value into the current frame. drawOpaque and drawBlended animate each node to that frame and
 * render it with the object's model-view transform. attach replaces textures and render states.
 * Copies share the node arrays, and all instances share the static scratch transform and render
 * states.
 */
package unnamed;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.KeyframeSequence;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.Transformable;
import javax.microedition.m3g.World;

public final class AnimatedMesh extends GameObject {
    
    /**
     * Longest keyframe sequence duration found in the model; 0 means nothing is animated, which
     * keeps playing false and makes the draw methods skip animate.
     */
    private int animLength;
    
    private int startFrame;
    
    private int endFrame;
    
    private int frame;
    
    private boolean playing;
    
    /**
     * 2 makes tick wrap back toward startFrame after endFrame; any other value stops at endFrame.
     */
    private byte playMode;
    
    /**
     * Clock value that matches startFrame; -1 means the next tick anchors it to the value it
     * receives.
     */
    private long startTime;
    
    /**
     * Top-level nodes drawn by drawOpaque; null when none were added or loading failed.
     */
    private Node[] opaqueNodes;
    
    /**
     * Nodes in which some submesh's material has specular colour 65280; drawn by drawBlended and
     * given blendMode by attach.
     */
    private Node[] blendedNodes;
    
    /**
     * Scratch objects reused by every draw call to turn modelViewTransform into an M3G Transform
     * without allocating.
     */
    private static Transform tmpTransform = new Transform();
    
    private static float[] tmpMatrix = new float[16];
    
    private static PolygonMode normalPolygonMode;
    
    private static PolygonMode highlightPolygonMode;
    
    /**
     * Alpha blending with depth testing but no depth writes, so blended surfaces are hidden by
     * nearer geometry already in the depth buffer but never hide what is drawn after them.
     */
    private static CompositingMode blendMode;

    /**
     * initStates runs first so the shared render states exist before any attach; boundingRadius
     * takes the scale argument directly.
     */
    public AnimatedMesh(String filename, int scale) {
        initStates();
        loadModel(filename);
        super.boundingRadius = scale;
    }

    /**
     * Copies references to both node arrays, so this instance renders the same scene-graph objects
     * as src; the animation state and flags are copied as values.
     */
    public AnimatedMesh(AnimatedMesh src) {
        initStates();
        super.boundingRadius = src.boundingRadius;
        opaqueNodes = src.opaqueNodes;
        blendedNodes = src.blendedNodes;
        super.priority = src.priority;
        super.visible = src.visible;
        animLength = src.animLength;
        startFrame = src.startFrame;
        endFrame = src.endFrame;
        frame = src.frame;
        startTime = src.startTime;
        playing = src.playing;
        playMode = src.playMode;
    }

    /**
     * Creates each shared render state the first time any instance is built; later calls find the
     * fields non-null and do nothing.
     */
    private void initStates() {
        if (normalPolygonMode == null) {
            AnimatedMesh.normalPolygonMode = new PolygonMode();
            AnimatedMesh.normalPolygonMode.setCulling(PolygonMode.CULL_BACK);
            AnimatedMesh.normalPolygonMode.setShading(PolygonMode.SHADE_FLAT);
        }
        if (highlightPolygonMode == null) {
            AnimatedMesh.highlightPolygonMode = new PolygonMode();
            AnimatedMesh.highlightPolygonMode.setCulling(PolygonMode.CULL_NONE);
            AnimatedMesh.highlightPolygonMode.setShading(PolygonMode.SHADE_FLAT);
        }
        if (blendMode == null) {
            AnimatedMesh.blendMode = new CompositingMode();
            AnimatedMesh.blendMode.setBlending(CompositingMode.ALPHA);
            AnimatedMesh.blendMode.setDepthTestEnable(true);
            AnimatedMesh.blendMode.setDepthWriteEnable(false);
        }
    }

    /**
     * Fills the node arrays from the given name plus .m3g. Any exception, including a missing or
     * unreadable resource, nulls both arrays so the draw methods render nothing.
     */
    private void loadModel(String resourceName) {
        try {
            Object3D[] roots = Loader.load(ImageUtil.loadEncryptedBytes(resourceName + ".m3g"), 0);
            for (int i = 0; i < roots.length; i++) {
                if (roots[i] instanceof World) {
                    // Only Group and Mesh children of a World are kept; other node types are
                    // skipped.
                    for (int j = 0; j < ((World) roots[i]).getChildCount(); j++) {
                        Node child = ((World) roots[i]).getChild(j);
                        int maxDuration = findMaxDuration(child, 0);
                        if (child instanceof Group) {
                            if (maxDuration == 0) {
                                // static group: move its meshes out, keeping their composite transform
                                for (int k = 0; k < ((Group) child).getChildCount(); k++) {
                                    Node meshNode = ((Group) child).getChild(k);
                                    if (meshNode instanceof Mesh) {
                                        Transform composite = new Transform();
                                        ((Transformable) meshNode).getCompositeTransform(composite);
                                        ((Group) child).removeChild(meshNode);
                                        ((Transformable) meshNode).setTransform(composite);
                                        addNode(meshNode);
                                        // removeChild shifts the later children down one place, so
                                        // the index steps back to visit the child now at k.
                                        k--;
                                    }
                                }
                            } else {
                                // An animated group is kept whole so animate can drive its
                                // children; animLength grows to the largest duration seen across
                                // all kept nodes.
                                addNode(child);
                                animLength = animLength < maxDuration ? maxDuration : animLength;
                            }
                        } else if (child instanceof Mesh) {
                            addNode(child);
                            animLength = animLength < maxDuration ? maxDuration : animLength;
                        }
                    }
                } else if (roots[i] instanceof Group) {
                    // A top-level Group outside a World is handled like a group child of a World:
                    // its meshes are moved out when it is static, and it is kept whole when
                    // animated.
                    int maxDuration = findMaxDuration((Group) roots[i], 0);
                    if (maxDuration == 0) {
                        for (int j = 0; j < ((Group) roots[i]).getChildCount(); j++) {
                            Node child = ((Group) roots[i]).getChild(j);
                            if (child instanceof Mesh) {
                                Transform composite = new Transform();
                                ((Transformable) child).getCompositeTransform(composite);
                                ((Group) roots[i]).removeChild(child);
                                ((Transformable) child).setTransform(composite);
                                addNode(child);
                                // Compensates for the shift caused by removeChild, as in the World
                                // branch.
                                j--;
                            }
                        }
                    } else {
                        addNode((Group) roots[i]);
                        animLength = animLength < maxDuration ? maxDuration : animLength;
                    }
                }
            }
            // With animation present, playback loops over the whole range, and startTime -1 lets
            // the first tick fix the clock origin. Example: a longest duration of 640 plays frames
            // 0 to 640, taking 640 * 32 = 20480 clock units per pass.
            if (animLength != 0) {
                startFrame = 0;
                endFrame = animLength;
                frame = 0;
                startTime = -1L;
                playing = true;
                playMode = 2;
            }
            return;
        } catch (Exception exc) {
            opaqueNodes = null;
            blendedNodes = null;
        }
    }

    /**
     * Appends the node to one of the two lists, growing the array by one each time; a node with
     * any highlighted submesh goes wholly to blendedNodes.
     */
    private void addNode(Node data) {
        if (hasHighlightedMaterial(data)) {
            if (blendedNodes == null) {
                blendedNodes = new Node[1];
                blendedNodes[0] = data;
            } else {
                Node[] newArray = new Node[blendedNodes.length + 1];
                System.arraycopy(blendedNodes, 0, newArray, 0, blendedNodes.length);
                newArray[blendedNodes.length] = data;
                blendedNodes = newArray;
            }
        } else if (opaqueNodes == null) {
            opaqueNodes = new Node[1];
            opaqueNodes[0] = data;
        } else {
            Node[] newArray = new Node[opaqueNodes.length + 1];
            System.arraycopy(opaqueNodes, 0, newArray, 0, opaqueNodes.length);
            newArray[opaqueNodes.length] = data;
            opaqueNodes = newArray;
        }
    }

    // a pure green diffuse material marks nodes drawn with blending
    private boolean hasHighlightedMaterial(Node data) {
        // Checks a Mesh's submeshes, or for a Group only the submeshes of its direct Mesh
        // children; nested groups are not searched. The test compares the specular colour against
        // 65280, and submeshes without a Material never match.
        if (data instanceof Group) {
            for (int i = 0; i < ((Group) data).getChildCount(); i++) {
                Node child = ((Group) data).getChild(i);
                if (child instanceof Mesh) {
                    for (int j = 0; j < ((Mesh) child).getSubmeshCount(); j++) {
                        Appearance app = ((Mesh) child).getAppearance(j);
                        Material matInfo = app.getMaterial();
                        if (matInfo != null && matInfo.getColor(Material.SPECULAR) == 65280) {
                            return true;
                        }
                    }
                }
            }
        } else if (data instanceof Mesh) {
            for (int i = 0; i < ((Mesh) data).getSubmeshCount(); i++) {
                Appearance app = ((Mesh) data).getAppearance(i);
                Material matInfo = app.getMaterial();
                if (matInfo != null && matInfo.getColor(Material.SPECULAR) == 65280) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the larger of maxDuration and every keyframe duration on the node, its children and,
     * by recursion, deeper groups; a tree without animation tracks returns the value passed in,
     * which is 0 from the callers.
     */
    private int findMaxDuration(Node node, int maxDuration) {
        for (int i = 0; i < node.getAnimationTrackCount(); i++) {
            KeyframeSequence animSeq = node.getAnimationTrack(i).getKeyframeSequence();
            if (animSeq.getDuration() > maxDuration) {
                maxDuration = animSeq.getDuration();
            }
        }
        if (node instanceof Group) {
            for (int i = 0; i < ((Group) node).getChildCount(); i++) {
                Object3D child = ((Group) node).getChild(i);
                for (int j = 0; j < child.getAnimationTrackCount(); j++) {
                    KeyframeSequence animSeq = child.getAnimationTrack(j).getKeyframeSequence();
                    if (animSeq.getDuration() > maxDuration) {
                        maxDuration = animSeq.getDuration();
                    }
                }
                // The recursive call checks this child group's own tracks again, which cannot
                // change the maximum, then moves on to its children.
                if (child instanceof Group) {
                    maxDuration = findMaxDuration((Group) child, maxDuration);
                }
            }
        }
        return maxDuration;
    }

    /**
     * Renders every opaque node at the current frame; when animLength is 0 the animate call is
     * skipped and the nodes are drawn as loaded.
     */
    public final void drawOpaque() {
        if (opaqueNodes != null) {
            // modelViewTransform is copied out through the 16-float scratch array into the M3G
            // Transform that render takes.
            super.modelViewTransform.toFloatArray(tmpMatrix);
            tmpTransform.set(tmpMatrix);
            if (animLength > 0) {
                // Animating right before each render matters because copies share these nodes: the
                // last animate call before render decides the pose that gets drawn.
                for (int i = 0; i < opaqueNodes.length; i++) {
                    ((Object3D) opaqueNodes[i]).animate(frame);
                    Graphics3DRenderer.graphics3D.render(opaqueNodes[i], tmpTransform);
                }
            } else {
                for (int i = 0; i < opaqueNodes.length; i++) {
                    Graphics3DRenderer.graphics3D.render(opaqueNodes[i], tmpTransform);
                }
            }
        }
    }

    /**
     * Same steps as drawOpaque for the blended list, whose appearances get blendMode from attach.
     */
    public final void drawBlended() {
        if (blendedNodes != null) {
            super.modelViewTransform.toFloatArray(tmpMatrix);
            tmpTransform.set(tmpMatrix);
            if (animLength > 0) {
                for (int i = 0; i < blendedNodes.length; i++) {
                    ((Object3D) blendedNodes[i]).animate(frame);
                    Graphics3DRenderer.graphics3D.render(blendedNodes[i], tmpTransform);
                }
            } else {
                for (int i = 0; i < blendedNodes.length; i++) {
                    Graphics3DRenderer.graphics3D.render(blendedNodes[i], tmpTransform);
                }
            }
        }
    }

    /**
     * deltaTime is used as a running clock rather than as a difference: the first call after a
     * reset stores it, and frame is derived from the time elapsed since then. Example with
     * startFrame 0 and endFrame 100: 3520 units after the start gives 3520 >> 5 = 110, which is
     * past the end. Looping gives 110 - 100 * (110 / 100) = 10 and moves startTime back by 10 * 32
     * = 320 units, so later ticks continue from frame 10.
     */
    public final void tick(long deltaTime) {
        if (playing) {
            if (startTime == -1L) {
                startTime = deltaTime;
            }
            // one frame per 32 time units
            frame = startFrame + (int) ((deltaTime - startTime) >> 5);
            if (frame > endFrame) {
                if (playMode == 2) {
                    frame -= (endFrame - startFrame) * ((frame) / (endFrame - startFrame));
                    startTime = deltaTime - ((frame - startFrame) * 32);
                } else {
                    playing = false;
                    frame = endFrame;
                    startTime = -1L;
                }
            }
        }
    }

    /**
     * Restarts timing from the next tick; playback only begins if the model has animation.
     * startFrame and endFrame keep the values set by loading.
     */
    public final void startAnimation(byte playMode) {
        this.playMode = playMode;
        startTime = -1L;
        playing = animLength > 0;
    }

    public final void stopAnimation() {
        playing = false;
    }

    public final boolean isAnimating() {
        return playing;
    }

    /**
     * The copy shares nodes with this instance through the copy constructor.
     */
    public final SceneNode copy() {
        return new AnimatedMesh(this);
    }

    /**
     * ds must be a TextureArray, since the cast fails otherwise. Opaque nodes get the normal
     * states and blended nodes get the highlight states.
     */
    public final void attach(TextureSet ds) {
        if (opaqueNodes != null) {
            for (int i = 0; i < opaqueNodes.length; i++) {
                applyTexturesTo(opaqueNodes[i], ((TextureArray) ds).textures, false);
            }
        }
        if (blendedNodes != null) {
            for (int i = 0; i < blendedNodes.length; i++) {
                applyTexturesTo(blendedNodes[i], ((TextureArray) ds).textures, true);
            }
        }
    }

    /**
     * Walks Groups recursively. For each Mesh submesh it sets the compositing and polygon modes,
     * removes the Material, and replaces texture unit 0 if it already held a texture. The Mesh
     * user ID picks the texture, and an ID at or past the end of the array falls back to
     * textures[0]. Example: ID 3 with two textures uses textures[0].
     */
    private void applyTexturesTo(Node data, Texture2D[] textures, boolean isHighlighted) {
        if (data instanceof Mesh) {
            int id = ((Mesh) data).getUserID();
            for (int i = 0; i < ((Mesh) data).getSubmeshCount(); i++) {
                Appearance app = ((Mesh) data).getAppearance(i);
                if (isHighlighted) {
                    app.setCompositingMode(blendMode);
                    app.setPolygonMode(highlightPolygonMode);
                } else {
                    // A null compositing mode leaves the appearance on M3G's default compositing.
                    app.setCompositingMode(null);
                    app.setPolygonMode(normalPolygonMode);
                }
                // Without a Material, M3G draws the submesh with lighting disabled.
                app.setMaterial(null);
                if (app.getTexture(0) != null && textures != null) {
                    if (id < textures.length) {
                        app.setTexture(0, textures[id]);
                    } else {
                        app.setTexture(0, textures[0]);
                    }
                }
                ((Mesh) data).setAppearance(i, app);
            }
        } else if (data instanceof Group) {
            for (int i = 0; i < ((Group) data).getChildCount(); i++) {
                applyTexturesTo(((Group) data).getChild(i), textures, isHighlighted);
            }
        }
    }

    /**
     * Drops only this instance's references; copies that share the arrays keep theirs.
     */
    public final void release() {
        opaqueNodes = null;
        blendedNodes = null;
    }
}
