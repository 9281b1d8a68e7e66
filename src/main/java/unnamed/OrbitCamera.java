/*
 * Moves a camera around a base point on a spline track in a periodic loop and keeps it oriented
 * away from a fixed reference point. setOrbit stores the base parameters and computes that
 * reference point. Each update then advances time within period and samples the track offset at a
 * height and angle that swing sinusoidally around the base. update needs world set, and setOrbit
 * called first so lastPos is meaningful. The world, renderer, radius and vectors are static and
 * shared by all instances.
 */
package unnamed;

public final class OrbitCamera {
    private static Vector3D cameraTarget = new Vector3D(0, 0, 0);
    private static Vector3D upVector = new Vector3D(0, 0, 4096);
    private static Vector3D sideVector = new Vector3D(0, 4096, 0);
    private static Vector3D forwardVector = new Vector3D(4096, 0, 0);
    private static Vector3D lastPos = new Vector3D(0, 0, 0);
    private static SplineTrack world;
    private static CameraNode renderer;
    private static float orbitRadius;
    private float orbitHeight;
    private int orbitAngleBase;
    private long elapsed;
    public long period = 5000;
    private int cameraHeight = 188;

    private static final double TWO_PI = 6.283185307179586;

    static {
        new Vector3D(0, 0, 0);
    }

    public OrbitCamera(int nearClip, int farClip, int fov, int cameraHeight, int angle, SplineTrack world, float radius, int shakeIntensity, CameraNode renderer) {
        OrbitCamera.renderer = renderer;

        if (OrbitCamera.renderer != null) {
            OrbitCamera.renderer.setProjection(fov, nearClip, farClip);
        }

        OrbitCamera.world = world;
        orbitRadius = radius;
        elapsed = 0;
        // The offset later passed as the third argument to getOffsetPosition is taken from
        // shakeIntensity.
        this.cameraHeight = shakeIntensity;
    }

    /** Compact constructor using defaults */
    public OrbitCamera(int cameraHeight, int angle, SplineTrack world, float radius, int shakeIntensity, CameraNode renderer) {
        OrbitCamera.renderer = renderer;

        if (OrbitCamera.renderer != null) {
            OrbitCamera.renderer.setProjection(1024, 10, 32767);
        }

        OrbitCamera.world = world;
        orbitRadius = radius;
        elapsed = 0;
        this.cameraHeight = shakeIntensity;
    }

    public final void setOrbitRadius(float radius) {
        orbitRadius = radius;
    }

    public final void setOrbit(float height, int angle, int shakeIntensity, int roll) {
        orbitHeight = height;
        orbitAngleBase = angle;
        this.cameraHeight = shakeIntensity;
        // lastPos stays fixed until setOrbit is called again, and every update orients the camera
        // relative to it.
        lastPos = world.getOffsetPosition(orbitHeight, orbitAngleBase, roll, lastPos);
    }

    public final void update(long dt) {
        elapsed += dt;

        // A single subtraction keeps elapsed within one period only while dt does not exceed
        // period.
        if (elapsed > period) {
            elapsed -= period;
        }

        // Height follows a sine and angle a cosine of the same phase. With period 5000 and elapsed
        // 1250, the height is the base plus radius/totalLength and the angle is the base.
        float curHeight = orbitHeight + (float)(Math.sin(TWO_PI * elapsed / period) * orbitRadius / world.getTotalLength());
        int curAngle = orbitAngleBase + (int)(Math.cos(TWO_PI * elapsed / period) * orbitRadius);

        cameraTarget = world.getOffsetPosition(curHeight, curAngle, cameraHeight, cameraTarget);
        sideVector.set(world.mainUp);
        // The axis points from lastPos to the new camera position. Cross products with the track
        // up vector complete an orthonormal basis.
        upVector.set(cameraTarget.x - lastPos.x, cameraTarget.y - lastPos.y, cameraTarget.z - lastPos.z);
        upVector.normalize();
        forwardVector.set(sideVector);
        forwardVector.crossAssign(upVector);
        sideVector = upVector.cross(forwardVector, sideVector);
        forwardVector.normalize();
        sideVector.normalize();

        if (renderer != null) {
            renderer.setOrientation(forwardVector, sideVector, upVector);
            renderer.setTranslation(cameraTarget);
        }
    }
}
