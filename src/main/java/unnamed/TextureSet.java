/*
 * Releasable textures, built as a TextureArray from raw bytes or from one file name.
 */
package unnamed;

public abstract class TextureSet {

	public abstract void release();

	public static final TextureSet fromBytes(byte[] bytes){
		return new TextureArray(bytes);
	}

	public static final TextureSet fromString(String filename){
		return new TextureArray(new String [] { filename });
	}

}
