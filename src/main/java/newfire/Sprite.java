package newfire;

import javax.microedition.lcdui.Graphics;

public class Sprite {

	public GameCanvas world;
	public Input renderer;
	public int posX;
	public int posY;
	public final byte layer = 1;
	public final byte rotation = 0;
	public int width;
	public int height;
	public final byte phase = 0;
	public byte frame = 0;
	public byte kind;
	public byte active;
	/**
	 * A shot or effect: fired by an enemy, and the direction it flies.
	 */
	public boolean hostile;
	public byte heading;
	public static byte levelValue;
	/**
	 * Shot and effect kinds: sheet, column, speed (0: an effect that plays once), damage.
	 */
	public static final byte[][] shots = { { 2, 0, 0, 0 }, { 3, 0, 8, 20 }, { 3, 1, 10, 25 }, { 3, 2, 6, 40 },
			{ 8, 0, 4, 20 }, { 8, 1, 5, 30 } };
	/**
	 * One step of each of the eight directions, clockwise from 0 (left): 2 is up, 4 right, 6 down.
	 */
	static final byte[] stepX = { -1, -1, 0, 1, 1, 1, 0, -1 };
	static final byte[] stepY = { 0, -1, -1, -1, 0, 1, 1, 1 };
	private final int[] box = new int[4];

	public Sprite() {
	}

	public Sprite(GameCanvas world) {
		this.world = world;
		renderer = GameCanvas.input;
	}

	public void spawn(boolean hostile, byte heading, int x, int y, byte kind) {
		this.hostile = hostile;
		this.heading = heading;
		this.kind = kind;
		posX = x;
		posY = y;
		frame = 0;
		active = 1;
		// as large as its first frame
		int first = renderer.animations[shots[kind][0]][shots[kind][1]][0] * 4;
		width = renderer.frameRects[shots[kind][0]][first + 2];
		height = renderer.frameRects[shots[kind][0]][first + 3];
	}

	public boolean isActive() {
		return active != 0;
	}

	/**
	 * An effect plays its frames once. A shot flies until it leaves the view or hits: an enemy's
	 * shot the player, the player's an enemy or else a turret.
	 */
	public void update() {
		byte[] frames = renderer.animations[shots[kind][0]][shots[kind][1]];
		if (shots[kind][2] == 0) {
			if (++frame >= frames.length) {
				active = 0;
			}
			return;
		}
		advanceFrame(frames.length);
		posX += stepX[heading] * shots[kind][2];
		posY += stepY[heading] * shots[kind][2];
		box[0] = posX - (width >> 1);
		box[1] = posY - height;
		box[2] = width;
		box[3] = height;
		if (!isNearScreen(posX - GameCanvas.cameraX, posY - GameCanvas.cameraY)) {
			active = 0;
		} else if (hostile) {
			Robot player = GameCanvas.findPlayerAt(box);
			if (player != null) {
				player.flashing = true;
				player.applyDamage(-shots[kind][3], true);
				active = 0;
			}
		} else {
			GameData enemy = world.findEnemyAt(box);
			Particle turret = enemy == null ? world.findTurretAt(box) : null;
			if (enemy != null) {
				enemy.applyDamage(-shots[kind][3], false);
				active = 0;
			} else if (turret != null) {
				turret.triggerEvent();
				active = 0;
			}
		}
	}

	public void draw(Graphics g) {
		draw(g, renderer.animations[shots[kind][0]][shots[kind][1]][frame], posX, posY, shots[kind][0]);
	}

	// box is {x, y, w, h}; the sprite is anchored at its bottom centre
	public boolean overlaps(int[] box, int scrollX, int scrollY) {
		int spriteLeft;
		int spriteRight;
		// Takes the smaller left edge of the box and the sprite; the sprite's left edge is posX
		// minus half its width, both shifted into screen space by the scroll.
		if (box[0] < this.posX - scrollX - (this.width >> 1)) {
			spriteLeft = box[0];
			spriteRight = this.posX - scrollX - (this.width >> 1) + this.width;
		} else {
			spriteLeft = this.posX - scrollX - (this.width >> 1);
			spriteRight = box[0] + box[2];
		}

		int spriteTop;
		int spriteBottom;
		if (box[1] < this.posY - scrollY - this.height) {
			spriteTop = box[1];
			spriteBottom = this.posY - scrollY;
		} else {
			spriteTop = this.posY - scrollY - this.height;
			spriteBottom = box[1] + box[3];
		}

		// Two spans overlap when their combined extent is shorter than the sum of their sizes;
		// equal means touching edges, which does not count.
		return spriteRight - spriteLeft < box[2] + this.width && spriteBottom - spriteTop < box[3] + this.height;
	}

	public boolean isOnScreen(int x, int y) {
		// The visible band depends on lastEnemyType; any value other than 0, 1 or 14 skips the test
		// and always reports on screen.
		if (this.world.lastEnemyType == 0 || this.world.lastEnemyType == 14) {
			if (x - this.width / 2 < -190 || x + this.width / 2 > 318
					|| y - this.height < -20 || y > 148) {
				return false;
			}
		} else if (this.world.lastEnemyType == 1) {
			if (x - this.width / 2 < -60 || x + this.width / 2 > 188
					|| y - this.height < -80 || y > 208) {
				return false;
			}
		}

		return true;
	}

	public boolean isNearScreen(int x, int y) {
		if (x - this.width / 2 < -30 || x + this.width / 2 > 158
				|| y - this.height < -30 || y > 158) {
			return false;
		}
		return true;
	}

	public void draw(Graphics g, int frame, int x, int y, int variant) {
		this.renderer.drawFrame(g, frame, x, y, variant);
	}

	/**
	 * Wraps to 0 once frame reaches totalFrames, so frame stays in 0..totalFrames-1.
	 */
	public void advanceFrame(int totalFrames) {
		frame++;
		if (frame >= totalFrames) {
			frame = 0;
		}
	}

}
