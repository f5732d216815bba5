/*
 * Holds one immutable step of a task: order, type, a page string, x and y coordinates, text and a
 * delay. It carries that step across Parcels and into the turn table. writeToParcel writes the
 * eight fields in declaration order, and Creator reads them back in the same order. equals and
 * hashCode cover all eight fields, and a second constructor fills chosen fields with defaults
 * picked by a bit mask.
 */
package app.data;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class Turn implements Parcelable {
    public static final Parcelable.Creator CREATOR = new Creator();
    public final int id;
    public final int order;
    public final int type;
    public final String page;
    public final int x;
    public final int y;
    public final String text;
    public final long delay;

    public Turn(int id, int order, int type, String page, int x, int y, String text, long delay) {
        // page and text must not be null. Creator and TurnQuery pass strings straight from a
        // parcel or cursor, so a null there throws here.
        Intrinsics.checkParameterIsNotNull(page, "page");
        Intrinsics.checkParameterIsNotNull(text, "text");
        this.id = id;
        this.order = order;
        this.type = type;
        this.page = page;
        this.x = x;
        this.y = y;
        this.text = text;
        this.delay = delay;
    }

    /**
     * Must stay in step with Creator.createFromParcel, which reads the same eight values in this
     * order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        parcel.writeInt(id);
        parcel.writeInt(order);
        parcel.writeInt(type);
        parcel.writeString(page);
        parcel.writeInt(x);
        parcel.writeInt(y);
        parcel.writeString(text);
        parcel.writeLong(delay);
    }

    // Each set bit in defaults replaces the matching argument with its default value.
    public Turn(int id, int order, int type, String page, int x, int y, String text, long delay, int defaults) {
        // Masks 1, 2, 4, 0x40 and 0x80 cover id, order, type, text and delay; page, x and y always
        // pass through. For example, defaults 0xC0 keeps id, order and type but sets text to ""
        // and delay to 1000.
        this((defaults & 1) != 0 ? 0 : id, (defaults & 2) != 0 ? 0 : order, (defaults & 4) != 0 ? 0 : type, page, x, y,
                (defaults & 0x40) != 0 ? "" : text, (defaults & 0x80) != 0 ? 1000L : delay);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Turn) {
                Turn turn = (Turn) other;
                if (id == turn.id && order == turn.order && type == turn.type && Intrinsics.areEqual(page, turn.page)
                        && x == turn.x && y == turn.y && Intrinsics.areEqual(text, turn.text)
                        && delay == turn.delay) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Combines all eight fields with the multiply-by-31 chain. delay is folded by Long.hashCode,
     * which mixes its upper and lower 32 bits.
     */
    @Override
    public int hashCode() {
        int result = Integer.hashCode(id) * 31;
        result = (Integer.hashCode(order) + result) * 31;
        result = (Integer.hashCode(type) + result) * 31;
        String page = this.page;
        result = (result + (page != null ? page.hashCode() : 0)) * 31;
        result = (Integer.hashCode(x) + result) * 31;
        result = (Integer.hashCode(y) + result) * 31;
        String text = this.text;
        result = (result + (text != null ? text.hashCode() : 0)) * 31;
        return Long.hashCode(delay) + result;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("Turn(id=").append(id).append(", order=").append(order).append(", type=")
                .append(type).append(", page=").append(page).append(", x=").append(x).append(", y=").append(y)
                .append(", text=").append(text).append(", delay=").append(delay).append(")").toString();
    }

    public static final class Creator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            Intrinsics.checkParameterIsNotNull(parcel, "in");
            // Java evaluates the arguments left to right, so the reads happen in the same order
            // writeToParcel wrote them.
            return new Turn(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readString(), parcel.readInt(),
                    parcel.readInt(), parcel.readString(), parcel.readLong());
        }

        @Override
        public final Object[] newArray(int size) {
            return new Turn[size];
        }
    }
}
