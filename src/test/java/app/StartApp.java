/*
 * Starts the app at Launcher and loops. Each pass follows the activity the current one started,
 * polls until it has settled, then prints its texts and saves a screenshot through show. The loop
 * ends when follow throws AssertionError because nothing new was started, and the finally block
 * always stops the app.
 */
package app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app from app.Launcher in the Robolectric host against the stand-ins of its
 * servers, follows each activity it starts, prints the texts on each screen and writes a PNG
 * screenshot of it to target/screens. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Counts shown screens; the count numbers both the printed headings and the file names.
     */
    private int screen;

    @Test
    public void start() throws Exception {
        AppTestSupport.startApp();
        System.out.println("API server stand-in at http://127.0.0.1:" + AppTestSupport.API_PORT + "/");
        Activity activity = Robolectric.buildActivity(Launcher.class).setup().get();
        show(activity);
        try {
            while (true) {
                activity = AppTestSupport.follow(activity);
                final Activity shown = activity;
                // Lets the screen load what it asks the server for.
                AppTestSupport.await(new Callable<Boolean>() {
                    // Counts polls, so the wait ends after 31 of them or as soon as the activity
                    // finishes.
                    private int quietSteps;

                    @Override
                    public Boolean call() {
                        return ++quietSteps > 30 || shown.isFinishing();
                    }
                });
                show(activity);
            }
        } catch (AssertionError noMoreActivities) {
            System.out.println("No further activity was started.");
        } finally {
            AppTestSupport.stopApp();
        }
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== Screen " + (++screen) + ": " + activity.getClass().getName());
        for (String text : AppTestSupport.texts(root))
            System.out.println("   " + text.replace('\n', ' '));
        // Measures and lays out the decor view at its current size so draw paints an up-to-date
        // layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing yields real pixels because the class runs in native graphics mode.
        root.draw(new Canvas(bitmap));
        // The two-digit number keeps files in screen order, e.g. a third screen showing Main gives
        // 03-Main.png.
        File file = new File("target/screens", String.format("%02d-%s.png", screen, activity.getClass().getSimpleName()));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("   screenshot: " + file.getPath());
    }
}
