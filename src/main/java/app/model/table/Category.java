package app.model.table;

/**
 * The order check reply: code int (slot 4), 100 once the order is paid.
 */
public final class Category extends Table {
}
