package com.dorvino.phone;

import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): the back-end stand-in, then the launcher activity under Robolectric.
 * Each step of -Dsteps ("btnOk;userAccountV=13800000001;back", ids by name) runs in turn; after the
 * start and after each step the screen is written to target/start-N.png and its texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        AppDriver app = new AppDriver();
        try {
            app.launch();
            show(app, 0, "start");
            String steps = System.getProperty("steps", "");
            int n = 1;
            for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
                app.step(step);
                show(app, n++, step);
            }
        } finally {
            app.stop();
        }
    }

    /** The intents already printed (allow and crop take theirs out of handedOut once answered). */
    private static final java.util.Set<Object> opened = new java.util.HashSet<>();

    private static void show(AppDriver app, int n, String step) throws Exception {
        System.out.println("== " + step + " -> " + app.describe() + (app.lastToast() == null ? "" : "  (toast: " + app.lastToast() + ")"));
        for (Object[] sent : app.handedOut) {
            android.content.Intent i = (android.content.Intent) sent[1];
            if (opened.add(i)) {
                System.out.println("   opened for another app: " + i.getAction() + (i.getData() == null ? "" : " " + i.getData() + " " + i.getType()));
            }
        }
        if (app.top() != null) {
            File file = new File("target/start-" + n + ".png");
            app.shot(file);
            System.out.println("   texts: " + String.join(" | ", app.texts()));
            System.out.println("   screenshot: " + file);
        }
    }
}
