package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The race rules a single race rests on: a pickup taken, a weapon that hits. All tests share one race
 * (one MIDlet start a class); whichever runs first starts it, so their order doesn't matter. The level is
 * planet 1 (level/01.prt): boosts at 0.2, 0.5, 0.8, weapons at 0.28, 0.6, 0.88, health at 0.4, 0.7 of a lap.
 */
@RunWith(Emulator.Runner.class)
public class RaceRulesTest {

    /**
     * Shared by every test in the class; see race().
     */
    private static RaceScene race;

    /** The running race (stage 3), started on first use. */
    private static RaceScene race() throws Exception {
        if (race == null) {
            Emulator.toTitle();
            Emulator.toRace(1, 0);
            race = (RaceScene) GameData.screens[0];
            Emulator.press(Emulator.FIRE); // skips the fly-by
            Emulator.waitForRace();
        }
        // Checked on every call, so if a test ends the race, the next test fails here clearly.
        assertEquals("the race runs", 3, Emulator.stage());
        return race;
    }

    private static float lapLength() {
        return LevelLoader.track.getTotalLength();
    }

    /** PhysicsWorld's pickup window: within 400 track units of the pickup along the track (bounceMargin). */
    private static float window() {
        // The window as a fraction of a lap: a 20000-unit lap gives 0.02.
        return 400.0F / lapLength();
    }

    /** The next pickup of the given type (TrackObject.pickupType) at least a little ahead of the car. */
    private static TrackObject nextPickup(PlayerShip car, int type) {
        TrackObject[] cells = SplineTrack.pickups;
        assertNotNull("the level has pickups", cells);
        // Searching from two windows ahead skips a pickup the car is already passing. With a
        // window of 0.02 and the car at 0.19, the search starts at 0.23, so the boost at 0.5 is
        // picked, not the one at 0.2.
        float lapPart = car.getFraction() + 2 * window();
        TrackObject next = null;
        // 2.0 exceeds any distance ahead (always below 1), so the first match is always taken.
        float nearest = 2.0F;
        for (int i = 0; i < cells.length; i++) {
            if (cells[i].pickupType == type) {
                float ahead = cells[i].progress - lapPart;
                if (ahead < 0) {
                    // Wraps past the lap's end: with lapPart 0.9, a pickup at 0.2 lies 0.3 ahead.
                    ahead += 1.0F;
                }
                // of two side by side (the weapons), the one nearer the car's lateral position
                if (ahead < nearest - 0.001F || ahead < nearest + 0.001F
                        && Math.abs(cells[i].xPos - car.xPos) < Math.abs(next.xPos - car.xPos)) {
                    nearest = ahead;
                    next = cells[i];
                }
            }
        }
        assertNotNull("a pickup of type " + type, next);
        return next;
    }

    /** The track progress (laps) at which the car next reaches the pickup. */
    private static float reach(PlayerShip car, TrackObject cell) {
        // progress counts laps, so its floor is the current lap. At progress 1.45, a pickup at 0.5
        // gives 1.5. A pickup at 0.46 gives 1.46, which is within a window of 0.02, so the next
        // lap's 2.46 is used.
        float at = (float) Math.floor(car.progress) + cell.progress;
        if (at < car.progress + window()) {
            at += 1.0F;
        }
        return at;
    }

    private static int lastX;
    private static float lastProgress = -1, sideways;

