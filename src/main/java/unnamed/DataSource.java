package unnamed;

public abstract class DataSource {

	public abstract void release();

	public static final DataSource fromBytes(byte[] bytes){
		return new ResourceStream(bytes);
	}

	public static final DataSource fromString(String filename){
		return new ResourceStream(new String [] { filename });
	}

}
