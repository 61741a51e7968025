/*
 * Runs the per-frame behaviour of a group of non-player sprites. Each sprite's type code and
 * variant number choose the rules it follows: patrolling enemies, a boss, pickups, platforms,
 * walls, doors and switches. updateEntity is the entry point for one sprite: it advances the
 * animation, runs updateBoss when GameUtils.musicLevel is 6 and updateCombat otherwise, and then
 * calls applyBehavior. The methods share static state with MainCanvas (player, progress, scene,
 * showHint, messageTimer) and GameScreen (health, arcProgress, stage, hasKey), plus the instance
 * fields remaining, lockIndex, targetIndex and activeIndex that outside callers read or reset
 * through the accessors. The helpers overlaps, touchesWall and touchesClimbable test boxes and
 * TileMap tiles, and a tile value of 1 counts as solid.
 */
import java.util.Random;
import game.engine.core.sprite.ActorGroup;
import game.engine.core.sprite.TileMap;

/**
 * Every method addresses a sprite by its index in this group and compares getType and getVariant
 * against literal codes to choose its branch.
 */
public class MonsterBrain extends ActorGroup {
   /**
    * Only used by the door pickup (type 101, variant 4), which reads and resets the fade tick.
    */
   private MainCanvas game;
   private boolean active;
   /**
    * Index of the last type 11 sprite the player touched. It is passed to player.checkCollision on
    * every type 11 update and holds Java's default of 0 until the first touch.
    */
   private int targetIndex;
   /**
    * Index of the last type 1011 variant 8 sprite the player touched. It stays -1 until then and
    * is read only through getActiveIndex.
    */
   private int activeIndex;
   /**
    * Holds -1 when no platform holds the player. Landing on a type 1011 variant 1 or type 103
    * variant 6 sprite stores that sprite's index. Nothing in this class clears it, so only
    * setLockIndex returns it to -1.
    */
   private int lockIndex;
   private int tally;
   /**
    * Boss hit counter. It starts at 6 and drops by one per latched state 6 contact in updateBoss.
    * At 0 or below the boss is forced into state 2.
    */
   private byte remaining;
   private Random random;

   public MonsterBrain(MainCanvas game, boolean active) {
      super(active);
      this.activeIndex = -1;
      this.lockIndex = -1;
      this.remaining = 6;
      this.game = game;
      this.random = new Random();
   }

   /**
    * Sets the facing flag to true for every sprite in the group, whatever its type.
    */
   public void tickAll() {
      for (int i = 0; i < this.size(); ++i) {
         this.setFacingRight(i, true);
      }

   }

   /**
    * The slot's first element works as a used flag. Only an unused slot, where that element is 0,
    * gets the flag 1 and the key and value, so a later call on the same index is ignored.
    */
   private void initSlot(short index, short key, short value) {
      if (this.getSlot(index)[0] == 0) {
         this.getSlot(index)[0] = 1;
         this.getSlot(index)[1] = key;
         this.getSlot(index)[2] = value;
      }

   }

   /**
    * Reads element 1, which initSlot fills with its key argument.
    */
   private short getSlotX(int index) {
      return this.getSlot(index)[1];
   }

   /**
    * Reads element 2, which initSlot fills with its value argument.
    */
   private short getSlotY(int index) {
      return this.getSlot(index)[2];
   }

   public void onEvent(int index) {
   }

