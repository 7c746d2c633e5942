package apphost;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host here, in place of a device: Robolectric runs the app. It starts the replacement
 * server, points the app at it through the app's own base-URL setting (preferences "test_url",
 * key "url"), launches the manifest's launcher activity as Android would, follows the activities
 * the app starts until the main screen shows, then prints the texts on screen and saves a
 * screenshot. On a first run the launcher shows the guide pages; the host pages through them and
 * taps their last button, as a user would.
 * <p>
 * Run: mvn -B -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 * (-Dstubserver.port=N picks the server's port, -Dapphost.screenshot=FILE the PNG).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    private static final String MAIN = "com.pelrenia.originalitytreasure.ui.MainAct";

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(Integer.getInteger("stubserver.port", 0));
        System.out.println("server: " + server.getBaseUrl());
        Activity main = reachMainScreen(server);

        View screen = main.getWindow().getDecorView();
        System.out.println("main screen (" + main.getClass().getSimpleName() + ") shows:");
        printTexts(screen);
        File png = new File(System.getProperty("apphost.screenshot", "target/app-start.png"));
        saveScreenshot(screen, png);
        System.out.println("screenshot: " + png.getAbsolutePath());
        server.stop();
    }

    /**
     * Points the app at the server, launches the launcher activity and follows the started
     * activities until the main screen shows; then lets its first loads from the server land.
     */
    public static Activity reachMainScreen(StubServer server) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("test_url", Context.MODE_PRIVATE).edit()
                .putString("url", server.getBaseUrl()).commit();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = launch(launch);
        long end = System.currentTimeMillis() + 30000;
        while (!MAIN.equals(current.getClass().getName()) && System.currentTimeMillis() < end) {
            run(200);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                current = launch(next);
            } else {
                tapThroughGuide(current);
            }
        }
        if (!MAIN.equals(current.getClass().getName())) {
            throw new AssertionError("the app did not reach its main screen, it shows " + current.getClass().getName());
        }
        for (int i = 0; i < 30; i++) {
            run(100);
        }
        return current;
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        System.out.println("start " + intent.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the main looper for a while of real and app time, so network answers and timers land. */
    private static void run(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The first-run guide: page to its last page and tap the visible button there. */
    private static void tapThroughGuide(Activity activity) {
        ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class);
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        TextView button = visibleClickableText(pager);
        if (button != null) {
            System.out.println("guide: tap \"" + button.getText() + "\"");
            button.performClick();
        }
    }

    private static TextView visibleClickableText(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && view.isClickable()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = visibleClickableText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void saveScreenshot(View view, File png) throws Exception {
        int width = view.getWidth() > 0 ? view.getWidth() : 480;
        int height = view.getHeight() > 0 ? view.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
