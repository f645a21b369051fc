/*
 * Draws a breathing, spirograph-like curve on every frame. Each point adds a large circle of
 * radius radie1 plus the swinging offset xd2 to a small circle of radius radie2 that turns ratio
 * times as fast, using an integer sine table. doDraw is the per-frame entry: on its first call it
 * reads the canvas size and reruns init, then moves the breathing offset, feeds FFT or mic data to
 * the ColorVisualizer2D, and calls paint. paint clears to black and either draws one fixed shape
 * through noFade or, for hypnoticShape 10 and 28, runs curve1 and curve2, whose static clocks
 * cross-fade two shapes and swap in new ones. Much of the state is static, so every instance
 * shares the shape choice, the clocks and the fade values.
 */
package mobile.visuals.cosmic.pulsatort.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.AudioRecord;

import java.util.Random;

import mobile.visuals.cosmic.pulsatort.contexts.MainMenuActivity;
import mobile.visuals.cosmic.pulsatort.contexts.MicActivity;
import mobile.visuals.cosmic.pulsatort.contexts.VisualizerActivity;
import mobile.visuals.cosmic.pulsatort.fft.RealDoubleFFT;
import mobile.visuals.cosmic.pulsatort.musicvisualization.ColorVisualizer2D;
import mobile.visuals.cosmic.pulsatort.musicvisualization.FFTData;
import mobile.visuals.cosmic.pulsatort.musicvisualization.VisualizerHandler;
import mobile.visuals.cosmic.pulsatort.utilities.RandomLibrary;
import mobile.visuals.cosmic.pulsatort.utilities.TrigLookupTable;

public class HPulsator extends TwoDVisual implements Animation {
	/**
	 * x and y hold the current curve point and ox and oy the previous one; each drawn segment
	 * joins the two, and t is the loop angle in degrees.
	 */
	int y;
	int x;
	/**
	 * Breathing offset added to the large radius; doDraw moves it by Xincr2 per frame between
	 * -MAX2 and MAX2.
	 */
	int xd2;
	int oy;
	int ox;
	int t;

	int sineIndex;
	int randomTheme;

	int rRel;
	int gRel;
	int bRel;
	/**
	 * setCenter sets these to +90 and -90 degrees about the center; crystal shapes in portrait are
	 * drawn between the two.
	 */
	Matrix matrixRotation;
	Matrix matrixRotation2;

	/**
	 * Static, so shared by all instances. 31 matches no shape case and no zigzag value, so until
	 * changeShape runs, the plain y formula is used.
	 */
	static int chooser = 31;
	static int chooser2 = 31;
	int oldchooser;
	int oldchooser2;

	/**
	 * Counts finished breathing cycles; every changeFreq of them brings new colors.
	 */
	int cCount;
	boolean upp2 = true;
	private int width;
	private int height;
	int lowestDim;
	
	int maxr;
	int maxg;
	int maxb;

	int centerX;
	int centerY;
	int idx;
	int rota;
	int Xincr2;
	int radie1;
	int radie1y;
	int radie2;
	int radie2y;
	int ratio1;
	int ratio2;
	int c;
	/**
	 * Positions in the seven-step sequences of likeInMovie1 and likeInMovie2; being static, they
	 * carry over to a new instance.
	 */
	static int mcounter1;
	static int mcounter2;
	private Paint mLinePaint2;
	private Paint mLinePaint;
	AudioManager audiomanager;
	int[] smoothRgb;
	ColorCreaterSmooth smoothColors;
	/**
	 * doDraw reads the canvas size and reruns init once, because the constructor's init ran while
	 * width and height were still zero.
	 */
	boolean firstTime = true;
	boolean toDraw = true;
	boolean land;
	int MAX2;
	int[] sineArray;
	static float fader;
	final float alfam = 0.7f - 0f;

	final Random rand;

	public static boolean updateShape;
	
	boolean crystal;
	boolean crystal1;
	boolean crystal2;
    static boolean drawCurve1 = true;
    final Context context;
	final ColorVisualizer2D colorVisualizer;
    int oldrandomTheme;
    /**
     * Frame clocks for the two cross-fading curves. paint raises them by 4 each frame, and setting
     * a new shape resets them to 10000.
     */
    static int count1;
    static int count2;
    static float fader2;
    /**
     * Thresholds in clock units. Curve1 fades in from 10000 to 10200 (50 frames), holds until
     * 10650 and fades out until 11070; the first value above 11070, 11072, comes 268 frames after
     * a reset.
     */
    final int countFadeLowerLimit = 10200;
    final int countFadeUpperLimitFadeCurve2 = 10550;
    final int countFadeUpperLimit = 10650;
    final int countChangeLimit = 11070;

