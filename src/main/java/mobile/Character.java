/*
 * Represents one map sprite: it is loaded from a byte record, animated through the state and frame
 * tables of its SpriteFrames, moved by velocity and acceleration on each update, and stopped by
 * other sprites, the map border and blocked tiles. update() also makes a kind-27 sprite that the
 * hero touches queue a menu, cinema or scene, and a kind-5 sprite in scene 9 queue a cinema on key
 * 4. The static hero reference is set during loading and used by handleInput(), which turns key
 * presses into stand, run and walk states and steers a companion along the screen's trail.
 * setState() reads the animation tables, so animation must be assigned before it is called, as
 * loadFromBytes() and setup() do.
 */
package mobile;

import javax.microedition.lcdui.Graphics;
import unnamed.StreamUtil;
import unnamed.TextDialog;

public final class Character {
   public int kind;
   /**
    * Supplies the per-state frame tables, velocity rows and hitbox data; setState(), update() and
    * render() all read it, so it must be non-null before any of them run.
    */
   private SpriteFrames animation;
   private int frameIndex;
   /**
    * Row index into the animation tables; reset() sets -1, which stops frame stepping in update()
    * because that step needs state >= 0.
    */
   private int state;
   /**
    * State to switch to after the last frame of the current state, taken from entry 4 of the
    * state's frameSizes row; a value equal to the number of states marks the sprite finished.
    */
   private int group;
   /**
    * Position within the current state's frame list, restarted at 0 by setState() and whenever the
    * list wraps.
    */
   private int frameStep;
   /**
    * Counts updates spent on the current frame and is compared with that frame's duration in
    * frameData.
    */
   private byte tickCounter;
   public int layer;
   /**
    * This sprite's slot in GameCanvas.sprites; the collision loops skip this index so a sprite
    * never collides with itself.
    */
   public short selfIndex;
   /**
    * Set when the animation runs past its last state; the next update() then releases the sprite
    * through endAction(true).
    */
   public boolean finished;
   public int x;
   public int y;
   public int velX;
   public int velY;
   public int accelX;
   public int accelY;
   /**
    * Five bit flags: 0 mirrors horizontally and 1 vertically (both negate motion and swap box
    * edges), while 3 and 4 decide whether update() keeps the sprite or releases it.
    */
   boolean[] flags;
   /**
    * Sixteen bytes of per-sprite data read as big-endian shorts at offsets 0, 2 and 4; a value of
    * 0xFFFF reads as -1 once cast to short and disables that entry.
    */
   private byte[] extraData;
   /**
    * Collision box as left, top, right and bottom offsets from x and y, reloaded from the current
    * frame by loadFrameData() and mirrored by flags 0 and 1.
    */
   private byte[] hitBox;
   /**
    * Four values copied from the animation's frameFlags for the current frame and mirrored the
    * same way as hitBox.
    */
   private byte[] frameData;
   /**
    * Screen-space box of the current frame, recomputed at the start of each update() and written
    * out by save().
    */
   private short[] bounds;
   /**
    * Per-frame values passed to drawFrame; it holds five entries, so an animation may have at most
    * five frameOffsets.
    */
   public short[] sizes;
   /**
    * While true, update() neither moves nor animates the sprite; endAction() and loadFromBytes()
    * clear it.
    */
   private boolean paused;
   /**
    * The sprite driven by handleInput(); chosen in loadFromBytes() and also the target of kind-27
    * and kind-5 overlap tests.
    */
   public static Character hero;
   /**
    * Direction 0 to 3, added to 0, 4 or 8 to pick a standing, run or walk state; the companion
    * logic uses 3 and 1 for larger and smaller x, 2 and 0 for larger and smaller y.
    */
   private byte facing;
   /**
    * Set on the companion while handleInput() steers it; a selected sprite skips all collision
    * resolution in update().
    */
   private boolean selected;
   /**
    * This field and the five below are scratch values of the last collision probe, overwritten on
    * every update() that moves.
    */
   private int snapOffset;
   private int lowerEdge;
   private int upperEdge;
   private int leftEdge;
   private int rightEdge;
   private int probeX;
   private int probeY;

   /**
    * Arrays are allocated here once and later refilled in place, so hitBox, frameData and bounds
    * are never replaced.
    */
   public Character() {
      this.kind = -1;
      this.animation = null;
      this.layer = 0;
      this.selfIndex = 0;
      this.finished = false;
      this.x = 0;
      this.y = 0;
      this.velX = 0;
      this.velY = 0;
      this.accelX = 0;
      this.accelY = 0;
      this.flags = null;
      this.extraData = null;
      this.hitBox = new byte[]{0, 0, 0, 0};
      this.frameData = new byte[]{0, 0, 0, 0};
      this.bounds = new short[]{0, 0, 0, 0};
      this.sizes = null;
      this.paused = false;
      this.flags = new boolean[5];
      this.extraData = new byte[16];
      this.sizes = new short[5];
   }

