/*
 * Reads a level text resource byte by byte into whitespace-free tokens and builds a spline track,
 * its objects and a sky model from them. A bracketed header picks the section, and each token
 * ending in ';' is parsed by that section's rules, often by its first letter. All state is static
 * and shared, so parsing can be spread across frames through isLoading or done at once through
 * loadResource. finish must run after parsing ends to initialize the track and set loaded; only
 * then do update and render use the track. release drops everything.
 */
package unnamed;

import java.io.InputStream;

/**
 * Loads a 3D level from a text resource with a small section-based parser
 * and builds the scene from it.
 */
public final class LevelLoader {
  /**
   * Set only by finish; update and render touch the track only while this is true.
   */
  private static boolean loaded;

  // sky model used for the far background
  private static GameObject skyLayer;
  private static TextureSet[] textures;

  // scene built from the loaded level
  public static SplineTrack track;

  // parsing helper arrays
  private static int[] profileData;
  private static int[] handleData;
  private static int[] polygonData;

  public static int[] skyColors;

  /**
   * Whole resource held in memory while parsing; readPos indexes into it.
   */
  private static byte[] fileBytes;
  /**
   * Current section: 0 waits for a header, 1 to 8 select a parser, and 10 to 12 have no case, so
   * their tokens are just collected.
   */
  private static int section;
  /**
   * Characters gathered since the last ';' or header, including the ';' itself, which parsers
   * strip by stopping at length - 1.
   */
  private static String token;
  /**
   * Next byte to read; 0 means the next parseStep call starts a fresh load.
   */
  private static int readPos;

  private static TrackObject currentObject;
  /**
   * Holds three parsed ints for position, rotation and scale lines; parseInts writes into it in
   * place.
   */
  private static int[] objectParams;

  /**
   * Render pass saved by render so other code can read it while the track draws.
   */
  public static int renderPass;

  // registered texture map and model ids
  private static int[] mapIds;
  /**
   * Model ids in the order of the [mbacs] entries; B lines refer to them by that position.
   */
  private static int[] mbacIds;
  private static int mapIndex;
  private static int mbacIndex;

  /**
   * Set when parsing reaches the last byte and cleared by finish, so the track is initialized only
   * once per load.
   */
  private static boolean finished;

  static {
    finished = false;
  }

  /**
   * Frees the parse buffers but keeps the built track, sky, textures and colours.
   */
  private static void clearData() {
    profileData = null;
    handleData = null;
    objectParams = null;
    mapIds = null;
    mbacIds = null;
    polygonData = null;
    currentObject = null;
    fileBytes = null;
    token = "";
    renderPass = 0;
  }

  /**
   * Clears everything, releases any previous track and sets readPos to 0 so the next parse starts
   * from the beginning.
   */
  private static void reset() {
    clearData();
    skyLayer = null;
    textures = null;
    skyColors = null;
    if (track != null) track.release();
    track = null;
    readPos = 0;
    System.gc();
  }

  // converts a comma-separated list into integer array values
  private static int[] parseInts(int[] dst, String s, int n, int index) {
    // Reads n comma-separated ints from the current token, starting at index; the last value runs
    // up to the final ';'. For token "t,1,2,3;" with n 3 and index 2 it yields 1, 2, 3. A dst
    // whose length is not n is returned unchanged.
    if (dst.length != n) return dst;

    int next = index;
    for (int i = 0; i < n - 1; i++) {
      int k = token.indexOf(",", next);
      String sub = token.substring(next, k);
      dst[i] = Integer.parseInt(sub);
      next = k + 1;
    }
    int k = token.length() - 1;
    String sub = token.substring(next, k);
    dst[n - 1] = Integer.parseInt(sub);

    return dst;
  }

  /**
   * Parses the whole resource in one call.
   */
  public static final void loadResource(String filePath, boolean skipWeapon) {
    // Setting readPos to 0 makes the first step load the file, and the loop repeats until no bytes
    // remain.
    readPos = 0;
    while (parseStep(filePath, skipWeapon) > 0) {
      // continue parsing
    }
  }

  /**
   * Does one bounded step, so a caller can spread loading over frames and stop calling once this
   * returns false.
   */
  public static final boolean isLoading(String filePath, boolean skipWeapon) {
    if (parseStep(filePath, skipWeapon) > 0) return true;
    return false;
  }

