package app.model.table;

/**
 * The order reply: code int (slot 4), then the pay fields as strings: partnerId (8), prepayId (10),
 * nonceStr (12), timeStamp (14), sign (16) and the order id (18).
 */
public final class Note extends Table {
}
