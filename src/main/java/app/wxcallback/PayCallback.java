package app.wxcallback;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Toast;

import fun.tooling.R;
import fun.tooling.wxapi.WXPayEntryActivity;

import g.b.k.f_2;

import app.model.table.Category;

import j.r.c.h_2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import k.i0;

import m.d;
import m.d0;

/**
 * Handles the payment reply. Only the code field (slot 4) is read, and 100 means success.
 */
public final class PayCallback implements d<i0> {

	public final WXPayEntryActivity activity;

	@Override
	public void a(final m.b<i0> call, final Throwable t) {
		if (call == null) {
			h_2.a("call");
			throw null;
		}
		// Every failure, including a non-100 code or a parse error, shows the same pending dialog.
		// It can't be dismissed by touching outside, and its OK button finishes the activity.
		final f_2.a builder = new f_2.a(activity);
		builder.b(R.string.pay_pending_title);
		builder.a(R.string.pay_pending_msg);
		builder.a.m = false;
		builder.b(R.string.ok, (dialogInterface, which) -> activity.finish());
		final Dialog dialog = builder.a();
		h_2.a(dialog, "AlertDialog.Builder(this\u2026 _ -> finish() }.create()");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	public void a(final m.b<i0> call, final d0<i0> response) {
		if (call == null) {
			h_2.a("call");
			throw null;
		}
		if (response == null) {
			h_2.a("response");
			throw null;
		}
		if (response.a()) {
			final i0 body = response.b;
			if (body != null) {
				try {
					final ByteBuffer bb = ByteBuffer.wrap(body.a());
					final Category payResponse = new Category();
					// Position the table on the root object and read its vtable
					bb.order(ByteOrder.LITTLE_ENDIAN);
					final int rootOffset = bb.getInt(bb.position());
					final int tablePos = bb.position() + rootOffset;
					payResponse.a = tablePos;
					payResponse.b_3 = bb;
					final int vtablePos = payResponse.c = tablePos - bb.getInt(tablePos);
					payResponse.d = payResponse.b_3.getShort(vtablePos);
					final int codeOffset = payResponse.a(4);
					final int code = codeOffset != 0 ? payResponse.b_3.getInt(codeOffset + payResponse.a) : 0;
					if (code == 100) {
						Toast.makeText(activity, R.string.item_pay_success, Toast.LENGTH_SHORT)
							.show();
						// The broadcast's action is the WXPayEntryActivity class name, so
						// receivers must register for exactly that string.
						g.p.a.a.a(activity)
							.a(new Intent(
								WXPayEntryActivity.class.getName()));
						activity.finish();
						return;
					}
				} catch (final Throwable e) {
				}
			}
		}
		a(call, (Throwable) null);
	}

	public PayCallback(final WXPayEntryActivity activity) {
		this.activity = activity;
	}
}
