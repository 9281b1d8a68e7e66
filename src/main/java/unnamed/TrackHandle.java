/*
 * Unpacks a 13-int array into three 3-int vectors, position, up and forward, then width, height,
 * subdivisions and profile, in that order.
 */
package unnamed;

public final class TrackHandle {

    public TrackHandle(int[] data) {
        // For any other length the constructor returns at once, so the three vectors stay null and
        // the four ints stay 0.
        if (data.length != 13) {
            return;
        } else {
            position = new int[3];
            position[0] = data[0];
            position[1] = data[1];
            position[2] = data[2];
            up = new int[3];
            up[0] = data[3];
            up[1] = data[4];
            up[2] = data[5];
            forward = new int[3];
            forward[0] = data[6];
            forward[1] = data[7];
            forward[2] = data[8];
            width = data[9];
            height = data[10];
            subdivisions = data[11];
            profile = data[12];
            return;
        }
    }

    public int position[];
    public int up[];
    public int forward[];
    public int width;
    public int height;
    public int subdivisions;
    public int profile;
}
