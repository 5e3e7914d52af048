/*
 * Start command of the app under Robolectric (not a test of the suite: its name is kept out of
 * surefire's default Test* / *Test / *Tests patterns). It is NOT part of the app and holds no app
 * logic. Run it with:
 *
 *   mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 *
 * It does the host's part (AndroidHost: stand-in API server + proxy setting, media info,
 * PlayerService binding), launches SplashActivity, lets it open the next screen (MainActivity),
 * waits for MainActivity's home load, lays the window out at 1080x1920 and prints each visible
 * text of the home screen on its own line (a text holding line breaks is printed with " / ").
 */
package stubserver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortavex.ganja2music.MainActivity;
import com.nortavex.ganja2music.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppLauncher {

    private static final int WIDTH_PX = 1080;
    private static final int HEIGHT_PX = 1920;
    private static final long TIMEOUT_MS = 30000;

    @Test
    public void launch() throws Exception {
        AndroidHost.setUp();
        ApiServer server = AndroidHost.apiServer();

        // The start screen; its androidCall request runs on a real thread.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = waitForStartedActivity(splash.get());

        // The next screen, started with the intent the start screen sent.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        final MainActivity activity = main.get();
        waitForHome(activity, server);

        View decor = activity.getWindow().getDecorView();
        for (int i = 0; i < 3; i++) {
            layOut(decor);
            idle();
        }

        List<String> texts = new ArrayList<String>();
        collectTexts(decor, texts, true);
        if (texts.isEmpty()) {
            // No on-screen rectangle was found; print every shown text instead.
            collectTexts(decor, texts, false);
        }
        StringBuilder out = new StringBuilder();
        out.append("---- ").append(activity.getClass().getSimpleName()).append(" (home screen) ----\n");
        for (String t : texts) {
            out.append(t).append('\n');
        }
        out.append("---- end ----\n");
        System.out.print(out);
        System.out.flush();
    }

    /** Idles the main looper until the activity starts another activity; returns its intent. */
    private static Intent waitForStartedActivity(Activity from) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            idle();
            Intent started = shadowOf(from).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                return started;
            }
            if (from.isFinishing()) {
                idle();
                started = shadowOf(from).getNextStartedActivity();
                if (started != null && started.getComponent() != null) {
                    return started;
                }
                fail(from.getClass().getSimpleName() + " closed without opening the next screen; last toast: "
                        + ShadowToast.getTextOfLatestToast());
            }
            if (System.currentTimeMillis() > end) {
                fail(from.getClass().getSimpleName() + " opened no next screen within " + TIMEOUT_MS + " ms");
            }
            Thread.sleep(50);
        }
    }

    /** Idles the main looper until the home grid holds items (or the retry popup shows). */
    private static void waitForHome(Activity activity, ApiServer server) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            idle();
            if (server.requestCount("home") > 0 && gridItems(activity.getWindow().getDecorView()) > 0) {
                return;
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                fail("the home screen shows a popup instead of the grid: " + shadowOf(dialog).getMessage());
            }
            if (System.currentTimeMillis() > end) {
                fail("the home grid stayed empty for " + TIMEOUT_MS + " ms (home requests seen by the server: "
                        + server.requestCount("home") + ")");
            }
            Thread.sleep(50);
        }
    }

    private static int gridItems(View view) {
        if (view instanceof RecyclerView) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) view).getAdapter();
            if (adapter != null && adapter.getItemCount() > 0) {
                return adapter.getItemCount();
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                int n = gridItems(group.getChildAt(i));
                if (n > 0) {
                    return n;
                }
            }
        }
        return 0;
    }

    private static void layOut(View decor) {
        decor.measure(View.MeasureSpec.makeMeasureSpec(WIDTH_PX, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT_PX, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, WIDTH_PX, HEIGHT_PX);
    }

    /** Texts of shown TextViews in tree order (RecyclerView and slider pages included). */
    private static void collectTexts(View view, List<String> into, boolean onScreenOnly) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText();
            if (text != null && text.toString().trim().length() > 0 && tv.isShown()
                    && (!onScreenOnly || (tv.getGlobalVisibleRect(new Rect()) && opaque(tv)))) {
                into.add(text.toString().trim().replaceAll("\\s*\\n\\s*", " / "));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), into, onScreenOnly);
            }
        }
    }

    /** False when the view or an ancestor is fully transparent (e.g. a slider page out of view). */
    private static boolean opaque(View view) {
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (((View) v).getAlpha() <= 0f) {
                return false;
            }
        }
        return true;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
