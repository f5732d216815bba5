/*
 * Panel that loads purchasable items from the backend and starts an order for the chosen one. On
 * attach it requests the config, decodes the FlatBuffers reply by hand into OrderItem tables and,
 * when the status field matches and items exist, fills a horizontal price list and total. Any
 * error shows a retry button that repeats the request. The loading flag keeps one request in
 * flight, loaded stops refetching on later attaches, and the activity's paying flag blocks a
 * second order.
 */
package app.pay;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mm.opensdk.openapi.IWXAPI;

import app.adapter.PriceAdapter;
import app.api.ApiClient;
import app.api.BackendApi;
import app.model.table.OrderItem;
import app.model.table.OrderItemList;

import androidx.appcompat.app.AlertDialog;

import fun.tooling.Helpers;
import fun.tooling.R;
import fun.tooling.ui.MineActivity;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class PayPanel extends ConstraintLayout implements View.OnClickListener {
    public final MineActivity activity;
    /**
     * loading is true while a config request is pending; loaded becomes true once items are shown.
     */
    public boolean loading, loaded;
    /**
     * Null until showContent runs; updateTotal and the pay click both read it.
     */
    public PriceAdapter adapter;

    public PayPanel(MineActivity activity) {
        super(activity);

        this.activity = activity;
        LayoutInflater.from(activity).inflate(R.layout.pay_panel, this);
        findViewCached(R.id.retry).setOnClickListener(this);
        findViewCached(R.id.pay).setOnClickListener(this);
    }

    public static void showContent(PayPanel panel, OrderItem[] items) {
        panel.findViewCached(R.id.progress).setVisibility(View.GONE);
        panel.findViewCached(R.id.failure).setVisibility(View.GONE);
        panel.findViewCached(R.id.retry).setVisibility(View.GONE);
        panel.findViewCached(R.id.divider).setVisibility(View.VISIBLE);
        panel.findViewCached(R.id.recycler).setVisibility(View.VISIBLE);
        panel.findViewCached(R.id.pay).setVisibility(View.VISIBLE);
        panel.findViewCached(R.id.total).setVisibility(View.VISIBLE);

        // Each call sets a new layout manager and adapter, replacing any earlier list.
        RecyclerView recycler = (RecyclerView) panel.findViewCached(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(
                panel.getContext(), RecyclerView.HORIZONTAL, false));
        panel.adapter = new PriceAdapter(panel, items);
        recycler.setAdapter(panel.adapter);
        // This must come after the adapter is assigned, because updateTotal reads its items and
        // selected position.
        panel.updateTotal();
    }

    /**
     * Shows the selected item's price divided by 100, so 1999 becomes "19.99" and 500 becomes
     * "5". The division is always exact.
     */
    public void updateTotal() {
        ((TextView) findViewCached(R.id.total)).setText(
                activity.getString(
                        R.string.total, new BigDecimal(
                                adapter.items[adapter.selectedPosition].getPrice())
                                .divide(BigDecimal.valueOf(100)).toString()));
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;
        switch (v.getId()) {
            case R.id.pay:
                OrderItem item = adapter.items[adapter.selectedPosition];
                // Taps do nothing while activity.paying is set; it is set before the request is
                // sent, so a quick second tap cannot place another order.
                if (!activity.paying) {
                    IWXAPI iwxapi = activity.wxApi;
                    // When Helpers.isWeChatInstalled reports false, only an alert is shown and no
                    // order is placed.
                    if (!Helpers.isWeChatInstalled(iwxapi)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(R.string.install_wechat_first);
                        builder.setPositiveButton(R.string.ok, null);
                        builder.show();
                    } else {
                        activity.paying = true;
                        BackendApi api = ApiClient.INSTANCE.createService(BackendApi.class);
                        // Item id: short field in the first vtable slot, 0 when absent
                        int idOffset = item.__offset(4);
                        // The order carries the item's id and its price, and OrderCallback handles
                        // the result.
                        api.placeOrder(idOffset != 0 ? item.bb.getShort(idOffset + item.bb_pos) : 0,
                                item.getPrice()).enqueue(new OrderCallback(activity));
                    }
                }
                break;
            case R.id.retry:
                // Progress shows before fetchItems, which returns early if a request is already
                // pending.
                findViewCached(R.id.progress).setVisibility(View.VISIBLE);
                findViewCached(R.id.failure).setVisibility(View.GONE);
                findViewCached(R.id.retry).setVisibility(View.GONE);
                fetchItems();
                break;
        }
    }

    /**
     * Looks each id up once and keeps the view in viewCache; a null result is stored but looked up
     * again next time, because get then returns null.
     */
    public View findViewCached(@IdRes int id) {
        if (viewCache == null) viewCache = new HashMap<>();
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public HashMap viewCache;

    public void fetchItems() {
        // Guard so a retry tap or reattach cannot start a second request while one is pending.
        if (loading) return;
        loading = true;

        ApiClient.INSTANCE.createService(BackendApi.class).fetchConfig()
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call,
                                          @NonNull Throwable throwable) {
                        // When the activity is finishing, the result is dropped and no views are
                        // touched.
                        if (activity.isFinishing()) return;
                        loading = false;

                        PayPanel.this.findViewCached(R.id.progress).setVisibility(View.GONE);
                        PayPanel.this.findViewCached(R.id.failure).setVisibility(View.VISIBLE);
                        PayPanel.this.findViewCached(R.id.retry).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call,
                                           @NonNull Response<ResponseBody> response) {
                        if (activity.isFinishing()) return;
                        loading = false;

                        if (response.isSuccessful() && (response.body() != null)) try {
                            // Root table of a little-endian FlatBuffers message
                            ByteBuffer buffer = ByteBuffer.wrap(response.body().bytes());
                            // These four fields are set by hand before __offset or getItem reads
                            // anything.
                            OrderItemList list = new OrderItemList();
                            buffer.order(ByteOrder.LITTLE_ENDIAN);
                            // The first int is the root table's offset. For example, a value of 12
                            // puts bb_pos at 12, and an int of 8 stored there puts vtable_start at
                            // 12 - 8 = 4.
                            list.bb_pos = buffer.position() + buffer.getInt(buffer.position());
                            list.bb = buffer;
                            list.vtable_start = list.bb_pos - buffer.getInt(list.bb_pos);
                            list.vtable_size = list.bb.getShort(list.vtable_start);

                            int codeOffset = list.__offset(4);
                            // Items are read only when the first field equals 100; any other
                            // value, including 0 for an absent field, falls through to the failure
                            // path.
                            if (100 == (codeOffset != 0 ? list.bb.getInt(codeOffset + list.bb_pos) : 0)) {
                                // Length of the items vector, 0 when absent
                                int itemsOffset = list.__offset(8);
                                int count;
                                if (itemsOffset != 0) {
                                    int vectorRef = itemsOffset + list.bb_pos;
                                    // The stored offset is relative to its own position, and the
                                    // first int at the vector is its element count.
                                    int vector = list.bb.getInt(vectorRef) + vectorRef;
                                    count = list.bb.getInt(vector);
                                } else {
                                    count = 0;
                                }
                                // With no items there is nothing to show or pay for, so it fails.
                                if (count == 0) {
                                    // onFailure is reused to switch the views to the retry state.
                                    onFailure(call, null);
                                    return;
                                }
                                OrderItem[] items = new OrderItem[count];
                                for (int i = 0; i < count; i++) {
                                    items[i] = list.getItem(i);
                                }
                                PayPanel.showContent(PayPanel.this, items);
                                // Set only after the list is shown, so a later attach does not
                                // request again.
                                loaded = true;
                                return;
                            }
                        } catch (Exception e) {
                            // Decoding errors, such as reading past the end of the buffer, also
                            // end in the failure view.
                            e.printStackTrace();
                        }
                        onFailure(call, null);
                    }
                });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Every attach before a successful load starts a request, so reattaching after a failure
        // retries too.
        if (!loaded) fetchItems();
    }
}
