package app.model.table;

/**
 * The config and orders reply: code int (slot 4), a vector of OrderItem tables (slot 8); the
 * config reply adds version short (10), flag int (12), notice text (14) and notice link (16).
 */
public final class OrderItemList extends Table {

    /**
     * The i-th table of the items vector, positioned on the same buffer.
     */
    public OrderItem getItem(int i) {
        OrderItem item = new OrderItem();
        int vectorRef = __offset(8) + bb_pos;
        int element = vectorRef + bb.getInt(vectorRef) + 4 + i * 4;
        item.at(bb, element);
        return item;
    }
}
