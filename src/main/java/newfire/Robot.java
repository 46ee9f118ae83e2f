/*
 * Player unit driven by key handlers and a per-frame update. Keys set facing, state and animation
 * id, and key 5 spends the power gauge on a special that depends on the weapon family. update()
 * animates the weapon slots and ticks the timers, then resolves contact with enemies and items. It
 * then keeps the unit inside the view and applies any platform carry. Picking up item kind 0 or 1
 * enters a vehicle sub-mode: enterSubMode packs the normal state into GameData.savedState and
 * exitSubMode unpacks it, and savedState being non-null is the sub-mode flag every method checks.
 * spawn must run before update, because it allocates the per-slot arrays.
 */
package newfire;

/**
 * Player-controlled unit; many of its static fields hold shared scroll and platform-carry state
 * across frames.
 */
public class Robot extends GameData {

    /**
     * Set from slotInfo column 2 by setMode, lowered by one each time animate spawns from a slot,
     * and saved and restored across sub-mode.
     */
    public short ammo;
    public final byte startFrame;
    public final byte endFrame;
    public byte attackMode;
    /**
     * tickBlink reads entries 1 to 12 over twelve ticks and ends the flash on the thirteenth;
     * entry 0 is never read, since the index is incremented before use.
     */
    static int[] blinkPattern = new int[]{0, 1, 0, 0, 0, 1, 1, 0, 1, 1, 0, 1, 0};
    int blinkIndex;
    int blinkValue;
    public boolean flashing;
    /**
     * Indexed by the spawn type: column 0 gives typeIndex, column 2 the stateSprite index, column
     * 3 the new kind and column 4 the stateColumn index.
     */
    private static byte[][] stateTable =
            {
            {0, 0, 0, 0, 0},
            {1, 0, 0, 0, 0},};
    /**
     * Guards loadType so a type's graphics load only on the first spawn of this instance.
     */
    public boolean loaded;
    /**
     * Counts consecutive steps for advanceStep and goes back to 0 when no key is held.
     */
    private byte stepCount;
    /**
     * level and mode snapshot Sprite.levelValue and the current frame when the second-family
     * special starts.
     */
    public byte level;
    public byte mode;
    public byte lives;
    /**
     * One array reused by getHitBox, so each call overwrites the box returned by the call before.
     */
    private int[] hitBox;
    public int offsetX;
    public int offsetY;
    static boolean scrolling = false;
    /**
     * Set by tryRetreat and cleared by tickIdle; while it is true, update skips animate and
     * ignores contact damage.
     */
    static boolean sleeping = false;
    static boolean carried;
    /**
     * Segment type and speeds copied from the path robot last touched, then applied by applyCarry.
     */
    static int carryType;
    static int carrySpeedX;
    static int carrySpeedY;
    static int savedX;
    /**
     * Holds the family tier read when a key-5 special starts; it is static, so it is shared by all
     * instances.
     */
    public static int savedTier = 0;
    public byte idleTimer;

    /**
     * The renderer is read from the static GameCanvas.input, so that must be set before a Robot is
     * built.
     */
    public Robot(GameCanvas world) {
        startFrame = 0;
        endFrame = 13;
        level = 0;
        mode = 0;
        lives = 0;
        hitBox = new int[4];
        idleTimer = 0;
        this.world = world;
        this.renderer = GameCanvas.input;
    }

    /**
     * kind first holds the raw type used to index stateTable and is then replaced by column 3, so
     * the lookups that follow use the parameter type. rowBase is direction times 5, so direction 4
     * gives row 20. The slot arrays take the length of slots, which must already be set.
     */
    public void spawn(int posX, int posY, byte type, byte attackMode, byte variant, byte direction) {
        this.posX = posX;
        this.posY = posY;
        this.kind = type;
        this.typeIndex = stateTable[this.kind][0];
        this.kind = stateTable[this.kind][3];

        if (!this.loaded) {
            this.baseFrame = typeBaseFrame[this.typeIndex];
            this.loadType(this.typeIndex);
            this.loaded = true;
        }

        this.actionId = GameData.stateSprite[stateTable[type][2]];
        this.attackMode = attackMode;
        this.direction = direction;
        this.frameDirection = direction;
        this.rowBase = (byte) (this.direction * 5);
        this.drawOffsetX = (byte) this.renderer.getOffsetX(GameData.stateColumn[stateTable[type][4]], this.rowBase);
        this.drawOffsetY = (byte) this.renderer.getOffsetY(GameData.stateColumn[stateTable[type][4]], this.rowBase);
        this.width = typeWidth[this.typeIndex];
        this.height = typeHeight[this.typeIndex];
        this.slotDelays = new byte[this.slots.length];
        this.slotCounters = new byte[this.slots.length];
        this.slotFrame = new byte[this.slots.length];
        this.subTimer = GameData.defaultWait;
        this.variant = variant;
        this.normalMode = true;
        this.frame = 0;
    }

