/*
 * Static registry that maps resource names to indices for textures and 3D models, loading each one
 * from the packaged resource folders when it is first seen. Both tables grow by one slot per new
 * name by copying the old arrays, so an index stays valid until reset() or clearAll() empties
 * everything. The texture named trk_acc is special: setTrackData stores tint data and marks it
 * pending, and the next registration or lookup of that texture rebuilds it through a
 * ResourceDecoder tinted with that data. Models keep a reference count per index; the first
 * acquirer gets the cached object and later ones get copies.
 */
package unnamed;

// ==========================
// Resource Management: TextureModelCache
// ==========================
//
// Caches and returns textures and models.

public final class TextureModelCache {

    /**
     * textureNames and textures are parallel arrays whose length equals textureCount once anything
     * is registered.
     */
    private static String[] textureNames;
    private static TextureSet[] textures;
    private static int textureCount = 0;

    /**
     * Hold the old arrays only while the tables grow, and are nulled right after.
     */
    private static TextureSet[] tempTextures;
    private static String[] tempTextureNames;

    // 3D Model Manager
    private static int modelCount = 0;
    private static GameObject[] models;
    /**
     * Acquisition count per model, parallel to models and modelNames.
     */
    private static byte[] modelRefCounts;

    private static GameObject tempModel;
    private static String[] modelNames;

    private static String[] tempModelNames;
    private static GameObject[] tempModels;

    private static int[] trackData;
    /**
     * Set by setTrackData and cleared once trk_acc has been rebuilt with that data.
     */
    private static boolean trackDataPending = false;


    // Initialization and Cleanup
    // ==========================

    public static final void reset() {
        // Drops the references without calling release, unlike clearAll.
        textureNames = null;
        textures = null;
        textureCount = 0;
        modelNames = null;
        models = null;
        modelRefCounts = null;
        modelCount = 0;
    }

    public static final void setTrackData(int[] trk) {
        // Nothing reloads here; the tint takes effect when trk_acc is next registered or fetched.
        trackDataPending = true;
        trackData = trk;
    }


    // Texture Loading
    // ==========================

    private static void loadTexture(int idx) {
        if (idx >= textureCount || idx < 0) return;

        try {
            // trk_acc is read as raw bytes and tinted with trackData before the texture is built;
            // every other name goes straight through fromString.
            if (textureNames[idx].compareTo("trk_acc") == 0) {			
                ResourceDecoder rd = new ResourceDecoder(ImageUtil.loadEncryptedBytes(
                        "/DorteNor/content/textures/JSR/" + textureNames[idx] + ".png"));
                rd.tint(trackData);
                textures[idx] = TextureSet.fromBytes(rd.getBytes());
            } else {
                textures[idx] = TextureSet.fromString("/DorteNor/content/textures/JSR/" + textureNames[idx]);
            }
        } catch (Exception e) {
            // On failure the exception is printed and the slot keeps its previous value, which is
            // null for a fresh slot.
            e.printStackTrace();
        }

    }


    // ==========================
    //  Texture Caching
    // ==========================


    public static final int registerTexture(String name) {
        // Linear search, so a name already present returns its old index without loading again.
        for (int i = 0; i < textureCount; i++) {
            if (textureNames[i].compareTo(name) == 0) { return i; }
        }

        // Grows by one and copies; for example, the fourth registration copies three entries into
        // a new four-slot array.
        tempTextures = textures;
        textures = new TextureSet[textureCount + 1];
        if (textureCount > 0) {
            System.arraycopy(tempTextures, 0, textures, 0, textureCount);
        }
        tempTextures = null;
        textures[textureCount] = null;

        tempTextureNames = textureNames;
        textureNames = new String[textureCount + 1];
        if (textureCount > 0) {
            System.arraycopy(tempTextureNames, 0, textureNames, 0, textureCount);
        }
        tempTextureNames = null;
        textureNames[textureCount] = new String(name);

        textureCount++;

        // Both branches load the new slot. For trk_acc with pending data, the flag is also cleared
        // so later lookups do not rebuild it.
        if (textureNames[textureCount - 1].compareTo("trk_acc") == 0 && trackDataPending) {
            if (textures[textureCount - 1] != null) {
                textures[textureCount - 1].release();
            }
            loadTexture(textureCount - 1);
            trackDataPending = false;
        } else {
            loadTexture(textureCount - 1);
        }

        return textureCount - 1;
    }

    public static final TextureSet getTexture(int idx) {
        if (idx >= textureCount || idx < 0) { return null; }
        // A pending trk_acc is rebuilt with the new tint; otherwise a slot left null by an earlier
        // failed load is tried again.
        if (textureNames[idx].compareTo("trk_acc") == 0 && trackDataPending) {
            textures[idx].release();
            loadTexture(idx);
            trackDataPending = false;
        } else if (textures[idx] == null) { loadTexture(idx); }
        return textures[idx];
    }

    /**
     * An unknown name returns null and is not registered.
     */
    public static final TextureSet getTextureByName(String name) {
        for (int i = 0; i < textureCount; i++) {
            if (textureNames[i].compareTo(name) == 0) {
                if (textureNames[i].compareTo("trk_acc") == 0 && trackDataPending) {
                    textures[i].release();
                    loadTexture(i);
                    trackDataPending = false;
                } else if (textures[i] == null) { loadTexture(i); }
                return textures[i];
            }
        }
        return null;
    }


