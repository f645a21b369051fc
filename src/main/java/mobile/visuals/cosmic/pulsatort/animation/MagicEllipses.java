/*
 * Animates a pattern of ellipses whose size swells and shrinks frame by frame, and hands the
 * actual drawing to an EllipseGeneratorSmall. Each doDraw call moves the expander value one fixed
 * step toward a peak or a trough. Reaching either end flips the direction and rerolls parameters;
 * at the trough the shape pattern, x/y size, colour theme and step are all picked anew. These
 * parameters come from SettingsHandlerC values, where 100 means pick at random. The canvas size is
 * read on the first frame and again in onSurfaceChanged, which recomputes the center and the
 * shorter and longer sides used for scaling.
 */
package mobile.visuals.cosmic.pulsatort.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.AudioRecord;

import java.util.Random;

import mobile.visuals.cosmic.pulsatort.contexts.MainMenuActivity;
import mobile.visuals.cosmic.pulsatort.fft.RealDoubleFFT;

public class MagicEllipses extends TwoDVisual implements Animation {

	/**
	 * Last chosen step, 0 to 2; oldstep keeps the previous value so getStep never returns the same
	 * step twice in a row.
	 */
	int step, oldstep;
	
	/**
	 * Static, so setting it affects every instance; the next doDraw reapplies the shape, size and
	 * stop settings and then clears it.
	 */
	public static boolean updateShapeE = false;
	
	EllipseGeneratorSmall generator;
	final int red = 0;
	final int blue = 255;
	final int green = 0;
	/**
	 * True until the first doDraw, which reads the canvas size and picks the starting parameters.
	 */
	boolean first;
	final Random rand;

	Path q8;

	/**
	 * Pulse direction: true while expander grows toward whenToChangeToDown, false while it shrinks
	 * toward whenToChangeToUp.
	 */
	boolean upp;

	private int height;
	private int width;

	float expander;
	/**
	 * These four pattern selectors are set together by chooseShape and passed unchanged to
	 * generator.beforeDraw.
	 */
	int patternForWidth;
	int patternForHeight;
	int patternForX;
	int patternForY;

	int randomTheme, oldrandomTheme;

	float xRandomizer;
	float yRandomizer;
	/**
	 * Trough and peak for expander; the trough is set once on the first frame, and the peak is
	 * rerolled at each peak.
	 */
	float whenToChangeToUp;
	float whenToChangeToDown;

	int centerX;
	int centerY;

	/**
	 * Shorter and longer canvas sides, set by setCenter; both are 0 until a real size is known.
	 */
	int lowestDim;
	int highestDim;

	final float incr = 0.3f;

	/**
	 * True when width is at least height, which includes the 0 by 0 size at construction.
	 */
	boolean land = false;
	final Paint paint;
	final Paint bpPaint;
	final Matrix matrixRotation;
	final Matrix matrixRotation2;
	final Paint backgroundPaint;

	float startposx;
	float startposy;

	/**
	 * No canvas size is known yet: width and height are 0, so setCenter here gives a 0,0 center
	 * that onSurfaceChanged later replaces.
	 */
	public MagicEllipses(Context context) {
		super();
		paint = new Paint();
		bpPaint = new Paint();
		matrixRotation = new Matrix();
		matrixRotation2 = new Matrix();
		backgroundPaint = new Paint();
		backgroundPaint.setStyle(Paint.Style.FILL);
		// Translucent black (alpha 155 of 255) that covers the canvas each frame before the
		// ellipses are drawn.
		backgroundPaint.setARGB(155, 0, 0, 0);
		float scale = 7.5f;
		paint.setStrokeWidth(scale);
		paint.setStyle(Paint.Style.STROKE);
		bpPaint.setStrokeWidth(scale);
		bpPaint.setStyle(Paint.Style.STROKE);
		bpPaint.setARGB(155, 0, 0, 255);
		first = true;
		rand = new Random();
		upp = true;
		q8 = new Path();
		
		// With -1 as the excluded value, 0 or 1 is accepted; the two calls are independent, so the
		// two themes may be equal.
		randomTheme = getRandomTheme(-1);
		oldrandomTheme = getRandomTheme(-1);
		
		// The FFT helpers are only allocated when one of these global flags is set; blockSize is
		// inherited.
		if (MainMenuActivity.paid || MainMenuActivity.adMic){
		
		 transformer = new RealDoubleFFT(blockSize);		                   
		 buffer = new short[blockSize];
		 toTransform = new double[blockSize];
		
		}

		generator = new EllipseGeneratorSmall(rand, context, randomTheme);
		generator.setMagicEllipses(this);

		setCenter();

		matrixRotation.setRotate(90, centerX, centerY);
		matrixRotation2.setRotate(-90, centerX, centerY);
	}

