package ru.galritro.calctaxi.ui.shift

import kotlinx.coroutines.flow.FlowCollector
import ru.galritro.calctaxi.domain.model.Car

/**
 * Collector object that updates preferred car selection when the car list or the selected id is emitted.
 * Falls back to the first car when the selected id matches no car.
 */
internal class SelectedCarCollector(
    private val viewModel: ShiftViewModel
) : FlowCollector<Pair<List<Car>, Long?>> {
    /**
     * An empty list yields no car, so nothing is written. A matching selected id also skips the
     * write, so preferences change only when the id is missing or stale.
     */
    override suspend fun emit(value: Pair<List<Car>, Long?>) {
        val (list, selectedId) = value
        val car = list.firstOrNull { selectedId == it.id } ?: list.firstOrNull()
        if (car != null && (selectedId == null || car.id != selectedId)) {
            viewModel.userPreferences.setSelectedCarId(car.id)
        }
    }
}
