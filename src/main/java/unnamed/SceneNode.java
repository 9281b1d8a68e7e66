package unnamed;

public abstract class SceneNode {

    public NodeGroup parent = null;
    public SceneNode sibling;
    public boolean visible;
    public boolean transformChanged;
    public boolean dirty;
    public Transform2 transform;
    public Transform2 inverseTransform;
    public CullVolume boundingVolume;

    public SceneNode() {
        visible = true;
        transform = new Transform2();
        inverseTransform = new Transform2();
        boundingVolume = new CullVolume();
        transformChanged = true;
        dirty = true;

    }

    public SceneNode(SceneNode copyFrom) {
        visible = copyFrom.visible;
        transform = new Transform2(copyFrom.transform);
        inverseTransform = new Transform2(copyFrom.inverseTransform);
        boundingVolume = new CullVolume(copyFrom.boundingVolume);
        transformChanged = true;
        dirty = true;
    }

    public abstract void render(Camera2 camera, SceneTraverser traverser);

    public abstract void submit(Camera2 camera, SceneTraverser traverser);

    public abstract void setVisible(boolean visible);

    public abstract SceneNode copy();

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

    public final Vector3D toWorld(Vector3D result) {
        return inverseTransform.getTranslation(result);
    }

    public final Vector3D toLocal(Vector3D result) {
        return inverseTransform.getColumn2(result);
    }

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

    public final void setTransform2(Transform2 sourceTransform) {
        transform.copyFrom(sourceTransform);
        transformChanged = true;
        markDirty();
    }

    public void onAttach() {
    }

    public void onEvent(byte b) {
    }

    public boolean isDone() {
        return false;
    }

    public final void setMatrix(int[] ptr) {
        inverseTransform.toIntArray(ptr);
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

    public final void setScale(int scaleX, int scaleY, int scaleZ) {
        transform.setRotation(scaleX, scaleY, scaleZ);
        transformChanged = true;
        markDirty();
    }

    public final void setPivot(int pivotX, int pivotY, int pivotZ) {
        transform.setScale(pivotX, pivotY, pivotZ);
        transformChanged = true;
        markDirty();
    }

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
