/*
 * Draws a fixed number of textured quads as one M3G Mesh. The blend mode chosen at construction
 * fixes compositing. updateVertices rewrites positions and texture coordinates and recomputes the
 * bounding radius, and attach supplies the texture whose width scales those coordinates. render
 * computes the model-view transform and queues the batch in the traverser slot given by its
 * priority; there drawOpaque draws only mode 0 and drawBlended draws every other mode.
 */
package unnamed;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class SpriteBatch extends GameObject
{
	/**
	 * Scratch objects shared by all batches for converting the model-view matrix on each draw.
	 */
	private static Transform transform3=new Transform();
	private static float[] matrix=new float[16];

	private Appearance appearance;
	
 	private static PolygonMode polygonMode;
	
	private int quadCount;

	private Mesh mesh;
	
	private VertexBuffer vertexBuffer;
	
	private VertexArray positions,texCoords;
	private TriangleStripArray strips;
	private short [] positionData,texCoordData;
	private static float[] defaultPosition = new float[]{0,0,0};
	private static float[] defaultTexCoord = new float[]{0,0};

	private int textureWidth;

	private byte blendMode;
	
	private int defaultColor = 0xFFFFFFFF;
	
	private boolean hasDefaultColor;
	
	public SpriteBatch(int quadCount,byte blendMode) 
	{
		this.blendMode = blendMode;
		
		appearance = new Appearance();
		
		CompositingMode cm = new CompositingMode();
		switch (blendMode) 
		{
		// Only REPLACE writes depth; blended modes test depth without writing it, so overlapping
		// translucent quads do not hide one another. Mode 3 is set up like mode 1, and other
		// values keep a default CompositingMode.
		case 0: // REPLACE
			cm.setBlending(CompositingMode.REPLACE);
			cm.setDepthWriteEnable(true);
			cm.setDepthTestEnable(true);
			break;
		case 1: // ALPHA
		case 3:
			cm.setBlending(CompositingMode.ALPHA);
			cm.setDepthWriteEnable(false);
			cm.setDepthTestEnable(true);
			break;
		case 2: // ALPHA ADD
			cm.setBlending(CompositingMode.ALPHA_ADD);
			cm.setDepthWriteEnable(false);
			cm.setDepthTestEnable(true);
			break;
		}
		appearance.setCompositingMode(cm);
		
		// Created once and shared by every batch; culling is off so quads show from both sides.
		if (polygonMode == null)
		{
			polygonMode = new PolygonMode();
			polygonMode.setCulling(PolygonMode.CULL_NONE);
			polygonMode.setShading(PolygonMode.SHADE_FLAT);
			polygonMode.setPerspectiveCorrectionEnable(false);
		}
		appearance.setPolygonMode(polygonMode);
		
		this.quadCount = quadCount;

		// Each quad has four vertices: 3 position shorts each gives 12, and 2 texture shorts each
		// gives 8.
		positionData = new short[quadCount * 12];
		texCoordData = new short[quadCount * 8];
		
		vertexBuffer = new VertexBuffer();
		positions = new VertexArray(quadCount * 4, 3, 2);
		texCoords = new VertexArray(quadCount * 4, 2, 2);
		
		positions.set(0, 4*quadCount, positionData);
		texCoords.set(0, 4*quadCount, texCoordData);
		
		vertexBuffer.setPositions(positions, 1.0f, defaultPosition);
		// Until updateVertices runs, texture coordinates are scaled by 1/256.
		vertexBuffer.setTexCoords(0, texCoords, 1.0f/256.0f, defaultTexCoord);

		int[] indices = new int[quadCount * 6];
		// Each quad becomes two 3-index strips of one triangle each: quad 1 has s=4, giving 4,6,5
		// and 7,6,4.
		for (int i = 0, s = 0; i < indices.length; i += 6, s += 4) 
		{
			indices[i + 0] = s;
			indices[i + 1] = s + 2;
			indices[i + 2] = s + 1;
			indices[i + 3] = s + 3;
			indices[i + 4] = s + 2;
			indices[i + 5] = s;
		}

		int[] stripLengths = new int[quadCount * 2];
		for (int i = 0; i < stripLengths.length; ++i)
			stripLengths[i] = 3;
	
		strips = new TriangleStripArray(indices, stripLengths);
		
		mesh = new Mesh(vertexBuffer, strips, appearance);
		
		hasDefaultColor=false;
	}
	
	/**
	 * Shares the mesh, buffers, arrays and appearance with the source, so updateVertices on either
	 * changes both; defaultColor and hasDefaultColor are not copied.
	 */
	public SpriteBatch(SpriteBatch copy) 
	{
		quadCount = copy.quadCount;
		mesh = copy.mesh;
		vertexBuffer=copy.vertexBuffer;
		positions=copy.positions;
		texCoords=copy.texCoords;
		strips=copy.strips;
		positionData=copy.positionData;
		texCoordData=copy.texCoordData;
		textureWidth=copy.textureWidth;
		boundingRadius=copy.boundingRadius;
		visible=copy.visible;
		priority=copy.priority;
		appearance = copy.appearance;
		blendMode= copy.blendMode;
	}

	public final SceneNode copy()
	{
		return new SpriteBatch(this);
	}	

	public final void setDefaultColor(int defaultColor)
	{
		this.defaultColor=defaultColor;
		this.hasDefaultColor=true;
	}	
	
	public final void release()
	{
		mesh=null;
		vertexBuffer=null;
		positions=null;
		texCoords=null;
		strips=null;
		positionData=null;
		texCoordData=null;
	}
	
	public final void render(CameraNode camera,SceneTraverser traverser)
	{
		if (visible) 
		{
			// The model-view transform is the inverse of the camera's world transform times this
			// node's world transform.
			modelViewTransform = camera.worldTransform.invert(modelViewTransform);
			modelViewTransform.multiply(worldTransform);	
			
			traverser.setSlot(priority, this); 
		}
	}
	
	public final void drawOpaque() 
	{
		if (blendMode ==0 )
		{
			modelViewTransform.toFloatArray(matrix);
        	transform3.set(matrix);
        	Graphics3DRenderer.graphics3D.render(mesh,transform3);
		}
	}

	public final void drawBlended() 
	{
		if (blendMode !=0 )
		{
			modelViewTransform.toFloatArray(matrix);
        	transform3.set(matrix);
        	Graphics3DRenderer.graphics3D.render(mesh,transform3);
		}
	}	
	
	public final void updateVertices(int[] positionData, int[] texCoordData) {

		// The inputs must be at least as long as the internal arrays; their values are cast to
		// short.
		for (int i = 0; i < this.positionData.length; i++)
			this.positionData[i] = (short)positionData[i];
		positions.set(0, quadCount*4, this.positionData);
		mesh.getVertexBuffer().setPositions(positions, 1.0f, defaultPosition);

		for (int i = 0; i < this.texCoordData.length; i++)
			this.texCoordData[i] = (short)texCoordData[i];
		texCoords.set(0, quadCount*4, this.texCoordData);
		// Coordinates are in texels: with a 64-wide texture, 32 maps to 0.5. attach must run
		// first, since textureWidth is otherwise 0.
		mesh.getVertexBuffer().setTexCoords(0, texCoords, 1.0f/textureWidth, defaultTexCoord);
		if (hasDefaultColor) mesh.getVertexBuffer().setDefaultColor(defaultColor);
		
		// calculate the maximum square radius from position data
		boundingRadius=0;
		// Uses the int inputs, not the short copies; a vertex at (3,4,0) gives 25, so the radius
		// is 5.
		for (int i = 0; i < this.positionData.length; i+=3)
		{
			int len2=(positionData[i  ]*positionData[i  ])
					+(positionData[i+1]*positionData[i+1])
					+(positionData[i+2]*positionData[i+2]);
			if (boundingRadius < len2)
				boundingRadius = len2;
		}		
		boundingRadius=MathUtil.sqrt((long)boundingRadius);// convert to radius	
	}
	
	public final void attach(TextureSet value)
	{
        // value must be a TextureArray; its first image becomes a new Texture2D, and that
        // texture's width is kept for coordinate scaling.
        Texture2D texture = new Texture2D(((TextureArray)value).textures[0].getImage());
        texture.setBlending(Texture2D.FUNC_MODULATE);
        texture.setFiltering(Texture2D.FILTER_BASE_LEVEL,
                             Texture2D.FILTER_NEAREST);
        texture.setWrapping(Texture2D.WRAP_CLAMP,
                            Texture2D.WRAP_CLAMP);    
        appearance.setTexture(0, texture);
        textureWidth=texture.getImage().getWidth();
	}	
}