    /**
     * Both the arrow key codes and the numeric keypad codes map to the same four
     * directions; code 0 means no key is held.
     */
    public void onKey(int keyCode) {
        // Directions use four of eight facings: 0 left, 2 up, 4 right and 6 down. With no key
        // held, the unit goes back to state 0 facing up, and the step count is cleared.
        switch (keyCode) {
            case GameCanvas.KEY_RIGHT:
            case '6':
                this.direction = 4;
                this.setState((byte) 1);
                this.advanceStep();
                break;
            case GameCanvas.KEY_LEFT:
            case '4':
                this.direction = 0;
                this.setState((byte) 1);
                this.advanceStep();
                break;
            case GameCanvas.KEY_DOWN:
            case '8':
                this.direction = 6;
                this.setState((byte) 1);
                this.advanceStep();
                break;
            case GameCanvas.KEY_UP:
            case '2':
                this.direction = 2;
                this.setState((byte) 1);
                this.advanceStep();
                break;
            case 0:
                this.setState((byte) 0);
                this.direction = 2;
                this.stepCount = 0;
                this.actionId = 5;
        }
        // Clearing normalMode stops onKeyEvent from resyncing frameDirection and rowBase on later
        // presses.
        this.normalMode = false;
        this.advanceFrame(this.direction);
    }

    /**
     * On any stage type other than 1, the first two steps keep actionId 5 and the third step and
     * later switch it to 7.
     */
    public void advanceStep() {
        if (Input.levelTypes[GameCanvas.levelId] != 1) {
            ++this.stepCount;

            if (this.stepCount > 2) {
                this.actionId = 7;
            } else {
                this.actionId = 5;
            }
        }
    }

