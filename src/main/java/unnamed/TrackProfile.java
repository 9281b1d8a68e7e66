/*
 * Collects profile data in two forms: a flat values array grown in groups of eight, and a list of
 * Blocks. Each Block splits nine-int records into eight texture-coordinate ints and one extra int.
 * Building a Block resets heightStart and heightEnd to 0; setPosition is the other place that sets
 * them.
 */
package unnamed;

public final class TrackProfile {
	
	public int[] values;

	public int heightStart;
	public int heightEnd;
	public int count;
	
	public final class Block {
		
		public int count;
		public int[] texCoordData;
		public int[] extraData;
		
		/**
		 * values must hold at least 9 × count ints. With count 2, values 0–7 go to texCoordData
		 * 0–7, value 8 to extraData[0], values 9–16 to texCoordData 8–15, and value 17 to
		 * extraData[1].
		 */
		Block(int count, int[] values){
			
			if(values == null)
				return;
			
			this.count = count;
			
			this.texCoordData = new int[8 * count];
	        this.extraData = new int[count];
	        
	        // Each entry holds nine values: eight go to matrixData, the ninth to extraData.
	        for(int i = 0; i < count; i++){
	        	for(int j = 0; j < 9; j++){	        		
	        		if(j < 8){
	        			this.texCoordData[i * 8 + j] = values[i * 9 + j];
	        		} else {
	        			this.extraData[i] = values[i * 9 + j];
	        		}
	        	}
	        }
	        
	        // Reset position
	    	TrackProfile.this.heightStart = 0;
	    	TrackProfile.this.heightEnd = 0;
	        
		}
		
	}
	
	public Block[] blocks;
	
	
	public final void setPosition(int frameID, int pointID) {
		this.heightStart = frameID;
		this.heightEnd = pointID;
	}

	// Appends a block built from the given values.
	public final void addBlock(int count, int[] values) {
		
		if(values == null)
			return;
		
		if(this.blocks == null){
			this.blocks = new Block[1];
			this.blocks[0] = new Block(count, values);
		} else {
			// The array grows by exactly one slot per call, copying every existing reference.
			Block[] temp = this.blocks;
			this.blocks = new Block[this.blocks.length + 1];
			System.arraycopy(temp, 0, this.blocks, 0, temp.length);
			this.blocks[this.blocks.length - 1] = new Block(count, values);
		}
		
	}
	
	public final void appendValues(int[] values) {
		// Any other length is ignored without error.
		if(values.length != 4 && values.length != 8){
			return;
		}
		int offset = 0;
		if(this.values == null)
			this.values = new int[8];
		else {
			int[] temp = this.values;
			this.values = new int[this.values.length + 8];
			System.arraycopy(temp, 0, this.values, 0, temp.length);
			offset = temp.length;
		}
		// Four values [a, b, c, d] become [a, b, c, d, a, b, c, d]; eight values are stored in
		// their given order.
		if(values.length == 4){
	        // Four values fill both halves of the new group of eight
	        this.values[0 + offset] = values[0];
	        this.values[4 + offset] = values[0];
	        this.values[1 + offset] = values[1];
	        this.values[5 + offset] = values[1];
	        this.values[2 + offset] = values[2];
	        this.values[6 + offset] = values[2];
	        this.values[3 + offset] = values[3];
	        this.values[7 + offset] = values[3];
		} else {
	        this.values[0 + offset] = values[0];
	        this.values[4 + offset] = values[4];
	        this.values[1 + offset] = values[1];
	        this.values[5 + offset] = values[5];
	        this.values[2 + offset] = values[2];
	        this.values[6 + offset] = values[6];
	        this.values[3 + offset] = values[3];
	        this.values[7 + offset] = values[7];			
		}
        
        // count is the number of eight-int groups, so 24 values give 3.
        count = this.values.length >> 3;
		
	}

}
