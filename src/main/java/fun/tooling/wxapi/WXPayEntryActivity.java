package fun.tooling.wxapi;

import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import fun.tooling.R;

import androidx.appcompat.app.AppCompatActivity;

import app.api.ApiClient;
import app.api.BackendApi;
import app.pay.PrefsHolder;
import app.wxcallback.PayCallback;

/**
 * Receives payment results. On success it fetches the order whose id is held in PrefsHolder.
 */
public final class WXPayEntryActivity extends AppCompatActivity
        implements IWXAPIEventHandler {
    public boolean paying;

    @Override public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override public void onBackPressed() {
        // Back is ignored while the order fetch is pending, so the screen cannot be left early.
        if (paying) return;
        super.onBackPressed();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IWXAPI iwx = WXAPIFactory.createWXAPI(this, "wx_app_id_placeholder", true);
        iwx.registerApp("wx_app_id_placeholder");
        iwx.handleIntent(getIntent(), this);
    }

    @Override public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    String orderId = PrefsHolder.orderId;
                    // Without a stored order id there is nothing to fetch, so success just closes
                    // with no message.
                    if (orderId != null) {
                        paying = true;
                        ApiClient.INSTANCE.createService(BackendApi.class)
                                .fetchOrder(orderId)
                                .enqueue(new PayCallback(this));
                        // Returning skips finish(), so the activity stays open for PayCallback.
                        return;
                    }
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText(this, R.string.pay_cancel, Toast.LENGTH_SHORT).show();
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    Toast.makeText(this, R.string.pay_failed, Toast.LENGTH_SHORT).show();
                    break;
                // Any other error code closes silently.
                default:
                    break;
            }
        }
        // Responses that are not payments also reach here and just close.
        finish();
    }

    @Override public void onReq(BaseReq baseReq) {
    }
}
