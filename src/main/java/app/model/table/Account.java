package app.model.table;

/**
 * The asset reply: code int (slot 4), membership expiry millis long (slot 8).
 */
public final class Account extends Table {
}
