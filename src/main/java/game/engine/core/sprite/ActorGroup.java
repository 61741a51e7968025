package game.engine.core.sprite;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.engine.util.res.ResourceLoader;

/**
 * A group of actors addressed by index. An actor's frame is drawn with its bottom left on the bottom
 * left of its body (offsetX, offsetY, width, height). Each actor has a kind (type and variant) whose data file
 * /actorTYPE_VARIANT.txt (or /actorTYPE.txt) gives its image strip, its boxes, its direction and,
 * per state, an animation of frames with each frame's motion and the state that follows:
 * "image file frameWidth frameHeight", "dir 1|-1", "box offsetX offsetY width height extraX extraY
 * hitWidth hitHeight boxX boxY boxWidth boxHeight", "state s next frame dx dy frame dx dy ...", and
 * for a steered group "key code state fromState ...".
 */
public class ActorGroup {

    private static final int STATES = 41;
    private static Hashtable kinds = new Hashtable();
    /** A steered group takes keys into its first actor. */
    private boolean steered;
    private int count;
    private int[] x = new int[0], y = new int[0], state = new int[0], pos = new int[0], frame = new int[0],
            stepX = new int[0], stepY = new int[0];
    private short[] type = new short[0];
    private byte[] variant = new byte[0], leftLimit = new byte[0], rightLimit = new byte[0], phase = new byte[0];
    private boolean[] facingRight = new boolean[0], visible = new boolean[0], removed = new boolean[0];
    private short[][] slot = new short[0][];
    private Kind[] kind = new Kind[0];
    private int current;
    private Hashtable pressed = new Hashtable();

    private static class Kind {
        Image image;
        int frameWidth = 16, frameHeight = 16, dir = 1;
        int[] box = new int[12];
        int[][] anim = new int[STATES][];
        int[] next = new int[STATES];
        Vector keys = new Vector();
    }

    public ActorGroup(boolean steered) {
        this.steered = steered;
    }

