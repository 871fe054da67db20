/*
 * Sealed garage event type; its single case carries a saved car's id and a first-car flag.
 */
package ru.galritro.calctaxi.ui.garage

sealed interface GarageEvent {
    data class CarSaved(val carId: Long, val isFirstCar: Boolean) : GarageEvent
}
