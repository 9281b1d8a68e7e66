/*
 * Builds an AI rider from a text definition and drives it each frame. load parses the definition
 * character by character with a small state machine keyed by lines such as MESH= or MAXSPEED=,
 * then fetches meshes and textures from TextureModelCache and wraps the body in a ModelSprite.
 * accumulateSpeed gathers speed gains that update applies before posing the model and shadow, and
 * render queues the ship only near the current render pass. load must run before update or render.
 */
package unnamed;

import java.io.InputStream;
import java.util.Random;

public final class AiShip extends Ship
{
	public ModelSprite model;
	
	private GameObject bodyMesh;	
	private GameObject shadowMesh;

	private TextureSet[]textures;
	
	private static Vector3D tempPosition = new Vector3D();
	private static Vector3D tempAxis = new Vector3D();

	private static short parseState;
	
	private float pendingSpeed;
	
	private Random random = new Random();
 
	private int flipInterval;
	private int flipTimer;
	
	public final void load(String path,
            					boolean isAi,
            					int x,
            					int y,
            					int z,
            					int heading,
            					int level,
            					boolean highDetail,
            					boolean ghostVehicle,
            					float speed)
	{
		super.start(isAi,x,y,z,heading,level);
		
		// Levels of 6 and above fold back down by six: level 8 is stored as 2, while level 3 stays
		// 3.
		this.level=(byte)(level<6?level:level-6);
		
		// parseState is static and shared by every AiShip, so it is reset before each parse.
		parseState=0;
		
        // nextInt(8) gives 0 to 7, so the interval is 7000 to 14000 in steps of 1000; a draw of 3
        // gives 10000.
        flipInterval=7000+random.nextInt(8)*1000;
        flipTimer=0;
        
        aggressive=false;
		try 
		{			
			InputStream stream;
			
			stream=Class.class.getResourceAsStream("/DorteNor/content/Riders/"+path+".txt");
			String token="",modelPath="",texturePath0="",shadowTexturePath="",shadowPath="";
			String speedString="",steeringString="";
			String modelPathLow="";
			String shieldString="";
			label="";

			while(stream.available()>0)
			{			
				char pipa = (char)stream.read();
				
				// A line break ends any value and starts key matching again on the next line.
				if (pipa=='\n' || pipa=='\r')
				{
					parseState=0;	
					token="";
				}
				else
				switch (parseState)
				{
				case 0:
					// The key grows one character at a time until it equals a known key, '='
					// included; keys with no case below, such as TEXTURE1= or ANIM=, have their
					// values ignored up to the line end.
					token += pipa;
					if(token.equals("MESH=")) 	parseState=1;
					if(token.equals("TEXTURE0=")) 	parseState=2;
					if(token.equals("TEXTURE1=")) 	parseState=3;
					if(token.equals("ENVMAP=")) 	parseState=4;
					if(token.equals("GHOST=")) 	parseState=6;
					if(token.equals("ANIM=")) 	parseState=7;
					if(token.equals("ANIM1=")) 	parseState=12;
					if(token.equals("ANIM2=")) 	parseState=13;
					if(token.equals("SHADOW=")) 	parseState=8;
					if(token.equals("RNAME=")) 	parseState=9;
					if(token.equals("MAXSPEED=")) 	parseState=10;
					if(token.equals("STEERING=")) 	parseState=11;
					if(token.equals("MESH_LOW=")) 	parseState=15;
					if(token.equals("ANIM_LOW=")) 	parseState=14;
					if(token.equals("SHIELD=")) 	parseState=16;	  					
					if(token.equals("SHADOW_TEX=")) 	parseState=17;	  					
					break;
				case 1:
					modelPath+=pipa;
					break;
				case 2:
					texturePath0+=pipa;
					break;
				case 8:
					shadowPath+=pipa;
					break;						
				case 9:
					label+=pipa;
					break;
				case 10:
					// Numeric values end at ';'. The parsed value is scaled by the speed argument
					// and accelRate is a twentieth of it, so MAXSPEED=2 with speed 1 gives
					// maxSpeed 2 and accelRate 0.1.
					if (pipa==';') 
					{
						maxSpeed =Float.parseFloat(speedString) * speed;
						accelRate = maxSpeed/20;
						speedString="";
					}
					else
						speedString+=pipa;
					break;
				case 11:
					if (pipa==';') 
					{
						steering=Float.parseFloat(steeringString);
						steeringString="";
					}
					else
						steeringString+=pipa;
					break;
				case 15:
					modelPathLow+=pipa;
					break;
				case 16:
					if (pipa==';') 
					{
						maxLife=Integer.parseInt(shieldString);
						shieldString="";
						super.lives=maxLife;
					} 
					else
						shieldString+=pipa;
					break;	
				case 17:
					shadowTexturePath+=pipa;
					break;	
				}
			}			
			stream.close();
			
			// This runs after parsing and after accelRate was set, so the example above ends with
			// maxSpeed 1.35 while accelRate stays 0.1.
			maxSpeed*=.75f;
			maxSpeed-=.15;
					
    		if (highDetail)
    		{
    			TextureModelCache.registerModel(modelPath);
    			bodyMesh = TextureModelCache.acquireModelByName(modelPath);
   			}
    		else
    		{
    			TextureModelCache.registerModel(modelPathLow);
    			bodyMesh = TextureModelCache.acquireModelByName(modelPathLow);    			
    		}
    		
    		
	        TextureModelCache.registerModel(shadowPath);
			shadowMesh = TextureModelCache.acquireModelByName(shadowPath);					
			
			
			// The shadow texture is optional; without it only a message is printed.
			if (shadowTexturePath.length()!=0)
			{
		     	TextureModelCache.registerTexture(shadowTexturePath);
		     	shadowMesh.attach(TextureModelCache.getTextureByName(shadowTexturePath));
			} else
				System.out.println("Error: shadow no Tetxure");
					
			if (texturePath0.length()!=0)
			{		      		
				textures=new TextureSet[1];
				
				TextureModelCache.registerTexture(texturePath0);
				textures[0]=TextureModelCache.getTextureByName(texturePath0);
						
				bodyMesh.attach(textures[0]);
			}
		
			
			model = new ModelSprite();
			model.setModel(bodyMesh);
			model.setOrientation(right,up,forward);
			model.setPosition(position.x,position.y,position.z);
			
			if (GameConfig.detailLevel>1)
				trail = new BoostTrail(0xFFFF0000);//bright red
			
			this.speed=1;
			
		}catch( Exception e ) 
		{ 
			// Any failure, including a missing resource or a malformed number, ends loading here
			// with only a message; fields already set keep their values.
			System.out.println("ERROR | building car from \"/DorteNor/content/Riders/\""+path+".txt");
		}
	}
	
