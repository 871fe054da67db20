/*
 * Turns a per-option span lambda into the index-based span lookup a lazy grid takes, and passes
 * the grid's span scope through unchanged.
 */
package ru.galritro.calctaxi.ui.garage

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import ru.galritro.calctaxi.util.CarImageOption

internal class CarImagePickerSpanAt(
    private val span: (LazyGridItemSpanScope, CarImageOption) -> GridItemSpan,
    private val items: List<CarImageOption>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {

    /**
     * An index outside items throws instead of yielding a default span.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}
