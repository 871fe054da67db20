/*
 * Draws the car at a given list index as a CarCard, with edit and archive actions bound to the
 * view model.
 */
package ru.galritro.calctaxi.ui.garage

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

private class GarageCarItemContent(
    private val items: List<GarageCarItem>,
    private val viewModel: GarageViewModel,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Both actions are remembered per view model and item, so recompositions reuse them and a
        // changed item or view model builds new ones.
        val onEdit = remember(viewModel, item) { OpenEditCarAction(viewModel, item) }
        val onArchive = remember(viewModel, item) { ArchiveCarAction(viewModel, item) }

        CarCard(
            item,
            onEdit,
            onArchive,
        )
    }
}
