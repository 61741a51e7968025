package game.engine.util.res;

import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Loads images and sounds from the root of the class path and plays them through MMAPI.
 */
public class ResourceLoader {

    /** Mirrors the game's music setting; while false no music or sound is requested. */
    public static boolean musicOn = true;
    private static Player midi;
    private static Player sound;

    public static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name);
        } catch (Exception e) {
            System.out.println("no image " + name + ": " + e);
            return null;
        }
    }

    private static Player open(String name, int loops) throws Exception {
        InputStream is = ResourceLoader.class.getResourceAsStream("/" + name);
        Player p = Manager.createPlayer(is, "audio/midi");
        try {
            p.setLoopCount(loops);
            p.prefetch();
        } catch (Exception e) {
            p.close(); // no caller gets it to close
            throw e;
        }
        return p;
    }

    /** Prepares a one-shot sound for playSound. */
    public static void loadSound(String name) {
        close(sound);
        sound = null;
        if (!musicOn) {
            return;
        }
        try {
            sound = open(name, 1);
        } catch (Exception e) {
            System.out.println("no sound " + name + ": " + e);
        }
    }

    public static void playSound() {
        try {
            if (sound != null && musicOn) {
                sound.setMediaTime(0);
                sound.start();
            }
        } catch (Exception e) {
            System.out.println("sound: " + e);
        }
    }

    /** Plays a looping tune in place of the one playing, if music is on. */
    public static void playMidi(String name) {
        stopMidi();
        if (!musicOn) {
            return;
        }
        try {
            midi = open(name, -1);
            midi.start();
        } catch (Exception e) {
            System.out.println("no music " + name + ": " + e);
        }
    }

    public static void stopMidi() {
        close(midi);
        midi = null;
    }

    private static void close(Player p) {
        if (p != null) {
            p.close();
        }
    }

    /** Ends a loading pass: frees what the loading left behind. */
    public static void finishLoading() {
        System.gc();
    }
}
