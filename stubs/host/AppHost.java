/*
 * The host's part of a start: the device stands here as Robolectric. It starts the backend stand-in,
 * launches the activity that the manifest names as launcher, answers its permission request with
 * "Allow", follows each activity that is started and saves a PNG of each screen under target/screens.
 * Run it with the README's start command (mvn test -Dtest=AppHost).
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int n = 1; intent != null; n++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            ShadowActivity shadow = shadowOf(activity);
            ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
            if (asked != null) {
                shadowOf(app).grantPermissions(asked.requestedPermissions);
                int[] granted = new int[asked.requestedPermissions.length];
                java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            }
            intent = null;
            for (int i = 0; i < 100 && intent == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadow.getNextStartedActivity();
                if (intent != null && intent.getComponent() == null) intent = null;
            }
            View root = activity.getWindow().getDecorView();
            Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(screen));
            File png = new File(dir, n + "-" + type.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Shown: " + type.getSimpleName() + ", saved as " + png);
        }
    }
}
