/*
 * Leaf scene node that rebuilds its world transform from its parent's on demand and refits its
 * bounding sphere to the world scale; it also writes indented lines for a text dump.
 */
package unnamed;

public abstract class LeafNode extends SceneNode {
  /**
   * Shared by every leaf node as scratch space for the scale, created by whichever constructor
   * runs first.
   */
  private static Vector3D tmpVector;
  public int boundingRadius = 0;

  public LeafNode() {
    if (tmpVector == null) {
      tmpVector = new Vector3D();
    }
  }

  public LeafNode(LeafNode source) {
    super(source);
    this.boundingRadius = source.boundingRadius;
    if (tmpVector == null) {
      tmpVector = new Vector3D();
    }
  }

  public void updateTransforms(boolean forced) {
    if (super.transformChanged || forced) {
      if (super.parent != null) {
        this.worldTransform = super.parent.worldTransform.multiplyTo(super.transform, this.worldTransform);
      } else {
        this.worldTransform.copyFrom(super.transform);
      }

      tmpVector = this.worldTransform.getScale(tmpVector);

      // Uses the largest absolute axis scale, so the sphere still encloses the object under uneven
      // scaling; with scale (4096, 8192, 2048) and boundingRadius 100 the radius is 8192 * 100 >>
      // 12 = 200.
      int radius = (Math.max(Math.max(Math.abs(tmpVector.x), Math.abs(tmpVector.y)), Math.abs(tmpVector.z))
          * this.boundingRadius) >> 12;
      this.boundingVolume.setBounds(this.worldTransform.tx, this.worldTransform.ty, this.worldTransform.tz, radius);
      super.transformChanged = false;
      super.dirty = false;
    }
  }

  /**
   * Adds two spaces per depth level and then a newline, so depth 0 returns out plus only the
   * newline.
   */
  public final String describe(String out, int depth) {
    int i = 0;
    for (; i < depth; i++) out += "  ";
    return out + "\n";
  }
}
