package app.api;

import fun.tooling.App;

import j.m.g_2;
import j.r.c.h_2;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import k.b0;
import k.d;
import k.x;

import m.a0;
import m.e0;
import m.f0;
import m.j0;
import app.converter.scalar.k_2;

import app.net.auth.AuthInterceptor;

public final class ApiClient {

	/**
	 * The client is built once, when the class loads, so App.getInstance() must already return the
	 * application by then.
	 */
	public static final ApiClient INSTANCE = new ApiClient();
	public static final b0 client;

	static {
		final b0.a builder = new b0.a();
		final AuthInterceptor interceptor = new AuthInterceptor();
		builder.c.add(interceptor);
		builder.h = true;
		builder.k_3 = new d(new File(App.getInstance()
			.getCacheDir(), "response_cache"), 100000L);
		// Three separate 10-second timeouts are set, each given in seconds.
		builder.t_2 = k.l0.b.a("timeout", 10L, TimeUnit.SECONDS);
		builder.v = k.l0.b.a("timeout", 10L, TimeUnit.SECONDS);
		builder.u = k.l0.b.a("timeout", 10L, TimeUnit.SECONDS);
		builder.m = Proxy.NO_PROXY;
		// Empty pin list
		final ArrayList pins = new ArrayList<>();
		builder.s_2 = new k.h_2(g_2.b(pins), null);
		client = new b0(builder);
	}

	public final <T> T createService(final Class<T> service) {
		if (service == null) {
			h_2.a("service");
			throw null;
		}
		final a0 platform = a0.a;
		final ArrayList converterFactories = new ArrayList<>();
		final ArrayList callAdapterFactories = new ArrayList<>();
		final b0 callFactory = client;
		j0.a(callFactory, "client == null");
		j0.a(callFactory, "factory == null");
		j0.a("https://api.app.example/", "baseUrl == null");
		final x baseUrl = x.l.b("https://api.app.example/");
		j0.a(baseUrl, "baseUrl == null");
		final List<String> pathSegments = baseUrl.g_3;
		if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
			final String message = "baseUrl must end in /: " + baseUrl;
			throw new IllegalArgumentException(message);
		}
		final k_2 converterFactory = new k_2();
		j0.a(converterFactory, "factory == null");
		converterFactories.add(converterFactory);
		final Executor callbackExecutor = platform.a();
		final ArrayList adapterFactories = new ArrayList<>(callAdapterFactories);
		adapterFactories.addAll(platform.a(callbackExecutor));
		// The extra 1 counts the built-in converter added first. With one added factory, capacity
		// is 2 plus the platform's count.
		final int userConverterCount = converterFactories.size() + 1;
		final int converterCount = platform.c() + userConverterCount;
		// Built-in converter first, then the added ones, then the platform defaults
		final ArrayList converters = new ArrayList<>(converterCount);
		converters.add(new m.a());
		converters.addAll(converterFactories);
		converters.addAll(platform.b());
		final List unmodifiableConverters = Collections.unmodifiableList(converters);
		final List unmodifiableAdapters = Collections.unmodifiableList(adapterFactories);
		final f0 retrofit = new f0(callFactory, baseUrl, unmodifiableConverters, unmodifiableAdapters, callbackExecutor, false);
		// Only a plain interface with no super-interfaces is accepted. The proxy below is created
		// for exactly that one interface.
		if (!service.isInterface()) {
			throw new IllegalArgumentException("API declarations must be interfaces.");
		}
		if (service.getInterfaces().length > 0) {
			throw new IllegalArgumentException("API interfaces must not extend other interfaces.");
		}
		if (retrofit.f) {
			final a0 currentPlatform = a0.a;
			for (final Method method : service.getDeclaredMethods()) {
				// Static methods and methods the platform flags are never prepared here.
				if (!currentPlatform.a(method) && !Modifier.isStatic(method.getModifiers())) {
					retrofit.a(method);
				}
			}
		}
		return (T) java.lang.reflect.Proxy.newProxyInstance(service.getClassLoader(), new Class[]{service}, new e0(retrofit, service));
	}
}