	/**
	 * The FFT helper and its sample buffers are built only when paid or adMic is set. The init
	 * call here sees zero width and height, so radii and MAX2 are zero until the first doDraw.
	 */
	public HPulsator(Context c) {
        this.context = c;
        this.land = false;
        this.crystal = false;
        this.crystal1 = false;
        this.crystal2 = false;
        this.rand = new Random(System.currentTimeMillis());
        colorVisualizer = new ColorVisualizer2D(rand,25);
        
        if (MainMenuActivity.paid || MainMenuActivity.adMic) {
            //set up the data structures we're going to need.
            transformer = new RealDoubleFFT(blockSize);
            buffer = new short[blockSize];
            toTransform = new double[blockSize];
        }
        this.init();
    }



    /**
     * Only the center, the rotation pivots and orientation update here; radii and MAX2 keep the
     * values init computed.
     */
    @Override
    public void onSurfaceChanged(int _width, int _height) {
        this.width = _width;
        this.height = _height;

        setCenter();

    }

    public void init() {
    	
    	// The matrices must exist before setCenter calls setRotate on them.
    	this.matrixRotation = new Matrix();
    	this.matrixRotation2 = new Matrix();
    	audiomanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    	this.randomTheme = getRandomTheme(-1);
    	// Neither pick excludes anything, so the two may be equal; later picks in curve1 and
    	// curve2 always differ from oldrandomTheme.
    	this.oldrandomTheme = getRandomTheme(-1);
    	
        Xincr2 = 1;
        if (this.width < this.height)
            lowestDim = this.width;
        else
            lowestDim = this.height;
        // These are replaced by the lowestDim-based radii below before anything reads them.
        radie1 = 100;
        radie2 = 64;

        SettingsHandlerC.ColorIncr = 1;

        setCenter();
        
        int col1 = 30+RandomLibrary.Intervall(rand,0, 225);
        int col2 = 30+RandomLibrary.Intervall(rand,0, 225);
        int col3 = 30+RandomLibrary.Intervall(rand,0, 225);
        smoothColors = new ColorCreaterSmooth(col1/2,col2/2,col3/2,col1,col2,col3,SettingsHandlerC.ColorIncr,55);
        smoothRgb = new int[3];
        sineArray = new int[1024+1];

        mLinePaint2 = new Paint();
        mLinePaint2.setARGB(255,0, 0, 0);
        mLinePaint2.setStyle(Paint.Style.FILL);

        mLinePaint = new Paint();
        mLinePaint.setStyle(Paint.Style.STROKE);
        // Type 1 gets a thicker stroke.
        if (MainMenuActivity.type==1)
        	mLinePaint.setStrokeWidth(2.9f);
        else
        	mLinePaint.setStrokeWidth(1.5f);
        mLinePaint.setARGB(255, 0, 255, 0);

        // Two integer divisions: lowestDim 720 gives 60 then 30, and lowestDim 100 gives 8 then 4.
        MAX2 = lowestDim / 12;
        MAX2 /= 2;

        // sine table: 1024 steps per full turn
        for (sineIndex = 0; sineIndex<sineArray.length; sineIndex++) {
        	// Entry i holds the sine of i*180/512 degrees, rounded down by integer division: index
        	// 256 is 90 degrees and index 3 is 1 degree, so 1024 entries make one full turn.
        	sineArray[sineIndex] = TrigLookupTable.getSinus(sineIndex * 180 / 512);
        }

    	// With a 720x1280 surface, lowestDim is 720, radie1 is 360 and radie2 is 240.
    	radie1 = lowestDim/2;
        radie2 = lowestDim/3;
        
        
        // Angle step per segment; with 1, a pass visits at most 360 points.
        rota = 1;

    	
        // Both shape setters copy radie1 into radie1y or radie2y, so the radii must already be
        // set.
        setTheShape1();
        setTheShape2();
    	changeColors();
    	
        toDraw = true;

        count1 = 10000;
        // Curve2's clock starts 615 counts, about 154 frames, behind curve1's, keeping the two out
        // of phase.
        count2 = 9385;
      }
    
    /**
     * Returns a theme from 0 to 8 other than notThis, drawing again on a match. With -1 nothing
     * matches, so any theme is allowed.
     */
    private int getRandomTheme(int notThis){
    	int theme = rand.nextInt(9);
    	if (theme==notThis)
    		theme = getRandomTheme(notThis);
    	return theme;
    }
    public void resetCounts(){
    	count1 = 10000;
        count2 = 9385;

    }

    /**
     * Moves mcounter1 through 1..7, wrapping back to 1, and takes a fixed ratio for each step.
     * Step 7 is the crystal shape: radie1y is 0, so only xd2 of the large circle reaches y.
     */
    private void likeInMovie1(){
    	crystal1 = false;
    	mcounter1++;
    	if (HPulsator.mcounter1>7){
    		HPulsator.mcounter1=1;
    	}
    	count1 = 10000;

		switch (mcounter1) {
			case 1: ratio1 = 122; break;
			case 2: ratio1 = 73; break;
			case 3: ratio1 = 72; break;
			case 4: ratio1 = 121; break;
			case 5: ratio1 = 92; break;
			case 6: ratio1 = 178; break;
			case 7: ratio1 = 179; crystal1 = true; break;
		}


		if (mcounter1==7)
			radie1y = 0;
		else
			radie1y = radie1;
	  }
    
