import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class PlayTest extends Phone {

    @After
    public void tearDown() {
        stop();
    }

    static int action() {
        return (Integer) call(player(), null, "getAction", 0);
    }

    static void moveTo(int x, int y) {
        call(player(), null, "setPosition", 0, x, y);
    }

    static boolean hint() {
        return (Boolean) get("MainCanvas", "showHint");
    }

    /** Starts a new game and closes level 1's intro hint; with no tutorial, its checkpoints are off. */
    static void play(boolean tutorial) {
        start(true);
        newGame(tutorial);
    }

    static void newGame(boolean tutorial) {
        key(FIRE);
        waitFor(PlayTest::hint, 5000);
        key(FIRE);
        call(player(), null, "setActive", tutorial);
    }

    @Test
    public void newGameWalksInToTheIntroHintWhichHoldsPlayUntilAKey() {
        start(true);
        key(FIRE);
        assertEquals(5, scene());
        assertEquals((byte) 1, get("GameUtils", "musicLevel"));
        waitFor(PlayTest::hint, 5000);
        assertTrue(px() > 50);
        assertEquals(401, py());
        assertEquals(0x8C6E3C, screen()[195 * 176 + 100] & 0xFFFFFF); // the floor under the camera
        int x = px();
        press(RIGHT);
        assertEquals(x, px()); // the open hint ate the key and play stands still
        release(RIGHT);
        key(FIRE);
        assertFalse(hint());
        assertEquals(false, get("MainCanvas", "gameReady"));
        assertEquals(1, call(display().getCurrent(), null, "getFadeTick"));
    }

    @Test
    public void keysWalkJumpAndStopAtWallsFloorsAndLedges() {
        play(false);
        int x = px();
        press(RIGHT);
        waitFor(() -> px() > x + 20, 2000);
        assertEquals(1, action());
        release(RIGHT);
        assertEquals(0, action());
        moveTo(200, 401);
        press('6');
        waitFor(() -> px() == 255, 3000); // body's right edge stops at the block in column 18
        pause(300);
        assertEquals(255, px());
        key(UP);
        assertEquals(12, action()); // a jump forward while walking
        waitFor(() -> px() > 300 && py() == 401, 3000); // over the block and down on the floor
        release('6');
        key(UP);
        assertEquals(2, action());
        waitFor(() -> py() < 360, 2000);
        waitFor(() -> py() == 401 && action() == 0, 3000);
        moveTo(940, 337); // on the first step
        press(LEFT);
        waitFor(() -> action() == 10, 2000); // walked off its edge: a fall
        waitFor(() -> py() == 401, 2000);
        release(LEFT);
        moveTo(900, 401);
        press(RIGHT);
        waitFor(() -> px() == 927, 2000); // the step is a wall from below
        pause(300);
        assertEquals(927, px());
    }

    @Test
    public void checkpointsOpenTheirTutorialInOrder() {
        play(true);
        press(RIGHT); // walks into the first checkpoint
        waitFor(() -> scene() == 22, 3000);
        assertEquals(1, (byte) (Byte) call(player(), null, "getCheckpoint"));
        release(RIGHT);
        key(FIRE);
        assertEquals(5, scene());
        int x = px();
        pause(300);
        assertEquals(x, px()); // the checkpoint dropped the held key: no walking on
        moveTo(470, 401); // past checkpoint 4: checkpoints 2 and 3 come first, one at a time
        for (int n = 2; n <= 4; n++) {
            waitFor(() -> scene() == 22, 2000);
            assertEquals(n, (byte) (Byte) call(player(), null, "getCheckpoint"));
            key(FIRE);
        }
        pause(300);
        assertEquals(5, scene());
        assertFalse(hint());
    }

    @Test
    public void spikesCostOneHealthPerHurtCycleAndHealthZeroEndsTheGame() {
        play(false);
        moveTo(432, 401); // on the spike in column 28
        waitFor(() -> (Byte) get("GameScreen", "health") == 9, 2000);
        assertEquals(7, action());
        pause(1000);
        assertEquals(9, (byte) (Byte) get("GameScreen", "health"));
        waitFor(() -> (Byte) get("GameScreen", "health") == 8, 2000);
        set("GameScreen", "health", (byte) 1);
        waitFor(() -> scene() == 7, 3000);
        assertEquals(1, get("GameUtils", "levelIndex"));
        waitFor(() -> scene() == 23, 3000);
    }

    @Test
    public void exitsEndALevelThroughTheBubblesIntoTheNext() {
        play(false);
        moveTo(10, 33);
        waitFor(() -> scene() == 7, 2000);
        waitFor(() -> scene() == 5 && (Byte) get("GameUtils", "musicLevel") == 2, 4000);
        assertEquals(2, get("GameUtils", "levelIndex"));
        assertEquals(10, (byte) (Byte) get("GameScreen", "health"));
        moveTo(310, 65);
        waitFor(() -> scene() == 7, 2000);
        waitFor(() -> (Integer) get("GameUtils", "levelIndex") == 3, 2000);
    }

    @Test
    public void leftSoftKeyPausesToTheMenuAndItsFirstItemResumes() {
        play(false);
        moveTo(600, 401);
        key(SOFT_LEFT);
        assertEquals(3, scene());
        assertNotNull(MenuTest.menuMusic());
        pause(300);
        key(FIRE);
        assertEquals(5, scene());
        assertNull(MenuTest.menuMusic());
        assertEquals(600, px());
    }

    /** Holds dir until px reaches x, the player stays put on its feet (against a wall) or play ends. */
    static void walk(int dir, int x) {
        press(dir);
        for (int last = -1, still = 0; (dir == RIGHT ? px() < x : px() > x) && still < 2 && scene() == 5; pause(150)) {
            still = px() == last && action() <= 1 ? still + 1 : 0;
            last = px();
        }
        release(dir);
    }

    /** A jump forward in dir; dir is let go on landing. */
    static void jump(int dir) {
        press(dir);
        key(UP);
        waitFor(() -> action() != 12 && action() != 17 && action() != 10, 3000);
        release(dir);
    }

    @Test
    public void level5sStepsLeadFromTheFloorBelowTheLedgeUpToTheKeyAndOnToTheDoor() {
        ActorTest.level(5);
        moveTo(700, 401); // where the player lands when a weak platform breaks
        for (int n = 0; n < 3; n++) { // two steps under the ledge, then the top of the stairs
            walk(RIGHT, 2000);
            jump(RIGHT);
        }
        assertEquals(273, py());
        walk(LEFT, 850);
        jump(LEFT); // back over the third step onto the ledge, and the key
        assertEquals(241, py());
        assertTrue((Boolean) get("GameScreen", "hasKey"));
        call(ActorTest.actors(), null, "setRemoved", ActorTest.find(4, 0), true); // the monster by the door is out of play: ActorTest tries it
        walk(RIGHT, 800);
        jump(RIGHT);
        walk(RIGHT, 2000); // down the stairs to the door
        waitFor(() -> scene() == 7, 3000);
    }
}
