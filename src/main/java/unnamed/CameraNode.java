package unnamed;

/**
 * A point p lies behind plane i when p dot worldPlaneNormals[i] minus planeDistances[i] is
 * negative. Normals have length 4096.
 */
public abstract class CameraNode extends LeafNode {
  // clip plane normals in camera space: near, far, and four view pyramid sides
  public Vector3D[] planeNormals;
  // clip plane normals after the camera transform
  public Vector3D[] worldPlaneNormals;
  // plane offsets along the transformed normals
  public int[] planeDistances;

  // temporaries
  public static Vector3D scratchA = new Vector3D();
  public static Vector3D scratchB = new Vector3D();
  public static Vector3D scratchC = new Vector3D();

  // projection parameters
  public int fieldOfView;
  public int nearClip;
  public int farClip;
  public int viewportWidth;
  public int viewportHeight;
  public int focalX;
  public int focalY;

  public CameraNode(int width, int height, int fieldOfView, int nearClip, int farClip, String name) {
    this.planeNormals = new Vector3D[6];
    this.worldPlaneNormals = new Vector3D[6];
    // Must be filled here because transformPoints writes into existing vectors and never allocates
    // them.
    for (int i = this.worldPlaneNormals.length - 1; i >= 0; i--) {
      this.worldPlaneNormals[i] = new Vector3D();
    }
    this.planeDistances = new int[6];

    // The near normal points along -z because the camera looks down its negative z axis.
    // projectPoint and updateTransforms both rely on this.
    this.planeNormals[0] = new Vector3D(0, 0, -4096); // near
    this.planeNormals[1] = new Vector3D(0, 0, 4096); // far
    this.planeNormals[2] = new Vector3D();
    this.planeNormals[3] = new Vector3D();
    this.planeNormals[4] = new Vector3D();
    this.planeNormals[5] = new Vector3D();

    // Width and height must be set before setProjection, which divides by the height.
    this.viewportWidth = width;
    this.viewportHeight = height;
    this.setProjection(fieldOfView, nearClip, farClip);
  }

  public CameraNode(int width, int height) {
    this(width, height, 1024, 10, 8192, "<Camera>");
  }

  /**
   * Copies another camera's settings and clipping planes.
   */
  public CameraNode(CameraNode source) {
    super(source);
    this.fieldOfView = source.fieldOfView;
    this.nearClip = source.nearClip;
    this.farClip = source.farClip;

    // Each vector is copied separately, so the two cameras never share plane vectors.
    this.worldPlaneNormals = new Vector3D[source.worldPlaneNormals.length];
    this.planeNormals = new Vector3D[source.planeNormals.length];
    this.planeDistances = new int[source.planeDistances.length];
    for (int i = 0; i < source.worldPlaneNormals.length; i++) {
      this.worldPlaneNormals[i] = new Vector3D(source.worldPlaneNormals[i].x, source.worldPlaneNormals[i].y, source.worldPlaneNormals[i].z);
    }
    for (int i = 0; i < source.planeNormals.length; i++) {
      this.planeNormals[i] = new Vector3D(source.planeNormals[i].x, source.planeNormals[i].y, source.planeNormals[i].z);
    }
    System.arraycopy(source.planeDistances, 0, this.planeDistances, 0, source.planeDistances.length);

    this.focalX = source.focalX;
    this.focalY = source.focalY;
    this.viewportWidth = source.viewportWidth;
    this.viewportHeight = source.viewportHeight;
  }

  /**
   * Recomputes the world transform and the planes only when the transform changed or forced is
   * set. Both flags are cleared afterwards.
   */
  public final void updateTransforms(boolean forced) {
    if (super.transformChanged || forced) {
      if (super.parent != null) {
        this.worldTransform = super.parent.worldTransform.multiplyTo(super.transform, this.worldTransform);
      } else {
        this.worldTransform.copyFrom(super.transform);
      }

      // transform clip planes by the camera transform
      this.worldPlaneNormals = this.worldTransform.transformPoints(this.planeNormals, this.worldPlaneNormals);

      // scratchA, scratchB and scratchC are static and shared by every camera, so this must not
      // run for two cameras at the same time.
      this.scratchA = this.worldTransform.transformPoint(this.scratchA);
      // Column 2 is the camera's z axis in world space.
      this.scratchB = this.worldTransform.getColumn2(this.scratchB);
      this.scratchC.set(this.scratchB);

      // move along the direction to the near and far clip distances
      this.scratchB.scale(-this.nearClip);
      this.scratchC.scale(-this.farClip);

      // offset both by the transformed point
      this.scratchB.add(this.scratchA);
      this.scratchC.add(this.scratchA);

      // plane offsets: near and far planes through their points, side planes through the transformed point
      this.planeDistances[0] = this.scratchB.dot(this.worldPlaneNormals[0]);
      this.planeDistances[1] = this.scratchC.dot(this.worldPlaneNormals[1]);
      this.planeDistances[2] = this.scratchA.dot(this.worldPlaneNormals[2]);
      this.planeDistances[3] = this.scratchA.dot(this.worldPlaneNormals[3]);
      this.planeDistances[4] = this.scratchA.dot(this.worldPlaneNormals[4]);
      this.planeDistances[5] = this.scratchA.dot(this.worldPlaneNormals[5]);

      super.transformChanged = false;
      super.dirty = false;
    }
  }

