// Stand-in of the M3G renderer (JSR-184) for the build and the emulator: it keeps what it is given and draws nothing.
package javax.microedition.m3g;

import java.io.IOException;

// every file "loads" as one empty Group
public class Loader {
	private Loader() {
	}

	public static Object3D[] load(byte[] data, int offset) throws IOException {
		if (data == null) {
			throw new NullPointerException("data");
		}
		return new Object3D[] { new Group() };
	}

	public static Object3D[] load(String name) throws IOException {
		return new Object3D[] { new Group() };
	}
}