    /**
     * One step of a pilot that takes the car towards the given lateral position. It steers the car's sideways
     * motion (units sideways per 4096 units on), measured from its own xPos and progress, to a set-point that falls
     * as the car nears the line: LEFT turns the nose towards +x, RIGHT towards -x. (It reads no track frame: a
     * seek of the shared track from this thread would move the frame under the running game thread.)
     */
    private static void steerTo(PlayerShip car, int lateral) {
        GameScreen canvas = (GameScreen) GameData.canvas;
        // Track units driven since the last step.
        float on = (car.progress - lastProgress) * lapLength();
        // Skips the first step (lastProgress -1), steps under 20 units that are too short for a
        // steady ratio, and jumps over 2000, such as a rider moved by a test.
        if (lastProgress >= 0 && on > 20 && on < 2000) {
            // Averages half old and half new. For example, 50 units sideways over 400 on gives
            // 512.
            sideways = 0.5F * sideways + 0.5F * ((car.xPos - lastX) * 4096 / on);
        }
        lastX = car.xPos;
        lastProgress = car.progress;
        // Three times the lateral error, capped at ±1500: 200 off gives 600, and 1000 off gives
        // 1500.
        int target = Math.max(-1500, Math.min(1500, 3 * (lateral - car.xPos)));
        canvas.keyReleased(Emulator.LEFT);
        canvas.keyReleased(Emulator.RIGHT);
        // Within 100 of the set-point, neither key is held.
        if (sideways < target - 100) {
            canvas.keyPressed(Emulator.LEFT);
        } else if (sideways > target + 100) {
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
    private static float driveThrough(PlayerShip car, TrackObject cell, Runnable before, Emulator.Condition effect) throws Exception {
        float at = reach(car, cell);
        long end = System.currentTimeMillis() + 60000;
        // Stops three windows short, so before() arranges the car before the pickup can act.
        while (car.progress < at - 3 * window()) {
            assertEquals("the race runs", 3, Emulator.stage());
            assertTrue("reaches " + at + " in time (at " + car.progress + ")", System.currentTimeMillis() < end);
            steerTo(car, cell.xPos);
        }
        before.run();
        // Keeps going until two windows past, within the same 60 s.
        while (car.progress < at + 2 * window()) {
            assertEquals("the race runs", 3, Emulator.stage());
            assertTrue("passes " + at + " in time (at " + car.progress + ")", System.currentTimeMillis() < end);
            steerTo(car, cell.xPos);
            if (effect.holds()) {
                release(); // (progress read after the effect: the car was at least this far on when it came)
                // Positive means past the pickup.
                return (car.progress - at) * lapLength();
            }
        }
        release();
        // NaN fails assertTaken, since every comparison with NaN is false.
        return Float.NaN;
    }

    /** The effect came when the car reached the pickup (400 track units either side, and a frame's lag). */
    private static void assertTaken(String what, float from) {
        // The accepted span is -400 to 800 units.
        assertTrue(what + " (effect " + from + " units from the pickup)", from >= -400 && from < 800);
    }

    @Test
    public void pickupsTakenGiveABoostAndAWeapon() throws Exception {
        final PlayerShip player = race().playerRider;

        // a boost pickup (type 1): PhysicsWorld calls setBoost(false), ten seconds of boost
        TrackObject boost = nextPickup(player, 1);
        float boosted = driveThrough(player, boost, new Runnable() {
            public void run() {
                // A boost that is already running must have less than 9000 ms left, so only a
                // fresh boost satisfies the effect.
                assertTrue("no fresh boost before the pickup", !player.boosting || player.boostTimeLeft < 9000L);
            }
        }, new Emulator.Condition() {
            public boolean holds() {
                return player.boosting && player.boostTimeLeft > 9000L;
            }
        });
        assertTaken("the boost pickup at " + boost.progress + " starts a boost", boosted);

        // a weapon pickup (type 2) while no weapon is held: one of the four weapons with its shots
        TrackObject weapon = nextPickup(player, 2);
        float armed = driveThrough(player, weapon, new Runnable() {
            public void run() {
                // No weapon held, so the pickup gives one.
                player.hasRockets = false;
                player.hasMines = false;
                player.hasLasers = false;
                player.hasBoost = false;
                player.weaponAmmo = 0;
            }
        }, new Emulator.Condition() {
            public boolean holds() {
                return player.hasRockets || player.hasMines || player.hasLasers || player.hasBoost;
            }
        });
        assertTaken("the weapon pickup at " + weapon.progress + " gives a weapon", armed);
        // Exactly one weapon flag may be set.
        int held = (player.hasRockets ? 1 : 0) + (player.hasMines ? 1 : 0) + (player.hasLasers ? 1 : 0) + (player.hasBoost ? 1 : 0);
        assertEquals("one weapon held", 1, held);
        int shots = player.hasRockets ? 3 : player.hasMines ? 3 : player.hasLasers ? 9 : 2;
        assertEquals("its shots (rocket 3, mine 3, laser 9, turbo 2)", shots, player.weaponAmmo);
    }

    /** The AI rider nearest ahead of the player within the given distance (track units), or -1. */
    private static int riderAhead(RaceScene race, float within) {
        PlayerShip player = race.playerRider;
        int nearest = -1;
        // Index 0 is left out; the search runs over the AI riders.
        for (int i = 1; i < race.riders.length; i++) {
            float ahead = (race.riders[i].progress - player.progress) * lapLength();
            // Riders closer than 300 units are skipped. Of the rest, the one with the least
            // progress is nearest.
            if (ahead > 300 && ahead < within && (nearest == -1 || race.riders[i].progress < race.riders[nearest].progress)) {
                nearest = i;
            }
        }
        return nearest;
    }

    /**
     * Sets the situation up: puts an AI rider the given distance ahead of the player on the player's lateral line
     * (its progress, and the lateral position its pilot steers towards). The AI pilot moves 10 units sideways a
     * frame, so the caller shoots at once.
     */
    private static void placeAhead(RaceScene race, int rider, float units) {
        Ship ship = race.riders[rider];
        PlayerShip player = race.playerRider;
        float at = player.progress + units / lapLength();
        // Both progress fields and all three lateral fields are set, so none of the fields shown
        // still hold the old place.
        ship.progress = at;
        ship.prevProgress = at;
        ship.xPos = player.xPos;
        ship.prevXPos = player.xPos;
        ship.lastXPos = player.xPos;
    }

    /** Takes every weapon from the car, as before a pickup. */
    private static void disarm(PlayerShip car) {
        car.hasRockets = false;
        car.hasMines = false;
        car.hasLasers = false;
        car.hasBoost = false;
        car.weaponAmmo = 0;
    }

    /**
     * Fires the weapon held with a fire key (5, 7 or 9), follows the shot (a slot of the player's rocket or laser
     * pool) until it ends, and gives the rider it hit: one whose shield fell by the weapon's damage at that moment
     * (or who crashed from it), or -1 if none.
     */
    private static int shoot(RaceScene race, int key, long[] lifetimes, int damage) throws Exception {
        final PlayerShip player = race.playerRider;
        Ship[] riders = race.riders;
        int slot = 0;
        // Needs a free slot, or the loop runs past the end of the array.
        while (lifetimes[slot] > 0) {
            slot++; // the first free slot takes the shot (ParticleBuffer.spawn)
        }
        // Starting values, in case the shot ends before the loop below reads anything.
        int[] lives = new int[riders.length];
        int[] crashed = new int[riders.length];
        for (int i = 0; i < riders.length; i++) {
            lives[i] = riders[i].lives;
            crashed[i] = riders[i].wreckTimer;
        }
        // Read before the press; the wait below is for one shot fewer.
        final int shots = player.weaponAmmo;
        ((GameScreen) GameData.canvas).keyPressed(key);
        try {
            // The key is released in finally, so a timeout never leaves it held.
            Emulator.waitFor("the shot (RaceScene.updateRace -> PhysicsWorld)", new Emulator.Condition() {
                public boolean holds() {
                    return player.weaponAmmo == shots - 1;
                }
            });
        } finally {
            ((GameScreen) GameData.canvas).keyReleased(key);
        }
        long end = System.currentTimeMillis() + 8000;
        while (lifetimes[slot] > 0) {
            assertTrue("the shot ends in its lifetime", System.currentTimeMillis() < end);
            // Keeps the values from the last poll while the shot was alive, so only damage from
            // the frame that ended it counts.
            for (int i = 0; i < riders.length; i++) {
                lives[i] = riders[i].lives;
                crashed[i] = riders[i].wreckTimer;
            }
            Emulator.sleep(2);
        }
        Emulator.sleep(40); // the frame that ended the shot applies its damage
        for (int i = 1; i < riders.length; i++) {
            // A hit means the shield fell by at least the weapon's damage, or the wreck timer went
            // from 0 to running.
            if (lives[i] - riders[i].lives >= damage || (crashed[i] == 0 && riders[i].wreckTimer > 0)) {
                return i;
            }
        }
        return -1;
    }

    /** The slot of the pool that holds a shot now, or -1. */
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
        final PlayerShip player = race.playerRider;
        // a rider within the rocket's reach (it flies 5 s, up to 8 units/ms, and homes in on riders within 1300 ahead)
        int ahead = riderAhead(race, 10000);
        if (ahead == -1) {
            // With no rider in reach, rider 1 is placed 2000 units ahead.
            ahead = 1;
            placeAhead(race, ahead, 2000);
        }

        // the rocket as a weapon pickup gives it (PhysicsWorld.update, pickup case 2, weapon 2): three shots
        disarm(player);
        player.hasRockets = true;
        player.weaponAmmo = 3;
        RocketWeapon rockets = player.rockets;
        // An empty pool means the shot takes slot 0.
        assertEquals("no rocket in the air", -1, liveSlot(rockets.lifetimes));

        int hit = shoot(race, Emulator.NUM5, rockets.lifetimes, 40);
        assertEquals("5 fired one rocket (RaceScene.updateRace -> PhysicsWorld.applyShock)", 2, player.weaponAmmo);
        int slot = 0; // the first rocket of an empty pool
        // lockedTarget is private, so it is read by reflection.
        int locked = ((int[]) Emulator.field(rockets, "lockedTarget"))[slot];
        // Above 0 means an AI rider, not the player.
        assertTrue("the rocket hit a rider (it locked on rider " + locked + ")", locked > 0);
        assertEquals("the rider the rocket hit lost 40 of its shield", locked, hit);
        assertTrue("the player keeps the rocket for two more shots", player.hasRockets);
    }

    @Test
    public void aLaserFiredWithSevenHitsARiderAhead() throws Exception {
        RaceScene race = race();
        final PlayerShip player = race.playerRider;

        // the laser as a weapon pickup gives it (weapon 1): nine shots
        disarm(player);
        player.hasLasers = true;
        player.weaponAmmo = 9;
        LaserBank lasers = player.lasers;

        // a rider just ahead on the player's line (the laser flies straight on from the player's nose and hits a
        // rider within 300 units); if the game thread wrote over the placement, the shot misses: up to three shots
        int ahead = riderAhead(race, 100000);
        if (ahead == -1) {
            ahead = 1;
        }
        int hit = -1;
        // The rider is placed again before each shot. The ammo expected afterwards is 9 minus the
        // shots fired: 8 after the first.
        for (int shot = 1; shot <= 3 && hit == -1; shot++) {
            placeAhead(race, ahead, 400);
            hit = shoot(race, Canvas.KEY_NUM7, lasers.lifetimes, 6);
            assertEquals("7 fired one laser (RaceScene.updateRace -> PhysicsWorld.applyBlast)", 9 - shot, player.weaponAmmo);
        }
        assertEquals("the laser hit the rider ahead: its shield fell by 6", ahead, hit);
        assertTrue("the player keeps the laser for more shots", player.hasLasers);
    }

    @Test
    public void steeringLeftSlowsTheCarAsSteeringRightDoes() {
        PlayerShip left = new PlayerShip();
        PlayerShip right = new PlayerShip();
        for (PlayerShip car : new PlayerShip[] { left, right }) {
            // accelRate is 3 / 20 = 0.15; a speed of 2 is below the maximum, so any drop comes
            // from steering.
            car.maxSpeed = 3.0F;
            car.accelRate = car.maxSpeed / 20.0F;
            car.speed = 2.0F;
        }
        left.steerLeft(250L, false);
        right.steerRight(250L, false);
        assertTrue("steering right slows the car", right.speed < 2.0F);
        // Both cars start alike, so the speeds must match within 0.0001.
        assertEquals("steering left slows it as much", right.speed, left.speed, 0.0001F);
    }

    /** Moves the rider along the track, keeping its lateral position (no path crossed on the way). */
    private static void moveTo(Ship ship, float progress) {
        ship.progress = progress;
        ship.prevProgress = progress;
    }

    @Test
    public void theCatchUpBonusEndsWhenThePlayerFallsBackToTheMiddle() throws Exception {
        final RaceScene race = race();
        final Ship[] riders = race.riders;
        // every rider well behind the player: the player leads, the riders get the catch-up bonus
        Emulator.waitFor("the riders' catch-up bonus", new Emulator.Condition() {
            public boolean holds() {
                for (int i = 1; i < riders.length; i++) {
                    // Moved again on every poll, because the game thread moves the riders on
                    // between polls. 0.05 of a lap puts each rider behind.
                    moveTo(riders[i], race.playerRider.progress - 0.05F);
                }
                // The bonus shows as maxSpeed above baseMaxSpeed.
                return riders[1].maxSpeed > riders[1].baseMaxSpeed;
            }
        });
        // two riders ahead of the player: third place, no bonus for anyone
        Emulator.waitFor("the bonus's end", new Emulator.Condition() {
            public boolean holds() {
                // Both riders are 0.1 of a lap ahead, so the player is third.
                moveTo(riders[1], race.playerRider.progress + 0.1F);
                moveTo(riders[2], race.playerRider.progress + 0.1F);
                // The loop starts at 0 so the player is included: nobody may keep a changed
                // maxSpeed.
                for (int i = 0; i < riders.length; i++) {
                    if (riders[i].maxSpeed != riders[i].baseMaxSpeed) {
                        return false;
                    }
                }
                return true;
            }
        });
    }
}
