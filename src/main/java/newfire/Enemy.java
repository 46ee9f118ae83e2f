/*
 * Runs one hostile sprite each frame. setup fills its stats from per-type tables, and tick then
 * either scans hit regions (types below 5) or flips an attack toggle on a cooldown. tick next
 * advances the animation frame and dispatches on mode: mode 1 walks a path, and mode 2 plays
 * stepped slot sequences or advances an attack. When an animation ends, kinds above 5 call
 * actOnMode, which picks the next mode from trigger. Sequence progress lives in static fields
 * shared by every instance, so setting up any type below 5 resets it for all of them.
 */
package newfire;

public class Enemy extends GameData{
private static final byte[] squareSizes={40,40,40,40,40,40,40,40,40,40,40,40,40,40,40,40,40,40,40};
private static final int[] delays = { 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 50, 50, 50, 50, 50, 50, 50, 50, 50 };
public byte type;
/**
 * Indexed by type; each row holds animation, kind, weapon mode and offsetTable index, in the
 * order setup reads them.
 */
private static final byte[][] typeTable ={{1,1,10,0},{2,2,10,0},{3,3,11,0},{4,4,10,0},{2,5,13,0},{5,6,25,0},{6,7,22,0},{7,8,23,0},{8,9,14,0},
{9,10,27,0},{10,11,22,0},{11,12,23,0},{12,13,26,0},{13,14,22,0},{1,15,10,0},{7,16,24,0},{10,17,23,0},{13,18,24,0}};
/**
 * Indexed by kind; tick flips toggle once cooldownCounter reaches this value, so 5 gives a flip
 * every sixth tick and 0 a flip on every tick.
 */
private static final byte[] cooldowns={5,5,5,5,5,5,5,5,5,0,5,5,5,5,5,5,5,5,5};
private byte cooldownCounter;
private boolean toggle;
byte state;
private Particle cursor;
private Robot hit;
private int slot;
private int bank;
private boolean[] inRegion;
/**
 * Rows are indexed by a type below 5; each group of four values is x, y, width and height of one
 * region, which hitTest compares with posX and posY.
 */
public static final int[][] hitRects={{80,40,30,120,96,150,60,200},{57,95,48,20,27,120,57,20,135,120,30,20},
{70,80,60,25,35,120,60,10,221,120,60,10},{140,85,60,20,70,115,40,20,20,65,30,20},{80,55,30,20,10,90,40,20,130,90,30,20}};
/**
 * Row of pattern and sequences to play; scanRegions sets it to the region index plus the region
 * count of earlier rows (offsets 0, 2, 5, 8, 11), so it ranges 0 to 13.
 */
private int hitIndex;
/**
 * 0 normally and 1 once hp drops below 30% of lifeMax; it selects the outer table of pattern and
 * sequences.
 */
public static int phase=0;
private int lifeMax;
/**
 * Outer index is phase and middle index is hitIndex; runSequence reads an entry only at a step
 * start and jumps past the rest of the step, so the entries inside a step are never read.
 */
private static short[][][] pattern={{{1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,226,0,2,0},{180,0,0,0,4,1,1,1,4,1,1,1,
4,1,1,1,4,1,1,1},{1,1,1,1,1,1,258,0,2,0,2,0},{226,0,2,0,2,0,2,0},{226,0,2,0,2,0,2,0},{2,0,2,0,2,0,289,1,1},
{196,0,2,0,2,0,289,1,1},{196,0,2,0,2,0,289,1,1},{1,1,1,1,1,306,0,2,0,2,0},{177,1,1,1,1,306,0,2,0,2,0},{177,1,1,1,
1,306,0,2,0,2,0},{2,0,2,0,2,0,2,0,2,0,338,0,2,0,2,0},{209,209,209,209,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,},{209,209,209,209,1,1,
1,1,1,1,1,1,1,1,1,1,1,1,1,1,}},{{1,1,1,1,1,1,1,1,1,1,1,1,1,242,0,2,0},{196,0,0,0,4,1,1,1,4,1,1,1},{1,1,1,1,1,1,274,
0,2,0,2,0},{178,1,1,1,1,1,1,1,1,1,1,1},{178,1,1,1,4,1,1,1,4,1,1,1},{226,0,2,0,2,0,289,1,1},{226,
0,2,0,2,0,289,1,1},{226,0,2,0,2,0,289,1,1},{321,321,321,321,321,306,0,2,0,2,0},{321,321,321,321,321,306,0,2,0,2,0},{321,321,
321,321,321,306,0,2,0,2,0},{290,0,2,0,2,0,2,0,2,0,354,0,2,0,2,0},{257,257,257,257,1,1,1,1,1,1,1,1,
1,1,1,1,1,1,1,1},{257,257,257,257,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1}}};
/**
 * Parallel to pattern; each value is a slots index plus one, which runSequence subtracts to get
 * sequenceIndex.
 */
private static byte[][][] sequences={{{1,2,3,4,1,2,3,4,1,2,3,4,1, 2, 3, 4, 2, 3, 2, 3,},
	{1,2,3,4,1,2,3,4,1,2,3,4,1, 2, 3, 4,1,2,3,4,},{3,4,3,4,3,4,1, 2, 1, 2, 1, 2,},{1,2,1,2,1,2,1, 2,},{3,4,3,4,3,4,3, 4,},
	{1,2,1,2,1,2,3,3,3,},{1,2,1,2,1,2,3,3,3,},{1,2,1,2,1,2,3,3,3,},{3,3,3,3,3,1,2,1,2,1,2,},{3,3,3,3,3,1,2,1,2,1,2,},
	{3,3,3,3,3,1,2,1,2,1,2,},{3,4,3,4,3,4,3,4,3,4,1, 2, 1, 2, 1, 2 },
	{1,2,3,4,1,2,3,4,1,2,3,4,1, 2, 3, 4, 1, 2, 3, 4, },{1, 2,3,4,1,2,3,4,1,2,3,4,1,2,3,4,1,2,3,4}},
	{{1,2,3,4,3,2,1,2,3,4,3,2,1, 1, 4, 1, 4, },{1,2,3,4,1,2,3,4,1,2,3,4,},{3,4,3,4,3,4,1, 2, 1, 2, 1, 2,},{1,2,4,3,1,
	2,4,3,1,2,4,3,},{1,2,3,4,1,2,3,4,1,2,3,4,},{1,2,1,2,1,2,3,3,3,},{1,2,1,2,1,2,3,3,3,},{1,2,1,2,1,2,3,3,3,},{3,3,3,3,3,1,2,1,2,1,2,},
	{3,3,3,3,3,1,2,1,2,1,2,},{3,3,3,3,3,1,2,1,2,1,2,},{3,4,
	3,4,3,4,3,4,3,4,1,2,1, 2, 1, 2,},{1,2,3,4,1,2,3,4,1, 2, 3, 4,1,2,3,4,1, 2, 3, 4,},
	{1,2,3,4,1,2,3,4,1,2,3,4,1,2,3,4,1,2,3,4,}}};
public static byte sequenceIndex;
public static int stepIndex,stepCount;
/**
 * runSequence clears this once a row is exhausted; scanRegions then restarts the row and marks the
 * region, so a sequence plays once per entry into a region.
 */
static boolean ready=true;
/**
 * Reused by hitSquare on every call, so a returned array changes on the next call.
 */
private int[] squareBuffer=new int[4];
public Enemy(GameCanvas world){
	variant= 3;
	this.world=world;
	renderer=GameCanvas.input;
}
/**
 * Must run before tick, because it allocates the slot arrays that runSequence indexes and sets the
 * animation and kind used as table indexes. delay is facing times five (facing 3 gives 15) and is
 * passed with an offsetTable row to the renderer to get rangeX and rangeY.
 */
public void setup(byte type, int posX, int posY, byte pathSet, byte facing, byte trigger){
	this.type=type;
	typeIndex=typeTable[this.type][0];
	kind=typeTable[this.type][1];
	health=maxValues[typeIndex];
	lifeMax=health;
	speed=speedTable[typeTable[this.type][1]];
	this.posX=posX;
	this.posY=posY;
	this.pathSet=pathSet;
	setWeapon(typeTable[this.type][2]);
	width=typeWidth[typeIndex];
	height=typeHeight[typeIndex];
	slotFrame=new byte[slots.length];
	slotTick=new byte[slots.length];
	slotStep=new byte[slots.length];
	this.direction=facing;
	frameDirection=facing;
	flag=true;
	rowBase=(byte)(this.direction*5);
	int[]arg=offsetTable[typeTable[this.type][3]];
	drawOffsetX=(byte)renderer.offsetX(arg,rowBase);
	drawOffsetY=(byte)renderer.offsetY(arg,rowBase);
	frame= 0;
	this.trigger=trigger;
	variant= 0;
	pathStep= 0;
	alerted=false;
	stage= 1;
	// Region-driven types start in mode 1 with the shared sequence progress cleared, which also
	// restarts any other instance's sequence.
	if(this.type<5){
		inRegion=new boolean[hitRects[this.type].length/4];
		setState((byte) 1);
		sequenceIndex=0;
		stepIndex=0;
		stepCount=0;
		ready=true;
		hitIndex=0;
		phase=0;
	}
}
/**
 * Compares posX with cameraX and posY with cameraY; the window is the 128 view plus 50 on each
 * side, except 20 at the low end of posY, so cameraX 100 accepts posX 50 to 278.
 */
public boolean inSpawnZone(){
	if(posX>=GameCanvas.cameraX-50&&posX<=GameCanvas.cameraX+128+50
	   &&posY>=GameCanvas.cameraY-20&&posY<=GameCanvas.cameraY+128+50)return true;
	return false;
}
/**
 * Turns toward the player and sets attacking only while inside the spawn zone; the result reports
 * which case happened.
 */
public boolean tryAttack(){
	if(inSpawnZone()){setFacing((byte) directionTo(GameCanvas.player.posX,GameCanvas.player.posY));attacking=true;return true;}
	attacking=false;
	return false;
}
/**
 * Same window as inSpawnZone, but with a margin of 10 at the low end of posY.
 */
public boolean inWideRange(){
	if(posX>=GameCanvas.cameraX-50&&posX<=GameCanvas.cameraX+128+50
	   &&posY>=GameCanvas.cameraY-10&&posY<=GameCanvas.cameraY+128+50)return true;
	return false;
}
/**
 * Switches to mode 3 when the enemy falls outside one edge chosen by Input.direction; any value
 * other than 0 or 1 tests the same posX edge as 1.
 */
public void checkPlayerSide(){
	if(Input.layoutMode==1){
		if(posX<GameCanvas.cameraX)setState((byte) 3);
		return;
	}
	if(Input.layoutMode==0){
		if(posY>GameCanvas.cameraY+128)setState((byte) 3);
		return;
	}
	if(posX<GameCanvas.cameraX){setState((byte) 3);return;}
}
/**
 * Draws slot from renderer.random(12) and picks the bank from the kind; unlisted kinds keep the
 * previous bank. A -1 entry in dropTable drops nothing.
 */
public void dropItem(int enemyKind){
	slot=renderer.random(12);
	switch(enemyKind){
		case 8:case 9:bank=0;break;
		case 10:case 11:case 12:case 15:bank=1;break;
	}
	if(renderer.dropTable[bank][slot]!=-1)world.spawnItemAt(renderer.dropTable[bank][slot],posX,posY);
}
public void update(){
	tick();
}
/**
 * All four edges are inclusive; kind 0 region 0 accepts posX 80 to 110 and posY 40 to 160.
 */
public boolean hitTest(int regionNo, int kind){
	if(posX>=hitRects[kind][regionNo*4]&&posX<=hitRects[kind][regionNo*4]+hitRects[kind][regionNo*4+2]
	   &&posY>=hitRects[kind][regionNo*4+1]&&posY<=hitRects[kind][regionNo*4+1]+hitRects[kind][regionNo*4+3])return true;
	return false;
}
private void scanRegions(byte kind){
	// Integer math: lifeMax 250 gives 75, so phase becomes 1 at hp 74 or less.
	if(health<lifeMax*3/10)phase=1;
	else phase=0;
	for(int i=0;i<hitRects[kind].length/4;i++){
		if(hitTest(i,kind)){
			if(kind==0)hitIndex=i;
			else if(kind==1)hitIndex=i+2;
			else if(kind==2)hitIndex=i+5;
			else if(kind==3)hitIndex=i+8;
			else if(kind==4)hitIndex=i+11;
			// A finished row returns to mode 1 and restarts; a ready row starts mode 2 only on a
			// fresh entry into the region.
			if(!ready){
				inRegion[i]=true;
				setState((byte) 1);
				resetSequence();
			}else if(!inRegion[i])setState((byte) 2);
		}else inRegion[i]=false;
	}
}
public void tick(){
	// Other types flip toggle on the cooldown from cooldowns[kind], and actOnMode reads toggle
	// before entering mode 2.
	if(type<5)scanRegions(type);else{
		if(cooldownCounter++>=cooldowns[kind]){
			toggle=!toggle;
			attacking=false;
			cooldownCounter=0;
		}
	}
	// If the current facing has no frame (-1) in this mode, step to the next facing, wrapping 7 to
	// 0; only one step is taken per tick.
	if(GameData.animFrames[typeIndex][variant]!=null)if(GameData.animFrames[typeIndex][variant][frameDirection]==-1)frameDirection=++frameDirection>7?0:frameDirection;
	// At the last frame, kinds above 5 choose their next mode before the frame wraps to 0.
	if(frame>=renderer.animations[GameData.typeSheet[typeIndex]][GameData.animFrames[typeIndex][variant][frameDirection]].length-1){
		if(kind>5)actOnMode();
		frame=0;
	}else frame++;
	switch(variant){
		case 1:moveAlongPath();break;
		case 2:if(!GameData.paused) {if(kind<=5)runSequence();else advanceAttack();}break;
	}
}
public void setSlot(byte value){
	slots[sequenceIndex]=value;
}
private void resetSequence(){
	sequenceIndex=0;
	stepIndex=0;
	stepCount=0;
	ready=true;
}
/**
 * Plays one step of the current pattern row. Each of stepCount entries selects a slot, optionally
 * assigns it, and advances that slot's tick and step counters against frameDurations. Returns with
 * ready false once stepIndex runs past the row.
 */
private void runSequence(){
	ready=true;
	if(stepIndex>pattern[phase][hitIndex].length-1){ready=false;return;}
	// low 4 bits: number of slots in this step; higher bits: slot value plus one
	stepCount=pattern[phase][hitIndex][stepIndex]&15;
	for(int i=0;i<stepCount;i++){
		sequenceIndex=(byte)(sequences[phase][hitIndex][stepIndex+i]-1);
		// Example: 226 has count 2 and upper bits 14, so it sets slot 13 for each of its two
		// entries.
		if((pattern[phase][hitIndex][stepIndex]&65520)!=0)setSlot((byte)((pattern[phase][hitIndex][stepIndex]>>4)-1));
		byte slotType=slots[sequenceIndex];
		// Counters restart after the slot's last frame; only the last slot of the step moves
		// stepIndex forward, so earlier slots repeat until it finishes.
		if(slotStep[sequenceIndex]>=GameData.frameDurations[GameData.animTable[GameData.slotInfo[slotType][(stance<<1)+1]][1]].length){
			slotTick[sequenceIndex]=0;
			slotStep[sequenceIndex]=0;
			if(i==stepCount-1)stepIndex+=stepCount;
		}
		// Each step is held for its duration in ticks; before each step except the final one, the
		// enemy turns to the player and the slot animation is set.
		if(slotTick[sequenceIndex]<GameData.frameDurations[GameData.animTable[GameData.slotInfo[slotType][(stance<<1)+1]][1]][slotStep[sequenceIndex]])slotTick[sequenceIndex]++;else{
			if(slotStep[sequenceIndex]<GameData.frameDurations[GameData.animTable[GameData.slotInfo[slotType][(stance<<1)+1]][1]].length-1){
				setFacing((byte) directionTo(GameCanvas.player.posX, GameCanvas.player.posY));
				spawnSlot(typeIndex,sequenceIndex,GameData.slotInfo[slotType][1],1);
			}
			slotTick[sequenceIndex]=0;
			slotStep[sequenceIndex]++;
		}
	}
}
/**
 * Trigger 0 enters mode 2 only when tryAttack succeeds and toggle is set, otherwise mode 0, and
 * always ends facing the player; triggers 2 and 3 share fireAtTarget, which treats 3 specially
 * when the player is found.
 */
public void actOnMode(){
	switch(trigger){
		case 0: if(tryAttack()&&toggle)setState((byte) 2);else setState((byte)0);setFacing((byte) directionTo(GameCanvas.player.posX,GameCanvas.player.posY));frameDirection=direction;break;
		case 1:checkAlert();break;
		case 2:fireAtTarget();break;
		case 3:fireAtTarget();break;
	}
}
/**
 * Describes a square of side squareSizes[kind] at the enemy position; squareSizes has an entry
 * for each of the kinds 0 to 18.
 */
private int[] hitSquare(){
	squareBuffer[0]=posX;
	squareBuffer[1]=posY;
	squareBuffer[2]=squareSizes[kind];
	squareBuffer[3]=squareSizes[kind];
	return squareBuffer;
}
/**
 * Walks off in mode 1 when trigger is 3 and a player is found, or when in the zone with hp below
 * 100; otherwise attacks in mode 2 inside the zone, or walks in mode 1 facing the player outside
 * it. Facing 2 gives nextFacing 6, which steps one further if mode 1 has no frame there.
 */
public void fireAtTarget(){
	hit=GameCanvas.findPlayerAt(hitSquare());
	if(hit!=null&&trigger==3){
		attacking=false;
		byte nextFacing=(byte)(direction+4);
		if(nextFacing>7)nextFacing-=8;
		if(animFrames[typeIndex][1]!=null)if(animFrames[typeIndex][1][nextFacing]==-1){
			byte alt=(byte)(nextFacing+1);
			nextFacing=alt>7?0:alt;
		}
		setState((byte) 1);
		setFacing(nextFacing);
		setTimer(nextFacing*5);
	}else if(tryAttack()){
		if(health<100){
			attacking=false;
			byte nextFacing=(byte)(direction+4);
			if(nextFacing>7)nextFacing-=8;
			if(animFrames[typeIndex][1]!=null)if(animFrames[typeIndex][1][nextFacing]==-1){
				byte alt=(byte)(nextFacing+1);
				nextFacing=alt>7?0:alt;
			}
			setState((byte) 1);
			setFacing(nextFacing);
			setTimer(nextFacing*5);
			return;
		}
		setState((byte) 2);
		setFacing((byte) directionTo(GameCanvas.player.posX,GameCanvas.player.posY));
		frameDirection=direction;
	}else{
		setState((byte) 1);
		setFacing((byte) directionTo(GameCanvas.player.posX,GameCanvas.player.posY));
		frameDirection=direction;
		setTimer(direction*5);
	}
}
/**
 * Only an alerted enemy turns to the player and attacks in mode 2; otherwise it keeps walking in
 * mode 1.
 */
public void checkAlert(){
	if(alerted){setState((byte) 2);setFacing((byte) directionTo(GameCanvas.player.posX,GameCanvas.player.posY));frameDirection=direction;}else setState((byte) 1);
}
/**
 * Each call reads the direction at pathStep, sets timer and delay to direction times five and
 * facing to the direction, then advances; when hasPath fails it stops.
 */
public void moveAlongPath(){
	if(hasPath()){setTimer(PathData.directions[pathSet][pathStep]*5);setFacing(PathData.directions[pathSet][pathStep]);frameDirection=direction;rowBase=(byte)(direction*5);advancePath();}else stopPath();
}
/**
 * Adds 15 to the experience of the current weapon mode's family only while it is below 450; modes
 * above 8 add nothing.
 */
public void addExperience(){
	switch(GameData.weaponMode){
		case 0:case 1:case 2: if(GameCanvas.experience0<450)GameCanvas.experience0+=15;break;
		case 3:case 4:case 5: if(GameCanvas.experience1<450)GameCanvas.experience1+=15;break;
		case 6:case 7:case 8: if(GameCanvas.experience2<450)GameCanvas.experience2+=15;break;
	}
}
/**
 * Counts toward addExperience only when there is no activeTarget, and kinds 8 to 12 and 15 also
 * drop a random item. It then shows a popup at half the height above posY and ends in mode 3.
 */
public void die(){
	if(GameData.activeTarget==null)addExperience();
	world.exitEnabled=true;
	switch(kind){
		case 8:case 9:case 10:case 11:case 12:case 15:dropItem(kind);break;
		default:break;
	}
	setDelay(delays[kind]);
	world.spawnPopupAt(GameData.popupKinds[kind],posX,posY-height/2,0,(byte)-1);
	setState((byte) 3);
}
}
