/*
 * Runs the app once under Robolectric, outside the test suite. It starts the ReplacementServer,
 * launches WelcomeActivity and advances the main looper three seconds so the splash screen starts
 * its next Activity. It then builds MainActivity from that Intent and lets it load. Finally it
 * prints every shown text in depth-first order and writes a PNG of the window. The server is
 * stopped in finally, even when a step throws.
 */
package m.sevenheart;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import sevenheart.server.ReplacementServer;

/**
 * The README's start command (not part of the test suite): starts the replacement server, launches
 * WelcomeActivity, lets the splash pass into MainActivity, prints the visible texts and writes
 * target/screens/main.png.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ReplacementServer server = ReplacementServer.start();
        try {
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            // idleFor moves Robolectric's clock forward and runs the delayed posts that come due,
            // without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // This is null when the splash started nothing, and the next line then throws
            // NullPointerException.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            System.out.println("Welcome finished: " + welcome.isFinishing() + ", next: " + next.getComponent().getClassName());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // Thirty rounds of 100ms on the looper clock plus 100ms of real sleep, about three
            // seconds, let background requests answered by the server post their results to the
            // main thread.
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            View decor = main.getWindow().getDecorView();
            System.out.println("---- visible texts ----");
            printTexts(decor);
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            // NATIVE graphics mode makes this draw real pixels into the bitmap.
            decor.draw(new Canvas(bitmap));
            File png = new File("target/screens/main.png");
            // mkdirs creates target/screens relative to the working directory; its result is not
            // checked.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen written to " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // whole.
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text falls back to the hint, so empty input fields print their hint.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) System.out.println(shown);
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order after their parent, giving a pre-order,
            // depth-first listing.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
