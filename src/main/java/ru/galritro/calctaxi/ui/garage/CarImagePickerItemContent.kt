/*
 * Composable grid cell content built from a fixed option list, the current selection and a select
 * callback: for each index it finds the option, marks it selected when its resource name equals
 * selectedResName, and renders CarImageGridCell.
 */
package ru.galritro.calctaxi.ui.garage

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import ru.galritro.calctaxi.util.CarImageOption

internal class CarImagePickerItemContent(
    private val items: List<CarImageOption>,
    private val selectedResName: String,
    private val onSelect: (String) -> Unit,
) : @Composable (LazyGridItemScope, Int) -> Unit {

    @Composable
    override operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val option = items[index]
        val selected = selectedResName == option.resName
        // Keyed on onSelect and option, so the same click object is kept across recompositions and
        // is rebuilt only when either of them changes.
        val onClick = remember(onSelect, option) {
            CarImageOptionClick(onSelect, option)
        }
        CarImageGridCell(
            option = option,
            selected = selected,
            onClick = onClick,
        )
    }
}
