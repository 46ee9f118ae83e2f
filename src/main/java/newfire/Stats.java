/*
 * Shows a short-lived popup. setup resets it, and update either plays an animation once (mode 0)
 * or drifts for a few ticks (mode 1) before clearing active. render draws the matching sprite
 * frame or a blinking label with the amount. The label text comes from the static labelKind
 * shared by all instances, and other values leave the previous text.
 */
package newfire;

import javax.microedition.lcdui.Graphics;

public class Stats extends Sprite{
private final byte[]labelFrames={19,25};
private final byte[]columns={0,0,0,1,3};
private final byte[][]frameTable={{0,0},{0,0},{1,0},{0,0},{0,0}};
private final byte[]modes={0,1,0,0,0};
private final int[]colors={255,255,65280,65280,16711680,16711680,16711680,16711680,16711680,16711680};
private int driftStart;
private int amount;
private byte blinkCounter;
private byte age;
private byte colorIndex;
public static int labelKind;
public String label;
public Stats(GameCanvas world){
	label="";
	this.world=world;
	renderer=GameCanvas.input;
}
public void setup(byte kind,int posX,int posY,int amount,byte colorIndex){
	this.kind=kind;
	this.posX=posX;
	this.posY=posY;
	this.amount=amount;
	this.colorIndex=colorIndex;
	frame=0;active=1;
	blinkCounter=0;
	age=0;
	driftStart=-10;
}
public boolean isActive(){
	if(active!=0)return true;
	return false;
}
public void update(){
	switch(modes[kind]){
		case 0:stepFrame();break;
		case 1:drift();break;
	}
}
private void stepFrame(){
	frame++;
	// frame runs one past the last index because drawSprite draws frame-1 and skips 0, so each
	// frame of the animation shows once.
	if(frame>renderer.animations[labelFrames[frameTable[kind][0]]][columns[frameTable[kind][1]]].length){
		frame=0;
		active=0;
	}
}
private void drift(){
	if(blinkCounter<10)blinkCounter++;else blinkCounter=0;
	// Ages 0 to 10 each move posY by -10, 110 in all, then the popup deactivates.
	if(age++<=10)posY+=driftStart;else active=0;
}
public void render(Graphics graphics){
	switch(modes[kind]){
		case 0:drawSprite(graphics);break;
		case 1:drawLabel(graphics);break;
	}
}
private void drawSprite(Graphics graphics){
	if(frame!=0) draw(graphics,renderer.animations[labelFrames[frameTable[kind][0]]][columns[frameTable[kind][1]]][frame-1],posX,posY,labelFrames[frameTable[kind][0]]);
}
private void drawLabel(Graphics graphics){
	// Alternates between the chosen color and white every tick; colorIndex must be below 10.
	if(blinkCounter%2==0)graphics.setColor(colors[colorIndex]);else graphics.setColor(16777215);
	switch(labelKind){
		case 2: label="Exp";break;
		case 3: label="Power";break;
		case 4: label="Life";break;
		case 5: label="Score";break;
	}
	graphics.setClip(0,0,128,128);
	graphics.drawString(label+"+"+amount,posX-GameCanvas.cameraX,posY-GameCanvas.cameraY,20);
}
}