   /**
    * Non-boss update. Types 2 to 7 patrol and trigger an attack. Types 1011 and 103 are removed on
    * a final frame, and type 11 switches state by its height.
    */
   private void updateCombat(int index) {
      if (this.getType(index) > 1 && this.getType(index) <= 7) {
         // State 0 is the patrol state. Any other state runs only the per-type removal check in
         // the else branch.
         if (this.getState(index) == 0) {
            // For types above 1, touchesWall is true only when both probed tiles just below the
            // feet are solid, and touchesClimbable checks tiles 6 px beside the body. The sprite
            // therefore turns when solid ground is missing under either foot or a solid tile lies
            // beside it. Before turning it shifts x by minus getStep.
            if (!this.touchesWall(this, index) || this.touchesClimbable(this, index)) {
               this.setPosition(index, this.getX(index) - this.getStep(index), this.getY(index));
               this.setFacingRight(index, !this.isFacingRight(index));
            }

            // The limits are multiplied by 16 to compare with pixel x. Example: right limit 10
            // sets the flag true once x passes 160. Left limit 2 sets it false once x drops below
            // 2 times 16 plus 32, which is 64.
            if (this.getX(index) > getRightLimit(index) * 16) {
               this.setFacingRight(index, true);
            } else if (this.getX(index) < getLeftLimit(index) * 16 + 32) {
               this.setFacingRight(index, false);
            }

            // react only when the player stands at roughly the same height
            if (MainCanvas.player.getY(0) + MainCanvas.player.getOffsetY(0) + MainCanvas.player.getHeight(0) <= this.getY(index) + this.getOffsetY(index) + this.getHeight(index) + 5 && MainCanvas.player.getY(0) + MainCanvas.player.getOffsetY(0) + MainCanvas.player.getHeight(0) >= this.getY(index) + this.getOffsetY(index) + this.getHeight(index) - 55) {
               // The sprite turns toward the player only while the player's x lies strictly inside
               // the scaled limits. It sets the flag true when the player is at smaller x.
               if (MainCanvas.player.getX(0) > getLeftLimit(index) * 16 && MainCanvas.player.getX(0) < getRightLimit(index) * 16) {
                  if (this.getX(index) > MainCanvas.player.getX(0)) {
                     this.setFacingRight(index, true);
                  } else {
                     this.setFacingRight(index, false);
                  }
               }

               // Enters attack state 1 when the player is less than 60 px away on the side the
               // flag points to: smaller x when the flag is true, larger x when it is false.
               // Example: sprite x 200 with the flag true triggers for player x 141 to 199.
               if (MainCanvas.player.getX(0) > this.getX(index) - 60 && MainCanvas.player.getX(0) < this.getX(index) && this.isFacingRight(index) || MainCanvas.player.getX(0) < this.getX(index) + 60 && MainCanvas.player.getX(0) > this.getX(index) && !this.isFacingRight(index)) {
                  this.setState(index, 1, (byte)0);
               }
            }
         } else {
            // Outside state 0, type 2 is removed on frame 12 and type 5 on frame 14. The other
            // types here are not removed.
            switch(this.getType(index)) {
            case 2:
               if (this.getFrame(index) == 12) {
                  this.setRemoved(index, true);
               }
               break;
            case 5:
               if (this.getFrame(index) == 14) {
                  this.setRemoved(index, true);
               }
            case 3:
            case 4:
            case 6:
            default:
            }
         }
      } else if (this.getType(index) == 1011) {
         // Variants 1 and 2 are removed at frame 35 only while the player is not in state 4. Every
         // other variant is removed at frame 35 without that condition.
         if (this.getVariant(index) == 1 || this.getVariant(index) == 2) {
            if (MainCanvas.player.getState(0) != 4 && this.getFrame(index) == 35) {
               this.setRemoved(index, true);
            }
         } else if (this.getFrame(index) == 35) {
            this.setRemoved(index, true);
         }
      } else if (this.getType(index) == 11) {
         // Type 11 compares y, not x, with the scaled limits. It enters state 0 below getLeftLimit
         // times 16 and state 1 above getRightLimit times 16.
         if (this.getY(index) < getLeftLimit(index) * 16) {
            this.setState(index, 0, (byte)0);
         } else if (this.getY(index) > getRightLimit(index) * 16) {
            this.setState(index, 1, (byte)0);
         }
      } else if (this.getType(index) == 103) {
         // Same rule as type 1011 above, but at frame 20 and for variants 4 and 6.
         if (this.getVariant(index) == 4 || this.getVariant(index) == 6) {
            if (MainCanvas.player.getState(0) != 4 && this.getFrame(index) == 20) {
               this.setRemoved(index, true);
            }
         } else if (this.getFrame(index) == 20) {
            this.setRemoved(index, true);
         }
      }

   }

