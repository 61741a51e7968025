/*
 * Shared static game state and helpers: screen size and key, tile and scene constants, a
 * bubble-grid scene transition, rectangle overlap tests between the player and one sprite of a
 * MonsterBrain, outlined text, and background music. Most state lives in public static fields that
 * other classes read and write directly, and drawBubbles reaches out to GameScreen.health and
 * MainCanvas.scene to pick the next scene. The music on/off flag persists as record 1 of the
 * "MusicType" record store; loadMusicFlag creates that record on first run, and saveMusicFlag can
 * only overwrite it after that. playMusic and stopMusic share midiPlayer, and midiPlaying gates
 * both so that at most one looping player is started.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

import game.engine.core.sprite.Sprite;

/**
 * Every member shown here is static, so the class is used through its name rather than through
 * instances, though it inherits from Sprite.
 */
public class GameUtils extends Sprite
{

    /**
     * Default display size in pixels; drawBubbles derives its grid of circles from these two
     * values, so they must match the real canvas for the transition to cover it.
     */
    public static int screenWidth = 176;
    public static int screenHeight = 220;
    /**
     * Chooses the track in playMusic: -1 is the end-of-game tune and 1 to 6 are level tunes, while
     * 0 and any value without a case leave the input stream null.
     */
    public static byte musicLevel = 0;
    /**
     * The single player shared by playMusic and stopMusic; each successful playMusic replaces it.
     */
    public static Player midiPlayer;

    /**
     * Scene and state identifiers compared against MainCanvas.scene; drawBubbles itself writes
     * only SCENE_GAME_OVER and SCENE_PLAY.
     */
    static final int ACTION_NONE = -1;
    static final int ACTION_BACK = -2;
    static final int STATE_FIFTEEN = 15;
    static final int SCENE_GAME_END = 16;

