/*
 * Shows short effects and shootable targets from table-indexed animations. spawn places one and
 * sizes it from widths and heights. update either plays kind 0 once and retires it, or loops other
 * kinds while checkBounds retires them behind the camera. When a player's shot hits one, it
 * reaches triggerEvent, which retires kinds other than 0 and spawns their popup at the same spot.
 */
package newfire;

import javax.microedition.lcdui.Graphics;

/**
 * Short-lived animated effect that deactivates when its animation ends or it
 * leaves the view.
 */
public class Particle extends Sprite {

	public int lifetime = 1000;
	public byte extraY;
	/**
	 * Each row picks a variantIds index and a frameGroups index. For kind 1 these give
	 * variantIds[1] = 22 and frameGroups[1] = 0, so its frames are renderer.animations[22][0],
	 * sized 127 by 86.
	 */
	public static final byte frameTable[][] = { { 0, 0 }, { 1, 1 }, { 2, 2 },
			{ 3, 3 }, { 4, 4 } };
	public static final byte frameGroups[] = { 0, 0, 0, 0, 0 };
	public static final byte variantIds[] = { 11, 22, 21, 23, 24 };
	public static final byte widths[] = { 64, 127, 64, 64, 64 };
	public static final byte heights[] = { 48, 86, 64, 64, 64 };
	public static final byte popupKinds[] = { 0, 0, 0, 0, 0 };

	public Particle(GameCanvas world) {
		this.world = world;
		renderer = GameCanvas.input;
	}

	public byte getWidth() {
		return widths[kind];
	}

	public byte getHeight() {
		return heights[kind];
	}

	public void spawn(int x, int y, byte type) {
		kind = type;
		posX = x;
		posY = y;
		frame = 0;
		active = 1;
		width = getWidth();
		height = getHeight();
		lifetime = 1000;
	}

	/**
	 * Kind 0 ignores hits and stays active.
	 */
	public void triggerEvent() {
		if (kind == 0)
			return;
		active = 0;
		world.spawnPopupAt(popupKinds[kind], posX, posY, 0, (byte) -1);
	}

	public void checkBounds() {
		// In scroll mode 1 a particle dies once it falls behind cameraX; otherwise once its top
		// edge is below cameraY plus the 128-pixel view.
		if (Input.layoutMode == 1) {
			if (posX < GameCanvas.cameraX) {
				active = 0;
			}
		} else if (posY - height > GameCanvas.cameraY + 128) {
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
	 * Coordinates are screen-relative, and the band reaches 60 pixels past each side of the
	 * 128-pixel view, wider than the 30-pixel margin in Sprite.
	 */
	public boolean isNearScreen(int x, int y) {
		if (x - width / 2 < -60 || x + width / 2 > 188 || y < -60
				|| y - height > 188) {
			return false;
		}
		return true;
	}

	public void update() {
		if (kind == 0) {
			if (frame < renderer.animations[variantIds[frameTable[kind][0]]][frameGroups[frameTable[kind][1]]].length - 1) {
				frame++;
			} else {
				active = 0;
			}
		} else {
			checkBounds();

			advanceFrame(renderer.animations[variantIds[frameTable[kind][0]]][frameGroups[frameTable[kind][1]]].length);
		}
	}

	public void render(Graphics g) {
		draw(g,
				renderer.animations[variantIds[frameTable[kind][0]]][frameGroups[frameTable[kind][1]]][frame],
				posX, posY, variantIds[frameTable[kind][0]]);
	}
}
