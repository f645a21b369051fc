package mobile.visuals.cosmic.pulsatort.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.AudioManager;

import java.util.Random;

import mobile.visuals.cosmic.pulsatort.contexts.MainMenuActivity;
import mobile.visuals.cosmic.pulsatort.contexts.VisualizerActivity;
import mobile.visuals.cosmic.pulsatort.musicvisualization.ColorVisualizer2D;
import mobile.visuals.cosmic.pulsatort.musicvisualization.FFTData;
import mobile.visuals.cosmic.pulsatort.musicvisualization.VisualizerHandler;

/**
 * Draws the ellipse pattern of MagicEllipses: up to SettingsHandlerC.max ellipses around the start
 * position, index i stepping by SettingsHandlerC.plus. For width and height, pattern 1 grows
 * linearly with i (concentric rings), 2 is constant and 3 oscillates with i. For x and y, pattern 1
 * stays at the start, 2 sweeps linearly with i and 3 swings on a sine (x) or cosine (y) of i.
 * Colours come from the music bands when music or the mic drives the visual, else from the hue
 * family SettingsHandlerC.nomusiccolor.
 */
public class EllipseGeneratorSmall {
	final Random rand;
	final AudioManager audiomanager;
	final ColorVisualizer2D colorVisualizer;
	final RectF oval = new RectF();
	final float[] hsv = new float[3];
	MagicEllipses magicEllipses;
	int randomTheme;
	int step;
	float startposx8;
	float startposy8;
	public float wAdj = 1f;
	public float hAdj = 1f;

	public EllipseGeneratorSmall(Random rand, Context context, int theme) {
		this.rand = rand;
		this.randomTheme = theme;
		colorVisualizer = new ColorVisualizer2D(rand, 5);
		audiomanager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	void setMagicEllipses(MagicEllipses m) {
		magicEllipses = m;
	}

	void calibrate() {
		colorVisualizer.initnormalizers5();
	}

	void setstartposx8(float x) {
		startposx8 = x;
	}

	void setstartposy8(float y) {
		startposy8 = y;
	}

	void setRandomTheme(int theme) {
		randomTheme = theme;
	}

	void setStep(int step) {
		this.step = step;
	}

	void beforeDraw(Canvas canvas, float expander, int patternForWidth, int patternForHeight, int patternForX,
			int patternForY, float xRandomizer, float yRandomizer, Paint paint, int lowestDim) {
		MagicEllipses m = magicEllipses;
		m.visualizeMusicPlayersOrRadio = audiomanager.isMusicActive() && SettingsHandlerC.musicAllowed && MainMenuActivity.type == 2 && VisualizerActivity.visualizeFocus && !SettingsHandlerC.mic;
		m.visualizeMusicMic = (MainMenuActivity.paid || MainMenuActivity.adMic) && SettingsHandlerC.musicAllowed && MainMenuActivity.type == 2 && VisualizerActivity.visualizeFocus && SettingsHandlerC.mic;

		if (m.visualizeMusicPlayersOrRadio)
			colorVisualizer.renderBaseMidTreble(new FFTData(VisualizerHandler.mFFTBytes));

		m.readMic(colorVisualizer);
		boolean music = m.visualizeMusicPlayersOrRadio || m.visualizeMusicMic;

		// With lowestDim 1080, xSize 4 and expander 50 one x unit is about 40 pixels.
		float unitX = expander * xRandomizer / 20f;
		float unitY = expander * yRandomizer / 20f;
		float half = lowestDim / 2f;
		int max = SettingsHandlerC.max;
		int plus = SettingsHandlerC.plus;
		for (int i = 0; i < max; i += plus) {
			float f = (float) i / max;
			float rx = Math.min(size(patternForWidth, i, f) * unitX * wAdj, half);
			float ry = Math.min(size(patternForHeight, i, f) * unitY * hAdj, half);
			float x = startposx8 + Math.max(-half, Math.min(half, offset(patternForX, i, f, false) * unitX));
			float y = startposy8 + Math.max(-half, Math.min(half, offset(patternForY, i, f, true) * unitY));
			if (music) {
				chooseThemes(i % 5);
				paint.setARGB(178, (int) (colorVisualizer.red * 255f), (int) (colorVisualizer.green * 255f), (int) (colorVisualizer.blue * 255f));
			} else {
				// hue family from nomusiccolor; theme sets saturation, step and i the brightness
				hsv[0] = Math.floorMod(SettingsHandlerC.nomusiccolor * 17, 360);
				hsv[1] = randomTheme == 0 ? 1f : 0.6f;
				hsv[2] = 0.4f + 0.2f * step + 0.2f * f;
				int c = Color.HSVToColor(hsv);
				paint.setARGB(255, Color.red(c), Color.green(c), Color.blue(c));
			}
			oval.set(x - rx, y - ry, x + rx, y + ry);
			canvas.drawOval(oval, paint);
		}
	}

	/** Radius factor of ellipse i, f = i / max. */
	private static float size(int pattern, int i, float f) {
		switch (pattern) {
		case 1: return 0.2f + 2f * f;
		case 3: return 1f + 0.5f * (float) Math.sin(i * 0.15);
		default: return 1f;
		}
	}

	/** Offset factor of ellipse i from the start position. */
	private static float offset(int pattern, int i, float f, boolean y) {
		switch (pattern) {
		case 2: return 4f * f - 2f;
		case 3: return 2f * (float) (y ? Math.cos(i * 0.1) : Math.sin(i * 0.1));
		default: return 0f;
		}
	}

	/** Code 1 picks by randomTheme (0, 1) and step (0..2); the other codes are HPulsator's fixed themes. */
	private void chooseThemes(int band) {
		ColorVisualizer2D c = colorVisualizer;
		switch (SettingsHandlerC.musiccolor) {
		case 1:
			switch (randomTheme * 3 + step) {
			case 0: c.complementaryConstrasts(band); break;
			case 1: c.yellowToBlue(band); break;
			case 2: c.orangeBlueAndCyan(band); break;
			case 3: c.yellowToRed(band); break;
			case 4: c.redToBlue(band); break;
			default: c.mystikal(band); break;
			}
			break;
		default: HPulsator.chooseFixedTheme(c, band); break;
		}
	}
}
