/*
 * Starts the app under Robolectric, the host here: the stand-in web service and OSS store on the
 * ports the app's settings name, then the manifest's launcher activity (or -Dactivity=CLASS)
 * through the real application. Each screen it reaches (an activity the previous one starts) is
 * written as a PNG and a text dump of its visible texts to target/screens/. No clicks are scripted.
 * -Dstorage=DIR copies DIR into the phone's storage first (e.g. album folders under JdOneKey/).
 * Run: mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package stub.runner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import app.forward.ForwardHelper;
import stub.oss.OssStoreStub;
import stub.webservice.WebServiceStub;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final File OUT = new File("target/screens");

    @Test
    public void start() throws Exception {
        OUT.mkdirs();
        WebServiceStub webService = WebServiceStub.start(new URL(ForwardHelper.getWebServicePath()).getPort(), new File("target/webservice-data"));
        OssStoreStub ossStore = OssStoreStub.start(new URL(System.getProperty("oss.endpoint", "http://localhost:8090/")).getPort(), new File("target/oss-data"));
        try {
            String storage = System.getProperty("storage");
            if (storage != null) copy(new File(storage).toPath(), Environment.getExternalStorageDirectory().toPath());
            String name = System.getProperty("activity");
            Intent intent = name != null && !name.isEmpty()
                    ? new Intent().setClassName(RuntimeEnvironment.getApplication(), name)
                    : RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            for (int screen = 1; intent != null && screen <= 5; screen++) {
                Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader().loadClass(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().visible().get();
                for (int i = 0; i < 30; i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(100);
                }
                String base = screen + "-" + activity.getClass().getSimpleName();
                Dialog dialog = ShadowDialog.getLatestDialog();
                View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
                write(activity.getWindow().getDecorView(), root, base);
                intent = shadowOf(activity).getNextStartedActivity();
            }
        } finally {
            ossStore.stop();
            webService.stop();
        }
    }

    private static void copy(Path from, Path to) throws Exception {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static void write(View screen, View top, String base) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (top != screen) {
            canvas.translate((screen.getWidth() - top.getWidth()) / 2f, (screen.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        try (FileOutputStream os = new FileOutputStream(new File(OUT, base + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        try (PrintWriter pw = new PrintWriter(new File(OUT, base + ".txt"), "UTF-8")) {
            dump(screen, pw);
            if (top != screen) dump(top, pw);
        }
        System.out.println("screen: " + new File(OUT, base + ".png").getAbsolutePath());
    }

    private static void dump(View view, PrintWriter pw) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) pw.println(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) dump(((ViewGroup) view).getChildAt(i), pw);
        }
    }
}