    /**
     * Works like likeInMovie1 but wraps to 2, so step 1 (ratio 122) comes only while mcounter2
     * rises from 0. radie2y copies radie1, not radie2.
     */
    private void likeInMovie2(){
    	crystal2 = false;
        	mcounter2++;
        	if (HPulsator.mcounter2>7){
        		HPulsator.mcounter2=2;
        	}
        	
        	count2 = 10000;

        	switch (HPulsator.mcounter2) {
        		case 1: ratio2 = 122; break;
    			case 2: ratio2 = 73; break;
    			case 3: ratio2 = 72; break;
    			case 4: ratio2 = 121; break;
    			case 5: ratio2 = 92; break;
    			case 6: ratio2 = 178; break;
    			case 7: ratio2 = 179; crystal2 = true; break;
    		} 

        	
        	if (HPulsator.mcounter2==7)
        		radie2y = 0;
        	else
        		radie2y = radie1;
  }

	/**
	 * Picks a random chooser different from oldchooser and maps it to ratio1; 22 to 26 are crystal
	 * variants with radie1y 0. On a repeat, the recursive call draws chooser again and sets
	 * everything, and the outer call then reruns its switch on the new static chooser with the
	 * same result.
	 */
	protected void changeShape() {
        crystal1 = false;
    	// Integer division by 10, so a draw of 137 gives chooser 13.
    	chooser = (RandomLibrary.Intervall(rand,0, 270)/10);
    	
    	count1 = 10000;
        if (chooser == oldchooser){
        	changeShape();
        }

        switch (chooser) {
        case 0: ratio1 = 94; break;
        case 1: ratio1 = 92; break;
        case 2: ratio1 = 91; break;
        case 3: ratio1 = 90; break;
        case 4: ratio1 = 73; break;
        case 5: ratio1 = 72; break;
        case 6: ratio1 = 61; break;
        case 7: ratio1 = 172; break;
        case 8: ratio1 = 171; break;
        case 9: ratio1 = 178; break;
        case 10: ratio1 = 146; break;
        case 11: ratio1 = 179; break;
        case 12: ratio1 = 124; break;
        case 13: ratio1 = 123; break;
        case 14: ratio1 = 122; break;
        case 15: ratio1 = 121; break;
        case 16: ratio1 = 120; break;
        case 17: ratio1 = 186; break;
        case 18: ratio1 = 185; break;
        case 19: ratio1 = 183; break;
        case 20: ratio1 = 182;break;
        case 21: ratio1 = 180; break;
        case 22: ratio1 = 91; crystal1 = true; break;
        case 23: ratio1 = 90; crystal1 = true; break;
        case 24: ratio1 = 179; crystal1 = true; break;
        case 25: ratio1 = 144; crystal1 = true; break;
        case 26: ratio1 = 121; crystal1 = true; break;
        
    }
        
  if (chooser<22)
  	radie1y = radie1;
  else
  	radie1y = 0;
    oldchooser = chooser;
    }
    
    /**
     * Mirrors changeShape for chooser2, ratio2 and crystal2; here too radie2y takes radie1.
     */
    protected void changeShape2() {

        chooser2 = (RandomLibrary.Intervall(rand,0, 270)/10);

    	count2 = 10000;
    	
        crystal2 = false;
        if (chooser2 == oldchooser2){
        	changeShape2();
        }
       
        switch (chooser2) {
        case 0: ratio2 = 94; break;
        case 1: ratio2 = 92; break;
        case 2: ratio2 = 91; break;
        case 3: ratio2 = 90; break;
        case 4: ratio2 = 73; break;
        case 5: ratio2 = 72; break;
        case 6: ratio2 = 61; break;
        case 7: ratio2 = 172; break;
        case 8: ratio2 = 171; break;
        case 9: ratio2 = 178; break;
        case 10: ratio2 = 146; break;
        case 11: ratio2 = 179; break;
        case 12: ratio2 = 124; break;
        case 13: ratio2 = 123; break;
        case 14: ratio2 = 122; break;
        case 15: ratio2 = 121; break;
        case 16: ratio2 = 120; break;
        case 17: ratio2 = 186; break;
        case 18: ratio2 = 185; break;
        case 19: ratio2 = 183; break;
        case 20: ratio2 = 182;break;
        case 21: ratio2 = 180; break;
        case 22: ratio2 = 91; crystal2 = true; break;
        case 23: ratio2 = 90; crystal2 = true; break;
        case 24: ratio2 = 179; crystal2 = true; break;
        case 25: ratio2 = 144; crystal2 = true; break;
        case 26: ratio2 = 121; crystal2 = true; break;
        
    }
     
    if (chooser2<22)
    	radie2y = radie1;
    else
    	radie2y = 0;
   oldchooser2 = chooser2;
  
    }

