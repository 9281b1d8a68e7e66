package unnamed;

public final class RiderSpec {

    public RiderSpec(int[] data) {
        if (data.length != 13) {
            return;
        } else {
            vectorA = new int[3];
            vectorA[0] = data[0];
            vectorA[1] = data[1];
            vectorA[2] = data[2];
            vectorB = new int[3];
            vectorB[0] = data[3];
            vectorB[1] = data[4];
            vectorB[2] = data[5];
            vectorC = new int[3];
            vectorC[0] = data[6];
            vectorC[1] = data[7];
            vectorC[2] = data[8];
            scaleX = data[9];
            scaleY = data[10];
            scaleZ = data[11];
            flags = data[12];
            return;
        }
    }

    public int vectorA[];
    public int vectorB[];
    public int vectorC[];
    public int scaleX;
    public int scaleY;
    public int scaleZ;
    public int flags;
}
