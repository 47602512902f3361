/*
 * Launches the whole app once under Robolectric with native graphics, prints every visible text in
 * the window's view tree, and writes a PNG of the drawn window. The output goes to the path in
 * system property launch.out, or target/launch.png by default.
 */
package cn.brirovia.heart.launch;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import cn.brirovia.heart.activity.WelcomeActivity;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app in its host: run only by Launcher (no Test in the name, so surefire leaves it out). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
    @Test
    public void run() throws Exception {
        WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Runs pending main-looper work so the tab content is laid out before its texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = a.getWindow().getDecorView();
        System.out.println("launched " + a.getLocalActivityManager().getActivity("tab1"));
        printTexts(decor);
        Thread.sleep(300); // SurfaceView draw threads post their first frames
        // The size comes from the decor view's layout; a zero width or height would make
        // createBitmap throw.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        String out = System.getProperty("launch.out", "target/launch.png");
        // try-with-resources closes the file even if compress throws; quality 100 is ignored for
        // PNG.
        try (FileOutputStream f = new FileOutputStream(out)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, f); }
        System.out.println("wrote " + out);
    }

    /**
     * Walks the tree depth first; isShown also checks the ancestors, so texts in hidden tabs are
     * left out, and Buttons print too, being TextViews.
     */
    private static void printTexts(View v) {
        if (v instanceof TextView && v.isShown()) System.out.println("  text: " + ((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