	public final void release()
	{
		super.release();
		
		textures=null;
		bodyMesh=null;
		shadowMesh=null;
		random=null;
	}

	public final void accumulateSpeed(long steps)
	{
		// Several calls in one frame add up; with accelRate 0.1, 50 steps add 0.02.
		pendingSpeed+=accelRate*(float)steps/250.0f;
	}
	
	public final void bumpRight(long steps)
	{
		// Spin runs from half of bounce at full speed to all of bounce when stopped: with bounce 2
		// at half of maxSpeed it is 1.5. update recomputes roll, so the roll set here lasts only
		// until then.
		spin=bounce/2.0f+(bounce/2.0f)*(maxSpeed-speed)/maxSpeed;
		roll=(int)(roll+(steps<<1));
		if (roll>350)roll=350;
	}

	public final void bumpLeft(long steps)
	{
		spin=-bounce/2.0f-(bounce/2.0f)*(maxSpeed-speed)/maxSpeed;
		roll=(int)(roll-(steps<<1));
		if (roll<-350)roll=-350;		
	}	
	
	public final void update(long steps)
	{		
		flipTimer+=steps;
		if (flipTimer>=flipInterval)
		{
			flipTimer=0;
			flipInterval=7000+random.nextInt(8)*1000;
			aggressive=!aggressive;
		}
		
   		// Any pending gain replaces the slowdown for this frame; without one, speed falls by the
   		// same rate accumulateSpeed would have added.
   		if(pendingSpeed!=0)
   			speed+=pendingSpeed;
   		else
   			speed-=accelRate*(float)steps/250.0f;
   		
   		pendingSpeed=0;

   		
		super.update(steps);
		
		
		// For example, timeScale 0.5 gives 175 and -0.5 gives -175.
		roll= timeScale>0?(int)((1.0-timeScale)*350):(int)(-(timeScale+1.0)*350);// -350 to 350
			
		tempAxis.set(-right.x,-right.y,-right.z);
		model.setOrientation(tempAxis,up,forward);
		model.setPosition(position.x,position.y,position.z);			
		model.setRoll(-roll);
		
		// The shadow's right axis is scaled by dot/4096 in 12-bit fixed point, the shift by 12
		// dividing by 4096.
		int dot = 4096-MathUtil.sin(roll<<2);
		tempPosition.set(
				(right.x*dot)>>12,
				(right.y*dot)>>12,
				(right.z*dot)>>12
				);
		
		shadowMesh.setOrientation(tempPosition,up,forward);
		shadowMesh.setPosition(shadowPos.x,shadowPos.y,shadowPos.z);
	}
	
	public final void updateLod(float playerProgress,int playerHeading)
	{
		if (LevelLoader.track!=null)
		{
			float dist = (progress-playerProgress)*LevelLoader.track.getTotalLength();
			int scale = 4096;
			// Ships up to 500 units ahead, or behind, keep scale 4096; from 500 to 1500 it rises
			// linearly to 12288, so 1000 ahead gives 8192.
			if (dist>1500)
			{
				scale=12288;
			} 
			else
			if (dist>500)
			{
				scale=4096+(int)(((dist-500.0)/1000.0)*8192.0);
			}
			model.setUniformScale(scale);// scale the ship to get a LOD effect
		}
	}		
	
	public final void render()
	{			
		// Drawn only when the ship's segment is 0 to 2 segments ahead of the render pass, wrapping
		// round the track: with 10 segments, pass 9 and segment 1 give 2, so the ship is drawn.
		if ( (segmentIndex-LevelLoader.renderPass+LevelLoader.track.segments.length)%LevelLoader.track.segments.length<3)
		{
			if (boosting && trail!=null) trail.applyTo(GameData.sceneTraverser);

			if (shadowMesh!=null)
				GameData.sceneTraverser.attachNode(shadowMesh);	
	
			if (model!=null)
			if (bodyMesh!=null)
			{
				bodyMesh.tick(System.currentTimeMillis());
				GameData.sceneTraverser.attachNode(model);
			}
			
			if (rockets!=null)
				rockets.render(GameData.sceneTraverser);	
			if (lasers!=null)
				lasers.collectLasers(GameData.sceneTraverser);		
			
			if (explosion!=null && explosion.isAnimating())
			{
				explosion.setTransform2(GameData.sceneTraverser.activeCamera.worldTransform);
				explosion.setTranslation(position);
				explosion.tick(System.currentTimeMillis());
				
				GameData.sceneTraverser.attachNode(explosion);
			}
		}
		
	}
	
}