    /**
     * Unlike onKey, this sets starSpeed and only resyncs frameDirection and rowBase while
     * normalMode is true.
     */
    public void onKeyEvent(int keyCode) {
        // Each arrow passes its facing code both to advanceFrame and to the world's starSpeed.
        switch (keyCode) {
            case GameCanvas.KEY_RIGHT:
            case '6': //right
                this.advanceFrame((byte) 4);
                this.world.starSpeed = 4;
                this.setState((byte) 1);
                if (this.normalMode) {
                    this.frameDirection = this.direction;
                    this.rowBase = (byte) (this.direction * 5);
                }
                this.advanceStep();
                break;
            case GameCanvas.KEY_LEFT:
            case '4': //left
                this.advanceFrame((byte) 0);
                this.world.starSpeed = 0;
                this.setState((byte) 1);
                if (this.normalMode) {
                    this.frameDirection = this.direction;
                    this.rowBase = (byte) (this.direction * 5);
                }
                this.advanceStep();
                break;
            case GameCanvas.KEY_DOWN:
            case '8': //down
                this.advanceFrame((byte) 6);
                this.world.starSpeed = 6;
                this.setState((byte) 1);
                if (this.normalMode) {
                    this.frameDirection = this.direction;
                    this.rowBase = (byte) (this.direction * 5);
                }
                this.advanceStep();
                break;
            case GameCanvas.KEY_UP:
            case '2': //up
                this.advanceFrame((byte) 2);
                this.world.starSpeed = 2;
                this.setState((byte) 1);
                if (this.normalMode) {
                    this.frameDirection = this.direction;
                    this.rowBase = (byte) (this.direction * 5);
                }
                this.advanceStep();
                break;
            case 0:
                this.setState((byte) 0);
                this.stepCount = 0;
                this.actionId = 5;
                break;
            case '0':
                // The banner restarts from phase 0 at x 0 on each press.
                this.world.bannerPhase = 0;
                this.world.bannerX = 0;
                this.world.showBanner = true;
                // Each press of key 0 toggles normalMode, and lastKeyCode is cleared so the press
                // is not repeated.
                this.normalMode = !this.normalMode;
                GameCanvas.lastKeyCode = 0;
                break;
            case '5':
                // Key 5 only acts on screen state 0, and needs a full power gauge (36), which it
                // spends.
                if (GameCanvas.screenState == GameCanvas.SCREEN_GAME) {
                    // Weapon modes 0 to 2, 3 to 5 and 6 to 8 form three families, and each family
                    // has its own special.
                    switch (GameData.weaponMode) {
                        case 0:
                        case 1:
                        case 2:
                            if (GameCanvas.powerGauge >= 36) {
                                // The first family reads familyTiers[0] and switches to mode 22.
                                this.savedTier = this.world.familyTiers[0];
                                this.world.modeLocked = true;
                                this.setMode((byte) 22);
                                GameCanvas.powerGauge = 0;
                            }
                            break;
                        case 3:
                        case 4:
                        case 5:
                            if (GameCanvas.powerGauge >= 36) {
                                this.savedTier = this.world.familyTiers[1];
                                // The specialActive flag makes this branch run once per special,
                                // even if the gauge fills again.
                                if (!this.world.specialActive) {
                                    this.mode = this.frame;
                                    this.level = Sprite.levelValue;
                                    this.world.specialActive = true;
                                    this.world.modeLocked = true;
                                    this.setMode((byte) 9);
                                    GameCanvas.powerGauge = 0;
                                }
                            }
                            break;
                        case 6:
                        case 7:
                        case 8:
                            // The third family shows the marker and sets hold for 90 ticks.
                            // Because tickFlash compares before it decrements, hold stays on for
                            // 92 updates, and a second press can't restart it while the marker
                            // shows.
                            if ((GameCanvas.powerGauge >= 36) && !this.world.showMarker) {
                                this.world.showMarker = true;
                                this.hold = true;
                                this.holdTimer = 90;
                                GameCanvas.powerGauge = 0;
                            }
                            break;
                    }
                    // lastKeyCode is cleared even when the gauge was not full, so key 5 acts once
                    // per press.
                    GameCanvas.lastKeyCode = 0;
                }
                break;
            default:
                // On stage type 1, any unmapped key stops the unit.
                if (Input.levelTypes[GameCanvas.levelId] == 1) {
                    this.setState((byte) 0);
                }
        }
    }

    /**
     * Updates every slot and the ammo only when not in sub-mode; in sub-mode only weaponMode
     * changes.
     */
    public void setMode(byte mode) {
        GameData.weaponMode = mode;

        if (GameData.savedState == null) {
            for (int i = 0; i < this.slots.length; ++i) {
                this.slots[i] = mode;
                this.ammo = (short) GameData.slotInfo[this.slots[i]][2];
            }

            return;
        }
    }

    /**
     * posY is the bottom edge and posX the horizontal centre. For example, posX 100, boxOffsetX 0
     * and width 16 give a left edge of 92.
     */
    private int[] getHitBox() {
        this.hitBox[0] = this.posX + this.boxOffsetX - this.width / 2;
        this.hitBox[1] = this.posY + this.boxOffsetY - this.height;
        this.hitBox[2] = this.width;
        this.hitBox[3] = this.height;
        return this.hitBox;
    }

    /**
     * Only one facing is skipped per call, so if several facings are missing the fix takes several
     * frames. The frame count of the chosen animation goes to advanceFrame.
     */
    public void updateFrame() {
        // For variant 1, a -1 entry marks a missing facing, so frameDirection moves to the next of
        // the eight facings, wrapping 7 to 0.
        if (animFrames[this.typeIndex][1] != null && this.variant == 1 && animFrames[this.typeIndex][1][this.frameDirection] == -1) {
            this.frameDirection = ++this.frameDirection > 7 ? (byte) 0 : this.frameDirection;
        }

        this.advanceFrame(this.renderer.animations[typeSheet[this.typeIndex]][GameData.animFrames[this.typeIndex][this.variant][this.frameDirection]].length);
    }

