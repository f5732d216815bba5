package j;

import java.io.Serializable;

/**
 * Values are kept unwrapped. Any object that isn't a Failure, null included, counts as success.
 */
public final class Result<T> implements Serializable {

	public static final boolean isSuccess(final Object obj) {
		return !(obj instanceof Failure);
	}

	public static final boolean isFailure(final Object obj) {
		return obj instanceof Failure;
	}

	public static final Throwable exceptionOrNull(final Object obj) {
		return obj instanceof Failure ? ((Failure) obj).exception : null;
	}

	/**
	 * Returns its argument unchanged; no wrapper is allocated.
	 */
	public static Object box(final Object box) {
		return box;
	}

	public static final class Failure implements Serializable {

		public final Throwable exception;

		public Failure(final Throwable exception) {
			// A Failure always holds a non-null exception, so hashCode and toString can use it
			// directly.
			if (exception == null) {
				kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(exception, "exception");
				throw null;
			}
			this.exception = exception;
		}

		@Override
		public boolean equals(final Object o) {
			return o instanceof Failure && kotlin.jvm.internal.Intrinsics.areEqual(exception, ((Failure) o).exception);
		}

		@Override
		public int hashCode() {
			return exception.hashCode();
		}

		@Override
		public String toString() {
			final StringBuilder builder = new StringBuilder("Failure(");
			builder.append(exception);
			builder.append(')');
			return builder.toString();
		}
	}
}
