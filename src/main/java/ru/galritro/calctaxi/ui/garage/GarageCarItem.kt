package ru.galritro.calctaxi.ui.garage

import ru.galritro.calctaxi.domain.model.Car

/** Данные для одной строки списка гаража (машина + общая прибыль). */
data class GarageCarItem(
    val car: Car,
    /** Общая прибыль по данной машине. */
    val totalProfit: Double
)