  // parses up to 100 bytes per call; returns the bytes still to parse, 0 once done
  private static int parseStep(String filePath, boolean skipWeapon) {
    // Handles up to 100 bytes per call, but [maps] and [mbacs] entries return early, so each call
    // registers at most one texture or model.
    for (int i = 0; i < 100; i++) {
      char ch;
      InputStream in;

      try {
        switch (readPos) {
          // At position 0 the old level is cleared and the whole resource is read, with the buffer
          // sized by the stream's available() count.
          case 0:
            loaded = false;
            reset();
            in = Class.class.getResourceAsStream(filePath);
            fileBytes = new byte[in.available()];
            in.read(fileBytes, 0, in.available());
            in.close();
            section = 0;
            token = "";
            break;
        }

        // Spaces, tabs, line feeds and carriage returns are never added to a token, so values must
        // not depend on whitespace.
        switch (ch = (char) fileBytes[readPos]) {
          case 32:
          case 9:
          case 10:
          case 13:
            break;
          default:
            token += ch;
            // A '[' always starts a new header and returns to section 0, so a new section can
            // begin wherever the previous one ends.
            if (ch == '[') {
              token = "[";
              section = 0;
            }

            switch (section) {
              case 0: {
                // section header match
                if (token.equals("[profile]")) {
                  if (track == null) {
                    track = new SplineTrack();
                  }
                  track.reset();
                  if (profileData == null) profileData = new int[8];
                  track.addProfile();
                  token = "";
                  section = 1;
                }

                if (token.equals("[handles]")) {
                  if (handleData == null) handleData = new int[13];
                  token = "";
                  section = 2;
                }

                if (token.equals("[thing]")) {
                  token = "";
                  if (objectParams == null) objectParams = new int[3];
                  section = 3;
                }

                if (token.equals("[sky]")) {
                  token = "";
                  if (objectParams == null) objectParams = new int[3];
                  section = 4;
                }

                if (token.equals("[maps]")) {
                  token = "";
                  section = 5;
                  if (mapIds == null) mapIds = new int[10];
                  mapIndex = 0;
                }

                if (token.equals("[mbacs]")) {
                  token = "";
                  section = 6;
                  if (mbacIds == null) mbacIds = new int[50];
                  mbacIndex = 0;
                }

                if (token.equals("[mtras]")) {
                  token = "";
                  section = 7;
                }

                if (token.equals("[meta]")) {
                  token = "";
                  section = 8;
                }

                // unused top-level sections
                if (token.equals("[level_country]")) {
                  token = "";
                  section = 10;
                }

                if (token.equals("[level_name]")) {
                  token = "";
                  section = 11;
                }

                if (token.equals("[level_type]")) {
                  token = "";
                  section = 12;
                }
                break;
              }

              case 1: // segment profiles
                if (ch == ';') {
                  // parse profile data using different formats
                  if (token.charAt(0) == 'q') {
                    int pos = 2;
                    for (int j = 0; j < 3; j++) {
                      int tmp = token.indexOf(",", pos);
                      profileData[j] = profileData[j + 4] = Integer.parseInt(token.substring(pos, tmp));
                      pos = tmp + 1;
                    }
                    profileData[3] = profileData[7] = Integer.parseInt(token.substring(pos, token.length() - 1));
                    track.addProfileData(profileData);
                  } else if (token.charAt(0) == 'Q') {
                    int pos = 2;
                    for (int j = 0; j < 7; j++) {
                      int tmp = token.indexOf(",", pos);
                      profileData[j] = Integer.parseInt(token.substring(pos, tmp));
                      pos = tmp + 1;
                    }
                    profileData[7] = Integer.parseInt(token.substring(pos, token.length() - 1));
                    track.addProfileData(profileData);
                  } else if (token.charAt(0) == 'T') {
                    int comma = token.indexOf(",", 2);
                    int count = Integer.parseInt(token.substring(2, comma));
                    int pos = comma + 1;
                    polygonData = new int[9 * count];
                    for (int j = 0; j < polygonData.length - 1; j++) {
                      int tmp = token.indexOf(",", pos);
                      polygonData[j] = Integer.parseInt(token.substring(pos, tmp));
                      pos = tmp + 1;
                    }
                    polygonData[polygonData.length - 1] = Integer.parseInt(token.substring(pos, token.length() - 1));
                    track.addProfileItem(count, polygonData);
                    polygonData = null;
                  } else if (token.charAt(0) == 'h') {
                    int k = token.indexOf(",", 2);
                    int offset = Integer.parseInt(token.substring(2, k));
                    int value = Integer.parseInt(token.substring(k + 1, token.length() - 1));
                    track.setProfileEntry(offset, value);
                    polygonData = null;
                  }
                  token = "";
                }
                break;

              case 2: // handles
                if (ch == ';') {
                  // Handle lines have no prefix letter and have exactly 13 comma-separated ints,
                  // starting at the token's first character.
                  int pos = 0;
                  for (int j = 0; j < 12; j++) {
                    int tmp = token.indexOf(",", pos);
                    handleData[j] = Integer.parseInt(token.substring(pos, tmp));
                    pos = tmp + 1;
                  }
                  handleData[12] = Integer.parseInt(token.substring(pos, token.length() - 1));
                  track.addSegment(handleData);
                  token = "";
                }
                break;

              case 3: { // scene objects
                if (ch == ';') {
                  // A C line starts a new object; a skipped weapon leaves currentObject null, so
                  // its later attribute lines are ignored until the next C.
                  if (token.charAt(0) == 'C') {
                    String objectName = token.substring(2, token.length() - 1);
                    if (objectName.compareTo("weapon") == 0 && skipWeapon) {
                      token = "";
                      currentObject = null;
                      break;
                    }

                    // create the object based on its name
                    if (objectName.compareTo("deco") == 0 || objectName.compareTo("start") == 0) {
                      currentObject = track.addDecoration();
                    } else {
                      currentObject = track.addPickup();
                    }

                    currentObject.setType(objectName);
                  }

                  // assign the object's position
                  if (token.charAt(0) == 't') {
                    if (currentObject != null) {
                      // t, r and s lines each carry three ints after the two-character prefix,
                      // such as t,10,0,-5;.
                      objectParams = parseInts(objectParams, token, 3, 2);
                      currentObject.setPosition(objectParams);
                    }
                  }

                  // assign the object's rotation
                  if (token.charAt(0) == 'r') {
                    if (currentObject != null) {
                      objectParams = parseInts(objectParams, token, 3, 2);
                      currentObject.setRotation(objectParams);
                    }
                  }

                  // assign the object's scale
                  if (token.charAt(0) == 's') {
                    if (currentObject != null) {
                      objectParams = parseInts(objectParams, token, 3, 2);
                      currentObject.setScale(objectParams);
                    }
                  }

                  // assign the object's model
                  if (token.charAt(0) == 'B') {
                    if (currentObject != null) {
                      // The number is a position in the [mbacs] list, so that section has to be
                      // parsed before this line.
                      int bIndex = Integer.parseInt(token.substring(2, token.length() - 1));
                      currentObject.setModel(TextureModelCache.acquireModel(mbacIds[bIndex]));
                    }
                  }

                  if (token.charAt(0) == 'M') {
                    if (currentObject != null) {
                      // M,count,i1,…; gives count positions in the [maps] list, and each texture
                      // is added in order.
                      int comma = token.indexOf(",", 2);
                      int mCount = Integer.parseInt(token.substring(2, comma));
                      int[] mIds = new int[mCount];
                      mIds = parseInts(mIds, token, mCount, comma + 1);
                      for (int j = 0; j < mCount; j++) {
                        currentObject.addTexture(TextureModelCache.getTexture(mapIds[mIds[j]]));
                      }
                    }
                  }

                  if (token.charAt(0) == 'p') {
                    if (currentObject != null) {
                      int comma = token.indexOf(",", 2);
                      // p,f,n; gives a float and then one int, which parseInts reads from after
                      // the second comma up to the ';'.
                      float flt = Float.parseFloat(token.substring(2, comma));
                      int[] res = new int[1];
                      res = parseInts(res, token, 1, comma + 1);
                      currentObject.setTrackPosition(flt, res[0]);
                    }
                  }

                  token = "";
                }
                break;
              }

              case 4: // sky models
                if (ch == ';') {
                  // Below detail level 2 the sky lines are still read and consumed, but no sky is
                  // built.
                  if (GameConfig.detailLevel >= 2) {
                    if (token.charAt(0) == 'B') {
                      int modelIndex = Integer.parseInt(token.substring(2, token.length() - 1));
                      skyLayer = TextureModelCache.acquireModel(mbacIds[modelIndex]);
                      skyLayer.setScaling(512, 512, 512);
                      skyLayer.priority = 0;
                    }
                    if (token.charAt(0) == 'M') {
                      int comma = token.indexOf(",", 2);
                      int count = Integer.parseInt(token.substring(2, comma));
                      int[] ids = new int[count];
                      ids = parseInts(ids, token, count, comma + 1);
                      // An M line uses the model from an earlier B line; one map is attached
                      // directly, and with several maps all are kept and the first is attached.
                      if (count == 1) {
                        skyLayer.attach(TextureModelCache.getTexture(mapIds[ids[0]]));
                      } else {
                        textures = new TextureSet[count];
                        for (int j = 0; j < count; j++) {
                          textures[j] = TextureModelCache.getTexture(mapIds[ids[j]]);
                        }
                        skyLayer.attach(textures[0]);
                      }
                    }
                  }
                  token = "";
                }
                break;

              case 5: // texture maps
                if (ch == ';') {
                  // At detail level 1, names starting with sky are not registered, but the index
                  // still advances, so later positions keep matching the file order.
                  if (GameConfig.detailLevel != 1 || !token.substring(0, token.length() - 1).startsWith("sky")) {
                    mapIds[mapIndex] = TextureModelCache.registerTexture(token.substring(0, token.length() - 1));
                  }
                  mapIndex++;
                  token = "";
                  // Advanced here because the early return skips the increment at the bottom of
                  // the loop; the remaining byte count keeps the caller stepping.
                  readPos++;
                  return fileBytes.length - readPos;
                }
                break;

              case 6: // models
                if (ch == ';') {
                  if (GameConfig.detailLevel != 1 || !token.substring(0, token.length() - 1).startsWith("sky")) {
                    mbacIds[mbacIndex] = TextureModelCache.registerModel(token.substring(0, token.length() - 1));
                  }
                  mbacIndex++;
                  token = "";
                  readPos++;
                  return fileBytes.length - readPos;
                }
                break;

              case 8: // meta information
                if (ch == ';') {
                  if (token.startsWith("name")) {
                    String levelName = token.substring(5, token.length() - 1);
                  }
                  if (token.startsWith("length")) {
                    int mapLength = Integer.parseInt(token.substring(7, token.length() - 1));
                  }
                  // color0 allocates the eight-entry array and fills entries 0 to 3; color1 fills
                  // 4 to 7 and hands the array on, so color0 has to come first.
                  if (token.startsWith("color0")) {
                    if (skyColors == null) skyColors = new int[8];
                    int[] colors = new int[4];
                    colors = parseInts(colors, token, 4, 7);
                    skyColors[0] = colors[0];
                    skyColors[1] = colors[1];
                    skyColors[2] = colors[2];
                    skyColors[3] = colors[3];
                  }
                  if (token.startsWith("color1")) {
                    int[] colors = new int[4];
                    colors = parseInts(colors, token, 4, 7);
                    skyColors[4] = colors[0];
                    skyColors[5] = colors[1];
                    skyColors[6] = colors[2];
                    skyColors[7] = colors[3];
                    TextureModelCache.setTrackData(skyColors);
                  }
                  token = "";
                }
                break;
            }
        }

        // Reaching the last byte ends parsing: the buffers are freed, finished is set for finish,
        // and 0 tells callers to stop.
        if (readPos == fileBytes.length - 1) {
          clearData();
          finished = true;
          return 0;
        }
      } catch (Exception e) {
        // failure clears partial state
        reset();
        System.gc();
        loaded = false;
        e.printStackTrace();
      }

      readPos++;
    }
    // Gives the number of bytes still to read, or 0 once the buffer has been freed.
    if (fileBytes != null) return fileBytes.length - readPos;
    return 0;
  }

