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
        int vectorRef = a(8) + a;
        int element = vectorRef + b_3.getInt(vectorRef) + 4 + i * 4;
        item.at(b_3, element);
        return item;
    }
}
