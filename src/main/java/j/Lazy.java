package j;

import java.io.Serializable;

/**
 * Thread-safe lazy value. The initializer runs at most once per successful initialization.
 */
public final class Lazy<T> implements c_2<T>, Serializable {

	/**
	 * Volatile so the unlocked fast path in getValue sees a fully published value.
	 */
	public volatile Object value;
	public j.r.b.a<? extends T> initializer;
	public final Object lock;

	public Lazy(final j.r.b.a initializer, Object lock, final int mask) {
		// Bit 2 of the mask discards any supplied lock, so the instance locks on itself.
		if ((mask & 2) != 0) {
			lock = null;
		}
		if (initializer == null) {
			j.r.c.h_2.a("initializer");
			throw null;
		}
		this.initializer = initializer;
		this.value = i_2.a;
		this.lock = ((lock == null) ? this : lock);
	}

	@Override
	public String toString() {
		return (this.value != i_2.a) ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
	}

	@Override
	public T getValue() {
		Object o = this.value;
		if (o != i_2.a) {
			return (T) o;
		}
		synchronized (this.lock) {
			Object value = this.value;
			if (value == i_2.a) {
				final j.r.b.a<? extends T> init = this.initializer;
				if (init == null) {
					j.r.c.h_2.a();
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
