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

import com.quarivo.stubserver.StubServer;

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

    private static StubServer server;

    public static synchronized StubServer start() throws Exception {
        // the content providers of the manifest, created as Android does when the app starts
        Context app = RuntimeEnvironment.getApplication();
        // a new process: FileProvider keeps the storage roots of the first test's sandbox in a static cache
        Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            if (app.getContentResolver().acquireContentProviderClient(info.authority) == null) {
                Robolectric.setupContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class), info.authority);
            }
        }
        if (server == null) {
            server = new StubServer(0, "/gateway", new File("stubs/server/data.json"), new File("target/stubserver"));
            server.start();
            System.setProperty("quarivo.host", server.getHost());
        }
        return server;
    }

    /** Prints the texts a screen shows and saves its picture under target/screens. */
    public static String describe(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        System.out.println("[screen] " + name + " (" + activity.getClass().getSimpleName() + "): " + sb);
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
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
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