    /**
     * Draws new channel maxima and hands them to smoothColors. A colorFreq of 20 gives each
     * channel a random rate; any other value is used as the rate for all three.
     */
    private void changeColors() {
        maxr = RandomLibrary.Intervall(rand,0, 155) + 100;
        maxg = RandomLibrary.Intervall(rand,0, 155) + 100;
        maxb = RandomLibrary.Intervall(rand,0, 155) + 100;
        if (SettingsHandlerC.colorFreq==20){
	        rRel = RandomLibrary.Intervall(rand,0, 3);
	        gRel = RandomLibrary.Intervall(rand,0, 3);
	        bRel = RandomLibrary.Intervall(rand,0, 3);
        }
        else{
        	rRel = SettingsHandlerC.colorFreq;
	        gRel = SettingsHandlerC.colorFreq;
	        bRel = SettingsHandlerC.colorFreq;
        }
        smoothColors.reset(maxr, maxg, maxb, rRel, gRel, bRel);

    }

    /**
     * Draws one full ratio1 curve per frame with no fading. It turns the canvas by crystal, which
     * setTheShape1 and setTheShape2 set, not by crystal1.
     */
    private void noFade(Canvas canvas){
	        // Crystal shapes turn only in portrait. setMatrix replaces the canvas matrix with the
	        // +90 turn, and the -90 concat after drawing cancels it.
	        if (!land){
	        	if (crystal)
	        		canvas.setMatrix(matrixRotation);
	        }
	        t = 0;
	        int setStrokeCount = 0;
	        int step = 0;
	        while (t < 360) {

				// Computed in long and divided by 100000 to give the pixel offset. The small
				// circle's angle is t*ratio1 shifted by freq; with t 10 and ratio1 92, that is 920
				// minus freq.
				x = (centerX + (int)(((long)(radie1+xd2) * cosine(t) + (long)radie2 * cosine(t * ratio1 - SettingsHandlerC.freq)) / 100000L));
				
				// if "zigzag"
	        	if(chooser==1 || chooser==8 || chooser==12 || chooser==14 || chooser==18 || chooser==19)
	        		y = (centerY + (int)(((long)(radie1+xd2) * sine(t) + (long)radie2 * sine(t * ratio1 + SettingsHandlerC.freq)) / 100000L));
	        	//if "circles" or "SPINN" draw with constant radius
	        	else
	        		y = (centerY + (int)(((long)(radie1y+xd2) * sine(t) + (long)radie2 * sine(t * ratio1 + SettingsHandlerC.freq))  / 100000L));
	        	
	        	// In music mode the color changes once every 14 segments, taking the theme color
	        	// for the current equalizer step.
	        	if (visualizeMusicPlayersOrRadio || visualizeMusicMic){
	        		if (setStrokeCount % 14 == 0){
	        			if(step<90)
	        				chooseThemes(step);
	        			// Alpha is (int)(0.7f*255) = 178.
	        			mLinePaint.setARGB((int) (0.7f * 255.0f), (int) (colorVisualizer.red * 255.0f), (int) (colorVisualizer.green * 255.0f), (int) (colorVisualizer.blue * 255.0f));					
	        		}
	        	}
	        	else{
	        		// Without music, each segment takes the next smooth color at full opacity.
	        		if(smoothColors!=null)
	        			smoothRgb = smoothColors.createColor();
	        		if (mLinePaint!=null && smoothRgb!=null)
	        			mLinePaint.setARGB(255, smoothRgb[0], smoothRgb[1], smoothRgb[2]);
	        	}
	        	
	            // paint clears c, so the first point joins to itself instead of to a point left
	            // from an earlier pass.
	            if (c == 0) {
	                ox = x;
	                oy = y;
	            }
	            draw(x, y, ox, oy, canvas);
	            ox = x;
	            oy = y;
	            c++;
	            
	            setStrokeCount++;
	            if (setStrokeCount%14 == 0)
	            	step++;
	            // step reaches equalizerSteps after 14 times that many segments; with 5 steps the
	            // loop stops after 70 segments and the curve stays open.
	            if (step==colorVisualizer.equalizerSteps){
	            	break;
	            }

	            t += rota;
	        }
	        if (!land){
	        	if (crystal)
	        		canvas.concat(matrixRotation2);
	        }
    }

    
	private void chooseThemes(int step) {

		// Code 1 uses randomTheme, and each of its values 0 to 8 has a case; any other code goes
		// to the fixed themes.
		switch (SettingsHandlerC.musiccolor) {
		case 1: // random color theme
			switch (randomTheme){
				case 0: colorVisualizer.complementaryConstrasts(step); break;
				case 1: colorVisualizer.yellowToBlue(step); break;
				case 2: colorVisualizer.lots2(step); break;
				case 3: colorVisualizer.yellowToRed(step); break;
				case 4: colorVisualizer.redToBlue(step); break;
				case 5: colorVisualizer.mystikal(step); break;
				case 6: colorVisualizer.orangeBlueAndCyan(step); break;
				case 7: colorVisualizer.greenToRed(step); break;
				case 8: colorVisualizer.complementaryConstrastsG(step); break;
			}
			break;
		default:
			chooseFixedTheme(colorVisualizer, step);
			break;
		}
	}