    // ==========================
    //  Model Caching
    // ==========================

    public static final void releaseModel(String name) {
        for (int i = 0; i < modelCount; i++) {
            if (modelNames[i].compareTo(name) == 0) {
                // The count never drops below 0, and the model stays cached even at 0.
                modelRefCounts[i]--;
                if (modelRefCounts[i] < 0) { modelRefCounts[i] = 0; }
            }
        }
    }


    /**
     * Loads and stores a model without acquiring it, so its count starts at 0 and the first
     * acquireModel still gets the cached object.
     */
    public static final int registerModel(String name) {
        for (int i = 0; i < modelCount; i++) {
            if (modelNames[i].compareTo(name) == 0) { return i; }
        }

        try {
            // Names starting with "sky" in any letter case go through createFromResource; all
            // others go through createNamed.
            if (name.toLowerCase().startsWith("sky")) {
                tempModel = GameObject.createFromResource("/DorteNor/content/3d/JSR/" + name);		
            } else {
                tempModel = GameObject.createNamed("/DorteNor/content/3d/JSR/" + name, 10000);
            }

            // The model is loaded before any array grows, so an exception from the load leaves all
            // tables as they were.
            byte[] rcBak = modelRefCounts;
            modelRefCounts = new byte[modelCount + 1];
            if (modelCount > 0) {
                System.arraycopy(rcBak, 0, modelRefCounts, 0, modelCount);
            }
            modelRefCounts[modelCount] = 0;

            tempModels = models;
            models = new GameObject[modelCount + 1];
            if (modelCount > 0) {
                System.arraycopy(tempModels, 0, models, 0, modelCount);
            }
            tempModels = null;
            models[modelCount] = tempModel;
            tempModel = null;

            tempModelNames = modelNames;
            modelNames = new String[modelCount + 1];
            if (modelCount > 0) {
                System.arraycopy(tempModelNames, 0, modelNames, 0, modelCount);
            }
            tempModelNames = null;
            modelNames[modelCount] = new String(name);

            modelCount++;

        } catch (Exception e) {
            System.out.println("Could not find /DorteNor/content/3d/JSR/" + name);
            e.printStackTrace();
            // On failure this returns 0, which is also the index of the first registered model.
            return 0;
        }

        return modelCount - 1;
    }


    // The first user of a model gets the cached instance, later users get a copy
    public static final GameObject acquireModel(int idx) {
        // The first call takes the count from 0 to 1 and returns the cached object; at 2 or more a
        // copy is returned. Once releaseModel brings the count back to 0, the next call gets the
        // cached object again.
        if (idx >= modelCount || idx < 0) {
            return null;
        }

            modelRefCounts[idx]++;
            if (modelRefCounts[idx] == 1) {
                return models[idx];
            } 
            return (GameObject) models[idx].copy();

    }


    /**
     * Finds or loads a model by name and acquires it in one step.
     */
    public static final GameObject acquireModelByName(String name) {
        for (int i = 0; i < modelCount; i++) {
            if (modelNames[i].compareTo(name) == 0) {
                modelRefCounts[i]++;
                if (modelRefCounts[i] == 1) {
                    return models[i];
                } else {
                    return (GameObject)models[i].copy();
                }
            }
        }


        try {
            if (name.toLowerCase().startsWith("sky")) {
                tempModel = GameObject.createFromResource("/DorteNor/content/3d/JSR/" + name);
            } else {
                tempModel = GameObject.createNamed("/DorteNor/content/3d/JSR/" + name, 10000);
            }

            byte[] rcBak = modelRefCounts;
            modelRefCounts = new byte[modelCount + 1];
            if (modelCount > 0) {
                System.arraycopy(rcBak, 0, modelRefCounts, 0, modelCount);
            }
            // Starts at 1 because this call is the model's first acquisition, matching the cached
            // object returned below.
            modelRefCounts[modelCount] = 1;

            tempModels = models;
            models = new GameObject[modelCount + 1];
            if (modelCount > 0) {
                System.arraycopy(tempModels, 0, models, 0, modelCount);
            }
            tempModels = null;
            models[modelCount] = tempModel;
            tempModel = null;

            tempModelNames = modelNames;
            modelNames = new String[modelCount + 1];
            if (modelCount > 0) {
                System.arraycopy(tempModelNames, 0, modelNames, 0, modelCount);
            }
            tempModelNames = null;
            modelNames[modelCount] = new String(name);

            modelCount++;

        } catch (Exception e) {
            e.printStackTrace();
            // Failure returns null and registers nothing.
            return null;
        }
        return models[modelCount - 1];
    }


    /**
     * Releases every non-null texture and every model, then empties both tables, so any index
     * handed out earlier is no longer valid.
     */
    public static final void clearAll() {
        for (int i = 0; i < textureCount; i++) {
            if (textures[i] != null) { textures[i].release(); }
            textures[i] = null;
            textureNames[i] = null;
        }

        textureNames = null;
        textures = null;
        textureCount = 0;

        for (int i = 0; i < modelCount; i++) {
            modelNames[i] = null;
            models[i].release();
            models[i] = null;
        }

        modelNames = null;
        models = null;
        modelCount = 0;
        modelRefCounts = null;
    }

}
