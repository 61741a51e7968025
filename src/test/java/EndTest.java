/*
 * Covers how a game ends: losing level 1, entering a name letter by letter into the ranking,
 * skipping name entry when the score does not rank, and inserting into the competition table. The
 * tests reach the high-score object through MenuTest.highScore. They read its rows as strings made
 * of a three-letter name followed by six digits. They also compare glyph pixels cut out of the
 * painted screen to see a letter change.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

public class EndTest extends Phone {

    @After
    public void tearDown() {
        stop();
    }

    static Object highScore() {
        return MenuTest.highScore();
    }

    static String[] ranking() {
        // Each row is a name followed by six digits, as the assertions below compare.
        return (String[]) call(highScore(), null, "readScores");
    }

    /** Plays level 1 until health runs out. */
    static void loseLevel1() {
        PlayTest.newGame(false);
        set("GameScreen", "health", (byte) 0);
        // The wait needs both scene 23 and isGameStarted false on the current canvas.
        waitFor(() -> scene() == 23 && call(display().getCurrent(), null, "isGameStarted").equals(false), 4000);
    }

    static int[] slot(int i) {
        int[] rgb = screen();
        int[] glyph = new int[49];
        for (int n = 0; n < 49; n++) {
            // Each letter slot is a 7x7 block starting at row 150, column 70 plus 13 per slot, on
            // the 176-pixel-wide screen; for slot 1, n = 8 reads row 151, column 84, index
            // 151*176+84 = 26660.
            glyph[n] = rgb[(150 + n / 7) * 176 + 70 + i * 13 + n % 7];
        }
        return glyph;
    }

    @Test
    public void aRankingScoreIsEnteredLetterByLetterAndShowsInTheRanking() {
        start(true);
        loseLevel1();
        // A fresh table lets level 1's score rank, so name entry opens.
        assertEquals(true, get("GameUtils", "enteringName"));
        int[] a = slot(0);
        key(UP); // A wraps back to ':'
        assertEquals((byte) 31, ((byte[]) get(highScore(), "nameIndices"))[0]);
        key(DOWN);
        key(DOWN); // B
        // The glyph pixels of slot 0 differ from those saved before the letter changed, so the
        // painted letter follows the index.
        assertFalse(Arrays.equals(a, slot(0)));
        key(LEFT); // the cursor wraps to the last slot
        assertEquals((byte) 2, get(highScore(), "cursor"));
        key('8');
        key('8'); // C
        // '6' moves the cursor right, and from slot 2 it wraps to slot 0.
        key('6'); // wraps to the first slot
        assertEquals((byte) 0, get(highScore(), "cursor"));
        key(SOFT_LEFT);
        assertEquals(9, scene());
        // Submitting the name resets levelIndex to 0.
        assertEquals(0, get("GameUtils", "levelIndex"));
        String[] rows = ranking();
        // The new entry takes the top row, and the rest shift down by one: row 9 no longer holds
        // the 9TH100000 that a fresh table has.
        assertEquals("BAC000001", rows[0]);
        assertEquals("1ST010000", rows[1]);
        assertEquals("9TH090000", rows[9]);
        key(SOFT_LEFT);
        assertEquals(3, scene());
        assertNotNull(MenuTest.menuMusic());
    }

    @Test
    public void aKeyAsGameOverAppearsComesAfterTheGameHasEnded() {
        start(true);
        PlayTest.newGame(false);
        set("GameScreen", "health", (byte) 0);
        waitFor(() -> scene() == 7, 4000);
        Object canvas = display().getCurrent();
        synchronized (canvas) { // no tick between the paint that shows scene 23 and the key
            while (scene() != 23) {
                // Each screen() call paints the canvas, and the loop keeps painting until scene
                // reads 23.
                screen();
            }
            // The key goes straight to the canvas while its monitor is held, the same lock px and
            // py take.
            call(canvas, null, "keyPressed", SOFT_LEFT);
        }
        assertEquals(9, scene()); // the name went in
        assertEquals(false, call(canvas, null, "isGameStarted"));
        key(SOFT_LEFT);
        key(FIRE);
        // FIRE from the ranking starts a new game; the wait ends when play runs with level 1's
        // music.
        waitFor(() -> scene() == 5 && (Byte) get("GameUtils", "musicLevel") == 1, 3000);
        assertEquals(1, get("GameUtils", "levelIndex"));
    }

    @Test
    public void anUnrankedScoreGoesToTheGameEndAndThenANewGame() {
        start(true);
        set("GameUtils", "levelIndex", 0);
        for (int i = 0; i < 9; i++) {
            // Nine ZZZ rows entered at levelIndex 0 push the table so that level 1's score does
            // not rank.
            call(highScore(), null, "insertScore", "ZZZ");
        }
        loseLevel1();
        assertEquals(false, get("GameUtils", "enteringName"));
        key(SOFT_LEFT);
        // Without name entry, SOFT_LEFT leads to scene 16 with musicLevel -1.
        assertEquals(16, scene());
        assertEquals((byte) -1, get("GameUtils", "musicLevel"));
        key(FIRE);
        assertEquals(3, scene());
        assertNotNull(MenuTest.menuMusic());
        key(FIRE);
        waitFor(() -> scene() == 5 && (Byte) get("GameUtils", "musicLevel") == 1, 3000);
        assertEquals(1, get("GameUtils", "levelIndex"));
        // A px under 50 means the new game starts before its walk-in.
        assertTrue(px() < 50);
        assertEquals("ZZZ000000", ranking()[8]);
    }

    @Test
    public void theCompetitionTableInsertsAtTheRankAndShiftsTheRest() {
        start(true);
        call(null, "HighScoreScreen", "initCompetitionDb");
        set("GameUtils", "levelIndex", 5);
        call(highScore(), null, "insertScoreDb", "ABC");
        String[] rows = (String[]) call(highScore(), null, "readScoresDb");
        assertEquals("ABC000005", rows[0]);
        assertEquals("AAA010000", rows[1]);
        assertEquals("AAA002000", rows[9]);
        set("GameUtils", "levelIndex", 20000);
        call(highScore(), null, "insertScoreDb", "XYZ");
        rows = (String[]) call(highScore(), null, "readScoresDb");
        assertEquals("ABC000005", rows[0]);
        assertEquals("AAA002000", rows[9]);
    }
}
