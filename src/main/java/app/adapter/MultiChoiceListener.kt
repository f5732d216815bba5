package app.adapter

import android.content.DialogInterface
import kotlin.jvm.internal.Ref

/**
 * Keeps items in step with the dialog's check boxes; SaveItemsClickListener reads the same array.
 */
class MultiChoiceListener(val items: BooleanArray, val saving: Ref.BooleanRef) :
    DialogInterface.OnMultiChoiceClickListener {
    override fun onClick(dialog: DialogInterface, which: Int, isChecked: Boolean) {
        items[which] = isChecked
    }
}
