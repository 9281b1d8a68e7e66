package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The race rules a single race rests on (issue 6): a pickup taken, a weapon that hits. All tests share one race
 * (one MIDlet start a class); whichever runs first starts it, so their order doesn't matter. The level is
 * planet 1 (level/01.prt): boosts at 0.2, 0.5, 0.8, weapons at 0.28, 0.6, 0.88, health at 0.4, 0.7 of a lap.
 */
@RunWith(Emulator.Runner.class)
public class RaceRulesTest {

    private static RaceScene race;

    /** The running race (stage 3), started on first use. */
    private static RaceScene race() throws Exception {
        if (race == null) {
            Emulator.toTitle();
            Emulator.toRace(1, 0);
            race = (RaceScene) GameData.racers[0];
            Emulator.press(Emulator.FIRE); // skips the fly-by
            Emulator.waitFor("the start", new Emulator.Condition() {
                public boolean holds() throws Exception {
                    return Emulator.stage() == 3;
                }
            });
        }
        assertEquals("the race runs", 3, Emulator.stage());
        return race;
    }

    private static float lapLength() {
        return LevelLoader.sceneBuilder.getTotalLength();
    }

    /** PhysicsWorld's pickup window: within 400 track units of the pickup along the track (bounceMargin). */
    private static float window() {
        return 400.0F / lapLength();
    }

    /** The next pickup of the given type (EntityConfig.pickupType) at least a little ahead of the car. */
    private static EntityConfig nextPickup(Car car, int type) {
        EntityConfig[] cells = SplineTrack.nearbySprites;
        assertNotNull("the level has pickups", cells);
        float lapPart = car.getFraction() + 2 * window();
        EntityConfig next = null;
        float nearest = 2.0F;
        for (int i = 0; i < cells.length; i++) {
            if (cells[i].pickupType == type) {
                float ahead = cells[i].spawnRadius - lapPart;
                if (ahead < 0) {
                    ahead += 1.0F;
                }
                if (ahead < nearest) {
                    nearest = ahead;
                    next = cells[i];
                }
            }
        }
        assertNotNull("a pickup of type " + type, next);
        return next;
    }

    /** The track progress (laps) at which the car next reaches the pickup. */
    private static float reach(Car car, EntityConfig cell) {
        float at = (float) Math.floor(car.progress) + cell.spawnRadius;
        if (at < car.progress + window()) {
            at += 1.0F;
        }
        return at;
    }

    /**
     * One step of a pilot that takes the car towards the given lateral position. It reads the nose's side component
     * from the car's own {@code direction} (the game thread's frame at the car), not from a seek of the shared track,
     * which would move the track frame under the running game thread. LEFT turns the nose towards +x, RIGHT to -x.
     */
    private static void steerTo(Car car, int lateral) {
        GameScreen canvas = (GameScreen) GameData.canvas;
        int side = car.direction.x;
        int target = Math.max(-1200, Math.min(1200, 3 * (lateral - car.xPos)));
        System.out.println("STEER x " + car.xPos + " want " + lateral + " side " + side + " target " + target + " p " + car.progress + " sp " + car.speed);
        canvas.keyReleased(Emulator.LEFT);
        canvas.keyReleased(Emulator.RIGHT);
        if (side < target - 80) {
            canvas.keyPressed(Emulator.LEFT);
        } else if (side > target + 80) {
            canvas.keyPressed(Emulator.RIGHT);
        }
        Emulator.sleep(20);
    }

    private static void release() {
        ((GameScreen) GameData.canvas).keyReleased(Emulator.LEFT);
        ((GameScreen) GameData.canvas).keyReleased(Emulator.RIGHT);
    }

    /**
     * Drives the player up to just before the pickup, lets {@code before} arrange the car there, drives through the
     * pickup (towards its lateral position) and gives the car's distance from the pickup when {@code effect} first held
     * (in track units; NaN if it never did).
     */
    private static float driveThrough(Car car, EntityConfig cell, Runnable before, Emulator.Condition effect) throws Exception {
        float at = reach(car, cell);
        long end = System.currentTimeMillis() + 60000;
        while (car.progress < at - 3 * window()) {
            assertEquals("the race runs", 3, Emulator.stage());
            assertTrue("reaches " + at + " in time (at " + car.progress + ")", System.currentTimeMillis() < end);
            steerTo(car, cell.spawnCount);
        }
        before.run();
        while (car.progress < at + 2 * window()) {
            assertEquals("the race runs", 3, Emulator.stage());
            assertTrue("passes " + at + " in time (at " + car.progress + ")", System.currentTimeMillis() < end);
            steerTo(car, cell.spawnCount);
            float from = (car.progress - at) * lapLength();
            System.out.println("DBG from " + from + " x " + car.xPos + " lives " + car.lives + "/" + car.maxLife + " scale " + LevelLoader.sceneBuilder.mainScale);
            if (effect.holds()) {
                release();
                System.out.println("effect at " + from + " lateral " + car.xPos + " pickup " + cell.spawnCount);
                return from;
            }
        }
        release();
        return Float.NaN;
    }

