/*
 * Holds a bounding sphere as a centre and radius and grows it to enclose further spheres, with a
 * radius of 0 standing for an empty volume; extend measures the centre distance with
 * MathUtil.sqrt.
 */
package unnamed;

/**
 * Bounding sphere of a scene node.
 */
public final class CullVolume {

    public Vector3D center;
    public int radius;

    public CullVolume() {
        this.center = new Vector3D();
        this.radius = 0;
    }

    /**
     * The centre is copied into a new Vector3D, so later changes to either volume leave the other
     * unchanged.
     */
    public CullVolume(CullVolume copyFrom) {
        this.center = new Vector3D(copyFrom.center.x, copyFrom.center.y, copyFrom.center.z);
        this.radius = copyFrom.radius;
    }

    public final void setBounds(int x, int y, int z, int radius) {
        this.center.set(x, y, z);
        this.radius = radius;
    }

    /**
     * Grows to enclose the sphere (x, y, z, radius) too; a volume of radius 0 takes the sphere.
     */
    public final void extend(int x, int y, int z, int radius) {
        if (this.radius == 0) {
            this.setBounds(x, y, z, radius);
            return;
        }
        // Differences are taken as long so that their squares cannot overflow int before the
        // square root.
        long dx = (long) x - this.center.x;
        long dy = (long) y - this.center.y;
        long dz = (long) z - this.center.z;
        int distance = MathUtil.sqrt(dx * dx + dy * dy + dz * dz);
        if (distance + radius <= this.radius) {
            // already inside
            return;
        }
        if (distance + this.radius <= radius) {
            // encloses this one
            this.setBounds(x, y, z, radius);
            return;
        }
        // The +1 offsets the rounded-down distance; for example, centre 0 with radius 10 merged
        // with x=30 radius 10 gives radius 26 and centre x 16.
        int newRadius = ((distance + this.radius + radius) >> 1) + 1;
        int shift = newRadius - this.radius;
        // The distance cannot be 0 here, because then one of the containment tests above would
        // have returned.
        this.center.set(this.center.x + (int) (dx * shift / distance),
                this.center.y + (int) (dy * shift / distance),
                this.center.z + (int) (dz * shift / distance));
        this.radius = newRadius;
    }

    public final void extend(CullVolume volume) {
        this.extend(volume.center.x, volume.center.y, volume.center.z, volume.radius);
    }
}