	@Override
	public void calibrate(){
		generator.calibrate();
	}
	
	public void setCenter() {

		centerX = width / 2;
		centerY = height / 2;
		generator.setstartposx8(centerX);
		generator.setstartposy8(centerY);

		if (height > width) {
			land = false;
			lowestDim = width;
			highestDim = height;
		} else {
			land = true;
			lowestDim = height;
			highestDim = width;
		}

	}

	/**
	 * Returns 0, 1 or 2 but never x, retrying by recursion until a different value comes up; for
	 * example, with oldstep 1 the result is 0 or 2.
	 */
	private int getStep(int x) {
		int result = rand.nextInt(3);
		if (result == x) {
			return getStep(x);
		}
		return result;
	}
	
	/**
	 * Works like getStep over 0 and 1, so for x of 0 or 1 it always returns the other value, and
	 * the theme alternates at each trough.
	 */
	private int getRandomTheme(int x) {

		int result = rand.nextInt(2);
		
		if (result == x) {
			return getRandomTheme(x);
		}
		return result;
	}
	
	/**
	 * Maps the x size setting to a fraction of lowestDim; for example, lowestDim 1080 with setting
	 * 3 gives 10.8. Settings other than 0 to 10 and 100 leave xRandomizer unchanged.
	 */
	void randomizeXSize() {
		
		switch (SettingsHandlerC.xSize) {
		case 0:
			xRandomizer = lowestDim * 0.001f;
			break;
		case 1:
			xRandomizer = lowestDim * 0.003f;
			break;
		case 2:
			xRandomizer = lowestDim * 0.005f;
			break;
		case 3:
			xRandomizer = lowestDim * 0.01f;
			break;
		case 4:
			xRandomizer = lowestDim * 0.015f;
			break;
		case 5:
			xRandomizer = lowestDim * 0.02f;
			break;
		case 6:
			xRandomizer = lowestDim * 0.03f;
			break;
		case 7:
			xRandomizer = lowestDim * 0.05f;
			break;
		case 8:
			xRandomizer = lowestDim * 0.1f;
			break;
		case 9:
			xRandomizer = lowestDim * 0.2f;
			break;
		case 10:
			xRandomizer = lowestDim * 0.5f;
			break;
			
		case 100:
			// A random value from lowestDim/200 up to lowestDim/200 + lowestDim/30, which for 1080
			// is about 5.4 to 41.4.
			xRandomizer = (float) (Math.random() * (lowestDim / 30f) + (lowestDim / 200f));
			break;
		}
	}

	void randomizeYSize() {
		
		switch (SettingsHandlerC.ySize) {
		case 0:
			yRandomizer = lowestDim * 0.001f;
			break;
		case 1:
			yRandomizer = lowestDim * 0.003f;
			break;
		case 2:
			yRandomizer = lowestDim * 0.005f;
			break;
		case 3:
			yRandomizer = lowestDim * 0.01f;
			break;
		case 4:
			yRandomizer = lowestDim * 0.015f;
			break;
		case 5:
			yRandomizer = lowestDim * 0.02f;
			break;
		case 6:
			yRandomizer = lowestDim * 0.03f;
			break;
		case 7:
			yRandomizer = lowestDim * 0.05f;
			break;
		case 8:
			yRandomizer = lowestDim * 0.1f;
			break;
		case 9:
			yRandomizer = lowestDim * 0.2f;
			break;
		case 10:
			yRandomizer = lowestDim * 0.5f;
			break;
			
		case 100:
			// Unlike the x case, this random range scales with highestDim, so for 1920 it spans
			// about 9.6 to 73.6.
			yRandomizer = (float) (Math.random() * (highestDim / 30f) + (highestDim / 200f));
			break;
		}
	}

