package app.wxcallback;

import android.widget.Toast;

import fun.tooling.R;
import fun.tooling.model.AppDatabase;
import fun.tooling.wxapi.WXEntryActivity;

import g.b.k.q;

import app.model.table.Payment;
import app.data.User;
import app.data.UserDao;
import app.data.UserDaoImpl;

import j.k_2;
import j.r.c.h_2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import k.i0;

import m.d;
import m.d0;

/**
 * Handles the login reply. Only a code of 100 stores the user and closes the activity. Everything
 * else ends in the failure path.
 */
public final class LoginCallback implements d<i0> {

	public final WXEntryActivity activity;

	/**
	 * Called with a null Throwable by the success handler, so t must not be dereferenced. It
	 * always clears authPending and finishes the activity.
	 */
	@Override
	public void a(final m.b<i0> call, final Throwable t) {
		if (call == null) {
			h_2.a("call");
			throw null;
		}
		final WXEntryActivity entryActivity = activity;
		entryActivity.authPending = false;
		Toast.makeText(entryActivity, R.string.login_failed, Toast.LENGTH_LONG)
			.show();
		activity.finish();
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
		activity.authPending = false;
		if (response.a()) {
			final i0 body = response.b;
			if (body != null) {
				try {
					final ByteBuffer bb = ByteBuffer.wrap(body.a());
					final Payment loginResponse = new Payment();
					// Position the table on the root object and read its vtable
					bb.order(ByteOrder.LITTLE_ENDIAN);
					// The first int is the root table's offset from the buffer start. The table
					// position minus the signed int stored there gives the vtable. Example: root
					// 12 and a stored value of 6 put the vtable at 6.
					final int rootOffset = bb.getInt(bb.position());
					final int tablePos = bb.position() + rootOffset;
					loginResponse.a = tablePos;
					loginResponse.b_3 = bb;
					final int vtablePos = loginResponse.c = tablePos - bb.getInt(tablePos);
					loginResponse.d = loginResponse.b_3.getShort(vtablePos);
					// Field slots are 4, 6, 8, 10 and 12. A zero offset means the field is absent,
					// so a missing code reads as 0 and counts as failure.
					final int codeOffset = loginResponse.a(4);
					final int code = codeOffset != 0 ? loginResponse.b_3.getInt(codeOffset + loginResponse.a) : 0;
					if (code == 100) {
						final int idOffset = loginResponse.a(6);
						final String id;
						if (idOffset != 0) {
							id = loginResponse.b(idOffset + loginResponse.a);
						} else {
							id = null;
						}
						h_2.a(id, "loginResponse.id()");
						final int tokenOffset = loginResponse.a(8);
						final String token;
						if (tokenOffset != 0) {
							token = loginResponse.b(tokenOffset + loginResponse.a);
						} else {
							token = null;
						}
						h_2.a(token, "loginResponse.token()");
						final int nameOffset = loginResponse.a(10);
						final String name;
						if (nameOffset != 0) {
							name = loginResponse.b(nameOffset + loginResponse.a);
						} else {
							name = null;
						}
						h_2.a(name, "loginResponse.name()");
						final int avatarOffset = loginResponse.a(12);
						final String avatar;
						if (avatarOffset != 0) {
							avatar = loginResponse.b(avatarOffset + loginResponse.a);
						} else {
							avatar = null;
						}
						h_2.a(avatar, "loginResponse.avatar()");
						// The last constructor argument is always 0 here.
						final User user = new User(id, token, name, avatar, 0L);
						// Stores the signed-in user in a database transaction
						final j.r.b.a block = new j.r.b.a() {
							@Override
							public Object invoke() {
								final UserDao dao = AppDatabase.Companion.getInstance(LoginCallback.this.activity)
									.getStepDao();
								final User saved = user;
								final UserDaoImpl impl = (UserDaoImpl) dao;
								impl.database.b();
								impl.database.c();
								try {
									impl.insertionAdapter.a(saved);
									impl.database.g();
								} finally {
									// Runs in finally so the transaction is closed even when the
									// insert throws.
									impl.database.d();
								}
								return k_2.a;
							}
						};
						q.a(false, false, null, null, 0, block, 31);
						activity.finish();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		a(call, (Throwable) null);
	}

	public LoginCallback(final WXEntryActivity activity) {
		this.activity = activity;
	}
}
