/*
 * Handles pickup sprites. setup places an item and sets width and height from the widths and
 * heights tables. prepare deactivates it past the camera and steps its animation, and collect
 * spawns a popup for kinds with a popup kind before deactivating it. draw renders the frame plus a
 * blinking Enter prompt for kinds 0 and 1, and isDone reports when active has dropped to 0 by
 * either path.
 */
package newfire;

import javax.microedition.lcdui.Graphics;

public class Item extends Sprite{
public byte amountIndex;
/**
 * Per kind: frameSets index, the amountIndex given on collect, and columns index.
 */
private static final byte[][] frameTable={{0,0,0},{1,1,0},{2,2,0},{2,3,1},{2,4,2},{2,5,3}};
private static final byte[] frameSets={17,18,20};
public static final byte[] columns={0,1,2,3};
private static final byte[] widths={34,44,19,19,19,16};
private static final byte[] heights={47,57,15,15,15,19};
/**
 * -1 means collect spawns nothing; kinds 2 to 5 spawn popup 1 with their amount from amounts.
 */
private static final byte[] popupKinds={-1,-1,1,1,1,1,1,1,1,1};
public static final short[] amounts={500,1000,30,30,60,60};
private int colorIndex;
private int blinkCounter;
private int[] colors={16711680,16776960,255,255,16711680,16776960};
public Item(GameCanvas world){
	this.world=world;
	renderer=GameCanvas.input;
}
public void setup(byte kind,int x,int y){
	this.kind=kind;
	posX=x;
	posY=y;
	active=1;
	frame=0;
	width=getWidth();
	height=getHeight();
}
public byte getWidth(){
	return widths[kind];
}
public byte getHeight(){
	return heights[kind];
}
public void collect(){
	amountIndex=frameTable[kind][1];
	if(popupKinds[kind]!=-1)world.spawnPopupAt(popupKinds[kind],posX,posY,amounts[kind],kind);
	active=0;
}
public void prepare(){
	checkOffscreen();
	advanceFrame(renderer.animations[frameSets[frameTable[kind][0]]][columns[frameTable[kind][2]]].length);
}
public void checkOffscreen(){
	// Deactivates once posY passes cameraY plus 128.
	if(posY>GameCanvas.cameraY+128)active=0;
}
public boolean isDone(){
	if(active==0)return true;
	return false;
}
/**
 * Four rows widening by one pixel on each side upward, making a small downward triangle with its
 * tip at (x, y).
 */
private void drawDot(Graphics graphics,int x,int y){
	graphics.drawLine(x,y,x,y);
	graphics.drawLine(x-1,y-1,x+1,y-1);
	graphics.drawLine(x-2,y-2,x+2,y-2);
	graphics.drawLine(x-3,y-3,x+3,y-3);
}
/**
 * blinkCounter alternates the text color each frame and wraps after 10; colorIndex cycles 0 to 2,
 * and the second dot adds 3 to use the upper half of colors. Anchor 17 is HCENTER plus TOP.
 */
public void drawPrompt(Graphics graphics){
	graphics.setClip(0,0,128,128);
	blinkCounter++;
	if(blinkCounter>10)blinkCounter=0;
	if(blinkCounter%2==0)graphics.setColor(16711680);else graphics.setColor(16776960);
	graphics.drawString("Enter",posX-GameCanvas.cameraX,posY-GameCanvas.cameraY-height-30,17);
	colorIndex=colorIndex<2?colorIndex+1:0;
	for(int i=0;i<2;i++){
		if(i==0)graphics.setColor(colors[colorIndex]);else graphics.setColor(colors[colorIndex+3]);
		drawDot(graphics,posX-GameCanvas.cameraX,posY-GameCanvas.cameraY-height-15+i*7+2);
	}
}
public void draw(Graphics graphics){
	draw(graphics,renderer.animations[frameSets[frameTable[kind][0]]][columns[frameTable[kind][2]]][frame],posX,posY,frameSets[frameTable[kind][0]]);
	if(kind==0||kind==1)drawPrompt(graphics);
}
}
