/*
 * Builds one of thirteen preset collision volumes from a type index and places it in the world.
 * Each volume is a CollisionSphere plus a half-height along z and an offset along a direction
 * vector. setFrame or setFrameAt must run before collidesWith or pushDirection, because those read
 * the sphere's position. The pos vector is scratch space that every placement call overwrites.
 */
package unnamed;

public final class Hitbox {

    public Hitbox(int pathRef) {
        loadType(pathRef);
    }

    private void loadType(int i) {
        try {
            pos = new Vector3D();
            // An index outside 0..12 matches no case, so shape stays null and the scaling below
            // throws; the catch prints the trace and returns, leaving pos set but shape null.
            switch (i) {
                case 0 :
                    shape = new CollisionSphere(89);
                    offset = 71;
                    size = 150;
                    break;

                case 1 :
                    shape = new CollisionSphere(99);
                    offset = -6;
                    size = 86;
                    break;

                case 2 :
                    shape = new CollisionSphere(74);
                    offset = 29;
                    size = 60;
                    break;

                case 3 :
                    shape = new CollisionSphere(75);
                    offset = 23;
                    size = 105;
                    break;

                case 4 :
                    shape = new CollisionSphere(84);
                    offset = 29;
                    size = 95;
                    break;

                case 5 :
                    shape = new CollisionSphere(88);
                    offset = 42;
                    size = 108;
                    break;

                case 6 :
                    shape = new CollisionSphere(89);
                    offset = 9;
                    size = 150;
                    break;

                case 7 :
                    shape = new CollisionSphere(95);
                    offset = 41;
                    size = 140;
                    break;

                case 8 :
                    shape = new CollisionSphere(95);
                    offset = -13;
                    size = 77;
                    break;

                case 9 :
                    shape = new CollisionSphere(60);
                    offset = 41;
                    size = 100;
                    break;

                case 10 :
                    shape = new CollisionSphere(95);
                    offset = -2;
                    size = 100;
                    break;

                case 11 :
                    shape = new CollisionSphere(95);
                    offset = 41;
                    size = 110;
                    break;

                case 12 :
                    shape = new CollisionSphere(112);
                    offset = 45;
                    size = 130;
                    break;
            }
            // Each preset is shrunk by 0.75 with truncation, and the sign of offset is flipped:
            // case 0 gives radius 66, size 112 and offset -53, and case 1 gives offset 4.
            shape.radius = (int) ((float) shape.radius * 0.75F);
            size = (int) ((float) size * 0.75F);
            offset = -(int) ((float) offset * 0.75F);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public final void setFrame(Vector3D vA, Vector3D vB, boolean flag) {
        pos.set(vB);
        // The sphere centre ends up at vA moved along vB by the offset, and the sign of offset
        // picks the direction.
        pos.scale(offset);
        shape.position.set(vA);
        shape.position.add(pos);
    }

    public final void setFrameAt(int x, int y, int z, Vector3D vB) {
        pos.set(vB);
        pos.scale(offset);
        shape.position.set(x, y, z);
        shape.position.add(pos);
    }

    public final boolean collidesWith(Hitbox hitbox) {
        // reach is the sum of the two radii, but z is compared with the summed half-heights
        // instead, so two case 0 boxes collide when |dz| <= 224 and |dx|, |dy| <= 132.
        reach = shape.radius + hitbox.shape.radius;
        if (MathUtil.abs(shape.position.z - hitbox.shape.position.z) <= size + hitbox.size && MathUtil.abs(shape.position.x - hitbox.shape.position.x) <= reach && MathUtil.abs(shape.position.y - hitbox.shape.position.y) <= reach) {
            return true;
        } else {
            return false;
        }
    }

    public final int pushDirection(int i) {
        // The two tests can both hold, and the first one wins; with radius 66, offset -53 and the
        // sphere at x 0, i = 10 gives 10 < 66, so the result is -(66 + 53) = -119.
        if (i - shape.position.x < shape.radius) {
            return -(shape.radius + (offset <= 0 ? -offset : offset));
        }
        if (shape.position.x + i < shape.radius) {
            return shape.radius + (offset <= 0 ? -offset : offset);
        } else {
            return 0;
        }
    }

    public Vector3D pos;
    public CollisionSphere shape;
    private int reach;
    private int offset;
    private int size;
}
