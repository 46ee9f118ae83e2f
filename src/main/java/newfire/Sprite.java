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
		// The visible band depends on cursorIndex; any value other than 0, 1 or 14 skips the test
		// and always reports on screen.
		if (this.world.cursorIndex == 0 || this.world.cursorIndex == 14) {
			if (x - this.width / 2 < -190 || x + this.width / 2 > 318
					|| y - this.height < -20 || y > 148) {
				return false;
			}
		} else if (this.world.cursorIndex == 1) {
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
