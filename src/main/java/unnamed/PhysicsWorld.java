/*
 * Runs the per-frame interactions between racing ships on a spline track: dropped mines,
 * ship-to-ship collisions, track pickups and AI weapon and steering choices. Ships are registered
 * with addBody, and each ship's array index is its player number. Index 0 is the reference ship
 * for collision culling and shield blinking. update runs mines first, then pairwise collisions,
 * then pickups, then AI decisions. These steps read each ship's progress, whose fractional part is
 * compared with pickup positions, and its lateral xPos. The three set* methods supply the float
 * thresholds used by these tests, and clear releases the mines and the shared mine model.
 */
package unnamed;

import java.util.Random;

public final class PhysicsWorld {

    /**
     * Grows by one for each addBody. The index doubles as the player number passed to findTarget
     * and the weapon methods, and the whole array is handed to every Mine.
     */
    private Ship[] bodies;
    /**
     * Last result of findTarget, kept across the AI branches of one update.
     */
    private Ship target;

    private TrackObject currentCell;

    /**
     * Largest progress gap allowed for AI targeting without rockets and for findCellAt.
     */
    private float attractRange;

    private Random random = new Random();
    /**
     * Live mines in drop order; null when there are none.
     */
    public Mine[] mines;
    /**
     * One mine model shared by every Mine, acquired in the constructor and released by clear.
     */
    private GameObject linkMaterial;

    /**
     * Largest forward progress gap allowed for rocket targeting.
     */
    private float separation;
    /**
     * Progress margin used for collision culling and for pickup detection.
     */
    private float bounceMargin;

    /**
     * Registers and acquires the mine model once and attaches the antigrav texture, so dropMine
     * never loads it.
     */
    public PhysicsWorld() {
        TextureModelCache.registerModel("mine");
        linkMaterial = TextureModelCache.acquireModelByName("mine");
        linkMaterial.attach(TextureModelCache.getTextureByName("all_antigravs"));
    }

    /**
     * Copies into an array one slot longer, so the new ship's index is the old bodies.length.
     */
    public final void addBody(Ship body) {
        if (bodies == null) {
            bodies = new Ship[1];
            bodies[0] = body;
        } else {
            Ship[] newBodies = new Ship[bodies.length + 1];
            System.arraycopy(bodies, 0, newBodies, 0, bodies.length);
            newBodies[bodies.length] = body;
            bodies = newBodies;
        }
    }

    /**
     * Appends a Mine placed at the dropping ship's position, orientation and segment, owned by
     * player. weaponAmmo is one shared counter for whichever weapon is held, so reaching 0 clears
     * hasMines.
     */
    public final void dropMine(Ship body, int player) {
        if (mines == null) {
            mines = new Mine[1];
            mines[0] = new Mine(linkMaterial, body.position, body.forward, body.right, body.up, body.segmentIndex, bodies, player);
        } else {
            Mine[] newLinks = new Mine[mines.length + 1];
            System.arraycopy(mines, 0, newLinks, 0, mines.length);
            newLinks[mines.length] = new Mine(linkMaterial, body.position, body.forward, body.right, body.up, body.segmentIndex, bodies, player);
            mines = newLinks;
        }
        body.weaponAmmo--;
        if (body.weaponAmmo == 0) {
            body.hasMines = false;
        }
    }    
    
    /**
     * Spawns a rocket with the ship's own speed and a 5000L lifetime. The model comes from a cast
     * to PlayerShip or AiShip, so any other Ship subclass throws ClassCastException.
     */
    public final void fireRocket(Ship body, int player) {  
        if(body instanceof PlayerShip)
            body.rockets.spawn(body.progress, body.xPos, body.speed, 5000L, body.forward.x, body.forward.y, body.forward.z, ((PlayerShip)body).model, body.segmentIndex);
        else
            body.rockets.spawn(body.progress, body.xPos, body.speed, 5000L, body.forward.x, body.forward.y, body.forward.z, ((AiShip)body).model, body.segmentIndex);
        body.weaponAmmo--;

        if (body.weaponAmmo == 0) {
            body.hasRockets = false;
        }
    } 
    
