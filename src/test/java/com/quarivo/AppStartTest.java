/*
 * Robolectric test that starts the app's launcher activity the way the system resolves it, then
 * walks through the screens each step opens. launch starts the shared stub server, resolves the
 * single launcher activity and sets it up. follow builds whichever activity the previous one
 * started, and settle gives background server calls time to return. Each screen goes to
 * TestBackend.describe, which prints its texts and saves a picture. The test checks two paths: the
 * first launch through the guide to the guest home, and a later launch straight to the guest home.
 */
package com.quarivo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quarivo.borrower.activity.HomeNoLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the backend stand-in, runs the launcher activity as Android
 * does, follows the screens it opens, prints what each shows and saves a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    static Activity launch() throws Exception {
        TestBackend.start();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Exactly one activity must answer MAIN/LAUNCHER in the app's package; if the manifest
        // declares none or several, the test fails instead of picking one.
        assertEquals(1, found.size());
        Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        // setup() drives create, start, post-create, resume and visible, so the returned activity
        // has already run its launch logic.
        return Robolectric.buildActivity(cls, main).setup().get();
    }

    static Activity follow(Activity from) {
        // Returns the oldest started intent not yet read, so each call moves on to the next one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
        try {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the guest home's first server calls come back. */
    static void settle() throws Exception {
        // Thirty rounds of 100 ms give worker threads about 3 s of real time. The main looper is
        // drained after each round so the results they post get run.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void firstLaunchGoesThroughTheGuideToTheGuestHome() throws Exception {
        Activity splash = launch();
        assertTrue(splash instanceof SplashActivity);
        TestBackend.describe(splash, "1-splash");
        // first launch: the guide replaces the splash
        assertTrue(splash.isFinishing());
        Activity guide = follow(splash);
        assertTrue(guide instanceof IntroduceFirstActivity);
        TestBackend.describe(guide, "2-guide");
        ViewPager pager = (ViewPager) guide.findViewById(R.id.vpager);
        // Jumps to the third page without animation, then clicks every page image that has a
        // listener, so the test does not depend on which child index the ViewPager gives that
        // page.
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View img = pager.getChildAt(i).findViewById(R.id.vimg);
            if (img.hasOnClickListeners()) {
                img.performClick();
            }
        }
        Activity home = follow(guide);
        assertTrue(home instanceof HomeNoLoginActivity);
        settle();
        String shown = TestBackend.describe(home, "3-guest-home");
        assertTrue(shown, shown.contains("欢迎使用外访作业平台"));

        // next start: the splash waits, then opens the guest home itself
        Activity splash2 = launch();
        // Moves the paused main looper's clock forward 3 s, so the splash's delayed start runs
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash2.isFinishing());
        Activity home2 = follow(splash2);
        assertTrue(home2 instanceof HomeNoLoginActivity);
        settle();
        TestBackend.describe(home2, "4-guest-home-again");
    }
}
