package j;

import java.io.Serializable;

/**
 * Both components must be serializable for a Pair to serialize.
 */
public final class Pair<A, B> implements Serializable {

	public final A first;
	public final B second;

	public Pair(final A first, final B second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public boolean equals(final Object o) {
		if (this != o) {
			if (o instanceof Pair) {
				final Pair pair = (Pair) o;
				if (kotlin.jvm.internal.Intrinsics.areEqual(first, pair.first) && kotlin.jvm.internal.Intrinsics.areEqual(second, pair.second)) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final A f = first;
		// A null component contributes 0, so (null, x) hashes to x.hashCode().
		return 31 * (f != null ? f.hashCode() : 0)
			+ (second != null ? second.hashCode() : 0);
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