    /**
     * Order per frame: animate, frame advance, timers, collisions, terrain checks, then the
     * platform carry from applyCarry.
     */
    public void update() {
        // updated has just been set to true, so only sleeping decides whether animate runs.
        this.updated = true;

        if (this.updated && !sleeping) {
            this.animate();
        }

        this.updateFrame();

        if (this.hold) {
            this.tickFlash();
        }

        if (sleeping) {
            this.tickIdle();
        }

        // A vehicle's time runs out tick by tick, and then the robot leaves it.
        if (GameData.savedState != null && --this.subTimer <= 0) {
            this.tryRetreat();
        }

        if (GameData.savedState == null) {
            PathEnemy enemy;

            // An enemy that touches the unit always dies. Damage applies only when the unit is not
            // sleeping and not holding, and kinds 0 to 3 also start a flash.
            if ((enemy = this.world.findRobotAt(this.getHitBox())) != null) {
                enemy.die();
                if (!sleeping && !this.hold) {
                    if (enemy.kind <= 3) {
                        this.flashing = true;
                    }

                    this.applyDamage(enemy.getDamage(), true);
                }
            }

            Item item;

            // Item kinds: 0 and 1 enter sub-mode with the kind as attackMode, and the position is
            // then snapped to the item. Kind 2 adds experience for the current family, 3 fills the
            // power gauge, 4 calls applyDamage with the amount and 5 adds a bonus.
            if ((item = this.world.findItemAt(this.getHitBox())) != null) {
                item.collect();
                Stats.labelKind = item.kind;

                switch (item.kind) {
                    case 0:
                    case 1:
                        this.enterSubMode((byte) 0, item.kind);
                        this.posX = item.posX;
                        this.posY = item.posY;
                        this.updated = true;
                        break;
                    case 2:
                        switch (GameData.weaponMode) {
                            case 0:
                            case 1:
                            case 2:
                                GameCanvas.experience0 += Item.amounts[item.amountIndex];
                                break;
                            case 3:
                            case 4:
                            case 5:
                                GameCanvas.experience1 += Item.amounts[item.amountIndex];
                                break;
                            case 6:
                            case 7:
                            case 8:
                                GameCanvas.experience2 += Item.amounts[item.amountIndex];
                                break;
                        }
                        break;
                    default:
                        break;
                    case 3:
                        GameCanvas.powerGauge += Item.amounts[item.amountIndex];
                        break;
                    case 4:
                        this.applyDamage(Item.amounts[item.amountIndex], true);
                        break;
                    case 5:
                        this.addBonus(Item.amounts[item.amountIndex]);
                }
            }
        }
        else {
            // In sub-mode the unit hits what it touches: attack mode 0 passes -100 to applyDamage
            // and mode 1 passes -1.
            GameData target;

            if ((target = this.world.findEnemyAt(this.getHitBox())) != null) {
                switch (this.attackMode) {
                    case 0:
                        target.applyDamage(-100, false);
                        break;
                    case 1:
                        target.applyDamage(-1, false);
                }
            }
        }
        // On stage type 1, a held Up bounces the unit out of the teleport area and Down or Left
        // bounce it out of the safe zone.
        if (Input.levelTypes[GameCanvas.levelId] == 1) {
            if (GameCanvas.lastKeyCode == GameCanvas.KEY_UP) {
                if (this.inTeleportArea(this.posX + this.boxOffsetX, this.posY + this.boxOffsetY)) {
                    this.restorePosition();
                }
            } else if (GameCanvas.lastKeyCode == GameCanvas.KEY_DOWN || GameCanvas.lastKeyCode == GameCanvas.KEY_LEFT) {
                if (this.inSafeZone(this.posX + this.boxOffsetX, this.posY + this.boxOffsetY)) {
                    this.restorePosition();
                }
            }
        } else if (this.isInView(this.posX + this.boxOffsetX, this.posY + this.boxOffsetY)) {
            PathEnemy enemy;
            // Touching a path robot starts it and copies its segment type and speed so that
            // applyCarry can carry the unit along.
            // While it carries the unit, the unit cannot step off it.
            if ((enemy = this.world.findRobotOfTypeAt(this.posX + this.boxOffsetX - this.offsetX, this.posY + this.boxOffsetY - this.offsetY)) != null) {
                enemy.start();
                carryType = enemy.segmentType;
                carrySpeedX = enemy.speed;
                carrySpeedY = enemy.speed;
                savedX = enemy.posX;
                if (carried) {
                    this.restorePosition();
                }
            } else if (this.renderer.isGroundTile(this.posX + this.boxOffsetX >> 5, this.posY + this.boxOffsetY - 10 >> 5)) {
                carried = false;
                carrySpeedY = 0;
                carrySpeedX = 0;

                if (GameData.savedState == null) {
                    if (this.world.findTurretAt(this.getHitBox()) == null && !sleeping) {
                        this.restorePosition();
                    }
                } else {
                    this.restorePosition();
                }
            }
        } else if (this.isInView(this.fromX + this.boxOffsetX, this.fromY + this.boxOffsetY)) {
            // A step from in view to out of view is taken back, so the robot cannot leave the screen.
            this.restorePosition();
        }
        // The carry runs after every check, so a push back this frame is followed by the
        // platform's movement.
        this.applyCarry();
    }

