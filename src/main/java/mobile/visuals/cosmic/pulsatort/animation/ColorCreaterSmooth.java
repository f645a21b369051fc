/*
 * Produces a slowly cycling RGB colour, one step per createColor call, with each channel's drift
 * value rising by incr to its maximum and then falling to its minimum. reset changes the bounds
 * and setChanges freezes chosen channels. The results are clamped to 0..255.
 */
package mobile.visuals.cosmic.pulsatort.animation;

import java.util.Random;

public class ColorCreaterSmooth{
	/**
	 * Drift values move every step; red, green and blue copy them only while their change flag is
	 * set.
	 */
	int redDrift;
int blueDrift;
int greenDrift;
	int blue, blueRel, blueOld;
	int green, greenRel, greenOld;
	int red, redRel, redOld;
	
	boolean redUp = true;boolean greenUp = true;boolean blueUp = true;boolean redChange = true;
	boolean greenChange = true;boolean blueChange = true;	
	/**
	 * createColor refills and returns this same array each call, so a caller that keeps a colour
	 * must copy it.
	 */
	int colorvalues[] = new int[3];
int time = 1;	
int incr; final int adjust;
final int redStart;
final int greenStart;
final int blueStart;
int maxRed, maxGreen, maxBlue, minRed, minGreen, minBlue;
Random rand;
										//min equals 0
	public ColorCreaterSmooth(int redStart, int greenStart, int blueStart, int maxRed, int maxGreen, int maxBlue, int incr, int adjust){
	this.incr = incr;
	this.adjust = adjust;
	this.redStart = redStart;
	this.greenStart = greenStart;
	this.blueStart = blueStart;	
	redDrift = redStart;
	greenDrift = greenStart;
	blueDrift = blueStart;
	this.maxRed = maxRed;
	this.maxGreen = maxGreen;
	this.maxBlue = maxBlue;
	minRed = 0;
	minGreen = 0;
	minBlue = 0;
	rand = new Random(System.currentTimeMillis());
	}
	/**
	 * Drift values and directions are kept, so the cycle carries on inside the new bounds.
	 */
	public void reset(int maxRed, int maxGreen, int maxBlue, int redRel, int greenRel, int blueRel) {
		redOld = red;
		greenOld = green;
		blueOld = blue;
		time = 1;
	this.maxRed = maxRed;
	this.maxGreen = maxGreen;
	this.maxBlue = maxBlue;
	this.redRel = redRel;
	this.greenRel = greenRel;
	this.blueRel = blueRel;
	//system to prevent dark colours
	minRed = redRel * this.maxRed/10;
	minGreen = greenRel * this.maxGreen/10;
	minBlue = blueRel * this.maxBlue/10;
	}
	public void garbageCollect(){
		colorvalues = null;
		rand = null;
	}
	  
	public int[] createColor(){
		redOld = red;
		greenOld = green;
		blueOld = blue;
		
			// each channel drifts back and forth between its min and max
			if(redUp){
				// A step can overshoot the bound, and the call that turns does not move: with
				// maxRed 10 and incr 4 from 0, drift goes 4, 8, 12, stays 12 while turning, then
				// 8.
				if(redDrift<maxRed){
					redDrift+=incr;
				}else{
					redUp = false;
				}
			}else{
				if(redDrift>minRed){
					redDrift-=incr;
				}else{
					redUp = true;
				}
			}		
			
			if(greenUp){
				if(greenDrift<maxGreen){
					greenDrift+=incr;
				}else{
					greenUp = false;
				}
			}else{
				if(greenDrift>minGreen){
					greenDrift-=incr;
				}else{
					greenUp = true;
				}
			}	
			
			if(blueUp){
				if(blueDrift<maxBlue){
					blueDrift+=incr;
				}else{
					blueUp = false;
				}
			}else{
				if(blueDrift>minBlue){
					blueDrift-=incr;
				}else{
					blueUp = true;
				}
			}	
		
			// With its flag off, a channel keeps its last value or one given through setR, setG or
			// setB.
			if(redChange) red = redDrift;
			if(greenChange) green = greenDrift;
			if(blueChange) blue = blueDrift;
		
		if(red>255) red = 255;
		if(green>255) green = 255;
		if(blue>255) blue = 255;
		if(red<0) red = 0;
		if(green<0) green = 0;
		if(blue<0) blue = 0;
		colorvalues[0] = red; colorvalues[1] = green; colorvalues[2] = blue;
		
		return colorvalues;
	}
	
	  public int getR() {
			return red;
		}
		  
		  public int getG() {
			return green;
		}
		  
		  public int getB() {
			return blue;
		}
		  public void setR(int inRed) {
				red = inRed;
			}
			  
			  public void setG(int inGreen) {
				 green = inGreen;
			}
			  
			  public void setB(int inBlue) {
				 blue = inBlue;
			}
			  
			  
		public void setIncr(int incr) {
			this.incr = incr;
		}
		
		public void setChanges(boolean red, boolean green, boolean blue) {
			redChange = red;
			greenChange = green;
			blueChange = blue;
		}
		
}