   /**
    * Record layout after a two-byte prefix: kind, state, flag bits, extra length, x and y as
    * big-endian shorts, four bounds shorts, extra bytes, one short per animation frameOffsets
    * entry, then a UTF string that is read and discarded.
    */
   public final void loadFromBytes(byte[] data, int offset) {
      offset += 2;
      this.kind = data[offset++];
      this.animation = GameCanvas.getAnimation(this.kind);
      this.state = data[offset++];
      this.setFlags(data[offset++]);
      byte extraLength = data[offset++];
      this.x = StreamUtil.shortAt(data, offset);
      offset += 2;
      this.y = StreamUtil.shortAt(data, offset);
      offset += 2;
      this.bounds[0] = (short)StreamUtil.shortAt(data, offset);
      this.bounds[1] = (short)StreamUtil.shortAt(data, offset + 2);
      this.bounds[2] = (short)StreamUtil.shortAt(data, offset + 4);
      this.bounds[3] = (short)StreamUtil.shortAt(data, offset + 6);
      offset += 8;
      int index;
      // extraLength must not exceed 16, the size of extraData; bytes past it are zeroed below so
      // stale data from a previous record cannot leak into readShort().
      if (extraLength > 0) {
         System.arraycopy(data, offset, this.extraData, 0, extraLength);
      }

      for(index = extraLength; index < this.extraData.length; ++index) {
         this.extraData[index] = 0;
      }

      offset += extraLength;

      for(index = 0; index < this.animation.frameOffsets.length; ++index) {
         this.sizes[index] = (short)StreamUtil.shortAt(data, offset);
         offset += 2;
      }

      // The string is parsed only to step over it; its value is not kept.
      StreamUtil.readUtfAt(data, offset);
      this.selected = false;
      // Kind 0 always becomes the hero. Kind 1 becomes the hero in scene 6, and is moved to (17,
      // 325), only when task 4 is done and task 15 is not; in scene 9 it needs the same task
      // condition, and in every other scene it becomes the hero unconditionally.
      switch (this.kind) {
         case 0:
            hero = this;
            TileMap.follow(this, false);
            break;
         case 1:
            if (GameCanvas.current == 6) {
               if (GameCanvas.isTaskDone(4) && !GameCanvas.isTaskDone(15)) {
                  this.x = 17;
                  this.y = 325;
                  hero = this;
                  TileMap.follow(this, false);
               }
            } else if (GameCanvas.current != 9 || GameCanvas.isTaskDone(4) && !GameCanvas.isTaskDone(15)) {
               hero = this;
               TileMap.follow(this, false);
            }
            break;
         default:
            break;
      }

      // The forced call reloads frame, hitbox and velocities for the stored state even if the
      // state number equals the field already set above.
      this.setState(this.state, true);
      this.paused = false;
   }

   /**
    * Bit i maps to flags[i]; for example bits = 5 sets flags 0 and 2 and clears the rest. save()
    * packs them back in the same order.
    */
   public final void setFlags(int bits) {
      this.flags[0] = (bits & 1) != 0;
      this.flags[1] = (bits & 2) != 0;
      this.flags[2] = (bits & 4) != 0;
      this.flags[3] = (bits & 8) != 0;
      this.flags[4] = (bits & 16) != 0;
   }

   /**
    * Combines two extraData bytes big-endian into 0 to 65535; callers cast the result to short, so
    * bytes 0xFF 0xFF give -1.
    */
   private int readShort(int offset) {
      int hi = (this.extraData[offset] << 8) & 0xFF00;
      return hi | (this.extraData[offset + 1] & 0xFF);
   }

   /**
    * Stores value big-endian into extraData bytes 0 and 1, where readShort(0) reads it back as the
    * hero's companion id or a kind-27 sprite's menu id.
    */
   public final void writeShort(int value, int unusedArg) {
      extraData[0] = (byte) (value >> 8);
      extraData[1] = (byte) value;
   }

   /**
    * flags[0] is set before the forced setState() so the freshly loaded velocity and acceleration
    * are mirrored; sizes is filled straight from the animation instead of from a record.
    */
   public final void setup(int newKind, int newState, int newX, int newY, boolean flag) {
      this.kind = newKind;
      this.animation = GameCanvas.getAnimation(this.kind);
      this.state = newState;
      this.flags[0] = flag;
      this.setState(this.state, true);
      this.x = newX;
      this.y = newY;
      System.arraycopy(this.animation.frameOffsets, 0, this.sizes, 0, this.animation.frameOffsets.length);
   }

