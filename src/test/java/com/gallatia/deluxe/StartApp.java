/*
 * Finds the launcher activity through the package manager instead of naming it, and runs it
 * through its start-up lifecycle. It then lets the main looper run, draws the window's decor view
 * into a bitmap and writes that bitmap as a PNG file.
 */
package com.gallatia.deluxe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in its host, Robolectric, as Android does: the manifest's Application first, then
 * the launcher activity. The host's only part is to let the media player play the placeholder
 * tracks. Saves a screenshot of the first screen to target/main-menu.png.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Without media info for a data source, Robolectric's media player rejects it, so every
        // source gets a default entry.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        // An explicit class name makes the launch intent match the activity being built from it.
        launch.setClassName(app, info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        // setup runs create, start, post-create, resume and makes the window visible, so the decor
        // view is laid out before drawing.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Five 300 ms steps move the looper clock on 1.5 s in total, running posted work that
        // falls due in that time.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        View root = activity.getWindow().getDecorView();
        // A decor view with zero width or height would make createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The screenshot.dir system property replaces the default target folder.
        File out = new File(System.getProperty("screenshot.dir", "target"), "main-menu.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Started " + app.getClass().getName() + " and " + launcher.getName()
                + "; screenshot: " + out.getAbsolutePath());
    }
}
