/*
 * Builds a player ship from a KEY=value text resource, turns input calls into speed, spin and
 * lean, and keeps a rendered model and a leaning shadow in step with the inherited ship state.
 * loadCar must run before update, updateLod or render, because it fetches the mesh, shadow and
 * texture from TextureModelCache and creates the ModelSprite they use. Input methods only add to
 * pendingSpeed or set spin and roll. update applies the pending speed once per frame, runs the
 * base update, then re-poses the model and shadow. A ghost ship skips its own movement and only
 * advances its weapon buffers.
 */
package unnamed;

import java.io.InputStream;

public final class PlayerShip extends Ship {
    public ModelSprite model;
    private GameObject mesh;
    public GameObject shadowMesh;
    private TextureSet[] textures;
    /**
     * Static scratch vector shared by every instance; it only holds the shrunken right axis passed
     * to the shadow's orientation.
     */
    private static Vector3D tmpVector = new Vector3D();
    /**
     * Static parser state shared by all instances, so loadCar resets it to 0 before reading.
     */
    private static short parseState;
    private boolean textureEnabled;
    /**
     * Speed change gathered from accelerate and brake since the last update; update applies it
     * once and resets it, and a value of zero means the ship coasts.
     */
    private float pendingSpeed;
    public boolean ghost = false;

    public PlayerShip() {
        this.textureEnabled = true;
    }

    /**
     * Entry point that records whether textures are used, then always loads the high-detail mesh.
     */
    public final void load(String name, boolean isAi, int startX, int startY, int startZ, int startSpeed, int levelIndex, boolean textured) {
        this.textureEnabled = textured;
        this.loadCar(name, isAi, startX, startY, startZ, startSpeed, levelIndex, true, false);
    }

