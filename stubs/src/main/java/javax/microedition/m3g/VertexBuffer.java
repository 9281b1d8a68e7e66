// Stand-in of the M3G renderer (JSR-184) for the build and the emulator: it keeps what it is given and draws nothing.
package javax.microedition.m3g;

public class VertexBuffer extends Object3D {
	private VertexArray positions;
	private final VertexArray[] texCoords = new VertexArray[2];
	private int defaultColor = 0xFFFFFFFF;

	public VertexBuffer() {
	}

	public void setPositions(VertexArray positions, float scale, float[] bias) {
		this.positions = positions;
	}

	public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias) {
		this.texCoords[index] = texCoords;
	}

	public void setDefaultColor(int argb) {
		defaultColor = argb;
	}
}
