/*
 * Handles a payment result. The body is decoded as a binary table whose first field is a result
 * code, and code 100 shows a success toast, sends a local broadcast and closes the payment
 * activity. Anything else shows a dialog that the user must confirm before the activity closes.
 * That covers an HTTP error, an empty body, another code or any error thrown while decoding.
 */
package app.wxcallback;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Toast;

import fun.tooling.R;
import fun.tooling.wxapi.WXPayEntryActivity;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.model.table.Category;

import kotlin.jvm.internal.Intrinsics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class PayCallback implements Callback<ResponseBody> {

	public final WXPayEntryActivity activity;

	@Override
	public void onFailure(final Call<ResponseBody> call, final Throwable t) {
		if (call == null) {
			Intrinsics.checkParameterIsNotNull(call, "call");
			throw null;
		}
		// Back presses and touches outside can't dismiss the dialog, so the OK button is the only
		// way to close it, and that button finishes the activity.
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.pay_pending_title);
		builder.setMessage(R.string.pay_pending_msg);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.ok, (dialogInterface, which) -> activity.finish());
		final Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
		if (call == null) {
			Intrinsics.checkParameterIsNotNull(call, "call");
			throw null;
		}
		if (response == null) {
			Intrinsics.checkParameterIsNotNull(response, "response");
			throw null;
		}
		if (response.isSuccessful()) {
			final ResponseBody body = response.body();
			if (body != null) {
				try {
					final ByteBuffer bb = ByteBuffer.wrap(body.bytes());
					final Category payResponse = new Category();
					// Position the table on the root object and read its vtable
					bb.order(ByteOrder.LITTLE_ENDIAN);
					final int rootOffset = bb.getInt(bb.position());
					final int tablePos = bb.position() + rootOffset;
					payResponse.bb_pos = tablePos;
					payResponse.bb = bb;
					final int vtablePos = payResponse.vtable_start = tablePos - bb.getInt(tablePos);
					payResponse.vtable_size = payResponse.bb.getShort(vtablePos);
					// The layout matches the login reply: field slot 4 holds the code, and a zero
					// offset means the field is absent. The code then reads as 0, which leads to
					// onFailure.
					final int codeOffset = payResponse.__offset(4);
					final int code = codeOffset != 0 ? payResponse.bb.getInt(codeOffset + payResponse.bb_pos) : 0;
					if (code == 100) {
						Toast.makeText(activity, R.string.item_pay_success, Toast.LENGTH_SHORT)
							.show();
						// The broadcast action is WXPayEntryActivity's fully qualified class name,
						// so receivers must register for that exact string.
						LocalBroadcastManager.getInstance(activity)
							.sendBroadcast(new Intent(
								WXPayEntryActivity.class.getName()));
						activity.finish();
						return;
					}
				} catch (final Throwable e) {
				}
			}
		}
		onFailure(call, null);
	}

	public PayCallback(final WXPayEntryActivity activity) {
		this.activity = activity;
	}
}
