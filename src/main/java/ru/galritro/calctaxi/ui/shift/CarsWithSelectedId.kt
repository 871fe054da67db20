package ru.galritro.calctaxi.ui.shift

import ru.galritro.calctaxi.domain.model.Car

/**
 * Helper extension to pack cars and selected id into a Pair for flow combine.
 */
internal fun List<Car>.withSelectedId(selectedCarId: Long?): Pair<List<Car>, Long?> =
    this to selectedCarId
