// Stand-in of the M3G renderer (JSR-184) for the build and the emulator: it keeps what it is given and draws nothing.
package javax.microedition.m3g;

public class TriangleStripArray extends IndexBuffer {
	private final int[] indices, stripLengths;

	/**
	 * Unlike JSR-184, nothing is checked here: empty stripLengths or strips under three indices
	 * pass.
	 */
	public TriangleStripArray(int[] indices, int[] stripLengths) {
		this.indices = indices.clone();
		this.stripLengths = stripLengths.clone();
	}
}
