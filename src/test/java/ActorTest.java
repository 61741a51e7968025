/*
 * Drives level actors through the running game by reflection and checks how they behave:
 * patrolling and attacking monsters, pickups, weak platforms and walls, traps, the lift, doors and
 * exits, and the boss. Most tests first reach a level through level(n), which starts a freshly
 * wiped phone, opens a new game and forces the level switch. Actors are then looked up by type and
 * variant with find, and each index it returns is read with the small getters, which call into the
 * sprite manager again on every read. The player is placed directly with PlayTest.moveTo, and the
 * game's response is awaited with waitFor timeouts.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class ActorTest extends Phone {

    @After
    public void tearDown() {
        stop();
    }

    /** Starts a game and goes to level n, its walk-in over. */
    static void level(int n) {
        // start(true) wipes the record stores, so every call begins from a fresh phone even in the
        // middle of a test.
        start(true);
        PlayTest.newGame(false);
        set("GameUtils", "levelIndex", n);
        set("MainCanvas", "transitioning", true);
        waitFor(() -> (Byte) get("GameUtils", "musicLevel") == n && !(Boolean) get("MainCanvas", "gameReady"), 5000);
    }

    static Object actors() {
        return get("MainCanvas", "spriteManager");
    }

    static int find(int type, int variant) {
        Object m = actors();
        // size is asked again on every pass, and the first match wins; with no actor of that type
        // and variant the result is -1.
        for (int i = 0; i < (Integer) call(m, null, "size"); i++) {
            if ((Short) call(m, null, "getType", i) == type && (Byte) call(m, null, "getVariant", i) == variant) {
                return i;
            }
        }
        return -1;
    }

    static int ax(int i) {
        return (Integer) call(actors(), null, "getX", i);
    }

    static int ay(int i) {
        return (Integer) call(actors(), null, "getY", i);
    }

    static boolean inPlay(int i) {
        return (Boolean) call(actors(), null, "isActive", i);
    }

    static int state(int i) {
        return (Integer) call(actors(), null, "getState", i);
    }

    static byte health() {
        return (Byte) get("GameScreen", "health");
    }

    static int frame(int i) {
        return (Integer) call(actors(), null, "getFrame", i);
    }

    @Test
    public void monstersPatrolTheirLimitsTurnToThePlayerAttackAndHurtOncePerCycle() {
        PlayTest.play(false);
        int m = find(2, 0);
        // The sentinels 9999 and -9999 lie outside any x on the level, so the first sample sets
        // both bounds.
        int min = 9999, max = -9999;
        for (int t = 0; t < 80; t++) {
            min = Math.min(min, ax(m));
            max = Math.max(max, ax(m));
            pause(50);
        }
        // With 16-pixel tiles the bounds work out to 29*16+32-2 = 494 and 34*16+2 = 546, a 2-pixel
        // tolerance on each side.
        assertTrue(min >= 29 * 16 + 32 - 2 && max <= 34 * 16 + 2); // between its limits
        // Together with the bounds above, the monster must reach below 505 and above 535, so it
        // covers most of its 494 to 546 span within 80 samples 50 ms apart.
        assertTrue(min < 505 && max > 535); // both ways
        // Standing 50 pixels to one side on the floor row (y 401) puts the player within reach of
        // its attack.
        PlayTest.moveTo(ax(m) - 50, 401);
        waitFor(() -> state(m) == 1, 2000); // it turns to the player and attacks
        PlayTest.moveTo(ax(m), 401);
        waitFor(() -> health() == 9, 1000);
        // The 1200 ms pause is longer than the wait that saw the first hit, and health must still
        // read 9, so contact did not cost a second point within that time.
        pause(1200);
        assertEquals(9, health()); // one health per hurt cycle
    }

    @Test
    public void jumpAttackPushAndBounceDefeatMonsters() {
        PlayTest.play(false);
        int m = find(2, 0);
        PlayTest.moveTo(ax(m) - 8, 350); // above and behind it: FIRE in the air dives onto it
        // PlayTest reads action 10 as a fall, so FIRE is pressed only once the player is airborne.
        waitFor(() -> PlayTest.action() == 10, 1000);
        key(FIRE);
        waitFor(() -> !inPlay(m), 2000);
        // arcProgress goes from its new-game value to 1 with this defeat.
        assertEquals((byte) 1, get("GameScreen", "arcProgress"));
        stop();
        level(5);
        int a = find(2, 0);
        PlayTest.moveTo(ax(a), 300); // above it: a fall onto it bounces
        waitFor(() -> PlayTest.action() == 15, 2000);
        waitFor(() -> !inPlay(a), 1000);
        assertEquals(10, health());
        int b = find(4, 0);
        // The player is placed 20 pixels to the right of b, so it is turned to face left, toward
        // b, before FIRE.
        call(player(), null, "setFacingRight", 0, false);
        PlayTest.moveTo(ax(b) + 20, 401);
        // Action 0 is the standing action in PlayTest; FIRE is held with press, not tapped, while
        // the push state is awaited.
        waitFor(() -> PlayTest.action() == 0, 2000);
        press(FIRE);
        waitFor(() -> state(b) == 4, 1000); // pushed
        assertEquals(10, health());
    }

    @Test
    public void pickupsRaiseHealthArcAndStageThenLeaveASparkThatGoes() {
        level(4);
        set("GameScreen", "health", (byte) 5);
        int h = find(81, 0);
        PlayTest.moveTo(ax(h), 401);
        waitFor(() -> !inPlay(h), 1000);
        assertEquals(7, health());
        // An actor of type 80 is present once the health pickup is gone.
        assertTrue(find(80, 0) >= 0);
        set("GameScreen", "arcProgress", (byte) 2);
        int a = find(84, 0);
        PlayTest.moveTo(ax(a), 193);
        waitFor(() -> !inPlay(a), 1000);
        assertEquals((byte) 3, get("GameScreen", "arcProgress")); // capped at 3
        int s = find(82, 0);
        PlayTest.moveTo(ax(s), 401);
        waitFor(() -> (Byte) get("GameScreen", "stage") == 1, 1000);
        int t = find(101, 1);
        PlayTest.moveTo(ax(t), 193);
        // Touching the type-101 variant-1 actor raises stage from 1 to 2 and creates the type-1011
        // variant-11 actor.
        waitFor(() -> (Byte) get("GameScreen", "stage") == 2 && find(1011, 11) >= 0, 1000);
        int spark = find(1011, 11);
        waitFor(() -> !inPlay(spark), 1000); // gone at frame 35
    }

    @Test
    public void weakPlatformsHoldThePlayerAndWallsStopItUntilStampedOn() {
        PlayTest.play(false); // level 1's only weak platform
        int p = find(1011, 1);
        PlayTest.moveTo(ax(p) + 32, 330);
        // The player's y settles 30 above the platform's y (16 - 46), and the pause and recheck
        // show it stays there.
        waitFor(() -> py() == ay(p) + 16 - 46, 2000); // landed on top
        pause(500);
        assertEquals(ay(p) + 16 - 46, py());
        key(DOWN);
        waitFor(() -> !inPlay(p), 2000);
        waitFor(() -> py() == 401, 2000); // fell through
        stop();
        level(4);
        int w = find(1011, 2);
        PlayTest.moveTo(960, 401);
        press(RIGHT);
        // RIGHT stays held, so the player keeps pushing; its x stays 16 left of the wall's x for
        // 300 ms.
        waitFor(() -> px() == ax(w) - 16, 2000);
        pause(300);
        assertEquals(ax(w) - 16, px());
        release(RIGHT);
        // RIGHT is let go before DOWN, so the stamp happens standing still; RIGHT is pressed again
        // afterwards to show the way is open.
        key(DOWN);
        waitFor(() -> !inPlay(w), 2000);
        press(RIGHT);
        waitFor(() -> px() > ax(w) + 20, 2000);
    }

    @Test
    public void trapsHurtOnlyWhileTheirSpikesAreUp() {
        level(3);
        int t = find(102, 0);
        // Stepping on only once the trap shows frame 1 makes the hit come at once.
        waitFor(() -> frame(t) == 1, 2000);
        PlayTest.moveTo(ax(t), 401);
        waitFor(() -> health() == 9, 1000);
        // After the hit the trap's state reads 12.
        assertEquals(12, state(t));
        stop();
        level(4);
        int s = find(1011, 8);
        PlayTest.moveTo(ax(s), 401);
        // Health is checked right after state 0 is seen, so the first contact does not cost a
        // point before the later frames.
        waitFor(() -> state(s) == 0, 1000);
        assertEquals(10, health());
        waitFor(() -> health() == 9, 2000); // on frames 9 to 11
    }

    @Test
    public void theLiftCarriesThePlayerUpToTheHighLedge() {
        level(4);
        int l = find(11, 0);
        // The wait ends with the lift at y 430 or more, so the player stands on it at the bottom
        // of its travel.
        waitFor(() -> ay(l) >= 430, 8000);
        PlayTest.moveTo(ax(l), 401);
        waitFor(() -> py() < 250, 8000);
        // px equals the lift's x, so the lift carried the player straight up with no sideways
        // drift.
        assertEquals(ax(l), px());
        press(RIGHT);
        key(UP);
        // RIGHT is held while UP jumps, so the player leaves the lift sideways; the wait ends at y
        // 193 more than 40 pixels past the lift.
        waitFor(() -> py() == 193 && px() > ax(l) + 40, 3000);
        release(RIGHT);
        pause(300);
        assertEquals(193, py()); // on the ledge
    }

    @Test
    public void doorsAndExitsOpenOnlyWithTheirItems() {
        level(3);
        int d = find(103, 0);
        PlayTest.moveTo(ax(d), 401);
        waitFor(PlayTest::hint, 1000);
        // FIRE closes the hint; the door stays shut because the stage is too low.
        key(FIRE);
        PlayTest.moveTo(ax(d) - 60, 401);
        set("GameScreen", "stage", (byte) 5);
        pause(200);
        PlayTest.moveTo(ax(d), 401);
        waitFor(() -> scene() == 7, 1000);
        stop();
        level(5);
        int door = find(101, 4);
        PlayTest.moveTo(ax(door), 401);
        waitFor(PlayTest::hint, 1000);
        key(FIRE);
        pause(500);
        assertFalse(PlayTest.hint()); // not again while the player stays
        int k = find(101, 5);
        // The key actor is reached at y 241, a ledge above the floor.
        PlayTest.moveTo(ax(k), 241);
        waitFor(() -> (Boolean) get("GameScreen", "hasKey"), 1000);
        PlayTest.moveTo(ax(door), 401);
        waitFor(() -> scene() == 7, 1000);
        stop();
        level(4);
        // x 1560 on the floor row is level 4's exit; it shows a hint until stage is set to 8.
        PlayTest.moveTo(1560, 401);
        waitFor(PlayTest::hint, 1000);
        key(FIRE);
        set("GameScreen", "stage", (byte) 8);
        PlayTest.moveTo(1500, 401);
        pause(200);
        PlayTest.moveTo(1560, 401);
        waitFor(() -> scene() == 7, 1000);
    }

    @Test
    public void sixPushesDefeatTheBossAndWinningLevel6EndsTheGame() {
        level(6);
        int b = find(6, 0);
        for (int n = 0; n < 6; n++) {
            // The player is turned toward the boss before each push, since the boss may move to
            // either side between pushes.
            call(player(), null, "setFacingRight", 0, ax(b) > px());
            PlayTest.moveTo(ax(b), 401);
            key(FIRE);
            pause(400);
        }
        // The remaining counter in the sprite manager reaches 0 after the six pushes.
        assertEquals((byte) 0, get(actors(), "remaining"));
        waitFor(() -> scene() == 7, 2000);
        waitFor(() -> scene() == 23, 4000);
        // Health above 0 shows the game reached scene 23 by winning, not by running out of health.
        assertTrue(health() > 0);
    }
}
