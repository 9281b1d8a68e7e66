package unnamed;

public abstract class LoadableAsset {

    public byte [] buffer;
    
    public byte [] bytes;
    public byte [] header;
    public int length;

    public ConfigData state;

    public boolean ready = false;

    public static boolean verbose = false;

    // Label describing the asset.
    public String label = "";

    public abstract void begin();

    public abstract void end();

    public abstract boolean isFinished();

    public final boolean isPaused(){
    	return state.flagThree;
    }

    public final boolean isMuted(){
    	return state.flagSix;
    }

    public final boolean isLocked(){
    	return this.state.hasArrayData;
    }

    public final boolean isEmpty(){
    	if(this.bytes == null)
    		return true;
    	return false;
    }

    public LoadableAsset(){
    	this.ready = false;
    	this.bytes = null;
    	this.state = new ConfigData();
    }
    
    public void prepare(){
    	if(this.state != null){
    		if(this.state.dirty && this.bytes == null){
    			this.bytes = this.state.serialize();
    		}
    	}
    }

}
