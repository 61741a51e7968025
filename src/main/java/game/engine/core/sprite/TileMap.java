package game.engine.core.sprite;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.engine.util.res.ResourceLoader;

/**
 * The level's grid of 16x16 tiles: 0 empty, 1 solid, 2 hurts. A level file /levelN.txt holds
 * lines "size cols rows", "spawn time limit", "text n words", "row" lines of '.', '#' and '^',
 * and "actor x y type variant state facing left right" lines handed to an ActorGroup.
 */
public class TileMap {

    public static final int TILE = 16;
    private static byte[][] tiles = new byte[0][0];
    private static int cols, rows;
    private static int spawnTime, spawnLimit;
    private static Vector texts = new Vector();
    private static Image image;

    /** Loads level n and its actors into group; false when the level has no file. */
    public static boolean load(int level, ActorGroup group) {
        String data = read("/level" + level + ".txt");
        if (data == null) {
            return false;
        }
        Vector lines = ActorGroup.split(data, '\n');
        texts = new Vector();
        int row = 0;
        group.setActorCount(0);
        for (int i = 0; i < lines.size(); i++) {
            String line = ((String) lines.elementAt(i)).trim();
            Vector t = ActorGroup.split(line, ' ');
            if (t.size() < 2) {
                continue;
            }
            String key = (String) t.elementAt(0);
            if (key.equals("size")) {
                cols = ActorGroup.num(t, 1);
                rows = ActorGroup.num(t, 2);
                tiles = new byte[rows][cols];
            } else if (key.equals("spawn")) {
                spawnTime = ActorGroup.num(t, 1);
                spawnLimit = ActorGroup.num(t, 2);
            } else if (key.equals("text")) {
                int n = ActorGroup.num(t, 1);
                while (texts.size() <= n) {
                    texts.addElement("");
                }
                texts.setElementAt(line.substring(line.indexOf(' ', 5) + 1), n);
            } else if (key.equals("row") && row < rows) {
                String s = (String) t.elementAt(1);
                for (int c = 0; c < cols && c < s.length(); c++) {
                    char ch = s.charAt(c);
                    tiles[row][c] = (byte) (ch == '#' ? 1 : ch == '^' ? 2 : 0);
                }
                row++;
            } else if (key.equals("actor")) {
                group.initActor(ActorGroup.num(t, 1), ActorGroup.num(t, 2), (short) ActorGroup.num(t, 3),
                        (byte) ActorGroup.num(t, 4), (byte) ActorGroup.num(t, 5), ActorGroup.num(t, 6) == 1,
                        (byte) ActorGroup.num(t, 7), (byte) ActorGroup.num(t, 8), (byte) 0, (byte) 0);
            }
        }
        if (image == null) {
            image = ResourceLoader.loadImage("tiles.png");
        }
        return true;
    }

    static String read(String name) {
        try {
            InputStream is = TileMap.class.getResourceAsStream(name);
            if (is == null) {
                return null;
            }
            StringBuffer sb = new StringBuffer();
            int c;
            while ((c = is.read()) != -1) {
                sb.append((char) c);
            }
            is.close();
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** Tile type at a pixel; outside the map is empty. */
    public static byte tileAt(int x, int y) {
        int r = toRow(y);
        int c = (int) toColumn(x);
        if (r < 0 || r >= rows || c < 0 || c >= cols) {
            return 0;
        }
        return tiles[r][c];
    }

    public static byte getTile(int x, int y) {
        return tileAt(x, y);
    }

    public static int toRow(int y) {
        return y >> 4;
    }

    public static int toColumn(long x) {
        return (int) (x >> 4);
    }

    /** The row of pixel y, or -1 when it lies outside the map. */
    public static int relativeRow(int y) {
        int r = toRow(y);
        return r >= 0 && r < rows ? r : -1;
    }

    public static int getSpawnTime() {
        return spawnTime;
    }

    public static int getSpawnLimit() {
        return spawnLimit;
    }

    public static int getWidth() {
        return cols * TILE;
    }

    public static int getHeight() {
        return rows * TILE;
    }

    /** Text n of the level: 0 its hint, 1.. its tutorial steps; '|' breaks a line. */
    public static String getText(int n) {
        return n >= 0 && n < texts.size() ? (String) texts.elementAt(n) : "";
    }

    /** Draws the tiles under a camera whose top left is at (camX, camY). */
    public static void paint(Graphics g, int camX, int camY, int width, int height) {
        for (int r = Math.max(0, toRow(camY)); r < rows && r <= toRow(camY + height); r++) {
            for (int c = Math.max(0, toColumn(camX)); c < cols && c <= toColumn(camX + width); c++) {
                if (tiles[r][c] != 0) {
                    g.drawRegion(image, tiles[r][c] * TILE, 0, TILE, TILE, 0, c * TILE - camX, r * TILE - camY,
                            Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }
}
