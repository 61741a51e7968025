/*
 * Tests the main menu: its first paint and music, moving between six items with the arrow and
 * digit keys, the music toggle that is saved across a restart, the help, ranking and about
 * screens, exit and start. Each test starts a wiped phone. The tests read the selected item from
 * the high-score object held by the current canvas, and check paint results at fixed pixels of the
 * 176x220 screen.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest extends Phone {

    @After
    public void tearDown() {
        stop();
    }

    static Object highScore() {
        // The high-score object is a field of whatever canvas is current, so it is read afresh on
        // each call.
        return get(MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent(), "highScore");
    }

    static int item() {
        return (Byte) get(highScore(), "menuIndex");
    }

    static Object menuMusic() {
        // The static midi field is null while no menu music plays, which the tests use as the
        // music-off signal.
        return get("game.engine.util.res.ResourceLoader", "midi");
    }

    @Test
    public void startsOnTheMenuWithTitleLabelArrowsAndMusic() {
        start(true);
        assertEquals(3, scene());
        assertNotNull(menuMusic());
        int[] rgb = screen();
        // Index 10*176+10 = 1770 is row 10, column 10; masking with 0xFFFFFF drops alpha before
        // comparing.
        assertEquals(0xC8A050, rgb[10 * 176 + 10] & 0xFFFFFF); // title
        assertEquals(0x602000, rgb[188 * 176 + 64] & 0xFFFFFF); // label of item 0
        assertEquals(0xFFFF00, rgb[193 * 176 + 56] & 0xFFFFFF); // left arrow, not pressed
    }

    @Test
    public void arrowsAndDigitsCycleTheSixItemsWithWrapAround() {
        start(true);
        key(LEFT);
        // LEFT from item 0 wraps to item 5.
        assertEquals(5, item());
        assertEquals(LEFT, get("MainCanvas", "arrowDir"));
        key('6');
        assertEquals(0, item());
        assertEquals(RIGHT, get("MainCanvas", "arrowDir"));
        // Six RIGHT presses go once around the six items and back to 0.
        for (int i = 0; i < 6; i++) {
            key(RIGHT);
        }
        assertEquals(0, item());
        key('4');
        // Two presses of '4' step left from 0 through 5 to 4.
        key('4');
        assertEquals(4, item());
        assertEquals(0xFF0000, screen()[193 * 176 + 56] & 0xFFFFFF); // left arrow shown pressed
    }

    @Test
    public void musicItemTogglesSavesAndSurvivesARestart() {
        start(true);
        // Item 1 is the music toggle.
        key(RIGHT);
        int[] on = screen();
        key(FIRE);
        assertEquals(false, get("GameUtils", "musicOn"));
        assertNull(menuMusic());
        assertFalse(Arrays.equals(on, screen())); // the label turned to frame 8
        stop();
        // start(false) keeps the record stores, so the saved music-off setting loads again.
        start(false);
        assertEquals(false, get("GameUtils", "musicOn"));
        assertNull(menuMusic());
        key(RIGHT);
        key(FIRE);
        assertEquals(true, get("GameUtils", "musicOn"));
        assertNotNull(menuMusic());
    }

    @Test
    public void helpRankingAndAboutAreScreensOfTheirOwnLeftByTheLeftSoftKey() {
        start(true);
        int[] menu = screen();
        key(RIGHT);
        // Two RIGHT presses from item 0 select item 2, which opens scene 6.
        key(RIGHT);
        key(FIRE);
        assertEquals(6, scene());
        assertFalse(Arrays.equals(menu, screen()));
        key(SOFT_LEFT);
        assertEquals(3, scene());
        key(RIGHT);
        key(FIRE);
        assertEquals(9, scene());
        String[] rows = (String[]) call(highScore(), null, "readScores");
        assertEquals("1ST010000", rows[0]);
        assertEquals("9TH100000", rows[9]);
        key(SOFT_LEFT);
        // After SOFT_LEFT the menu keeps item 3 selected, so one RIGHT reaches item 4 and scene
        // 31.
        key(RIGHT);
        key(FIRE);
        assertEquals(31, scene());
        key(SOFT_LEFT);
        assertEquals(3, scene());
    }

    @Test
    public void exitItemStopsTheThreadAndEndsTheMidlet() {
        start(true);
        // LEFT wraps from item 0 to item 5, the exit item.
        key(LEFT);
        key(FIRE);
        assertEquals(false, get("MainCanvas", "running"));
        // The wait passes once no MIDlet is current or the current one is not Egypt.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() == null
                || !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("Egypt"), 5000);
    }

    @Test
    public void startItemOpensPlay() {
        start(true);
        // Item 0 is selected at start, so FIRE alone opens play at level 1.
        key(FIRE);
        assertEquals(5, scene());
        assertEquals(1, get("GameUtils", "levelIndex"));
    }
}
