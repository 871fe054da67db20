package ru.galritro.calctaxi.ui.shift

import kotlinx.coroutines.flow.Flow

/**
 * Flow adapter that maps [ShiftUiState] into a triple of:
 *  - selected [ru.galritro.calctaxi.domain.model.Car]
 *  - active [ru.galritro.calctaxi.domain.model.Shift]
 *  - prefilled car id ([prefilledForCarId])
 */
class ShiftStateTripleFlow(
    private val source: Flow<ShiftUiState>
) : Flow<Triple<ru.galritro.calctaxi.domain.model.Car?, ru.galritro.calctaxi.domain.model.Shift?, Long?>> {

    override suspend fun collect(
        collector: kotlinx.coroutines.flow.FlowCollector<Triple<ru.galritro.calctaxi.domain.model.Car?, ru.galritro.calctaxi.domain.model.Shift?, Long?>>
    ) {
        // Each collect subscribes to source anew and suspends until source completes or the
        // collecting coroutine is cancelled.
        source.collect(ShiftStateTripleCollector(collector))
    }
}