  /**
   * Runs only after a parse has finished; detail level 1 uses 3 meshes, level 2 uses 4, and any
   * other level uses 5.
   */
  public static final void finish() {
    if (finished) {
      finished = false;
      // finalize scene and mesh configuration
      if (track != null) {
        track.initialize();
        switch (GameConfig.detailLevel) {
          case 1:
            track.setMeshCount(3);
            break;
          case 2:
            track.setMeshCount(4);
            break;
          default:
            track.setMeshCount(5);
            break;
        }
      }
      System.gc();
      loaded = true;
    }
  }

  /**
   * The track advances by dt only after finish, while the sky runs from wall-clock time whenever
   * it exists.
   */
  public static final void update(long dt) {
    if (loaded) track.update(dt);
    if (skyLayer != null) {
      skyLayer.tick(System.currentTimeMillis());
    }
  }

  /**
   * The sky node is added to the view before the track draws, and only when the render level is
   * above 0 and the detail level is at least 2.
   */
  public static final void render(SceneTraverser view, int pass) {
    if (loaded) {
      renderPass = pass;
      if (GameConfig.renderLevel > 0 && skyLayer != null && GameConfig.detailLevel >= 2) {
        view.attachNode(skyLayer);
      }
      track.draw(view, renderPass);
    }
  }

  public static final void release() {
    reset();
  }
}