    /**
     * Segment types 1 and 3 move along y, and 2 and 4 along x; when not carried, the carried
     * speeds are cleared.
     */
    void applyCarry() {
        if (carried) {
            switch (carryType) {
                case 1:
                    this.posY += carrySpeedY;
                    break;
                case 2:
                    this.posX += carrySpeedX;
                    break;
                case 3:
                    this.posY += carrySpeedY;
                    break;
                case 4:
                    this.posX += carrySpeedX;
            }
        } else {
            carrySpeedX = 0;
            carrySpeedY = 0;
        }
    }

    /**
     * For each slot, the animation comes from slotInfo[slotType][facing*2+1] through animTable.
     * With frame durations {2,3}, frame 0 counts 0, 1, 2 and spawns on the fourth call. The last
     * frame counts to 3 and advances without spawning, and the next call wraps to frame 0. Each
     * spawn spends one ammo and lets the world check whether the special has ended.
     */
    public void animate() {
        for (byte slot = 0; slot < this.slots.length; ++slot) {
            byte slotType = this.slots[slot];

            if (this.slotFrame[slot] >= GameData.frameDurations[GameData.animTable[GameData.slotInfo[slotType][(this.facing << 1) + 1]][1]].length) {
                this.slotCounters[slot] = 0;
                this.slotFrame[slot] = 0;
            }

            if (this.slotCounters[slot] < GameData.frameDurations[GameData.animTable[GameData.slotInfo[slotType][(this.facing << 1) + 1]][1]][this.slotFrame[slot]]) {
                ++this.slotCounters[slot];
            } else {
                if (this.slotFrame[slot] < GameData.frameDurations[GameData.animTable[GameData.slotInfo[slotType][(this.facing << 1) + 1]][1]].length - 1) {
                    --this.ammo;
                    this.spawnSlot(this.typeIndex, slot, GameData.slotInfo[slotType][1], 0);
                    this.world.checkSpecialEnd();
                }

                this.slotCounters[slot] = 0;
                ++this.slotFrame[slot];
            }
        }
    }

    /**
     * The timer is compared before it is decremented, so a value of n keeps hold on for n+2 calls.
     * It then reloads to 20 for the next hold.
     */
    public void tickFlash() {
        if (this.holdTimer-- < 0) {
            this.hold = false;
            this.holdTimer = 20;
        }
    }

    /**
     * Restores the type's base frame, puts the state back from variant and switches to weapon mode
     * 0.
     */
    public void reset() {
        this.baseFrame = typeBaseFrame[this.typeIndex];
        this.setState(this.variant);
        this.setMode((byte) 0);
    }

    /**
     * Because the timer is compared before it is incremented, the unit wakes on the 17th call. It
     * then resets, starts a flash and clears sleeping.
     */
    public void tickIdle() {
        if (this.idleTimer++ > 15) {
            this.idleTimer = 0;
            this.reset();
            this.flashing = true;
            sleeping = false;
            return;
        }
    }

    /**
     * While time remains, the unit sleeps. With none left, it leaves the vehicle in sub-mode, or
     * it takes state 3 outside sub-mode.
     */
    public void tryRetreat() {
        if (this.subTimer > 0) {
            sleeping = true;
        } else {
            if (GameData.savedState != null) {
                this.exitSubMode();
            } else {
                this.setState((byte) 3);
            }
        }
    }

    /**
     * blinkValue drives the flicker, and it is 0 again once the pattern ends.
     */
    public void tickBlink() {
        if (this.flashing) {
            if (this.blinkIndex++ < blinkPattern.length - 1) {
                this.blinkValue = blinkPattern[this.blinkIndex];
            } else {
                this.flashing = false;
                this.blinkIndex = 0;
                this.blinkValue = 0;
            }
        }
    }