   /**
    * Boss-level update, used instead of updateCombat when musicLevel is 6. Type 6 is the boss.
    * Types 103, 101 and 1011 keep only their hazard, pickup and removal rules here.
    */
   private void updateBoss(int index) {
      if (this.getType(index) == 6) {
         if (this.remaining <= 0) {
            // The state check keeps setState from being called again on every frame. Frame 7 of
            // the forced state stops the music and switches the scene to the level end.
            if (this.getState(index) != 2) {
               this.setState(index, 2, (byte)0);
            }

            if (this.getFrame(index) == 7) {
               GameUtils.stopMusic();
               MainCanvas.scene = GameUtils.SCENE_LEVEL_END;
            }
         }

         // Patrols like updateCombat, turning at the scaled limits, but without the ground and
         // side-tile probes or the step back.
         if (this.getState(index) == 0) {
            if (this.getX(index) > getRightLimit(index) * 16) {
               this.setFacingRight(index, true);
            } else if (this.getX(index) < getLeftLimit(index) * 16 + 32) {
               this.setFacingRight(index, false);
            }

            if (MainCanvas.player.getY(0) + MainCanvas.player.getOffsetY(0) + MainCanvas.player.getHeight(0) <= this.getY(index) + this.getOffsetY(index) + this.getHeight(index) + 5 && MainCanvas.player.getY(0) + MainCanvas.player.getOffsetY(0) + MainCanvas.player.getHeight(0) >= this.getY(index) + this.getOffsetY(index) + this.getHeight(index) - 55) {
               if (MainCanvas.player.getX(0) > getLeftLimit(index) * 16 && MainCanvas.player.getX(0) < getRightLimit(index) * 16) {
                  if (this.getX(index) > MainCanvas.player.getX(0)) {
                     this.setFacingRight(index, true);
                  } else {
                     this.setFacingRight(index, false);
                  }
               }

               // There are two ranges on the flagged side. Under 50 px gives state 3, and
               // otherwise under 100 px gives state 4. Example: boss x 300 with the flag true and
               // player x 270 gives state 3, player x 220 gives state 4, and player x 190 gives
               // neither.
               if (MainCanvas.player.getX(0) > this.getX(index) - 50 && MainCanvas.player.getX(0) < this.getX(index) && this.isFacingRight(index) || MainCanvas.player.getX(0) < this.getX(index) + 50 && MainCanvas.player.getX(0) > this.getX(index) && !this.isFacingRight(index)) {
                  this.setState(index, 3, (byte)0);
               } else if (MainCanvas.player.getX(0) > this.getX(index) - 100 && MainCanvas.player.getX(0) < this.getX(index) && this.isFacingRight(index) || MainCanvas.player.getX(0) < this.getX(index) + 100 && MainCanvas.player.getX(0) > this.getX(index) && !this.isFacingRight(index)) {
                  this.setState(index, 4, (byte)0);
               }
            }
         }

         // Sets player phase 1 only from phase 0, so a contact that lasts several frames does not
         // restart it. Player states 9 and 6 and boss state 2 never trigger it.
         if (GameUtils.spriteOverlapsPlayer(this, index) && (this.getState(index) == 3 || this.getState(index) == 4) && MainCanvas.player.getState(0) != 9 && MainCanvas.player.getState(0) != 6 && this.getState(index) != 2 && MainCanvas.player.getPhase() == 0) {
            MainCanvas.player.setPhase((byte)1);
         }

         // In player state 9, only frames 31, 40 and 32 act on the boss.
         if (GameUtils.overlapsPlayer(this, index)) {
            if (MainCanvas.player.getState(0) == 9) {
               if (MainCanvas.player.getFrame(0) == 31 || MainCanvas.player.getFrame(0) == 40 || MainCanvas.player.getFrame(0) == 32) {
                  // isJumping acts as a latch. The increment happens only while it is false and
                  // the branch then sets it true, so a held contact raises arcProgress once,
                  // capped at 3.
                  if (!MainCanvas.player.isJumping()) {
                     if (GameScreen.arcProgress < 3) {
                        ++GameScreen.arcProgress;
                     }

                     MainCanvas.player.setJumping(true);
                  }

                  // Moves the player to the boss's x. Frame 32 passes 1 as the last setState
                  // argument and frames 31 and 40 pass 0.
                  MainCanvas.player.setPosition(0, this.getX(index), MainCanvas.player.getY(0));
                  if (MainCanvas.player.getFrame(0) == 32) {
                     this.setState(index, 7, (byte)1);
                  } else {
                     this.setState(index, 7, (byte)0);
                  }

                  this.setPhase(index, (byte)1);
               }
            } else if (MainCanvas.player.getState(0) == 6) {
               // Uses the same latch, so remaining drops by one per contact, not once per frame.
               if (!MainCanvas.player.isJumping()) {
                  --this.remaining;
                  MainCanvas.player.setJumping(true);
               }

               // The parity of progress alternates the shove. Odd counts move the player back by
               // its step, and even counts move the boss 2 px in the direction given by the
               // player's facing flag. Example: counts 1, 2, 3 give a player push, then a boss
               // shift, then a player push.
               ++MainCanvas.progress;
               if (MainCanvas.progress % 2 == 1) {
                  MainCanvas.player.setPosition(0, MainCanvas.player.getX(0) - MainCanvas.player.getStep(0), MainCanvas.player.getY(0));
               } else if (MainCanvas.progress > 0) {
                  if (MainCanvas.player.isFacingRight(0)) {
                     this.setPosition(index, this.getX(index) + 2, this.getY(index));
                  } else {
                     this.setPosition(index, this.getX(index) - 2, this.getY(index));
                  }
               }

               this.setState(index, 5, (byte)0);
               this.setPhase(index, (byte)6);
            }
         } else {
            // Without contact the counter restarts at 0, so the next contact begins with a player
            // push.
            MainCanvas.progress = 0;
         }

         // Touching the boss in states 0, 3 or 4 also sets the hurt phase, with the same guards on
         // the player's state and phase.
         if (GameUtils.isHittingSprite(this, index) && (this.getState(index) == 0 || this.getState(index) == 3 || this.getState(index) == 4) && MainCanvas.player.getState(0) != 9 && MainCanvas.player.getState(0) != 6 && this.getState(index) != 2 && MainCanvas.player.getPhase() == 0) {
            MainCanvas.player.setPhase((byte)1);
         }
      } else if (this.getType(index) == 103) {
         // Variant 5 is a hazard. Overlap hurts the player under the usual phase-0 guard.
         if (this.getVariant(index) == 5) {
            if (GameUtils.spriteOverlapsPlayer(this, index) && MainCanvas.player.getState(0) != 9 && MainCanvas.player.getState(0) != 6 && this.getState(index) != 2 && MainCanvas.player.getPhase() == 0) {
               MainCanvas.player.setPhase((byte)1);
            }
         }
      } else if (this.getType(index) == 101) {
         // Variant 2 restores health by 2 up to 10, so 9 becomes 11 and is clamped to 10. It then
         // removes itself and spawns code 1011 at its x, 10 px above its y.
         if (this.getVariant(index) == 2) {
            if (GameUtils.isHittingSprite(this, index)) {
               GameScreen.health += 2;
               if (GameScreen.health > 10) {
                  GameScreen.health = 10;
               }

               int spawnX = this.getX(index);
               int spawnY = this.getY(index) - 10;
               this.setRemoved(index, true);
               this.spawn(spawnX, spawnY, (short)1011, (byte)11, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
            }
         }
      } else if (this.getType(index) == 1011 && this.getFrame(index) == 35) {
         this.setRemoved(index, true);
      }

   }

   /**
    * Returns true as soon as any type 101 sprite exists or any type 1011 sprite is not yet at
    * frame 35. An empty group returns false.
    */
   public boolean hasSpecialEntity() {
      for (int index = 0; index < this.size(); ++index) {
         if (this.getType(index) == 101) {
            return true;
         }

         if (this.getType(index) == 1011 && this.getFrame(index) != 35) {
            return true;
         }
      }

      return false;
   }

   /**
    * While showHint or gameReady is true nothing runs, not even the animation. The animation
    * advances first, so the frame checks in the later calls see this frame's value.
    */
   public void updateEntity(int index) {
      if (!MainCanvas.showHint && !MainCanvas.gameReady) {
         this.advanceAnimation(index);
         if (GameUtils.musicLevel == 6) {
            this.updateBoss(index);
            this.applyBehavior(index);
         } else {
            this.updateCombat(index);
            this.applyBehavior(index);
         }

      }
   }

   /**
    * Probes two tiles 10 px above the top of the player's box and returns true only when both read
    * 0. With the flag true the probes are 6 px left of the box's left edge and 1 px inside its
    * right edge. With the flag false they are 1 px inside the left edge and 6 px past the right
    * edge.
    */
   private boolean isPathClear() {
      if (MainCanvas.player.isFacingRight(0)) {
         if (TileMap.getTile(MainCanvas.player.getOffsetX(0) + MainCanvas.player.getX(0) - 6, MainCanvas.player.getY(0) + MainCanvas.player.getOffsetY(0) - 10) == 0 && TileMap.getTile(MainCanvas.player.getOffsetX(0) + MainCanvas.player.getX(0) + MainCanvas.player.getWidth(0) - 1, MainCanvas.player.getY(0) + MainCanvas.player.getOffsetY(0) - 10) == 0) {
            return true;
         }
      } else if (TileMap.getTile(MainCanvas.player.getOffsetX(0) + MainCanvas.player.getX(0) + 1, MainCanvas.player.getY(0) + MainCanvas.player.getOffsetY(0) - 10) == 0 && TileMap.getTile(MainCanvas.player.getOffsetX(0) + MainCanvas.player.getX(0) + MainCanvas.player.getWidth(0) + 6, MainCanvas.player.getY(0) + MainCanvas.player.getOffsetY(0) - 10) == 0) {
         return true;
      }

      return false;
   }

   /**
    * Everything except the final type 102 block runs only for sprites where isActive is true. That
    * type 102 block runs for inactive sprites too.
    */
   public final void applyBehavior(int index) {
      if (this.isActive(index)) {
         if (this.getType(index) == 1011) {
            // These variants have no rule here and return at once.
            if (this.getVariant(index) == 3 || this.getVariant(index) == 5) {
               return;
            }

            // Variant 8 resets to state 0 while the player touches it and goes to state 8 once it
            // is back in state 0 at frame 0. It hurts the player only on frames 9 to 11.
            if (this.getVariant(index) == 8) {
               if (GameUtils.isHittingSprite(this, index)) {
                  this.activeIndex = index;
                  if (this.getState(index) != 0) {
                     this.setState(index, 0, (byte)0);
                  }
               } else if (this.getState(index) == 0 && this.getFrame(index) == 0) {
                  this.setState(index, 8, (byte)0);
               }

               if (GameUtils.spriteOverlapsPlayer(this, index) && (this.getFrame(index) == 9 || this.getFrame(index) == 10 || this.getFrame(index) == 11) && MainCanvas.player.getState(0) != 9 && MainCanvas.player.getState(0) != 6 && this.getState(index) != 2 && MainCanvas.player.getPhase() == 0) {
                  MainCanvas.player.setPhase((byte)1);
               }
            } else if (this.getVariant(index) == 1) {
               // platform: the player lands on top of it
               if (GameUtils.isHittingSprite(this, index)) {
                  // The sign of getVelocityY picks the response. Positive snaps the player's bottom
                  // to this sprite's top and locks it. Negative snaps the player's top to this
                  // sprite's bottom. Zero locks without moving. Example: sprite y 100 with offsetY
                  // 4, player offsetY 2 and height 30, gives player y 72, so its bottom is at 104.
                  if (MainCanvas.player.getVelocityY(0) > 0) {
                     MainCanvas.player.setPosition(0, MainCanvas.player.getX(0), this.getY(index) + this.getOffsetY(index) - MainCanvas.player.getOffsetY(0) - MainCanvas.player.getHeight(0));
                     this.lockIndex = index;
                     // Player states 10, 5 and 17 become ACTION_LAND, and states 12 and 16 become
                     // ACTION_JUMP_LAND. Any other player state is left as it is.
                     if (MainCanvas.player.getState(0) == 10 || MainCanvas.player.getState(0) == 5 || MainCanvas.player.getState(0) == 17) {
                        MainCanvas.player.setState(0, GameUtils.ACTION_LAND, (byte)0);
                     } else if (MainCanvas.player.getState(0) == 12 || MainCanvas.player.getState(0) == 16) {
                        MainCanvas.player.setState(0, GameUtils.ACTION_JUMP_LAND, (byte)0);
                     }
                  } else if (MainCanvas.player.getVelocityY(0) < 0) {
                     MainCanvas.player.setPosition(0, MainCanvas.player.getX(0), this.getY(index) + this.getHeight(index) + this.getOffsetY(index) - MainCanvas.player.getOffsetY(0));
                  } else if (MainCanvas.player.getVelocityY(0) == 0) {
                     this.lockIndex = index;
                  }
               }

               // lockIndex is shared by every platform, so after one landing every later platform
               // update calls setFalling(true) until setLockIndex resets the field.
               if (this.lockIndex != -1) {
                  MainCanvas.player.setFalling(true);
               } else {
                  MainCanvas.player.setFalling(false);
               }

               // A player in state 4 overlapping the platform switches it to state 9. The guard
               // sets it only once.
               if (GameUtils.overlapsPlayer(this, index) && MainCanvas.player.getState(0) == 4 && this.getState(index) != 9) {
                  this.setState(index, 9, (byte)0);
               }
            } else if (this.getVariant(index) == 2) {
               // wall: keeps the player out horizontally
               if (GameUtils.isHittingSprite(this, index)) {
                  // Compares right edges first. If the player's right edge is past the wall's
                  // right edge, the player is placed against the wall's right side. Example: wall
                  // box 100 to 120, player offsetX 2 and width 10 at x 115 has its right edge at
                  // 127, so x becomes 118 and the box becomes 120 to 130.
                  if (MainCanvas.player.getX(0) + MainCanvas.player.getOffsetX(0) + MainCanvas.player.getWidth(0) > this.getX(index) + this.getOffsetX(index) + this.getWidth(index)) {
                     MainCanvas.player.setPosition(0, this.getX(index) + this.getOffsetX(index) + this.getWidth(index) - MainCanvas.player.getOffsetX(0), MainCanvas.player.getY(0));
                  } else if (MainCanvas.player.getX(0) + MainCanvas.player.getOffsetX(0) < this.getX(index) + this.getOffsetX(index)) {
                     MainCanvas.player.setPosition(0, this.getX(index) + this.getOffsetX(index) - MainCanvas.player.getOffsetX(0) - MainCanvas.player.getWidth(0), MainCanvas.player.getY(0));
                  }
               }

               // Player state 4 while overlapping moves the wall to state 10 once.
               if (GameUtils.overlapsPlayer(this, index) && MainCanvas.player.getState(0) == 4 && this.getState(index) != 10) {
                  this.setState(index, 10, (byte)0);
               }
            }
         } else if (this.getType(index) > 1 && this.getType(index) <= 5 || this.getType(index) == 7) {
            if (GameUtils.spriteOverlapsPlayer(this, index) && this.getState(index) < 2 && MainCanvas.player.getState(0) != 9 && MainCanvas.player.getState(0) != 6 && this.getState(index) != 2 && MainCanvas.player.getPhase() == 0) {
               MainCanvas.player.setPhase((byte)1);
            }

            if (GameUtils.overlapsPlayer(this, index)) {
               // Follows the same pattern as the boss in updateBoss, but the contact puts this
               // sprite in state 4 with phase 2 and there is no hit counter.
               if (MainCanvas.player.getState(0) == 9) {
                  if (MainCanvas.player.getFrame(0) == 31 || MainCanvas.player.getFrame(0) == 40 || MainCanvas.player.getFrame(0) == 32) {
                     if (!MainCanvas.player.isJumping()) {
                        if (GameScreen.arcProgress < 3) {
                           ++GameScreen.arcProgress;
                        }

                        MainCanvas.player.setJumping(true);
                     }

                     MainCanvas.player.setPosition(0, this.getX(index), MainCanvas.player.getY(0));
                     if (MainCanvas.player.getFrame(0) == 32) {
                        this.setState(index, 4, (byte)1);
                     } else {
                        this.setState(index, 4, (byte)0);
                     }

                     this.setPhase(index, (byte)2);
                  }
               } else if (MainCanvas.player.getState(0) == 6) {
                  // Uses the same odd and even alternation as the boss, then sets state 4 with
                  // phase 3.
                  ++MainCanvas.progress;
                  if (MainCanvas.progress % 2 == 1) {
                     MainCanvas.player.setPosition(0, MainCanvas.player.getX(0) - MainCanvas.player.getStep(0), MainCanvas.player.getY(0));
                  } else if (MainCanvas.progress > 0) {
                     if (MainCanvas.player.isFacingRight(0)) {
                        this.setPosition(index, this.getX(index) + 2, this.getY(index));
                     } else {
                        this.setPosition(index, this.getX(index) - 2, this.getY(index));
                     }
                  }

                  this.setState(index, 4, (byte)0);
                  this.setPhase(index, (byte)3);
               }
            } else {
               MainCanvas.progress = 0;
            }

            // A type 2 enemy touched while the player is in state 10, 12 or 17 sends the player to
            // state 15 and itself to state 2. The platform code maps these same player states to a
            // landing. In any other player state, and for the other enemy types, the touch hurts
            // the player.
            if (GameUtils.isHittingSprite(this, index) && this.getState(index) < 2) {
               if (this.getType(index) == 2) {
                  if (MainCanvas.player.getState(0) != 10 && MainCanvas.player.getState(0) != 12 && MainCanvas.player.getState(0) != 17) {
                     if (MainCanvas.player.getState(0) != 9 && MainCanvas.player.getState(0) != 6 && this.getState(index) != 2 && MainCanvas.player.getPhase() == 0) {
                        MainCanvas.player.setPhase((byte)1);
                     }
                  } else {
                     MainCanvas.player.setState(0, 15, (byte)0);
                     this.setState(index, 2, (byte)0);
                  }
               } else if (MainCanvas.player.getState(0) != 9 && MainCanvas.player.getState(0) != 6 && this.getState(index) != 2 && MainCanvas.player.getPhase() == 0) {
                  MainCanvas.player.setPhase((byte)1);
               }
            }
         } else if (this.getType(index) == 101) {
            // Variant 0 adds 2 to arcProgress, capped at 3. Variant 2 restores health. Variant 5
            // sets hasKey. Variants 1 and 3 advance stage. Variant 4 is the door handled below.
            if (this.getVariant(index) == 0) {
               if (GameUtils.isHittingSprite(this, index)) {
                  GameScreen.arcProgress += 2;
                  if (GameScreen.arcProgress > 3) {
                     GameScreen.arcProgress = 3;
                  }
               }
            } else if (this.getVariant(index) == 2) {
               if (GameUtils.isHittingSprite(this, index)) {
                  GameScreen.health += 2;
                  if (GameScreen.health > 10) {
                     GameScreen.health = 10;
                  }
               }
            } else if (this.getVariant(index) == 4) {
               // The fade tick is reset to 0 on every frame the player is not touching the door.
               if (!GameUtils.isHittingSprite(this, index)) {
                  this.game.setFadeTick(0);
               }
            } else if (this.getVariant(index) == 5) {
               if (GameUtils.isHittingSprite(this, index)) {
                  GameScreen.hasKey = true;
               }
            } else if (this.getVariant(index) == 1) {
               if (GameUtils.isHittingSprite(this, index)) {
                  ++GameScreen.stage;
               }
            } else if (this.getVariant(index) == 3) {
               if (GameUtils.isHittingSprite(this, index)) {
                  ++GameScreen.stage;
               }
            }

            // Every touched type 101 pickup except the door removes itself and spawns code 1011 at
            // its x, 10 px above its y.
            if (GameUtils.isHittingSprite(this, index)) {
               int spawnX = this.getX(index);
               int spawnY = this.getY(index) - 10;
               if (this.getVariant(index) == 4) {
                  // With the key, the door removes itself, resets the player to state 0 and ends
                  // the level. Without the key it loads messageTimer and upperLimit from TileMap
                  // and shows the hint only while the fade tick reads 0.
                  if (GameScreen.hasKey) {
                     this.setRemoved(index, true);
                     this.spawn(spawnX, spawnY, (short)1011, (byte)11, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
                     GameUtils.stopMusic();
                     MainCanvas.player.setState(0, 0, (byte)0);
                     MainCanvas.scene = GameUtils.SCENE_LEVEL_END;
                  } else {
                     MainCanvas.messageTimer = TileMap.getSpawnTime();
                     MainCanvas.upperLimit = TileMap.getSpawnLimit();
                     if (this.game.getFadeTick() == 0) {
                        MainCanvas.showHint = true;
                     }
                  }
               } else {
                  this.setRemoved(index, true);
                  this.spawn(spawnX, spawnY, (short)1011, (byte)11, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
               }
            }
         } else if (this.getType(index) == 11) {
            // Every type 11 sprite calls checkCollision with targetIndex on every update, even
            // when this sprite is not touched, so the last touched sprite keeps being checked.
            if (GameUtils.isHittingSprite(this, index)) {
               this.targetIndex = index;
            }

            MainCanvas.player.checkCollision(this, this.targetIndex);
         } else if (this.getType(index) == 103) {
            // Variant 0 uses messageTimer as a latch. The exit acts only while it reads 0. At
            // stage 5 it ends the level; otherwise it shows the hint and sets the latch to 1.
            // Leaving the sprite sets it back to 0.
            if (this.getVariant(index) == 0) {
               if (GameUtils.isHittingSprite(this, index)) {
                  if (MainCanvas.messageTimer == 0) {
                     if (GameScreen.stage == 5) {
                        GameUtils.stopMusic();
                        MainCanvas.player.setState(0, 0, (byte)0);
                        MainCanvas.scene = GameUtils.SCENE_LEVEL_END;
                     } else {
                        MainCanvas.showHint = true;
                        MainCanvas.messageTimer = 1;
                     }
                  }
               } else {
                  MainCanvas.messageTimer = 0;
               }
            } else if (this.getVariant(index) == 6) {
               // Variant 6 is a solid block. If the player's bottom is below the block's bottom,
               // the player's top is placed on the block's bottom. If the player's top is above
               // the block's top, the player lands on it and is locked like on the type 1011
               // platform.
               if (GameUtils.isHittingSprite(this, index)) {
                  if (MainCanvas.player.getY(0) + MainCanvas.player.getOffsetY(0) + MainCanvas.player.getHeight(0) > this.getY(index) + this.getOffsetY(index) + this.getHeight(index)) {
                     MainCanvas.player.setPosition(0, MainCanvas.player.getX(0), this.getY(index) + this.getOffsetY(index) + this.getHeight(index) - MainCanvas.player.getOffsetY(0));
                  } else if (MainCanvas.player.getY(0) + MainCanvas.player.getOffsetY(0) < this.getY(index) + this.getOffsetY(index)) {
                     MainCanvas.player.setPosition(0, MainCanvas.player.getX(0), this.getY(index) + this.getOffsetY(index) - MainCanvas.player.getOffsetY(0) - MainCanvas.player.getHeight(0));
                     this.lockIndex = index;
                     if (MainCanvas.player.getState(0) == 10 || MainCanvas.player.getState(0) == 5 || MainCanvas.player.getState(0) == 17) {
                        MainCanvas.player.setState(0, GameUtils.ACTION_LAND, (byte)0);
                     } else if (MainCanvas.player.getState(0) == 12 || MainCanvas.player.getState(0) == 16) {
                        MainCanvas.player.setState(0, GameUtils.ACTION_JUMP_LAND, (byte)0);
                     }
                  }
               }

               if (this.lockIndex != -1) {
                  MainCanvas.player.setFalling(true);
               } else {
                  MainCanvas.player.setFalling(false);
               }

               if (GameUtils.overlapsPlayer(this, index) && MainCanvas.player.getState(0) == 4 && this.getState(index) != 9) {
                  this.setState(index, 9, (byte)0);
               }
            } else if (this.getVariant(index) == 5) {
               if (GameUtils.spriteOverlapsPlayer(this, index) && MainCanvas.player.getState(0) != 9 && MainCanvas.player.getState(0) != 6 && this.getState(index) != 2 && MainCanvas.player.getPhase() == 0) {
                  MainCanvas.player.setPhase((byte)1);
               }
            } else if (this.getVariant(index) == 4) {
               // Variant 4 pushes the player out sideways, using the same edge rules as the type
               // 1011 wall.
               if (GameUtils.isHittingSprite(this, index)) {
                  if (MainCanvas.player.getX(0) + MainCanvas.player.getOffsetX(0) + MainCanvas.player.getWidth(0) > this.getX(index) + this.getOffsetX(index) + this.getWidth(index)) {
                     MainCanvas.player.setPosition(0, this.getX(index) + this.getOffsetX(index) + this.getWidth(index) - MainCanvas.player.getOffsetX(0), MainCanvas.player.getY(0));
                  } else if (MainCanvas.player.getX(0) + MainCanvas.player.getOffsetX(0) < this.getX(index) + this.getOffsetX(index)) {
                     MainCanvas.player.setPosition(0, this.getX(index) + this.getOffsetX(index) - MainCanvas.player.getOffsetX(0) - MainCanvas.player.getWidth(0), MainCanvas.player.getY(0));
                  }
               }

               if (GameUtils.overlapsPlayer(this, index) && MainCanvas.player.getState(0) == 4 && this.getState(index) != 10) {
                  this.setState(index, 10, (byte)0);
               }
            }
         } else if (this.getType(index) == 81) {
            // Restores health by 2 up to 10, then removes itself and spawns code 80 at its x, 10
            // px above its y.
            if (GameUtils.isHittingSprite(this, index)) {
               GameScreen.health += 2;
               if (GameScreen.health > 10) {
                  GameScreen.health = 10;
               }

               int spawnX = this.getX(index);
               int spawnY = this.getY(index) - 10;
               this.setRemoved(index, true);
               this.spawn(spawnX, spawnY, (short)80, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
            }
         } else if (this.getType(index) != 82 && this.getType(index) != 83) {
            if (this.getType(index) == 84) {
               if (GameUtils.isHittingSprite(this, index)) {
                  // Type 84 adds 2 to arcProgress capped at 3, so 2 becomes 4 and is clamped to 3.
                  // It then replaces itself with code 80.
                  GameScreen.arcProgress += 2;
                  if (GameScreen.arcProgress > 3) {
                     GameScreen.arcProgress = 3;
                  }

                  int spawnX = this.getX(index);
                  int spawnY = this.getY(index) - 10;
                  this.setRemoved(index, true);
                  this.spawn(spawnX, spawnY, (short)80, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
               }
            }
         } else if (GameUtils.isHittingSprite(this, index)) {
            ++GameScreen.stage;
            int spawnX = this.getX(index);
            int spawnY = this.getY(index) - 10;
            this.setRemoved(index, true);
            this.spawn(spawnX, spawnY, (short)80, (byte)0, (byte)0, false, (byte)0, (byte)0, (byte)0, (byte)0);
         }
      }

      // Cycles through states 11, 0 and 12. Touching it in state 11 gives state 0. Overlap in
      // state 0 hurts the player unless the frame is 0, then gives state 12. Not touching it in
      // state 12 gives state 11. A touch and an overlap in the same call can go from 11 to 12 at
      // once.
      if (this.getType(index) == 102 && this.getVariant(index) == 0) {
         if (GameUtils.isHittingSprite(this, index)) {
            if (this.getState(index) == 11) {
               this.setState(index, 0, (byte)0);
            }
         } else if (this.getState(index) == 12) {
            this.setState(index, 11, (byte)0);
         }

         if (GameUtils.spriteOverlapsPlayer(this, index)) {
            if (this.getState(index) == 0 && this.getFrame(index) != 0) {
               if (MainCanvas.player.getState(0) != 9 && MainCanvas.player.getState(0) != 6 && this.getState(index) != 2 && MainCanvas.player.getPhase() == 0) {
                  MainCanvas.player.setPhase((byte)1);
               }
            }

            if (this.getState(index) == 0) {
               this.setState(index, 12, (byte)0);
            }
         }
      }

   }

   /**
    * Builds left, top, right and bottom edges for both boxes and passes index2's box first.
    * Swapping the two indices gives the same result.
    */
   public final boolean overlaps(int index1, int index2) {
      int x = this.getOffsetX(index2) + this.getX(index2);
      int width = x + this.getWidth(index2);
      int y = this.getOffsetY(index2) + this.getY(index2);
      int height = y + this.getHeight(index2);
      int ox = this.getOffsetX(index1) + this.getX(index1);
      int owidth = ox + this.getWidth(index1);
      int oy = this.getOffsetY(index1) + this.getY(index1);
      int oheight = oy + this.getHeight(index1);
      return this.rectsIntersect(x, y, width, height, ox, oy, owidth, oheight);
   }

   // rectangles given as left, top, right, bottom
   protected boolean rectsIntersect(int x1, int y1, int x2, int y2, int ox1, int oy1, int ox2, int oy2) {
      // The comparisons are strict, so boxes that only share an edge do not intersect. Example:
      // one box's right edge at 20 and the other's left edge at 20 gives false.
      return ox1 < x2 && oy1 < y2 && ox2 > x1 && oy2 > y1;
   }

   /**
    * Probes at foot level, at the box's bottom. The variable named left reads the right edge and
    * the one named right reads the left edge. State 23 probes 5 px inside each edge. Types above 1
    * probe 5 px below the feet and return true only when both tiles are solid. Every other type
    * returns true when either tile is solid.
    */
   public final boolean touchesWall(ActorGroup checker, int index) {
      int x = checker.getOffsetX(index) + checker.getX(index);
      int width = x + checker.getWidth(index);
      int height = checker.getOffsetY(index) + checker.getY(index) + checker.getHeight(index);
      byte left;
      byte right;
      if (checker.getState(index) == 23) {
         left = TileMap.getTile(width - 5, height);
         right = TileMap.getTile(x + 5, height);
      } else if (checker.getType(index) > 1) {
         left = TileMap.getTile(width, height + 5);
         right = TileMap.getTile(x, height + 5);
      } else {
         left = TileMap.getTile(width, height);
         right = TileMap.getTile(x, height);
      }

      if (checker.getType(index) == 1) {
         if (left != 1 && right != 1) {
            return false;
         } else {
            return true;
         }
      } else if (checker.getType(index) > 1) {
         if (left == 1 && right == 1) {
            return true;
         } else {
            return false;
         }
      } else if (left != 1 && right != 1) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * For type 1, state 24 probes the left column at the top, 3 px above the bottom, and at the
    * middle, while state 22 probes the right column at the same heights. Any other type 1 state
    * probes nothing and leaves all three at 0, so the result is false. Other types probe 6 px past
    * the side the flag selects: past the right edge when it is true, past the left edge when it is
    * false. The middle probe sits on the opposite edge.
    */
   public final boolean touchesClimbable(ActorGroup checker, int index) {
      byte left = 0;
      byte right = 0;
      byte mid = 0;
      int x = checker.getOffsetX(index) + checker.getX(index);
      int width = x + checker.getWidth(index);
      int y = checker.getOffsetY(index) + checker.getY(index);
      int height = y + checker.getHeight(index);
      if (checker.getType(index) == 1) {
         if (checker.getState(index) == 24) {
            left = TileMap.getTile(x, y);
            right = TileMap.getTile(x, height - 3);
            mid = TileMap.getTile(x, (height + y) / 2);
         } else if (checker.getState(index) == 22) {
            left = TileMap.getTile(width, y);
            right = TileMap.getTile(width, height - 3);
            mid = TileMap.getTile(width, (height + y) / 2);
         }
      } else if (checker.isFacingRight(index)) {
         left = TileMap.getTile(width + 6, y + 5);
         right = TileMap.getTile(width + 6, height - 9);
         mid = TileMap.getTile(x, (height + y) / 2);
      } else {
         left = TileMap.getTile(x - 6, y + 5);
         right = TileMap.getTile(x - 6, height - 9);
         mid = TileMap.getTile(width, (height + y) / 2);
      }

      // One solid tile among the three probes is enough to return true.
      if (left != 1 && right != 1 && mid != 1) {
         return false;
      } else {
         return true;
      }
   }

   public int getTally() {
      return this.tally;
   }

   public byte getRemaining() {
      return this.remaining;
   }

   /**
    * Lets a caller set the boss hit count that updateBoss decrements.
    */
   public void setRemaining(byte remaining) {
      this.remaining = remaining;
   }

   public int getActiveIndex() {
      return this.activeIndex;
   }

   /**
    * Passing -1 releases the player from a platform. No method in this class sets that value.
    */
   public void setLockIndex(int lockIndex) {
      this.lockIndex = lockIndex;
   }

   public int getTargetIndex() {
      return this.targetIndex;
   }
}
