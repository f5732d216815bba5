package app.model.table;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A little-endian FlatBuffers table read in place: a is the table's position in b_3, c its
 * vtable's position and d the vtable's length in bytes.
 */
public class Table {
    public int a;
    public ByteBuffer b_3;
    public int c;
    public int d;

    /**
     * Positions this table on the one that the offset stored at position points to; a reply's
     * root is at(buffer, buffer.position()) on a little-endian buffer.
     */
    public void at(ByteBuffer buffer, int position) {
        a = position + buffer.getInt(position);
        b_3 = buffer;
        c = a - buffer.getInt(a);
        d = buffer.getShort(c);
    }

    /**
     * The field's offset from the table start, read from the vtable; 0 when the field is absent.
     */
    public int a(int vtableOffset) {
        return vtableOffset < d ? b_3.getShort(c + vtableOffset) : 0;
    }

    /**
     * The string that the offset stored at offset points to: a length, then that many UTF-8 bytes.
     */
    public String b(int offset) {
        offset += b_3.getInt(offset);
        return new String(b_3.array(), b_3.arrayOffset() + offset + 4, b_3.getInt(offset), StandardCharsets.UTF_8);
    }
}