    /** The effect came when the car reached the pickup (400 track units either side, and a frame's lag). */
    private static void assertTaken(String what, float from) {
        assertTrue(what + " (effect " + from + " units from the pickup)", from >= -400 && from < 800);
    }

    @Test
    public void pickupsTakenGiveABoostAWeaponAndTheShieldBack() throws Exception {
        final Car player = race().playerRider;

        // a boost pickup (type 1): PhysicsWorld calls setBoost(false), ten seconds of boost
        EntityConfig boost = nextPickup(player, 1);
        float boosted = driveThrough(player, boost, new Runnable() {
            public void run() {
                assertTrue("no fresh boost before the pickup", !player.boosting || player.boostTimeLeft < 9000L);
            }
        }, new Emulator.Condition() {
            public boolean holds() {
                return player.boosting && player.boostTimeLeft > 9000L;
            }
        });
        assertTaken("the boost pickup at " + boost.spawnRadius + " starts a boost", boosted);

        // a weapon pickup (type 2) while no weapon is held: one of the four weapons with its shots
        EntityConfig weapon = nextPickup(player, 2);
        float armed = driveThrough(player, weapon, new Runnable() {
            public void run() {
                player.wasHit = false;
                player.hasTarget = false;
                player.locked = false;
                player.reversed = false;
                player.stunTimer = 0;
            }
        }, new Emulator.Condition() {
            public boolean holds() {
                return player.wasHit || player.hasTarget || player.locked || player.reversed;
            }
        });
        assertTaken("the weapon pickup at " + weapon.spawnRadius + " gives a weapon", armed);
        int held = (player.wasHit ? 1 : 0) + (player.hasTarget ? 1 : 0) + (player.locked ? 1 : 0) + (player.reversed ? 1 : 0);
        assertEquals("one weapon held", 1, held);
        int shots = player.wasHit ? 3 : player.hasTarget ? 3 : player.locked ? 9 : 2;
        assertEquals("its shots (rocket 3, mine 3, laser 9, turbo 2)", shots, player.stunTimer);

        // a health pickup (type 3) with the shield worn down: the shield is whole again
        EntityConfig health = nextPickup(player, 3);
        final int worn = player.maxLife / 2;
        float healed = driveThrough(player, health, new Runnable() {
            public void run() {
                player.lives = worn;
            }
        }, new Emulator.Condition() {
            public boolean holds() {
                return player.lives == player.maxLife;
            }
        });
        assertTaken("the health pickup at " + health.spawnRadius + " restores the shield (" + worn + " -> " + player.maxLife + ")", healed);
    }

    /** Holds the brake until an AI rider is ahead of the player by 300 to 6000 track units (a rocket's reach). */
    private static int riderAhead(RaceScene race) throws Exception {
        Car player = race.playerRider;
        GameScreen canvas = (GameScreen) GameData.canvas;
        long end = System.currentTimeMillis() + 30000;
        try {
            while (true) {
                int nearest = -1;
                for (int i = 1; i < race.riders.length; i++) {
                    float ahead = (race.riders[i].progress - player.progress) * lapLength();
                    if (ahead > 300 && ahead < 6000 && (nearest == -1 || race.riders[i].progress < race.riders[nearest].progress)) {
                        nearest = i;
                    }
                }
                if (nearest != -1) {
                    return nearest;
                }
                assertTrue("a rider comes by ahead of the player", System.currentTimeMillis() < end);
                assertEquals("the race runs", 3, Emulator.stage());
                canvas.keyPressed(Emulator.DOWN);
                steerTo(player, 0);
            }
        } finally {
            canvas.keyReleased(Emulator.DOWN);
        }
    }

    /** Presses a fire key (5, 7 or 9) for a few frames. */
    private static void fire(int key) {
        ((GameScreen) GameData.canvas).keyPressed(key);
        Emulator.sleep(100);
        ((GameScreen) GameData.canvas).keyReleased(key);
    }

    /** Takes every weapon from the car, as before a pickup. */
    private static void disarm(Car car) {
        car.wasHit = false;
        car.hasTarget = false;
        car.locked = false;
        car.reversed = false;
        car.stunTimer = 0;
    }

