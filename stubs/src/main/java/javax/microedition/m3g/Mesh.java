// Stand-in of the M3G renderer (JSR-184) for the build and the emulator: it keeps what it is given and draws nothing.
package javax.microedition.m3g;

public class Mesh extends Node {
	private VertexBuffer vertices;
	private IndexBuffer[] submeshes;
	private Appearance[] appearances;

	public Mesh(VertexBuffer vertices, IndexBuffer submesh, Appearance appearance) {
		this(vertices, new IndexBuffer[] { submesh }, new Appearance[] { appearance });
	}

	public Mesh(VertexBuffer vertices, IndexBuffer[] submeshes, Appearance[] appearances) {
		if (vertices == null || submeshes == null)
			throw new NullPointerException();
		// A short appearances array gives IllegalArgumentException here, whereas JSR-184 throws
		// IndexOutOfBoundsException.
		if (submeshes.length == 0 || (appearances != null && appearances.length < submeshes.length))
			throw new IllegalArgumentException();
		for (int i = 0; i < submeshes.length; i++)
			if (submeshes[i] == null)
				throw new NullPointerException();
		this.vertices = vertices;
		this.submeshes = new IndexBuffer[submeshes.length];
		this.appearances = new Appearance[submeshes.length];
		System.arraycopy(submeshes, 0, this.submeshes, 0, submeshes.length);
		if (appearances != null)
			System.arraycopy(appearances, 0, this.appearances, 0, submeshes.length);
	}

	public VertexBuffer getVertexBuffer() {
		return vertices;
	}

	public int getSubmeshCount() {
		return submeshes.length;
	}

	public IndexBuffer getIndexBuffer(int index) {
		return submeshes[index];
	}

	public Appearance getAppearance(int index) {
		return appearances[index];
	}

	public void setAppearance(int index, Appearance appearance) {
		appearances[index] = appearance;
	}
}