        /**
         * Works the same as fireRocket but uses a fixed speed of 8.0F instead of the ship's speed.
         */
        public final void fireLaser(Ship body, int player) {

        if(body instanceof PlayerShip)
        body.lasers.spawn(body.progress, body.xPos, 8.0F, 5000L, body.forward.x, body.forward.y, body.forward.z, ((PlayerShip)body).model, body.segmentIndex);
        else
        body.lasers.spawn(body.progress, body.xPos, 8.0F, 5000L, body.forward.x, body.forward.y, body.forward.z, ((AiShip)body).model, body.segmentIndex);
        
        
        body.weaponAmmo--;
        if (body.weaponAmmo == 0) {
            body.hasLasers = false;
        }
    }        
    
    /**
     * Does nothing for null. Otherwise it sets the boost state and spends one ammo, clearing
     * hasBoost when the ammo reaches 0.
     */
    public final void useBoost(Ship body, boolean active) {
        if (body != null) {
            body.setBoost(active);
            body.weaponAmmo--;
            if (body.weaponAmmo == 0) {
                body.hasBoost = false;
            }
        }      
    }    
    
    /**
     * Stores the ratio as a float. Because this is float division, a zero denominator gives
     * Infinity or NaN rather than an exception; setAttractRange(1, 20) gives 0.05.
     */
    public final void setAttractRange(int numerator, int denominator) {
        attractRange = (float) numerator / denominator;
    }

    public final void setBounceMargin(int numerator, int denominator) {
        bounceMargin = (float) numerator / denominator;
    }

    public final void setSeparation(int numerator, int denominator) {
        separation = (float) numerator / denominator;
    }

    /**
     * Returns the nearest other ship by progress gap, with ties going to the lower index. With
     * rockets it looks ahead within separation. Otherwise wasHit true looks ahead and false looks
     * behind, both within attractRange. Gaps are measured from bodies[player], so player must be
     * ship's index. Because closest starts at 1.0, gaps of a full lap or more are also rejected.
     */
    private Ship findTarget(Ship ship, int player, boolean wasHit) {
        Ship mTarget = null;
        float closest = 1.0F;

        if (ship.hasRockets) {
            for (int i = 0; i < bodies.length; i++) {
                float val;
                if (i != player) {
                    if (((val = bodies[i].progress - bodies[player].progress) <= separation) && (val >= 0) && (val < closest)) {
                        closest = val;
                        mTarget = bodies[i];
                    }
                }
            }
        } else {
            if(wasHit)
            {
                    for (int i = 0; i < bodies.length; i++) {
                        float val;
                        if (i != player) {
                            if (((val = bodies[i].progress - bodies[player].progress) <= attractRange) && (val >= 0) && (val < closest)) {
                                closest = val;
                                mTarget = bodies[i];
                            }
                        }
                    }   
            } 
            else 
            {
                    for (int i = 0; i < bodies.length; i++) {
                        float val;
                        if (i != player) {
                            // The subtraction is reversed here, so a positive value means the
                            // other ship is behind; this is the case used when dropping mines.
                            if (((val = bodies[player].progress - bodies[i].progress) <= attractRange) && (val >= 0) && (val < closest)) {
                                closest = val;
                                mTarget = bodies[i];
                            }
                        }
                    }
            }
        }
        return mTarget;
    }

    /**
     * Uses only the fractional part of progress and picks the nearest pickup at or behind it
     * within attractRange. For example, progress 2.35 gives 0.35, so with attractRange 0.2 a
     * pickup at 0.30 (gap 0.05) beats one at 0.20 (gap 0.15).
     */
    private TrackObject findCellAt(Ship player) {
        if (SplineTrack.pickups == null) {
            return null;
        }

        TrackObject target1 = null;
        float closest = 1.0F;
        int sections = SplineTrack.pickups.length;

        float progress = (player.progress - (float) Math.floor(player.progress));

        for (int i = 0; i < sections; i++) {
            float ddd = (progress - SplineTrack.pickups[i].progress);
            if ((ddd <= attractRange) && (ddd >= 0) && (ddd < closest)) {
                closest = ddd;
                target1 = SplineTrack.pickups[i];
            }
        }


        return target1;
    }

