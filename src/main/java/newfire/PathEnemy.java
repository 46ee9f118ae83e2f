/*
 * Map objects whose kind picks their behaviour each update: kind 0 steps through its animation and
 * sinks, kind 1 drifts left, and kinds 2 and 3 loop an animation whose frame sets their hit width.
 * Kind 4 is a platform that follows a row of pathTable once start is called, pushing the player
 * along and scrolling the camera. checkBounds runs first in every update. Kind-0 objects pass
 * their animation frame through static fields, so a newly spawned one resumes where the last one
 * stood in the same wave stage.
 */
package newfire;

import javax.microedition.lcdui.Graphics;

public class PathEnemy extends Sprite {

	public boolean pathActive;
	public int speed;
	public int segmentType;
	public int pathIndex;
	public byte segment;
	private static final byte KIND_WAVE = 0;
	private static final byte KIND_DRIFTER = 1;
	private static final byte KIND_ALT = 2;

	private static final byte actionTable[][] = { { 1, 0, 0 }, { 2, 1, 0 },
			{ 3, 2, 0 }, { 3, 3, 0 }, { 0, 4, 2 } };
	private static final byte animationIds[] = { 9, 26, 27, 28 };
	private static final byte variantIndexes[] = { 0, 0, 0, 1, 0 };
	private static final byte damages[] = { -35, -50, -35, -35, 0 };
	private static final byte widths[] = { 10, 20, 10, 10, 64 };
	private static final byte heights[] = { 70, 70, 20, 20, 50 };
	private static final byte popupKinds[] = { -1, -1, -1, -1, -1 };
	private final byte maxHits = 5;
	/**
	 * Each row is a list of triples (direction, x, y): 1 moves up to y, 2 right to x, 3 down to y
	 * and 4 left to x, and the other coordinate is ignored. Row 4 climbs to y 488, goes right to x
	 * 96, climbs to 289, goes left to 32 and climbs to 229.
	 */
	public static final int pathTable[][] = {
			{ 2, 1746, 190 },
			{ 1, 96, 366 },
			{ 1, 160, 586, 4, 96, 586, 1, 96, 447, 2, 160, 447, 1, 160, 366,
					4, 128, 366, 1, 128, 231, 2, 160, 231, 1, 160, 193 },
			{ 1, 32, 586, 2, 96, 586, 1, 96, 447, 4, 32, 447, 1, 32, 366, 2,
					64, 366, 1, 64, 231, 4, 32, 231, 1, 32, 193 },
			{ 1, 32, 488, 2, 96, 488, 1, 96, 289, 4, 32, 289, 1, 32, 229 },
			{ 1, 160, 642, 4, 96, 642, 1, 96, 450, 2, 160, 450, 1, 160, 229 },
			{ 4, 42, 356 }, { 2, 154, 194 }, { 1, 96, 838 }, { 1, 64, 573 },
			{ 1, 160, 573 } };

	/**
	 * Last frame of a kind-0 object in wave stage 0 or 1; being static, it carries over to the
	 * next one spawned in that stage.
	 */
	private static byte savedFrameStage0;
	private static byte savedFrameStage1;

	public PathEnemy(GameCanvas world) {
		speed = 3;
		segment = 0;
		this.world = world;
		renderer = GameCanvas.input;
	}

	public void spawn(byte type, int x, int y, int pathId) {
		kind = type;
		posX = x;
		posY = y;
		pathIndex = pathId;
		segment = 0;
		pathActive = false;
		active = 1;
		if (kind == 0) {
			if (GameCanvas.waveStage == 0) {
				frame = savedFrameStage0;
			} else if (GameCanvas.waveStage == 1) {
				frame = savedFrameStage1;
			} else {
				frame = 0;
			}
		}
		width = getWidth();
		height = getHeight();
	}

	public byte getDamage() {
		return damages[kind];
	}

