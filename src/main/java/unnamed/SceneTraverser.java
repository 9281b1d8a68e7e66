package unnamed;

public final class SceneTraverser
{
	public Camera2 scene=null;
	private SceneNode lastNode;
	private Timer[] slots = new Timer[1];
	private boolean[] flags;
	private Scene listener;
	
	public SceneTraverser(Scene listener)
	{
		slots[0] = new Timer();
		flags = new boolean[1]; 
		flags[0]=true;
		this.listener = listener;
	}
	
	public final void setScene(Camera2 camera)
	{
		scene = camera;
		scene.updateState();
		// walk up to the root node of this scene
		lastNode = scene;
		while (lastNode.parent!=null)
			lastNode=lastNode.parent;
	}
	
	public final void attachNode(SceneNode node)
	{
		if (node != null && slots!=null && scene!=null)
		{
			node.setVisible(false);// update the node's transforms
            
			// update the root's transforms
			if (lastNode!=null)
				lastNode.setVisible(false);
			else
				scene.setVisible(false);
			
			// render node
			node.render(scene,this);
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
				this.slots[i].prepareAll();
				if (this.flags[i]) {
					this.listener.update();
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
		Timer[] temp = new Timer[slots.length+1];
		System.arraycopy(slots, 0, temp, 0, slots.length);
		temp[slots.length]=new Timer();
		slots = temp;
		
		boolean[] visible = new boolean[flags.length+1];
		System.arraycopy(flags, 0, visible, 0, flags.length);
		visible[flags.length]=isVisible;
		flags = visible;		
	}
	
	public final void setSlot(int slot,GameObject renderable)
	{
		slots[slot].add(renderable);
	}
	
	public final boolean isVisible(Vector3D point)
	{
		return scene.projectPoint(point);
	}
}
