package ru.galritro.calctaxi.ui.shift

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import ru.galritro.calctaxi.domain.model.Car
import ru.galritro.calctaxi.domain.model.Shift

/**
 * Flow adapter that maps [ShiftUiState] into a triple of:
 *  - selected [Car]
 *  - active [Shift]
 *  - prefilled car id ([prefilledForCarId])
 */
class ShiftStateTripleFlow(
    private val source: Flow<ShiftUiState>
) : Flow<Triple<Car?, Shift?, Long?>> {

    override suspend fun collect(
        collector: FlowCollector<Triple<Car?, Shift?, Long?>>
    ) {
        // Each collect subscribes to source anew and suspends until source completes or the
        // collecting coroutine is cancelled.
        source.collect(ShiftStateTripleCollector(collector))
    }
}
