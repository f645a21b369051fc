/*
 * Builds the launcher activity through its full lifecycle, draws its window's decor view into a
 * bitmap of that view's size, writes it as a PNG and then walks the view tree printing the text of
 * each visible TextView. printTexts goes depth first and stops at any view that isn't visible, so
 * children of a hidden group are skipped too.
 */
package mobile.visuals.cosmic.pulsatort;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import mobile.visuals.cosmic.pulsatort.contexts.MainMenuActivity;

/**
 * The start command (README): MainMenuActivity under Robolectric, its screen saved as
 * target/main-menu.png and its visible texts printed. Run only with -Dtest=MainMenuScreen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class MainMenuScreen {
    @Test
    public void start() throws Exception {
        MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // Width and height come from the laid-out decor view, and the w360dp-h640dp qualifier sets
        // the screen size that the layout uses.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream("target/main-menu.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        printTexts(root);
    }

    private static void printTexts(View view) {
        // Only this view's own visibility flag is checked, and an invisible or gone group returns
        // before any of its children are visited.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
