package app.pay;

/**
 * Keeps the id of the order sent to WeChat Pay until WXPayEntryActivity checks it.
 */
public final class PrefsHolder {
    public static String orderId;

    private PrefsHolder() {
    }
}