    /**
     * Returns true when the pair can be skipped in any of three cases. Both ships are more than
     * bounceMargin behind bodies[0]. Either ship is more than 20 times bounceMargin ahead of
     * bodies[0]. Or their current and previous fraction values put them more than bounceMargin
     * apart. With bounceMargin 0.01, a ship more than 0.2 ahead of bodies[0] is never tested.
     */
    private boolean isSeparated(Ship first, Ship second) {
        if ((first.progress + bounceMargin < bodies[0].progress) && (second.progress + bounceMargin < bodies[0].progress)) {
            return true;
        }
        if (((bodies[0].progress + (bounceMargin * 20.0F) < first.progress)) || ((bodies[0].progress + (bounceMargin * 20.0F) < second.progress))) {
            return true;
        }
        if (((first.getFraction() + bounceMargin < second.getPrevFraction())) || ((first.getPrevFraction() > second.getFraction() + bounceMargin))) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first pickup in array order, not the nearest one. The pickup's progress must lie
     * within bounceMargin of the ship's lap fraction on either side, and its xPos within 400.
     * There is no wrap at the lap boundary: a fraction of 0.99 and a pickup at 0.0 count as 0.99
     * apart.
     */
    private TrackObject findCellNear(Ship ship) {
        if (SplineTrack.pickups == null) {
            return null;
        }

        int sections = SplineTrack.pickups.length;
        float mod = ship.progress - (float) Math.floor(ship.progress);

        for (int i = 0; i < sections; i++) {
            if ((Math.abs(SplineTrack.pickups[i].progress - mod) < bounceMargin)
                    && (Math.abs(SplineTrack.pickups[i].xPos - ship.xPos) < 400)) {
                return SplineTrack.pickups[i];
            }
        }
        return null;
    }

    // Intersects the paths both ships travelled since their previous positions
    private boolean resolveCollision(Ship first, Ship second) {
        // Cross product of the two movement vectors in (progress, xPos) space. Zero means the
        // paths are parallel, which never counts as a crossing here.
        float slopeDiff = (((second.progress - second.prevProgress) * (first.xPos - first.prevXPos)) - ((second.xPos - second.prevXPos) * (first.progress - first.prevProgress)));
        if (slopeDiff == 0) {
            return false;
        }
        // timeA and timeB are the crossing parameters along the two paths. Both lying in 0..1 puts
        // the crossing inside this step, and a difference below 0.2 means both ships reach it at
        // nearly the same fraction of the step.
        float timeA = (((second.xPos - second.prevXPos) * (first.prevProgress - second.prevProgress)) - ((second.progress - second.prevProgress) * (first.prevXPos - second.prevXPos))) / slopeDiff;
        float timeB = (((first.xPos - first.prevXPos) * (first.prevProgress - second.prevProgress)) - ((first.progress - first.prevProgress) * (first.prevXPos - second.prevXPos))) / slopeDiff;
        if ((timeA >= 0) && (timeA <= 1) && (timeB >= 0) && (timeB <= 1) && (Math.abs(timeA - timeB) < 0.2f)) {
            LevelLoader.track.seek(first.progress, (1 << 4));
            // Moves first back along its lateral motion by the fraction timeB. For example,
            // prevXPos 100, xPos 300 and timeB 0.25 give 150.
            first.xPos = first.prevXPos + (int) (timeB * (first.xPos - first.prevXPos));

            // Keeps xPos within mainScale/4 - 100 on either side, for example 924 for a mainScale
            // of 4096. second is given the same xPos only when clamping happens.
            if (MathUtil.abs(first.xPos) > (LevelLoader.track.mainScale >> 2) - 100) {
                if (first.xPos > 0) {
                    first.xPos = (LevelLoader.track.mainScale >> 2) - 100;
                } else {
                    first.xPos = -(LevelLoader.track.mainScale >> 2) + 100;
                }
                second.xPos = first.xPos;
            }
            return true;
        }
        return false;
    }

    /**
     * delta is subtracted from shieldBlinkTime, laserDelay and mineDelay, and it scales the
     * collision slowdown.
     */
    public final void update(long delta) { 
        
        // Counts the shield blink down and clamps it at 0, so a large delta cannot leave it
        // negative.
        if (GameConfig.shieldBlinkTime > 0) {
            GameConfig.shieldBlinkTime -= delta;
        }
        if (GameConfig.shieldBlinkTime < 0) {
            GameConfig.shieldBlinkTime = 0;
        }
        

        // Removes at most one dead mine per update: it rebuilds the array without that mine,
        // releases it and breaks. Mines after it therefore miss this frame's update.
        if (mines != null) {
            for (int i = 0; i < mines.length; i++) {
                if (mines[i] != null) {
                    if (!mines[i].isAlive()) {
                        // For the last mine, the array is dropped entirely, so mines goes back to
                        // null rather than to an empty array.
                        if (mines.length == 1) {
                            if (mines[0] != null) {
                                mines[0].release();
                            }
                            mines[0] = null;
                            mines = null;
                            break;
                        }
                        
                        Mine removed = mines[i];
                        Mine[] newLinks = new Mine[mines.length - 1];
                        if (mines != null) {
                            System.arraycopy(mines, 0, newLinks, 0, i);
                            System.arraycopy(mines, i + 1, newLinks, i, mines.length - i - 1);
                        }
                        mines = newLinks;
                        if (removed != null) {
                            removed.release();
                        }
                        break;
                    }
                    mines[i].update(delta);

                    // Any ship returned by getTarget is damaged: it is marked exploding, loses 25
                    // lives and keeps three quarters of its speed.
                    Ship ship = mines[i].getTarget();
                    if (ship != null) {
                        ship.exploding = true;
                        ship.lives -= 25;
                        ship.speed *= 0.75F;
                    }
                }
            }
        }

        // Visits every ordered pair. Once both ships are flagged collided, the reverse pair (j, i)
        // is skipped, so each contact is applied once per pair.
        if (bodies != null) {
            for (int i = 0; i < bodies.length; i++) {
                for (int j = 0; j < bodies.length; j++) {
                    if ((i != j) && (!isSeparated(bodies[i], bodies[j]))) {
                        if ((!bodies[i].collided) || (!bodies[j].collided)) {
                            boolean resolved = resolveCollision(bodies[i], bodies[j]);
                            // Either a crossing found by resolveCollision or overlapping hitboxes
                            // counts as a contact; resolveCollision may already have moved xPos.
                            if ((resolved) || (bodies[i].hitbox.collidesWith(bodies[j].hitbox))) {
                                int player = i;
                                // k = 0 treats i against j and k = 1 treats j against i. The index
                                // expression picks j when k is 0 and i when k is 1.
                                for (int k = 0; k < 2; k++) {
                                    if (k == 1) {
                                        player = j;
                                    }
                                    bodies[player].collided = true;
                                    // The ship with the larger xPos takes the damage: it explodes
                                    // and loses a life. Both ships lose speed of
                                    // 4*accelRate*delta/250, which is 0.4 for accelRate 0.5 and
                                    // delta 50. When xPos values are equal, both ships take the
                                    // branch without damage.
                                    if (bodies[player].xPos > bodies[((k % 2) * i + ((k + 1) % 2) * j)].xPos) {
                                        bodies[player].speed -= 4.0F * bodies[player].accelRate * delta / 250.0F;

                                        bodies[player].exploding = true;
                                        bodies[player].lives -= 1;
                                        // Pushes the ship 40 units and bumps it to one side, with
                                        // the sign of direction.z choosing the side. It also
                                        // forces lastXPos to that side's sign.
                                        if (bodies[player].direction.z > 0) {
                                            bodies[player].xPos += 40;
                                            if (bodies[player].lastXPos < 0) {
                                                bodies[player].lastXPos = -bodies[player].lastXPos;
                                            }
                                            bodies[player].bumpLeft(delta);
                                        } else {
                                            bodies[player].xPos -= 40;
                                            bodies[player].bumpRight(delta);
                                            if (bodies[player].lastXPos > 0) {
                                                bodies[player].lastXPos = -bodies[player].lastXPos;
                                            }
                                        }
                                    } else {
                                        // The other ship is pushed the opposite way and does not
                                        // lose a life.
                                        bodies[player].speed -= 4.0F * bodies[player].accelRate * delta / 250.0F;
                                        if (bodies[player].direction.z > 0) {
                                            bodies[player].xPos -= 40;
                                            bodies[player].bumpRight(delta);
                                            if (bodies[player].lastXPos > 0) {
                                                bodies[player].lastXPos = -bodies[player].lastXPos;
                                            }
                                        } else {
                                            bodies[player].xPos += 40;
                                            bodies[player].bumpLeft(delta);
                                            if (bodies[player].lastXPos < 0) {
                                                bodies[player].lastXPos = -bodies[player].lastXPos;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if (bodies == null) {
            return;
        }

        // Pickups found by findCellNear apply on every update while a ship stays in range. Type 3
        // refills lives and starts the 2000 blink for ship 0; type 1 calls setBoost(false).
        for (int i = 0; i < bodies.length; i++) {
            TrackObject cell;
            if ((cell = findCellNear(bodies[i])) == null) {
                continue;
            } 
            
            switch (cell.pickupType) {
                case 3:
                    bodies[i].lives = bodies[i].maxLife;
                    if (i == 0) {
                        GameConfig.shieldBlinkTime = 2000;
                    }
                    break;
                case 1:
                    bodies[i].setBoost(false);
                    break;
                case 2:
                    // A random weapon is drawn every time but granted only to a ship holding none,
                    // so staying on the pickup yields a single weapon. Ammo is 3 for mines, 9 for
                    // lasers, 3 for rockets and 2 for boost.
                    int random = this.random.nextInt(4);
                    if (!bodies[i].hasMines && !bodies[i].hasRockets && !bodies[i].hasLasers && !bodies[i].hasBoost) {
                        switch (random) {
                            case 0:
                                bodies[i].hasMines = true;
                                bodies[i].weaponAmmo = 3;
                                break;
                            case 1:
                                bodies[i].hasLasers = true;
                                bodies[i].weaponAmmo = 9;
                                break;
                            case 2:
                                bodies[i].hasRockets = true;
                                bodies[i].weaponAmmo = 3;
                                break;
                            case 3:
                                bodies[i].hasBoost = true;
                                bodies[i].weaponAmmo = 2;
                                break;
                        }
                    }
                    break;
            }
             
        }

        // Handles AI ships only, taking one action per ship per update. The priority order is
        // rockets, lasers, mines, boost, chasing a target, then steering to a pickup. Ships that
        // are not AiShip are skipped.
        for (int i = 0; i < bodies.length; i++) {
            if (bodies[i] instanceof AiShip) {
                ((AiShip) bodies[i]).accumulateSpeed(delta);
                // Looks for the nearest ship ahead. Rockets fire on every update while such a
                // target exists, with no delay.
                target = findTarget(bodies[i], i, true);
                if ((bodies[i].hasRockets) && (target != null)) {
                    fireRocket(bodies[i], i);
                } else {
                    if ((bodies[i].hasLasers) && (target != null)) {
                        // laserDelay counts down by delta, and each shot resets it to 1000. A shot
                        // happens only once it is below 0.
                        if (bodies[i].laserDelay < 0) {
                            fireLaser(bodies[i], i);
                            bodies[i].laserDelay = 1000;
                        } else {
                            bodies[i].laserDelay -= delta;
                        }
                    } else {
                        if (bodies[i].hasMines) {
                            // Mines look for a ship behind instead, overwriting target, and use a
                            // delay of 300.
                            target = findTarget(bodies[i], i, false);
                            if ((bodies[i].hasMines) && (target != null)) {
                                if (bodies[i].mineDelay < 0) {
                                    dropMine(bodies[i], i);
                                    bodies[i].mineDelay = 300;
                                } else {
                                    bodies[i].mineDelay -= delta;
                                }
                            }
                        } else if ((bodies[i].hasBoost) && !(bodies[i].boosting)) {
                            useBoost(bodies[i], true);
                        } else if ((target != null) && (bodies[i].aggressive)) {
                            // Aggressive ships steer toward the lateral position of the ship ahead
                            // found earlier.
                            bodies[i].lastXPos = target.xPos;
                        } else {
                            // Otherwise the ship steers toward the nearest pickup at or behind its
                            // lap fraction. lastXPos keeps its old value when none is found.
                            currentCell = findCellAt(bodies[i]);
                            if(currentCell != null) {
                                bodies[i].lastXPos = currentCell.xPos;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Drops all references and releases every mine. It also releases the shared mine model if it
     * was acquired, and sets random to null.
     */
    public final void clear() {
        bodies = null;
        target = null;
        currentCell = null;
        random = null;

        if (mines != null) {
            for (int i = 0; i < mines.length; i++) {
                mines[i].release();
                mines[i] = null;
            }
        }
        mines = null;

        if (linkMaterial != null) {
            TextureModelCache.releaseModel("mine");
        }
        linkMaterial = null;
    }
}
