package unnamed;

public abstract class CameraBase extends SceneNode {
  private static Vector3D tmpVector;
  public int scaleFactor = 0;

  public CameraBase() {
    if (tmpVector == null) {
      tmpVector = new Vector3D();
    }
  }

  public CameraBase(CameraBase source) {
    super(source);
    this.scaleFactor = source.scaleFactor;
    if (tmpVector == null) {
      tmpVector = new Vector3D();
    }
  }

  public void setVisible(boolean forced) {
    if (super.transformChanged || forced) {
      if (super.parent != null) {
        this.inverseTransform = super.parent.inverseTransform.multiplyTo(super.transform, this.inverseTransform);
      } else {
        this.inverseTransform.copyFrom(super.transform);
      }

      tmpVector = this.inverseTransform.getScale(tmpVector);

      int radius = (Math.max(Math.max(Math.abs(tmpVector.x), Math.abs(tmpVector.y)), Math.abs(tmpVector.z))
          * this.scaleFactor) >> 12;
      this.boundingVolume.setBounds(this.inverseTransform.tx, this.inverseTransform.ty, this.inverseTransform.tz, radius);
      super.transformChanged = false;
      super.dirty = false;
    }
  }

  public final String describe(String out, int depth) {
    int i = 0;
    for (; i < depth; i++) out += "  ";
    return out + "\n";
  }
}