    public final void loadCar(String name, boolean isAi, int startX, int startY, int startZ, int startSpeed, int levelIndex, boolean highDetail, boolean unusedFlag) {
        super.start(isAi, startX, startY, startZ, startSpeed, levelIndex);
        // Folds level indices 6 to 11 onto 0 to 5, so 8 becomes 2; indices below 6 are kept as
        // they are.
        this.level = (byte)(levelIndex < 6 ? levelIndex : levelIndex - 6);
        parseState = 0;

        try {
            InputStream resourceAsStream = Class.class.getResourceAsStream("/DorteNor/content/Riders/" + name + ".txt");
            String key = "";
            String meshName = "";
            String texture0Name = "";
            String shadowTexName = "";
            String shadowName = "";
            String maxSpeedText = "";
            String steeringText = "";
            String meshLowName = "";
            String shieldText = "";
            label = "";

            // Each line is KEY=value; the key selects which buffer collects the value
            while(resourceAsStream.available() > 0) {
                char c;
                // A '\n' or '\r' ends the line, sending control to the else branch below, which
                // returns to key matching.
                if ((c = (char)resourceAsStream.read()) != '\n' && c != '\r') {
                    switch(parseState) {
                    case 0:
                        if ((key = key + c).equals("MESH=")) {
                            parseState = 1;
                        }

                        if (key.equals("TEXTURE0=")) {
                            parseState = 2;
                        }

                        if (key.equals("TEXTURE1=")) {
                            parseState = 3;
                        }

                        if (key.equals("ENVMAP=")) {
                            parseState = 4;
                        }

                        if (key.equals("GHOST=")) {
                            parseState = 6;
                        }

                        if (key.equals("ANIM=")) {
                            parseState = 7;
                        }

                        if (key.equals("ANIM1=")) {
                            parseState = 12;
                        }

                        if (key.equals("ANIM2=")) {
                            parseState = 13;
                        }

                        if (key.equals("SHADOW=")) {
                            parseState = 8;
                        }

                        if (key.equals("RNAME=")) {
                            parseState = 9;
                        }

                        if (key.equals("MAXSPEED=")) {
                            parseState = 10;
                        }

                        if (key.equals("STEERING=")) {
                            parseState = 11;
                        }

                        if (key.equals("MESH_LOW=")) {
                            parseState = 15;
                        }

                        if (key.equals("ANIM_LOW=")) {
                            parseState = 14;
                        }

                        if (key.equals("SHIELD=")) {
                            parseState = 16;
                        }

                        if (key.equals("SHADOW_TEX=")) {
                            parseState = 17;
                        }
                        break;
                    case 1:
                        meshName = meshName + c;
                        break;
                    case 2:
                        texture0Name = texture0Name + c;
                    // States 3 to 7 and 12 to 14 match keys whose values are read but ignored,
                    // which keeps those values from being taken as a new key; the TEXTURE0 case
                    // falls through to this break after appending.
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 12:
                    case 13:
                    case 14:
                    default:
                        break;
                    case 8:
                        shadowName = shadowName + c;
                        break;
                    case 9:
                        label = label + c;
                        break;
                    case 10:
                        // Numeric values take effect only when a ';' is read, so MAXSPEED=5; sets
                        // maxSpeed 5, and a line without ';' leaves the field unchanged.
                        if (c == ';') {
                            super.maxSpeed = Float.parseFloat(maxSpeedText);
                            // accelRate comes from the unscaled value: 5 gives 0.25, while the
                            // 0.75 factor below later lowers maxSpeed to 3.75.
                            super.accelRate = super.maxSpeed / 20.0F;
                            maxSpeedText = "";
                        } else {
                            maxSpeedText = maxSpeedText + c;
                        }
                        break;
                    case 11:
                        if (c == ';') {
                            super.steering = Float.parseFloat(steeringText);
                            steeringText = "";
                        } else {
                            steeringText = steeringText + c;
                        }
                        break;
                    case 15:
                        meshLowName = meshLowName + c;
                        break;
                    case 16:
                        if (c == ';') {
                            // A SHIELD value also refills lives to the new maximum.
                            super.maxLife = Integer.parseInt(shieldText);
                            shieldText = "";
                            super.lives = super.maxLife;
                        } else {
                            shieldText = shieldText + c;
                        }
                        break;
                    case 17:
                        shadowTexName = shadowTexName + c;
                    }
                } else {
                    // A line break resets both the state and the key buffer, so each line is
                    // matched from its start.
                    parseState = 0;
                    key = "";
                }
            }
            resourceAsStream.close();

            super.maxSpeed *= 0.75F;
            // The high-detail name is registered even when the low-detail mesh is chosen.
            TextureModelCache.registerModel(meshName);
            if (highDetail) {
                TextureModelCache.registerModel(meshName);
                this.mesh = TextureModelCache.acquireModelByName(meshName);
            } else {
                TextureModelCache.registerModel(meshLowName);
                this.mesh = TextureModelCache.acquireModelByName(meshLowName);
            }

            TextureModelCache.registerModel(shadowName);
            this.shadowMesh = TextureModelCache.acquireModelByName(shadowName);
            // The shadow gets a texture only when SHADOW_TEX was given; otherwise a message is
            // printed and the shadow mesh is left untextured.
            if (shadowTexName.length() != 0) {
                TextureModelCache.registerTexture(shadowTexName);
                this.shadowMesh.attach(TextureModelCache.getTextureByName(shadowTexName));
            } else {
                System.out.println("Error: shadow no Tetxure");
            }

            // The body texture is attached only if TEXTURE0 was given and load did not turn
            // texturing off.
            if (texture0Name.length() != 0 && this.textureEnabled) {
                this.textures = new TextureSet[1];
                TextureModelCache.registerTexture(texture0Name);
                this.textures[0] = TextureModelCache.getTextureByName(texture0Name);
                this.mesh.attach(this.textures[0]);
            }

            this.model = new ModelSprite();
            this.model.setModel(this.mesh);
            // The boost trail exists only above detail level 1, so render checks it for null.
            if (GameConfig.detailLevel > 1) {
                super.trail = new BoostTrail(-65536);
            }

            this.pendingSpeed = 0.0F;
        } catch (Exception e) {
            System.out.println("ERROR | building car from \"/DorteNor/content/Riders/\"" + name + ".txt");
        }

        // Posing needs a loaded track; without one the model keeps its default pose.
        if (LevelLoader.track == null) {
            return;
        }

        this.model.setOrientation(this.right, this.up, this.forward);
        this.model.setPosition(position.x, position.y, position.z);
        this.model.setRoll(-this.roll);
        // The shadow's right axis shrinks as the car leans
        int widthScale = 4096 - MathUtil.abs(this.roll << 2);
        tmpVector.set((this.right.x * widthScale) >> 12, (this.right.y * widthScale) >> 12, (this.right.z * widthScale) >> 12);
        this.shadowMesh.setOrientation(tmpVector, this.up, this.forward);
        this.shadowMesh.setPosition(shadowPos.x, shadowPos.y, shadowPos.z);
    }

