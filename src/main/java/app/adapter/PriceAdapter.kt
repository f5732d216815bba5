package app.adapter

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.table.OrderItem
import app.pay.PayPanel
import `fun`.tooling.R
import java.math.BigDecimal

/**
 * One row per OrderItem. Exactly one row, selectedPosition, is drawn as selected.
 */
class PriceAdapter(private val payPanel: PayPanel, @JvmField val items: Array<OrderItem>) :
    RecyclerView.Adapter<PriceAdapter.PriceHolder>() {
    private val context: Context = payPanel.context
    @JvmField var selectedPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PriceHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item, parent, false)
        return PriceHolder(view)
    }

    override fun onBindViewHolder(holder: PriceHolder, position: Int) {
        holder.itemView.tag = position
        holder.itemView.isSelected = (selectedPosition == position)
        val item = items[position]
        // FlatBuffers returns 0 when the field is absent, so an item without a name gets a null
        // title.
        val nameOffset = item.__offset(6)
        holder.titleView.text = if (nameOffset != 0) {
            item.__string(nameOffset + item.bb_pos)
        } else {
            null
        }
        // Amounts are in hundredths. For example, 1990 gives "19.9". Dividing by 100 always
        // terminates, so BigDecimal.divide never throws here.
        holder.priceView.text = context.getString(
            R.string.yuan,
            item.price.toBigDecimal().divide(BigDecimal.valueOf(100)).toString()
        )
        // When originalPrice equals price there is no second price to show, so the struck-through view
        // is hidden.
        if (item.originalPrice == item.price) {
            holder.priceBigView.visibility = View.GONE
        } else {
            holder.priceBigView.visibility = View.VISIBLE
            holder.priceBigView.text = context.getString(
                R.string.yuan,
                item.originalPrice.toBigDecimal().divide(BigDecimal.valueOf(100)).toString()
            )
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class PriceHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val titleView: TextView = view.findViewById(R.id.name)
        val priceView: TextView = view.findViewById(R.id.price)
        val priceBigView: TextView = view.findViewById(R.id.price_big)

        init {
            view.setOnClickListener(this)
            // Assigning flags replaces all existing ones, so anti-aliasing has to be set again
            // together with strike-through.
            priceBigView.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        }

        override fun onClick(v: View) {
            selectedPosition = v.tag as Int
            // Rebinds every row so the old selection is cleared, then the total is updated for the
            // new item.
            notifyDataSetChanged()
            payPanel.updateTotal()
        }
    }
}