	/** The themes that the musiccolor codes other than 1 name; EllipseGeneratorSmall uses them too. */
	static void chooseFixedTheme(ColorVisualizer2D colorVisualizer, int step) {
		// For a code not listed, nothing is called, so colorVisualizer keeps the colors from its
		// last theme call.
		switch (SettingsHandlerC.musiccolor) {
		case 61:
			colorVisualizer.redToBlue(step);
			break;
		case 63:
			colorVisualizer.greenToRed(step);
			break;
		case 58:
			colorVisualizer.yellowToRed(step);
			break;
		case 55:
			colorVisualizer.yellowToBlue(step);
			break;
		case 57:
			colorVisualizer.lots(step);
			break;
		case 64:
			colorVisualizer.lots2(step);
			break;
		case 103:
			colorVisualizer.niceAndSmooth(step);
			break;
		case 56:
			colorVisualizer.greenToPurple(step);
			break;
		case 94:
			colorVisualizer.slowlyGreenAndRed(step);
			break;
		case 95:
			colorVisualizer.slowlyLightGreenAndRed(step);
			break;
		case 93:
			colorVisualizer.slowlyBlueYellowAndGreen(step);
			break;
		case 104:
			colorVisualizer.mystikal(step);
			break;
		case 102:
			colorVisualizer.complementaryConstrasts(step);
			break;
		case 107:
			colorVisualizer.complementaryConstrastsGreenR(step);
			break;
		case 98:
			colorVisualizer.orangeBlueAndCyan(step);
			break;
		case 97:
			colorVisualizer.purpleAndGreen(step);
			break;
		case 105:
			colorVisualizer.complementaryConstrastsG(step);
			break;
		}

	}
    
    /**
     * Maps hypnoticShape to ratio1 and restarts curve1's clock at 10000. Shape 10 hands over to
     * changeShape and 28 to likeInMovie1, and both override radie1y. Shapes 22 to 27 set crystal,
     * which only noFade reads.
     */
    public void setTheShape1(){
    	count1 = 10000;
        crystal = false;
        if (SettingsHandlerC.hypnoticShape < 22){
          	radie1y = radie1;
        }
        else
          	radie1y = 0;
        switch (SettingsHandlerC.hypnoticShape) { 
	        case 0: ratio1 = 94; break;
	        case 1: ratio1 = 92; break;
	        case 2: ratio1 = 91; break;
	        case 3: ratio1 = 90; break;
	        case 4: ratio1 = 73; break;
	        case 5: ratio1 = 72; break;
	        case 6: ratio1 = 61; break;
	        case 7: ratio1 = 172; break;
	        case 8: ratio1 = 171; break;
	        case 9: ratio1 = 178; break;
	        case 10: changeShape(); break;
	        case 11: ratio1 = 179; break;
	        case 12: ratio1 = 124; break;
	        case 13: ratio1 = 123; break;
	        case 14: ratio1 = 122; break;
	        case 15: ratio1 = 121; break;
	        case 16: ratio1 = 120; break;
	        case 17: ratio1 = 186; break;
	        case 18: ratio1 = 185; break;
	        case 19: ratio1 = 183; break;
	        case 20: ratio1 = 182;break;
	        case 21: ratio1 = 180; break;
	        case 22: ratio1 = 91; crystal = true; break;
	        case 23: ratio1 = 90; crystal = true; break;
	        case 24: ratio1 = 179; crystal = true; break;
	        case 25: ratio1 = 144; crystal = true; break;
	        case 26: ratio1 = 121; crystal = true; break;
	        case 27: ratio1 = 146; crystal = true; break;
	        case 28: this.likeInMovie1(); break;
        } 
    }
    
