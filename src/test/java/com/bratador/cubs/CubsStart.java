/*
 * Launches CubsActivity under Robolectric with native graphics, lets the main looper run, and
 * reports what ended up on screen. The provider is set up first so that the activity's queries
 * find it. The visible texts of the window are printed depth first, then those of a dialog if one
 * is showing. Finally the decor view is drawn into an ARGB bitmap and saved as a PNG under target.
 */
package com.bratador.cubs;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratador.cubs.ui.CubsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host: runs CubsActivity under Robolectric, prints the texts on screen
 * and writes target/cubs.png. Run it with: mvn -q test -Dtest=CubsStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CubsStart {
    @Test
    public void start() throws Exception {
        Host.startProvider();
        CubsActivity activity = Robolectric.buildActivity(CubsActivity.class).setup().get();
        // The condition is true at once, so settle idles the main looper just once. The sleep and
        // the second idle then give background loaders time to deliver their results.
        Host.settle(() -> true);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        View window = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getTitle());
        printTexts(window);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
        // The bitmap takes the decor view's laid-out size, so setup() must already have measured
        // and laid out the window.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/cubs.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== window written to " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not visible hides its whole subtree, so the recursion stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped so that only real content is printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
