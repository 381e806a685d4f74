/*
 * Runs the app once by hand. main chooses the graphics mode, then runs launch through JUnitCore so
 * that Robolectric's runner builds the Android environment and applies the screen qualifiers.
 * launch starts the server, looks up the launcher activity through the manifest's intent filters,
 * builds it, prints its view tree and, only under native graphics, writes a PNG and counts sampled
 * colours.
 */
package com.dalnonia.team.dev;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnonia.team.app.AppConfig;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import apiserver.ApiServer;

/**
 * Starts the app as a person would: the stand-in API server on a free 127.0.0.1 port, the app
 * pointed at it, then the launcher activity under Robolectric; prints the view tree with its
 * texts and writes a PNG of the screen.
 * Not a test of the suite (its name matches no surefire include pattern).
 * Real pixels need Robolectric's native graphics, whose library (nativeruntime-dist-compat
 * 1.0.19) exists for Linux x86_64 only: main() turns it on there, elsewhere only the
 * view tree is printed.
 *   mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    public static void main(String[] args) {
        String arch = System.getProperty("os.arch");
        // A graphics mode given with -D is left as it is. The property is set before runClasses so
        // the runner sees it when it starts.
        if (System.getProperty("robolectric.graphicsMode") == null
                && System.getProperty("os.name").startsWith("Linux")
                && (arch.equals("amd64") || arch.equals("x86_64"))) {
            System.setProperty("robolectric.graphicsMode", "NATIVE");
        }
        // JUnitCore reports failures in the Result instead of throwing, so their traces are
        // printed here.
        Result r = JUnitCore.runClasses(StartApp.class);
        for (Failure f : r.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.out.println(r.wasSuccessful() ? "StartApp: OK" : "StartApp: FAILED");
        // Exit status 0 or 1 lets a calling build step tell success from failure.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        // Port 0 lets the system choose a free port, which server.port() reads back for the URL.
        ApiServer server = ApiServer.start(0);
        AppConfig.URL_LOGIN = "http://127.0.0.1:" + server.port() + "/api/";
        // setPackage limits the query to this app's own activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new AssertionError("no launcher activity in the manifest");
        // When several activities match, the first one found is started.
        String name = found.get(0).activityInfo.name;
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("launcher activity: " + name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        // The launcher intent is given an explicit class, so the activity starts just as a
        // launcher tap would deliver it.
        Activity activity = Robolectric.buildActivity(cls, main.setClassName(
                RuntimeEnvironment.getApplication(), name)).setup().get();
        // The printed resumed value is !isFinishing(), true unless the activity finished itself
        // during setup.
        System.out.println("started: " + activity + " resumed=" + !activity.isFinishing());
        View root = activity.getWindow().getDecorView();
        dump(root, "");
        GraphicsMode.Mode mode = ConfigurationRegistry.get(GraphicsMode.Mode.class);
        System.out.println("graphics mode: " + mode);
        if (mode != GraphicsMode.Mode.NATIVE) {
            System.out.println("no PNG: needs -Drobolectric.graphicsMode=NATIVE (Linux x86_64)");
            return;
        }
        // The bitmap takes the decor view's laid-out size; at w360dp-h640dp and xhdpi (2x) that is
        // 720x1280.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("screenshot.path", "target/launch.png"));
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        java.util.Set<Integer> colours = new java.util.HashSet<>();
        // Only every fourth pixel in each direction is sampled: for 720x1280 that is 180 x 320 =
        // 57,600 samples. A single colour means a uniform image.
        for (int y = 0; y < bitmap.getHeight(); y += 4) {
            for (int x = 0; x < bitmap.getWidth(); x += 4) colours.add(bitmap.getPixel(x, y));
        }
        System.out.println("screen: " + out.getAbsolutePath() + " " + bitmap.getWidth() + "x"
                + bitmap.getHeight() + ", " + colours.size() + " distinct colours sampled");
    }

    private static void dump(View v, String indent) {
        // TextView subclasses such as Button and EditText also print their text.
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // Hidden or zero-width views are not printed, but their children are still visited below
        // and may print.
        if (v.getVisibility() == View.VISIBLE && v.getWidth() > 0) {
            System.out.println(indent + v.getClass().getSimpleName() + text
                    + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
