/*
 * Wraps a number flow; each collect routes every value through PositiveCountCollector, emitting
 * one Boolean per value.
 */
package ru.galritro.calctaxi.ui.shift

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PositiveCountFlow(
    private val source: Flow<Number>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(PositiveCountCollector(collector))
    }
}
