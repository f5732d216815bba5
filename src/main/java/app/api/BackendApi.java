package app.api;

import k.i0;

import app.annotation.d;
import app.annotation.e;
import app.annotation.l_2;
import app.annotation.q;

/**
 * Each call returns the raw response body. placeOrder sends the item as a short, so item ids must
 * fit in -32768..32767.
 */
public interface BackendApi {

    @e(value = "pass")
    m.b<i0> fetchPass();

    @e(value = "order")
    m.b<i0> fetchOrder(@q(value = "id") String orderId);

    @d
    @l_2(value = "login")
    m.b<i0> login(@m.l0.b(value = "c") String code,
                  @m.l0.b(value = "s") long timestamp);

    @d
    @l_2(value = "order")
    m.b<i0> placeOrder(@m.l0.b(value = "id") short item,
                       @m.l0.b(value = "price") int price);

    @e(value = "orders")
    m.b<i0> fetchOrders();

    @e(value = "asset")
    m.b<i0> fetchAsset();

    @e(value = "config")
    m.b<i0> fetchConfig();

    @e(value = "item")
    m.b<i0> fetchItem();
}
