// Stand-in of the M3G renderer (JSR-184) for the build and the emulator: it keeps what it is given and draws nothing.
package javax.microedition.m3g;

// a 4x4 matrix, row-major as in JSR-184
public class Transform {
	private final float[] m = new float[16];

	public Transform() {
		setIdentity();
	}

	public void setIdentity() {
		for (int i = 0; i < 16; i++)
			m[i] = (i % 5 == 0) ? 1.0f : 0.0f;
	}

	public void set(Transform transform) {
		System.arraycopy(transform.m, 0, m, 0, 16);
	}

	public void set(float[] matrix) {
		if (matrix.length < 16)
			throw new IllegalArgumentException();
		System.arraycopy(matrix, 0, m, 0, 16);
	}

	public void get(float[] matrix) {
		if (matrix.length < 16)
			throw new IllegalArgumentException();
		System.arraycopy(m, 0, matrix, 0, 16);
	}
}
