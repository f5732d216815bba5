package app.model.table;

/**
 * The login reply: code int (slot 4), then the user's id (6), token (8), name (10) and avatar (12)
 * strings.
 */
public final class Payment extends Table {
}