    /**
     * These getters clamp copies for display or comparison and leave the stored field unchanged:
     * steering to 2..3, max speed to 3.6374998..3.75 and shield to 30..100.
     */
    public final float getSteering() {
        if (super.steering < 2.0F) {
            return 2.0F;
        } else {
            return super.steering > 3.0F ? 3.0F : super.steering;
        }
    }

    public final float getMaxSpeed() {
        if (super.maxSpeed < 3.6374998F) {
            return 3.6374998F;
        } else {
            return super.maxSpeed > 3.75F ? 3.75F : super.maxSpeed;
        }
    }

    public final int getShield() {
        if (super.maxLife < 30) {
            return 30;
        } else {
            return super.maxLife > 100 ? 100 : super.maxLife;
        }
    }

    public final void release() {
        super.release();
        this.textures = null;
        this.mesh = null;
        this.shadowMesh = null;
        this.model = null;
    }

    public final void accelerate(long elapsed) {
        if (!super.boosting) {
            // With accelRate 0.25 and elapsed 50, pendingSpeed grows by 0.05; nothing is added
            // while boosting.
            this.pendingSpeed += super.accelRate * elapsed / 250.0F;
        }

    }

    public final void brake(long elapsed) {
        // Braking removes four times the acceleration rate, so 0.2 for the same numbers, and it
        // also applies while boosting.
        this.pendingSpeed -= 4.0F * super.accelRate * elapsed / 250.0F;
    }

    public final void steerRight(long elapsed, boolean unused) {
        if (super.boosting) {
            if (this.boostFull) {
                // Spin is steering/2 at the speed cap and rises as speed drops; the cap is 2x
                // maxSpeed with a full boost, 1.2x with a partial boost and 1x otherwise, so
                // boosting raises turn rate at high speed. With steering 2, maxSpeed 3.75 and
                // speed 3.75, without boost, spin is 1.
                super.spin = super.steering / 2.0F + super.steering / 2.0F * (super.maxSpeed * 2.0F - super.speed) / super.maxSpeed;
            } else {
                super.spin = super.steering / 2.0F + super.steering / 2.0F * (super.maxSpeed * 1.2F - super.speed) / super.maxSpeed;
            }
        } else {
            super.spin = super.steering / 2.0F + super.steering / 2.0F * (super.maxSpeed - super.speed) / super.maxSpeed;
        }

        // Lean grows by 2 per elapsed unit and is capped at 320, the same range update and loadCar
        // use for the shadow width.
        this.roll = (int)(this.roll + (elapsed << 1));
        if (this.roll >= 320) {
            this.roll = 320;
        }

        if (!super.boosting) {
            // The speed lost grows with lean: at roll 320 with accelRate 0.25 and elapsed 250 it
            // is 0.0625, and speed never drops below zero.
            super.speed -= super.accelRate / 4.0F * (this.roll / 320.0F) * elapsed / 250.0F;
            if (super.speed < 0.0F) {
                super.speed = 0.0F;
            }
        }

    }

    public final void bumpRight(long elapsed) {
        // A bump uses the bounce strength in place of steering, ignores boost and costs no speed;
        // it still leans the ship.
        super.spin = super.bounce / 2.0F + super.bounce / 2.0F * (super.maxSpeed - super.speed) / super.maxSpeed;
        this.roll = (int)(this.roll + (elapsed << 1));
        if (this.roll >= 320) {
            this.roll = 320;
        }

    }

    /**
     * Mirror of steerRight, with negative spin and roll clamped at -320.
     */
    public final void steerLeft(long elapsed, boolean unused) {
        if (super.boosting) {
            if (this.boostFull) {
                super.spin = -super.steering / 2.0F - super.steering / 2.0F * (super.maxSpeed * 2.0F - super.speed) / super.maxSpeed;
            } else {
                super.spin = -super.steering / 2.0F - super.steering / 2.0F * (super.maxSpeed * 1.2F - super.speed) / super.maxSpeed;
            }
        } else {
            super.spin = -super.steering / 2.0F - super.steering / 2.0F * (super.maxSpeed - super.speed) / super.maxSpeed;
        }

        this.roll = (int)(this.roll - (elapsed << 1));
        if (this.roll < -320) {
            this.roll = -320;
        }

        if (!super.boosting) {
            // Negating roll makes the lean fraction positive, so turning left also costs speed.
            super.speed -= super.accelRate / 4.0F * (-this.roll / 320.0F) * elapsed / 250.0F;
            if (super.speed < 0.0F) {
                super.speed = 0.0F;
            }
        }

    }