    /**
     * Same mapping as setTheShape1 for ratio2 and radie2y. It also sets crystal by the same rule,
     * so after both calls crystal reflects hypnoticShape.
     */
    public void setTheShape2(){
    	count2 = 10000;
        crystal = false;
        if (SettingsHandlerC.hypnoticShape < 22){
          	radie2y = radie1;
        }
        else
          	radie2y = 0;
        switch (SettingsHandlerC.hypnoticShape) { 
	        case 0: ratio2 = 94; break;
	        case 1: ratio2 = 92; break;
	        case 2: ratio2 = 91; break;
	        case 3: ratio2 = 90; break;
	        case 4: ratio2 = 73; break;
	        case 5: ratio2 = 72; break;
	        case 6: ratio2 = 61; break;
	        case 7: ratio2 = 172; break;
	        case 8: ratio2 = 171; break;
	        case 9: ratio2 = 178; break;
	        case 10: changeShape2(); break;
	        case 11: ratio2 = 179; break;
	        case 12: ratio2 = 124; break;
	        case 13: ratio2 = 123; break;
	        case 14: ratio2 = 122; break;
	        case 15: ratio2 = 121; break;
	        case 16: ratio2 = 120; break;
	        case 17: ratio2 = 186; break;
	        case 18: ratio2 = 185; break;
	        case 19: ratio2 = 183; break;
	        case 20: ratio2 = 182;break;
	        case 21: ratio2 = 180; break;
	        case 22: ratio2 = 91; crystal = true; break;
	        case 23: ratio2 = 90; crystal = true; break;
	        case 24: ratio2 = 179; crystal = true; break;
	        case 25: ratio2 = 144; crystal = true; break;
	        case 26: ratio2 = 121; crystal = true; break;
	        case 27: crystal = true; ratio2 = 146; break;
	        case 28: this.likeInMovie2(); break;
        } 
     }

    /**
     * fader is 1 at 10000 and falls by 0.005 per count to 0 at 10200; from 10650 it rises by
     * 0.0023697 per count to about 0.995 at 11070. At 10100, fader is 0.5 and the music alpha is
     * (1-0.5)*178.5 = 89.
     */
    private void curve1(Canvas canvas){

    	if (count1 < countFadeLowerLimit)
    		fader = (countFadeLowerLimit - count1) * 0.005f;
    	else if (count1 > countFadeUpperLimit)
    		fader = (count1 - countFadeUpperLimit) * 0.0023697f;
    	else 
    		fader = 0;
    	
    	if (count1>countChangeLimit)
    		drawCurve1 = !drawCurve1;
    	
    	// setTheShape1 resets count1 to 10000, so this branch and the flip above run once per
    	// cycle.
    	if (count1>countChangeLimit){
    		setTheShape1();
    		this.randomTheme = getRandomTheme(oldrandomTheme);
    		oldrandomTheme = randomTheme;
    	}
    	
    	if (drawCurve1)
    	{
            if (!land){
            	// crystal1 is set by changeShape or likeInMovie1.
            	if (crystal1)
            		canvas.setMatrix(matrixRotation);
            }
	        t = 0;
	        int setStrokeCount = 0;
	        int step = 0;
	        long vectorLength = 0L;
	        while (t < 360) {

	        	vectorLength = (long)(radie1+xd2) * cosine(t) + (long)radie2 * cosine(t * ratio1 - SettingsHandlerC.freq);
				x = (centerX + (int) (vectorLength / 100000L));
				
				// if "zigzag"
	        	if(chooser==1 || chooser==8 || chooser==12 || chooser==14 || chooser==18 || chooser==19)
	        		y = (centerY + (int)(((long)(radie1+xd2) * sine(t) + (long)radie2 * sine(t * ratio1 + SettingsHandlerC.freq)) / 100000L));
	        	//if "circles" or "SPINN" draw with constant radius
	        	else
	        		y = (centerY + (int)(((long)(radie1y+xd2) * sine(t) + (long)radie2 * sine(t * ratio1 + SettingsHandlerC.freq))  / 100000L));
	        	
	        	if (visualizeMusicPlayersOrRadio || visualizeMusicMic){
	        		if (setStrokeCount % 14 == 0){
	        			if(step<90)
	        				chooseThemes(step);
	        			mLinePaint.setARGB((int) ((1f - fader) * 178.5f), (int) (colorVisualizer.red * 255.0f), (int) (colorVisualizer.green * 255.0f), (int) (colorVisualizer.blue * 255.0f));					
	        		}
	        	}
	        	else{
	        		if(smoothColors!=null)
	        			smoothRgb = smoothColors.createColor();
	        		if (mLinePaint!=null && smoothRgb!=null)
	        			mLinePaint.setARGB((int) ((1f - fader) * 255), smoothRgb[0], smoothRgb[1], smoothRgb[2]);
	        	}
	        	
	        	

	            if (c == 0) {
	                ox = x;
	                oy = y;
	            }
	            draw(x, y, ox, oy, canvas);
	            ox = x;
	            oy = y;
	            c++;
	            
	            // Every 14 segments the color step advances. With rota 1 and 25 equalizer steps,
	            // the loop ends after 350 of its 360 segments.
	            setStrokeCount++;
	            if (setStrokeCount%14 == 0)
	            	step++;
	            if (step==colorVisualizer.equalizerSteps){
	            	break;
	            }

	            t += rota;
	        }
	        if (!land){
	        	if (crystal1)
	        		canvas.concat(matrixRotation2);
	        }

		}
	     
    }

