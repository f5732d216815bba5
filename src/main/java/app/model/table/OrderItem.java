package app.model.table;

/**
 * One priced item: id short (slot 4), name string (6), price in fen int (8) and the price
 * before discount int (10).
 */
public final class OrderItem extends Table {

    public int getPrice() {
        int offset = __offset(8);
        return offset != 0 ? bb.getInt(offset + bb_pos) : 0;
    }

    public int getOriginalPrice() {
        int offset = __offset(10);
        return offset != 0 ? bb.getInt(offset + bb_pos) : 0;
    }
}
