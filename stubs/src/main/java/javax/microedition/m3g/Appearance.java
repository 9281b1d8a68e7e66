// Stand-in of the M3G renderer (JSR-184) for the build and the emulator: it keeps what it is given and draws nothing.
package javax.microedition.m3g;

public class Appearance extends Object3D {
	private int layer;
	private CompositingMode compositingMode;
	private PolygonMode polygonMode;
	private Material material;
	/**
	 * This stub fixes two texture units. In JSR-184 the count is the implementation's
	 * numTextureUnits property, and an index outside it throws IndexOutOfBoundsException.
	 */
	private final Texture2D[] textures = new Texture2D[2];

	public Appearance() {
	}

	public void setLayer(int layer) {
		if (layer < -63 || layer > 63)
			throw new IndexOutOfBoundsException();
		this.layer = layer;
	}

	public int getLayer() {
		return layer;
	}

	public void setCompositingMode(CompositingMode compositingMode) {
		this.compositingMode = compositingMode;
	}

	public CompositingMode getCompositingMode() {
		return compositingMode;
	}

	public void setPolygonMode(PolygonMode polygonMode) {
		this.polygonMode = polygonMode;
	}

	public PolygonMode getPolygonMode() {
		return polygonMode;
	}

	public void setMaterial(Material material) {
		this.material = material;
	}

	public Material getMaterial() {
		return material;
	}

	public void setTexture(int index, Texture2D texture) {
		textures[index] = texture;
	}

	public Texture2D getTexture(int index) {
		return textures[index];
	}
}