	/**
	 * Deactivates only kinds whose third actionTable column is 1, and spawns a popup only for
	 * kinds whose popupKinds entry is not -1.
	 */
	public void die() {
		switch (actionTable[kind][2]) {
		case 1:
			active = 0;
			break;
		}
		if (popupKinds[kind] != -1) {
			world.spawnPopupAt(popupKinds[kind], posX, posY, 0, (byte) -1);
		}
	}

	public int getWidth() {
		return widths[kind];
	}

	public int getHeight() {
		return heights[kind];
	}

	public void checkBounds() {
		if (Input.layoutMode == 0) {
			if (posY > GameCanvas.cameraY + 128) {
				active = 0;
			}
		} else if (kind == KIND_WAVE) {
			if (posY > GameCanvas.cameraY + 128 + height) {
				active = 0;
			}
		} else if (posX < GameCanvas.cameraX) {
			active = 0;
		}
	}

	public boolean isAlive() {
		if (active != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Frame ids map to a width of 0, 34 or 64, and any other id keeps the previous width. A width
	 * of 0 makes hitTest fail for every px, since no point lies strictly between posX and posX.
	 */
	public void updateWidth() {
		switch (kind) {
		case KIND_ALT:
			switch (renderer.animations[animationIds[actionTable[kind][0]]][variantIndexes[actionTable[kind][1]]][frame]) {
			case 6:
			case 9:
				width = 0;
				break;
			case 7:
			case 10:
				width = 34;
				break;
			case 8:
			case 11:
				width = 64;
				break;
			}
			break;
		case 3:
			switch (renderer.animations[animationIds[actionTable[kind][0]]][variantIndexes[actionTable[kind][1]]][frame]) {
			case 2:
			case 5:
				width = 0;
				break;
			case 1:
			case 4:
				width = 34;
				break;
			case 0:
			case 3:
				width = 64;
				break;
			}
			break;
		}
	}

	private void stepAnimation() {
		switch (GameCanvas.waveStage) {
		case 0:
			savedFrameStage0 = frame;
			break;
		case 1:
			// Stage 1 saves the frame only while waveTimer is above 15.
			if (GameCanvas.waveTimer > 15)
				savedFrameStage1 = frame;
			break;
		}
		// A frame id of 2 holds the frame and sinks the object 10 pixels each update, so it keeps
		// falling until checkBounds retires it below the view.
		if (renderer.animations[animationIds[actionTable[kind][0]]][variantIndexes[actionTable[kind][1]]][frame] == 2) {
			posY += 10;
		} else {
			frame++;
		}
	}

	private void driftLeft() {
		posX -= 5;
		advanceFrame(renderer.animations[animationIds[actionTable[kind][0]]][variantIndexes[actionTable[kind][1]]].length);
	}

	public void start() {
		pathActive = true;
	}

	public boolean hitTest(int px, int py) {
		// With width 10 at posX 100, px 96 to 104 is accepted; vertically the range runs from 5
		// pixels above the top to 5 below the base.
		if (px > posX - (width >> 1) && px < posX + (width >> 1)) {
			if (py > posY - height - 5 && py < posY + 5) {
				return true;
			}
		}
		return false;
	}

	// Moves along the segments of pathTable[pathIndex], carrying the player
	// and scrolling the camera with it.
	private void followPath() {
		if (pathActive) {
			// segment counts triples, so a row of 15 values gives 5 segments; past the last one
			// the path stops and releases the player.
			if (segment < (pathTable[pathIndex].length) / 3) {
				// Reset to 3 on each update; only the up and left moves flip it to -3, and only
				// while still moving.
				speed = 3;
				segmentType = pathTable[pathIndex][segment * 3];
				Robot.carried = true;
				switch (segmentType) {
				case 1:
					if (posY > pathTable[pathIndex][segment * 3 + 2]) {
						speed = -3;
						posY += speed;
					} else {
						// Reaching the target moves on to the next triple, clears the last key and
						// releases the player for this update; carried is set again on the next
						// update while segments remain.
						segment++;
						GameCanvas.lastKeyCode = 0;
						Robot.carried = false;
					}
					if (posY - GameCanvas.cameraY < 160)
						GameCanvas.cameraY += speed;
					break;
				case 2:
					if (posX < pathTable[pathIndex][segment * 3 + 1]) {
						posX += speed;
					} else {
						GameCanvas.lastKeyCode = 0;
						segment++;
						Robot.carried = false;
					}
					if (128 + GameCanvas.cameraX - posX < 100)
						GameCanvas.cameraX += speed;
					break;
				case 3:
					if (posY < pathTable[pathIndex][segment * 3 + 2]) {
						posY += speed;
					} else {
						GameCanvas.lastKeyCode = 0;
						segment++;
						Robot.carried = false;
					}
					if (128 + GameCanvas.cameraY - posY < 120)
						GameCanvas.cameraY += speed;
					break;
				case 4:
					if (posX > pathTable[pathIndex][segment * 3 + 1]) {
						speed = -3;
						posX += speed;
					} else {
						GameCanvas.lastKeyCode = 0;
						segment++;
						Robot.carried = false;
					}
					if (posX - GameCanvas.cameraX < 100)
						GameCanvas.cameraX += speed;
					break;
				}
				GameCanvas.player.carrySpeedY = speed;
				GameCanvas.player.carrySpeedX = speed;
				// Keeps the player's position plus offset inside the platform's box (bottom-centre
				// anchor, width across, height up), with each edge shifted by speed to match this
				// update's motion.
				if (GameCanvas.player.posY + GameCanvas.player.offsetY - speed >= posY) {
					GameCanvas.player.posY = posY - GameCanvas.player.offsetY + speed;
				}
				if (GameCanvas.player.posX + GameCanvas.player.offsetX - speed <= posX
						- width / 2) {
					GameCanvas.player.posX = posX - width / 2 - GameCanvas.player.offsetX
							+ speed;
				}
				if (GameCanvas.player.posY + GameCanvas.player.offsetY - speed <= posY
						- height) {
					GameCanvas.player.posY = posY - height - GameCanvas.player.offsetY + speed;
				}
				if (GameCanvas.player.posX + GameCanvas.player.offsetX - speed >= posX
						+ width / 2) {
					GameCanvas.player.posX = posX + width / 2 - GameCanvas.player.offsetX
							+ speed;
				}
				// Clamps the 128-pixel view between 0 and the renderer's camera limits.
				if (GameCanvas.cameraX <= 0) {
					GameCanvas.cameraX = 0;
				} else if (GameCanvas.cameraX + 128 >= renderer.cameraLimitX) {
					GameCanvas.cameraX = renderer.cameraLimitX - 128;
				}
				if (GameCanvas.cameraY <= 0) {
					GameCanvas.cameraY = 0;
				} else if (GameCanvas.cameraY + 128 >= renderer.cameraLimitY) {
					GameCanvas.cameraY = renderer.cameraLimitY - 128;
				}
			} else {
				pathActive = false;
				Robot.carried = false;
			}
		}
	}

	public void update() {
		checkBounds();
		switch (kind) {
		case KIND_WAVE:
			stepAnimation();
			break;
		case KIND_DRIFTER:
			driftLeft();
			break;
		case 2:
		case 3:
			updateWidth();
			advanceFrame(renderer.animations[animationIds[actionTable[kind][0]]][variantIndexes[actionTable[kind][1]]].length);
			break;
		case 4:
			// The platform always draws frame 0.
			frame = 0;
			followPath();
			break;
		default:
			advanceFrame(renderer.animations[animationIds[actionTable[kind][0]]][variantIndexes[actionTable[kind][1]]].length);
			break;
		}
	}

	public void render(Graphics g) {
		draw(g,
				renderer.animations[animationIds[actionTable[kind][0]]][variantIndexes[actionTable[kind][1]]][frame],
				posX, posY, animationIds[actionTable[kind][0]]);
	}
}