	/**
	 * Sets the four selectors and the generator's wAdj and hAdj from the shape setting; 100 picks
	 * one of the 22 listed shapes, and unlisted values change nothing.
	 */
	void chooseShape() {

		switch (SettingsHandlerC.eShape) { 
		// Case 0 sets only the selectors, so wAdj and hAdj keep whatever the previous shape left
		// in the generator.
		case 0: patternForWidth = 2; patternForHeight = 2; patternForX = 3; patternForY = 3; break;
			
		case 1: patternForWidth = 1; patternForHeight = 1; patternForX = 1; patternForY = 1;
		generator.wAdj =1f; generator.hAdj =1f;
		break;
		
		case 2: patternForWidth = 1; patternForHeight = 1; patternForX = 2; patternForY = 1;
		generator.wAdj =2.40f; generator.hAdj =1f;
		break;

		case 3: patternForWidth = 1; patternForHeight = 1; patternForX = 1; patternForY = 2;
		generator.wAdj =1f; generator.hAdj =2f;
		break;
		
		case 4: patternForWidth = 1; patternForHeight = 1; patternForX = 2; patternForY = 2;
		generator.wAdj =2f; generator.hAdj =2f;
		break;
		
		case 5: patternForWidth = 1; patternForHeight = 3; patternForX = 1; patternForY = 2;
		generator.wAdj =1f; generator.hAdj =2f;
		break;
		
		case 6: patternForWidth = 1; patternForHeight = 3; patternForX = 2; patternForY = 2;
		generator.wAdj =2f; generator.hAdj =2f;
		break;
		
		case 7: patternForWidth = 1; patternForHeight = 3; patternForX = 3; patternForY = 2;
		generator.wAdj =1f; generator.hAdj =2f;
		break;
		
		case 8: patternForWidth = 3; patternForHeight = 1; patternForX = 2; patternForY = 2;
		generator.wAdj =2f; generator.hAdj =2f;
		break;
		
		case 9: patternForWidth = 2; patternForHeight = 1; patternForX = 3; patternForY = 2;
		generator.wAdj =1f; generator.hAdj =2f;
		break;
		
		case 10: patternForWidth = 2; patternForHeight = 1; patternForX = 2; patternForY = 3;
		generator.wAdj =3.40f; generator.hAdj =.82f;
		break;
		
		case 11: patternForWidth = 2; patternForHeight = 3; patternForX = 1; patternForY = 2;
		generator.wAdj =1f; generator.hAdj =2f;
		break;
		
		case 12: patternForWidth = 2; patternForHeight = 3; patternForX = 1; patternForY = 3;
		generator.wAdj =1f; generator.hAdj =1f;
		break;
		
		case 13: patternForWidth = 3; patternForHeight = 3; patternForX = 1; patternForY = 2;
		generator.wAdj =1f; generator.hAdj =2f;
		break;
		
		case 14: patternForWidth = 2; patternForHeight = 1; patternForX = 1; patternForY = 2;
		generator.wAdj =1f; generator.hAdj =2f;
		break;
		
		case 15: patternForWidth = 2; patternForHeight = 3; patternForX = 3; patternForY = 2;
		generator.wAdj =1f; generator.hAdj =2f;
		break;
		
		case 16: patternForWidth = 1; patternForHeight = 3; patternForX = 3; patternForY = 2;
		generator.wAdj =1f; generator.hAdj =2f;
		break;
		
		case 17: patternForWidth = 1; patternForHeight = 1; patternForX = 3; patternForY = 2;
		generator.wAdj =1f; generator.hAdj =1.6f;
		break;
		
		case 18: patternForWidth = 3; patternForHeight = 3; patternForX = 2; patternForY = 2;
		generator.wAdj =2f; generator.hAdj =2f;
		break;
		
		case 19: patternForWidth = 3; patternForHeight = 1; patternForX = 1; patternForY = 2;
		generator.wAdj =1f; generator.hAdj =1.6f;
		break;
		
		case 20: patternForWidth = 3; patternForHeight = 1; patternForX = 2; patternForY = 2;
		generator.wAdj =1.80f; generator.hAdj =2.06f;
		break;
		
		case 21: patternForWidth = 3; patternForHeight = 3; patternForX = 3; patternForY = 2;
		generator.wAdj =1f; generator.hAdj =1.65f;
		break;
		
		case 100: 
			
		    // pick one of the shapes above at random
		    int choice = (int)(Math.random()*22);

		    // This table repeats cases 0 to 21 above, value for value, so edit both together if
		    // random picks should keep matching the fixed settings.
		    switch (choice){

		    case 0: patternForWidth = 2; patternForHeight = 2; patternForX = 3; patternForY = 3; break;
		    case 1: patternForWidth = 1; patternForHeight = 1; patternForX = 1; patternForY = 1;
		    generator.wAdj =1f; generator.hAdj =1f;
		    break;
		    case 2: patternForWidth = 1; patternForHeight = 1; patternForX = 2; patternForY = 1;
		    generator.wAdj =2.40f; generator.hAdj =1f;
		    break;
		    case 3: patternForWidth = 1; patternForHeight = 1; patternForX = 1; patternForY = 2;
		    generator.wAdj =1f; generator.hAdj =2f;
		    break;
		     case 4: patternForWidth = 1; patternForHeight = 1; patternForX = 2; patternForY = 2;
		     generator.wAdj =2f; generator.hAdj =2f;
		     break;
		case 5: patternForWidth = 1; patternForHeight = 3; patternForX = 1; patternForY = 2;
		generator.wAdj =1f; generator.hAdj =2f;
		break;
		case 6: patternForWidth = 1; patternForHeight = 3; patternForX = 2; patternForY = 2;
		generator.wAdj =2f; generator.hAdj =2f;
		break;
		case 7: patternForWidth = 1; patternForHeight = 3; patternForX = 3; patternForY = 2;
		generator.wAdj =1f; generator.hAdj =2f;
		break;
		   case 8: patternForWidth = 3; patternForHeight = 1; patternForX = 2; patternForY = 2;
		   generator.wAdj =2f; generator.hAdj =2f;
		   break;
		 case 9: patternForWidth = 2; patternForHeight = 1; patternForX = 3; patternForY = 2;
		 generator.wAdj =1f; generator.hAdj =2f;
		 break;
		   case 10: patternForWidth = 2; patternForHeight = 1; patternForX = 2; patternForY = 3;
		   generator.wAdj =3.40f; generator.hAdj =.82f;
		   break;
		case 11: patternForWidth = 2; patternForHeight = 3; patternForX = 1; patternForY = 2;
		generator.wAdj =1f; generator.hAdj =2f;
		break;
		 case 12: patternForWidth = 2; patternForHeight = 3; patternForX = 1; patternForY = 3;
		 generator.wAdj =1f; generator.hAdj =1f;
		 break;
		 case 13: patternForWidth = 3; patternForHeight = 3; patternForX = 1; patternForY = 2;
		 generator.wAdj =1f; generator.hAdj =2f;
		 break;
		 case 14: patternForWidth = 2; patternForHeight = 1; patternForX = 1; patternForY = 2;
		 generator.wAdj =1f; generator.hAdj =2f;
		 break;
		 case 15: patternForWidth = 2; patternForHeight = 3; patternForX = 3; patternForY = 2;
		 generator.wAdj =1f; generator.hAdj =2f;
		 break;
		 case 16: patternForWidth = 1; patternForHeight = 3; patternForX = 3; patternForY = 2;
		 generator.wAdj =1f; generator.hAdj =2f;
		 break;
		 
		 case 17: patternForWidth = 1; patternForHeight = 1; patternForX = 3; patternForY = 2;
		 generator.wAdj =1f; generator.hAdj =1.6f;
		 break;
		
		 case 18: patternForWidth = 3; patternForHeight = 3; patternForX = 2; patternForY = 2;
		 generator.wAdj =2f; generator.hAdj =2f;
		 break;
		 
		 case 19: patternForWidth = 3; patternForHeight = 1; patternForX = 1; patternForY = 2;
		 generator.wAdj =1f; generator.hAdj =1.6f;
		 break;
		 
		 case 20: patternForWidth = 3; patternForHeight = 1; patternForX = 2; patternForY = 2;
		 generator.wAdj =1.80f; generator.hAdj =2.06f;
		 break;
		 
		    case 21: patternForWidth = 3; patternForHeight = 3; patternForX = 3; patternForY = 2;
		    generator.wAdj =1f; generator.hAdj =1.65f;
		    break;
		    }

		      break;
		
		}
	
	}

