/*
 * A game screen that loads and releases its resources, pauses and resumes, and runs one frame per
 * call with the keys held.
 */
package unnamed;

public abstract class BaseScreen {

	public int fieldOfView;
	public int loadStage = 0;
	
    public abstract void runFrame(int keys);

    public abstract void load();

    public abstract void release();

    public abstract boolean isLoaded();

    public abstract void pause();

    public abstract void resume();

}