    /**
     * Slot layout of savedState: 0 baseFrame, 1 defaultWait, 2 first slot, 3 typeIndex, 4
     * savedIndex, 5 direction, 6 rowBase, 7 levelRow entry, 8 weaponMode and 9 ammo. savedState is
     * filled before setMode is called, so setMode only changes weaponMode and leaves slots and
     * ammo for the table values below.
     */
    public void enterSubMode(byte type, byte attackMode) {
        GameData.savedState = new int[10];
        GameData.savedState[0] = this.baseFrame;
        GameData.savedState[1] = GameData.defaultWait;
        GameData.savedState[2] = this.slots[0];
        GameData.savedState[3] = this.typeIndex;
        GameData.savedState[4] = this.savedIndex;
        GameData.savedState[5] = this.direction;
        GameData.savedState[6] = this.rowBase;
        GameData.savedState[7] = GameData.levelRow[type];
        GameData.savedState[8] = GameData.weaponMode;
        GameData.savedState[9] = this.ammo;
        this.setMode((byte) 0);
        this.frame = 0;
        this.attackMode = attackMode;
        this.typeIndex = subModeTable[type][this.attackMode][0];
        this.baseFrame = typeBaseFrame[this.typeIndex];
        this.slots[0] = subModeTable[type][this.attackMode][2];
        this.subTimer = subModeTable[type][this.attackMode][9];
        this.rowBase = subModeTable[type][this.attackMode][8];
        // The direction is taken back from the row, so row 20 gives direction 4.
        this.direction = (byte) (this.rowBase / 5);
        this.width = typeWidth[this.typeIndex];
        this.height = typeHeight[this.typeIndex];
        // update overwrites posX and posY with the item's position right after this call.
        this.posX = this.drawOffsetX = (byte) this.renderer.getOffsetX(GameData.subModeTable[type][this.attackMode][5], this.rowBase);
        this.drawOffsetY = (byte) this.renderer.getOffsetY(GameData.subModeTable[type][this.attackMode][5], this.rowBase);
        this.normalMode = true;
    }

    /**
     * setMode runs while savedState is still set, so it only restores weaponMode, and slot 0 and
     * ammo are restored by hand. Clearing savedState last is what ends sub-mode for update and
     * setMode. The direction of 2 is overwritten by the saved one, while frameDirection stays at
     * 2.
     */
    public void exitSubMode() {
        this.world.spawnPopupAt((byte) 4, this.posX, this.posY, 0, (byte) -1);
        this.normalMode = true;
        this.typeIndex = (byte) GameData.savedState[3];
        this.setMode((byte) GameData.savedState[8]);
        this.ammo = (short) GameData.savedState[9];
        this.direction = 2;
        this.frameDirection = 2;
        this.frame = 0;
        this.baseFrame = GameData.savedState[0];
        this.subTimer = (byte) GameData.savedState[1];
        this.slots[0] = (byte) GameData.savedState[2];
        this.slotFrame[0] = 0;
        this.savedIndex = (byte) GameData.savedState[4];
        this.direction = (byte) GameData.savedState[5];
        this.rowBase = (byte) GameData.savedState[6];
        this.width = typeWidth[this.typeIndex];
        this.height = typeHeight[this.typeIndex];
        GameData.savedState = null;
        this.drawOffsetY = 0;
        this.drawOffsetX = 0;
    }

    /**
     * The view is 128 px square.
     */
    public boolean isInView(int x, int y) {
        return x - (this.width >> 1) >= GameCanvas.cameraX
                && x + (this.width >> 1) <= GameCanvas.cameraX + 128
                && y - this.height * 3 / 2 >= GameCanvas.cameraY
                && y <= GameCanvas.cameraY + 128;
    }

    /**
     * The area lies 45 to 100 px across and 60 to 105 px down from the camera. Only the bottom y
     * is tested against it.
     */
    public boolean inTeleportArea(int x, int y) {
        return x - (this.width >> 1) >= GameCanvas.cameraX + 45
                && x + (this.width >> 1) <= GameCanvas.cameraX + 100
                && y >= GameCanvas.cameraY + 60
                && y <= GameCanvas.cameraY + 105;

    }

    /**
     * The zone is a band 100 to 130 px below the camera, reaching 2 px past the 128 px view. The
     * box top must also clear 100.
     */
    public boolean inSafeZone(int x, int y) {
        return x - (this.width >> 1) >= GameCanvas.cameraX + 5
                && x + (this.width >> 1) <= GameCanvas.cameraX + 120
                && y - this.height * 3 / 2 >= GameCanvas.cameraY + 100
                && y <= GameCanvas.cameraY + 130;
    }
}
