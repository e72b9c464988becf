/*
 * Starts the app from its launcher screen as a phone would, prints the text of every visible view
 * on the first screen, and saves that screen as target/screen.png. NATIVE graphics mode makes
 * Canvas drawing render real pixels.
 */
package quavedor.net.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * README's start command: the stand-in service, then the app from its launcher screen, as the
 * phone starts it. Prints what the first screen shows and saves it as target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Intent next = startApp();
        Activity screen = open(next);
        waitFor(() -> true);
        runFor(2000);
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " — " + screen.getTitle());
        View root = screen.getWindow().getDecorView();
        print(root);
        // createBitmap throws IllegalArgumentException when the decor view has zero width or
        // height, as when it was never laid out.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The target directory is resolved against the working directory and must already exist,
        // or FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    private void print(View view) {
        // An INVISIBLE or GONE view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
