package app.net.auth;

import androidx.room.RoomSQLiteQuery;

import app.data.User;
import app.data.UserDaoImpl;
import app.data.UserQuery;

import fun.tooling.App;
import fun.tooling.model.AppDatabase;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the signed-in user's token in the "token" header while a user is stored. It runs on
 * OkHttp's thread, so it reads the user table directly.
 */
public final class AuthInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        UserDaoImpl dao = (UserDaoImpl) AppDatabase.Companion.getInstance(App.getInstance()).getUserDao();
        User user = (User) new UserQuery(dao, RoomSQLiteQuery.acquire("SELECT * FROM user", 0)).call();
        Request request = chain.request();
        if (user != null) {
            request = request.newBuilder().header("token", user.token).build();
        }
        return chain.proceed(request);
    }
}
