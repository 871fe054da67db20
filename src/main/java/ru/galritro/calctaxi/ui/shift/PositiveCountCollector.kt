/*
 * Forwards each number as whether its integer part exceeds zero; 0.9 truncates to 0, giving false.
 */
package ru.galritro.calctaxi.ui.shift

import kotlinx.coroutines.flow.FlowCollector

internal class PositiveCountCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<Number> {
    override suspend fun emit(value: Number) {
        downstream.emit(value.toInt() > 0)
    }
}
