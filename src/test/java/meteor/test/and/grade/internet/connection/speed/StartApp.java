/*
 * Starts the app the way the launcher would and reports what the first screen shows. The activity
 * class is read from the package's launch intent. StartApp builds and sets up that activity, runs
 * the main looper and prints each visible text in the window's view tree, marking buttons. It then
 * tries to draw the window into a PNG. Any failure while drawing or writing is printed instead of
 * failing the run.
 */
package meteor.test.and.grade.internet.connection.speed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start command (see README): launches the app's launcher activity as the manifest names it,
 * prints the texts on the screen and, where Robolectric's native graphics work, writes
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Application is the app's class in this package, so the cast gives the app's own type.
        Application app = (Application) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The unchecked cast is needed because Class.forName gives a Class<?>, which buildActivity
        // cannot take as an Activity class.
        Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        // The intent goes to the activity as if from the launcher. The controller is closed when
        // the block ends.
        try (ActivityController<Activity> controller = Robolectric.buildActivity(launcher, launch).setup()) {
            ShadowLooper.idleMainLooper();
            // The decor view covers the whole window, so printing and drawing take in every view.
            View root = controller.get().getWindow().getDecorView();
            System.out.println("Screen: " + launcher.getSimpleName());
            print(root);
            // The file path is relative to the working directory. A missing target folder makes
            // the stream fail, and the catch below handles that too.
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                // A window with zero width or height makes createBitmap throw, and that goes to
                // the catch as well.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                System.out.println("Picture: target/start-screen.png");
            } catch (Throwable noGraphics) {
                System.out.println("No picture: " + noGraphics);
            }
        }
    }

    /**
     * A view that is not VISIBLE is skipped with its whole subtree, so hidden children never
     * print. Empty texts are skipped. Button is a TextView, so buttons print with a "[button] "
     * prefix and other texts are indented.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view instanceof android.widget.Button ? "[button] " : "  ") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