    static Vector split(String s, char sep) {
        Vector v = new Vector();
        int start = 0;
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || s.charAt(i) == sep || sep == ' ' && s.charAt(i) == '\t') {
                if (i > start) {
                    v.addElement(s.substring(start, i).trim());
                }
                start = i + 1;
            }
        }
        return v;
    }

    static int num(Vector t, int i) {
        return i < t.size() ? Integer.parseInt((String) t.elementAt(i)) : 0;
    }

    private static Kind kindOf(short type, byte variant) {
        String name = type + "_" + variant;
        Kind k = (Kind) kinds.get(name);
        if (k != null) {
            return k;
        }
        String data = TileMap.read("/actor" + name + ".txt");
        if (data == null) {
            data = TileMap.read("/actor" + type + ".txt");
        }
        k = new Kind();
        Vector lines = split(data == null ? "" : data, '\n');
        for (int i = 0; i < lines.size(); i++) {
            Vector t = split((String) lines.elementAt(i), ' ');
            if (t.size() < 2 || ((String) t.elementAt(0)).startsWith("#")) {
                continue;
            }
            String key = (String) t.elementAt(0);
            if (key.equals("image")) {
                k.image = ResourceLoader.loadImage((String) t.elementAt(1));
                k.frameWidth = num(t, 2);
                k.frameHeight = num(t, 3);
            } else if (key.equals("dir")) {
                k.dir = num(t, 1);
            } else if (key.equals("box")) {
                for (int b = 0; b < 12; b++) {
                    k.box[b] = num(t, b + 1);
                }
            } else if (key.equals("state")) {
                int s = num(t, 1);
                k.next[s] = num(t, 2);
                k.anim[s] = new int[(t.size() - 3) / 3 * 3];
                for (int f = 0; f < k.anim[s].length; f++) {
                    k.anim[s][f] = num(t, f + 3);
                }
            } else if (key.equals("key")) {
                int[] binding = new int[t.size() - 1];
                for (int b = 0; b < binding.length; b++) {
                    binding[b] = num(t, b + 1);
                }
                k.keys.addElement(binding);
            }
        }
        kinds.put(name, k);
        return k;
    }

    public int size() {
        return count;
    }

    /** Empties the group and makes room for n actors. */
    public void setActorCount(int n) {
        count = 0;
        grow(n);
    }

    private void grow(int n) {
        if (n <= x.length) {
            return;
        }
        x = copy(x, n); y = copy(y, n); state = copy(state, n); pos = copy(pos, n); frame = copy(frame, n);
        stepX = copy(stepX, n); stepY = copy(stepY, n);
        short[] t = new short[n]; System.arraycopy(type, 0, t, 0, count); type = t;
        variant = copy(variant, n); leftLimit = copy(leftLimit, n); rightLimit = copy(rightLimit, n);
        phase = copy(phase, n);
        facingRight = copy(facingRight, n); visible = copy(visible, n); removed = copy(removed, n);
        short[][] s = new short[n][]; System.arraycopy(slot, 0, s, 0, count); slot = s;
        Kind[] k = new Kind[n]; System.arraycopy(kind, 0, k, 0, count); kind = k;
    }

    private int[] copy(int[] a, int n) {
        int[] b = new int[n]; System.arraycopy(a, 0, b, 0, count); return b;
    }

    private byte[] copy(byte[] a, int n) {
        byte[] b = new byte[n]; System.arraycopy(a, 0, b, 0, count); return b;
    }

    private boolean[] copy(boolean[] a, int n) {
        boolean[] b = new boolean[n]; System.arraycopy(a, 0, b, 0, count); return b;
    }

    /** Adds an actor at the end of the group, in the given state, patrolling between the limits (in tiles). */
    public void initActor(int x, int y, short type, byte variant, byte state, boolean facingRight,
            byte leftLimit, byte rightLimit, byte phase, byte slotValue) {
        grow(count + 1);
        put(count++, x, y, type, variant, state, facingRight, leftLimit, rightLimit, phase, slotValue);
    }

    /** Adds an actor at the end of the group while it plays, such as the spark a pickup leaves. */
    public void spawn(int x, int y, short type, byte variant, byte state, boolean facingRight,
            byte leftLimit, byte rightLimit, byte phase, byte slotValue) {
        initActor(x, y, type, variant, state, facingRight, leftLimit, rightLimit, phase, slotValue);
    }

    private void put(int i, int px, int py, short t, byte v, byte s, boolean f, byte l, byte r, byte p, byte sv) {
        x[i] = px; y[i] = py; type[i] = t; variant[i] = v; facingRight[i] = f;
        leftLimit[i] = l; rightLimit[i] = r; phase[i] = p;
        slot[i] = new short[] {0, 0, sv};
        visible[i] = true; removed[i] = false; stepX[i] = 0; stepY[i] = 0;
        kind[i] = kindOf(t, v);
        setState(i, s, (byte) 0);
    }

    public int getX(int i) { return x[i]; }

    public int getY(int i) { return y[i]; }

    public void setPosition(int i, int px, int py) {
        x[i] = px;
        y[i] = py;
    }

    public void setVisible(int i, boolean v) { visible[i] = v; }

    public boolean isFacingRight(int i) { return facingRight[i]; }

    public void setFacingRight(int i, boolean f) { facingRight[i] = f; }

    public short getType(int i) { return type[i]; }

    public byte getVariant(int i) { return variant[i]; }

    public int getState(int i) { return state[i]; }

    public int getAction(int i) { return state[i]; }

    /** Starts state s of actor i at its frame number start (0 where the animation is shorter). */
    public void setState(int i, int s, byte start) {
        state[i] = s;
        int[] a = anim(i);
        pos[i] = start * 3 < a.length ? start : 0;
        frame[i] = a[pos[i] * 3];
    }

    public void setState(int i, byte s) { setState(i, s, (byte) 0); }

    public void setAction(int i, int action, int start) { setState(i, action, (byte) start); }

    private int[] anim(int i) {
        int[] a = kind[i].anim[state[i]];
        return a == null || a.length == 0 ? new int[] {0, 0, 0} : a;
    }

    public int getFrame(int i) { return frame[i]; }

    /** Moves actor i to its next frame (or the next state) and by that frame's motion. */
    public void advanceAnimation(int i) {
        current = i;
        if (removed[i]) {
            return;
        }
        int[] a = anim(i);
        if (++pos[i] * 3 >= a.length) {
            setState(i, kind[i].next[state[i]], (byte) 0);
            a = anim(i);
        }
        frame[i] = a[pos[i] * 3];
        stepX[i] = facingRight[i] == kind[i].dir > 0 ? a[pos[i] * 3 + 1] : -a[pos[i] * 3 + 1];
        stepY[i] = a[pos[i] * 3 + 2];
        x[i] += stepX[i];
        y[i] += stepY[i];
    }

    /** The signed x step actor i last took. */
    public int getStep(int i) { return stepX[i]; }

    public int getVelocityX(int i) { return stepX[i]; }

    /** Its sign is actor i's vertical motion: above 0 falling, below 0 rising. */
    public int getVelocityY(int i) { return stepY[i]; }

    public int getOffsetX(int i) { return kind[i].box[0]; }

    public int getOffsetY(int i) { return kind[i].box[1]; }

    public int getWidth(int i) { return kind[i].box[2]; }

    public int getHeight(int i) { return kind[i].box[3]; }

    public int getExtraX(int i) { return kind[i].box[4]; }

    public int getExtraY(int i) { return kind[i].box[5]; }

    public int getHitWidth(int i) { return kind[i].box[6]; }

    public int getHitHeight(int i) { return kind[i].box[7]; }

    public int getBoxX(int i) { return kind[i].box[8]; }

    public int getBoxY(int i) { return kind[i].box[9]; }

    public int getBoxWidth(int i) { return kind[i].box[10]; }

    public int getBoxHeight(int i) { return kind[i].box[11]; }

    /** True while actor i is in play. */
    public boolean isActive(int i) { return !removed[i]; }

    /** setRemoved(i, true) takes actor i out of play: no behaviour, no hit, not drawn. */
    public void setRemoved(int i, boolean out) { removed[i] = out; }

    public boolean isRemoved(int i) { return removed[i]; }

    public void setPhase(int i, byte p) { phase[i] = p; }

    public byte getLeftLimit(int i) { return leftLimit[i]; }

    public byte getRightLimit(int i) { return rightLimit[i]; }

    public short[] getSlot(int i) { return slot[i]; }

    /** The actor being updated. */
    public int getCurrentIndex() { return current; }

    /** Key 0 runs one frame of the group; another key starts the state its kind binds to it. */
    public void handleKey(int key) {
        if (key == 0) {
            for (int i = 0; i < count; i++) {
                advanceAnimation(i);
            }
            return;
        }
        if (!steered || count == 0) {
            return;
        }
        Vector keys = kind[0].keys;
        for (int k = 0; k < keys.size(); k++) {
            int[] b = (int[]) keys.elementAt(k);
            for (int f = 2; f < b.length; f++) {
                if (b[0] == key && b[f] == state[0]) {
                    setState(0, b[1], (byte) 0);
                    return;
                }
            }
        }
    }

    public boolean isKeyPressed(int key) { return pressed.get(new Integer(key)) != null; }

    public void setKeyPressed(int key, boolean down) {
        if (down) {
            pressed.put(new Integer(key), Boolean.TRUE);
        } else {
            pressed.remove(new Integer(key));
        }
    }

    /** Draws the actors in play under a camera whose top left is at (camX, camY). */
    public void paint(Graphics g, int camX, int camY) {
        for (int i = 0; i < count; i++) {
            Kind k = kind[i];
            if (!visible[i] || removed[i] || k.image == null) {
                continue;
            }
            int sx = frame[i] * k.frameWidth % k.image.getWidth();
            g.drawRegion(k.image, sx, 0, k.frameWidth, k.frameHeight,
                    facingRight[i] == k.dir > 0 ? 0 : 2, x[i] + k.box[0] - camX, y[i] + k.box[1] + k.box[3] - camY,
                    Graphics.BOTTOM | Graphics.LEFT);
        }
    }
}
