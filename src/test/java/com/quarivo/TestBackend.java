/*
 * Shared test support that prepares the app's environment and inspects screens. start registers
 * the manifest's content providers again for the current Robolectric sandbox. Only once per JVM,
 * it also launches a StubServer on a free port and publishes its host as a system property. answer
 * and answerNormally swap the OkHttpClient held in OKHttpUtils so that requests to one path get a
 * canned reply. describe walks a window's views to list the visible texts and renders the window
 * to a PNG.
 */
package com.quarivo;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarivo.borrower.network.OKHttpUtils;
import com.quarivo.stubserver.StubServer;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * One backend stand-in for the whole test run (every test shares Robolectric's sandbox), and the
 * screen dump that the start command prints.
 */
public class TestBackend {

    /**
     * Static, so every test in the JVM reuses one server; start is synchronized so two callers
     * cannot both create it.
     */
    private static StubServer server;

    public static synchronized StubServer start() throws Exception {
        // the content providers of the manifest, created as Android does when the app starts
        Context app = RuntimeEnvironment.getApplication();
        // a new process: FileProvider keeps the storage roots of the first test's sandbox in a static cache
        Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // Only providers not yet reachable by their authority are set up, so calling start
            // again in the same sandbox creates no duplicates.
            if (app.getContentResolver().acquireContentProviderClient(info.authority) == null) {
                Robolectric.setupContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class), info.authority);
            }
        }
        if (server == null) {
            // Port 0 asks for any free port, which is why the host is read back from the server
            // instead of being fixed.
            server = new StubServer(0, "/gateway", new File("stubs/server/data.json"), new File("target/stubserver"));
            server.start();
            System.setProperty("quarivo.host", server.getHost());
        }
        return server;
    }

    /** Until answerNormally(), the app's requests to that path get this body with a 200 instead of the server's answer. */
    public static void answer(String path, String body) throws Exception {
        // Matches on the end of the encoded path, so answer("/x") also catches any longer path
        // ending in /x. Requests that do not match go on through chain.proceed.
        setClient(new OkHttpClient.Builder().addInterceptor(chain -> chain.request().url().encodedPath().endsWith(path)
                ? new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create(MediaType.parse("application/json"), body)).build()
                : chain.proceed(chain.request())).build());
    }

    public static void answerNormally() throws Exception {
        setClient(null);
    }

    private static void setClient(OkHttpClient client) throws Exception {
        // The static field is written by reflection with set(null, ...). If no field has that
        // name, NoSuchFieldException ends the test.
        Field f = OKHttpUtils.class.getDeclaredField("client");
        f.setAccessible(true);
        f.set(null, client);
    }

    /** Prints the texts a screen shows and saves its picture under target/screens. */
    public static String describe(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        System.out.println("[screen] " + name + " (" + activity.getClass().getSimpleName() + "): " + sb);
        // A window that was never laid out has zero size, and createBitmap rejects that, so only
        // the text dump is produced then.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            new File("target/screens").mkdirs();
            try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // A hidden or gone view is skipped together with all its children, so texts under an
        // invisible container never appear.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView subclasses such as Button and EditText count too; empty texts add nothing.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append('[').append(((TextView) v).getText()).append("] ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