    /**
     * Follows one shot (a slot of the player's rocket or laser pool) until it ends, keeping the player on the
     * given lateral line, and gives the rider it hit: one whose shield fell by the weapon's damage at that moment
     * (or who crashed from it), or -1 if none.
     */
    private static ParticleBuffer dbg;
    private static int follow(RaceScene race, long[] lifetimes, int slot, int damage, int lateral) throws Exception {
        Ship[] riders = race.riders;
        int[] lives = new int[riders.length];
        int[] crashed = new int[riders.length];
        long end = System.currentTimeMillis() + 8000;
        while (lifetimes[slot] > 0) {
            assertTrue("the shot ends in its lifetime", System.currentTimeMillis() < end);
            for (int i = 0; i < riders.length; i++) {
                lives[i] = riders[i].lives;
                crashed[i] = riders[i].hitCount;
            }
            steerTo(race.playerRider, lateral);
            if (dbg != null) {
                Ship r5 = riders[5];
                System.out.println("LSR life " + lifetimes[slot] + " h " + (dbg.heights[slot] - race.playerRider.progress) * lapLength() + " off " + dbg.offsets[slot] + " str " + dbg.strengths[slot] + " pos " + dbg.positions[slot].x + "," + dbg.positions[slot].y + "," + dbg.positions[slot].z
                    + " r5 " + (r5.progress - race.playerRider.progress) * lapLength() + " x " + r5.xPos + " pos " + r5.position.x + "," + r5.position.y + "," + r5.position.z + " sp " + dbg.speeds[slot].x + "," + dbg.speeds[slot].y + "," + dbg.speeds[slot].z + " dir " + dbg.directions[slot].x + "," + dbg.directions[slot].y + "," + dbg.directions[slot].z);
            }
        }
        release();
        Emulator.sleep(40); // the frame that ended the shot applies its damage
        for (int i = 1; i < riders.length; i++) {
            System.out.println("SHOT rider " + i + " lives " + lives[i] + " -> " + riders[i].lives + " hitCount " + crashed[i] + " -> " + riders[i].hitCount);
        }
        for (int i = 1; i < riders.length; i++) {
            if (lives[i] - riders[i].lives >= damage || (crashed[i] == 0 && riders[i].hitCount > 0)) {
                return i;
            }
        }
        return -1;
    }

    /** The slot of the pool that holds a shot now. */
    private static int liveSlot(long[] lifetimes) {
        for (int i = 0; i < lifetimes.length; i++) {
            if (lifetimes[i] > 0) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aRocketFiredWithFiveHitsTheRiderAhead() throws Exception {
        RaceScene race = race();
        final Car player = race.playerRider;
        int ahead = riderAhead(race);
        System.out.println("ROCKET rider ahead " + ahead + " by " + (race.riders[ahead].progress - player.progress) * lapLength());

        // the rocket as a weapon pickup gives it (PhysicsWorld.update, pickup case 2, weapon 2): three shots
        disarm(player);
        player.wasHit = true;
        player.stunTimer = 3;
        RocketWeapon rockets = player.sparks;
        assertEquals("no rocket in the air", -1, liveSlot(rockets.lifetimes));

        fire(Emulator.NUM5);
        assertEquals("5 fired one rocket (RaceScene.updateRace -> PhysicsWorld.applyShock)", 2, player.stunTimer);
        int slot = liveSlot(rockets.lifetimes);
        assertTrue("a rocket flies", slot >= 0);

        int hit = follow(race, rockets.lifetimes, slot, 40, race.riders[ahead].xPos);
        int locked = ((int[]) Emulator.field(rockets, "lockedTarget"))[slot];
        assertTrue("the rocket hit a rider (it locked on rider " + locked + ")", locked > 0);
        assertEquals("the rider the rocket hit lost 40 of its shield", locked, hit);
        assertTrue("the player keeps the rocket for two more shots", player.wasHit);
    }

    @Test
    public void aLaserFiredWithSevenHitsARiderAhead() throws Exception {
        RaceScene race = race();
        final Car player = race.playerRider;

        // the laser as a weapon pickup gives it (weapon 1): nine shots
        disarm(player);
        player.locked = true;
        player.stunTimer = 9;
        LaserBank lasers = player.smoke;
        dbg = lasers;

        int hit = -1;
        for (int shot = 0; shot < 2 && hit == -1; shot++) {
            int ahead = riderAhead(race);
            // line up behind the rider: the laser flies straight along the track from the player's nose
            long end = System.currentTimeMillis() + 5000;
            while (Math.abs(player.xPos - race.riders[ahead].xPos) > 100 && System.currentTimeMillis() < end) {
                steerTo(player, race.riders[ahead].xPos);
            }
            System.out.println("LASER rider ahead " + ahead + " by " + (race.riders[ahead].progress - player.progress) * lapLength() + " lateral " + player.xPos + " / " + race.riders[ahead].xPos);
            int shots = player.stunTimer;
            fire(Canvas.KEY_NUM7);
            assertEquals("7 fired one laser (RaceScene.updateRace -> PhysicsWorld.applyBlast)", shots - 1, player.stunTimer);
            int slot = liveSlot(lasers.lifetimes);
            assertTrue("a laser flies", slot >= 0);
            hit = follow(race, lasers.lifetimes, slot, 6, race.riders[ahead].xPos);
        }
        assertTrue("a laser hit a rider: its shield fell by 6", hit > 0);
    }
}
