/*
 * Base of all scene-graph nodes. Each holds a local transform, a world transform and a bounding
 * volume, plus parent and sibling links. Every setter that changes the local transform sets
 * transformChanged and calls markDirty, which flags this node and each ancestor. A later
 * updateTransforms pass can then find the changed subtrees. Subclasses supply rendering,
 * submission, transform update, copying and description, and the animation hooks default to doing
 * nothing.
 */
package unnamed;

public abstract class SceneNode {

    /**
     * parent stays null for a root. sibling links nodes that share a parent.
     */
    public NodeGroup parent = null;
    public SceneNode sibling;
    public boolean visible;
    public boolean transformChanged;
    public boolean dirty;
    public FixedTransform transform;
    public FixedTransform worldTransform;
    public CullVolume boundingVolume;

    public SceneNode() {
        visible = true;
        transform = new FixedTransform();
        worldTransform = new FixedTransform();
        boundingVolume = new CullVolume();
        transformChanged = true;
        dirty = true;

    }

    /**
     * The copy gets its own transforms and bounding volume; its parent and sibling start null.
     */
    public SceneNode(SceneNode copyFrom) {
        visible = copyFrom.visible;
        transform = new FixedTransform(copyFrom.transform);
        worldTransform = new FixedTransform(copyFrom.worldTransform);
        boundingVolume = new CullVolume(copyFrom.boundingVolume);
        transformChanged = true;
        dirty = true;
    }

    public abstract void render(CameraNode camera, SceneTraverser traverser);

    public abstract void submit(CameraNode camera, SceneTraverser traverser);

    public abstract void updateTransforms(boolean visible);

    public abstract SceneNode copy();

    /**
     * Walks up the parent chain, so the cost grows with the node's depth.
     */
    public final void markDirty() {
        dirty = true;
        if (parent != null) {
            parent.markDirty();
        }
    }

    @Override
    public final String toString() {
        return describe("", 0);
    }

    public abstract String describe(String prefix, int depth);

    public final void setPosition(int x, int y, int z) {
        transform.setTranslation(x, y, z);
        transformChanged = true;
        markDirty();
    }

    public final void setTranslation(Vector3D v) {
        transform.setTranslation(v);
        transformChanged = true;
        markDirty();
    }

    /**
     * Reads the world transform, which is only as current as the last updateTransforms pass.
     */
    public final Vector3D toWorld(Vector3D result) {
        return worldTransform.getTranslation(result);
    }

    public final Vector3D getWorldAxisZ(Vector3D result) {
        return worldTransform.getColumn2(result);
    }

    /**
     * The getPos methods read the local translation, not the world position.
     */
    public final int getPosX() {
        return transform.tx;
    }

    public final int getPosY() {
        return transform.ty;
    }

    public final int getPosZ() {
        return transform.tz;
    }

    public final Vector3D getColumn1() {
        return transform.getColumn1();
    }

    public final void setTransform2(FixedTransform sourceTransform) {
        transform.copyFrom(sourceTransform);
        transformChanged = true;
        markDirty();
    }

    public void stopAnimation() {
    }

    public void startAnimation(byte b) {
    }

    public boolean isAnimating() {
        return false;
    }

    public final void getWorldMatrix(int[] ptr) {
        worldTransform.toIntArray(ptr);
    }

    public final void setOrientation(Vector3D rightVector, Vector3D upVector, Vector3D frontVector) {
        transform.setColumns(rightVector, upVector, frontVector);
        transformChanged = true;
        markDirty();
    }

    public final void setRotation(int angleX, int angleY, int angleZ) {
        transform.rotate(angleX, angleY, angleZ);
        transformChanged = true;
        markDirty();
    }

    public final Vector3D getRotated(Vector3D result) {
        return transform.getColumn0(result);
    }

    /**
     * Passes the three values straight to FixedTransform.setRotation.
     */
    public final void setAngles(int scaleX, int scaleY, int scaleZ) {
        transform.setRotation(scaleX, scaleY, scaleZ);
        transformChanged = true;
        markDirty();
    }

    /**
     * Passes the three values straight to FixedTransform.setScale.
     */
    public final void setScaling(int pivotX, int pivotY, int pivotZ) {
        transform.setScale(pivotX, pivotY, pivotZ);
        transformChanged = true;
        markDirty();
    }

    /**
     * getRotX, getRotY and getRotZ return the local matrix's first column (m00, m10, m20), the
     * same values getRotated copies out.
     */
    public final int getRotX() {
        return transform.m00;
    }

    public final int getRotY() {
        return transform.m10;
    }

    public final int getRotZ() {
        return transform.m20;
    }
}
