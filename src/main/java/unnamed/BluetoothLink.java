/*
 * Abstract base for a link that sends a serialized LinkMessage. Subclasses supply begin, end and
 * isFinished, and the query methods read flags from state, which the constructor creates.
 */
package unnamed;

public abstract class BluetoothLink {

    public byte [] buffer;
    
    public byte [] bytes;
    public byte [] header;
    public int length;

    public LinkMessage state;

    public boolean ready = false;

    public static boolean connecting = false;

    // The last connection error.
    public String lastError = "";

    public abstract void begin();

    public abstract void end();

    public abstract boolean isFinished();

    public final boolean isPeerReady(){
    	return state.peerReady;
    }

    public final boolean isRestartRequested(){
    	return state.restartRequested;
    }

    public final boolean hasSetupData(){
    	return this.state.hasArrayData;
    }

    public final boolean isEmpty(){
    	if(this.bytes == null)
    		return true;
    	return false;
    }

    public BluetoothLink(){
    	this.ready = false;
    	this.bytes = null;
    	this.state = new LinkMessage();
    }
    
    /**
     * Serializes state only when it is dirty and no earlier bytes are pending, so prepare never
     * overwrites an unsent payload. isEmpty reports true until this fills bytes.
     */
    public void prepare(){
    	if(this.state != null){
    		if(this.state.dirty && this.bytes == null){
    			this.bytes = this.state.serialize();
    		}
    	}
    }

}