    static final int STATE_TWO = 2;
    static final int SCENE_HINT = 22;
    static final int SCENE_MENU = 3;
    static final int STATE_FOUR = 4;
    static final int SCENE_PLAY = 5;
    static final int SCENE_ABOUT = 31;
    static final int SCENE_HELP = 6;
    static final int SCENE_LEVEL_END = 7;
    static final int SCENE_GAME_OVER = 23;
    static final int SCENE_RANKING = 9;
    static final int STATE_TEN = 10;
    static final int STATE_TWELVE = 12;
    static final int STATE_THIRTEEN = 13;
    /**
     * Persisted through loadMusicFlag and saveMusicFlag; when false, playMusic does nothing.
     */
    public static boolean musicOn = true;
    /**
     * True only between a successful start in playMusic and a successful close in stopMusic.
     */
    public static boolean midiPlaying = false;
    // Set while playMusic makes its one more attempt after a busy device.
    private static boolean musicRetrying = false;
    /**
     * Types 0 to 2 of drawOutlinedText use the small plain font, and types 3 and 4 use the large
     * bold one.
     */
    public static final Font smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL),
            largeFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
    /**
     * The digit, star and pound values are the character codes of '0' to '9', '*' and '#', which
     * MIDP reports as key codes for the keypad keys.
     */
    public static int TILE_NINE = 9,
            TILE_TEN = 10,
            TILE_ELEVEN = 11,
            TILE_TWELVE = 12,
            KEY_ZERO = 48,
            KEY_ONE = 49,
            KEY_TWO = 50,
            KEY_THREE = 51,
            KEY_FOUR = 52,
            KEY_FIVE = 53,
            KEY_SIX = 54,
            KEY_SEVEN = 55,
            KEY_EIGHT = 56,
            KEY_NINE = 57,
            KEY_STAR = 42,
            KEY_POUND = 35;
    /**
     * bubbleRadius is in fact the circle diameter passed to fillArc; bubbleMode is 0 when idle, 1
     * when growing by 2 per frame and 2 when shrinking by 4 per frame.
     */
    public static byte bubbleRadius = 0,
            bubbleMode = 0;
    public static boolean musicDirty;
    /** Name-entry mode of the score screen: set when the finished game's score ranks. */
    public static boolean enteringName;
    public static int levelIndex = 0,
            frameCount = 0;
    /**
     * Negative codes for soft and navigation keys; MIDP leaves these handset-specific, so they
     * suit only devices that report these values.
     */
    public static int KEY_SOFT_LEFT = -6,
            KEY_SOFT_RIGHT = -7,
            KEY_UP = -1,
            KEY_DOWN = -2,
            KEY_LEFT = -3,
            KEY_RIGHT = -4,
            KEY_FIRE = -5,
            DIR_ELEVEN = -11,
            DIR_TWELVE = -12,
            DIR_THIRTEEN = -13,
            DIR_FOURTEEN = -14,
            DIR_FIFTEEN = -15;
    public static byte TILE_EMPTY = 0,
            TILE_ONE = 1,
            TILE_TWO = 2,
            TILE_THREE = 3,
            TILE_FOUR = 4,
            TILE_FIVE = 5,
            TILE_SIX = 6,
            TILE_SEVEN = 7,
            TILE_EIGHT = 8;
    public static byte SOUND_ZERO = 0,
            ACTION_WALK = 1,
            SOUND_TWO = 2,
            SOUND_THREE = 3,
            SOUND_FOUR = 4,
            SOUND_FIVE = 5,
            SOUND_SIX = 6,
            ACTION_HURT = 7,
            SOUND_EIGHT = 8,
            SOUND_NINE = 9,
            ACTION_FALL = 10,
            ACTION_LAND = 11,
            SOUND_TWELVE = 12,
            ACTION_JUMP_LAND = 13,
            SOUND_FOURTEEN = 14,
            SOUND_FIFTEEN = 15,
            currentLevel = 0,
            SOUND_SEVENTEEN = 17;
    public static int[][] tileTable = new int[][]
            {
                {
                    1, 2, 3, 4
                },
                {
                    5, 6, 0, 1
                },
                {
                    8, 0, 0, 9
                },
                {
                    12, 13, 14, 0
                },
                {
                    7, 0, 0, 17
                },
                {
                    10, 0, 0, 11
                },
                {
                    15, 0, 0, 16
                },
                {
                    18, 19, 3, 4
                },
                {
                    5, 6, 0, 7
                }
            };

    public GameUtils()
    {
    }

    // Grid of growing black circles used as a screen transition; switches scene once fully covered
    public static void drawBubbles(Graphics g)
    {
        int maxRadius = 24;
        int width = screenWidth;
        int height = screenHeight;
        // A caller starts the transition by setting bubbleRadius to exactly 1; growth then
        // continues while bubbleMode stays 1.
        if (bubbleRadius == 1)
        {
            bubbleMode = 1;
        } else
        {
            // Starting from 1, the diameter reaches 3, 5 and so on up to 25 over twelve calls; the
            // thirteenth call sees 25 > 24, resets both fields and switches scene, then draws
            // circles of size 0.
            if (bubbleRadius > maxRadius)
            {
                GameUtils.stopMusic();
                bubbleMode = 0;
                bubbleRadius = 0;
                // The health left after the transition decides between the game-over scene and
                // resuming play, with MainCanvas.transitioning flagged for the latter.
                if (GameScreen.health <= 0)
                {
                    MainCanvas.scene = SCENE_GAME_OVER;
                } else
                {
                    MainCanvas.transitioning = true;
                    MainCanvas.scene = SCENE_PLAY;
                }
            }
        }
        if (bubbleMode == 1)
        {
            bubbleRadius = (byte)(bubbleRadius + 2);
        } else
        {
            if (bubbleMode == 2)
            {
                bubbleRadius = (byte)(bubbleRadius - 4);
            }
        }
        g.setColor(0);
        // Cells are 16 pixels with circle centres at 8 + 16·n; for 176x220 this gives 15 rows and
        // 12 columns, and a diameter of 25 exceeds the cell diagonal of about 22.6, so the final
        // frame covers the screen.
        for (int row = 0; row < height / 16 + 2; row++)
        {
            for (int col = 0; col < width / 16 + 1; col++)
            {
                // Subtracting half the diameter centres each circle on its cell, and integer
                // division rounds that down, e.g. 25 / 2 = 12.
                g.fillArc(8 + col * 16 - bubbleRadius / 2, 8 + row * 16 - bubbleRadius / 2, bubbleRadius, bubbleRadius, 0, 360);
            }
        }
    }

    /**
     * Tests the player's box from x+offsetX spanning extraX against the sprite's box from x+width
     * spanning hitWidth, with the same pattern on y; bounds are inclusive, so boxes that only
     * touch count as overlapping.
     */
    public static boolean overlapsPlayer(MonsterBrain b, int i)
    {
        if (MainCanvas.player.getX(0) + MainCanvas.player.getOffsetX(0) + MainCanvas.player.getExtraX(0) >= b.getX(i) + b.getWidth(i)
                && MainCanvas.player.getX(0) + MainCanvas.player.getOffsetX(0) <= b.getX(i)
                + b.getWidth(i) + b.getHitWidth(i)
                && MainCanvas.player.getY(0) + MainCanvas.player.getOffsetY(0)
                + MainCanvas.player.getExtraY(0) >= b.getY(i) + b.getHeight(i)
                && MainCanvas.player.getY(0) + MainCanvas.player.getOffsetY(0)
                <= b.getY(i) + b.getHeight(i) + b.getHitHeight(i))
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Mirror of overlapsPlayer: here the sprite uses its offset/extra box and the player its
     * width/hitWidth box, so the two tests can disagree for the same pair.
     */
    public static boolean spriteOverlapsPlayer(MonsterBrain b, int i)
    {
        if (b.getX(i) + b.getOffsetX(i) + b.getExtraX(i) >= MainCanvas.player.getX(0) + MainCanvas.player.getWidth(0)
                && b.getX(i) + b.getOffsetX(i) <= MainCanvas.player.getX(0)
                + MainCanvas.player.getWidth(0) + MainCanvas.player.getHitWidth(0)
                && b.getY(i) + b.getOffsetY(i)
                + b.getExtraY(i) >= MainCanvas.player.getY(0) + MainCanvas.player.getHeight(0)
                && b.getY(i) + b.getOffsetY(i)
                <= MainCanvas.player.getY(0) + MainCanvas.player.getHeight(0) + MainCanvas.player.getHitHeight(0))
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Both sides use the width/hitWidth box; e.g. player x=10, width=4, hitWidth=6 spans 14..20
     * and sprite x=18, width=2, hitWidth=5 spans 20..25, so 20 >= 20 and 14 <= 25 make x overlap.
     */
    public static boolean isHittingSprite(MonsterBrain b, int i)
    {
        // A removed sprite never registers a hit, whatever the geometry.
        if (b.isRemoved(i))
        {
            return false;
        }
        if (MainCanvas.player.getX(0) + MainCanvas.player.getWidth(0) + MainCanvas.player.getHitWidth(0) >= b.getX(i) + b.getWidth(i)
                && MainCanvas.player.getX(0) + MainCanvas.player.getWidth(0) <= b.getX(i)
                + b.getWidth(i) + b.getHitWidth(i)
                && MainCanvas.player.getY(0) + MainCanvas.player.getHeight(0)
                + MainCanvas.player.getHitHeight(0) >= b.getY(i) + b.getHeight(i)
                && MainCanvas.player.getY(0) + MainCanvas.player.getHeight(0)
                <= b.getY(i) + b.getHeight(i) + b.getHitHeight(i))
        {
            return true;
        } else
        {
            return false;
        }
    }

    public static final void drawOutlinedText(Graphics g, String s, int x, int y, int fontType)
    {
        int textColor = 0,
                borderColor = 0;
        // Each font type fixes a font and a text/border colour pair; types 0 and 1 swap the same
        // two colours.
        switch (fontType)
        {
            case 0:
                g.setFont(smallFont);
                textColor = 0xD5CE2D;
                borderColor = 0xB61A30;
                break;

            case 1:
                g.setFont(smallFont);
                textColor = 0xB61A30;
                borderColor = 0xD5CE2D;
                break;

            case 2:
                g.setFont(smallFont);
                textColor = 0xffff00;
                borderColor = 0;
                break;

            case 3:
                g.setFont(largeFont);
                textColor = 0;
                borderColor = 0xffff00;
                break;

            case 4:
                g.setFont(largeFont);
                textColor = 0xff0000;
                borderColor = 0xffff00;
                break;
        }
        // The outline comes from four one-pixel-shifted copies in the border colour, drawn before
        // the text so the text stays on top. A fontType outside 0..4 keeps
        // the current font and draws everything in black.
        g.setColor(borderColor);
        g.drawString(s, x + 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(s, x - 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(s, x, y - 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(s, x, y + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(textColor);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Reads the music flag at start-up; any exception is swallowed and leaves musicOn at its
     * current value.
     */
    public static void loadMusicFlag()
    {
        try
        {
            RecordStore recordStore = RecordStore.openRecordStore("MusicType", true);
            // A newly created store is empty, and its first added record gets ID 1, which is the
            // ID that both this method and saveMusicFlag use afterwards.
            if (recordStore.getNumRecords() == 0)
            {
                String musicYesString = "Y";
                byte musicYesBytes[] = musicYesString.getBytes();
                recordStore.addRecord(musicYesBytes, 0, musicYesBytes.length);
                musicOn = true;
                musicYesString = null;
                musicYesBytes = null;
            } else
            {
                byte musicBytes[] = recordStore.getRecord(1);
                String musicYesString = new String(musicBytes);
                // Any stored content other than exactly "Y" turns music off.
                if (musicYesString.equals("Y"))
                {
                    musicOn = true;
                } else
                {
                    musicOn = false;
                }
                musicYesString = null;
                musicBytes = null;
            }
            recordStore.closeRecordStore();
            recordStore = null;
            System.gc();
        } catch (Exception ex)
        {
        }
    }

    /**
     * setRecord needs record 1 to exist already, so loadMusicFlag has to have run once on this
     * device; otherwise the error is only printed.
     */
    public static final void saveMusicFlag()
    {
        try
        {
            RecordStore recordStore = RecordStore.openRecordStore("MusicType", true);
            String musicFlag = "";
            if (musicOn)
            {
                musicFlag = "Y";
            } else
            {
                musicFlag = "N";
            }
            byte musicBytes[] = musicFlag.getBytes();
            recordStore.setRecord(1, musicBytes, 0, musicBytes.length);
            recordStore.closeRecordStore();
            recordStore = null;
            musicBytes = null;
        } catch (Exception ex)
        {
            System.out.println("update music error: " + ex);
        }
    }

    public static void playMusic()
    {
        InputStream is = null;
        // The throwaway object only provides a Class for getResourceAsStream, and the leading
        // slash resolves each path from the root of the application's resources.
        Object o = new Object();
        try
        {
            // Skipping while midiPlaying is true keeps repeated calls from starting a second
            // player over the first.
            if (GameUtils.musicOn && !GameUtils.midiPlaying)
            {
                switch (GameUtils.musicLevel)
                {
                    case -1:
                        is = o.getClass().getResourceAsStream("/gameEnd.mid");
                        break;

                    case 0:
                        break;

                    case 1:
                        is = o.getClass().getResourceAsStream("/level01.mid");
                        break;

                    case 2:
                        is = o.getClass().getResourceAsStream("/level01.mid");
                        break;

                    case 3:
                        is = o.getClass().getResourceAsStream("/level01.mid");
                        break;

                    case 4:
                        is = o.getClass().getResourceAsStream("/level02.mid");
                        break;

                    case 5:
                        is = o.getClass().getResourceAsStream("/level03.mid");
                        break;

                    case 6:
                        is = o.getClass().getResourceAsStream("/level01.mid");
                        break;
                }
                midiPlayer = Manager.createPlayer(is, "audio/midi");
                // A loop count of -1 repeats the tune indefinitely until stopMusic closes the
                // player.
                midiPlayer.setLoopCount(-1);
                // Prefetching first acquires the resources before the volume control is fetched
                // and set to 30 on its 0 to 100 scale.
                midiPlayer.prefetch();
                VolumeControl v = (VolumeControl) midiPlayer.getControl("VolumeControl");
                v.setLevel(30);
                midiPlayer.start();
                // Set only after start returns, so a failure anywhere above leaves it false and a
                // later call can try again.
                midiPlaying = true;
            }
        } catch (Exception e)
        {
            System.out.println("Open mid Err " + e);
            // A player that was created but did not start is closed here: stopMusic closes only a
            // playing one.
            if (midiPlayer != null)
            {
                midiPlayer.close();
            }
            // Only this exact exception text triggers one more attempt through stopMusic and a
            // fresh playMusic call; a failed retry is not retried again.
            if (e.toString().equals("javax.microedition.media.MediaException: -18") && !musicRetrying)
            {
                musicRetrying = true;
                GameUtils.stopMusic();
                GameUtils.playMusic();
                // Clearing the flag after the nested attempt lets a later, separate failure retry
                // once more.
                musicRetrying = false;
            }
        }
    }

    /**
     * Does nothing unless a player is marked as playing; midiPlaying stays true if realize or
     * close throws, because the exception skips the reset.
     */
    public static void stopMusic()
    {
        try
        {
            if (midiPlaying)
            {
                midiPlayer.realize();
                midiPlayer.close();
                midiPlaying = false;
            }
        } catch (Exception e)
        {
            System.out.println("Close Mid Err " + e);
        }
    }
}
