/*
 * Builds one shared OkHttp client when the class loads and turns Retrofit interface declarations
 * into callable services against BASE_URL. The static block runs before createService can be
 * reached, and every service is built on that client, so all services share its interceptor, cache
 * and timeouts. Callbacks from the returned services are delivered on the Android main thread.
 */
package app.api;

import android.os.Handler;
import android.os.Looper;

import fun.tooling.App;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.net.Proxy;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CertificatePinner;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import app.net.auth.AuthInterceptor;

public final class ApiClient {

	public static final ApiClient INSTANCE = new ApiClient();
	public static final OkHttpClient client;

	/**
	 * The server's address, read once: the system property tooling.api points the app at another
	 * server (the stand-in in stubs/ on this machine).
	 */
	public static final String BASE_URL = System.getProperty("tooling.api", "https://api.app.example/");

	static {
		final OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.addInterceptor(new AuthInterceptor());
		builder.followRedirects(true);
		// The response cache is capped at 100000 bytes under the app's cache directory, so
		// App.getInstance() must return a live instance when this class is first used.
		builder.cache(new Cache(new File(App.getInstance()
			.getCacheDir(), "response_cache"), 100000L));
		builder.connectTimeout(10L, TimeUnit.SECONDS);
		builder.writeTimeout(10L, TimeUnit.SECONDS);
		builder.readTimeout(10L, TimeUnit.SECONDS);
		builder.proxy(Proxy.NO_PROXY);
		// Empty pin list
		builder.certificatePinner(new CertificatePinner.Builder().build());
		client = builder.build();
	}

	public final <T> T createService(final Class<T> service) {
		if (service == null) {
			Intrinsics.checkParameterIsNotNull(service, "service");
			throw null;
		}
		final HttpUrl baseUrl = HttpUrl.get(BASE_URL);
		final List<String> pathSegments = baseUrl.pathSegments();
		if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
			throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
		}
		// Callbacks run on the main thread, as the platform's executor does on a device.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		final Executor callbackExecutor = mainHandler::post;
		final Retrofit retrofit = new Retrofit.Builder().client(client).baseUrl(baseUrl)
			.addConverterFactory(ScalarsConverterFactory.create()).callbackExecutor(callbackExecutor).build();
		// A new Retrofit instance is built on every call, before these checks run, and only
		// interfaces with no super-interfaces are accepted.
		if (!service.isInterface()) {
			throw new IllegalArgumentException("API declarations must be interfaces.");
		}
		if (service.getInterfaces().length > 0) {
			throw new IllegalArgumentException("API interfaces must not extend other interfaces.");
		}
		return retrofit.create(service);
	}
}
