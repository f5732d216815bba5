package app.model.table;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A little-endian FlatBuffers table read in place: bb_pos is the table's position in bb,
 * vtable_start its vtable's position and vtable_size the vtable's length in bytes.
 */
public class Table {
    public int bb_pos;
    public ByteBuffer bb;
    public int vtable_start;
    public int vtable_size;

    /**
     * Positions this table on the one that the offset stored at position points to; a reply's
     * root is at(buffer, buffer.position()) on a little-endian buffer.
     */
    public void at(ByteBuffer buffer, int position) {
        bb_pos = position + buffer.getInt(position);
        bb = buffer;
        vtable_start = bb_pos - buffer.getInt(bb_pos);
        vtable_size = buffer.getShort(vtable_start);
    }

    /**
     * The field's offset from the table start, read from the vtable; 0 when the field is absent.
     */
    public int __offset(int vtableOffset) {
        return vtableOffset < vtable_size ? bb.getShort(vtable_start + vtableOffset) : 0;
    }

    /**
     * The string that the offset stored at offset points to: a length, then that many UTF-8 bytes.
     */
    public String __string(int offset) {
        offset += bb.getInt(offset);
        return new String(bb.array(), bb.arrayOffset() + offset + 4, bb.getInt(offset), StandardCharsets.UTF_8);
    }
}
