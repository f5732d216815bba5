package app.pay;

import android.widget.Toast;

import androidx.annotation.NonNull;

import app.model.table.Note;

import fun.tooling.R;
import fun.tooling.ui.MineActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the order reply: a code of 100 hands the pay fields to WeChat, anything else fails.
 */
public final class OrderCallback implements Callback<ResponseBody> {
    public final MineActivity activity;

    public OrderCallback(MineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(@NonNull Call<ResponseBody> call, Throwable t) {
        activity.paying = false;
        if (activity.isFinishing()) return;
        Toast.makeText(activity, R.string.pay_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
        if (response.isSuccessful() && response.body() != null) try {
            ByteBuffer buffer = ByteBuffer.wrap(response.body().bytes()).order(ByteOrder.LITTLE_ENDIAN);
            Note note = new Note();
            note.at(buffer, buffer.position());
            int codeOffset = note.__offset(4);
            if (100 == (codeOffset != 0 ? buffer.getInt(codeOffset + note.bb_pos) : 0)) {
                activity.paying = false;
                MineActivity.sendPayRequest(activity, note);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        onFailure(call, null);
    }
}
