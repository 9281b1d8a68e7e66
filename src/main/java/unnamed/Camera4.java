package unnamed;

public final class Camera4 {
    private static Vector3D origin      = new Vector3D(0, 0, 0);
    private static Vector3D eyePosition = new Vector3D(0, 0, 0);
    private static Vector3D forwardVector = new Vector3D(0, 0, 0);
    private static Vector3D upVector = new Vector3D(0, 0, 4096);
    private static Vector3D sideVector = new Vector3D(0, 4096, 0);
    private static Vector3D offsetVector = new Vector3D(4096, 0, 0);
    private static SplineTrack world;
    private static Camera2 renderer;
    private static int viewAngle;
    private static int steering;
    public int cameraHeight = 188;
    private static ModelSprite engine;
    private static Transform2 transform = new Transform2();
    private static Vector3D velocity = new Vector3D(0, 0, 0);
    private static float zoom;
    public static float maxWobble;
    private static long frameTime;
    private static float wobblePhase;

    public Camera4(int nearClip, int farClip, SplineTrack world, int viewAngle, int cameraHeight, ModelSprite engine, Camera2 renderer) {
        Camera4.renderer = renderer;
        Camera4.engine = engine;

        if (Camera4.renderer != null) {
            Camera4.renderer.setProjection(619, 10, 20000);
        }

        Camera4.world = world;
        Camera4.viewAngle = viewAngle;

        this.cameraHeight = cameraHeight;
        updateCamera(0, 0, 0, 0, 0, 0, false);
        steering = 0;
        zoom = 0;
    }

    public final void setLayer(int layer) {
        if (renderer != null) {
            Camera4.renderer.setFieldOfView(layer);
        }
    }

    public final void setViewAngle(int viewAngle) {
        Camera4.viewAngle = viewAngle;
    }

    public final void updateCamera(float trackPos, int steerAngle, float cameraAngle, int vertAngle, float leanFactor, float bankAngle, boolean instantSteer) {
        world.seek(trackPos, 31);
        sideVector.set(world.mainZaxis);

        if (instantSteer) {
            steering = steerAngle;
        } else {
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

        transform.setColumns(world.mainNormals, world.mainZaxis, world.mainXaxis);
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
        wobblePhase += ((cameraAngle - wobblePhase) * frameTime * 0.0013333333F);
        float wobble = 0.5F + 0.5F * wobblePhase / maxWobble;

        origin.z = (int)(wobble * viewAngle);
        origin = transform.transformPoint(origin);

        zoom -= (zoom - -1.0F * engine.frame) * frameTime * 0.0025F;
        velocity = engine.toLocal(velocity);

        eyePosition.x = engine.getPosX() + (int)((velocity.x / 4096.0F) * (zoom / 4.0F) * cameraAngle / maxWobble) + (int)(0.015F * world.mainZaxis.x);
        eyePosition.y = engine.getPosY() + (int)((velocity.y / 4096.0F) * (zoom / 4.0F) * cameraAngle / maxWobble) + (int)(0.015F * world.mainZaxis.y);
        eyePosition.z = engine.getPosZ() + (int)((velocity.z / 4096.0F) * (zoom / 4.0F) * cameraAngle / maxWobble) + (int)(0.015F * world.mainZaxis.z);
    }

    public final void render(long time) {
        frameTime = time;

        forwardVector.set(origin.x, origin.y, origin.z);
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
