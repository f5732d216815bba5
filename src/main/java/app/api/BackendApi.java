/*
 * Declares the backend's HTTP endpoints as Retrofit calls. Each path resolves against ApiClient's
 * base URL, and every response comes back as a raw ResponseBody that callers decode themselves.
 */
package app.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface BackendApi {

    @GET(value = "pass")
    Call<ResponseBody> fetchPass();

    @GET(value = "order")
    Call<ResponseBody> fetchOrder(@Query(value = "id") String orderId);

    /**
     * Sent as a form-encoded body with fields c and s, and the long timestamp is written as
     * decimal text.
     */
    @FormUrlEncoded
    @POST(value = "login")
    Call<ResponseBody> login(@Field(value = "c") String code,
                                   @Field(value = "s") long timestamp);

    /**
     * The item id is a short, so only values from -32768 to 32767 can be sent.
     */
    @FormUrlEncoded
    @POST(value = "order")
    Call<ResponseBody> placeOrder(@Field(value = "id") short item,
                                        @Field(value = "price") int price);

    @GET(value = "orders")
    Call<ResponseBody> fetchOrders();

    @GET(value = "asset")
    Call<ResponseBody> fetchAsset();

    @GET(value = "config")
    Call<ResponseBody> fetchConfig();

    @GET(value = "item")
    Call<ResponseBody> fetchItem();
}
