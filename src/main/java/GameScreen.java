/*
 * Controls the player actor, which is slot 0 of a one-actor group, and draws the health display.
 * Input arrives through onKey. Unless a hint is showing, it handles the key and runs the per-level
 * position checks in updateState. On key 0 outside gameReady it also runs update, which advances
 * the hurt cycle and calls move. move settles the actor against tile-map cells of value 1 by
 * sampling points on its collision box and snapping to 16-pixel boundaries. checkCollision, given
 * a monster, sets onPlatform so that move leaves a player standing on it alone. Public static
 * fields hold health, stage and flags that other classes can read.
 */
import game.engine.core.sprite.ActorGroup;
import game.engine.core.sprite.TileMap;
import game.engine.util.res.ResourceLoader;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen
    extends ActorGroup {

  /**
   * Cleared by update on every call where action 0 is neither 9 nor 6; only the setter sets it.
   */
  private boolean jumping;
  /**
   * When true, move skips the ground check in the zero vertical velocity case, so neither the feet
   * snap nor the switch to ACTION_FALL happens.
   */
  private boolean falling;

  private boolean hit;
  /**
   * Gates the whole level-1 checkpoint chain in updateState; it is set only through setActive.
   */
  private boolean active;
 

  /**
   * Scales the cyan arc in paint: the extent is 100 degrees per unit, so 0 draws nothing.
   */
  public static byte arcProgress = 0;
  public static byte stage = 0;
  /**
   * Drives the bar height in paint. update subtracts one per hurt cycle and restores 10 after a
   * life is lost.
   */
  public static byte health = 10;
  public static boolean resetFlag;
  /** Set by the key pickup (101 variant 5); the door (101 variant 4) opens only with it. */
  public static boolean hasKey;
  /**
   * Decremented only when a hurt cycle reaches phase 27 with health at 0.
   */
  private byte lives = 3;
  private byte checkpoint = 0;
  private byte mode = 0;
  /**
   * Hurt cycle counter. 0 means idle, checkTrigger sets 1, and update then adds one per call until
   * the value passes 40 and returns to 0.
   */
  private byte phase = 0;
  private int score;
  private boolean paused;
  /**
   * Set by checkCollision when the player rests on a monster. While true, move does no ground
   * snapping in the zero vertical velocity case.
   */
  private boolean onPlatform = false;
  private Image sprite;
  /**
   * The player's slot. Much of the code also indexes slot 0 directly, so this must stay 0.
   */
  private static int playerIndex = 0;

  public GameScreen (boolean steered) {
    super(steered);
  }

  /**
   * Resets the static health, stage, arc and reset values on every init, because statics are kept
   * beyond any one instance. The actor count must be set before slot 0 is initialised and given
   * action 1, facing right at (-10, 401). The sound is loaded before playSound is called.
   */
  public void init() {
    setActorCount(1);
    initActor(0, 0,
            (short) 0, (byte) 0, (byte) 0, false, (byte) 0, (byte) 0,
        (byte) 0, (byte) 0);
    setAction(playerIndex, 1, 0);
    arcProgress = 0;
    stage = 0;
    resetFlag = false;
    health = 10;
    setFacingRight(0, true);
    setPosition(playerIndex, -10, 401);
    setVisible(0, true);
    ResourceLoader.loadSound("zi.MID");
    sprite = ResourceLoader.loadImage("xue.png");
    ResourceLoader.playSound();
  }

  public void paint (Graphics graphics) {
    // Resets the clip to the full screen so a clip set earlier on this Graphics does not cut off
    // the bar, arc or image.
    graphics.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
    //health bar
    graphics.setColor(0xff0000);
    // The bar's top-left is (24, 34) and it is 3 pixels wide. Its height is health * 26 / 10 by
    // integer division, so 10 gives 26, 7 gives 18 and 0 gives an empty bar.
    graphics.fillRect(26 - 2, 36 - 2, 3, health * 26 / 10);
    graphics.setColor(0x0fffff);
    // The start angle plus the extent is always 230, so the arc always ends at 230 degrees. With
    // arcProgress 1 it starts at 130 and sweeps 100 degrees.
    graphics.fillArc(16, 11, 19, 20, 230 - arcProgress * 100,
                     arcProgress * 100);
    // Anchor 0 puts the image's top-left corner at (10, 10). It is drawn last, so it lies over the
    // bar and arc.
    graphics.drawImage(sprite, 10, 10, 0);
  }

  /**
   * Lets the player stand on a monster's box. The two boxes must overlap strictly on x. When
   * descending, feet strictly between 4 pixels above and 11 below the monster's top count as a
   * landing. When not moving vertically, the window is 5 pixels either side of the top. Rising, or
   * no overlap, clears onPlatform.
   */
  public void checkCollision (MonsterBrain monster, int monsterId) {
    //overlap on the x axis
    if (getX(playerIndex) + getBoxX(playerIndex) +
        getBoxWidth(playerIndex) >
        monster.getX(monsterId) + monster.getBoxX(monsterId) &&
        getX(playerIndex) + getBoxX(playerIndex) <
        monster.getX(monsterId) + monster.getBoxX(monsterId) +
        monster.getBoxWidth(monsterId)) {
      if (getVelocityY(playerIndex) > 0) {
        if (getY(playerIndex) + getBoxY(playerIndex) + getBoxHeight(playerIndex) >
            monster.getY(monsterId) + monster.getBoxY(monsterId) - 4 &&
            getY(playerIndex) + getBoxY(playerIndex) + getBoxHeight(playerIndex) <
            monster.getY(monsterId) + monster.getBoxY(monsterId) + 11) {
          // Puts the feet one pixel below the monster's top. With a top of 200, boxY 4 and box
          // height 30, y becomes 167 and the feet sit at 201. x is taken from the sprite manager's
          // current entry.
          setPosition(playerIndex,
                              MainCanvas.spriteManager.getX(MainCanvas.spriteManager.getCurrentIndex()),
            monster.getY(monsterId) + monster.getBoxY(monsterId) - getBoxY(0) -
                                        getBoxHeight(playerIndex) + 1);
          setAction(playerIndex, 0, 0);
          onPlatform = true;
        }
        else {
          onPlatform = false;
        }
      }
      else if (getVelocityY(playerIndex) == 0) {
        if (getY(playerIndex) + getBoxY(playerIndex) +
            getBoxHeight(playerIndex) + 5 >
            monster.getY(monsterId) + monster.getBoxY(monsterId) &&
            getY(playerIndex) + getBoxY(playerIndex) + getBoxHeight(playerIndex) <
            monster.getY(monsterId) + monster.getBoxY(monsterId) + 5) {
          setPosition(playerIndex,
                              MainCanvas.spriteManager.getX(MainCanvas.spriteManager.getCurrentIndex()),
            monster.getY(monsterId) + monster.getBoxY(monsterId) - getBoxY(0) -
                                        getBoxHeight(playerIndex) + 1);
          // While resting, actions 0, 1 and 2 are kept and any other action is reset to 0.
          if (getAction(playerIndex) != 0 &&
              getAction(playerIndex)  != 1 &&
              getAction(playerIndex)  != 2) {
            setAction(playerIndex, 0, 0);
          }
          onPlatform = true;
        }
        else {
          onPlatform = false;
        }
      }
      else {
        onPlatform = false;
      }
    }
    else {
      onPlatform = false;
    }

  }

  /**
   * The key input entry point. While a hint is shown, the key is dropped before handleKey. With
   * gameReady set, the key is handled and the level checks run, but update and move are not called
   * from here. Otherwise key 0 drives one game step (level checks, then update) and any other key
   * is only marked as pressed.
   */
  public void onKey (int key) {
    // if in messagescreen, don't update game
    if (MainCanvas.showHint) {
      return;
    }
    if (MainCanvas.gameReady) {
      handleKey(key);
      updateState();
    }
    else {
      handleKey(key);
      if (key == 0) {
        updateState();
        update();
      }
      else {
        if (!isKeyPressed(key)) {
          setKeyPressed(key, true);
        }
      }
    }
  }

  /**
   * Runs the position checks for the level in GameUtils.levelIndex; values other than 1 to 6 match
   * no case and do nothing. Most cases stop the player (action 0) and clear gameReady when it
   * reaches a set position. Level 1 shows a hint there instead.
   */
  private void updateState() {
    switch (GameUtils.levelIndex) {
      case (1): {
        if (MainCanvas.gameReady) {
          if (getX(0) > 50 && getY(0) > 350) {
            setAction(0, 0, 0);
            MainCanvas.showHint = true;
          }
        }
        //game over
        if (getX(0) < 20 && getY(0) < 50) {
          GameUtils.stopMusic();
          setAction(0, 0, 0);
          MainCanvas.scene = GameUtils.SCENE_LEVEL_END;
        }
        // Checkpoints fire in order. checkpoint counts them, and each branch needs the previous
        // value, so at most one advances per call. With y > 200 the x thresholds rise from 144 to
        // 846. Otherwise the last two need x below 1185, then below 1009.
        if(active){
          if (getY(0) > 200) {
            if (getX(0) > 144 && checkpoint == 0) {
              // Each checkpoint sets the hint scene, clears keyDirection and returns. Example: at
              // checkpoint 0 with y 250 and x 300, the first call advances to 1 and the next to 2.
              // It moves one step per call even though x already passes both thresholds.
              MainCanvas.gameReady = true;
              MainCanvas.showHint = true;
              checkpoint = 1;
              MainCanvas.scene = GameUtils.SCENE_HINT;
              MainCanvas.keyDirection = 0;
              return;
            }
            else if (getX(0) > 224 && checkpoint == 1) {
              MainCanvas.gameReady = true;
              MainCanvas.showHint = true;
              checkpoint = 2;
              MainCanvas.scene = GameUtils.SCENE_HINT;
              MainCanvas.keyDirection = 0;
              return;
            }
            else if (getX(0) > 382 && checkpoint == 2) {
              MainCanvas.gameReady = true;
              MainCanvas.showHint = true;
              checkpoint = 3;
              MainCanvas.scene = GameUtils.SCENE_HINT;
              MainCanvas.keyDirection = 0;
              return;
            }
            else if (getX(0) > 466 && checkpoint == 3) {
              MainCanvas.gameReady = true;
              MainCanvas.showHint = true;
              checkpoint = 4;
              MainCanvas.scene = GameUtils.SCENE_HINT;
              MainCanvas.keyDirection = 0;
              return;
            }
            else if (getX(0) > 572 && checkpoint == 4) {
              MainCanvas.gameReady = true;
              MainCanvas.showHint = true;
              checkpoint = 5;
              MainCanvas.scene = GameUtils.SCENE_HINT;
              MainCanvas.keyDirection = 0;
              return;
            }
            else if (getX(0) > 846 && checkpoint == 5) {
              MainCanvas.gameReady = true;
              MainCanvas.showHint = true;
              checkpoint = 6;
              MainCanvas.scene = GameUtils.SCENE_HINT;
              MainCanvas.keyDirection = 0;
              return;
            }
          }
          else {
            // Both tests here are less-than tests, so with y at 200 or less they fire in order as
            // x decreases past 1185 and then 1009.
            if (getX(0) < 1185 && checkpoint == 6) {
              MainCanvas.gameReady = true;
              MainCanvas.showHint = true;
              checkpoint = 7;
              MainCanvas.scene = GameUtils.SCENE_HINT;
              MainCanvas.keyDirection = 0;
              return;
            }
            else if (getX(0) < 1009 && checkpoint == 7) {
              MainCanvas.gameReady = true;
              MainCanvas.showHint = true;
              checkpoint = 8;
              MainCanvas.scene = GameUtils.SCENE_HINT;
              MainCanvas.keyDirection = 0;
              return;
            }
          }
        }


        break;
      }
      case (2): {
        // Level 2 stops the player once at x below 285 and y above 250. It ends at x above 300
        // with y at or below 65.
        if (MainCanvas.gameReady
            && getX(0) < 285 && getY(0) > 250) {
          setAction(0, 0, 0);
          MainCanvas.gameReady = false;
        }
        if (getX(0) > 300 && getY(0) <= 65) {
          GameUtils.stopMusic();
          setAction(0, 0, 0);
          MainCanvas.scene = GameUtils.SCENE_LEVEL_END;
          return;
        }
        break;
      }

      case (3): {
        if (MainCanvas.gameReady
            && getX(0) > 50 && getY(0) > 150) {
          setAction(0, 0, 0);
          MainCanvas.gameReady = false;
          return;
        }
        break;
      }
      case (4): {
        if (MainCanvas.gameReady
            && getX(0) > 50) {
          setAction(0, 0, 0);
          MainCanvas.gameReady = false;
        }
        // At x above 1555 and y above 250, the level ends if stage is 8. Otherwise a hint is shown
        // and messageTimer is set to 1, so the hint does not repeat on the next call.
        if (getX(0) > 1555 && getY(0) > 250 &&
            MainCanvas.messageTimer == 0) {
          if (stage == 8) {
            GameUtils.stopMusic();
            setAction(0, 0, 0);
            MainCanvas.scene = GameUtils.SCENE_LEVEL_END;
            return;
          }
          else {
            MainCanvas.showHint = true;
            MainCanvas.messageTimer = 1;
            return;
          }
        }
        // messageTimer returns to 0 only below 1550, so the player must move back below 1550, not
        // just below 1556, before the hint can fire again.
        if (getX(0) < 1550) {
          MainCanvas.messageTimer = 0;
        }
        break;
      }
      // Levels 5 and 6 only stop the player once, at x above 50 and above 30 respectively.
      case (5): {
        if (MainCanvas.gameReady
            && getX(0) > 50) {
          setAction(0, 0, 0);
          MainCanvas.gameReady = false;
          return;
        }
        break;
      }
      case (6): {
        if (MainCanvas.gameReady
            && getX(0) > 30) {
          setAction(0, 0, 0);
          MainCanvas.gameReady = false;
          return;
        }
        break;
      }
    }
  }

  /**
   * One game step for the player. Ending the level at health 0 or below does not return, so the
   * rest of the step still runs. checkTrigger can set phase 1, which is raised to 2 in the same
   * call, so the hurt action and the lost health point land at once. Because checkTrigger only
   * starts a cycle from phase 0, at most one health point is lost per cycle.
   */
  public void update() {
    if (health <= 0) {
      GameUtils.stopMusic();
      setAction(0, 0, 0);
      MainCanvas.scene = GameUtils.SCENE_LEVEL_END;
    }
    if (getAction(0) != 9 &&
        getAction(0) != 6) {
      jumping = false;
    }
    checkTrigger();
    // Trace with health reaching 0 at the hit: phases 3 to 7 do nothing. At 8, 10, ..., 24 the
    // hurt action repeats and phase takes an extra step to 9, 11, ..., 25. 26 does nothing. 27
    // restores health to 10, takes a life and sends phase back to 7, from where it counts past 40
    // to 0.
    if (phase > 0) {
      phase++;
      if (phase > 40) {
        phase = 0;
      }
    }
    if (phase == 2) {
      setAction(0, GameUtils.ACTION_HURT, 0);
      health--;
    }
    else if (phase == 7) {
      // Clears the actor state only if the hit left health above 0.
      if (health > 0) {
        setState(0, (byte) 0);
      }
    }
    else if (phase > 7 && phase < 25) {
      if (health == 0) {
        setAction(0, GameUtils.ACTION_HURT, 0);
        phase++;
      }
    }
    else if (phase == 27 && health == 0) {
      phase = 7;
      health = 10;
      lives--;
      setState(0, (byte) 0);
    }
    //undo the vertical step when the row is out of range
    if (TileMap.relativeRow(getY(0) + getBoxY(0)) < 0) {
      setPosition(0, getX(0), getY(0) - getVelocityY(0));
    }
    // Tile collision is resolved only while gameReady is clear.
    if (!MainCanvas.gameReady) {
      move();
    }
  }

  /**
   * True when any of four points 5 pixels above the box top is a tile of value 1. The points are
   * both top corners and the points 11 pixels in from each side.
   */
  public boolean isBlocked() {
    return isSolid(getX(playerIndex) + getBoxX(playerIndex),
                                 getY(playerIndex) + getBoxY(playerIndex) -
                                 5) ||
        isSolid(getX(playerIndex) + getBoxX(playerIndex) +
                                 getBoxWidth(playerIndex),
                                 getY(playerIndex) + getBoxY(playerIndex) -
                                 5) ||
        isSolid(getX(playerIndex) + getBoxX(playerIndex) + 11,
                                 getY(playerIndex) + getBoxY(playerIndex) - 5) ||
        isSolid(getX(playerIndex) + getBoxX(playerIndex) +
                                 getBoxWidth(playerIndex) - 11,
                                 getY(playerIndex) + getBoxY(playerIndex) - 5);
  }

  /**
   * Corrects the actor's position against tiles of value 1. The vertical pass comes first and
   * picks its probes by the signs of the two velocities. The horizontal pass follows, then action
   * 0 becomes a walk toward a pressed left or right key. Order matters: the horizontal probes read
   * the y the vertical pass may have just changed.
   */
  private void move() {
    //if moving up
    if (getVelocityY(playerIndex) < 0) {
      if (getVelocityX(playerIndex) > 0) {
        // By operator precedence, this snaps on the ceiling or top-left probe, or on the top-right
        // probe only while the right wall probes are clear, so a wall beside the head is not taken
        // for a ceiling.
        if (! (hitsRightWall()) && (hitsTopLeft() || hitsTopRight() || hitsCeiling()) ||
            hitsCeiling() || hitsTopLeft()) {
          // Moves the box top to the bottom of its tile row. If toRow gives row 3, the top goes to
          // 64.
          setPosition(playerIndex,
              getX(playerIndex),
                           16 * TileMap.
                           toRow(getY(0) + getBoxY(0)) + 16
                           - getBoxY(0));
        }
      }
      else if (getVelocityX(playerIndex) < 0) {
        if (! (hitsLeftWall()) && (hitsTopLeft() || hitsTopRight() || hitsCeiling()) ||
            hitsTopRight() || hitsCeiling()) {
          setPosition(playerIndex,
              getX(playerIndex),
                           16 * TileMap.
                           toRow(getY(0) + getBoxY(0)) + 16
                           - getBoxY(0));
        }
      }
      else {
        if (hitsCeiling() || ! (hitsLeftWall()) && hitsTopLeft() ||
            ! (hitsRightWall()) && hitsTopRight()) {
          setPosition(playerIndex,
              getX(playerIndex),
                           16 * TileMap.
                           toRow(getY(0) + getBoxY(0)) + 16
                           - getBoxY(0));
        }
      }

    }
    //if falling
    else if (getVelocityY(playerIndex) > 0) {
      if (getVelocityX(playerIndex) > 0) {
        // Snaps on hitsFloor or hitsBottomLeft, or on any foot probe while neither right-side wall
        // probe is solid.
        if (! (hitsRightWall()) && ! (hitsRightAboveFeet()) &&
            (hitsBottomLeft() || hitsBottomRight() || hitsFloor()) ||
            hitsFloor() || hitsBottomLeft()) {
          // Moves the feet to the top of their tile row. If toRow gives row 10, the box bottom
          // goes to 160.
          setPosition(playerIndex,
              getX(playerIndex),
                           16 * TileMap.
                           toRow(getY(0) + getBoxY(0) + getBoxHeight(playerIndex)) -
                           getBoxY(0) - getBoxHeight(playerIndex));
          // On landing, actions 10, 5 and 17 switch to ACTION_LAND, and 12 and 16 switch to
          // ACTION_JUMP_LAND. Other actions are kept.
          if (getAction(playerIndex) != 10 &&
              getAction(playerIndex) != 5 &&
              getAction(playerIndex) != 17) {
            if (getAction(playerIndex) == 12 ||
                getAction(playerIndex) == 16) {
              setAction(playerIndex,
                                        GameUtils.ACTION_JUMP_LAND, 0);
            }
          }
          else {
            setAction(playerIndex,
                                      GameUtils.ACTION_LAND, 0);
          }
        }
      }
      else if (getVelocityX(playerIndex) < 0) {
        // Moving left, this snaps on the floor or bottom-right probe, or on any foot probe while
        // hitsLeftWall and hitsRightAboveFeet are both clear.
        if (! (hitsLeftWall()) && ! (hitsRightAboveFeet()) &&
            (hitsBottomLeft() || hitsBottomRight() || hitsFloor()) ||
            hitsFloor() || hitsBottomRight()) {
          setPosition(playerIndex,
              getX(playerIndex),
                           16 * TileMap.
                           toRow(getY(0) + getBoxY(0) + getBoxHeight(playerIndex)) -
                           getBoxY(0) - getBoxHeight(playerIndex));
          if (getAction(playerIndex) != 10 &&
              getAction(playerIndex) != 5 &&
              getAction(playerIndex) != 17) {
            if (getAction(playerIndex) == 12 ||
                getAction(playerIndex) == 16) {
              setAction(playerIndex,
                                        GameUtils.ACTION_JUMP_LAND, 0);
            }
          }
          else {
            setAction(playerIndex,
                                      GameUtils.ACTION_LAND, 0);
          }
        }
      }
      else {
        // Falling straight down, a corner foot probe counts only when the wall probes on its side
        // are clear; the floor probe always counts.
        if (! (hitsLeftWall()) && hitsBottomLeft() ||
            ! (hitsRightWall()) && hitsBottomRight() ||
            hitsFloor()) {
          setPosition(playerIndex,
              getX(playerIndex),
                           16 * TileMap.
                           toRow(getY(0) + getBoxY(0) + getBoxHeight(playerIndex)) -
                           getBoxY(0) - getBoxHeight(playerIndex));
          if (getAction(playerIndex) != 10 &&
              getAction(playerIndex) != 5 &&
              getAction(playerIndex) != 17) {
            if (getAction(playerIndex) == 12 ||
                getAction(playerIndex) == 16) {
              setAction(playerIndex,
                                        GameUtils.ACTION_JUMP_LAND, 0);
            }
          }
          else {
            setAction(playerIndex,
                                      GameUtils.ACTION_LAND, 0);
          }
        }
      }
    }
    else {
      //no vertical movement, not standing on a monster
      if (! (onPlatform) && ! (falling)) {
        // With no ground probe solid, actions 0, 1, 3 and 14 switch to ACTION_FALL. Other actions
        // are kept.
        if (getVelocityX(playerIndex) > 0) {
          // Uses the same probe choice and feet snap as the falling case, which keeps a standing
          // player aligned to the tile top on every step.
          if (! (hitsRightWall()) && ! (hitsRightAboveFeet()) &&
              (hitsBottomLeft() || hitsBottomRight() || hitsFloor()) ||
              hitsFloor() || hitsBottomLeft()) {
            setPosition(playerIndex, getX(playerIndex),
                             16 * TileMap.
                             toRow(getY(0) + getBoxY(0) + getBoxHeight(playerIndex)) -
                             getBoxY(0) - getBoxHeight(playerIndex));
          }
          else if (getAction(playerIndex) == 0 ||
                   getAction(playerIndex) == 1 ||
                   getAction(playerIndex) == 3 ||
                   getAction(playerIndex) == 14) {
            setAction(playerIndex,
                                      GameUtils.ACTION_FALL, 0);
          }
        }
        else if (getVelocityX(playerIndex) < 0) {
          if (! (hitsLeftWall()) && ! (hitsRightAboveFeet()) &&
              (hitsBottomLeft() || hitsBottomRight() || hitsFloor()) ||
              hitsFloor() || hitsBottomRight()) {
            setPosition(playerIndex, getX(playerIndex),
                             16 * TileMap.
                             toRow(getY(0) + getBoxY(0) + getBoxHeight(playerIndex)) -
                             getBoxY(0) - getBoxHeight(playerIndex));
          }
          else if (getAction(playerIndex) == 0 ||
                   getAction(playerIndex) == 1 ||
                   getAction(playerIndex) == 3 ||
                   getAction(playerIndex) == 14) {
            setAction(playerIndex,
                                      GameUtils.ACTION_FALL, 0);
          }
        }
        else {
          if (! (hitsLeftWall()) && hitsBottomLeft() ||
              ! (hitsRightWall()) && hitsBottomRight() ||
              hitsFloor()) {
            setPosition(playerIndex,
                              getX(playerIndex),
                              16 * TileMap.
                              toRow(getY(0) + getBoxY(0) + getBoxHeight(playerIndex)) -
                              getBoxY(0) - getBoxHeight(playerIndex));
          }
          else if (getAction(playerIndex) == 0 ||
                   getAction(playerIndex) == 1 ||
                   getAction(playerIndex) == 3 ||
                   getAction(playerIndex) == 14) {
            setAction(playerIndex,
                                      GameUtils.ACTION_FALL, 0);
          }
        }
      }
    }
    //checking horizontal movement
    if (getVelocityX(playerIndex) < 0) {
      // The left probes are the top-left corner, one pixel above the bottom-left corner, and the
      // two left wall points. A hit moves the box's left edge to the right side of its column:
      // column 3 gives 64.
      if (hitsTopLeft() || hitsLeftAboveFeet() || hitsLeftWall()) {
        setPosition(playerIndex,
                          16 * TileMap.toColumn(
            getX(playerIndex) + getBoxX(playerIndex)) +
                          16 - getBoxX(playerIndex), getY(playerIndex));
      }
    }
    else if (getVelocityX(playerIndex) > 0) {
      if (hitsTopRight() || hitsRightAboveFeet() || hitsRightWall()) {
        // A hit puts the box's right edge one pixel before its column: column 5 gives 79, just
        // left of 80.
        setPosition(playerIndex,
                          16 * TileMap.toColumn(
            getX(playerIndex) + getBoxX(playerIndex) +
                   getBoxWidth(playerIndex)) - getBoxX(playerIndex) -
                          getBoxWidth(playerIndex) - 1, getY(playerIndex));
      }
    }
    else {
      // With no horizontal velocity, both sides are checked, left first, so the right check sees
      // the x the left push produced.
      if (hitsTopLeft() || hitsLeftAboveFeet() || hitsLeftWall()) {
        setPosition(playerIndex,
                          16 * TileMap.toColumn(
            getX(playerIndex) + getBoxX(playerIndex)) +
                          16 - getBoxX(playerIndex), getY(playerIndex));
      }
      if (hitsTopRight() || hitsRightAboveFeet() || hitsRightWall()) {
        setPosition(playerIndex,
                          16 * TileMap.toColumn(
            getX(playerIndex) + getBoxX(playerIndex) +
                   getBoxWidth(playerIndex)) - getBoxX(playerIndex) -
                          getBoxWidth(playerIndex) - 1, getY(playerIndex));
      }
    }
    //face the pressed direction while in action 0
    if (getAction(0) == 0) {
      // KEY_RIGHT faces right and KEY_LEFT faces left. Other directions leave action 0 unchanged.
      if (MainCanvas.keyDirection == GameUtils.KEY_RIGHT) {
        setFacingRight(0, true);
        setAction(0, GameUtils.ACTION_WALK, 0);
      }
      else if (MainCanvas.keyDirection == GameUtils.KEY_LEFT) {
        setFacingRight(0, false);
        setAction(0, GameUtils.ACTION_WALK, 0);
      }
    }
  }

  private boolean hitsTopLeft() { //top left of player
    return isSolid(getX(playerIndex) + getBoxX(playerIndex),
                                getY(playerIndex) + getBoxY(playerIndex)
                                );
  }

  /**
   * Probes the bottom-left corner on the bottom edge itself, so it reads the tile the feet stand
   * in.
   */
  public boolean hitsBottomLeft() {
    return isSolid(getX(playerIndex) + getBoxX(playerIndex),
                                getY(playerIndex) + getBoxY(playerIndex) +
                                getBoxHeight(playerIndex));
  }

  /**
   * Sits one pixel above the bottom edge, so the floor tile under the feet is not read as a wall.
   */
  private boolean hitsLeftAboveFeet() {
    return isSolid(getX(playerIndex) + getBoxX(playerIndex),
                                getY(playerIndex) + getBoxY(playerIndex) +
                                getBoxHeight(playerIndex) - 1);
  }

  private boolean hitsTopRight() {
    return isSolid(getX(playerIndex) + getBoxX(playerIndex) +
                                getBoxWidth(playerIndex),
                                getY(playerIndex) + getBoxY(playerIndex));
  }

  public boolean hitsBottomRight() {
    return isSolid(getX(playerIndex) + getBoxX(playerIndex) +
                                getBoxWidth(playerIndex),
                                getY(playerIndex) + getBoxY(playerIndex) +
                                getBoxHeight(playerIndex));
  }

  private boolean hitsRightAboveFeet() {
    return isSolid(getX(playerIndex) + getBoxX(playerIndex) +
                                getBoxWidth(playerIndex),
                                getY(playerIndex) + getBoxY(playerIndex) +
                                getBoxHeight(playerIndex) - 1);
  }

  /**
   * Checks the left edge 9 pixels below the box top and 9 above its bottom, leaving the corners to
   * the other probes.
   */
  private boolean hitsLeftWall() {
    return isSolid(getX(playerIndex) + getBoxX(playerIndex),
                                getY(playerIndex) + getBoxY(playerIndex) +
                                getBoxHeight(playerIndex) -
                                9) ||
        isSolid(getX(playerIndex) + getBoxX(playerIndex),
                                getY(playerIndex) + getBoxY(playerIndex) +
                                9);
  }

  private boolean hitsRightWall() {
    return isSolid(getX(playerIndex) + getBoxX(playerIndex) +
                                getBoxWidth(playerIndex),
                                getY(playerIndex) + getBoxY(playerIndex) +
                                getBoxHeight(playerIndex) -
                                9) ||
        isSolid(getX(playerIndex) + getBoxX(playerIndex) +
                                getBoxWidth(playerIndex),
                                getY(playerIndex) + getBoxY(playerIndex) +
                                9);
  }

  /**
   * Samples the top edge 11 pixels in from each side, so touching a wall at a corner does not
   * count as a ceiling.
   */
  private boolean hitsCeiling() {
    return isSolid(getX(playerIndex) + getBoxX(playerIndex) + 11,
                                getY(playerIndex) + getBoxY(playerIndex)) ||
        isSolid(getX(playerIndex) + getBoxX(playerIndex) +
                                getBoxWidth(playerIndex) - 11,
                                getY(playerIndex) + getBoxY(playerIndex));
  }

  /**
   * Samples the bottom edge 13 pixels in from each side.
   */
  private boolean hitsFloor() {
    return isSolid(getX(playerIndex) + getBoxX(playerIndex) + 13,
                                getY(playerIndex) + getBoxY(playerIndex) +
                                getBoxHeight(playerIndex)) ||
        isSolid(getX(playerIndex) + getBoxX(playerIndex) +
                                getBoxWidth(playerIndex) - 13,
                                getY(playerIndex) + getBoxY(playerIndex) +
                                getBoxHeight(playerIndex));
  }

  /**
   * Only tile value 1 is solid; checkTrigger looks for value 2 separately.
   */
  private boolean isSolid(int x, int y) {
    if (TileMap.
        tileAt(x, y) == 1) {
      return true;
    }
    return false;
  }

  /**
   * Looks 5 pixels above the feet at the left and right edges and at points 11 pixels in from
   * each. Any tile of value 2 there starts a hurt cycle, but only from phase 0, so a running cycle
   * is not restarted.
   */
  public final void checkTrigger() {
    int tileX = getBoxX(0) + getX(0);
    int tileXRight = tileX + getBoxWidth(0);
    int tileY = getBoxY(0) + getY(0) + getBoxHeight(0);
    byte tileTypeRight = TileMap.tileAt(tileXRight, tileY - 5);
    byte tileTypeLeft = TileMap.tileAt(tileX, tileY - 5);
    byte tileTypeLeftInset = TileMap.tileAt(tileX + 11, tileY - 5);
    byte tileTypeRightInset = TileMap.tileAt(tileXRight - 11, tileY - 5);
    if (phase == 0 &&
        (tileTypeRight == 2 ||
         tileTypeLeft == 2 ||
         tileTypeLeftInset == 2 ||
         tileTypeRightInset == 2)) {
      phase = 1;
    }
  }

  public byte getMode() {
    return mode;
  }

  public void setMode(byte mode) {
    this.mode = mode;
  }

  public byte getPhase() {
    return phase;
  }

  /**
   * A nonzero value places the hurt cycle at that point, and update advances from it on its next
   * call.
   */
  public void setPhase(byte phase) {
    this.phase = phase;
  }

  public byte getLives() {
    return lives;
  }

  public void setLives(byte lives) {
    this.lives = lives;
  }

  public boolean isJumping() {
    return jumping;
  }

  public void setJumping(boolean jumping) {
    this.jumping = jumping;
  }

  public boolean isFalling() {
    return falling;
  }

  public void setFalling(boolean falling) {
    this.falling = falling;
  }

  /**
   * Turns the level-1 checkpoint chain in updateState on or off.
   */
  public void setActive(boolean active) {
    this.active = active;
  }

  public byte getCheckpoint() {
    return checkpoint;
  }

  /**
   * Chooses which level-1 checkpoint can fire next; values outside 0 to 7 match none.
   */
  public void setCheckpoint(byte checkpoint) {
    this.checkpoint = checkpoint;
  }
}
