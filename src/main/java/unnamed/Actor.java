package unnamed;

public abstract class Actor {

	public int state;
	public int counter = 0;
	
    public abstract void setMode(int mode);

    public abstract void reset();

    public abstract void update();

    public abstract boolean isActive();

    public abstract void start();

    public abstract void stop();

}
