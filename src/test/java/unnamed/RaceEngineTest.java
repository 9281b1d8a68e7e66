package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The race's engine pieces on plain input: the physics world, the transforms and the camera. */
public class RaceEngineTest {

    @Test
    public void physicsWorldWithoutRidersUpdates() {
        // Updating an empty world must not throw.
        new PhysicsWorld().update(20L);
    }

    @Test
    public void loadedOrientationSurvivesARotation() {
        FixedTransform transform = new FixedTransform();
        // a quarter turn about z, as BluetoothRaceScreen gets it from the other phone (rows 2 and 3 negated)
        transform.setFromIntArray(new int[] { 0, -4096, 0, 0, -4096, 0, 0, 0, 0, 0, -4096, 0 });
        // A zero rotation must keep the loaded orientation. m00 must stay within 16 of 0, with
        // 4096 standing for 1.
        transform.rotate(0, 0, 0);
        assertTrue("m00 stays cos 90 (was " + transform.m00 + ")", Math.abs(transform.m00) < 16);
    }

    @Test
    public void copiedCameraKeepsItsOwnClipPlanes() {
        // A 176×208 screen.
        CameraNode camera = CameraNode.createCamera(176, 208);
        int left = camera.planeNormals[2].x;
        // The copy must not share planeNormals with the original, or the copy's new field of view
        // would move the original's clip planes.
        CameraNode copy = (CameraNode) camera.copy();
        copy.setFieldOfView(1536);
        assertEquals(left, camera.planeNormals[2].x);
    }
}
