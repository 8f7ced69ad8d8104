/*
 * Boots the app as a device would: AppDriver starts the local API server, the package manager's
 * launch intent names the launcher activity, and followAll launches it and follows each activity
 * it starts until it reaches the screen on top. That screen's visible texts are printed, and its
 * decor view is drawn into target/screen.png.
 */
package com.dalnotra.qob;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way a device does: the API stand-in up, the proxy set, the manifest's launcher
 * activity created and the activities it starts followed. Prints the texts of the screen on top and
 * saves it as target/screen.png. Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AppDriver.startServer();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException if the manifest's launcher class is not an
        // Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity top = AppDriver.followAll(AppDriver.launch(launcher, launch));

        System.out.println("== " + top.getClass().getSimpleName());
        System.out.print(AppDriver.visibleTexts(top));

        View root = top.getWindow().getDecorView();
        // A window that has not been laid out yet has zero size, which Bitmap.createBitmap
        // rejects, so 480 by 800 is used instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen saved to " + out.getAbsolutePath());
    }
}
