/*
 * Moves a camera along a spline track over time. update advances a looping progress fraction at a
 * rate set by the track length. It samples the track twice: once for a position raised along the
 * track's up vector, and once for a point just ahead that sets the facing. From these it builds an
 * orthonormal basis and writes it, with the position, into the camera node. The track, progress,
 * camera and basis vectors are static, so all instances share them and the latest constructor's
 * arguments apply.
 */
package unnamed;

public final class CameraRig {

    public int heading;
    private static Vector3D origin = new Vector3D(0, 0, 0);
    private static Vector3D yAxis;
    private static Vector3D zAxis;
    private static Vector3D xAxis;
    private static SplineTrack track;
    private static float progress;
    private static CameraNode camera;

    public CameraRig(int nearClip, int farClip, int fov, int viewportWidth, int viewportHeight, SplineTrack track, CameraNode cam) {
        camera = cam;
        if (cam != null) {
            cam.setProjection(fov, nearClip, farClip);
        }
        this.track = track;
        progress = 0.0f;
        update(0L);
    }

    public final void update(long deltaTime) {
        if (track == null) {
            return;
        }
        // The divisor is length/10, so longer tracks take longer per lap. For a length of 100000
        // the divisor is 10000: a delta of 100 adds 0.01, and a full lap takes 10000 time units.
        progress += deltaTime / (track.getTotalLength() / 200000.0f * 20000.0f);
        if (progress > 1.0f) {
            progress -= 1.0f;
        }
        track.seek(progress, 31);
        heading = track.currentSpan;
        yAxis.set(track.mainUp);
        // 4096 stands for 1.0, so the scaled up vector >> 12 lifts the eye 300 units above the
        // track.
        origin.x = track.mainPos.x + ((track.mainUp.x * 300) >> 12);
        origin.y = track.mainPos.y + ((track.mainUp.y * 300) >> 12);
        origin.z = track.mainPos.z + ((track.mainUp.z * 300) >> 12);

        // The second sample, 0.02 further along, gives the look-ahead point. zAxis points from it
        // back to the eye because an M3G camera looks down its negative Z.
        track.seek(progress + 0.02f, 1);
        zAxis.set(origin.x - track.mainPos.x, origin.y - track.mainPos.y, origin.z - track.mainPos.z);
        zAxis.normalize();
        xAxis.set(yAxis);
        xAxis.crossAssign(zAxis);
        // Recomputing y from z and x makes the three axes mutually perpendicular before they are
        // normalized.
        yAxis = zAxis.cross(xAxis, yAxis);
        xAxis.normalize();
        yAxis.normalize();

        if (camera != null) {
            camera.setOrientation(xAxis, yAxis, zAxis);
            camera.setTranslation(origin);
        }
    }

    static {
        new Vector3D(0, 0, 0);
        yAxis = new Vector3D(0, 4096, 0);
        zAxis = new Vector3D(0, 0, 4096);
        xAxis = new Vector3D(4096, 0, 0);
    }
}
