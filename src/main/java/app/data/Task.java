/*
 * Holds one recorded task, with its list of Turn steps, and moves it between processes through
 * Android Parcels. Equality and hashing cover every field except index. Creator.createFromParcel
 * must read fields in exactly the order writeToParcel writes them. Each nullable Integer is sent
 * as a presence flag and then its value, and turns are sent as a count and then each Turn's own
 * layout. TaskDaoImpl stores only id, packageName, position, name and recordingId, and TaskQuery
 * rebuilds Tasks from those columns starting from the no-argument constructor.
 */
package app.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class Task implements Parcelable {
    /**
     * Android uses this creator to rebuild a Task written by writeToParcel.
     */
    public static final Parcelable.Creator CREATOR = new Creator();
    /**
     * index is not written to the parcel and is not part of equals or hashCode.
     */
    public int index;
    public int id;
    public String packageName;
    /**
     * position and recordingId may be null; the parcel and the database both keep null apart from
     * 0.
     */
    public Integer position;
    public String name;
    public Integer recordingId;
    /**
     * The reference is final but the list itself stays mutable, so callers can add or remove turns
     * in place.
     */
    public final ArrayList<Turn> turns;
    public int code;

    public Task(int id, String packageName, Integer position, String name, Integer recordingId,
                ArrayList<Turn> turns, int code) {
        // These checks throw when packageName, name or turns is null, so a Task built here never
        // starts with those fields null.
        Intrinsics.checkParameterIsNotNull(packageName, "packageName");
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(turns, "turns");
        this.id = id;
        this.packageName = packageName;
        this.position = position;
        this.name = name;
        this.recordingId = recordingId;
        this.turns = turns;
        this.code = code;
    }

    public Task() {
        // 97 is 1 + 0x20 + 0x40, so id becomes 0, turns becomes a new empty list and code becomes
        // 0; packageName and name are "", and position and recordingId are null.
        this(0, "", null, "", null, null, 0, 97);
    }

    // Each set bit in defaults replaces the matching argument with its default value.
    public Task(int id, String packageName, Integer position, String name, Integer recordingId,
                ArrayList turns, int code, int defaults) {
        // Only the masks 1, 0x20 and 0x40 are tested, so packageName, position, name and
        // recordingId always pass through unchanged. A null turns is replaced only when 0x20 is
        // set; otherwise the main constructor rejects it.
        this((defaults & 1) != 0 ? 0 : id, packageName, position, name, recordingId,
                (defaults & 0x20) != 0 ? new ArrayList() : turns,
                (defaults & 0x40) != 0 ? 0 : code);
    }

    /**
     * Writes, in order: id, packageName, position, name, recordingId, the turn count with each
     * turn, and code. Changing this order breaks createFromParcel.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        parcel.writeInt(id);
        parcel.writeString(packageName);
        // Writes a 1 and then the value, or a lone 0 for null. The reader checks the flag before
        // deciding whether to read a value.
        Integer position = this.position;
        if (position != null) {
            parcel.writeInt(1);
            parcel.writeInt(position);
        } else {
            parcel.writeInt(0);
        }
        parcel.writeString(name);
        Integer recordingId = this.recordingId;
        if (recordingId != null) {
            parcel.writeInt(1);
            parcel.writeInt(recordingId);
        } else {
            parcel.writeInt(0);
        }
        // The count comes first so the reader knows how many Turn layouts follow. An empty list
        // writes only 0.
        parcel.writeInt(turns.size());
        for (Turn turn : turns) {
            turn.writeToParcel(parcel, 0);
        }
        // code comes after all turns, so its read must stay after the turn loop in
        // createFromParcel.
        parcel.writeInt(code);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Task) {
                Task task = (Task) other;
                if (id == task.id && Intrinsics.areEqual(packageName, task.packageName)
                        && Intrinsics.areEqual(position, task.position)
                        && Intrinsics.areEqual(name, task.name)
                        && Intrinsics.areEqual(recordingId, task.recordingId)
                        && Intrinsics.areEqual(turns, task.turns) && code == task.code) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the usual multiply-by-31 chain over all fields except index. For example, id 2
        // gives 62 before packageName's hash is added.
        int result = Integer.hashCode(id) * 31;
        String packageName = this.packageName;
        result = (result + (packageName != null ? packageName.hashCode() : 0)) * 31;
        Integer position = this.position;
        result = (result + (position != null ? position.hashCode() : 0)) * 31;
        String name = this.name;
        result = (result + (name != null ? name.hashCode() : 0)) * 31;
        Integer recordingId = this.recordingId;
        result = (result + (recordingId != null ? recordingId.hashCode() : 0)) * 31;
        ArrayList<Turn> turns = this.turns;
        result = (result + (turns != null ? turns.hashCode() : 0)) * 31;
        return Integer.hashCode(code) + result;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("Task(id=").append(id).append(", packageName=").append(packageName)
                .append(", position=").append(position).append(", name=").append(name)
                .append(", recordingId=").append(recordingId).append(", turns=").append(turns)
                .append(", code=").append(code).append(")").toString();
    }

    public static final class Creator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            Intrinsics.checkParameterIsNotNull(parcel, "in");
            int id = parcel.readInt();
            String packageName = parcel.readString();
            // A non-zero flag means a value follows; 0 yields null and reads nothing more, which
            // mirrors the write side.
            Integer position = parcel.readInt() != 0 ? Integer.valueOf(parcel.readInt()) : null;
            String name = parcel.readString();
            Integer recordingId = parcel.readInt() != 0 ? Integer.valueOf(parcel.readInt()) : null;
            int count = parcel.readInt();
            // The loop counts down from the stored count, so a count of 0 leaves the list empty
            // and reads no Turn data.
            ArrayList<Turn> turns = new ArrayList<>(count);
            for (; count != 0; count--) {
                turns.add((Turn) Turn.CREATOR.createFromParcel(parcel));
            }
            int code = parcel.readInt();
            return new Task(id, packageName, position, name, recordingId, turns, code);
        }

        @Override
        public final Object[] newArray(int size) {
            return new Task[size];
        }
    }
}
