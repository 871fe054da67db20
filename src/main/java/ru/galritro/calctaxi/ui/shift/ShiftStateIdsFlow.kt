package ru.galritro.calctaxi.ui.shift

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow adapter that maps full [ShiftUiState] to a pair of selected car id and active shift id.
 */
class ShiftStateIdsFlow(
    private val source: Flow<ShiftUiState>
) : Flow<Pair<Long?, Long?>> {

    override suspend fun collect(collector: FlowCollector<Pair<Long?, Long?>>) {
        // Emissions pass through one to one, with no deduplication or buffering.
        source.collect(ShiftStateIdsCollector(collector))
    }
}
