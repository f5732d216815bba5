package j;

import java.io.Serializable;

import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * Thread-safe lazy value. The initializer runs at most once per successful initialization.
 */
public final class Lazy<T> implements kotlin.Lazy<T>, Serializable {

	/**
	 * Volatile so the unlocked fast path in getValue sees a fully published value.
	 */
	public volatile Object value;
	public Function0<? extends T> initializer;
	public final Object lock;

	public Lazy(final Function0 initializer, Object lock, final int mask) {
		// Bit 2 of the mask discards any supplied lock, so the instance locks on itself.
		if ((mask & 2) != 0) {
			lock = null;
		}
		if (initializer == null) {
			Intrinsics.checkParameterIsNotNull(initializer, "initializer");
			throw null;
		}
		this.initializer = initializer;
		this.value = UNINITIALIZED_VALUE.INSTANCE;
		this.lock = ((lock == null) ? this : lock);
	}

	@Override
	public boolean isInitialized() {
		return this.value != UNINITIALIZED_VALUE.INSTANCE;
	}

	@Override
	public String toString() {
		return (this.value != UNINITIALIZED_VALUE.INSTANCE) ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
	}

	@Override
	public T getValue() {
		Object o = this.value;
		if (o != UNINITIALIZED_VALUE.INSTANCE) {
			return (T) o;
		}
		synchronized (this.lock) {
			Object value = this.value;
			if (value == UNINITIALIZED_VALUE.INSTANCE) {
				final Function0<? extends T> init = this.initializer;
				if (init == null) {
					Intrinsics.throwNpe();
					throw null;
				}
				// If the initializer throws, value keeps its marker, and the next call retries.
				value = init.invoke();
				this.value = value;
				// Dropped after use so whatever it captured can be collected.
				this.initializer = null;
			}
			return (T) value;
		}
	}
}