    private void curve2(Canvas canvas){

    	// Curve 2 fades out from 10550, and 520 * 0.00191571 is about 0.996 at 11070. Below
    	// 10000 it stays hidden.
    	if (count2 < countFadeLowerLimit)
    		fader2 = Math.min(1f, (countFadeLowerLimit - count2) * 0.005f);
    	else if (count2 > countFadeUpperLimitFadeCurve2)
    		fader2 = (count2 - countFadeUpperLimitFadeCurve2) * 0.00191571f;
    	else 
    		fader2 = 0;
    	
    	// While count2 is below 10000, drawCurve1 flips on every frame, so the curves are painted
    	// only on alternating frames.
    	if (count2 < 10000 || count2 > countChangeLimit)
    		drawCurve1 = !drawCurve1;
    	
    	if (count2>countChangeLimit){
    		// setTheShape2 resets count2 to 10000, where fader2 is exactly 1.
    		setTheShape2();
    		this.randomTheme = getRandomTheme(oldrandomTheme);
    		oldrandomTheme = randomTheme;
    	}
    	
    	// The test reads drawCurve1 after any flip above, so curve1 and curve2 can both draw in
    	// the same frame.
    	if (!drawCurve1)
    	{
            if (!land){
            	if (crystal2)
            		canvas.setMatrix(matrixRotation);
            }
	        t = 0;
	        int setStrokeCount = 0;
	        int step = 0;
	        long vectorLength = 0L;
	        while (t < 360) {

	        	vectorLength = (long)(radie1+xd2) * cosine(t) + (long)radie2 * cosine(t * ratio2 - SettingsHandlerC.freq);
				x = (centerX + (int) (vectorLength / 100000L));
				
				// if "zigzag"
	        	if(chooser2==1 || chooser2==8 || chooser2==12 || chooser2==14 || chooser2==18 || chooser2==19)
	        		y = (centerY + (int)(((long)(radie1+xd2) * sine(t) + (long)radie2 * sine(t * ratio2 + SettingsHandlerC.freq)) / 100000L));
	        	//if "circles" or "SPINN" draw with constant radius
	        	else
	        		y = (centerY + (int)(((long)(radie2y+xd2) * sine(t) + (long)radie2 * sine(t * ratio2 + SettingsHandlerC.freq))  / 100000L));
	        	
	        	if (visualizeMusicPlayersOrRadio || visualizeMusicMic){
	        		if (setStrokeCount % 14 == 0){
	        			if(step<90)
	        				chooseThemes(step);
	        			mLinePaint.setARGB((int) ((1f - fader2) * 178.5f), (int) (colorVisualizer.red * 255.0f), (int) (colorVisualizer.green * 255.0f), (int) (colorVisualizer.blue * 255.0f));					
	        		}
	        	}
	        	else{
	        		if(smoothColors!=null)
	        			smoothRgb = smoothColors.createColor();
	        		if (mLinePaint!=null && smoothRgb!=null)
	        			mLinePaint.setARGB((int) ((1f - fader2) * 255), smoothRgb[0], smoothRgb[1], smoothRgb[2]);
	        	}

	        	
	        	

	            if (c == 0) {
	                ox = x;
	                oy = y;
	            }
	            draw(x, y, ox, oy, canvas);
	            ox = x;
	            oy = y;
	            c++;
	            
	            setStrokeCount++;
	            if (setStrokeCount%14 == 0)
	            	step++;
	            if (step==colorVisualizer.equalizerSteps){
	            	break;
	            }

	            t += rota;
	        }
	        if (!land){
	        	if (crystal2)
	        		canvas.concat(matrixRotation2);
	        }

		}
	     
    }

    /**
     * Both clocks advance even when noFade is used. c is cleared once per frame, so when both
     * curves draw, curve2's first segment starts at curve1's last point.
     */
    protected void paint(Canvas canvas) {
    	count1 += 4;
    	count2 += 4;
    	canvas.drawRect(0, 0, width, height, mLinePaint2);

		if (smoothColors != null)

			smoothColors.setIncr(SettingsHandlerC.ColorIncr);

		// setColor
		if (SettingsHandlerC.changeNow) {
			changeColors();
			SettingsHandlerC.changeNow = false;
		}// changeColorsNow
		c = 0;

		// Shapes 10 and 28 cycle through shapes with cross-fading; any other value draws one fixed
		// shape.
		if (SettingsHandlerC.hypnoticShape != 10 && SettingsHandlerC.hypnoticShape != 28)
			this.noFade(canvas);
		else{
			this.curve1(canvas);
			this.curve2(canvas);
		}

	}

