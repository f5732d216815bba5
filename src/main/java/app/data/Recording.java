/*
 * Immutable value for one recording row (an id, a package name and a name) that can also travel in
 * a Parcel. writeToParcel() and CREATOR must use the same order, an int then two strings. Equality
 * and hashing compare all three fields, with nulls on both sides treated as equal.
 */
package app.data;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class Recording implements Parcelable {
    public final int id;
    public final String packageName;
    public final String name;
    public Recording(int id, String packageName, String name) {
        this.id = id;
        this.packageName = packageName;
        this.name = name;
    }

    public static final Creator<Recording> CREATOR = new Creator<Recording>() {
        @Override
        public Recording createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads follow the write order: id,
            // packageName, name.
            return new Recording(in.readInt(), in.readString(), in.readString());
        }

        @Override
        public Recording[] newArray(int size) {
            return new Recording[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(packageName);
        dest.writeString(name);
    }

    public int hashCode() {
        // Uses the same multiplier 31 over the fields equals() compares, so recordings that are
        // equal hash equally.
        int result = Integer.hashCode(id);
        result = result * 0x1F + (packageName != null ? packageName.hashCode() : 0);
        result = result * 0x1F + (name != null ? name.hashCode() : 0);
        return result;
    }

    public boolean equals(Object object) {
        return this == object ||
                object instanceof Recording &&
                        id == ((Recording) object).id &&
                        Intrinsics.areEqual(packageName, ((Recording) object).packageName) &&
                        Intrinsics.areEqual(name, ((Recording) object).name);
    }

    public String toString() {
        return "Recording(id=" + id + ", packageName=" + packageName + ", name=" + name + ")";
    }
}