   /**
    * Each tick: release if finished or no longer wanted, otherwise integrate motion, resolve
    * collisions on each moving axis, mirror frame data, run kind-specific triggers, then advance
    * the animation.
    */
   public final void update() {
      if (this.finished) {
         this.endAction(true);
      } else {
         this.bounds[0] = (short)(this.x + this.animation.getFrameX(this.state));
         this.bounds[1] = (short)(this.y + this.animation.getFrameY(this.state));
         this.bounds[2] = (short)(this.bounds[0] + this.animation.getFrameWidth(this.state));
         this.bounds[3] = (short)(this.bounds[1] + this.animation.getFrameHeight(this.state));
         // The sprite survives only when flags[3] is set, or flags[4] is set and its bounds are
         // inside the view; otherwise it is released, and the argument passes !flags[4] into
         // endAction().
         if (!this.flags[3] && (!this.flags[4] || !GameCanvas.isInsideView(this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3]))) {
            this.endAction(!this.flags[4]);
         } else if (!this.paused) {
            Character self = this;
            // While a dialog list is shown or pending, motion and triggers stop but the animation
            // below still advances.
            if (!TextDialog.isListVisible() && !TextDialog.isPending()) {
               // Position uses the old velocity before acceleration is added; with velX 2 and
               // accelX 1, x grows by 2 and velX becomes 3.
               self.y += self.velY;
               self.x += self.velX;
               self.velX += self.accelX;
               self.velY += self.accelY;
               if (!TextDialog.isMenuMode()) {
                  // The horizontal pass fully resolves x before the vertical pass tests y, so each
                  // pass sees the other axis as it already is.
                  if (!self.selected) {
                     int index;
                     Character other;
                     int selfMin;
                     int selfMax;
                     int otherMin;
                     int otherMax;

                     // Right/Left
                     if (self.velX != 0) {
                        boolean movingRight = self.velX > 0;

                        for(index = GameCanvas.spriteCount - 1; index >= 0; --index) {
                           // Kind 36 is never an obstacle, and kind 5 is not one in scene 5.
                           if (index != self.selfIndex && (other = GameCanvas.sprites[index]) != null && (GameCanvas.current != 5 || other.kind != 5) && other.kind != 36 && self.collidesWith(other, 0)) {
                              selfMin = self.x + self.hitBox[0];
                              selfMax = self.x + self.hitBox[2];
                              otherMin = other.x + other.hitBox[0];
                              otherMax = other.x + other.hitBox[2];
                              // Pushes only from the side the sprite moves toward: if the other
                              // box's left edge is at 100 and hitBox[2] is 8, x becomes 91,
                              // leaving the right edge at 99.
                              if (movingRight && selfMin < otherMin) {
                                 self.move(otherMin - self.hitBox[2] - 1 - self.x, 0);
                              } else if (!movingRight && selfMax > otherMax) {
                                 self.move(otherMax - self.hitBox[0] + 1 - self.x, 0);
                              }
                           }
                        }

                        movingRight = self.velX > 0;
                        // The probe column is one pixel beyond the leading edge of the box.
                        int edge = movingRight ? self.hitBox[2] + 1 : self.hitBox[0] - 1;
                        int probe = self.x + edge;
                        // Keeps the probe within 2 pixels of the map's left and right borders;
                        // probe itself is not recomputed, so the tile test below uses the value
                        // from before this clamp.
                        if (movingRight && probe > TileMap.mapPixelWidth - 2) {
                           self.move(TileMap.mapPixelWidth - 2 - edge - self.x, 0);
                        } else if (!movingRight && probe < 2) {
                           self.move(2 - edge - self.x, 0);
                        }

                        self.lowerEdge = self.y + self.hitBox[1];
                        self.upperEdge = self.y + self.hitBox[3];
                        // Samples the tile types where the probe column meets the box's top and
                        // bottom rows.
                        self.probeX = TileMap.getTileType(probe, self.lowerEdge);
                        self.probeY = TileMap.getTileType(probe, self.upperEdge);
                        int nudge = movingRight ? -1 : 1;
                        // Moving right into a blocked cell puts the probe one pixel before that
                        // cell's left boundary: with cell width 16 and probe 37, the probe ends at
                        // 31; moving left with probe 37 it ends at 49, one pixel past the boundary
                        // at 48.
                        if (isBlockedCell(self.probeX) || isBlockedCell(self.probeY)) {
                           boolean movingLeft = !movingRight;
                           self.move((movingLeft ? (probe / TileMap.cellWidth + 1) * TileMap.cellWidth : probe / TileMap.cellWidth * TileMap.cellWidth) - edge + nudge - self.x, 0);
                        }
                     }

                     // Up/Down
                     if (self.velY != 0) {
                        boolean movingDown = self.velY > 0;

                        for(index = GameCanvas.spriteCount - 1; index >= 0; --index) {
                           if (index != self.selfIndex && (other = GameCanvas.sprites[index]) != null && (GameCanvas.current != 5 || other.kind != 5) && other.kind != 36 && self.collidesWith(other, 0)) {
                              selfMin = self.y + self.hitBox[1];
                              selfMax = self.y + self.hitBox[3];
                              otherMin = other.y + other.hitBox[1];
                              otherMax = other.y + other.hitBox[3];
                              // Here y is set directly, so the box's top or bottom lands one pixel
                              // clear of the other box.
                              if (movingDown && selfMin < otherMin) {
                                 self.y = otherMin - self.hitBox[3] - 1;
                              } else if (!movingDown && selfMax > otherMax) {
                                 self.y = otherMax - self.hitBox[1] + 1;
                              }
                           }
                        }

                        movingDown = self.velY > 0;
                        // Moving down probes the row at y itself and moving up probes the row at
                        // the box top, so downward blocking keys on the origin, not on hitBox[3].
                        self.snapOffset = movingDown ? 0 : self.hitBox[1];
                        int probe = self.y + self.snapOffset;
                        // Keeps the probe row within 2 pixels of the map's top and bottom borders.
                        if (movingDown && probe > TileMap.mapPixelHeight - 2) {
                           self.move(0, TileMap.mapPixelHeight - 2 - self.snapOffset - self.y);
                        } else if (!movingDown && probe < 2) {
                           self.move(0, 2 - self.snapOffset - self.y);
                        }

                        self.leftEdge = self.x + self.hitBox[0];
                        self.rightEdge = self.x + self.hitBox[2];
                        self.probeX = TileMap.getTileType(self.rightEdge, probe);
                        self.probeY = TileMap.getTileType(self.leftEdge, probe);
                        int nudge = movingDown ? -1 : 1;
                        if (isBlockedCell(self.probeX) || isBlockedCell(self.probeY)) {
                           // Moving down with cell height 16 and y at 50 snaps y to 47, one pixel
                           // above the cell at 48; moving up puts the box top one pixel below the
                           // bottom boundary of the blocked cell.
                           int cellEdge = movingDown ? probe / TileMap.cellHeight * TileMap.cellHeight : (probe / TileMap.cellHeight + 1) * TileMap.cellHeight;
                           self.move(0, cellEdge - self.snapOffset + nudge - self.y);
                        }
                     }
                  }

                  // mirror the current frame's data when the sprite is flipped
                  if (self.frameIndex >= 0) {
                     // For example, left -3 and right 5 become left -5 and right 3 under flags[0],
                     // keeping left below right.
                     System.arraycopy(self.animation.frameFlags, self.frameIndex << 2, self.frameData, 0, 4);
                     byte swap;
                     if (self.flags[0]) {
                        swap = self.frameData[0];
                        self.frameData[0] = (byte)(-self.frameData[2]);
                        self.frameData[2] = (byte)(-swap);
                     }

                     if (self.flags[1]) {
                        swap = self.frameData[1];
                        self.frameData[1] = (byte)(-self.frameData[3]);
                        self.frameData[3] = (byte)(-swap);
                     }
                  }

                  switch (self.kind) {
                  case 4:
                     if (GameCanvas.isKeyPressed(4)) {
                     }
                     break;
                  case 5:
                     // Both hitboxes are refreshed from their current frames before the test,
                     // which allows a gap of up to 5 pixels.
                     if (GameCanvas.isKeyPressed(4) && GameCanvas.current == 9) {
                        self.loadFrameData();
                        hero.loadFrameData();
                        if (self.collidesWith(hero, 5)) {
                           GameCanvas.queueCinema(12);
                        }
                     }
                     break;
                  case 27:
                     // Fires when the hero overlaps within 2 pixels, except in scene 15 and in
                     // scene 1 while task 37 is done and task 47 is not; moving down it needs
                     // state 2 or 5, moving up it needs state 3 or any state other than 2 and 5,
                     // and a hero with velY 0 never fires it.
                     if (GameCanvas.current != 15
                        && (GameCanvas.current != 1
                        || !GameCanvas.isTaskDone(37)
                        || GameCanvas.isTaskDone(47))
                        && self.collidesWith(hero, 2)
                        && ((hero.velY > 0
                        && self.state == 2)
                        || (hero.velY > 0
                        && self.state == 5)
                        || (hero.velY < 0
                        && self.state == 3)
                        || (hero.velY < 0
                        && self.state != 2
                        && self.state != 5))) {
                        // Short 0 is a menu id, short 2 a scene id and short 4 a cinema id; they
                        // are tried in that order and the first non-negative one acts.
                        int lock = self.readShort(0);
                        System.out.println("lock=" + lock);
                        if ((short)lock >= 0 && GameCanvas.isTaskDone(36) && !GameCanvas.isTaskDone(37)) {
                           break;
                        }

                        // The menu id is honoured only until task 21 is done; after that a
                        // non-negative id here is passed over and the cinema and scene entries are
                        // tried.
                        if ((short)lock >= 0 && !GameCanvas.isTaskDone(21)) {
                           if (self.readShort(2) == 5) {
                              if (GameCanvas.isTaskDone(4) && !GameCanvas.isTaskDone(5)) {
                                 break;
                              }

                              hero.stand();
                              GameCanvas.queueMenu(lock);
                           } else {
                              hero.stand();
                              GameCanvas.queueMenu(lock);
                           }

                           break;
                        }

                        int taskText;
                        // A cinema id wins over the scene id whenever both are set.
                        if ((short)(taskText = self.readShort(4)) >= 0) {
                           GameCanvas.resetInputState();
                           GameCanvas.queueCinema(taskText);
                           break;
                        }

                        int door;
                        if ((short)(door = self.readShort(2)) >= 0) {
                           // In scene 9, scene 3 is held back while task 26 is done and task 27 is
                           // not.
                           if (GameCanvas.current == 9 && door == 3 && GameCanvas.isTaskDone(26) && !GameCanvas.isTaskDone(27)) {
                              break;
                           }

                           System.out.println("out door");
                           // Spawn position and facing must be set before queueScene so the next
                           // scene places the hero there.
                           if (GameCanvas.current == 11) {
                              GameCanvas.heroX = 169;
                              GameCanvas.heroY = 214;
                              GameCanvas.heroState = 0;
                           } else if (GameCanvas.current == 1) {
                              GameCanvas.heroX = 164;
                              GameCanvas.heroY = 159;
                              GameCanvas.heroState = 2;
                           } else if (GameCanvas.current == 2) {
                              GameCanvas.heroX = 339;
                              GameCanvas.heroY = 159;
                              GameCanvas.heroState = 2;
                           } else if (GameCanvas.current == 3) {
                              GameCanvas.heroX = 336;
                              GameCanvas.heroY = 208;
                              GameCanvas.heroState = 0;
                           } else if (GameCanvas.current == 4) {
                              GameCanvas.heroX = 514;
                              GameCanvas.heroY = 208;
                              GameCanvas.heroState = 0;
                           } else if (GameCanvas.current == 9 && door == 11) {
                              GameCanvas.heroX = 303;
                              GameCanvas.heroY = 95;
                              GameCanvas.heroState = 2;
                           }

                           GameCanvas.resetInputState();
                           // Door 5 opens menu 18 instead of switching scene.
                           if (door == 5) {
                              hero.stand();
                              GameCanvas.queueMenu(18);
                           } else {
                              GameCanvas.queueScene(door);
                           }
                        } else if (!GameCanvas.isTaskDone(0)) {
                           hero.stand();
                           GameCanvas.queueMenu(12);
                        } else if (GameCanvas.isTaskDone(1)) {
                           if (GameCanvas.isTaskDone(7) && !GameCanvas.isTaskDone(8)) {
                              hero.stand();
                              GameCanvas.queueMenu(15);
                           } else {
                              hero.stand();
                              GameCanvas.queueScene(2);
                           }
                        }
                     }
                     break;
                  default:
                     break;
                  }
               }
            }

            // Runs on every unpaused tick, even while a dialog blocks motion.
            ++self.tickCounter;
            // frameData[state] holds two entries per frame, and the second is the frame's duration
            // in ticks; a negative frameStep stops stepping.
            if (self.state >= 0 && self.frameStep >= 0 && self.tickCounter >= self.animation.frameData[self.state][(self.frameStep << 1) + 1]) {
               ++self.frameStep;
               if (self.frameStep > self.animation.frameCounts[self.state] - 1) {
                  int next = self.group;
                  // In menu mode the state loops on itself instead of moving on to its group.
                  if (TextDialog.isMenuMode()) {
                     next = self.state;
                  }

                  // A group equal to the number of states marks the end; the release happens on
                  // the next update().
                  if (next == self.animation.frameData.length) {
                     self.finished = true;
                     return;
                  }

                  // When next equals the current state, setState() returns early without
                  // resetting, so frameStep is zeroed explicitly here for looping states.
                  self.setState(next, false);
                  self.frameStep = 0;
               }

               self.frameIndex = self.animation.getFrameTile(self.state, self.frameStep);
               self.tickCounter = 0;
            }
         }
      }
   }

   private void move(int dx, int dy) {
      this.x += dx;
      this.y += dy;
   }

   /**
    * Only blocked tiles stop movement.
    */
   private static boolean isBlockedCell(int tileType) {
      if (tileType == TileMap.blockedTile) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Clears pause and flags[3], sets flags[4] to the opposite of keepVisible, and hands the sprite
    * back to GameCanvas.
    */
   private void endAction(boolean keepVisible) {
      this.paused = false;
      this.flags[3] = false;
      this.flags[4] = !keepVisible;
      GameCanvas.releaseSprite(this);
   }

   /**
    * Rewrites a record in place in the loadFromBytes layout: it skips the prefix and kind, and
    * sizes and the string are not written.
    */
   public final void save(byte[] buffer, int offset) {
      offset += 3;
      buffer[offset++] = (byte)this.state;
      byte packedFlags = 0;

      for(int bit = 0; bit < this.flags.length; ++bit) {
         if (this.flags[bit]) {
            packedFlags |= 1 << bit;
         }
      }

      buffer[offset++] = packedFlags;
      // The extra length is read from the buffer rather than written, so the buffer must already
      // hold this sprite's record, or the following fields land at the wrong offsets.
      byte extraLength = buffer[offset++];
      buffer[offset++] = (byte)(this.x >> 8);
      buffer[offset++] = (byte)this.x;
      buffer[offset++] = (byte)(this.y >> 8);
      buffer[offset++] = (byte)this.y;
      buffer[offset++] = (byte)(this.bounds[0] >> 8);
      buffer[offset++] = (byte)this.bounds[0];
      buffer[offset++] = (byte)(this.bounds[1] >> 8);
      buffer[offset++] = (byte)this.bounds[1];
      buffer[offset++] = (byte)(this.bounds[2] >> 8);
      buffer[offset++] = (byte)this.bounds[2];
      buffer[offset++] = (byte)(this.bounds[3] >> 8);
      buffer[offset++] = (byte)this.bounds[3];
      if (extraLength > 0) {
         for(int index = 0; index < extraLength; ++index) {
            buffer[offset++] = this.extraData[index];
         }
      }

   }

   /**
    * Clears flags, extra data, motion and progress but keeps kind, animation, position and hitBox;
    * the state of -1 stops animation until setState() runs.
    */
   public final void reset() {
      int index;
      for(index = 0; index < 5; ++index) {
         this.flags[index] = false;
      }

      for(index = 0; index < 16; ++index) {
         this.extraData[index] = 0;
      }

      this.velX = 0;
      this.velY = 0;
      this.accelX = 0;
      this.accelY = 0;
      this.state = -1;
      this.group = -1;
      this.selfIndex = -1;
      this.finished = false;
   }

   /**
    * Refreshes the shared hitBox array from partCounts for the current frame and mirrors it; the
    * returned array is hitBox itself, so callers see later changes.
    */
   private byte[] loadFrameData() {
      byte swap = 0;
      // With no current frame, hitBox keeps its previous contents and a fresh zero box is
      // returned.
      if (this.frameIndex < 0) {
         return new byte[]{0, 0, 0, 0};
      } else {
         System.arraycopy(this.animation.partCounts, this.frameIndex << 2, this.hitBox, 0, 4);
         if (this.flags[0]) {
            swap = this.hitBox[0];
            this.hitBox[0] = (byte)(-this.hitBox[2]);
            this.hitBox[2] = (byte)(-swap);
         }

         if (this.flags[1]) {
            swap = this.hitBox[1];
            this.hitBox[1] = (byte)(-this.hitBox[3]);
            this.hitBox[3] = (byte)(-swap);
         }

         return this.hitBox;
      }
   }

   /**
    * Inclusive overlap of the other's box with this box grown by margin on every side; the other's
    * box must be non-empty, while this box is not checked.
    */
   public final boolean collidesWith(Character other, int margin) {
      int otherX = other.x;
      int otherY = other.y;
      byte[] box = other.hitBox;
      if (box[0] >= box[2]) {
         return false;
      } else if (box[1] >= box[3]) {
         return false;
      } else if (otherX + box[0] <= this.x + this.hitBox[2] + margin && otherY + box[1] <= this.y + this.hitBox[3] + margin) {
         return otherX + box[2] >= this.x + this.hitBox[0] - margin && otherY + box[3] >= this.y + this.hitBox[1] - margin;
      } else {
         return false;
      }
   }

   /**
    * Returns true, changing nothing, when the state is unchanged and not forced; otherwise it
    * restarts the frame list, reloads the hitbox, loads motion from the state's row and returns
    * false.
    */
   public final boolean setState(int newState, boolean force) {
      boolean equal = newState == this.state;
      if (equal && !force) {
         return true;
      } else {
         this.state = newState;
         this.frameStep = 0;
         this.tickCounter = 0;
         this.frameIndex = this.animation.getFrameTile(this.state, this.frameStep);
         this.loadFrameData();
         // Each state owns 7 frameSizes entries: velX, velY, accelX, accelY and next group in the
         // first five, and the last two are not read here.
         int offset = this.state * 7;
         this.velX = this.animation.frameSizes[offset];
         this.velY = this.animation.frameSizes[offset + 1];
         this.accelX = this.animation.frameSizes[offset + 2];
         this.accelY = this.animation.frameSizes[offset + 3];
         this.group = this.animation.frameSizes[offset + 4];
         if (this.flags[0]) {
            this.velX = -this.velX;
            this.accelX = -this.accelX;
         }

         if (this.flags[1]) {
            this.velY = -this.velY;
            this.accelY = -this.accelY;
         }

         return false;
      }
   }

   public final void setPaused(boolean paused) {
      this.paused = paused;
   }

   /**
    * vx and vy are the view origin used for the frame and markers, while the backdrop image is
    * placed with TileMap.viewX and viewY instead.
    */
   public final void render(Graphics g, int vx, int vy) {
      int dx = this.x - vx;
      int dy = this.y - vy;
      boolean workMode = this.kind == 0 || this.kind == 1;
      // The listed kinds get image 65 drawn under the frame.
      if (workMode || this.kind == 12 || this.kind == 2 || this.kind == 4 || this.kind == 9 || this.kind == 6 || this.kind == 7 || this.kind == 28 || this.kind == 1 || this.kind == 5 || this.kind == 10 || this.kind == 11 || this.kind == 13 || this.kind == 8 || this.kind == 3 || this.kind == 21 || this.kind == 22) {
         StreamUtil.resetClip(g);
         // The image is centred 5 pixels above the sprite origin.
         g.drawImage(GameCanvas.getImage(65), this.x - TileMap.viewX, this.y - TileMap.viewY - 5, Graphics.HCENTER | Graphics.VCENTER);
      }

      this.animation.drawFrame(g, dx, dy, this.flags[0], this.flags[1], this.frameIndex, this.sizes, false);
      StreamUtil.resetClip(g);
      // A marker appears above sprites with a pending task, and above kind 5 in scene 9 while task
      // 7 is done and task 8 is not, unless the dialog is in mode 1.
      if (GameCanvas.isTaskPending(this) || GameCanvas.current == 9 && GameCanvas.isTaskDone(7) && !GameCanvas.isTaskDone(8) && this.kind == 5) {
         if (TextDialog.getMode() != 1) {
            int markerImage = 66;
            // Switches to image 67 on paint counts ending in 8 or 9, so the marker blinks for 2 of
            // every 10 paints.
            if (GameCanvas.paintCount % 10 > 7) {
               markerImage = 67;
            }

            // Kind 36 lifts the marker 50 extra pixels, and kinds 29 and 16 lift it 20.
            if (this.kind == 36) {
               // Height always uses image 66, so both marker images sit at the same place.
               g.drawImage(GameCanvas.getImage(markerImage), dx, dy - this.animation.getFrameHeight(this.state) - GameCanvas.getImageHeight(66) - 50, Graphics.HCENTER | Graphics.TOP);
            } else if (this.kind != 29 && this.kind != 16) {
               g.drawImage(GameCanvas.getImage(markerImage), dx, dy - this.animation.getFrameHeight(this.state) - GameCanvas.getImageHeight(66), Graphics.HCENTER | Graphics.TOP);
            } else {
               g.drawImage(GameCanvas.getImage(markerImage), dx, dy - this.animation.getFrameHeight(this.state) - GameCanvas.getImageHeight(66) - 20, Graphics.HCENTER | Graphics.TOP);
            }
         }
      }
   }

   /**
    * Only acts in dialog mode 0. New motion starts only from a standing state; double taps are
    * checked before holds, so a double tap wins, and releasing a direction while running or
    * walking returns the hero to standing.
    */
   public static void handleInput() {
      if (hero != null) {
         if (TextDialog.getMode() == 0) {
            // A non-zero short 0 in a kind-1 hero's extra data names the companion to steer.
            int companionId = 0;
            if (hero.kind == 1) {
               companionId = hero.readShort(0);
            }

            boolean mayLeave;
            // With a companion, any double tap returns at once, also skipping the exit tiles and
            // the companion step below for this tick.
            if (GameCanvas.isKeyDoubleTapped(16)) {
               if (companionId != 0) {
                  return;
               }

               if (hero.isStanding()) {
                  hero.facing = 1;
                  hero.startWalk();
               }
            } else if (GameCanvas.isKeyDoubleTapped(64)) {
               if (companionId != 0) {
                  return;
               }

               if (hero.isStanding()) {
                  hero.facing = 0;
                  hero.startWalk();
               }
            } else if (GameCanvas.isKeyDoubleTapped(128)) {
               if (companionId != 0) {
                  return;
               }

               if (hero.isStanding()) {
                  hero.facing = 2;
                  hero.startWalk();
               }
            } else if (GameCanvas.isKeyDoubleTapped(32)) {
               if (companionId != 0) {
                  return;
               }

               if (hero.isStanding()) {
                  hero.facing = 3;
                  hero.startWalk();
               }
            } else if (GameCanvas.isKeyPressed(64)) {
               if (hero.isStanding()) {
                  hero.facing = 0;
                  hero.startRun();
               }
            } else if (GameCanvas.isKeyPressed(16)) {
               if (hero.isStanding()) {
                  hero.facing = 1;
                  hero.startRun();
               }
            } else if (GameCanvas.isKeyPressed(128)) {
               if (hero.isStanding()) {
                  hero.facing = 2;
                  hero.startRun();
               }
            } else if (GameCanvas.isKeyPressed(32)) {
               if (hero.isStanding()) {
                  hero.facing = 3;
                  hero.startRun();
               }
            } else if ((GameCanvas.isKeyReleased(64) || GameCanvas.isKeyReleased(16) || GameCanvas.isKeyReleased(128) || GameCanvas.isKeyReleased(32)) && (hero.state >= 4 && hero.state < 8 || hero.state >= 8 && hero.state < 12)) {
               hero.stand();
            }

            // Each exit tile fires only when the hero moves in its direction.
            int tile = TileMap.getTileType(hero.x, hero.y);
            if (tile == TileMap.exitUpTile) {
               if (hero.velY < 0) {
                  hero.stand();
                  GameCanvas.queueMenu(11);
               }
            } else if (tile == TileMap.exitDownTile) {
               if (hero.velY > 0) {
                  hero.stand();
                  int doorId;
                  // In scene 5 a hero whose short 0 is not -1 is sent to scene 9; otherwise the
                  // exit opens menu 11.
                  if ((short)(doorId = hero.readShort(0)) != -1 && GameCanvas.current == 5) {
                     GameCanvas.queueScene(9);
                  } else {
                     GameCanvas.queueMenu(11);
                  }
               }
            } else if (tile == TileMap.exitLeftTile) {
               if (hero.velX < 0) {
                  hero.stand();
                  // Leaving is blocked while any of the task pairs 7/8, 17/21 or 9/13 has its
                  // first task done and its second not; the hero still stops either way.
                  mayLeave = (!GameCanvas.isTaskDone(7) || GameCanvas.isTaskDone(8)) && (!GameCanvas.isTaskDone(17) || GameCanvas.isTaskDone(21)) && (!GameCanvas.isTaskDone(9) || GameCanvas.isTaskDone(13));
                  if (mayLeave) {
                     GameCanvas.queueMenu(11);
                  }
               }
            } else if (tile == TileMap.exitRightTile && hero.velX > 0) {
               hero.stand();
               mayLeave = (!GameCanvas.isTaskDone(7) || GameCanvas.isTaskDone(8)) && (!GameCanvas.isTaskDone(17) || GameCanvas.isTaskDone(21)) && (!GameCanvas.isTaskDone(9) || GameCanvas.isTaskDone(13));
               if (mayLeave) {
                  GameCanvas.queueMenu(11);
               }
            }

            if (companionId != 0 && hero.kind == 1) {
               if (hero == null) {
                  System.out.println("hero error");
               }

               Character companion;
               if ((companion = GameCanvas.getSprite(companionId)) == null) {
                  return;
               }

               // Marking the companion selected turns off its collision handling in update() so it
               // can follow the trail freely.
               companion.selected = true;

               GameCanvas.getScreen().updateMarkers();
               // Columns 1 and 2 of the current trail row are read as the target x and y, after
               // updateMarkers() has refreshed the trail.
               int targetX = GameCanvas.getScreen().trail[GameCanvas.getScreen().trailIndex][1];
               int targetY = GameCanvas.getScreen().trail[GameCanvas.getScreen().trailIndex][2];
               if (companion.x == targetX && companion.y == targetY) {
                  companion.stand();
                  return;
               }

               // Snapping within 2 pixels avoids overshooting back and forth around the target.
               if (Math.abs(targetX - companion.x) <= 2) {
                  companion.x = targetX;
               }

               if (Math.abs(targetY - companion.y) <= 2) {
                  companion.y = targetY;
               }

               // The larger gap picks the facing; for example dx 10 and dy -3 gives facing 3. When
               // both gaps are equal the previous facing is kept.
               if (Math.abs(targetX - companion.x) != Math.abs(targetY - companion.y)) {
                  if (Math.abs(targetX - companion.x) > Math.abs(targetY - companion.y)) {
                     if (targetX > companion.x) {
                        companion.facing = 3;
                     } else {
                        companion.facing = 1;
                     }
                  } else if (targetY > companion.y) {
                     companion.facing = 2;
                  } else {
                     companion.facing = 0;
                  }
               }

               // If the run state is already active, setState() returns early and the current
               // motion continues.
               companion.startRun();
            }
         }

      }
   }

   /**
    * Walk states are 8 plus facing.
    */
   private void startWalk() {
      this.setState(8 + this.facing, false);
   }

   /**
    * Run states are 4 plus facing.
    */
   private void startRun() {
      this.setState(4 + this.facing, false);
   }

   /**
    * States 0 to 3 are the standing states for the four facings.
    */
   private boolean isStanding() {
      return this.state < 4;
   }

   /**
    * Does nothing while there is no hero or in scenes 10, 14, 16 and 17.
    */
   public final void stand() {
      if (hero != null && GameCanvas.current != 10 && GameCanvas.current != 14 && GameCanvas.current != 16 && GameCanvas.current != 17) {
         this.setState(0 + this.facing, false);
      }
   }

   /**
    * Scans from the last slot down, so the highest-index match wins; every slot below spriteCount
    * must be non-null, and null comes back when nothing matches.
    */
   public static Character findByKind(int kind) {
      for(int index = GameCanvas.spriteCount - 1; index >= 0; --index) {
         Character sprite;
         if ((sprite = GameCanvas.sprites[index]).kind == kind) {
            return sprite;
         }
      }

      return null;
   }
}
