package fun.tooling.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import fun.tooling.R;

import app.api.ApiClient;
import app.api.BackendApi;
import app.wxcallback.LoginCallback;

import kotlin.text.Charsets;

import java.util.zip.CRC32;

/**
 * Receives the login result. It closes at once unless a login request is sent.
 */
public final class WXEntryActivity extends Activity
        implements IWXAPIEventHandler {
    public boolean authPending;

    /**
     * Zero animations, so closing shows no transition.
     */
    @Override public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override public void onBackPressed() {
        // Back is ignored once the login request has been sent, so the screen cannot be left
        // before it is handled.
        if (authPending) return;
        super.onBackPressed();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IWXAPI iwx = WXAPIFactory.createWXAPI(this, "wx_app_id_placeholder", true);
        iwx.registerApp("wx_app_id_placeholder");
        // Hands the incoming intent to onResp or onReq on this handler.
        iwx.handleIntent(getIntent(), this);
    }

    @Override public void onReq(BaseReq baseReq) {
    }

    @Override public void onResp(BaseResp resp) {
        if ((resp instanceof SendAuth.Resp)) {
            String code = ((SendAuth.Resp) resp).code;
            // Only a successful response with a non-empty code starts login. Other auth results
            // show the toast, and other response types close silently.
            if ((resp.errCode == 0) && (code != null) && (!code.isEmpty())) {
                authPending = true;
                // Checksum over the auth code and a fixed suffix, sent along with the code
                CRC32 crc = new CRC32();
                // The checksum covers the code's UTF-8 bytes followed by the suffix's, so swapping
                // the order changes the value.
                byte[] buf = code.getBytes(Charsets.UTF_8);
                crc.update(buf);
                buf = "sample.example/amigo".getBytes(Charsets.UTF_8);
                crc.update(buf);
                ApiClient.INSTANCE.createService(BackendApi.class)
                        .login(code, crc.getValue())
                        .enqueue(new LoginCallback(this));
                // Returning skips finish(), so the activity stays open for LoginCallback.
                return;
            }
            Toast.makeText(this, R.string.login_canceled, Toast.LENGTH_LONG).show();
        }
        finish();
    }
}
