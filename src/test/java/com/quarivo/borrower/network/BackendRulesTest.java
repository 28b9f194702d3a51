/*
 * Calls the app's request helpers against the stub backend and checks the backend's rules. These
 * cover refused passwords and SMS codes, new-device login, the two-device bind limit, a payment
 * order moving from processing to done, and calls made without a valid token. Each test uses its
 * own mobile number, so accounts from one test do not affect another. Replies come back through
 * OKHttpUtilsTest.reply, which waits on the main looper. Any login stored in CacheManager is
 * cleared after each test.
 */
package com.quarivo.borrower.network;

import android.app.Activity;

import com.quarivo.TestBackend;
import com.quarivo.borrower.model.CacheManager;
import com.quarivo.dto.BaseHeader;
import com.quarivo.dto.entity.CaseQrcodeDetectBean;
import com.quarivo.dto.request.CaseQrcodeDetectRequest;
import com.quarivo.dto.request.CaseQrcodeResultRequest;
import com.quarivo.dto.request.LoginRequest;
import com.quarivo.dto.request.RegisterRequest;
import com.quarivo.dto.request.SendSmsRequest;
import com.quarivo.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import static com.quarivo.borrower.network.OKHttpUtilsTest.reply;
import static com.quarivo.borrower.network.OKHttpUtilsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The backend rules the jobs rest on, called through the app's OKHttpUtils / DeviceBindHelper. Mobiles 17720001xxx. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackendRulesTest {

    private StubServer s;

    @Before
    public void setUp() throws Exception {
        s = TestBackend.start();
    }

    @After
    public void tearDown() {
        // DeviceBindHelper reads the token from CacheManager, so a login left here would be sent
        // by the next test.
        CacheManager.me().clearLoginInfo();
    }

    /** Sends an SMS code (type "00" register, "02" login) and reads it from the server's log. */
    private String sms(String mobile, String type) throws Exception {
        SendSmsRequest r = new SendSmsRequest();
        r.mobile = mobile;
        r.smsType = type;
        JSONObject rep = reply(cb -> OKHttpUtils.postSendSmsRequest(new BaseHeader(), r, cb));
        // Fails early if the server refused to send, instead of looking up a code that was never
        // stored.
        assertTrue(rep.toString(), rep.getBoolean("success"));
        return s.getStore().smsCode(mobile, type);
    }

    private JSONObject register(String mobile, String code) throws Exception {
        RegisterRequest r = new RegisterRequest();
        r.mobile = mobile;
        // All logins in this class use this password, and w2-dev-A as the registered device.
        r.password = "w2pass1";
        r.smsCode = code;
        r.source = "APP";
        r.deviceId = "w2-dev-A";
        return reply(cb -> OKHttpUtils.postRegisterRequest(new BaseHeader(), r, cb));
    }

    private JSONObject login(String mobile, String password, String deviceId, String code) throws Exception {
        LoginRequest r = new LoginRequest();
        r.mobile = mobile;
        r.password = password;
        r.deviceId = deviceId;
        r.smsCode = code;
        r.model = deviceId;
        r.platform = "android";
        return reply(cb -> OKHttpUtils.postLoginRequest(new BaseHeader(), r, cb));
    }

    /**
     * A refusal is success=false with exactly this message.
     */
    private static void refused(String message, JSONObject reply) throws Exception {
        assertEquals(reply.toString(), false, reply.getBoolean("success"));
        assertEquals(message, reply.getString("message"));
    }

    @Test
    public void wrongPasswordAndWrongOrExpiredSmsCodesAreRefused() throws Exception {
        String mobile = "17720001001";
        String code = sms(mobile, "00");
        // Sends a code that surely differs from the real one: "111111" if the real code is
        // "000000", and "000000" otherwise.
        refused("短信验证码错误", register(mobile, code.equals("000000") ? "111111" : "000000"));
        assertTrue(register(mobile, code).getBoolean("success"));

        refused("手机号或密码错误", login(mobile, "w2wrong", "w2-dev-A", null));
        // a new device needs the login code, and an expired one does not do
        assertEquals("1", login(mobile, "w2pass1", "w2-dev-B", null).getJSONObject("data").getString("needSmsCode"));
        String loginCode = sms(mobile, "02");
        // The code was valid when sent, so this refusal is caused by expiry alone.
        s.getStore().expireSmsCode(mobile, "02");
        refused("短信验证码已失效，请重新获取", login(mobile, "w2pass1", "w2-dev-B", loginCode));
    }

    @Test
    public void aThirdDeviceCannotBeBound() throws Exception {
        String mobile = "17720001002";
        assertTrue(register(mobile, sms(mobile, "00")).getBoolean("success"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        for (String device : new String[]{"w2-dev-A", "w2-dev-B", "w2-dev-C"}) {
            // w2-dev-A was used to register and logs in without a code. B and C are new devices
            // and each needs a fresh login code.
            JSONObject data = login(mobile, "w2pass1", device, device.endsWith("A") ? null : sms(mobile, "02")).getJSONObject("data");
            s.getStore().expireSmsCode(mobile, "02");   // the resend wait has passed
            // The bind request takes its token from CacheManager, so each device's own login must
            // be stored before binding.
            CacheManager.me().setLoginInfo(data.getString("token"), mobile, data.getString("userId"), "0");
            DeviceBindHelper.postDeviceBindCommitRequest(activity, new IOkHttpResult() {
                @Override
                public void onSuccess(String body) {
                    calls.add("bound");
                }

                @Override
                public void onFailure(Response response) {
                    calls.add("refused");
                }
            });
            // Waits for this device's callback before the next login, so the three results arrive
            // in order.
            int n = calls.size() + 1;
            waitUntil(() -> calls.size() == n);
        }
        // The first two devices bind and the third is refused, and the refusal message is shown as
        // a toast.
        assertEquals("[bound, bound, refused]", calls.toString());
        assertEquals("每个账号最多绑定2台设备", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPaymentOrderGoesFromProcessingToSuccess() throws Exception {
        String mobile = "17720001003";
        assertTrue(register(mobile, sms(mobile, "00")).getBoolean("success"));
        JSONObject user = login(mobile, "w2pass1", "w2-dev-A", null).getJSONObject("data");
        BaseHeader header = new BaseHeader();
        header.token = user.getString("token");
        header.userId = user.getString("userId");

        CaseQrcodeDetectRequest detect = new CaseQrcodeDetectRequest();
        detect.userId = header.userId;
        detect.assignId = "77001";
        detect.payRequest = new CaseQrcodeDetectBean();
        detect.payRequest.amount = "12.50";
        detect.payRequest.payCode = "134567890123456789";
        // A new order starts with respCode "999".
        JSONObject order = reply(cb -> OKHttpUtils.postQrcodeDetectRequest(header, detect, cb)).getJSONObject("data");
        assertEquals("999", order.getString("respCode"));

        CaseQrcodeResultRequest query = new CaseQrcodeResultRequest();
        query.userId = header.userId;
        query.assignId = "77001";
        query.orderId = order.getString("orderId");
        // The first status query still answers "999", and only the second answers "000" with the
        // order's amount, so each query moves the order on one step.
        assertEquals("999", reply(cb -> OKHttpUtils.getQrcodeResultRequest(header, query, cb)).getJSONObject("data").getString("respCode"));
        JSONObject done = reply(cb -> OKHttpUtils.getQrcodeResultRequest(header, query, cb)).getJSONObject("data");
        assertEquals("000", done.getString("respCode"));
        assertEquals("12.50", done.getString("amount"));
    }

    @Test
    public void callsWithoutAValidTokenAreRefused() throws Exception {
        CaseQrcodeResultRequest query = new CaseQrcodeResultRequest();
        query.orderId = "1";
        // An empty header and a token the server never issued are refused with two different
        // messages.
        refused("请先登录", reply(cb -> OKHttpUtils.getQrcodeResultRequest(new BaseHeader(), query, cb)));
        BaseHeader forged = new BaseHeader();
        forged.token = "w2-forged-token";
        forged.userId = "10001";
        refused("登录已失效，请重新登录", reply(cb -> OKHttpUtils.getQrcodeResultRequest(forged, query, cb)));
    }
}
