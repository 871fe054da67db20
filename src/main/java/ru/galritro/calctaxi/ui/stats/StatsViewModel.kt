package ru.galritro.calctaxi.ui.stats

import ru.galritro.calctaxi.domain.model.Car
import ru.galritro.calctaxi.util.PlateNumberFormatter

/**
 * Uses the last word of model, or brand if that is blank, e.g. "Rio X" gives "X".
 */
fun Car.statsChipLabel(): String {
    val raw = model.ifBlank { brand }
    val shortModel = raw.trim().split(" ").lastOrNull().orEmpty().ifBlank { brand }
    return PlateNumberFormatter.formatCarShortLabel(shortModel, plateNumber.orEmpty())
}