	/**
	 * Sets the peak from the stop setting; with incr 0.3, setting 2 (a peak of 100) takes about
	 * 334 frames to reach. Setting 100 gives a peak in [0, 200), and unlisted values keep the old
	 * peak.
	 */
	void randomizePulsationStop() {
		
		switch (SettingsHandlerC.eStop) {
		case 0:
			whenToChangeToDown = 10f;
			break;
		case 1:
			whenToChangeToDown = 40f;
			break;
		case 2:
			whenToChangeToDown = 100f;
			break;
		case 3:
			whenToChangeToDown = 150f;
			break;
		case 4:
			whenToChangeToDown = 200f;
			break;
		case 5:
			whenToChangeToDown = 250f;
			break;
		case 6:
			whenToChangeToDown = 300f;
			break;
		case 7:
			whenToChangeToDown = 400f;
			break;
		case 8:
			whenToChangeToDown = 650f;
			break;
		case 9:
			whenToChangeToDown = 800f;
			break;
		case 10:
			whenToChangeToDown = 1500f;
			break;	
		case 100:
			whenToChangeToDown = (float) (Math.random() * 200);
			break;
		}

		
	}
	
	@Override
	public void doDraw(Canvas canvas) {

		// The canvas size is read only here; later size changes arrive through onSurfaceChanged.
		if (first) {
			width = canvas.getWidth();
			height = canvas.getHeight();
			startposx = width / 2.0f;
			startposy = height / 2.0f;
			generator.setstartposx8(startposx);
			generator.setstartposy8(startposy);
			chooseShape();
			randomizeXSize();
			randomizeYSize();
			randomizePulsationStop();
			
			randomTheme = getRandomTheme(oldrandomTheme);
			generator.setRandomTheme(randomTheme);
			
			// oldstep is still 0 at this point, so the first step is 1 or 2.
			step = getStep(oldstep);
			generator.setStep(step);
			oldstep = step;
			
			oldrandomTheme = randomTheme;
			// Integer division: a lowestDim below 4000 gives 0, so the pulse shrinks until
			// expander is at or below 0. lowestDim comes from setCenter, not from the size just
			// read.
			whenToChangeToUp = lowestDim / 4000;
			first = false;
		}
		if (updateShapeE) {
			chooseShape();
			randomizeXSize();
			randomizeYSize();
	    	randomizePulsationStop();
			updateShapeE = false;
		}

		// Only one end test runs per frame, and expander stays unchanged on a frame where the
		// direction flips.
		if (upp) {
			if (expander < whenToChangeToDown) {
				expander += incr;
			} else {
				upp = false;
				// The next peak is rerolled at the top, so the following climb can stop at a
				// different size.
				randomizePulsationStop();
			}
		} else {
			if (expander > whenToChangeToUp) {
				expander -= incr;
			} else {
				// Every visual parameter is rerolled at the trough; the peak was already rerolled
				// at the top.
				upp = true;
				chooseShape();
				
				randomizeXSize();
				randomizeYSize();
				
				randomTheme = getRandomTheme(oldrandomTheme);
				generator.setRandomTheme(randomTheme);
				oldrandomTheme = randomTheme;
				
				step = getStep(oldstep);
				generator.setStep(step);
				oldstep = step;
				
			}
		}

		// Paints a translucent fill over the whole canvas instead of clearing it, before the
		// generator draws.
		canvas.drawRect(0, 0, width, height, backgroundPaint);
		// The stroke colour is reset to opaque green every frame before being handed to the
		// generator.
		paint.setARGB(255, 0, 255, 0);
		generator.beforeDraw(canvas, expander, patternForWidth, patternForHeight,
				patternForX, patternForY, xRandomizer, yRandomizer, paint, lowestDim);
		
	}


	@Override
	public void setAudioRecord(AudioRecord audioRecord) {
		this.audioRecord = audioRecord;
	}

	/**
	 * Updates the stored size and recomputes the center, orientation and short and long sides;
	 * expander and the chosen parameters are kept.
	 */
	@Override
	public void onSurfaceChanged(int width, int height) {
		this.width = width;
		this.height = height;
		setCenter();
		
	}

}
