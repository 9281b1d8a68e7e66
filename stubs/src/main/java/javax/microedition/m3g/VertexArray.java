// Stand-in of the M3G renderer (JSR-184) for the build and the emulator: it keeps what it is given and draws nothing.
package javax.microedition.m3g;

public class VertexArray extends Object3D {
	private final int vertexCount, componentCount;
	private final short[] values;

	public VertexArray(int numVertices, int numComponents, int componentSize) {
		vertexCount = numVertices;
		componentCount = numComponents;
		values = new short[numVertices * numComponents];
	}

	public void set(int firstVertex, int numVertices, short[] values) {
		System.arraycopy(values, 0, this.values, firstVertex * componentCount, numVertices * componentCount);
	}
}
