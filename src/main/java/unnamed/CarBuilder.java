/*
 * Builds the player's vehicle from a per-rider text setup file. load reads KEY=value lines from a
 * resource, fetches the named mesh, shadow mesh and textures through TextureModelCache, and places
 * the car at the start of LevelLoader.track. render then re-places the car and its shadow at a
 * track parameter each frame, and addToScene hands both to the shared scene traverser. reset drops
 * every reference. load must have succeeded before render is called.
 */
package unnamed;

import java.io.InputStream;

public final class CarBuilder {

    public ModelSprite carModel;
    private GameObject chassis;
    public GameObject shadow;
    private TextureSet[] textures;
    private Vector3D scratchVector;
    private static short parseState;

    public final void load(String riderFileId) {
		InputStream is;
		// parseState is static and shared, so it is reset at the start of each load.
		parseState = 0;
		String meshKey = "", tex0Key = "", envMapKey = "", ghostKey = "", animKey = "", shadowKey = "", shadowTexKey = "";
		try {
		    is = Class.class.getResourceAsStream("/DorteNor/content/Riders/" + riderFileId + ".txt");

		    String meshFile = meshKey;
		    String tex0File = tex0Key;
		    String tex1File = "";
		    String envMapFile = envMapKey;
		    String ghostFile = ghostKey;
		    String animFile = animKey;
		    String shadowFile = shadowKey;
		    String shadowTexFile = shadowTexKey;
		    // Reading stops when available() reports no more bytes.
		    while (is.available() > 0) {
			char ch;
			// A CR or LF ends the line: the else branch returns to key mode and clears the key
			// buffer.
			if ((ch = (char) is.read()) != '\n' && ch != '\r') {
			    // In state 0 characters build up a key until it matches one of the known "KEY="
			    // strings. The characters after that go to the matching value. For "MESH=car",
			    // state 1 is entered after '=' and "car" is appended to meshFile. A repeated key
			    // appends to the earlier value. A line with an unknown key is ignored up to its
			    // line end.
			    switch (parseState) {
				case 0:
				    meshKey += ch;
				    if (meshKey.equals("MESH=")) {
					parseState = 1;
				    }
				    if (meshKey.equals("TEXTURE0=")) {
					parseState = 2;
				    }
				    if (meshKey.equals("TEXTURE1=")) {
					parseState = 3;
				    }
				    if (meshKey.equals("ENVMAP=")) {
					parseState = 4;
				    }

				    if (meshKey.equals("GHOST=")) {
					parseState = 6;
				    }
				    if (meshKey.equals("ANIM=")) {
					parseState = 7;
				    }
				    if (meshKey.equals("SHADOW=")) {
					parseState = 8;
				    }
				    if (meshKey.equals("SHADOW_TEX=")) {
					parseState = 17;
				    }
				    break;
				case 1:
				    meshFile += ch;
				    break;
				case 2:
				    tex0File += ch;
				    break;
				case 3:
				    tex1File += ch;
				    break;
				case 4:
				    envMapFile += ch;
				    break;
				case 6:
				    ghostFile += ch;
				    break;
				case 7:
				    animFile += ch;
				    break;
				case 8:
				    shadowFile += ch;
				    break;
				case 17:
				    shadowTexFile += ch;
				    break;
			    }
			} else {
			    parseState = 0;
			    meshKey = "";
			}
		    }
		    is.close();
		    // Each name is registered with the cache before it is acquired by name.
		    TextureModelCache.registerModel(meshFile);
		    chassis = TextureModelCache.acquireModelByName(meshFile);

		    TextureModelCache.registerModel(shadowFile);
		    shadow = TextureModelCache.acquireModelByName(shadowFile);
		    // A missing shadow texture is only logged, and the shadow stays untextured.
		    if (shadowTexFile.length() != 0) {
			TextureModelCache.registerTexture(shadowTexFile);
			shadow.attach(TextureModelCache.getTextureByName(shadowTexFile));
		    } else {
			System.out.println("Error: shadow no Tetxure");
		    }
		    if (tex0File.length() != 0) {
				textures = new TextureSet[1];
				TextureModelCache.registerTexture(tex0File);
				textures[0] = TextureModelCache.getTextureByName(tex0File);
				chassis.attach(textures[0]);
		    }

		    carModel = new ModelSprite();
		    carModel.setModel(chassis);
		    scratchVector = new Vector3D();
		    // Places the car at track parameter 0, with zero offsets in both remaining arguments.
		    scratchVector = LevelLoader.track.getPositionAlongTangent(0.0f, 0, 0, scratchVector);
		    carModel.setPosition(scratchVector.x, scratchVector.y, scratchVector.z);
		    // The negated side vector becomes the model's right axis, beside the track's up and
		    // forward vectors.
		    scratchVector.set(-LevelLoader.track.mainSide.x, -LevelLoader.track.mainSide.y, -LevelLoader.track.mainSide.z);
		    carModel.setOrientation(scratchVector, LevelLoader.track.mainUp, LevelLoader.track.mainForward);
        } catch (Exception exc) {
			System.out.println("ERROR | building car from \"rider_" + GameData.selectedRider + "_setup.txt\"");
		}
	}

    public final void reset() {
	scratchVector = null;
	textures = null;
	chassis = null;
	shadow = null;
	carModel = null;
    }

    public final void render(float f) {
	// At the same parameter the car is sampled with a third argument of 75 and the shadow with 0.
	// Each sample is followed by its own orientation because the call refreshes the track's main
	// vectors.
	scratchVector = LevelLoader.track.getPositionAlongTangent(f, 0, 75, scratchVector);
	carModel.setPosition(scratchVector.x, scratchVector.y, scratchVector.z);
	scratchVector.set(-LevelLoader.track.mainSide.x, -LevelLoader.track.mainSide.y, -LevelLoader.track.mainSide.z);
	carModel.setOrientation(scratchVector, LevelLoader.track.mainUp, LevelLoader.track.mainForward);
	scratchVector = LevelLoader.track.getPositionAlongTangent(f, 0, 0, scratchVector);
	shadow.setPosition(scratchVector.x, scratchVector.y, scratchVector.z);
	scratchVector.set(-LevelLoader.track.mainSide.x, -LevelLoader.track.mainSide.y, -LevelLoader.track.mainSide.z);
	shadow.setOrientation(scratchVector, LevelLoader.track.mainUp, LevelLoader.track.mainForward);
    }

    public final void addToScene() {
	// The null checks let this run before load or after reset without failing.
	if (shadow != null) {
	    GameData.sceneTraverser.attachNode(shadow);
	}

	if (carModel != null) {
	    GameData.sceneTraverser.attachNode(carModel);
	}
    }
}
