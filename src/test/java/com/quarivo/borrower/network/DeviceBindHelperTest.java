/*
 * Checks how DeviceBindHelper handles a refusal. With a login the stub backend never issued, the
 * device-list request must show the server's message as a toast and call only onFailure. It must
 * also close the loading dialog that it opened. The test clears the stored login before asserting,
 * so a failing assertion does not leave it behind.
 */
package com.quarivo.borrower.network;

import android.app.Activity;
import android.app.Dialog;

import com.quarivo.TestBackend;
import com.quarivo.borrower.model.CacheManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** DeviceBindHelper when the server answers success=false. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceBindHelperTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
    }

    @Test
    public void aRefusedRequestToastsTheServerMessageAndCallsOnlyOnFailure() throws Exception {
        // a login the server does not know: it refuses with 401 "登录已失效，请重新登录"
        CacheManager.me().setLoginInfo("w2net-unknown-token", "17720000009", "99999", "0");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        DeviceBindHelper.getDeviceBindListRequest(activity, new IOkHttpResult() {
            @Override
            public void onSuccess(String body) {
                calls.add("onSuccess");
            }

            @Override
            public void onFailure(Response response) {
                calls.add("onFailure");
            }
        });
        // Taken right after the call and before the reply, so this is the loading dialog the
        // request opened.
        Dialog loading = ShadowDialog.getLatestDialog();
        OKHttpUtilsTest.waitUntil(() -> !calls.isEmpty());
        // Cleared before the asserts so that a failed assertion does not leave this login for
        // later tests.
        CacheManager.me().clearLoginInfo();
        assertEquals("[onFailure]", calls.toString());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // The loading dialog must be closed on failure as well as on success.
        assertFalse(loading.isShowing());
    }
}
