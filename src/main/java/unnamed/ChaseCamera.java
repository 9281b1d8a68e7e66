/*
 * Places a chase camera behind a moving model along a spline track and aims it. updateCamera
 * computes the camera position and a look point from the track frame at trackPos and the model's
 * position and Z axis. render then builds an orthonormal basis from those and hands it to the
 * renderer. Nearly all state is static, so every instance shares one camera. The smoothing in
 * updateCamera uses the frameTime stored by the previous render call.
 */
package unnamed;

public final class ChaseCamera {
    private static Vector3D origin      = new Vector3D(0, 0, 0);
    private static Vector3D eyePosition = new Vector3D(0, 0, 0);
    private static Vector3D forwardVector = new Vector3D(0, 0, 0);
    private static Vector3D upVector = new Vector3D(0, 0, 4096);
    private static Vector3D sideVector = new Vector3D(0, 4096, 0);
    private static Vector3D offsetVector = new Vector3D(4096, 0, 0);
    private static SplineTrack world;
    private static CameraNode renderer;
    private static int followDistance;
    private static int steering;
    public int cameraHeight = 188;
    private static ModelSprite engine;
    private static FixedTransform transform = new FixedTransform();
    private static Vector3D velocity = new Vector3D(0, 0, 0);
    private static float zoom;
    public static float maxSpeed;
    private static long frameTime;
    private static float wobblePhase;

    public ChaseCamera(int nearClip, int farClip, SplineTrack world, int followDistance, int cameraHeight, ModelSprite engine, CameraNode renderer) {
        ChaseCamera.renderer = renderer;
        ChaseCamera.engine = engine;

        if (ChaseCamera.renderer != null) {
            // The projection uses fixed values rather than the constructor's clip arguments.
            ChaseCamera.renderer.setProjection(619, 10, 20000);
        }

        ChaseCamera.world = world;
        ChaseCamera.followDistance = followDistance;

        this.cameraHeight = cameraHeight;
        // This call needs world, engine and the other statics already set, which is why it comes
        // after them.
        updateCamera(0, 0, 0, 0, 0, 0, false);
        steering = 0;
        zoom = 0;
    }

    public final void setFieldOfView(int layer) {
        if (renderer != null) {
            ChaseCamera.renderer.setFieldOfView(layer);
        }
    }

    public final void setFollowDistance(int followDistance) {
        ChaseCamera.followDistance = followDistance;
    }

    public final void updateCamera(float trackPos, int steerAngle, float cameraAngle, int vertAngle, float leanFactor, float bankAngle, boolean instantSteer) {
        world.seek(trackPos, 31);
        sideVector.set(world.mainUp);

        if (instantSteer) {
            steering = steerAngle;
        } else {
            // Every branch moves steering half the remaining gap toward steerAngle. Starting from
            // 0, a target of 10 gives 5, then 7, then 8. A target of -10 gives -5, because (0 -
            // -10) >> 1 is 5.
            if (steerAngle > 0) {
                if (steerAngle > steering) {
                    steering += (steerAngle - steering) >> 1;
                } else {
                    steering -= (steering - steerAngle) >> 1;
                }
            } else {
                if (steerAngle > steering) {
                    steering -= (steering - steerAngle) >> 1;
                } else {
                    steering -= (steering - steerAngle) >> 1;
                }
            }
        }

        // The spline's side, up and forward axes plus its position form the frame that carries
        // origin from track-local to world space.
        transform.setColumns(world.mainSide, world.mainUp, world.mainForward);
        transform.setTranslation(world.mainPos);

        origin.x = steering;
        // keep the camera within 90% of half the track width
        if (origin.x > (world.mainScale >> 1) * 0.9F) {
            origin.x = (int)((world.mainScale >> 1) * 0.9F);
        }
        if (origin.x < -(world.mainScale >> 1) * 0.9F) {
            origin.x = (int)(-(world.mainScale >> 1) * 0.9F);
        }

        origin.y = cameraHeight;
        // Eases wobblePhase toward cameraAngle; with frameTime 75 it closes a tenth of the gap per
        // call.
        wobblePhase += ((cameraAngle - wobblePhase) * frameTime * 0.0013333333F);
        // The factor runs from 0.5 at wobblePhase 0 to 1 at wobblePhase equal to maxSpeed,
        // stretching the follow distance with speed.
        float wobble = 0.5F + 0.5F * wobblePhase / maxSpeed;

        origin.z = (int)(wobble * followDistance);
        origin = transform.transformPoint(origin);

        // zoom eases toward the negated model roll at a rate proportional to frameTime.
        zoom -= (zoom - -1.0F * engine.roll) * frameTime * 0.0025F;
        velocity = engine.getWorldAxisZ(velocity);

        // The look point is the model position, shifted along its Z axis (4096 is divided out) by
        // zoom/4 scaled by cameraAngle/maxSpeed, plus a small lift along the track up axis.
        eyePosition.x = engine.getPosX() + (int)((velocity.x / 4096.0F) * (zoom / 4.0F) * cameraAngle / maxSpeed) + (int)(0.015F * world.mainUp.x);
        eyePosition.y = engine.getPosY() + (int)((velocity.y / 4096.0F) * (zoom / 4.0F) * cameraAngle / maxSpeed) + (int)(0.015F * world.mainUp.y);
        eyePosition.z = engine.getPosZ() + (int)((velocity.z / 4096.0F) * (zoom / 4.0F) * cameraAngle / maxSpeed) + (int)(0.015F * world.mainUp.z);
    }

    public final void render(long time) {
        // This frameTime is only used by the next updateCamera call.
        frameTime = time;

        forwardVector.set(origin.x, origin.y, origin.z);
        // This is the direction from the look point to the camera. Crossing it with the stored
        // track-up reference, and crossing again, gives two axes perpendicular to it and to each
        // other.
        upVector.set(origin.x - eyePosition.x, origin.y - eyePosition.y, origin.z - eyePosition.z);
        upVector.normalize();
        offsetVector.set(sideVector);
        offsetVector.crossAssign(upVector);
        sideVector = upVector.cross(offsetVector, sideVector);
        offsetVector.normalize();
        sideVector.normalize();

        if (renderer != null) {
            renderer.setOrientation(offsetVector, sideVector, upVector);
            renderer.setTranslation(forwardVector);
        }
    }
}
