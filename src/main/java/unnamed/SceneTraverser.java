/*
 * Gathers renderables for a frame into ordered slots and draws them. setCamera must come first.
 * attachNode refreshes transforms and lets a node render, which queues drawables by slot index,
 * and update then draws each slot in order.
 */
package unnamed;

public final class SceneTraverser
{
	public CameraNode activeCamera=null;
	private SceneNode lastNode;
	private RenderSlot[] slots = new RenderSlot[1];
	private boolean[] flags;
	private RenderTarget listener;
	
	public SceneTraverser(RenderTarget listener)
	{
		slots[0] = new RenderSlot();
		flags = new boolean[1]; 
		flags[0]=true;
		this.listener = listener;
	}
	
	public final void setCamera(CameraNode camera)
	{
		activeCamera = camera;
		activeCamera.updateState();
		// walk up to the root node of this scene
		lastNode = activeCamera;
		// Finding the root lets attachNode refresh the whole scene's transforms, not just the
		// camera's.
		while (lastNode.parent!=null)
			lastNode=lastNode.parent;
	}
	
	public final void attachNode(SceneNode node)
	{
		if (node != null && slots!=null && activeCamera!=null)
		{
			node.updateTransforms(false);// update the node's transforms
            
			// update the root's transforms
			if (lastNode!=null)
				lastNode.updateTransforms(false);
			else
				activeCamera.updateTransforms(false);
			
			// render node
			node.render(activeCamera,this);
		}
	}				
	
	public final void update(long elapsed)
	{
		int i = 0;
		for (;;) 
		{
			if (i < slots.length) 
			{
				this.slots[i].update(elapsed);
				this.slots[i].drawAll();
				// Clearing depth after a flagged slot lets later slots draw over it regardless of
				// depth.
				if (this.flags[i]) {
					this.listener.clearDepth();
				}
				this.slots[i].clear();
			} 
			else 
			{
				break;
			}
			i++;
		}
	}
	
	public final void addSlot(boolean isVisible)
	{
		RenderSlot[] temp = new RenderSlot[slots.length+1];
		System.arraycopy(slots, 0, temp, 0, slots.length);
		temp[slots.length]=new RenderSlot();
		slots = temp;
		
		// The flag passed here decides whether update clears depth after this slot.
		boolean[] visible = new boolean[flags.length+1];
		System.arraycopy(flags, 0, visible, 0, flags.length);
		visible[flags.length]=isVisible;
		flags = visible;		
	}
	
	public final void setSlot(int slot,GameObject renderable)
	{
		// slot must be below the slot count, or the array access throws.
		slots[slot].add(renderable);
	}
	
	public final boolean isVisible(Vector3D point)
	{
		return activeCamera.projectPoint(point);
	}
}