    public final void bumpLeft(long elapsed) {
        super.spin = -super.bounce / 2.0F - super.bounce / 2.0F * (super.maxSpeed - super.speed) / super.maxSpeed;
        this.roll = (int)(this.roll - (elapsed << 1));
        if (this.roll < -320) {
            this.roll = -320;
        }

    }

    public final void update(long elapsed) {
        // A ghost skips its own physics; it only steps its weapon buffers and damages every item
        // they currently hold.
        if (this.ghost) {
            if (this.rockets != null) {
                this.rockets.advance(elapsed);

                for(int i = 0; i < this.rockets.capacity; ++i) {
                    Ship particle;
                    if ((particle = this.rockets.getItem(i)) != null) {
                        particle.exploding = true;
                        // Rocket hits cost 40 lives and cut speed to 75%; laser hits below cost 6
                        // and cut speed to 95%.
                        particle.lives -= 40;
                        particle.speed *= 0.75F;
                    }
                }
            }

            if (this.lasers != null) {
                this.lasers.advance(elapsed);

                for(int i = 0; i < this.lasers.capacity; ++i) {
                    Ship particle;
                    if ((particle = this.lasers.getItem(i)) != null) {
                        particle.exploding = true;
                        particle.lives -= 6;
                        particle.speed *= 0.95F;
                    }
                }
            }
        } else {
            // With no input this frame, speed falls at the acceleration rate, so coasting slows
            // the ship as fast as accelerating speeds it up.
            if (this.pendingSpeed != 0.0F) {
                super.speed += this.pendingSpeed;
            } else {
                super.speed -= super.accelRate * elapsed / 250.0F;
            }

            // Cleared before the base update so the next frame starts from zero input.
            this.pendingSpeed = 0.0F;
            super.update(elapsed);
            this.model.setOrientation(this.right, this.up, this.forward);
            this.model.setPosition(position.x, position.y, position.z);
            this.model.setRoll(-this.roll);
            // Same lean-scaled shadow axis as in loadCar, recomputed after the base update moves
            // the ship.
            int upScale = 4096 - MathUtil.abs(this.roll << 2);
            tmpVector.set((this.right.x * upScale) >> 12, (this.right.y * upScale) >> 12, (this.right.z * upScale) >> 12);
            this.shadowMesh.setOrientation(tmpVector, this.up, this.forward);
            this.shadowMesh.setPosition(shadowPos.x, shadowPos.y, shadowPos.z);
            // Published each frame so RocketWeapon.advance can tell when a rocket is behind the
            // player.
            GameConfig.playerProgress = progress;
        }

    }

    /**
     * Grows the model with its distance from pos along the track, in track length units: scale
     * 4096 up to 500, linear up to 12288 at 1500, then constant. At 1000 the scale is 4096 + 0.5 *
     * 8192 = 8192, and negative distances keep 4096.
     */
    public final void updateLod(float pos, int index) {
        if (LevelLoader.track != null) {
            float trackPosition = (progress - pos) * LevelLoader.track.getTotalLength();
            int scale = 4096;
            if (trackPosition > 1500.0) {
                scale = 12288;
            } else if (trackPosition > 500.0) {
                scale = 4096 + (int)((trackPosition - 500.0) / 1000.0 * 8192.0);
            }

            this.model.setUniformScale(scale);
        }

    }

    public final void render() {
        // A local ship shows its trail while boosting; a ghost uses the remote boosting flag
        // instead.
        if (super.boosting && super.trail != null && !this.ghost || this.ghost && this.remoteBoosting && super.trail != null) {
            super.trail.applyTo(GameData.sceneTraverser);
        }

        if (this.rockets != null) {
            this.rockets.render(GameData.sceneTraverser);
        }

        if (this.lasers != null) {
            this.lasers.collectLasers(GameData.sceneTraverser);
        }

        if (this.shadowMesh != null) {
            GameData.sceneTraverser.attachNode(this.shadowMesh);
        }

        // The mesh animation is advanced by wall-clock time just before the model is queued.
        if (this.model != null && this.mesh != null) {
            this.mesh.tick(System.currentTimeMillis());
            GameData.sceneTraverser.attachNode(this.model);
        }

        if (super.explosion != null && super.explosion.isAnimating()) {
            // The explosion takes the camera's world transform so it faces the viewer, then is
            // moved to the ship position.
            super.explosion.setTransform2(GameData.sceneTraverser.activeCamera.worldTransform);
            super.explosion.setTranslation(position);
            super.explosion.tick(System.currentTimeMillis());
            GameData.sceneTraverser.attachNode(super.explosion);
        }

    }
}