    // Cosine algorithm
    public int cosine(int z) {
        while (z < 0) {
            z += 360;
        }
        // Adding 768 entries, three quarters of a turn, means cosine(z) reads the entry for z plus
        // 270 degrees: z = 0 reads index 768. Large angles wrap, so z = 400 gives 1137 and then
        // index 113.
        idx = (int) (z * 512L / 180L + 768L) % 1024;
        // Before init fills the table, both lookups return 1.
        return (sineArray != null) ? sineArray[idx] : 1;
    }

    // Sine algorithm
    public int sine(int z) {

        while (z < 0) {
            z += 360;
        }
        // z = 90 gives index 256, the 90 degree entry; negative angles are first raised by 360 at
        // a time.
        idx = (int) (z * 512L / 180L) % 1024;
        return (sineArray != null) ? sineArray[idx] : 1;
    }

    // Drawing algorithm
    public void draw(int rx, int ry, int rx2, int ry2, Canvas canvas) {
        if (canvas != null && mLinePaint != null) {
            canvas.drawLine(rx, ry, rx2, ry2, mLinePaint);
        }
    }
    // Finds center and orientation, and turns the crystal rotations about the center
    public void setCenter() {
        centerX = width/2;
        centerY = height/2;
        matrixRotation.setRotate(90.0f, centerX, centerY);
        matrixRotation2.setRotate(-90.0f, centerX, centerY);
        // A square surface counts as landscape, so crystal shapes are not turned on it.
        if (height<=width) {land = true;}
        else {land = false;}
    }

    // Draws one frame, reading the screen size on the first call
    @Override
	public void doDraw(Canvas canvas) {

        if (firstTime) {
            width = canvas.getWidth();
            height = canvas.getHeight();
            centerX = width / 2;
            centerY = height / 2;
            this.init();
            firstTime = false;
        }

        // Both modes require type 1, musicAllowed and visualizeFocus. The player path also needs
        // active playback with the mic off; the mic path needs paid or adMic with the mic on.
        visualizeMusicPlayersOrRadio = audiomanager.isMusicActive() && SettingsHandlerC.musicAllowed && MainMenuActivity.type==1 && VisualizerActivity.visualizeFocus & !SettingsHandlerC.mic;
		visualizeMusicMic = (MainMenuActivity.paid || MainMenuActivity.adMic) && SettingsHandlerC.musicAllowed && MainMenuActivity.type==1 && VisualizerActivity.visualizeFocus && SettingsHandlerC.mic; 
		
        // Rebuilds the FFT structures when adMic changes, clearing the flag so this happens once
        // per change.
        if (MainMenuActivity.adMic && MicActivity.adMicChanged){
            //set up the data structures we're going to need.
            transformer = new RealDoubleFFT(blockSize);
            buffer = new short[blockSize];
            toTransform = new double[blockSize];
            MicActivity.adMicChanged = false;
        }
        	
        if (toDraw) {

            // A static request flag, cleared once both shapes are applied again. For testshape 10
            // or 28, both clocks also restart.
            if (HPulsator.updateShape){
            	this.setTheShape1();
            	this.setTheShape2();
            	if (SettingsHandlerC.testshape == 10 || SettingsHandlerC.testshape == 28)
            		this.resetCounts();
            	HPulsator.updateShape = false;
            }
            
            if(visualizeMusicPlayersOrRadio){
	    			// A new FFTData is built from the latest VisualizerHandler bytes on every
	    			// frame while players are visualized.
	    			FFTData fftData = new FFTData(VisualizerHandler.mFFTBytes);
					colorVisualizer.renderBaseMidTreble(fftData);
	    	}


        	readMic(colorVisualizer);

        	// xd2 climbs to MAX2, then falls to -MAX2, and each turn at the bottom completes one
        	// cycle. With MAX2 30 and step 1, a cycle takes 122 frames: 60 moves plus one turning
        	// frame each way. changeFreq must be nonzero for the modulo.
        	if (this.upp2) {
	     		if (this.xd2 < this.MAX2) {
	     			this.xd2 = this.xd2 + this.Xincr2;
	     		} else {
	     			this.upp2 = false;
	     		}
	     	} else 
	     		if (this.xd2 > -this.MAX2) {
	     			this.xd2 = this.xd2 - this.Xincr2;
	 			} else {
	     			this.upp2 = true;
	     			cCount++;
				if (cCount % SettingsHandlerC.changeFreq == 0) { this.changeColors(); }
	     		}

            this.paint(canvas);
        }
    }

	@Override
	public void setAudioRecord(AudioRecord record) {
		this.audioRecord = record;
	}

	@Override
	public void calibrate() {
		// Any other step count leaves the normalizers unchanged.
		if (colorVisualizer.getEqualizerSteps()==25)
			colorVisualizer.initnormalizers25();
		else if (colorVisualizer.getEqualizerSteps()==5)
			colorVisualizer.initnormalizers5();
	}

}
