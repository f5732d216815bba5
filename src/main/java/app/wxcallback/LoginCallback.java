/*
 * Handles the login response. It decodes a binary table from the body, and on result code 100 it
 * builds a User from the id, token, name and avatar strings, saves it to the database on a
 * background thread and closes the login activity. Every other outcome goes through onFailure,
 * which clears the activity's pending flag, shows a toast and closes the activity. These outcomes
 * are an HTTP error, an empty body, another code or an exception while decoding.
 */
package app.wxcallback;

import android.widget.Toast;

import fun.tooling.R;
import fun.tooling.model.AppDatabase;
import fun.tooling.wxapi.WXEntryActivity;

import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;

import app.model.table.Payment;
import app.data.User;
import app.data.UserDaoImpl;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class LoginCallback implements Callback<ResponseBody> {

	public final WXEntryActivity activity;

	@Override
	public void onFailure(final Call<ResponseBody> call, final Throwable t) {
		if (call == null) {
			Intrinsics.checkParameterIsNotNull(call, "call");
			throw null;
		}
		activity.authPending = false;
		Toast.makeText(activity, R.string.login_failed, Toast.LENGTH_LONG)
			.show();
		activity.finish();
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
		// The pending flag is cleared before any decoding, so it is reset on every path, including
		// the ones that end in onFailure.
		activity.authPending = false;
		if (response.isSuccessful()) {
			final ResponseBody body = response.body();
			if (body != null) {
				try {
					final ByteBuffer bb = ByteBuffer.wrap(body.bytes());
					final Payment loginResponse = new Payment();
					// Position the table on the root object and read its vtable
					bb.order(ByteOrder.LITTLE_ENDIAN);
					// The buffer starts with a little-endian offset to the root table, and the
					// table's first int is the signed distance back to its vtable. For example, a
					// leading 12 puts the table at 12, and a value of 8 stored there puts the
					// vtable at 4, whose first short is the vtable size.
					final int rootOffset = bb.getInt(bb.position());
					final int tablePos = bb.position() + rootOffset;
					loginResponse.bb_pos = tablePos;
					loginResponse.bb = bb;
					final int vtablePos = loginResponse.vtable_start = tablePos - bb.getInt(tablePos);
					loginResponse.vtable_size = loginResponse.bb.getShort(vtablePos);
					// Field slots 4, 6, 8, 10 and 12 hold code, id, token, name and avatar. A zero
					// offset from __offset is treated as an absent field, which gives code 0 or a
					// null string.
					final int codeOffset = loginResponse.__offset(4);
					final int code = codeOffset != 0 ? loginResponse.bb.getInt(codeOffset + loginResponse.bb_pos) : 0;
					if (code == 100) {
						final int idOffset = loginResponse.__offset(6);
						final String id;
						if (idOffset != 0) {
							id = loginResponse.__string(idOffset + loginResponse.bb_pos);
						} else {
							id = null;
						}
						// A missing id makes this check throw, and the catch below then sends
						// control to onFailure. The same holds for token, name and avatar.
						Intrinsics.checkExpressionValueIsNotNull(id, "loginResponse.id()");
						final int tokenOffset = loginResponse.__offset(8);
						final String token;
						if (tokenOffset != 0) {
							token = loginResponse.__string(tokenOffset + loginResponse.bb_pos);
						} else {
							token = null;
						}
						Intrinsics.checkExpressionValueIsNotNull(token, "loginResponse.token()");
						final int nameOffset = loginResponse.__offset(10);
						final String name;
						if (nameOffset != 0) {
							name = loginResponse.__string(nameOffset + loginResponse.bb_pos);
						} else {
							name = null;
						}
						Intrinsics.checkExpressionValueIsNotNull(name, "loginResponse.name()");
						final int avatarOffset = loginResponse.__offset(12);
						final String avatar;
						if (avatarOffset != 0) {
							avatar = loginResponse.__string(avatarOffset + loginResponse.bb_pos);
						} else {
							avatar = null;
						}
						Intrinsics.checkExpressionValueIsNotNull(avatar, "loginResponse.avatar()");
						final User user = new User(id, token, name, avatar, 0L);
						// Stores the signed-in user in a database transaction
						final Function0 block = new Function0() {
							@Override
							public Object invoke() {
								final UserDaoImpl dao = (UserDaoImpl) AppDatabase.Companion.getInstance(activity)
									.getUserDao();
								dao.__db.assertNotSuspendingTransaction();
								dao.__db.beginTransaction();
								try {
									dao.__insertionAdapterOfUser.insert(user);
									dao.__db.setTransactionSuccessful();
								} finally {
									dao.__db.endTransaction();
								}
								return Unit.INSTANCE;
							}
						};
						// Runs the insert on a newly started, non-daemon thread with default
						// priority, so the database is not touched on the main thread. The
						// activity finishes without waiting for the insert.
						ThreadsKt.thread(true, false, null, null, -1, block);
						activity.finish();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		onFailure(call, null);
	}

	public LoginCallback(final WXEntryActivity activity) {
		this.activity = activity;
	}
}
