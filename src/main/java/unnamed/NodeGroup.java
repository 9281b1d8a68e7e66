/*
 * Inner scene-graph node that holds its children in a singly linked list through firstChild and
 * each child's sibling. addChild prepends a child and marks the group for a transform refresh.
 * updateTransforms then pushes world transforms down and rebuilds the bounding volume, which
 * render uses to cull against the camera. Animation calls are passed on to every child.
 */
package unnamed;

public class NodeGroup extends SceneNode
{
	public SceneNode firstChild;
	
	public NodeGroup() 
	{
		firstChild = null;
	}
	
	public NodeGroup(NodeGroup copy) 
	{
		super(copy);
		for (SceneNode me = copy.firstChild; me != null; me = me.sibling)
			this.addChild(me.copy());
		// addChild puts each child first: turn the list round to the source's order
		SceneNode ordered = null;
		while (firstChild != null)
		{
			SceneNode next = firstChild.sibling;
			firstChild.sibling = ordered;
			ordered = firstChild;
			firstChild = next;
		}
		firstChild = ordered;
	}
	
	public final SceneNode copy() 
	{
		return new NodeGroup(this);
	}

	public final void addChild(SceneNode child) 
	{
		if (child != null) 
		{
			child.parent=this;
			// Prepending takes constant time but lists children newest first; transformChanged
			// makes the next updateTransforms recompute the world transforms below.
			child.sibling = firstChild;
			firstChild = child;
			transformChanged = true;
			this.markDirty();
		}
	}
    
	public final void render(CameraNode scene,SceneTraverser el)
	{
		if (visible)
		{
	        // Level 1 walks the children with their own culling; level 2 submits them and falls
	        // through to default; any other level draws nothing.
	        switch (scene.cullLevel(boundingVolume))
	        {
	        case 1: // partially visible: cull each child
	            for (SceneNode me = firstChild; me != null; me = me.sibling)
	                me.render(scene,el);
	            break;
	            
	        case 2: // fully visible: submit children without culling
	            for (SceneNode me = firstChild; me != null; me = me.sibling)
	                 me.submit(scene,el);        
	                    
		    default:
	        }
		}
	}

	public final void submit(CameraNode scene,SceneTraverser renderer)
	{
	    if (visible)
        	for (SceneNode me = firstChild; me != null; me = me.sibling)
           	 	me.submit(scene,renderer);        
	}
	
	public final void updateTransforms(boolean parentChanged)
	{ 
		if (dirty || parentChanged) 
		{
			// A root group copies its local transform; otherwise its world transform is the
			// parent's world transform times the local one.
			if (transformChanged || parentChanged)
			{
				// concatenate the transform to world's
				if (parent!=null)
					worldTransform = parent.worldTransform.multiplyTo(transform,worldTransform);// bake the world transform
				else
					worldTransform.copyFrom(transform);
			}
			
            // update children
			for (SceneNode me = firstChild;me!=null; me = me.sibling)
				me.updateTransforms(transformChanged || parentChanged);
			
            // Children are updated first so their bounding volumes are current when merged; the
            // group's own position joins with radius 0.
            boundingVolume.extend(
            		worldTransform.tx, 
            		worldTransform.ty, 
            		worldTransform.tz, 
            		0);
            for (SceneNode me = firstChild;me!=null; me = me.sibling)
            	boundingVolume.extend(me.boundingVolume);
			            
            dirty=false;
			transformChanged=false;
		}
	}
	
	public final String describe(String tab,int i)
	{
		// Each depth level adds two spaces; children receive the accumulated text as their prefix
		// and return it extended.
		for(int n=0;n<i;n++)
			tab+="  ";
		String res = tab+" |\t"+boundingVolume.center.x+"\t\t"+boundingVolume.center.y+"\t\t"+boundingVolume.center.z+"\t\t"+boundingVolume.radius+"\n";
		i++;
		for (SceneNode me = firstChild;me != null; me = me.sibling)
			res=me.describe(res,i);	
		return res;
	}		
	
	public final void startAnimation(byte event)
	{ 
		for (SceneNode me = firstChild;me!=null; me = me.sibling)
			me.startAnimation(event);
	}

	public final void stopAnimation()
	{ 
		for (SceneNode me = firstChild;me!=null; me = me.sibling)
			me.stopAnimation();
	}

	public final boolean isAnimating()
	{
		// Returns true if any child animates; an empty group reports false.
		boolean result=false;
		for (SceneNode me = firstChild;me!=null; me = me.sibling)
			result|=me.isAnimating();
		return result;
	}		
}