  /**
   * Sets the field of view and clip distances and rebuilds the side planes and focal factors.
   */
  public void setProjection(int fieldOfView, int nearClip, int farClip) {
    this.fieldOfView = fieldOfView;
    this.nearClip = nearClip;
    this.farClip = farClip;

    // Half the field of view gives each side plane's angle from the view axis.
    int sin = MathUtil.sin(fieldOfView >> 1);
    int cos = MathUtil.cos(fieldOfView >> 1);

    // side planes of the view pyramid
    this.planeNormals[2].set(cos, 0, -sin); // left
    this.planeNormals[3].set(-cos, 0, -sin); // right
    this.planeNormals[4].set(0, -cos, -sin); // up
    this.planeNormals[5].set(0, cos, -sin); // down

    // This is sin over cos of the half angle in 12-bit fixed point, so equal sine and cosine give
    // 4096. A cosine of 0 divides by zero.
    this.focalX = ((sin << 12) / cos);
    // Scaled by width over height. For 240 x 320, (240 << 12) / 320 = 3072, so focalY = 0.75 x
    // focalX.
    this.focalY = (this.focalX * ((this.viewportWidth << 12) / this.viewportHeight)) >> 12;
  }

  public final void setFieldOfView(int fieldOfViewY) {
    this.setProjection(fieldOfViewY, this.nearClip, this.farClip);
  }

  /**
   * Projects the point to screen coordinates in place and returns whether it
   * falls inside the viewport.
   */
  public final boolean projectPoint(Vector3D point) {
    Vector3D pt;
    // The point is converted to camera space in place and stays modified even when false is
    // returned. A z above nearClip is behind the near plane.
    if ((pt = this.worldTransform.inverseTransformPoint(point)).z > this.nearClip) {
      return false;
    }

    int zx = (this.focalY * pt.z) >> 12;
    int zy = (this.focalX * pt.z) >> 12;
    // Guards the divisions below. zx or zy is 0 when z is 0 or when the product rounds down to 0.
    if (zx == 0 || zy == 0) return false;

    // Shifting by 11 instead of 12 scales the result to half the viewport, which is then offset to
    // the centre.
    pt.x = -(((pt.x << 11) / zx * this.viewportWidth) >> 12) + (this.viewportWidth >> 1);
    pt.y = (((pt.y << 11) / zy * this.viewportHeight) >> 12) + (this.viewportHeight >> 1);

    // A point exactly at x == width or y == height counts as outside.
    if (pt.x < 0 || pt.y < 0 || pt.x >= this.viewportWidth || pt.y >= this.viewportHeight) {
      return false;
    }

    return true;
  }

  /**
   * Finds the level of visibility for the given volume:
   * 0 outside, 1 crossing a plane, 2 inside.
   */
  public final byte cullLevel(CullVolume volume) {
    int d;
    byte level = 2;
    // Returns 0 as soon as one plane has the volume fully behind it. A volume crossing one plane
    // and inside the others stays at 1.
    for (int i = 5; i >= 0; i--) {
      if ((d = volume.center.dot(this.worldPlaneNormals[i]) - this.planeDistances[i]) < -volume.radius) {
        // the volume lies fully behind this plane
        return 0;
      }
      if (MathUtil.abs(d) < volume.radius) {
        // the volume crosses this plane: partly visible, unless a later plane has it fully behind
        level = 1;
      }
    }

    return level;
  }

  public final void render(CameraNode lastCamera, SceneTraverser view) {}

  public final void submit(CameraNode lastCamera, SceneTraverser view) {}

  public abstract void updateState();

  /**
   * Gets a perspective camera.
   */
  public static final CameraNode createCamera(int width, int height) {
    return new PerspectiveCamera(width, height);
  }
}
